package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists accounts in a spinner, one row per account with its name. The accounts are either the
 * app's account entries (named by description) or the accounts a contacts screen offers (named
 * by account name). With colours the rows use their text colour, and with an icon creator each
 * row shows the icon made from the account's name.
 */
public class AccountSpinnerAdapter extends BaseAdapter {
    public final Context context;
    public final LayoutInflater inflater;
    @SuppressWarnings("rawtypes")
    public List accounts;
    /**
     * Whether the adapter feeds a drop-down that shows more than the account rows.
     */
    public final boolean dropDown;
    public ColorScheme colors;
    public String displayName;
    public CreateNewGroupFragment.IconCreator iconCreator;

    public AccountSpinnerAdapter(Context context, List<BaseAccount> accounts, boolean dropDown) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.accounts = accounts;
        this.dropDown = dropDown;
    }

    public AccountSpinnerAdapter(List<AccountInfo> accounts, Activity activity, ColorScheme colors, String displayName,
                                 CreateNewGroupFragment.IconCreator iconCreator) {
        this.context = activity;
        this.inflater = LayoutInflater.from(activity);
        this.accounts = accounts;
        this.dropDown = false;
        this.colors = colors;
        this.displayName = displayName;
        this.iconCreator = iconCreator;
    }

    @SuppressWarnings("rawtypes")
    public void setAccounts(List accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The name shown for an account.
     */
    public String getLabel(Object account) {
        if (account instanceof AccountInfo) {
            return ((AccountInfo) account).getAccountName();
        }
        if (account instanceof BaseAccount) {
            final BaseAccount item = (BaseAccount) account;
            return item.getDescription() != null ? item.getDescription() : item.getEmail();
        }
        return account == null ? "" : account.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    public final View bindRow(int position, View convertView, ViewGroup parent, int layout) {
        final TextView view = (TextView) (convertView instanceof TextView ? convertView
                : inflater.inflate(layout, parent, false));
        final String label = getLabel(getItem(position));
        view.setText(label);
        if (colors != null) {
            view.setTextColor(colors.getTextColor());
        }
        Drawable icon = null;
        if (iconCreator != null) {
            icon = iconCreator.createIcon(label);
        }
        view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        return view;
    }
}
