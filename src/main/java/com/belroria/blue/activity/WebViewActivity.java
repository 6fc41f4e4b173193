package com.belroria.blue.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

/**
 * Shows a web page inside the app: the address comes as the intent data (or in
 * {@link #EXTRA_URL}, or as the launch_url of an install referrer), the title in
 * {@link #EXTRA_TITLE}.
 */
public class WebViewActivity extends BlueActivity {
    public static final String EXTRA_URL = "URL";
    public static final String EXTRA_TITLE = "TITLE";

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (getIntent() != null) {
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            if (title != null) {
                setTitle(title);
            }
            String url = getIntent().getDataString();
            if (url == null) {
                url = getIntent().getStringExtra(EXTRA_URL);
            }
            // The install referrer passes its whole text; the page to open is its launch_url.
            String referrer = getIntent().getStringExtra("referrer");
            for (String text : referrer != null ? new String[]{referrer, decodeOrKeep(referrer)} : new String[0]) {
                for (String pair : text.split("[?&]")) {
                    if (url == null && pair.startsWith("launch_url=")) {
                        url = decodeOrKeep(pair.substring("launch_url=".length()));
                    }
                }
            }
            if (url != null) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private static String decodeOrKeep(String text) {
        try {
            return URLDecoder.decode(text);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
