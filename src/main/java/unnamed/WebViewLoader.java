package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.blue.Blue;
import com.belroria.blue.webview.react_component.ComponentCustomWebView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Base for loading an asset HTML page into a ComponentCustomWebView and exchanging scripts and
 * command results with it. Subclasses decide what page-ready means and how scripts are evaluated.
 */
public abstract class WebViewLoader {

    public PageReadyListener listener;
    public List<String> pendingScripts; // queue for scripts before load completes

    public Handler handler;

    public interface PageReadyListener {
        void onReady();
    }

    public WebViewLoader() {
        // Synchronized because evaluateOrQueue can add scripts from any thread.
        pendingScripts = Collections.synchronizedList(new ArrayList<String>());
    }

    public void setListener(PageReadyListener listener) {
        this.listener = listener;
    }

    /**
     * Evaluate or queue a JavaScript script based on view load state.
     * If the view is not yet loaded, stores the script for later execution.
     */
    public void evaluateOrQueue(final ComponentCustomWebView view, final String script) {
        // A null view takes this branch and nothing is evaluated, so its scripts are dropped
        // rather than queued.
        if (view == null || view.isLoaded()) {
            // UI READY
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (view != null) {
                    // on UI thread, evaluate directly
                    view.evaluateJavascript(script, null);
                }
            } else {
                // NOT UI THREAD
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null)
                            view.evaluateJavascript(script, null);
                    }
                });
            }
        } else {
            // STILL LOADING, stash for later
            pendingScripts.add(script);
        }
    }

    public Handler getHandler() {
        // Created on first use and bound to the main looper, so everything posted to it runs on
        // the UI thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @SuppressLint("JavascriptInterface")
    public void loadAssetPage(final Context context, final ComponentCustomWebView webView,
            final Object jsInterface, final String assetFolder, final String assetFileName, final WebViewClient client) {
        // Does not wait for UI readiness before posting the load.
        loadAssetPageDispatch(context, webView, jsInterface, assetFolder, assetFileName, client, false);
    }

    /**
     * Loads the asset page directly when the UI is ready, otherwise from a worker thread
     * that posts the loading to the main thread.
     *
     * @param synchronously if true, wait for UI ready before loading asset
     */
    public void loadAssetPageDispatch(final Context context, final ComponentCustomWebView webView,
            final Object jsInterface, final String assetFolder, final String assetFileName, final WebViewClient client, final boolean synchronously) {
        // Read once, so both branches act on the same snapshot.
        final boolean uiReady = InfraBridge.uiReady;
        if (uiReady && Looper.getMainLooper() == Looper.myLooper()) {
            // UI is ready and this is its thread, load directly
            loadAssetPageNow(context, webView, client, jsInterface, assetFolder, assetFileName);
        } else {
            // on background thread, will wait for UI readiness if needed
            Blue.getThreadPool().execute(new LoadTask(
                    this, synchronously, context, webView, client, jsInterface, assetFolder, assetFileName));
        }
    }

    /**
     * Loads the page and blocks the calling worker thread until the page has finished
     * loading or the wait times out. Called on the main thread, it re-dispatches itself
     * to the thread pool.
     */
    public void loadPageSynchronous(final Context context, final ComponentCustomWebView webView,
            final Object jsInterface, final String assetFolder, final String assetFileName) {
        // Only the first call starts a load. Later calls, made during or after the load, return at
        // once.
        if (webView.isLoaded() || webView.isLoadingInProgress()) return;

        // no initial permits: acquiring waits until the page has finished loading
        final Semaphore pageLoaded = new Semaphore(0);
        // release the permit on page finished
        final PageFinishedClient webViewClient = new PageFinishedClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageLoaded != null) pageLoaded.release();
            }
        };

        // Waiting here would deadlock the main thread, because the posted load runs on it and
        // could never release the permit.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Blue.getThreadPool().execute(() -> loadPageSynchronous(
                    context, webView, jsInterface, assetFolder, assetFileName));
            return;
        }

        try {
            // The load is posted only after the UI is ready.
            InfraBridge.waitForUiReady();
            getHandler().post(() -> {

                boolean result = loadAssetPageNow(
                        context, webView, webViewClient, jsInterface, assetFolder, assetFileName);
                // No load was started, so nothing will release the permit. Releasing it here stops
                // the waiter from blocking until the timeout.
                if (!result) {
                    pageLoaded.release();
                }
            } );
            // block this thread until page loaded or timeout
            pageLoaded.tryAcquire(3000, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            String message = String.format("internalExecuteCommandSynchronous: EXCEEDED TIME of sync base request (%s seconds), %s",
                    5, ex.getMessage());
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Loads the asset page into the view. Runs on the UI thread only.
     *
     * @return true if loading was started
     */
    @SuppressLint("JavascriptInterface")
    public boolean loadAssetPageNow(final Context context, final ComponentCustomWebView webView,
            final WebViewClient webViewClient, final Object jsInterface, final String assetFolder,
            final String assetFileName) {
        try {
            // Runs only on the main thread, and only for a view that is neither loaded nor
            // loading. Any other call returns false.
            if (Looper.getMainLooper() != Looper.myLooper()
                    || webView.isLoaded() || webView.isLoadingInProgress()) {
                return false;
            }
            // A null context falls back to the application context.
            final Context use = (context == null) ? AppContext.getContext() : context;
            // Set before loading so repeated calls hit the guard above until onViewLoaded or a
            // failed load clears it.
            webView.setLoadingInProgress(true);
            // Each load reads the page fresh rather than from the WebView cache.
            webView.getSettings().setCacheMode(
                    WebSettings.LOAD_NO_CACHE);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });

            // For example, "web" and "index.html" give "web/index.html". A missing asset throws
            // and the method returns false.
            final InputStream assetAsInputStream = use.getAssets().open(assetFolder + "/" + assetFileName);
            if (assetAsInputStream != null) {
                // Read html data from asset file into an html String variable
                String html;
                try {
                    html = IOUtils.toString(assetAsInputStream);
                } finally {
                    IOUtils.closeQuietly(assetAsInputStream);
                }
                if (html != null) {
                    // The page's own URL is the one the view shows and reports as finished.
                    webView.loadDataWithBaseURL("file:///android_asset/" + assetFolder,
                            html, "text/html", "UTF-8", "file:///android_asset/" + assetFolder + "/" + assetFileName);
                    // exposed to page scripts as window.AndroidInterface
                    webView.addJavascriptInterface(jsInterface, "AndroidInterface");
                    // The client is installed only when the HTML was read.
                    webView.setWebViewClient(webViewClient);
                }
            }
            return true;
        } catch (Exception ex) {
            // failures are reported as not loaded
            if (webView != null) {
                webView.setLoadingInProgress(false);
            }
        }
        return false;
    }

    /**
     * WebViewClient that notifies the loader and the listener when a page finishes loading.
     */
    public class PageFinishedClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageReady runs before the listener is notified.
            onPageReady(view, url);
            if (listener != null) {
                listener.onReady();
            }
        }
    }

    // called when loading completes
    public void onViewLoaded(ComponentCustomWebView view) {
        // the page is loaded and no longer loading
        view.setLoaded(true);
        view.setLoadingInProgress(false);
        // run pending scripts
        synchronized (pendingScripts) {
            for (String script : pendingScripts) {
                // setLoaded(true) above makes evaluateOrQueue run each script instead of queueing it
                // again.
                evaluateOrQueue(view, script);
            }
            // Cleared only after every queued script has been dispatched.
            pendingScripts.clear();
        }
    }

    public abstract void onPageReady(WebView webView, String url);

    public abstract void evaluateScript(String script);

    /**
     * Command received from the page as JSON with an "op_id" and a "content" object.
     * It is executed on the thread pool and its result is sent back to the page.
     */
    public abstract class OpCommand {
        /**
         * Parses the payload and runs the command on the thread pool. Every outcome after parsing
         * is answered through sendResponse.
         */
        public OpCommand(final String payload) {
            String opId = null;
            JSONObject body;
            try {
                JSONObject payload2 = new JSONObject(payload);
                // optString returns "" when op_id is absent, so opId is non-null once parsing
                // succeeds.
                opId = payload2.optString("op_id");
                payload2.optString("content");
                // 'content' is a JSON representation for args
                body = payload2.optJSONObject("content");
                // Without a "content" object, the whole payload serves as the arguments.
                if (null == body) {
                    body = payload2;
                }
                final JSONObject finalBody = body;
                final String finalOpId = opId;
                // Runs off the calling thread, so a slow execute does not block the caller.
                Blue.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Object result = execute(finalBody, finalOpId);
                            sendResponse(finalOpId, result, null);
                        } catch(Exception ex) {
                            onError(ex, finalOpId);
                        }
                    }
                });
            } catch (Exception ex) {
                // opId is still null only when the payload is not valid JSON. No response is sent
                // then, because there is no id to answer.
                if (opId != null) onError(ex, opId);
            }
        }

        /**
         * Performs the operation with the given parameters and returns its result.
         */
        public abstract Object execute(JSONObject obj, final String op_id) throws Exception;

        public void onError(Exception ex, String opId) {
            sendResponse(opId, null, ex);
        }
    }

        // sends response back to JS
        public void sendResponse(String opId, Object result, Exception ex) {
            try {
                // Both default to the JavaScript literal undefined, not a string.
                String resultStr = "undefined";
                String errorStr = "undefined";
                int status = 200;
                // An ApiResponse2 result takes precedence, and any exception passed with it is
                // ignored.
                if (result instanceof ApiResponse2) {
                    // result is ApiResponse - handle its JSON bodies with JSON.parse
                    ApiResponse2 apiResponse = (ApiResponse2) result;

                    // must always attach to a error or result field
                    if (apiResponse.statusCode != 200) {
                        // Every non-200 status is reported to the page as 400.
                        status = 400;
                        if (null != apiResponse.error) {
                            // Escaping keeps the single-quoted literal closed, and JSON.parse
                            // rebuilds the object in the page.
                            errorStr = "JSON.parse('" + StringEscapeUtils.escapeJavaScript(apiResponse.error) + "')";
                        }
                    } else {
                        if (null != apiResponse.body)
                            resultStr = "JSON.parse('" + StringEscapeUtils.escapeJavaScript(apiResponse.body) + "')";
                    }
                } else {
                    // default handling -> result & errors not in ApiResponse
                    if (ex != null) {
                        resultStr = "undefined";
                        // For example, the page receives 'IOException: timeout'.
                        errorStr = "'" + StringEscapeUtils.escapeJavaScript(ex.getClass().getSimpleName() + ": " + ex.getMessage()) + "'";
                        status = 400;
                    } else if (null == result) {
                        resultStr = "undefined";
                        errorStr = "undefined";
                    } else if (UiUtils.isRawJsValue(result)) {
                        // Inserted unquoted, so the page sees a JavaScript value rather than a
                        // string.
                        resultStr = result.toString();
                        errorStr = "undefined";
                    } else {
                        resultStr = "'" + StringEscapeUtils.escapeJavaScript(result.toString()) + "'";
                        errorStr = "undefined";
                    }
                }
                // Example: opId "42" and result "ok" give
                // window.receivedNativeResponse(JSON.stringify({op_id:42, result: 'ok', error:
                // undefined, status: 200})).
                final String js = String.format("window.receivedNativeResponse(JSON.stringify({op_id:%s, result: %s, error: %s, status: %s}))", toJsOpId(opId), resultStr, errorStr, status);
                evaluateScript(js);
            } catch (Exception ex2) {
            }
        }

        /**
         * Numeric ids stay numbers, for example "007" becomes 7. Ids that overflow a long or are
         * not digits are sent quoted and escaped, and null becomes null.
         */
        private static String toJsOpId(String opId) {
            if (opId == null) {
                return "null";
            }
            try {
                return Long.toString(Long.parseLong(opId));
            } catch (NumberFormatException e) {
                return "'" + StringEscapeUtils.escapeJavaScript(opId) + "'";
            }
        }

}
