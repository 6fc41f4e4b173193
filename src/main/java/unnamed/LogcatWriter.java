package unnamed;

import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * While enabled, copies the device log into rotating files logcat.txt (1 MB, 2 backups) in the
 * app's LOGS directory, next to the module logs of FileLogger.
 */
public class LogcatWriter {
    public static final String TAG = "LogcatWriter";
    public static Process process;

    public static synchronized void setEnabled(boolean enabled) {
        if (enabled == isEnabled()) {
            return;
        }
        if (!enabled) {
            process.destroy();
            process = null;
            return;
        }
        try {
            File dir = AppContext.getContext().getExternalFilesDir("LOGS");
            if (dir == null) {
                return;
            }
            dir.mkdirs();
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-r", "1024", "-n", "2",
                    "-f", new File(dir, "logcat.txt").getAbsolutePath()});
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot start logcat", e);
            process = null;
        }
    }

    public static synchronized boolean isEnabled() {
        return process != null;
    }
}
