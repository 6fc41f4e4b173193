package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * A module that the page reaches as a script object: the object is added to the web view under
 * its name, and its @JavascriptInterface methods become callable from the page.
 */
public abstract class WebInterfaceBase implements WebModule {
    public final String name;
    public WebView webView;

    public WebInterfaceBase(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    public void apply(Context context, WebView webView) {
        this.webView = webView;
        webView.addJavascriptInterface(this, name);
    }
}
