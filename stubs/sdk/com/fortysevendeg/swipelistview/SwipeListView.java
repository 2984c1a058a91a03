package com.fortysevendeg.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for SwipeListView: a ListView whose rows open sideways. A row is a ViewGroup of two or
 * more children: the last child is the front view (drawn on top), the ones under it the back view.
 * A horizontal swipe on a row slides its front view off (left when swiped from the right, right
 * when swiped from the left) to show the back view, or back again to close it; a swipe shorter than
 * a third of the row's width springs back. The listener hears onOpened, onStartClose and onClosed
 * with the front view. Positions are list positions (header rows included); header and footer rows
 * do not open.
 */
public class SwipeListView extends ListView {

    private static final long ANIMATION_MS = 200;

    private final int touchSlop;
    /** Open list positions -> swiped from the right. */
    private final Map<Integer, Boolean> opened = new HashMap<Integer, Boolean>();
    private final Map<View, Animator> running = new HashMap<View, Animator>();
    private BaseSwipeListViewListener listener;

    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private View downFront;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    public boolean isOpened(int position) {
        return opened.containsKey(position);
    }

    public void openRightAnimate(int position) {
        if (swipeable(position)) {
            move(position, frontAt(position), true, true, true);
        }
    }

    public void closeAnimate(int position) {
        Boolean fromRight = opened.get(position);
        if (fromRight != null) {
            move(position, frontAt(position), false, fromRight, true);
        }
    }

    public void closeOpenedItems() {
        for (Integer position : new ArrayList<Integer>(opened.keySet())) {
            closeAnimate(position);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            downFront = swipeable(downPosition) ? frontAt(downPosition) : null;
            swiping = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (startsSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping && startsSwipe(ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getX() - downX;
        int width = downFront.getWidth();
        Boolean fromRight = opened.get(downPosition);
        float start = fromRight == null ? 0 : (fromRight ? -width : width);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                downFront.setTranslationX(Math.max(-width, Math.min(width, start + dx)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean far = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > width / 3f;
                if (fromRight == null) {
                    move(downPosition, downFront, far, dx < 0, far);
                } else {
                    boolean closing = far && (fromRight ? dx > 0 : dx < 0);
                    move(downPosition, downFront, !closing, fromRight, closing);
                }
                swiping = false;
                break;
            default:
                break;
        }
        return true;
    }

    /** Keeps recycled rows' front views where their positions' open state puts them. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i;
            View front = swipeable(position) ? frontAt(position) : null;
            if (front != null && !running.containsKey(front) && !(swiping && front == downFront)) {
                Boolean fromRight = opened.get(position);
                front.setTranslationX(fromRight == null ? 0 : (fromRight ? -front.getWidth() : front.getWidth()));
            }
        }
    }

    private boolean startsSwipe(MotionEvent ev) {
        if (swiping || downFront == null || ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return swiping;
        }
        float dx = Math.abs(ev.getX() - downX);
        if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            swiping = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }

    private boolean swipeable(int position) {
        return position != INVALID_POSITION && position >= getHeaderViewsCount()
                && position < getCount() - getFooterViewsCount();
    }

    /** The front view of the row at this list position, or null when it is not shown. */
    private View frontAt(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() < 2) {
            return null;
        }
        return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
    }

    /**
     * Slides the front view open or shut. With notify, the listener hears of it (onStartClose
     * first when closing); a swipe that springs back tells nothing.
     */
    private void move(final int position, final View front, final boolean open, final boolean fromRight, final boolean notify) {
        if (open) {
            opened.put(position, fromRight);
        } else {
            opened.remove(position);
        }
        if (front == null) {
            return;
        }
        if (notify && !open && listener != null) {
            listener.onStartClose(front, position, fromRight);
        }
        Animator previous = running.remove(front);
        if (previous != null) {
            previous.cancel();
        }
        float target = open ? (fromRight ? -front.getWidth() : front.getWidth()) : 0;
        ObjectAnimator animator = ObjectAnimator.ofFloat(front, "translationX", target);
        animator.setDuration(ANIMATION_MS);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (running.get(front) == animation) {
                    running.remove(front);
                }
                if (cancelled || !notify || listener == null) {
                    return;
                }
                if (open) {
                    listener.onOpened(front, position, fromRight);
                } else {
                    listener.onClosed(front, position, fromRight);
                }
            }
        });
        running.put(front, animator);
        animator.start();
    }
}
