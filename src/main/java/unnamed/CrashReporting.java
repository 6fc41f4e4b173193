package unnamed;

import android.content.Context;

import com.belroria.blue.Blue;

/**
 * Crash reporting of the app. init installs a handler for uncaught exceptions that logs the crash
 * and, once start was called at the end of the start-up, reports it through the analytics logger
 * before the handler that was there before (the system's) ends the process.
 */
public final class CrashReporting {

    public static Context context;
    public static Thread.UncaughtExceptionHandler previousHandler;
    public static volatile boolean initialized;
    public static volatile boolean started;

    public static synchronized void init(Context appContext) {
        if (initialized) {
            return;
        }
        initialized = true;
        context = appContext;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                try {
                    Blue.notifyException(error, null);
                    if (started) {
                        AnalyticsLogger.logException(error, "uncaught:" + thread.getName());
                    }
                } catch (Throwable ignored) {
                }
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, error);
                }
            }
        });
    }

    /**
     * Called once the app has started: from now on crashes are also reported as events.
     */
    public static void start() {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
