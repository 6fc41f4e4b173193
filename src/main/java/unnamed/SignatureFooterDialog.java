/*
 * Shows a non-cancelable confirmation dialog with a confirm button and a dismiss button. Each tap
 * reports the choice to the registered ChoiceListener, true for dismiss and false for confirm,
 * then closes the dialog. The views are inflated and bound in onCreateView, and setListener must
 * be called before the user can tap.
 */
package unnamed;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belroria.blue.R;

public class SignatureFooterDialog extends BaseDialogFragment {

    public interface ChoiceListener {

        /**
         * cancelled is true when the dismiss button was tapped and false for confirm.
         */
        void onChoice(boolean cancelled);

    }

    public ChoiceListener listener;
    public TextView confirmButton;
    public TextView dismissButton;

    /**
     * The account uuid travels in the fragment arguments under "uuid", and these are kept when the
     * fragment is re-created.
     */
    public static SignatureFooterDialog newInstance(String accountUuid) {
        Bundle args = new Bundle();
        args.putString("uuid", accountUuid);
        SignatureFooterDialog fragment = new SignatureFooterDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both buttons must already be assigned, which onCreateView does before calling this. The
     * listener is notified before dismiss runs and is not null-checked, so it has to be set before
     * any tap.
     */
    public final void bindButtons() {
        dismissButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onChoice(true);
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onChoice(false);
                dismiss();
            }
        });

    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title and request texts are formatted with the app name through StringResolver.
        View v = inflater.inflate(R.layout.signature_footer_confirmation, null);
        StringResolver resolver = StringResolver.getInstance();
        ((TextView) v.findViewById(R.id.signature_title_tv)).setText(resolver.getFormattedString(
                "signature_title_v2", R.string.signature_title_v2, resolver.getAppName()));
        ((TextView) v.findViewById(R.id.signature_request_tv)).setText(resolver
                .getFormattedString("signature_request", R.string.signature_request,
                        resolver.getAppName()));
        confirmButton = (TextView) v.findViewById(R.id.confirmationBtn);
        confirmButton.setText(resolver.getString("signature_confirm", R.string.signature_confirm));
        dismissButton = (TextView) v.findViewById(R.id.dismissBtn);
        dismissButton.setText(resolver.getString("signature_dismiss", R.string.signature_dismiss));
        bindButtons();
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close the dialog, so the user leaves it through
        // one of the two buttons.
        dialog.setCancelable(false);

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        return dialog;
    }

}
