/*
 * Shows the accounts in a drag-sortable list so the user can reorder them. onCreateView inflates
 * the list and installs a drag controller as its touch and float-view handler. onActivityCreated
 * loads the accounts from preferences and sets the adapter. The adapter reads the same list
 * through getAccounts, so the order left by drop is what the list shows after
 * notifyDataSetChanged. onAttach requires the host activity to implement the change listener, and
 * onDetach clears it.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import java.util.List;

public class DragSortAccountFragment extends SettingsBaseFragment implements DragSortListView.DropListener {

    /**
     * Moves an item by removing it and then inserting it at the target index. For example, from=0
     * and to=2 on [A,B,C] gives [B,C] after the remove and [B,C,A] after add(2,A). The listener
     * receives the live accounts list itself.
     */
    @Override
    public void drop(int from, int to) {
    	synchronized (lock) {
    		if (from != to) {
                MailAccount item = accounts.get(from);
                accounts.remove(item);
                accounts.add(to, item);
                adapter.notifyDataSetChanged();
                // The listener is null after onDetach, so drops made then only reorder locally.
                if (listener != null) {
                    listener.onAccountsChanged(accounts);
                }
    		}
		}
    }

    public interface OnAccountListChangeListener {
        void onAccountsChanged(List<MailAccount> accounts);
    }

    public DragSortListView dragListView;
    public AccountListAdapter adapter = new AccountListAdapter();
    public List<MailAccount> accounts;
    public OnAccountListChangeListener listener;
    /**
     * Guards the reorder in drop.
     */
    public Object lock = new Object();

    public class AccountListAdapter extends BaseAdapter {
        
    	public class AccountViewHolder {
    		public TextView title;
    		public TextView summary;
    		public ImageView icon;
    		public ImageView dragHandle;
    	}
    	
        @Override
        public MailAccount getItem(int position) {
            // The cast is needed because getAccounts returns a raw List.
            return (MailAccount) getAccounts(DragSortAccountFragment.this).get(position);
        }

        @Override
        public long getItemId(int position) {
        	return 0;
        }

        @Override
        public int getCount() {
            // Accounts stay null until onActivityCreated, so the list reports zero rows until
            // then.
            return getAccounts(DragSortAccountFragment.this) == null ? 0 : getAccounts(DragSortAccountFragment.this).size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			AccountViewHolder holder;
			
			// A recycled row is reused only when it carries a holder tag; otherwise a new row is
			// inflated and tagged.
			if (convertView != null && convertView.getTag() != null) {
				holder = (AccountViewHolder) convertView.getTag();
			} else {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.list_item_account, parent, false);
				holder = new AccountViewHolder();
				holder.title = (TextView) convertView.findViewById(android.R.id.title);
				holder.summary = (TextView) convertView.findViewById(android.R.id.summary);
				holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
				// This id matches the one createDragController registers, so touches on this view
				// start a drag.
				holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
				UiUtils.setDragHandleIcon(holder.dragHandle, R.drawable.ic_reorder_drag);
				convertView.setTag(holder);
			}
            MailAccount account = getItem(position);
			String description = account.getDescription();
			String name = account.getDisplayName();
			holder.title.setText(name);
			// The summary is hidden when the description is empty or equals the name ignoring
			// case. For example, name "Work" and description "work" show only the title.
			if (TextUtils.isEmpty(description) || description.equalsIgnoreCase(name)) {
				holder.summary.setVisibility(View.GONE);
			} else {
				holder.summary.setText(description);
				holder.summary.setVisibility(View.VISIBLE);
			}
			holder.icon.setImageDrawable(account.getLayeredPickerDrawable(getResources()));
			return convertView;
			         
        }
    }

    public static List getAccounts(DragSortAccountFragment fragment) {
        return fragment.accounts;
    }

    /**
     * Drags start from the drag handle view. Sorting is switched on on the controller and removal
     * is switched off.
     */
    public static DragSortController createDragController(DragSortListView dlv) {
        DragSortController controller = new DragSortController(dlv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setSortEnabled(true);
        controller.setRemoveEnabled(false);
        controller.setDragInitMode(0);
        controller.setRemoveMode(1);
        return controller;
    }
    
    public static DragSortAccountFragment newInstance() {
        DragSortAccountFragment fragment = new DragSortAccountFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the DragSortListView returned by onCreateView; the drop listener is attached
        // once the activity exists.
        dragListView = (DragSortListView) getListView();
        dragListView.setDropListener(this);
        BluePreferences prefs = BluePreferences.getPreferences(getContext());
        accounts = prefs.getAccounts();
        setListAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to a host that lacks the listener interface fails immediately with
        // ClassCastException.
        if (activity instanceof OnAccountListChangeListener) {
            listener = (OnAccountListChangeListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must impalement DSLVFragment.OnAccountListChangeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        View v = inflater.inflate(R.layout.dslv_fragment_main, parent, false);
        dragListView = (DragSortListView) v;
        DragSortController controller = createDragController(dragListView);
        dragListView.setFloatViewManager(controller);
        dragListView.setOnTouchListener(controller);
        dragListView.setDragEnabled(true);
        return dragListView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
