// Stand-in for android.support.v7.widget.RecyclerView (support-v7 recyclerview, not obtainable here).
// Only the members the app calls. It binds every item (no recycling) into a LinearLayout inside a
// ScrollView (vertical) or HorizontalScrollView; a grid puts rows of spanCount cells in it. Every
// notify* rebuilds the rows, reusing the old holders of the same view type.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecyclerView extends FrameLayout {

    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layout;
    private FrameLayout scroller;
    private LinearLayout content;
    private final List<ViewHolder> holders = new ArrayList<>();
    private int pendingScroll = NO_POSITION;
    private boolean building, again, rebuilt;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        layout.rv = this;
        removeAllViews();
        final boolean vertical = layout.vertical();
        scroller = vertical ? new ScrollView(getContext()) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                RecyclerView.this.onScrolled(l - oldl, t - oldt);
            }
        } : new HorizontalScrollView(getContext()) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                RecyclerView.this.onScrolled(l - oldl, t - oldt);
            }
        };
        content = new LinearLayout(getContext());
        content.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        scroller.addView(content, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        holders.clear();
        rebuild();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.hosts.remove(this);
        this.adapter = adapter;
        if (adapter != null) adapter.hosts.add(this);
        holders.clear();
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Every item already has its own view, so a fixed size changes nothing. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** Changes are shown at once, without animation. */
    public void setItemAnimator(ItemAnimator animator) {
    }

    /** Scrolls as little as needed to show the item; waits for a pending layout first. */
    public void scrollToPosition(int position) {
        pendingScroll = position;
        if (!isLayoutRequested()) reveal();
        else requestLayout();
    }

    /** Hook for subclasses: called on every scroll, and with (0, 0) after a layout that changed the items. */
    public void onScrolled(int dx, int dy) {
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return scroller != null && scroller.canScrollVertically(direction);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        reveal();
        if (rebuilt) {
            rebuilt = false;
            onScrolled(0, 0);
        }
    }

    /** Rebuilds the rows; a notify* that arrives while binding rebuilds once more afterwards. */
    void rebuild() {
        // A notify* that arrives while items are being bound is deferred here and handled by one
        // more pass of the loop below, whereas RecyclerView throws IllegalStateException when its
        // adapter is notified while it computes a layout.
        if (building) {
            again = true;
            return;
        }
        building = true;
        try {
            do {
                again = false;
                fill();
            } while (again);
        } finally {
            building = false;
        }
    }

    @SuppressWarnings("unchecked")
    private void fill() {
        if (content == null) return;
        SparseArray<LinkedList<ViewHolder>> pool = new SparseArray<>();
        for (ViewHolder h : holders) {
            h.position = NO_POSITION;
            if (pool.get(h.viewType) == null) pool.put(h.viewType, new LinkedList<ViewHolder>());
            pool.get(h.viewType).add(h);
        }
        holders.clear();
        content.removeAllViews();
        rebuilt = true;
        if (adapter == null) return;
        int count = adapter.getItemCount(), spans = layout.spanCount(), used = spans;
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            LinkedList<ViewHolder> free = pool.get(type);
            ViewHolder h = free != null && !free.isEmpty() ? free.removeFirst() : adapter.onCreateViewHolder(this, type);
            if (h.params == null) {
                h.params = h.itemView.getLayoutParams() != null ? h.itemView.getLayoutParams()
                        : new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            h.viewType = type;
            h.position = i;
            holders.add(h);
            adapter.onBindViewHolder(h, i);
            View v = h.itemView;
            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
            LinearLayout.LayoutParams lp;
            if (spans > 1) {
                // A span size outside 1..spanCount is clamped here. For example, 3 with two spans
                // takes the whole row. GridLayoutManager instead throws IllegalArgumentException
                // when an item asks for more spans than it has.
                int span = Math.max(1, Math.min(spans, layout.spanSize(i)));
                if (used + span > spans) {
                    row = new LinearLayout(getContext());
                    row.setWeightSum(spans);
                    content.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    used = 0;
                }
                used += span;
                lp = new LinearLayout.LayoutParams(0, h.params.height, span);
            } else {
                lp = new LinearLayout.LayoutParams(h.params.width, h.params.height);
            }
            if (h.params instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) h.params;
                lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            (spans > 1 ? row : content).addView(v, lp);
        }
    }

    /** Index of the last item whose view shows, at least in part, in the scrolled window. */
    int findLastVisible() {
        if (scroller == null) return NO_POSITION;
        boolean vertical = layout.vertical();
        int start = vertical ? scroller.getScrollY() : scroller.getScrollX();
        int end = start + (vertical ? scroller.getHeight() : scroller.getWidth());
        int found = NO_POSITION;
        for (int i = 0; i < holders.size(); i++) {
            View v = holders.get(i).itemView;
            int itemStart = offset(v, vertical), itemEnd = itemStart + (vertical ? v.getHeight() : v.getWidth());
            if (v.getVisibility() != GONE && itemStart < end && itemEnd > start) found = i;
        }
        return found;
    }

    /** Offset of an item view from the top (or left) of the scrolled content. */
    private int offset(View v, boolean vertical) {
        int o = 0;
        for (View p = v; p != content && p != null; p = (View) p.getParent()) o += vertical ? p.getTop() : p.getLeft();
        return o;
    }

    private void reveal() {
        int position = pendingScroll;
        if (position == NO_POSITION || scroller == null) return;
        pendingScroll = NO_POSITION;
        if (position < 0 || position >= holders.size()) return;
        boolean vertical = layout.vertical();
        View v = holders.get(position).itemView;
        int itemStart = offset(v, vertical), size = vertical ? v.getHeight() : v.getWidth();
        int window = vertical ? scroller.getHeight() : scroller.getWidth();
        int now = vertical ? scroller.getScrollY() : scroller.getScrollX();
        int to = itemStart < now ? itemStart : itemStart + size > now + window ? itemStart + size - window : now;
        if (vertical) scroller.scrollTo(0, to);
        else scroller.scrollTo(to, 0);
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final List<RecyclerView> hosts = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (int i = 0; i < hosts.size(); i++) hosts.get(i).rebuild();
        }

        /**
         * This and the other single-item and range notify methods rebuild every row, like
         * notifyDataSetChanged. RecyclerView instead updates only the named items and animates the
         * change.
         */
        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = NO_POSITION, viewType;
        ViewGroup.LayoutParams params;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The item this holder shows now, or NO_POSITION once the list was rebuilt without it. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {

        RecyclerView rv;

        boolean vertical() {
            return true;
        }

        int spanCount() {
            return 1;
        }

        int spanSize(int position) {
            return 1;
        }
    }

    /**
     * This class has no members here, so a subclass needs to implement nothing. RecyclerView's
     * ItemAnimator declares abstract animate* methods that every subclass must implement.
     */
    public abstract static class ItemAnimator {
    }
}
