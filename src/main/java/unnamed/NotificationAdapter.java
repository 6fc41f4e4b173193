package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.blue.R;

import java.util.List;

/**
 * The accounts of the notification settings page, one row each (name and address). Tapping a row's
 * name selects its account and opens its notification channel settings; its push, advanced, do not
 * disturb and vibration lines open those pages of the account.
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
                : LayoutInflater.from(context).inflate(R.layout.notification_settings_account_row, parent, false);
        final MailAccount account = getItem(position);
        StringResolver strings = StringResolver.getInstance();
        ((TextView) view.findViewById(android.R.id.text1)).setText(account.getDisplayName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(account.getEmail());
        view.findViewById(R.id.notification_account_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAccount = account;
                callbacks.openChannelSettings(account.getUuid(), account.getEmail());
            }
        });
        TextView push = (TextView) view.findViewById(R.id.notification_account_push_settings);
        push.setText(strings.getString("settings_account_push_settings", R.string.settings_account_push_settings));
        push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAccount = account;
                callbacks.openPushSettings(account.getUuid(), account.getEmail());
            }
        });
        TextView advanced = (TextView) view.findViewById(R.id.notification_account_advanced_settings);
        advanced.setText(strings.getString("advanced", R.string.advanced));
        advanced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAccount = account;
                callbacks.openAdvancedSettings(account.getUuid(), account.getEmail());
            }
        });
        TextView doNotDisturb = (TextView) view.findViewById(R.id.notification_account_dnd_settings);
        doNotDisturb.setText(strings.getString("settings_do_not_disturb", R.string.settings_do_not_disturb));
        doNotDisturb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAccount = account;
                callbacks.openDoNotDisturbSettings(account.getUuid(), account.getEmail());
            }
        });
        TextView vibration = (TextView) view.findViewById(R.id.notification_account_vibration_settings);
        vibration.setText(strings.getString("sdk_26_vibration_pattern_led_color", R.string.sdk_26_vibration_pattern_led_color));
        vibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAccount = account;
                callbacks.openVibrationSettings(account.getUuid(), account.getEmail());
            }
        });
        return view;
    }
}
