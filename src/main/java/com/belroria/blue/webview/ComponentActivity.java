package com.belroria.blue.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.blue.R;
import com.belroria.blue.activity.BlueActivity;

/**
 * An activity that shows one web page of the app's components. A subclass names the page, the
 * script to run once it has loaded, the action of the header's left button, the object the page
 * talks to and the layout (with a WebView "webview") by calling {@link #initWebPage} before
 * {@code super.onCreate}. The page is read from assets/components/&lt;name&gt;/index.html.
 */
public class ComponentActivity extends BlueActivity {
    public static final String PAGE_BASE_URL = "file:///android_asset/components/";
    /** The name under which the page reaches the bridge object. */
    public static final String BRIDGE_NAME = "AndroidBridge";

    public WebView webView;
    public String pageName;
    public String initScript;
    public String leftHeaderAction;
    public Object jsBridge;
    public int layoutId = R.layout.web_view_page;
    public boolean pageLoaded;

    public void initWebPage(String pageName, String initScript, String leftHeaderAction, Object jsBridge, int layoutId) {
        this.pageName = pageName;
        this.initScript = initScript;
        this.leftHeaderAction = leftHeaderAction;
        this.jsBridge = jsBridge;
        this.layoutId = layoutId;
    }

    public String getPageUrl() {
        return PAGE_BASE_URL + pageName + "/index.html";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        webView = (WebView) findViewById(R.id.webview);
    }

    /** Sets the page up and loads it. */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void setupWebView() {
        if (webView == null) {
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        if (jsBridge != null) {
            webView.addJavascriptInterface(jsBridge, BRIDGE_NAME);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                View progress = findViewById(R.id.loading_progress);
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                if (initScript != null) {
                    view.evaluateJavascript(initScript, null);
                }
            }
        });
        webView.loadUrl(getPageUrl());
    }

    /** The back button goes to the page's left header action when the page has one. */
    @Override
    public void onBackPressed() {
        if (webView != null && pageLoaded && leftHeaderAction != null) {
            webView.evaluateJavascript("window." + leftHeaderAction + " && window." + leftHeaderAction + "()", null);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
