package com.belroria.blue.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.FilterClickListener;
import unnamed.MailAccount;
import unnamed.BaseAccount;
import unnamed.MessageListFilterAdapter;

/**
 * The open state of the account spinner: the accounts on top, the message filters below. A picked
 * account goes to the filter listener when it may be selected; a picked filter becomes the current
 * one and its label goes to the filter click listener. Both lists also report to the listener's
 * item click listeners.
 */
public class DropDownAccountFilter extends LinearLayout {

    public static final MailAccount.FilterType[] FILTERS = {
            MailAccount.FilterType.ALL, MailAccount.FilterType.UNREAD, MailAccount.FilterType.FLAGGED,
            MailAccount.FilterType.INCOMING, MailAccount.FilterType.DONE, MailAccount.FilterType.LATER
    };

    public final MessageListFilterAdapter.FilterListener listener;
    public final ListView accountList;
    public final ListView filterList;
    public final ArrayAdapter<String> accountAdapter;
    public List<BaseAccount> accounts;
    public FilterClickListener filterClickListener;
    public int filter;
    public int secondaryFilter;
    public boolean filterEnabled = true;

    public DropDownAccountFilter(Context context, List<BaseAccount> accounts, MessageListFilterAdapter.FilterListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);

        accountAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        accountList = new ListView(context);
        accountList.setAdapter(accountAdapter);
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAccountClicked(parent, view, position, id);
            }
        });
        addView(accountList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        List<String> labels = new ArrayList<String>();
        for (MailAccount.FilterType type : FILTERS) {
            labels.add(type.toString());
        }
        filterList = new ListView(context);
        filterList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        filterList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, labels));
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFilterClicked(parent, view, position, id);
            }
        });
        addView(filterList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setAccounts(accounts);
        setFilter(0);
    }

    public void setAccounts(List<BaseAccount> accounts) {
        this.accounts = accounts != null ? accounts : new ArrayList<BaseAccount>();
        accountAdapter.clear();
        for (BaseAccount account : this.accounts) {
            accountAdapter.add(account.getDescription() != null ? account.getDescription() : account.getEmail());
        }
        accountAdapter.notifyDataSetChanged();
    }

    /**
     * The filter by its code (MailAccount.FilterType.getCode()).
     */
    public void setFilter(int filter) {
        this.filter = filter;
        MailAccount.FilterType type = MailAccount.FilterType.fromCode(filter);
        for (int i = 0; i < FILTERS.length; i++) {
            if (FILTERS[i] == type) {
                filterList.setItemChecked(i, true);
            }
        }
    }

    public void setSecondaryFilter(int secondaryFilter) {
        this.secondaryFilter = secondaryFilter;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
        filterList.setEnabled(filterEnabled);
        filterList.setVisibility(filterEnabled ? VISIBLE : GONE);
    }

    public void setOnFilterClickListener(FilterClickListener filterClickListener) {
        this.filterClickListener = filterClickListener;
    }

    public void setEnableSoundOnClick(boolean enabled) {
        accountList.setSoundEffectsEnabled(enabled);
        filterList.setSoundEffectsEnabled(enabled);
    }

    public final void onAccountClicked(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= accounts.size() || listener == null) {
            return;
        }
        BaseAccount account = accounts.get(position);
        if (listener.isAccountSelectable(account)) {
            listener.onAccountSelected2(account);
        }
        AdapterView.OnItemClickListener itemClickListener = listener.getFirstItemClickListener();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }

    public final void onFilterClicked(AdapterView<?> parent, View view, int position, long id) {
        if (!filterEnabled) {
            return;
        }
        MailAccount.FilterType type = FILTERS[position];
        filter = type.getCode();
        if (listener != null) {
            AdapterView.OnItemClickListener itemClickListener = listener.getSecondItemClickListener();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        }
        if (filterClickListener != null) {
            filterClickListener.onFilterSelected(type == MailAccount.FilterType.ALL ? "" : type.toString());
        }
    }
}
