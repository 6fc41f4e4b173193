package unnamed;

import android.view.View;

/**
 * Moves a view from its laid-out place without a new layout.
 */
public final class ViewTranslationHelper {

    public static void setTranslationX(View view, float x) {
        if (view != null) {
            view.setTranslationX(x);
        }
    }

}
