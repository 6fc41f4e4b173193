package unnamed;

import android.util.Log;

/**
 * Level of an analytics event. Events below the tracker's level are dropped, so the values rise
 * with importance; they are Android's log priorities.
 */
public enum LogLevel {
    VERBOSE(Log.VERBOSE),
    INFO(Log.INFO),
    WARNING(Log.WARN),
    ERROR(Log.ERROR);

    public final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
