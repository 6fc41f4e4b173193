/*
 * Adapts an OverScroller to the ImageSearchHelper methods. setLayout starts a fling. isSupported
 * advances the animation and reports whether it is still running. getCount and getState return the
 * current x and y. isActive reports whether the scroller has finished, and setEnabled passes its
 * flag to forceFinished.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ScrollerCompat extends ImageSearchHelper {
    public boolean needsFinish = false;
    public final OverScroller scroller;

    public ScrollerCompat(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public boolean isSupported() {
        // While needsFinish is set, one extra animation step is computed and the flag is cleared.
        // Only the second call's result is returned.
        if (needsFinish) {
            scroller.computeScrollOffset();
            needsFinish=false;
        }
        return scroller.computeScrollOffset();
    }

    @Override
    public void setLayout(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    @Override
    public void setEnabled(boolean b) {
        scroller.forceFinished(b);
    }

    @Override
    public int getCount() {
        return scroller.getCurrX();
    }

    @Override
    public int getState() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isActive() {
        return scroller.isFinished();
    }
}
