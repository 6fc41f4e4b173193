package com.belroria.blue.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountItem;
import unnamed.AccountListAdapter;
import unnamed.DisplayFlag;
import unnamed.DragSortAccountFragment;
import unnamed.MailAccount;
import unnamed.StringResolver;

/**
 * Hosts {@link DragSortAccountFragment}: each order the user drops the accounts into is kept in
 * the account preferences, so the accounts stay in it after a restart. Started with
 * {@link #EXTRA_ACCOUNT_STATUS} it lists the accounts with their sign-in states instead
 * ({@link AccountListAdapter}), where an account that needs a new sign-in can be removed.
 */
public class AccountReorderActivity extends BlueFragmentActivity implements DragSortAccountFragment.OnAccountListChangeListener {
    public static final String EXTRA_ACCOUNT_STATUS = "account_status";

    public ListView statusList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_ACCOUNT_STATUS, false)) {
            statusList = new ListView(this);
            setContentView(statusList);
            showAccountStates();
            EventBus.getDefault().register(this);
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.root);
        setContentView(root);
        setTitle(StringResolver.getInstance().getString("settings_re_order_accounts", R.string.settings_re_order_accounts));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root, DragSortAccountFragment.newInstance()).commit();
        }
    }

    @Override
    public void onAccountsChanged(List<MailAccount> accounts) {
        BluePreferences.getPreferences(this).saveAccountOrder(accounts);
        setResult(RESULT_OK);
    }

    /** The accounts as they are now, each with its state; the engine's account list may have changed them. */
    public void showAccountStates() {
        List<AccountItem> items = new ArrayList<>();
        for (MailAccount account : BluePreferences.getPreferences(this).getAccounts()) {
            items.add(new AccountItem(account.getUuid(), account.getDescription(), account.getEmail(),
                    account.getLayeredPickerDrawable(getResources()), account.getAuthState()));
        }
        Bundle style = new Bundle();
        style.putInt("extra_valid_icon", R.drawable.multi_edit_checked);
        style.putInt("extra_undefined_icon", R.drawable.multi_edit_unchecked);
        style.putInt("extra_error_icon", R.drawable.account_state_error);
        style.putInt("extra_permanent_error_icon", R.drawable.account_state_error);
        style.putInt("extra_remove_icon", R.drawable.swipe_del_icon);
        style.putString("extra_re_enter_text", getString(R.string.error_reauthenticate));
        style.putInt("extra_main_text_color", Color.BLACK);
        style.putInt("extra_second_text_color", Color.GRAY);
        statusList.setAdapter(new AccountListAdapter(this, items, style));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountsListed(DisplayFlag flag) {
        showAccountStates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
