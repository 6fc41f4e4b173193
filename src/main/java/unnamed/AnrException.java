package unnamed;

import android.os.Looper;

/**
 * Raised by AnrWatchdog when the main thread stops answering. Its stack trace is the main
 * thread's, taken at the moment the hang was seen, and its cause carries the same trace so that
 * reports can read it from there.
 */
public class AnrException extends Exception {

    public final long durationMs;

    public AnrException(long durationMs) {
        super("Application not responding for at least " + durationMs + " ms");
        this.durationMs = durationMs;
        Thread mainThread = Looper.getMainLooper().getThread();
        Throwable mainTrace = new Throwable("Main thread stack (" + mainThread.getState() + ")");
        mainTrace.setStackTrace(mainThread.getStackTrace());
        initCause(mainTrace);
        setStackTrace(mainThread.getStackTrace());
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getMainThreadState() {
        return Looper.getMainLooper().getThread().getState().name();
    }
}
