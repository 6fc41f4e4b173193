package com.belroria.blue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.widget.FrameLayout;

import com.belroria.blue.R;

import unnamed.NotificationSettingsPage;
import unnamed.StringResolver;

/**
 * Hosts the notification settings, either the global ones or those of one account, whose address
 * is shown under the title. The list page sits in the container with the id {@code root}, where it
 * swaps its sub pages in and out.
 */
public class NotificationSettingsActivity extends BlueFragmentActivity {
    public static final String EXTRA_ACCOUNT_EMAIL = "account_email";

    public String accountEmail;
    /** The list page; kept while one of its sub pages stands in its place. */
    public NotificationSettingsPage settingsPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.root);
        setContentView(root);
        setActionBarTitle(StringResolver.getInstance().getString("settings_notifications", R.string.settings_notifications));
        if (getIntent() != null) {
            setAccountEmail(getIntent().getStringExtra(EXTRA_ACCOUNT_EMAIL));
        }

        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.root);
        if (shown instanceof NotificationSettingsPage) {
            settingsPage = (NotificationSettingsPage) shown;
        } else {
            // A sub page restored on its own has lost the list page that leads back: start at the list.
            settingsPage = new NotificationSettingsPage();
            getSupportFragmentManager().beginTransaction().replace(R.id.root, settingsPage).commit();
        }
    }

    /** The title of the settings page shown. */
    public void setActionBarTitle(String title) {
        setTitle(title);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(title);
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

    /** An open sub page goes back to the list; from the list the screen closes. */
    @Override
    public void onBackPressed() {
        if (settingsPage != null && settingsPage.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /** What was changed is written when the screen leaves the foreground. */
    @Override
    protected void onPause() {
        super.onPause();
        if (settingsPage != null) {
            settingsPage.saveSettings();
        }
    }

    /**
     * The page also starts system screens through this activity (the channel settings); those
     * results come here and go on to the page. Results of the fragments' own requests are routed
     * to them by the fragment manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0 && settingsPage != null) {
            settingsPage.onActivityResult(requestCode, resultCode, data);
        }
    }
}
