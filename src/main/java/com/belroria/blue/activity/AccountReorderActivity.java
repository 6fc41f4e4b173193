package com.belroria.blue.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import java.util.List;

import unnamed.DragSortAccountFragment;
import unnamed.MailAccount;
import unnamed.StringResolver;

/**
 * Hosts {@link DragSortAccountFragment}: each order the user drops the accounts into is kept in
 * the account preferences, so the accounts stay in it after a restart.
 */
public class AccountReorderActivity extends BlueFragmentActivity implements DragSortAccountFragment.OnAccountListChangeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
}
