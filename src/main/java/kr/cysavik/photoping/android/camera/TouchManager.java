package kr.cysavik.photoping.android.camera;

import android.view.MotionEvent;

/**
 * Tracks up to a fixed number of pointers by pointer id. update is fed every touch event; a
 * pointer's slot is filled while it is down and emptied when it goes up. Pointer ids at or above
 * the maximum are ignored.
 */
public class TouchManager {

    private final Vector2D[] points;

    public TouchManager(int maxNumberOfTouchPoints) {
        points = new Vector2D[maxNumberOfTouchPoints];
    }

    /**
     * The number of pointers currently down.
     */
    public int getPressCount() {
        int count = 0;
        for (Vector2D point : points) {
            if (point != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * The last position of the pointer with this id, or (0, 0) when it is not down. Each update
     * stores a new vector, so a returned vector keeps its value.
     */
    public Vector2D getPoint(int index) {
        return points[index] != null ? points[index] : new Vector2D();
    }

    public void update(MotionEvent event) {
        int actionCode = event.getAction() & MotionEvent.ACTION_MASK;

        if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL) {
            // The last pointer left (or the gesture was taken away): nothing is down any more.
            for (int i = 0; i < points.length; i++) {
                points[i] = null;
            }
        } else if (actionCode == MotionEvent.ACTION_POINTER_UP) {
            int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int id = event.getPointerId(pointerIndex);
            if (id < points.length) {
                points[id] = null;
            }
        } else {
            for (int i = 0; i < event.getPointerCount(); i++) {
                int id = event.getPointerId(i);
                if (id < points.length) {
                    points[id] = new Vector2D(event.getX(i), event.getY(i));
                }
            }
        }
    }
}
