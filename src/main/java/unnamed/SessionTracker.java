package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import com.belroria.blue.service.FocusWizardService;

/**
 * Watches the app's activities to tell when the app is in the foreground. Coming back after more
 * than SESSION_TIMEOUT_MS in the background starts a new analytics session. While an activity is
 * started the app holds FocusWizardService bound, which tells the engine of foreground and
 * background.
 */
public class SessionTracker implements Application.ActivityLifecycleCallbacks {

    public static final long SESSION_TIMEOUT_MS = 30L * 60L * 1000L;

    public static SessionTracker instance;

    public boolean registered;
    public int startedActivities;
    public long backgroundSince;
    public Context appContext;
    public boolean focusBound;
    public final ServiceConnection focusConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static synchronized SessionTracker getInstance() {
        if (instance == null) {
            instance = new SessionTracker();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (context == null || registered && appContext == context.getApplicationContext()) {
            return;
        }
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(this);
            appContext = app;
            registered = true;
            startedActivities = 0;
            focusBound = false;
        }
    }

    public synchronized boolean isInForeground() {
        return startedActivities > 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        if (startedActivities == 0 && backgroundSince > 0
                && SystemClock.elapsedRealtime() - backgroundSince > SESSION_TIMEOUT_MS) {
            SessionProvider.getInstance().startNewSession();
        }
        if (startedActivities == 0 && appContext != null && !focusBound) {
            focusBound = appContext.bindService(new Intent(appContext, FocusWizardService.class), focusConnection, Context.BIND_AUTO_CREATE);
        }
        startedActivities++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
        if (startedActivities == 0) {
            backgroundSince = SystemClock.elapsedRealtime();
            if (focusBound) {
                focusBound = false;
                appContext.unbindService(focusConnection);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
