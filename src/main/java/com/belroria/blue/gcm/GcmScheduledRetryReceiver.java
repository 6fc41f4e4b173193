package com.belroria.blue.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import java.util.concurrent.TimeUnit;

import unnamed.FeatureFlags;
import unnamed.ViewUtils;

/**
 * This receiver will be launched by an alarm scheduled by {@link #scheduleRetry(Context, boolean, long)}. It hands
 * the push registration retry to {@link GcmScheduledRetryIntentService}.
 *
 */
public class GcmScheduledRetryReceiver extends WakefulBroadcastReceiver {

    /**
     * scheduleRetry and cancelRetry use the same request code and target, so they address one
     * alarm. A new schedule replaces the pending one rather than adding another.
     */
    public static final int REQUEST_CODE = 10;

    /**
     * With a 5 s base and factor 5, the seventh and last delay is 5 * 5^6 = 78125 s, about 21h42m.
     */
    private static final int MAX_SCHEDULED_RETRIES = 7;

    /**
     * Cancels any pending push registration retries.
     *
     * @param context a {@code Context} instance
     */
    public static void cancelRetry(Context context) {
        // Extras do not take part in PendingIntent matching, so this cancels the alarm whatever
        // FORCE_RETRY it carries.
        PendingIntent pendingIntent = ViewUtils.getBroadcast(
                context,
                REQUEST_CODE,
                new Intent(context, GcmScheduledRetryReceiver.class),
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Schedule a forced push registration retry using the backoff delay. If the background retries counter has been
     * exceeded, pending retries are cancelled.
     *
     * @param context a {@code Context} instance
     */
    public static void retryNow(Context context) {
        scheduleRetry(context, true, 0);
    }

    /**
     * Schedule an alarm that will trigger a push registration retry, if the background retries counter hasn't been exceeded
     *
     * @param context a {@code Context} instance
     * @param forceRetry whether to re-register even when no registration is needed
     * @param whenMillis when to retry against a {@link System#currentTimeMillis()} scale
     */
    public static void scheduleRetry(Context context, boolean forceRetry, long whenMillis) {
        // With the flag set, nothing is scheduled and the counter is left unchanged.
        if (FeatureFlags.disablePushRetries) {
            return;
        }

        Intent i = new Intent(context, GcmScheduledRetryReceiver.class);
        i.putExtra("FORCE_RETRY", forceRetry);
        // FLAG_UPDATE_CURRENT makes the existing pending intent carry the newest FORCE_RETRY
        // value.
        PendingIntent pendingIntent = ViewUtils.getBroadcast(
                context,
                REQUEST_CODE,
                i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        int processedRegistrationRetries = Blue.getScheduledGcmRetries();
        // Once the counter reaches 7 it is no longer incremented, and only the package-replaced
        // path resets it.
        if (processedRegistrationRetries < MAX_SCHEDULED_RETRIES) {
            // schedule an exponential backoff retry, at 5s, 25s, 2m5s, 10m25s, 52m5s, 4h20m25s, 21h42m5s

            // make sure count is not negative
            processedRegistrationRetries = (processedRegistrationRetries >= 0) ? processedRegistrationRetries : 0;

            // retryNow passes 0, so the time is computed here
            if (whenMillis <= 0) {
                // Math.pow yields a double, and the sum is cast back to long. For example, counter
                // 2 gives 5000 ms * 25 = 125000 ms, i.e. 2m5s.
                whenMillis = (long) (System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5) * Math.pow(5, processedRegistrationRetries));
            }

            // RTC_WAKEUP fires at wall-clock time and wakes the device. Since API 19, set() may
            // deliver late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, whenMillis, pendingIntent);

            // The count also increases when an explicit time was given, so the 3-hour retry after
            // an update uses up one attempt.
            Blue.setScheduledGcmRetries(processedRegistrationRetries + 1);
            SharedPreferences.Editor editor = BluePreferences.getPreferences(context).getSharedPreferences().edit();
            Blue.save(editor);
            editor.commit();
        } else {
            // background retries have been exhausted, so cancel any pending retry alarm
            cancelRetry(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service gets the alarm's or the update's action and extras. Job id 1001 must stay
        // fixed for this service.
        GcmScheduledRetryIntentService.enqueue(
                context,
                new Intent(intent).setClass(context, GcmScheduledRetryIntentService.class),
                1001);
    }
}
