package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity;
import com.belroria.blue.infra.models.FolderListView;
import com.belroria.blue.infra.models.InfraFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's "Folder management": the folders of one account. The last row creates a folder; a
 * tap on a folder asks its new name, or deletes it. The engine does the change and sends the
 * account's folder list anew, which this list shows; a change it refuses shows its error.
 */
public class FolderManagementFragment extends ListFragment {
    public static final String ARG_ACCOUNT = "account";

    public MailAccount account;
    public final List<String> folderNames = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    /** The account's folder lists that the engine sends. */
    public final ListEventListener folderLists = new ListEventListener() {
        @Override
        public boolean onFolderClick(FolderListView folderList) {
            if (account.getInfraAccountId().equals(folderList.accountId) && getActivity() != null) {
                getActivity().runOnUiThread(() -> reload());
            }
            return false;
        }
    };

    /** The engine's answer to a change: a refusal shows its error. */
    public final MessagingListener answers = new MessagingListener() {
        @Override
        public void onFolderCreated(boolean success, String name, String error) {
            showRefusal(success, error);
        }

        @Override
        public void onFolderRenamed(boolean success, String oldName, String newName, String error) {
            showRefusal(success, error);
        }

        @Override
        public void onFolderDeleted(boolean success, String folder, String error) {
            showRefusal(success, error);
        }
    };

    public static Intent createIntent(Context context, MailAccount account) {
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account.getUuid());
        return GenericActivity.createIntent(context, FolderManagementFragment.class, args, StringResolver.getInstance()
                .getString("account_settings_folder_management_v3", R.string.account_settings_folder_management_v3));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        account = BluePreferences.getPreferences(getActivity()).getAccount(getArguments().getString(ARG_ACCOUNT));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, folderNames);
        TextView create = (TextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, getListView(), false);
        create.setText("New folder");
        create.setOnClickListener(v -> askName(null));
        getListView().addFooterView(create, null, false);
        setListAdapter(adapter);
        FolderListView.listeners.add(folderLists);
        reload();
    }

    @Override
    public void onDestroy() {
        FolderListView.listeners.remove(folderLists);
        super.onDestroy();
    }

    /** Shows the account's folders as the app holds them. */
    public void reload() {
        folderNames.clear();
        for (InfraFolder folder : account.getInfraFolders()) {
            folderNames.add(folder.getIdentifierName());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        askName(folderNames.get(position));
    }

    /** Asks the name of a new folder (for null), or the new name of the folder, which may be deleted instead. */
    public void askName(final String folder) {
        final EditText name = new EditText(getActivity());
        name.setText(folder);
        final MailController controller = MailController.getInstance(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(folder == null ? "New folder" : folder)
                .setView(name)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (folder == null) {
                        controller.createFolder(account, name.getText().toString(), answers);
                    } else {
                        controller.fetchFolderRemote(account, folder, name.getText().toString(), answers);
                    }
                })
                .setNegativeButton(StringResolver.getInstance().getString("cancel", R.string.cancel), null);
        if (folder != null) {
            builder.setNeutralButton("Delete", (dialog, which) -> controller.deleteFolderRemote(account, folder, answers));
        }
        builder.show();
    }

    /** The engine's error is JSON; its text is shown. */
    public void showRefusal(boolean success, String error) {
        final Activity activity = getActivity();
        if (!success && activity != null) {
            String text = error;
            try {
                text = new org.json.JSONObject(error).optString("error", error);
            } catch (Exception e) {
            }
            final String shown = text;
            activity.runOnUiThread(() -> UiUtils.createToast(activity, shown, false).show());
        }
    }
}
