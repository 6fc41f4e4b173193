/*
 * Manages a shared WebView through one app-wide host. init builds the JavaScript bridge and the
 * module list, then calls startWithRetry. That calls loadWebView, which loads a bundled page
 * through SharedWebViewLoader only when Blue.isEnableRTM() is true, then attaches the bridge.
 * Failed attempts are rescheduled on a Handler, with retryCount and failed shared across attempts.
 * loadWebView dereferences loader, so init must run first.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.blue.Blue;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class WebViewHost {
    public WebViewJsBridge loader;
    public List<WebModule> modules;
    public Handler retryHandler;
    public boolean failed = false;
    public int retryCount = 0;

    /**
     * Passes each error to the default handling, then reports it to AnalyticsLogger.
     */
    public class ErrorReportingClient extends WebViewClient {
        @Override // android.webkit.WebViewClient
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            AnalyticsLogger.logBaseWebError(error);
        }
    }

    public static class InstanceHolder {
        /**
         * The JVM initializes this holder class once, on first access, so getInstance always
         * returns the same object.
         */
        public static final WebViewHost INSTANCE = new WebViewHost();
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return new GsonBuilder().create().fromJson(json, type);
    }

    public static WebViewHost getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static String toJson(Object object) {
        return new GsonBuilder().create().toJson(object);
    }

    public final void loadWebView(Context context) {
        ErrorReportingClient errorReportingClient = new ErrorReportingClient();
        if (Blue.isEnableRTM()) {
            FileLogger.getInstance().log("APP_LOGGER", "NATIVE", "WebInitializer start");
            SharedWebViewLoader.getInstance().load(context, "file:///android_asset/server/index.html", Blue.BLUE_DEBUG, false, "server/", 7020, errorReportingClient, this.modules);
            FileLogger.getInstance().log("APP_LOGGER", "NATIVE", "WebInitializer finish");
            SharedWebViewLoader.getInstance().getWebView().getSettings().setAllowFileAccessFromFileURLs(true);
            SharedWebViewLoader.getInstance().getWebView().getSettings().setAllowUniversalAccessFromFileURLs(false);
            if (Build.VERSION.SDK_INT >= 26) {
                SharedWebViewLoader.getInstance().getWebView().setRendererPriorityPolicy(2, false);
            }
        }
        // This runs whether or not RTM is enabled, so the bridge is attached even when no page was
        // loaded here.
        this.loader.attach(SharedWebViewLoader.getInstance());
    }

    /* Tries to load the web view up to four times, retrying five seconds after a failure. */
    public final void startWithRetry(final Context context) {
        int attempts = this.retryCount;
        // A retryCount of 0 to 3 permits an attempt, so at most four attempts happen. The count is
        // never reset, and any later call only logs a skip.
        if (attempts >= 0 && attempts < 4) {
            this.retryCount = attempts + 1;
            try {
                loadWebView(context);
                AnalyticsLogger.reportWebViewInitialized();
                // failed was set by an earlier attempt, so a success is reported with the attempt
                // number. For example, two failures followed by a success report 3.
                if (this.failed) {
                    AnalyticsLogger.reportRtmWebviewInitSuccess(this.retryCount);
                }
            } catch (Throwable e) {
                AnalyticsLogger.reportRtmWebviewInitFailed(e, this.retryCount);
                this.failed = true;
                try {
                    if (this.retryHandler == null) {
                        // The Handler is created on the first failure. new Handler() binds to the
                        // calling thread's Looper and throws if that thread has none; the inner
                        // catch reports this.
                        this.retryHandler = new Handler();
                    }
                    this.retryHandler.postDelayed(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            WebViewHost.this.startWithRetry(context);
                        }
                    }, 5000L);
                } catch (Throwable resetException) {
                    AnalyticsLogger.reportRtmWebviewInitFailed(resetException, this.retryCount);
                }
            }
        } else {
            AnalyticsLogger.logRtmWebviewInitSkip();
        }
    }

    public WebViewJsBridge getLoader() {
        return this.loader;
    }

    public void init(Context context, boolean monkey) {
        this.loader = new WebViewJsBridge();
        this.modules = new ArrayList<>();
        this.modules.add(new PreloadModule());
        this.modules.add(new CookieModule());
        if (monkey) {
            // With monkey set, the ready flags are reset before JsBridge2 joins the modules.
            InfraBridge.resetReadyFlags();
            this.modules.add(new JsBridge2());
        }
        this.modules.add(new SettingsModule());
        this.modules.add(new StorageModule());
        // The module list is complete before startWithRetry runs, because loadWebView passes it to
        // the shared loader.
        InfraBridge.bridgeReady = false;
        startWithRetry(context);
    }

    public void reload2() {
        SharedWebViewLoader.getInstance().getWebView().reload();
    }

    public WebViewHost() {
    }
}
