package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belroria.blue.R;

/**
 * Asks the user to allow a feature that sends mail content away (such as a summary). The answer
 * goes to the listener once: true for allow, false for a refusal or a dialog closed without one.
 */
public final class ConsentDialog {

    public ConsentDialog() {
    }

    public interface ResultListener {
        void onResult(boolean accepted);
    }

    public static void show(Activity activity, String feature, final ResultListener listener) {
        final StringResolver strings = StringResolver.getInstance();
        final boolean[] answered = new boolean[1];
        new AlertDialog.Builder(activity)
                .setTitle(strings.getString("feature_consent_title", R.string.feature_consent_title))
                .setMessage(strings.getString("feature_consent_message", R.string.feature_consent_message))
                .setPositiveButton(strings.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        listener.onResult(true);
                    }
                })
                .setNegativeButton(strings.getString("cancel_action", R.string.cancel_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        listener.onResult(false);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!answered[0]) {
                            answered[0] = true;
                            listener.onResult(false);
                        }
                    }
                })
                .show();
    }
}
