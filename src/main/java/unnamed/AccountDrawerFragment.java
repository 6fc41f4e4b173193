/*
 * A drawer fragment that lists the user's mail accounts and sends each selection to its parent
 * fragment, which must implement FilterListener. onAttach must run before onCreateView, because
 * the click handling and loadAccounts use the context and listener it stores. onCreateView wires
 * taps on the list to processAccountSelection and then fills the list. loadAccounts can run again
 * through refreshAccounts. It rebuilds the item list and reuses the adapter it first created.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import java.util.ArrayList;
import java.util.List;

public class AccountDrawerFragment extends Fragment {
    public Context context;
    public RecyclerView recyclerView;
    /**
     * Built lazily by getUnifiedAccount and kept, so every reload reuses the same combined entry
     * and only its description is reset.
     */
    public DefaultIcons unifiedAccount;
    public MessageListFilterAdapter.FilterListener listener;
    public AccountAdapter accountAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The object from getParentFragment() is cast straight to FilterListener; if it does not implement that
        // interface, attaching throws ClassCastException.
        this.listener = (MessageListFilterAdapter.FilterListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_drawer, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.account_list);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The result is true whenever the adapter has an item at the position, selectable
                // or not, and then the filter is closed. Only a null item gives false, which
                // reopens the filter.
                if(processAccountSelection(position)){
                    listener.onFilterClosed();
                }else {
                    listener.onFilterOpened();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press runs the same selection but never opens or closes the filter.
                processAccountSelection(position);
            }
        }));
        // This must come after recyclerView is assigned, because the first load sets the adapter
        // on it.
        loadAccounts();

        return view;
    }

    public final DefaultIcons getUnifiedAccount() {
        if(unifiedAccount == null){
            // Falls back to the application context when the fragment has not been attached yet
            // and context is still null.
            unifiedAccount = DefaultIcons.create(context == null ? AppContext.getContext() : context);
        }

        return unifiedAccount;
    }

    public void refreshAccounts() {
        loadAccounts();
    }

    public void notifyAdapterChanged() {
        if(accountAdapter != null)
            accountAdapter.notifyDataSetChanged();
    }

    public final void loadAccounts() {
        BluePreferences blueModel = BluePreferences.getPreferences(context);

        List<MailAccount> accounts = blueModel.getAccounts();
        List<BaseAccount> accountItems = new ArrayList<>();

        // The combined entry is added only when there are two or more accounts. With three
        // accounts the list has four items and the combined entry is at position 0. With one
        // account it has just that account.
        if (accounts.size() > 1) {
            BaseAccount unifiedAccount = getUnifiedAccount();
            unifiedAccount.setDescription(StringResolver.getInstance().getString("unified", R.string.unified));

            accountItems.add(unifiedAccount);
        }

        accountItems.addAll(accounts);

        // The adapter is created once, with selection on and reordering off. Later loads only swap
        // its items.
        if(accountAdapter == null) {
            accountAdapter = new AccountAdapter(context, accountItems, true, this.listener);
            accountAdapter.setSelectionEnabled(true);
            accountAdapter.setReorderEnabled(false);
            recyclerView.setAdapter(accountAdapter);
        }else{
            accountAdapter.setItems(accountItems);
        }
    }

    public final boolean processAccountSelection(int position) {
        BaseAccount account = accountAdapter.getItem(position);

        if(account == null) return false;

        // An account that cannot be selected still returns true, so the filter closes without any
        // selection being reported.
        if(!this.listener.isAccountSelectable(account))
            return true;

        this.listener.onAccountSelected2(account);

        return true;
    }
}
