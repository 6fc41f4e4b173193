package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import com.belroria.blue.activity.PinLockActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app lock with a PIN: once the app has been away longer than the timeout, the next screen
 * that comes to the front is covered by {@link PinLockActivity} until the right PIN is entered.
 * The PIN is kept as its SHA-256 digest in the app's preferences.
 */
public class PinLockController extends LockController {
    public static final String KEY_PIN = "passlock_pin";
    public static final String KEY_TIMEOUT = "passlock_timeout";

    public final SharedPreferences preferences;
    public boolean locked;
    /** When the last screen of the app left the front; 0 while one is in front. */
    public long leftAt;

    public PinLockController(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        timeoutSeconds = preferences.getInt(KEY_TIMEOUT, timeoutSeconds);
        ignoredActivities = new String[] {PinLockActivity.class.getName()};
    }

    public static String digest(String pin) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean unlock(String bypassToken) {
        if (!isBypassed(bypassToken) && !checkPin(bypassToken)) {
            return false;
        }
        setLocked(false);
        return true;
    }

    @Override
    public boolean checkPin(String pin) {
        return hasPin() && pin != null && getPin().equals(digest(pin));
    }

    @Override
    public boolean shouldShowLock() {
        return isLockEnabled() && (locked
                || leftAt > 0 && SystemClock.elapsedRealtime() - leftAt > timeoutSeconds * 1000L);
    }

    @Override
    public void lock() {
        setLocked(true);
    }

    @Override
    public boolean isLockEnabled() {
        return hasPin();
    }

    @Override
    public void setPin(String pin) {
        preferences.edit().putString(KEY_PIN, pin == null ? null : digest(pin)).commit();
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
        leftAt = 0;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean hasPin() {
        return getPin() != null;
    }

    @Override
    public boolean isFingerprintEnabled() {
        return false;
    }

    @Override
    public String getPin() {
        return preferences.getString(KEY_PIN, null);
    }

    @Override
    public void resetLock() {
        setPin(null);
        setLocked(false);
    }

    @Override
    public void setTimeoutSeconds(int seconds) {
        super.setTimeoutSeconds(seconds);
        preferences.edit().putInt(KEY_TIMEOUT, seconds).apply();
    }

    public final boolean isIgnored(Activity activity) {
        for (String name : ignoredActivities) {
            if (name.equals(activity.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isIgnored(activity)) {
            return;
        }
        if (shouldShowLock()) {
            lock();
            activity.startActivity(new Intent(activity, PinLockActivity.class));
        } else {
            leftAt = 0;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!locked && !isIgnored(activity)) {
            leftAt = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
