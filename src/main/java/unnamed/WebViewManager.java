/*
 * Keeps one shared manager that routes JavaScript to component web views. Scripts run at once on a
 * loaded view, are held per view while it is loading, and are dropped otherwise. loadEmailView
 * loads the bundled email page and, when it finishes, marks the view loaded and flushes the view's
 * own pending scripts.
 */
package unnamed;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.blue.webview.react_component.ComponentCustomWebView;
import com.belroria.blue.webview.react_component.emailview.EmailViewComponentWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewManager extends WebViewLoader{


    /**
     * Created eagerly and returned by getInstance.
     */
    public static final WebViewManager instance = new WebViewManager();

    /**
     * Holds queued scripts per view in arrival order; a view's list is created when its first
     * script is queued.
     */
    public Map<WebView, List<String>> pendingCalls = new HashMap<WebView, List<String>>();

    public static void flushView(WebViewManager webViewManager, ComponentCustomWebView webCustomWebView) {
        webViewManager.onViewLoaded(webCustomWebView);
    }


    public WebViewManager() {
    }


    public static WebViewManager getInstance() {
        return instance;
    }

    @Override
    public void onPageReady(WebView webView, String uniqueId) {
    }

    @Override
    public void evaluateOrQueue(ComponentCustomWebView view, String js) {
        if (view.isLoaded()){
            super.evaluateOrQueue(view, js);
        }else if (view.isLoadingInProgress()){
            List<String> queue = pendingCalls.get(view);
            if (queue == null) {
                queue = new ArrayList<String>();
                pendingCalls.put(view, queue);
            }
            queue.add(js);
        }
    }

    @Override
    public void evaluateScript(String script) {

    }

    public void loadEmailView(final Context context, final EmailViewComponentWebView emailViewComponentWebView) {
        loadAssetPage(context, emailViewComponentWebView, emailViewComponentWebView.getJsBridge(), "email_view", "email_view.html", new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // onViewLoaded runs before the view flushes its own pending scripts.
                flushView(WebViewManager.this, emailViewComponentWebView);
                emailViewComponentWebView.flushPendingJs();
            }
        });
    }
}
