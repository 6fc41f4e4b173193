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
import android.content.Intent;
import android.os.Looper;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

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
    }

    @After
    public void resetCounter() {
        Blue.setScheduledGcmRetries(0);
    }

    private JobInfo pendingJob(int id) {
        return context.getSystemService(JobScheduler.class).getPendingJob(id);
    }

    @Test
    public void pushMessageIsQueuedForTheIntentServiceAndAcknowledged() {
        final int[] result = {Integer.MIN_VALUE};
        BroadcastReceiver last = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                result[0] = getResultCode();
            }
        };
        Intent push = new Intent(context, GcmBroadcastReceiver.class).putExtra("type", "new_mail");
        context.sendOrderedBroadcast(push, null, last, null, Activity.RESULT_CANCELED, null, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, result[0]);
        assertEquals(GcmIntentService.class.getName(), pendingJob(1012).getService().getClassName());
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
    public void retryAlarmQueuesTheRetryService() {
        new GcmScheduledRetryReceiver().onReceive(context, new Intent(context, GcmScheduledRetryReceiver.class));
        assertEquals(GcmScheduledRetryIntentService.class.getName(), pendingJob(1001).getService().getClassName());
    }
}
