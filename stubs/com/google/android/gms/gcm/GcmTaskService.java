package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' GcmTaskService (play-services-gcm, which no registry here
 * serves). There is no push server or task scheduler behind it: it is the service base class that
 * the app's task thread factory is made for, and nothing binds to it.
 */
public abstract class GcmTaskService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
