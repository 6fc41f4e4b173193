package unnamed;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Turns on what the page's scripts need: JavaScript, windows opened by script, and no zoom
 * controls; pages are loaded from the network unless cached.
 */
public class SettingsModule implements WebModule {

    @Override
    public void apply(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
