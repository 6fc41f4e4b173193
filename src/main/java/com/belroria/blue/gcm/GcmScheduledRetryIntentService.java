package com.belroria.blue.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import java.util.concurrent.TimeUnit;

import unnamed.PushRegistrationManager;

/**
 * This service will be launched by the {@link GcmScheduledRetryReceiver} alarm receiver.
 * It re-registers for push when registration is needed or a retry is forced.
 *
 */
public class GcmScheduledRetryIntentService extends JobIntentService {

    public static final String TAG = GcmScheduledRetryIntentService.class.getSimpleName();

    /**
     * Enqueues work for this service.
     */
    public static void enqueue(Context context, Intent work, int jobId) {
        // The job id must be the same for every enqueue of this class. The retry receiver passes
        // 1001.
        enqueueWork(context, GcmScheduledRetryIntentService.class, jobId, work);
    }

    @Override
    public void onHandleWork(Intent intent) {
        final Context context = getApplicationContext();
        boolean wasPackageReplaced = Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction());

        // after a package update, reset the retries counter
        if (wasPackageReplaced) {
            // The counter must be reset and committed before scheduleRetry below. Otherwise an
            // exhausted counter (7) would make that call cancel the alarm instead of setting it.
            Blue.setScheduledGcmRetries(0);
            SharedPreferences.Editor editor = BluePreferences.getPreferences(context).getSharedPreferences().edit();
            Blue.save(editor);
            editor.commit();

            // schedule a retry in 3 hours
            GcmScheduledRetryReceiver.scheduleRetry(this, true, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(3));
        }

        PushRegistrationManager pushManager = new PushRegistrationManager(context);

        // The extra defaults to false when absent. In that case registration only runs when
        // needsRegistration reports it.
        boolean isRetry = intent.getBooleanExtra("FORCE_RETRY", false);
        // re-register push if registration is needed or if this is a forced retry
        if (pushManager.needsRegistration(context) || isRetry) {
            pushManager.register(context);
        }

        // release the wake lock held for this intent, if any
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

}
