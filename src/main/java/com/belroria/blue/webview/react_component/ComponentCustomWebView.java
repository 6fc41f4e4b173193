/*
 * Base WebView for embedded web components. Both constructors run the same setup: it turns on
 * JavaScript and file access, fits wide pages with overview mode, shows the vertical scrollbar as
 * an inside overlay, fills the parent and paints the theme background. Two public flags let the
 * owner record whether a page has finished loading or is still loading. EmailViewComponentWebView
 * reads these flags to decide whether to run a script now or queue it.
 */
package com.belroria.blue.webview.react_component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belroria.blue.view.RigidWebView;

import unnamed.ThemeSettings;

public class ComponentCustomWebView extends RigidWebView {

    public ComponentCustomWebView(Context context) {
        super(context);
        this.configureWebView(this);
    }

    /**
     * Applies the settings to whatever WebView it is given, not only to itself; both constructors
     * pass this view.
     */
    public final void configureWebView(WebView webview) {
        webview.setVerticalScrollBarEnabled(true);
        webview.setVerticalScrollbarOverlay(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setLongClickable(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ThemeSettings themeSettings = ThemeSettings.getInstance();
        webview.setBackgroundColor(themeSettings.backgroundColor);
    }

    public ComponentCustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.configureWebView(this);
    }

    public boolean loaded;

    public boolean loadingInProgress;

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoadingInProgress() {
        return loadingInProgress;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setLoadingInProgress(boolean loadingInProgress) {
        this.loadingInProgress = loadingInProgress;
    }
}
