package com.belroria.blue.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

/**
 * Hosts the notification settings, either the global ones or those of one account, whose address
 * is shown under the title.
 */
public class NotificationSettingsActivity extends BlueFragmentActivity {
    public static final String EXTRA_ACCOUNT_EMAIL = "account_email";

    public String accountEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            setAccountEmail(getIntent().getStringExtra(EXTRA_ACCOUNT_EMAIL));
        }
    }

    /** Null shows the global settings. */
    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setSubtitle(accountEmail);
        }
    }
}
