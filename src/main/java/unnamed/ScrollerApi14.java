/*
 * Scroller variant for Ice Cream Sandwich and later.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ScrollerApi14 extends ScrollerCompat {

    public ScrollerApi14(Context context) {
        super(context);
    }

    @Override
    public boolean isSupported() {
        // Reports the result of computeScrollOffset on the inherited scroller field.
        return scroller.computeScrollOffset();
    }
}
