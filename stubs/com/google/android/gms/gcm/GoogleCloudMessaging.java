package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm, which no registry
 * here serves). There is no push server: register hands back a registration id, the same one for
 * every call in this process, as the service keeps one per app until it is unregistered.
 */
public class GoogleCloudMessaging {
    public static GoogleCloudMessaging instance;

    public final Context context;
    public String registrationId;

    public GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /** Blocks as the real call does; fails without a sender id. */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        if (registrationId == null) {
            registrationId = "gcm-" + UUID.randomUUID();
        }
        return registrationId;
    }
}
