package unnamed;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Gives the page its storage: DOM storage, databases and access to the app's files.
 */
public class StorageModule implements WebModule {

    @Override
    public void apply(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
    }
}
