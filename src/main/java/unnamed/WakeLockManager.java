package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * Hands out wake locks of the power manager, each wrapped with its tag so that a lock taken for
 * a mail check can be named, timed out and released by the code that took it.
 */
public class WakeLockManager {

    public static WakeLockManager instance;

    public final PowerManager powerManager;

    public WakeLockManager(Context context) {
        powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
    }

    public static synchronized WakeLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new WakeLockManager(context);
        }
        return instance;
    }

    /**
     * A new lock with the power manager's flags (1 = PARTIAL_WAKE_LOCK) and a tag naming its
     * holder.
     */
    public WakeLock newWakeLock(int flags, String tag) {
        return new WakeLock(powerManager.newWakeLock(flags, tag), tag);
    }

    public static class WakeLock {
        public final PowerManager.WakeLock lock;
        public final String tag;

        public WakeLock(PowerManager.WakeLock lock, String tag) {
            this.lock = lock;
            this.tag = tag;
        }

        public void setReferenceCounted(boolean counted) {
            lock.setReferenceCounted(counted);
        }

        public void acquire() {
            lock.acquire();
        }

        /** Takes the lock for at most timeout milliseconds. */
        public void acquire(long timeout) {
            lock.acquire(timeout);
        }

        public void release() {
            if (lock.isHeld()) {
                lock.release();
            }
        }

        public boolean isHeld() {
            return lock.isHeld();
        }

        public String getTag() {
            return tag;
        }
    }
}
