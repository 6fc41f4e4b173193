package com.belroria.blue.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view that shows a message body. Links open outside the view, and loading, progress
 * and scrolling are reported to the listener.
 */
public class MessageWebView extends RigidWebView {

    /**
     * Told what the view does; links are started from the host activity when there is one.
     */
    public interface WebViewListener {
        void onLoadUrl(String url);

        void onScrollChanged(WebView view, int l, int t, int oldl, int oldt);

        void onProgressChanged(WebView view, int progress);

        void onLoadFinished();

        void onScrollToTop(int y);

        Activity getHostActivity();
    }

    public WebViewListener listener;

    public MessageWebView(Context context) {
        super(context);
        init();
    }

    public MessageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        WebSettings settings = getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(false);
        setVerticalScrollBarEnabled(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onLoadFinished();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) {
                    listener.onProgressChanged(view, newProgress);
                }
            }
        });
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Hands a link to the system. Returns true when the view must not load it itself.
     */
    public final boolean openUrl(String url) {
        if (url == null) {
            return false;
        }
        if (listener != null) {
            listener.onLoadUrl(url);
        }
        Activity activity = listener != null ? listener.getHostActivity() : null;
        Context context = activity != null ? activity : getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app takes the link
        }
        return true;
    }

    /**
     * Shows the html text; null shows an empty page.
     */
    public void setText(String html) {
        loadDataWithBaseURL("about:blank", html == null ? "" : html, "text/html", "utf-8", null);
    }

    public void clear() {
        setText("");
    }

    /**
     * A size in sp scales the text against the default of 16; -1 keeps the default.
     */
    public void setFontSize(int fontSize) {
        getSettings().setTextZoom(fontSize > 0 ? fontSize * 100 / 16 : 100);
    }

    public void blockNetworkImages(boolean block) {
        getSettings().setBlockNetworkImage(block);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
            if (t == 0 && oldt != 0) {
                listener.onScrollToTop(oldt);
            }
        }
    }
}
