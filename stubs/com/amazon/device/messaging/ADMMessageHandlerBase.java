package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

/**
 * Stand-in for Amazon Device Messaging's ADMMessageHandlerBase (the ADM jar ships with Amazon's
 * SDK, not through a registry). There is no messaging server here: the handler runs the intents
 * that its receiver hands it, so registration results and messages can be delivered locally
 * (and in tests) as ADM would deliver them.
 */
public abstract class ADMMessageHandlerBase extends IntentService {
    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_UNREGISTERED = "unregistered";

    public ADMMessageHandlerBase(String name) {
        super(name);
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String error);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    /** A registration intent carries an error, an unregistered id or a new id; any other is a message. */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra(EXTRA_ERROR)) {
                onRegistrationError(intent.getStringExtra(EXTRA_ERROR));
            } else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
                onUnregistered(intent.getStringExtra(EXTRA_UNREGISTERED));
            } else {
                onRegistered(intent.getStringExtra(EXTRA_REGISTRATION_ID));
            }
        } else {
            onMessage(intent);
        }
    }
}
