package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Watches the app's activities to tell when the app is in the foreground. Coming back after more
 * than SESSION_TIMEOUT_MS in the background starts a new analytics session.
 */
public class SessionTracker implements Application.ActivityLifecycleCallbacks {

    public static final long SESSION_TIMEOUT_MS = 30L * 60L * 1000L;

    public static SessionTracker instance;

    public boolean registered;
    public int startedActivities;
    public long backgroundSince;

    public static synchronized SessionTracker getInstance() {
        if (instance == null) {
            instance = new SessionTracker();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (registered || context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(this);
            registered = true;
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
        startedActivities++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
        if (startedActivities == 0) {
            backgroundSince = SystemClock.elapsedRealtime();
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
