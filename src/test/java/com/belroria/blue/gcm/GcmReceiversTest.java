package com.belroria.blue.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.UpgradeActivity;
import com.belroria.blue.gcm.adm.ADMIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import com.belroria.blue.server.EnginePage;
import com.belroria.blue.server.EngineTestSupport;
import com.belroria.blue.service.NotificationActionJobService;
import com.belroria.blue.service.NotificationActionService;
import com.belroria.blue.service.ProgramStart;
import com.belroria.blue.systemmsg.views.SystemMsgView;

import unnamed.InfraBridge;
import unnamed.MessageListFragment;
import unnamed.NotificationCenterFragment;
import unnamed.ProfileUpdate;
import unnamed.PushRegistrationManager;
import unnamed.WhatsNewFragment;

/** Push messages are handed to their job; failed registrations are retried with a growing delay. */
@RunWith(RobolectricTestRunner.class)
public class GcmReceiversTest {
    private Context context;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Blue.setScheduledGcmRetries(0);
        ProgramStart.ensureStarted();
        EngineTestSupport.settle();
    }

    @After
    public void resetCounter() {
        Blue.setScheduledGcmRetries(0);
        // The in-app messages that system pushes queued, and the updates they listed.
        unnamed.ActivityHolder.getInstance().messages.clear();
        unnamed.DisplayHelper.getInstance(context).notifications.clear();
        ProgramStart.forget();
    }

    /** What the engine heard last of a device call, once the started program's work has settled. */
    private static String engineHeard(String call) {
        EngineTestSupport.settle();
        for (int i = 0; i < 500 && EngineTestSupport.page().store.device.get(call) == null; i++) {
            EngineTestSupport.settle();
        }
        return String.valueOf(EngineTestSupport.page().store.device.get(call));
    }

    private JobInfo pendingJob(int id) {
        return context.getSystemService(JobScheduler.class).getPendingJob(id);
    }

    @Test
    public void registrationTokenReachesTheEngineFromEitherService() throws Exception {
        PushRegistrationManager push = Blue.getVendorPushService();
        EngineTestSupport.page().store.device.remove("setDeviceToken");
        assertTrue(push.register(context));
        assertTrue(engineHeard("setDeviceToken").startsWith("gcm-"));

        ShadowBuild.setManufacturer("Amazon");
        EngineTestSupport.page().store.device.remove("setDeviceToken");
        push.register(context);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent registration = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ADMIntentService.class, registration).create().startCommand(0, 1);
        assertTrue(engineHeard("setDeviceToken").startsWith("adm-"));
    }

    @Test
    public void pushMessageIsQueuedAcknowledgedAndToldToTheEngine() throws Exception {
        final int[] result = {Integer.MIN_VALUE};
        BroadcastReceiver last = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                result[0] = getResultCode();
            }
        };
        Intent push = new Intent(context, GcmBroadcastReceiver.class).putExtra("accountId", "3")
                .putExtra("mail", "{\"uid\":\"17\"}");
        context.sendOrderedBroadcast(push, null, last, null, Activity.RESULT_CANCELED, null, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, result[0]);
        assertEquals(GcmIntentService.class.getName(), pendingJob(1012).getService().getClassName());
        Robolectric.buildService(GcmIntentService.class).create().get().onHandleWork(push);
        assertTrue(engineHeard("handlePushNotification").contains("\"accountId\":3"));
    }

    @Test
    public void retriesBackOffFiveFoldThenStop() {
        long before = System.currentTimeMillis();
        GcmScheduledRetryReceiver.retryNow(context);
        long after = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertTrue(first.triggerAtTime >= before + 5000 && first.triggerAtTime <= after + 5000);
        assertEquals(1, BluePreferences.getPreferences(context).getSharedPreferences().getInt("scheduledGcmRetries", -1));

        before = System.currentTimeMillis();
        GcmScheduledRetryReceiver.retryNow(context);
        after = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm second = alarms.peekNextScheduledAlarm();
        assertTrue(second.triggerAtTime >= before + 25000 && second.triggerAtTime <= after + 25000);
        assertEquals("a new retry replaces the pending one", 1, alarms.getScheduledAlarms().size());

        Blue.setScheduledGcmRetries(7);
        GcmScheduledRetryReceiver.retryNow(context);
        assertNull("retries used up: the pending alarm is cancelled", alarms.peekNextScheduledAlarm());
        assertEquals(7, Blue.getScheduledGcmRetries());
    }

    @Test
    public void packageUpdateResetsTheRetriesAndRetriesInThreeHours() {
        Blue.setScheduledGcmRetries(7);
        Intent update = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED);
        new GcmScheduledRetryReceiver().onReceive(context, update);
        assertEquals(GcmScheduledRetryIntentService.class.getName(), pendingJob(1001).getService().getClassName());

        long before = System.currentTimeMillis();
        Robolectric.buildService(GcmScheduledRetryIntentService.class).create().get()
                .onHandleWork(new Intent(update).setClass(context, GcmScheduledRetryIntentService.class));
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime >= before + 3 * 3600 * 1000L);
        assertEquals(1, Blue.getScheduledGcmRetries());
    }
    @Test
    public void systemPushPostsItsNotificationListsItInUpdatesAndOpensWhatsNew() throws Exception {
        Robolectric.buildActivity(MessageList.class).setup();
        EngineTestSupport.settle();
        EngineTestSupport.offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        Intent push = new Intent(context, GcmBroadcastReceiver.class).putExtra("id", "41").putExtra("mid", "batch-7")
                .putExtra("subject", "New look").putExtra("text", "Your inbox has a new design");
        // The push job as the receiver queues it (the queue itself is another test's).
        Robolectric.buildService(GcmIntentService.class).create().get().onHandleWork(push);
        EngineTestSupport.settle();

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification posted = Shadows.shadowOf(manager).getNotification("41", 41);
        assertEquals("New look", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your inbox has a new design", posted.extras.getString(Notification.EXTRA_TEXT));

        GenericActivity updates = Robolectric.buildActivity(GenericActivity.class,
                NotificationCenterFragment.createIntent(context, null)).setup().get();
        ListView list = updates.findViewById(R.id.notificationCenter_list);
        EngineTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("New look", ((ProfileUpdate) list.getAdapter().getItem(0)).getSender());

        // Opening the notification goes through the receiver to the action's job, which opens the list.
        Intent open = Shadows.shadowOf(posted.contentIntent).getSavedIntent();
        new NotificationActionService.NotificationActionServiceReceiver().onReceive(context, open);
        Robolectric.buildService(NotificationActionJobService.class).create().get().onHandleWork(open);
        Intent started;
        do {
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!MessageList.class.getName().equals(started.getComponent().getClassName()));
        MessageList list2 = Robolectric.buildActivity(MessageList.class, started).setup().get();
        Intent whatsNew = Shadows.shadowOf(list2).getNextStartedActivity();
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, whatsNew).setup().get();
        assertTrue(upgrade.getSupportFragmentManager().findFragmentById(R.id.container_framelayout) instanceof WhatsNewFragment);
    }

    @Test
    public void dismissingABannerWhoseTimeRanOutShowsTheNextOne() throws Exception {
        Robolectric.buildActivity(MessageList.class).setup();
        EngineTestSupport.settle();
        EngineTestSupport.offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'secret'}", "other", "{}"));
        // Opened once with the account, the list opens quickly again below.
        Robolectric.buildActivity(MessageList.class).setup();
        EngineTestSupport.settle();
        // Two system pushes; the first, shown first, may be dismissed and lives five seconds.
        Robolectric.buildService(GcmIntentService.class).create().get().onHandleWork(new Intent().putExtra("id", "81").putExtra("subtype", "1")
                .putExtra("subject", "Dark mode").putExtra("text", "Try it").putExtra("persistent", false).putExtra("ttl", 5));
        long pushed = System.currentTimeMillis();
        Robolectric.buildService(GcmIntentService.class).create().get().onHandleWork(new Intent().putExtra("id", "82").putExtra("subtype", "2")
                .putExtra("subject", "Invite friends").putExtra("text", "Share"));
        MessageList list = Robolectric.buildActivity(MessageList.class).setup().get();
        SystemMsgView shown = ((MessageListFragment) list.getSupportFragmentManager().findFragmentById(R.id.container)).systemMsgView;
        assertEquals("Dark mode", shown.titleView.getText().toString());

        Thread.sleep(Math.max(0, pushed + 5100 - System.currentTimeMillis()));
        shown.dismissView.performClick();
        assertEquals("Invite friends", shown.titleView.getText().toString());
    }

    @Test
    public void afterASecondPushTheFirstNotificationStillDismissesAndOpens() throws Exception {
        for (String id : new String[]{"41", "42"}) {
            Robolectric.buildService(GcmIntentService.class).create().get().onHandleWork(new Intent(context, GcmBroadcastReceiver.class)
                    .putExtra("id", id).putExtra("mid", "batch-" + id).putExtra("subject", "News " + id).putExtra("text", "Text " + id));
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification first = Shadows.shadowOf(manager).getNotification("41", 41);
        Notification second = Shadows.shadowOf(manager).getNotification("42", 42);
        // Each press goes through the receiver to the action's job, which remembers the notification.
        PendingIntent[] presses = {first.deleteIntent, second.contentIntent, first.contentIntent};
        int[] remembered = {41, 42, 41};
        for (int i = 0; i < presses.length; i++) {
            presses[i].send();
            java.util.List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            Robolectric.buildService(NotificationActionJobService.class).create().get().onHandleWork(sent.get(sent.size() - 1));
            assertEquals(remembered[i], BluePreferences.getPreferences(context).getSharedPreferences().getInt("gcmComebackId", 0));
        }
    }
}
