/*
 * Implements Logger5 by passing each call straight to android.util.Log at the matching priority
 * (verbose, debug, info, warning, error) and returning Log's int result unchanged.
 */
package unnamed;

public class AndroidLogger implements Logger5 {
    @Override
    public int logVerbose(String TAG, String s) {
        return android.util.Log.v(TAG, s);
    }

    @Override
    public int logWarningWithThrowable(String TAG, String s, Throwable throwable) {
        // The Throwable variants hand the throwable to Log so its stack trace is written with the
        // message.
        return android.util.Log.w(TAG, s, throwable);
    }

    @Override
    public int logInfo(String TAG, String s) {
        return android.util.Log.i(TAG, s);
    }

    @Override
    public int logDebug(String TAG, String s) {
        return android.util.Log.d(TAG, s);
    }

    @Override
    public int logErrorWithThrowable(String TAG, String s, Throwable throwable) {
        return android.util.Log.e(TAG, s, throwable);
    }

    @Override
    public int logWarning(String TAG, String s) {
        return android.util.Log.w(TAG, s);
    }

    @Override
    public int logError(String TAG, String s) {
        return android.util.Log.e(TAG, s);
    }
}
