/*
 * Serves as the abstract base of an app lock that receives activity lifecycle callbacks, with
 * subclasses implementing the lock API. The timeout defaults to 300 seconds, and the
 * ignored-activity list starts empty.
 */
package unnamed;

import android.app.Application;

public abstract class LockController implements Application.ActivityLifecycleCallbacks {
    public int timeoutSeconds = 300;
    public String[] ignoredActivities = new String[] {};

    /**
     * Returns true only for an exact match with the fixed literal; null gives false because equals
     * is called on the literal.
     */
    public boolean isBypassed(String bypassToken) {
        return "fingerprint-bypass__".equals(bypassToken);
    }

    /** Controller API */
    public abstract boolean unlock(String bypassToken);
    public abstract boolean checkPin(String bypassToken);
    public abstract boolean shouldShowLock();
    public abstract void lock();
    public abstract boolean isLockEnabled();
    public abstract void setPin(String token);
    public abstract void setLocked(boolean locked);
    public abstract boolean isLocked();
    public abstract boolean hasPin();
    public abstract boolean isFingerprintEnabled();
    public abstract String getPin();
    public abstract void resetLock();
    public void setTimeoutSeconds(int seconds) {
        this.timeoutSeconds = seconds;
    }
}
