package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.blue.server.EnginePage;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The one web view that runs the app's background page. load builds it once, applies the modules
 * to it, and loads the page; requests the page makes to the local server address
 * (localhost:port) are answered from the app's assets under the asset path.
 */
public class SharedWebViewLoader {
    private static final SharedWebViewLoader instance = new SharedWebViewLoader();

    public WebView webView;
    public String assetPath = "";
    public int port = -1;

    public static SharedWebViewLoader getInstance() {
        return instance;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Must run on the main thread. A later call reuses the web view and loads the page again.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void load(Context context, String url, boolean debug, boolean clearCache, String assetPath, int port,
                     WebViewClient client, List<WebModule> modules) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.assetPath = assetPath != null ? assetPath : "";
        this.port = port;
        if (webView == null) {
            // Where the page is not shipped, the engine stand-in takes its place.
            webView = isShipped(appContext, url) ? new WebView(appContext) : new EnginePage(appContext);
        }
        WebView.setWebContentsDebuggingEnabled(debug);
        if (clearCache) {
            webView.clearCache(true);
        }
        if (modules != null) {
            for (WebModule module : modules) {
                module.apply(appContext, webView);
            }
        }
        webView.setWebViewClient(new AssetServingClient(appContext, client));
        webView.loadUrl(url);
    }

    /**
     * The asset behind a request to the local server, or null when the request goes elsewhere or
     * no such asset exists.
     */
    public WebResourceResponse serveAsset(Context context, Uri uri) {
        if (uri == null || uri.getPort() != port || !isLocalHost(uri.getHost())) {
            return null;
        }
        String path = uri.getPath();
        if (path == null || path.length() == 0 || path.equals("/")) {
            path = "/index.html";
        }
        try {
            InputStream stream = context.getAssets().open(assetPath + path.substring(1));
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            String mimeType = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
            return new WebResourceResponse(mimeType != null ? mimeType : "application/octet-stream", "UTF-8", stream);
        } catch (IOException e) {
            return null;
        }
    }

    /** False for an app asset URL whose asset is missing. */
    public static boolean isShipped(Context context, String url) {
        String prefix = "file:///android_asset/";
        if (!url.startsWith(prefix)) {
            return true;
        }
        try {
            context.getAssets().open(url.substring(prefix.length())).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isLocalHost(String host) {
        return "localhost".equals(host) || "127.0.0.1".equals(host);
    }

    /**
     * Answers local-server requests from the assets and passes everything else to the caller's
     * client.
     */
    public class AssetServingClient extends WebViewClient {
        public final Context context;
        public final WebViewClient client;

        public AssetServingClient(Context context, WebViewClient client) {
            this.context = context;
            this.client = client;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = serveAsset(context, request.getUrl());
            if (response != null) {
                return response;
            }
            return client != null ? client.shouldInterceptRequest(view, request) : null;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (client != null) {
                client.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (client != null) {
                client.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (client != null) {
                client.onReceivedError(view, request, error);
            }
        }
    }
}
