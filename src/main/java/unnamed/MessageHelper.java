package unnamed;

import android.app.Dialog;

/**
 * Keeps the dialog shown while a message is fetched for an action of the message list, so that the
 * fetch callbacks can close it.
 */
public class MessageHelper {
    public Dialog currentDialog;

    public Dialog getCurrentDialog() {
        return currentDialog;
    }

    public void setCurrentDialog(Dialog dialog) {
        currentDialog = dialog;
    }

    public void dismissDialog() {
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            currentDialog = null;
        }
    }
}
