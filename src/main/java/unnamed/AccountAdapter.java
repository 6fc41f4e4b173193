package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts of the account drawer (the unified entry first when there is one): each row shows
 * the account's colour, its description and, when asked, its address. With selection on, the
 * account the list shows now is marked; with reordering on, the drag handles show.
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView dragHandle;
        public final ImageView icon;
        public final TextView title;
        public final TextView summary;

        public ViewHolder(View itemView) {
            super(itemView);
            dragHandle = (ImageView) itemView.findViewById(R.id.drag_handle);
            icon = (ImageView) itemView.findViewById(android.R.id.icon);
            title = (TextView) itemView.findViewById(android.R.id.title);
            summary = (TextView) itemView.findViewById(android.R.id.summary);
        }
    }

    public final Context context;
    public List<BaseAccount> items;
    public final boolean showEmails;
    public final MessageListFilterAdapter.FilterListener listener;
    public boolean selectionEnabled;
    public boolean reorderEnabled;

    public AccountAdapter(Context context, List<BaseAccount> items, boolean showEmails,
                          MessageListFilterAdapter.FilterListener listener) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<BaseAccount>();
        this.showEmails = showEmails;
        this.listener = listener;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        notifyDataSetChanged();
    }

    public void setReorderEnabled(boolean reorderEnabled) {
        this.reorderEnabled = reorderEnabled;
        notifyDataSetChanged();
    }

    public void setItems(List<BaseAccount> items) {
        this.items = items != null ? items : new ArrayList<BaseAccount>();
        notifyDataSetChanged();
    }

    /** The entry at the position; null when there is none. */
    public BaseAccount getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_account, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BaseAccount item = items.get(position);
        holder.title.setText(item.getDescription());
        String email = item.getEmail();
        boolean showEmail = showEmails && !TextUtils.isEmpty(email) && !TextUtils.equals(email, item.getDescription());
        holder.summary.setText(showEmail ? email : null);
        holder.summary.setVisibility(showEmail ? View.VISIBLE : View.GONE);
        if (item instanceof MailAccount) {
            holder.icon.setImageDrawable(new ColorDrawable(((MailAccount) item).getChipColor()));
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }
        holder.dragHandle.setVisibility(reorderEnabled ? View.VISIBLE : View.GONE);
        holder.itemView.setActivated(selectionEnabled && isCurrent(item));
    }

    /** The entry is the account the list shows now. */
    public boolean isCurrent(BaseAccount item) {
        MailAccount current = listener != null ? listener.getAccountsProvider() : null;
        return current != null && item.getUuid() != null && item.getUuid().equals(current.getUuid());
    }
}
