// Stand-in for android.support.v7.widget.CardView (support-v7 cardview, not obtainable here). The app
// only sizes it through its layout params, so a plain FrameLayout does the job.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    /**
     * Card attributes are ignored here; real CardView draws corners and shadow.
     */
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
