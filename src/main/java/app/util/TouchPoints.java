package app.util;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TouchPoints {
    public static int touchState;
    public static PointF[] points;

    static {
        points = new PointF[2];
        points[0] = new PointF();
        points[1] = new PointF();
        touchState = 0;
    }

    /**
     * Only points[0] is updated, and it is replaced with a new object, so held references keep the old
     * position. Other actions change nothing.
     */
    public static void handleTouch(int eventAction, float x, float y) {
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchState = 1;
                points[0] = new PointF(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touchState = 0;
                break;
        }
    }
}
