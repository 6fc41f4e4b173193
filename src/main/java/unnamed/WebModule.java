package unnamed;

import android.content.Context;
import android.webkit.WebView;

/**
 * A piece of set-up that the shared web view gets before its page loads: settings, storage,
 * cookies, a script interface.
 */
public interface WebModule {
    void apply(Context context, WebView webView);
}
