// Stand-in for android.support.design.widget.TabLayout (support design library, not obtainable here).
// Only the members the app calls: a row of equal-width clickable tabs. As in the real widget, the
// first tab added is selected. setupWithViewPager makes one tab per page title, switches pages on a
// tap and follows page changes.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Unlike the real TabLayout, this stub draws no selection indicator and has no tab modes or tab
 * gravity. A selected tab only has its TextView marked as selected.
 */
public class TabLayout extends HorizontalScrollView {

    private final LinearLayout strip;
    private final ArrayList<Tab> tabs = new ArrayList<>();
    private Tab selected;
    private OnTabSelectedListener listener;
    private ViewPager pager;

    /**
     * Unlike the real widget, this stub reads no TabLayout attributes from attrs, such as mode or
     * text appearance; it only passes them to HorizontalScrollView.
     */
    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (selected == null) select(tab);
    }

    /** As in the real widget, removing the selected tab selects the one before it. */
    public void removeTabAt(int position) {
        Tab tab = tabs.remove(position);
        strip.removeViewAt(position);
        for (int i = position; i < tabs.size(); i++) tabs.get(i).position = i;
        if (selected == tab) {
            selected = null;
            if (!tabs.isEmpty()) select(tabs.get(Math.max(0, position - 1)));
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setupWithViewPager(ViewPager viewPager) {
        pager = null;
        tabs.clear();
        strip.removeAllViews();
        selected = null;
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) addTab(newTab().setText(adapter.getPageTitle(i)));
        pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position < tabs.size()) select(tabs.get(position));
            }
        });
        if (viewPager.getCurrentItem() < tabs.size()) select(tabs.get(viewPager.getCurrentItem()));
    }

    private void select(Tab tab) {
        Tab old = selected;
        if (old == tab) {
            if (listener != null) listener.onTabReselected(tab);
            return;
        }
        selected = tab;
        if (old != null) {
            old.view.setSelected(false);
            if (listener != null) listener.onTabUnselected(old);
        }
        tab.view.setSelected(true);
        if (pager != null && pager.getCurrentItem() != tab.position) pager.setCurrentItem(tab.position);
        if (listener != null) listener.onTabSelected(tab);
    }

    public final class Tab {

        final TextView view;
        int position = -1;

        Tab() {
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(Tab.this);
                }
            });
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public int getPosition() {
            return position;
        }

        /** No caller sets a custom view, so there is none. */
        public View getCustomView() {
            return null;
        }
    }

    public interface OnTabSelectedListener {

        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
