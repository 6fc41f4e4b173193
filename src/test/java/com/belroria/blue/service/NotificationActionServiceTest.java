package com.belroria.blue.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import unnamed.MailAccount;

/** What the buttons of a mail notification do once pressed. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void forgetAccounts() {
        BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        for (MailAccount account : prefs.getAccounts()) {
            prefs.deleteAccount(account);
        }
    }

    @Test
    public void openingASystemNotificationShowsTheListAndRemembersIt() {
        PendingIntent pending = NotificationActionService.createSystemNotifOpenIntent(context, 42, "batch-7");
        Intent intent = Shadows.shadowOf(pending).getSavedIntent();
        NotificationActionService service = Robolectric.buildService(NotificationActionService.class, intent).create().get();

        service.onHandleIntent(intent);

        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MessageList.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("extra_force_showing_whats_new", false));
        assertEquals(42, BluePreferences.getPreferences(context).getSharedPreferences().getInt("gcmComebackId", 0));
    }

    @Test
    public void dismissButtonClearsTheAccountsNotificationsAndQueuesTheAction() throws Exception {
        BluePreferences prefs = BluePreferences.getPreferences(context);
        MailAccount account = prefs.createAccount();
        account.setEmail("ann@example.com");
        account.save(prefs);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.notify(account.getAccountNumber(), new Notification.Builder(context, "mail").build());
        assertEquals(1, manager.getActiveNotifications().length);

        PendingIntent pending = NotificationActionService.createAcknowledgePendingIntent(context, account, null, 0);
        new NotificationActionService.NotificationActionServiceReceiver()
                .onReceive(context, Shadows.shadowOf(pending).getSavedIntent());

        for (int i = 0; i < 500 && manager.getActiveNotifications().length > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, manager.getActiveNotifications().length);
        boolean queued = false;
        for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            queued |= NotificationActionJobService.class.getName().equals(job.getService().getClassName());
        }
        assertTrue(queued);
    }
}
