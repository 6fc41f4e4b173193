package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialog fragments. A subclass that names a theme in getThemeResId is drawn in
 * that theme.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * The style resource of the dialog; 0 keeps the default dialog theme.
     */
    public int getThemeResId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = getThemeResId();
        if (theme != 0) {
            setStyle(STYLE_NORMAL, theme);
        }
    }
}
