package unnamed;

import android.util.Log;

/**
 * Where an analytics tracker writes its own log lines: the Android log under one tag.
 */
public class LogSink {
    public static final String TAG = "Analytics";

    public void log(String line) {
        Log.d(TAG, line);
    }
}
