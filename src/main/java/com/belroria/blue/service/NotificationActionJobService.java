package com.belroria.blue.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import unnamed.MailController;

/**
 * Runs a notification action as a job where a background service may not be started: the
 * receiver has dismissed the notification already, and the action itself is handled exactly as
 * {@link NotificationActionService} handles it, on this job's context.
 */
public class NotificationActionJobService extends JobIntentService {

    /** The same for every enqueue of this class. */
    public static final int JOB_ID = 1013;

    public static void enqueueWork(Intent work, Context context) {
        enqueueWork(context, NotificationActionJobService.class, JOB_ID, work);
    }

    @Override
    public void onHandleWork(Intent intent) {
        // The handler asks the controller for its instance with its application; it is not bound
        // to the system as a service, so the controller is made here from this job's context.
        MailController.getInstance(getApplicationContext());
        new ActionHandler(this).onHandleIntent(intent);
    }

    /** The service's handling, on a context borrowed from the job. */
    public static class ActionHandler extends NotificationActionService {
        public ActionHandler(Context base) {
            attachBaseContext(base);
        }
    }
}
