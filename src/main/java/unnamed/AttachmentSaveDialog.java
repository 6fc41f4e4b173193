package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belroria.blue.R;

/**
 * Asks whether to save one attachment. The arguments hold its "name" and the "request_code" that
 * the answer is delivered under: a yes reaches onActivityResult(request_code, RESULT_OK, data) of
 * the target fragment, or, with none set, of the other fragments of the activity (the screen that
 * asked keeps the attachment to save). The data carries the name under "name".
 */
public class AttachmentSaveDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final String name = args != null ? args.getString("name") : null;
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.save_attachment)
                .setMessage(name)
                .setPositiveButton(R.string.save_attachment, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            deliverResult(Activity.RESULT_OK);
        } else {
            deliverResult(Activity.RESULT_CANCELED);
        }
        dismissAllowingStateLoss();
    }

    public final void deliverResult(int resultCode) {
        final Bundle args = getArguments();
        if (args == null) {
            return;
        }
        final int requestCode = args.getInt("request_code");
        final Intent data = new Intent();
        data.putExtra("name", args.getString("name"));

        final Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(requestCode, resultCode, data);
            return;
        }
        final FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && fragment != this && fragment.isAdded() && !(fragment instanceof AttachmentSaveDialog)) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
