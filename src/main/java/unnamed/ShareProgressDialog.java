package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sharelib.progress_dialog_text.TitlesCarrier;

/**
 * Shows that a share link is being made. Cancel lets the user leave (onShareStarted); after a
 * failure the dialog shows the error with a retry button (onRetry).
 */
public class ShareProgressDialog extends DialogFragment {

    public static final String TAG = "ShareProgressDialog";

    public interface Callback {
        /** The user left the dialog before the link was ready. */
        void onShareStarted();

        void onRetry();
    }

    public TitlesCarrier titles;
    public Callback callback;
    public ProgressBar progressBar;
    public TextView messageView;
    public boolean failed;
    private String errorText;

    public static ShareProgressDialog create(TitlesCarrier titles) {
        ShareProgressDialog dialog = new ShareProgressDialog();
        dialog.titles = titles;
        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = UiUtils.dpToPx(16.0F);
        content.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(getActivity());
        messageView = new TextView(getActivity());
        messageView.setVisibility(View.GONE);
        content.addView(progressBar);
        content.addView(messageView);
        showState(errorText);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(titles != null ? titles.getTitle() : null)
                .setView(content)
                .setNegativeButton(titles != null ? titles.getCancelText() : null, null)
                .setPositiveButton(titles != null ? titles.getRetryText() : null, null)
                .create();
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(failed ? View.VISIBLE : View.GONE);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> retry());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> cancelShare());
        });
        return dialog;
    }

    public void retry() {
        failed = false;
        showState(null);
        if (callback != null) {
            callback.onRetry();
        }
    }

    public void cancelShare() {
        if (callback != null) {
            callback.onShareStarted();
        }
        dismissAllowingStateLoss();
    }

    /**
     * With error set, the dialog stays and shows the message and the retry button; otherwise it
     * closes.
     */
    public void dismiss(boolean error, String errorMessage) {
        if (!error) {
            if (getFragmentManager() != null) {
                dismissAllowingStateLoss();
            }
            return;
        }
        failed = true;
        showState(errorMessage);
    }

    public void showState(String errorMessage) {
        errorText = errorMessage;
        if (progressBar == null || messageView == null) {
            return;
        }
        progressBar.setVisibility(failed ? View.GONE : View.VISIBLE);
        messageView.setVisibility(failed ? View.VISIBLE : View.GONE);
        messageView.setText(errorMessage);
        if (getDialog() instanceof AlertDialog) {
            View retry = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
            if (retry != null) {
                retry.setVisibility(failed ? View.VISIBLE : View.GONE);
            }
        }
    }
}
