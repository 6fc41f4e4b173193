package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebSettings;

/**
 * Loads slow pieces ahead of their first use, off the UI thread: the system web view, which the
 * message screens and the shared script host need, costs a noticeable pause the first time.
 */
public class PreloadManager {

    public static volatile boolean webViewPreloaded;

    public static void preload(final Context context) {
        if (webViewPreloaded || context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reading the default user agent loads the web view provider.
                    WebSettings.getDefaultUserAgent(appContext);
                    webViewPreloaded = true;
                } catch (RuntimeException e) {
                    Logger4.info("[PreloadManager] web view preload failed: %s", e);
                }
            }
        });
    }
}
