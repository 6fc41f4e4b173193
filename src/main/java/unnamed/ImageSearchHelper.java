/*
 * Abstract helper whose static factory picks a concrete subclass by the running SDK level, with
 * abstract methods for layout, enabled state, count, state and activity.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public abstract class ImageSearchHelper {


    /**
     * Below API 9 (Gingerbread) this gives FlingScroller, from 9 to 13 ScrollerCompat, and from 14
     * (Ice Cream Sandwich) up ScrollerApi14. For example, SDK 10 fails the first check, passes the
     * second and gets ScrollerCompat.
     */
    public static ImageSearchHelper create(Context context) {
        int sdk = Build.VERSION.SDK_INT;

        if (sdk < Build.VERSION_CODES.GINGERBREAD) {
            return new FlingScroller(context);
        }
        if (sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new ScrollerCompat(context);
        } else {
            return new ScrollerApi14(context);
        }
    }

    public abstract boolean isSupported();

    public abstract void setLayout(int pageHeight, int galSp, int width, int height, int imgSide, int offsTop, int offsBottom, int offsLeft, int offsRight, int thumbHeight);

    public abstract void setEnabled(boolean b);

    public abstract int getCount();

    public abstract int getState();

    public abstract boolean isActive();
}
