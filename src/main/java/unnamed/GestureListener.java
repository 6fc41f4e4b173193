/*
 * Gesture callback that rejects a null listener at construction and reads the screen density,
 * keeps the default down handling, and declines every fling.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    public GestureListener(Context context, Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("'listener' may not be null");
        }

        float density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
        // Returning false tells the detector the fling was not consumed.
        return false;
    }

    public interface Listener {

    }

}
