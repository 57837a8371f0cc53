/*
 * Checks AutoRecyclerView's load-more rule with 40 rows of 100 px in a view 500 px high. Reaching
 * the last item asks the listener once. Further trips to the end ask nothing until onComplete is
 * called, and after that the end asks again. scrollTo idles the main looper after each scroll, so
 * layout and scroll callbacks have run before asked is read.
 */
package com.calrizo.maquillage.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoRecyclerViewTest {

    /**
     * Counts onLoadMore calls; it is a field because the anonymous listener cannot change a local
     * variable.
     */
    private int asked;

    @Test
    public void asksForMoreAtTheEndOnceUntilComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoRecyclerView list = new AutoRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // Rows are a fixed 100 px high, so the 500 px view shows about five of them and
                // position 10 is far from the end.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            @Override
            public int getItemCount() {
                return 40;
            }
        });
        list.setOnLoadMoreListener(new AutoRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                asked++;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        // Runs the first layout before any scrolling, so later scrolls start from a laid-out list.
        shadowOf(Looper.getMainLooper()).idle();

        scrollTo(list, 10);
        assertEquals("middle of the list", 0, asked);
        scrollTo(list, 39);
        assertEquals("end reached", 1, asked);
        scrollTo(list, 0);
        // Going back to the top and down again without onComplete must not count, so a load still
        // in progress is not requested twice.
        scrollTo(list, 39);
        assertEquals("no second request before onComplete", 1, asked);

        list.onComplete();
        scrollTo(list, 0);
        assertEquals(1, asked);
        scrollTo(list, 39);
        assertEquals("end reached again after onComplete", 2, asked);
    }

    private static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
