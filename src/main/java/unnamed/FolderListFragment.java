package unnamed;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.R;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.search.LocalSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder list of the drawer: the folders of the chosen account, or the unified inbox when no
 * account is chosen. A click opens the folder through the listener and closes the drawer.
 */
public class FolderListFragment extends ListFragment {

    /**
     * The host of the folder list: it opens what the drawer picks.
     */
    public interface FolderListListener {
        void onAccountSelected(BaseAccount account);

        void openSearch(LocalSearch search, boolean saveable, boolean isRemote, boolean remoteSearchWithLocalStore);

        void openUpdateCenter();

        void openTasks();

        void openCalendar();

        void setSelectedTab(int tab);

        void openAccountOverview(MailAccount account);

        void dismissPanel();

        void manageFolders(MailAccount account);

        void runWhenReady(Runnable runnable);
    }

    public FolderListListener listener;
    public MailAccount account;
    public String currentFolder;
    public final List<String> folderNames = new ArrayList<>();
    /** The engine's key of each folder row, by which the list finds the folder. */
    public final List<String> folderKeys = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    public void setListener(FolderListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1, folderNames);
        setListAdapter(adapter);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        TextView calendar = (TextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, getListView(), false);
        calendar.setId(R.id.drawer_calendar);
        calendar.setText("Calendar");
        calendar.setOnClickListener(v -> {
            if (listener != null) {
                listener.openCalendar();
                listener.dismissPanel();
            }
        });
        getListView().addFooterView(calendar, null, false);
        TextView people = (TextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, getListView(), false);
        people.setId(R.id.drawer_people);
        people.setText("People");
        people.setOnClickListener(v -> {
            if (listener != null) {
                listener.setSelectedTab(1);
                listener.dismissPanel();
            }
        });
        getListView().addFooterView(people, null, false);
        TextView tasks = (TextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, getListView(), false);
        tasks.setId(R.id.drawer_tasks);
        tasks.setText("Tasks");
        tasks.setOnClickListener(v -> {
            if (listener != null) {
                listener.openTasks();
                listener.dismissPanel();
            }
        });
        getListView().addFooterView(tasks, null, false);
        TextView updates = (TextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, getListView(), false);
        updates.setId(R.id.drawer_updates);
        updates.setText("Updates");
        updates.setOnClickListener(v -> {
            if (listener != null) {
                listener.openUpdateCenter();
                listener.dismissPanel();
            }
        });
        getListView().addFooterView(updates, null, false);
        reloadAccounts();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCurrentFolder();
    }

    /** The chosen account; null while the unified inbox is shown. */
    public MailAccount getAccount() {
        return account;
    }

    /** Shows the account's folders with its inbox current. */
    public void setAccount(MailAccount account) {
        this.account = account;
        this.currentFolder = account == null ? null : account.getInboxFolderName();
        reloadAccounts();
    }

    /** Shows the unified inbox of all accounts. */
    public void loadUnifiedAccount() {
        setAccount(null);
    }

    /** Shows the account's folders with folder current. */
    public void onFolderChanged(MailAccount account, String folder) {
        this.account = account;
        this.currentFolder = folder;
        reloadAccounts();
    }

    /** Makes the inbox current again and scrolls to the top. */
    public void resetPosition() {
        currentFolder = account == null ? null : account.getInboxFolderName();
        if (getView() != null) {
            getListView().setSelection(0);
        }
        refreshCurrentFolder();
    }

    /** Reads the folder names again from the account's store. */
    public void reloadAccounts() {
        folderNames.clear();
        folderKeys.clear();
        if (account == null) {
            folderNames.add(LocalStore.SpecialFolderType.INBOX.toString());
            folderKeys.add(InfraAccount.UNIFIED_ID + ".inbox");
        } else {
            LocalStore store = account.getRemoteStoreQuiet();
            if (store != null) {
                synchronized (store) {
                    for (LocalStore.FolderEntry folder : store.folders) {
                        if (folder.getName() != null) {
                            folderNames.add(folder.getName());
                            folderKeys.add(folder.getFolderId());
                        }
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        refreshCurrentFolder();
    }

    /** Marks the row of the current folder; the first row when no folder is current. */
    public void refreshCurrentFolder() {
        if (getView() == null || folderNames.isEmpty()) {
            return;
        }
        int position = currentFolder == null ? 0 : folderNames.indexOf(currentFolder);
        if (position >= 0) {
            getListView().setItemChecked(position, true);
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        String folder = folderNames.get(position);
        LocalSearch search = new LocalSearch(folder);
        if (account == null) {
            MailAccount unified = InfraUtils.getUnifiedAccount();
            search.addAccountUuid(unified != null ? unified.getUuid() : LocalSearch.ALL_ACCOUNTS);
            currentFolder = null;
        } else {
            search.addAccountUuid(account.getUuid());
            currentFolder = folder;
        }
        search.addAllowedFolder(folderKeys.get(position));
        if (listener != null) {
            listener.openSearch(search, false, false, false);
            listener.dismissPanel();
        }
    }
}
