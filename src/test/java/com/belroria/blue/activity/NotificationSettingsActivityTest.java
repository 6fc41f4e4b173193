package com.belroria.blue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.RadioGroup;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MailAccount;
import unnamed.NotificationModeSettings;
import unnamed.NotificationSettingsPage;

/** The notification settings screen lists the accounts and keeps the chosen mode. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private MailAccount account() {
        BluePreferences prefs = BluePreferences.getPreferences(context);
        MailAccount account = prefs.createAccount();
        account.setEmail("ann@example.com");
        account.save(prefs);
        return account;
    }

    @Before
    @After
    public void forgetAccounts() {
        Blue.setNotificationMode(NotificationModeSettings.Filter.ALL);
        BluePreferences prefs = BluePreferences.getPreferences(context);
        for (MailAccount account : prefs.getAccounts()) {
            prefs.deleteAccount(account);
        }
    }

    @Test
    public void notificationSettingsListTheAccountsAndTheMode() {
        account();
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        NotificationSettingsPage page = (NotificationSettingsPage) activity.getSupportFragmentManager().findFragmentById(R.id.root);
        assertNotNull(page);
        assertEquals(1, page.settingsAdapter.getCount());
        assertEquals("ann@example.com", page.settingsAdapter.getItem(0).getEmail());
        RadioGroup mode = page.notificationModeGroup;
        assertEquals(R.id.notification_mode_radio_option_all, mode.getCheckedRadioButtonId());

        mode.check(R.id.notification_mode_radio_people_only);
        assertEquals(NotificationModeSettings.Filter.PEOPLE, Blue.getNotificationMode());
        assertFalse("the list page is open: back closes the screen", page.handleBackPressed());
    }
}
