package unnamed;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * Lets the shared web view keep cookies, its own and those of third parties that its pages load.
 */
public class CookieModule implements WebModule {

    public CookieModule() {
    }

    @Override
    public void apply(Context context, WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (webView != null) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }
}
