package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialog fragments. A subclass that names a theme in getThemeResId is drawn in
 * that theme; one that sizes or places its window does it in updateWindowLayout, which runs when
 * the dialog starts (its window exists then) and which it calls again on a configuration change.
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

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            updateWindowLayout();
        }
    }

    /**
     * Lays out the dialog's window. The base keeps the layout the theme gives it.
     */
    public void updateWindowLayout() {
    }

    /**
     * Closes the dialog once its result is known; a subclass hands the result on after calling
     * this. The state may already be saved (results come from callbacks), so the dismiss allows
     * state loss.
     */
    public void dismissWithResult() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
