package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a view's laid-out size through its layout params and asks for a new layout.
 */
public final class ViewSizeHelper {

    public static void setWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = width;
        }
        view.setLayoutParams(params);
        view.requestLayout();
    }

}
