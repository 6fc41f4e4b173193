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
import com.belroria.blue.folderexplorer.ActivityFolderExplorer;

/**
 * Asks whether to save one attachment. The arguments hold its "name" and the "request_code" that
 * the answer is delivered under: a yes opens the folder picker (ActivityFolderExplorer), and the
 * folder picked reaches onActivityResult(request_code, RESULT_OK, data) of the target fragment, or,
 * with none set, of the other fragments of the activity (the screen that asked keeps the
 * attachment to save). The data carries the name under "name" and the folder under
 * ActivityFolderExplorer.EXTRA_PATH.
 */
public class AttachmentSaveDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {
    /** The picker is open: the dialog has closed, this fragment stays for its answer. */
    public boolean picking;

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
        if (which == DialogInterface.BUTTON_POSITIVE && getArguments() != null) {
            picking = true;
            startActivityForResult(new Intent(getActivity(), ActivityFolderExplorer.class)
                    .putExtra(ActivityFolderExplorer.EXTRA_SAVE_BUTTON_TEXT, getString(R.string.save_attachment)),
                    getArguments().getInt("request_code"));
            return;
        }
        deliverResult(Activity.RESULT_CANCELED, null);
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!picking) {
            super.onDismiss(dialog);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        picking = false;
        deliverResult(resultCode, result);
        dismissAllowingStateLoss();
    }

    public final void deliverResult(int resultCode, Intent result) {
        final Bundle args = getArguments();
        if (args == null) {
            return;
        }
        final int requestCode = args.getInt("request_code");
        final Intent data = new Intent();
        data.putExtra("name", args.getString("name"));
        if (result != null) {
            data.putExtra(ActivityFolderExplorer.EXTRA_PATH, result.getStringExtra(ActivityFolderExplorer.EXTRA_PATH));
        }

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
