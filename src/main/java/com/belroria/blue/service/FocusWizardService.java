/*
 * Bound service that turns its own lifetime and screen on/off broadcasts into app foreground and
 * background notifications. Binding creates it, and onCreate reports foreground and registers the
 * screen receiver. Unbinding reports background and unregisters the receiver. Each transition
 * records a visit through Blue.handleVisit on the calling thread, then posts an event, notifies
 * InfraBridge and logs from a short-lived worker thread.
 */
package com.belroria.blue.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.belroria.blue.Blue;

import unnamed.AppCameToForegroundEvent;
import unnamed.AppLeftForegroundEvent;
import unnamed.EventLogger;
import unnamed.InfraBridge;
import org.greenrobot.eventbus.EventBus;

public class FocusWizardService extends Service {

    /**
     * LocalBinder declares no methods, so binding clients get no handle to the service beyond the
     * connection itself.
     */
    public final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
    }


    /**
     * Screen on counts as foreground and screen off as background; any other action does nothing.
     */
    public BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                handleScreenOn(FocusWizardService.this);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                handleScreenOff(FocusWizardService.this);
            }
        }
    };

    public static void handleScreenOff(FocusWizardService focusWizardService) {
        focusWizardService.onBackground();
    }

    public static void handleScreenOn(FocusWizardService focusWizardService) {
        focusWizardService.onForeground();
    }

    public final void onForeground() {
        Blue app = Blue.app;

        if (app != null) {
            app.getProfiler().startMeasure("start_to_focus");
        }

        final long currentTime = System.currentTimeMillis();
        Blue.handleVisit(FocusWizardService.this, false, currentTime);

        // Posting from a new thread keeps the caller free; EventBus subscribers using the default
        // posting mode run on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //notify that we went to foreground
                EventBus.getDefault().post(new AppCameToForegroundEvent());
                InfraBridge.notifyAppForeground();
                EventLogger.getInstance().log("Went to foreground", "");
            }
        }, "AppCameToForegroundEvent").start();
    }

    public final void onBackground() {

        final long currentTime = System.currentTimeMillis();
        // true marks the background side of the visit, against false in onForeground.
        Blue.handleVisit(FocusWizardService.this, true, currentTime);

        new Thread(new Runnable() {
            @Override
            public void run() {
                //notify that we left foreground
                EventBus.getDefault().post(new AppLeftForegroundEvent());
                InfraBridge.notifyAppBackground();
                EventLogger.getInstance().log("Went to background", "");
            }
        }, "AppLeftForegroundEvent").start();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        onForeground();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Pairs with the registration in onCreate. Returning false means onRebind is not called on
        // later binds.
        onBackground();
        unregisterReceiver(screenReceiver);
        return false;
    }
}
