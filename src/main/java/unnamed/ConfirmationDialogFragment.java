package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belroria.blue.R;

/**
 * Reusable dialog fragment that can be used to display a yes/no question.
 */
public class ConfirmationDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Returns the dialog ID associated with the given {@link ConfirmationDialogFragment} instance.
     *
     * @param fragment {@link ConfirmationDialogFragment} instance to return the dialog ID for.
     *
     * @return The dialog ID specified in the {@link #newInstance(int, String, String, String, String)} call.
     */
    public static int dialogIdOf(ConfirmationDialogFragment fragment) {
        return fragment.getDialogId();
    }

    /**
     * Returns the hosting activity of the given fragment as a {@link ConfirmationListener}.
     *
     * @param fragment {@link ConfirmationDialogFragment} instance to return the listener for.
     *
     * @return The hosting activity, which has to implement {@link ConfirmationListener}.
     */
    public static ConfirmationListener listenerOf(ConfirmationDialogFragment fragment) {
        return fragment.getListener();
    }

    /**
     * Defaults to the horizontal AlertDialog with no "don't ask again" checkbox.
     */
    public static ConfirmationDialogFragment newInstance(int dialogId, String title, String message,
                                                         String confirm, String cancel) {
        return newInstance(dialogId, title, message, confirm, cancel, false);

    }

    public static ConfirmationDialogFragment newInstance(int dialogId, String title, String message,
                                                         String confirm, String cancel, boolean showVerticalOptions) {
        return newInstance(dialogId, title, message, confirm, cancel, showVerticalOptions, "", false );
    }

    /**
     * All settings go into the arguments bundle, so they are restored when the system re-creates
     * the fragment.
     */
    public static ConfirmationDialogFragment newInstance(int dialogId, String title, String message,
            String confirm, String cancel, boolean showVerticalOptions, String dontAskAgainText, boolean showDontAskAgain) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialog_id", dialogId);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("confirm", confirm);
        args.putString("cancel", cancel);
        args.putBoolean("show_vertical_layout", showVerticalOptions);
        args.putString("dont_ask_again_text", dontAskAgainText);
        args.putBoolean("show_dont_ask_again", showDontAskAgain);
        fragment.setArguments(args);

        return fragment;
    }

    public final int getDialogId() {
        return getArguments().getInt("dialog_id");
    }

    /**
     * The listener is always the hosting activity. A failed cast is rethrown with the activity
     * class in the message. When detached, getActivity() is null and so is the result.
     */
    public final ConfirmationListener getListener() {
        try {
            return (ConfirmationListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass() + " must implement " +
                                         "ConfirmationDialogFragmentListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Reached by back, outside touch, and the vertical layout's cancel button.
        getListener().onCancelled(getDialogId());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only positive and negative are handled. The horizontal dialog has no checkbox, so it
        // always reports false.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                getListener().onConfirmed(getDialogId(), false);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                getListener().onDeclined(getDialogId(), false);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringResolver stringResolver = StringResolver.getInstance();
        Bundle args = getArguments();
        String title = args.getString("title");
        String message = args.getString("message");
        String confirm = args.getString("confirm");
        String cancel = args.getString("cancel");
        boolean showVertical = args.getBoolean("show_vertical_layout");
        boolean showDontAskAgain = args.getBoolean("show_dont_ask_again");
        String dontAskAgainText = args.getString("dont_ask_again_text");
        Dialog dialog;

        // The custom layout has three buttons. Confirm and decline pass the checkbox state to the
        // listener.
        if (showVertical) {
            dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.confirmation_dialog_vertical_options);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside (true);
            dialog.setTitle(title);
            TextView msg = dialog.findViewById(R.id.confirmation_msg);
            msg.setText(message);

            View chkLayout = dialog.findViewById(R.id.ask_again_chk);
            final CheckBox chkAskAgain = (CheckBox) dialog.findViewById(R.id.dialog_skip);
            chkAskAgain.setText(dontAskAgainText);
            // The checkbox is hidden but still read, so its state as inflated is what the listener
            // receives.
            if (!showDontAskAgain) {
                chkLayout.setVisibility(View.GONE);
            }

            Button btnCancel = (Button) dialog.findViewById(R.id.confirmation_cancel_btn);
            // This button's text comes from the resolver. The cancel argument labels the negative
            // button instead.
            btnCancel.setText(stringResolver.getString("cancel_action", R.string.cancel_action));

            final Dialog finalDialog = dialog;
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the cancel button takes the same path as cancelling the dialog
                    ConfirmationDialogFragment.this.onCancel(finalDialog);

                    // dismiss() does not fire onCancel, so the listener gets onCancelled exactly
                    // once.
                    finalDialog.dismiss();
                }
            });

            Button btnPositive = (Button) dialog.findViewById(R.id.confirmation_positive_btn);
            btnPositive.setText(confirm);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListener().onConfirmed(dialogIdOf(ConfirmationDialogFragment.this), chkAskAgain.isChecked());
                    finalDialog.dismiss();
                }
            });

            Button btnNegative = (Button) dialog.findViewById(R.id.confirmation_negative_btn);
            btnNegative.setText(cancel);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListener().onDeclined(dialogIdOf(ConfirmationDialogFragment.this), chkAskAgain.isChecked());
                    finalDialog.dismiss();
                }
            });
        } else {
            // The fragment is the button listener. AlertDialog buttons dismiss the dialog
            // themselves.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(confirm, this);
            builder.setNegativeButton(cancel, this);
            dialog = builder.create();
        }
        if(dialog == null)
        	super.setShowsDialog(false);
        return dialog;
    }

    /**
     * Implement this interface to receive a notification when the user reacts to the dialog.
     */
    public interface ConfirmationListener {
        /**
         * This method is called when the user tapped the confirm button.
         *
         * @param dialogId
         *         The dialog ID as specified in the {@link ConfirmationDialogFragment#newInstance(int, String, String, String, String)} method.
         */
        void onConfirmed(int dialogId, boolean checked);

        /**
         * This method is called when the user tapped the negative button.
         *
         * @param dialogId
         *         The dialog ID as specified in the {@link ConfirmationDialogFragment#newInstance(int, String, String, String, String)} method.
         */
        void onDeclined(int dialogId, boolean chkCancelChecked);

        /**
         * This method is called when the user somehow cancelled the dialog (e.g. pressed the
         * BACK button). This includes the cancel button of the vertical layout.
         *
         * @param dialogId
         *         The dialog ID as specified in the {@link ConfirmationDialogFragment#newInstance(int, String, String, String, String)} method.
         */
        void onCancelled(int dialogId);
    }
}
