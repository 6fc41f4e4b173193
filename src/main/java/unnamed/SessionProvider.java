package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.util.UUID;

/**
 * The analytics session: an id that every event of one session carries, and the session's clock,
 * which runs from the wall time at the session's start on the monotonic clock (so a change of the
 * device time does not move it). Before init the clock reads 0.
 */
public class SessionProvider {

    public static SessionProvider instance;

    public Context context;
    public String sessionId;
    public long startWallMillis;
    public long startElapsedMillis;

    public static synchronized SessionProvider getInstance() {
        if (instance == null) {
            instance = new SessionProvider();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
        if (sessionId == null) {
            startNewSession();
        }
    }

    /** Begins a new session with a fresh id and restarts the clock's anchor. */
    public synchronized void startNewSession() {
        sessionId = UUID.randomUUID().toString();
        startWallMillis = System.currentTimeMillis();
        startElapsedMillis = SystemClock.elapsedRealtime();
    }

    public synchronized String getSessionId() {
        if (sessionId == null) {
            startNewSession();
        }
        return sessionId;
    }

    public synchronized long getCurrentTimeMillis() {
        if (sessionId == null) {
            return 0L;
        }
        return startWallMillis + (SystemClock.elapsedRealtime() - startElapsedMillis);
    }
}
