package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The accounts of the notification settings page, one row each (name and address). Tapping a row
 * selects its account and opens its notification channel settings.
 */
public class NotificationAdapter extends BaseAdapter {
    public final Context context;
    public final List<MailAccount> accounts;
    public final NotificationSettingsCallbacks callbacks;
    public MailAccount selectedAccount;

    public NotificationAdapter(Context context, List<MailAccount> accounts, NotificationSettingsCallbacks callbacks) {
        this.context = context;
        this.accounts = accounts;
        this.callbacks = callbacks;
    }

    public List<MailAccount> getAccounts() {
        return accounts;
    }

    /** The account whose settings were opened last, or null. */
    public MailAccount getSelectedAccount() {
        return selectedAccount;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public MailAccount getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        final MailAccount account = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(account.getDisplayName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(account.getEmail());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAccount = account;
                callbacks.openChannelSettings(account.getUuid(), account.getEmail());
            }
        });
        return view;
    }
}
