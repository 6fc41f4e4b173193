package com.belroria.blue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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

import com.belroria.blue.notifications.settings.NotificationSettingsFragment;

import unnamed.DoNotDisturbSettingsFragment;
import unnamed.InstantPushSettingsFragment;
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
    public void notificationSettingsListTheAccountsAndTheMode() throws Exception {
        account();
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        NotificationSettingsPage page = (NotificationSettingsPage) activity.getSupportFragmentManager().findFragmentById(R.id.root);
        assertNotNull(page);
        assertEquals(1, page.settingsAdapter.getCount());
        assertEquals("ann@example.com", page.settingsAdapter.getItem(0).getEmail());
        RadioGroup mode = page.notificationModeGroup;
        assertEquals(R.id.notification_mode_radio_option_all, mode.getCheckedRadioButtonId());
        // Each mode is named on its button.
        assertEquals("All mail", ((RadioButton) mode.findViewById(R.id.notification_mode_radio_option_all)).getText().toString());
        assertEquals("People only", ((RadioButton) mode.findViewById(R.id.notification_mode_radio_people_only)).getText().toString());
        assertEquals("VIP only", ((RadioButton) mode.findViewById(R.id.notification_mode_radio_vip_only)).getText().toString());

        mode.check(R.id.notification_mode_radio_people_only);
        assertEquals(NotificationModeSettings.Filter.PEOPLE, Blue.getNotificationMode());
        SharedPreferences stored = BluePreferences.getPreferences(context).getSharedPreferences();
        for (int i = 0; i < 500 && stored.getInt("notificationMode", 0) != 1; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, stored.getInt("notificationMode", 0));

        // A user who has not paid taps VIP: the premium prompt shows and VIP is not kept.
        RadioButton vip = (RadioButton) activity.findViewById(R.id.notification_mode_radio_vip_only);
        vip.performClick();
        assertFalse(vip.isChecked());
        assertEquals(NotificationModeSettings.Filter.PEOPLE, Blue.getNotificationMode());
        assertFalse("the list page is open: back closes the screen", page.handleBackPressed());
    }

    @Test
    public void pushSettingsOfAnAccountKeepFetchingEveryFifteenMinutes() throws Exception {
        MailAccount account = account();
        account.setFetchMode(MailAccount.FetchMode.PUSH);
        account.setFetchFrequencyMins(60);
        account.save(BluePreferences.getPreferences(context));
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        NotificationSettingsPage page = activity.settingsPage;
        View row = page.settingsAdapter.getView(0, null, page.getListView());
        assertEquals("Push settings", ((TextView) row.findViewById(R.id.notification_account_push_settings)).getText().toString());
        row.findViewById(R.id.notification_account_push_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        InstantPushSettingsFragment push = (InstantPushSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root);
        Preference fetch = push.getPreferenceScreen().findPreference("fetch");
        fetch.getOnPreferenceClickListener().onPreferenceClick(fetch);
        push.presenter.frequencyPref.setValue("15");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.root) instanceof NotificationSettingsPage);

        assertEquals(MailAccount.FetchMode.POLL, account.getFetchMode());
        assertEquals(15, account.getFetchFrequencyMins());
        page.saveSettings();
        SharedPreferences stored = BluePreferences.getPreferences(context).getSharedPreferences();
        for (int i = 0; i < 500 && stored.getInt(account.getUuid() + ".fetchFrequencyMins", -1) != 15; i++) {
            Thread.sleep(20);
        }
        assertEquals(15, stored.getInt(account.getUuid() + ".fetchFrequencyMins", -1));
    }

    @Test
    public void anAccountsRowOpensItsDoNotDisturbAndVibrationPages() {
        MailAccount ann = account();
        BluePreferences prefs = BluePreferences.getPreferences(context);
        MailAccount bob = prefs.createAccount();
        bob.setEmail("bob@example.com");
        bob.save(prefs);
        boolean vibrated = ann.getNewMailNotifySettings().isVibrate();
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        NotificationSettingsPage page = activity.settingsPage;
        View bobRow = page.settingsAdapter.getView(1, null, page.getListView());
        TextView quiet = (TextView) bobRow.findViewById(R.id.notification_account_dnd_settings);
        assertEquals("Do not disturb", quiet.getText().toString());
        quiet.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DoNotDisturbSettingsFragment dnd = (DoNotDisturbSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root);
        // Quiet hours are on for a new account: Bob turns his off.
        assertTrue(dnd.enabledPreference.isChecked());
        dnd.enabledPreference.getOnPreferenceChangeListener().onPreferenceChange(dnd.enabledPreference, false);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Ann's row: her vibration page.
        page.settingsAdapter.getView(0, null, page.getListView()).findViewById(R.id.notification_account_vibration_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationSettingsFragment vibration = (NotificationSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root);
        vibration.vibratePreference.setChecked(!vibrated);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.root) instanceof NotificationSettingsPage);
        assertEquals(null, prefs.getAccount(bob.getUuid()).getQuietTimeFrom());
        assertEquals("23:00", prefs.getAccount(ann.getUuid()).getQuietTimeFrom());
        assertEquals(!vibrated, prefs.getAccount(ann.getUuid()).getNewMailNotifySettings().isVibrate());
    }
}
