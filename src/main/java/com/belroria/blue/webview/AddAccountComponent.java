package com.belroria.blue.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.belroria.blue.R;

import unnamed.WebAccountBridge;

/**
 * The add-account page. The page signs accounts in through {@link WebAccountBridge} and closes
 * itself through {@link JsBridge}.
 */
public class AddAccountComponent extends ComponentActivity {
    public static final String PAGE_NAME = "add_account";

    /** The manual server settings the page sends to the infra layer for an account. */
    public static class ManualAccountConfig {
    }

    public static Intent createIntent(Context context) {
        return new Intent(context.getApplicationContext(), AddAccountComponent.class);
    }

    public static void startAddAccount(Activity activity) {
        if (activity != null) {
            activity.startActivity(createIntent(activity));
        }
    }

    /** What the page calls besides the account bridge. */
    public class JsBridge {
        @JavascriptInterface
        public void onFinish(String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void onBack(String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initWebPage(PAGE_NAME, null, "leftHeaderClick", new JsBridge(), R.layout.web_view_page);
        super.onCreate(savedInstanceState);
        setupWebView();
        if (webView != null) {
            WebAccountBridge bridge = WebAccountBridge.getInstance();
            bridge.activity = this;
            bridge.context = this;
            bridge.callJsFor = webView;
            webView.addJavascriptInterface(bridge, "AccountBridge");
        }
    }

    @Override
    public void onDestroy() {
        WebAccountBridge bridge = WebAccountBridge.getInstance();
        if (bridge.activity == this) {
            bridge.activity = null;
            bridge.callJsFor = null;
        }
        super.onDestroy();
    }
}
