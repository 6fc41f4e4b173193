package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.sharelib.progress_dialog_text.InfoTitlesCarrier;

/**
 * The dialog that explains a feature before its first use: the carrier's icon, title, body and
 * caption, and one button in the accent colour. The listener hears when it closes, however it
 * was closed.
 */
public class ShareExplainDialog {

    public static AlertDialog show(Activity activity, DialogInterface.OnDismissListener listener, final InfoTitlesCarrier carrier) {
        StringBuilder message = new StringBuilder();
        if (carrier.getBody() != null) {
            message.append(carrier.getBody());
        }
        if (carrier.getCaption() != null) {
            if (message.length() > 0) {
                message.append("\n\n");
            }
            message.append(carrier.getCaption());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(carrier.getTitle())
                .setMessage(message)
                .setPositiveButton(carrier.getButtonText(), null);
        if (carrier.getIconResId() != 0) {
            builder.setIcon(carrier.getIconResId());
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(listener);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null && carrier.getAccentColor() != 0) {
                    button.setTextColor(carrier.getAccentColor());
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
