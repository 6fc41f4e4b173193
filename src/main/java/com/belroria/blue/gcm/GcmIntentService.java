package com.belroria.blue.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.WakefulBroadcastReceiver;

import org.greenrobot.eventbus.EventBus;

import unnamed.PushRegistrationManager;
import unnamed.RegistrationSuccessEvent;

/**
 * Handles what {@link GcmBroadcastReceiver} receives from the push service: a registration answer
 * is posted as a RegistrationSuccessEvent (the id is kept and handed to the engine), a push message goes to the shared push handler. Deleted-message
 * and send-error notices carry no mail and are dropped.
 */
public class GcmIntentService extends JobIntentService {

    public static final String TAG = GcmIntentService.class.getSimpleName();

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    /**
     * Enqueues work for this service. The job id must be the same for every enqueue of this class.
     */
    public static void enqueue(Context context, Intent work, int jobId) {
        enqueueWork(context, GcmIntentService.class, jobId, work);
    }

    @Override
    public void onHandleWork(Intent intent) {
        final Context context = getApplicationContext();
        Bundle extras = intent.getExtras();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (registrationId != null) {
                EventBus.getDefault().post(new RegistrationSuccessEvent(registrationId, PushRegistrationManager.VENDOR_GCM, false));
            }
        } else if (extras != null && !extras.isEmpty()) {
            String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
            if (messageType == null || MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                PushRegistrationManager.handleMessage(extras, context);
            }
        }
        // release the wake lock held for this intent, if any
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
