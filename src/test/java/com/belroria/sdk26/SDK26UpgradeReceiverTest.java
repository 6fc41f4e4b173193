package com.belroria.sdk26;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belroria.blue.BluePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AccountCacheManager;
import unnamed.MailAccount;

/** After an app update every stored account gets its notification channel. */
@RunWith(RobolectricTestRunner.class)
public class SDK26UpgradeReceiverTest {

    @Before
    @After
    public void forgetAccounts() {
        BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        for (MailAccount account : prefs.getAccounts()) {
            prefs.deleteAccount(account);
        }
    }
    @Test
    public void packageReplacedCreatesEachAccountsChannel() {
        Context context = RuntimeEnvironment.getApplication();
        BluePreferences prefs = BluePreferences.getPreferences(context);
        MailAccount ann = prefs.createAccount();
        ann.setEmail("ann@example.com");
        ann.save(prefs);
        MailAccount bob = prefs.createAccount();
        bob.setEmail("bob@example.com");
        bob.save(prefs);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertNull(manager.getNotificationChannel(AccountCacheManager.getChannelId(ann)));

        new SDK26UpgradeReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        assertNotNull(manager.getNotificationChannel(AccountCacheManager.getChannelId(ann)));
        assertEquals("bob@example.com",
                manager.getNotificationChannel(AccountCacheManager.getChannelId(bob)).getName().toString());
    }
}
