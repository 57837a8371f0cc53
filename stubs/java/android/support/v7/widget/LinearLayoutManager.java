// Stand-in for android.support.v7.widget.LinearLayoutManager (support-v7 recyclerview, not obtainable
// here): picks the scrolling direction of the stand-in RecyclerView and answers which items show.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /** reverseLayout is not supported; every caller passes false. */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Non-VERTICAL values mean horizontal here; the real manager throws.
        this.orientation = orientation;
    }

    @Override
    boolean vertical() {
        return orientation == VERTICAL;
    }

    /** Last item whose view shows in the list's scrolled window, or NO_POSITION before layout. */
    public int findLastVisibleItemPosition() {
        return rv == null ? RecyclerView.NO_POSITION : rv.findLastVisible();
    }
}
