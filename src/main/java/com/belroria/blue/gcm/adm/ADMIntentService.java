/*
 * Connects Amazon Device Messaging to the app: the nested Receiver routes ADM broadcasts to this
 * service, which passes message extras to PushRegistrationManager and turns registration callbacks
 * into EventBus events.
 */
package com.belroria.blue.gcm.adm;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import unnamed.LabeledValue;
import unnamed.StringPair;
import unnamed.PushRegistrationManager;
import unnamed.RegistrationSuccessEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * Amazon Device Messaging callbacks. Registration results are posted through EventBus.getDefault() as events
 * labelled "ADM".
 */
public class ADMIntentService extends ADMMessageHandlerBase {
    public ADMIntentService() {
        super("ADMIntentService");
    }

    @Override
    public void onMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        PushRegistrationManager.handleMessage(extras, this);
    }

    /**
     * Success, error and unregister callbacks post three different event types, so subscribers
     * tell the outcomes apart by type rather than by a field.
     */
    @Override
    public void onRegistered(final String s) {
        EventBus.getDefault().post(new RegistrationSuccessEvent(s, "ADM", false));
    }

    @Override
    public void onRegistrationError(final String s) {
        EventBus.getDefault().post(new LabeledValue(s, "ADM", false));
    }

    @Override
    public void onUnregistered(final String s) {
        EventBus.getDefault().post(new StringPair(s, "ADM"));
    }

    /**
     * Its no-argument constructor lets the platform instantiate it, and it names ADMIntentService
     * as the handler for received intents.
     */
    public static class Receiver extends ADMMessageReceiver {
        public Receiver() {
            super(ADMIntentService.class);
        }
    }
}
