package com.calrizo.maquillage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑菜单。最后一个子View是表层，addDrag给出的底层View（布局里放在表层下面，靠拖动的那一边）
 * 在表层被横向拖开或甩开时露出来；松手时拖过底层一半宽或甩向打开方向就停在打开位置，否则收回。
 */
public class SwipeLayout extends FrameLayout {

    /**
     * LayDown：底层不动，表层滑开
     */
    public enum ShowMode {
        LayDown
    }

    /**
     * 从哪一边拖出底层
     */
    public enum DragEdge {
        Left, Right
    }

    private ShowMode showMode = ShowMode.LayDown;
    private DragEdge dragEdge;
    private View bottomView;
    private boolean swipeEnabled = true;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX, downY, downTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
    }

    public void addDrag(DragEdge dragEdge, View bottomView) {
        this.dragEdge = dragEdge;
        this.bottomView = bottomView;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        if (!swipeEnabled) close();
    }

    /**
     * 收回表层
     */
    public void close() {
        View surface = getSurfaceView();
        if (surface != null) surface.setTranslationX(0);
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private boolean canSwipe() {
        return swipeEnabled && bottomView != null && getSurfaceView() != null && getSurfaceView() != bottomView;
    }

    /**
     * 打开方向：从右边拖出时表层往左移（-1），从左边拖出时往右移（1）
     */
    private int openSign() {
        return dragEdge == DragEdge.Left ? 1 : -1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (canSwipe()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
                downTranslation = getSurfaceView().getTranslationX();
                dragging = false;
                if (velocityTracker != null) velocityTracker.clear();
            }
            if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean checkDragStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canSwipe() && ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkDragStart(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && checkDragStart(ev)) {
                    // 开始拖动，取消按下状态，不再算作点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    float range = bottomView.getWidth() * openSign();
                    float translation = downTranslation + ev.getX() - downX;
                    getSurfaceView().setTranslationX(Math.max(Math.min(translation, Math.max(range, 0)), Math.min(range, 0)));
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return super.onTouchEvent(ev);
                dragging = false;
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity() * openSign();
                int width = bottomView.getWidth();
                boolean open = velocity > minFlingVelocity
                        || (velocity > -minFlingVelocity && Math.abs(getSurfaceView().getTranslationX()) > width / 2f);
                getSurfaceView().setTranslationX(open ? width * openSign() : 0);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
