package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A spinning progress dialog with an optional title and a message, shown while attachments or a
 * message download; the caller dismisses it when the work ends.
 */
public class ProgressDialogFragment extends BaseDialogFragment {

    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";

    public static ProgressDialogFragment newInstance(String title, String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args != null ? args.getString(ARG_TITLE) : null;
        String message = args != null ? args.getString(ARG_MESSAGE) : null;
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        return dialog;
    }
}
