package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * What the premium pop-up's page calls back (it is added to the page as "AndroidInterface"). The
 * page calls in on a background thread; each call is handed to the listener on the main thread.
 */
public class ReactDialogCallback {

    public final StringCallback listener;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ReactDialogCallback(StringCallback listener) {
        this.listener = listener;
    }

    /** The page's close or cancel button; data is what the page sends along. */
    @JavascriptInterface
    public void onCancel(final String data) {
        handler.post(() -> listener.onCancelTriggered(data));
    }

    /** The page's continue button; for the plans screen data names the chosen product. */
    @JavascriptInterface
    public void onContinue(final String data) {
        handler.post(() -> listener.onContinueTriggered(data));
    }

    /** A link on the page (privacy policy, terms) to open outside the dialog. */
    @JavascriptInterface
    public void openLink(final String url) {
        handler.post(() -> listener.onStarted(url));
    }

    @JavascriptInterface
    public void onCompleted(final String taskId) {
        handler.post(() -> listener.onCompleted(taskId));
    }

    @JavascriptInterface
    public void onError(final String message) {
        handler.post(() -> listener.onError(message));
    }

    @JavascriptInterface
    public void onResult(final String result) {
        handler.post(() -> listener.onResult(result));
    }
}
