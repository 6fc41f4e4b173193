package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Watches the main thread: every interval it posts a tick there, and when the tick has not run by
 * the next check the listener hears of an AnrException. One hang is reported once.
 */
public class AnrWatchdog extends Thread {

    public interface AnrListener {
        void onAppNotResponding(AnrException e);
    }

    public final long timeoutMs;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile AnrListener listener;
    public volatile long tick = 0;
    public volatile boolean reported = false;

    public final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick++;
            reported = false;
        }
    };

    public AnrWatchdog(long timeoutMs) {
        super("AnrWatchdog");
        this.timeoutMs = timeoutMs > 0 ? timeoutMs : 5000;
        setDaemon(true);
    }

    public AnrWatchdog setAnrListener(AnrListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            long before = tick;
            mainHandler.post(ticker);
            try {
                Thread.sleep(timeoutMs);
            } catch (InterruptedException e) {
                return;
            }
            if (tick == before && !reported) {
                reported = true;
                AnrListener l = listener;
                if (l != null) {
                    l.onAppNotResponding(new AnrException(timeoutMs));
                }
            }
        }
    }
}
