/*
 * Carries every argument of a deferred asset page load so it can run on a worker thread. When run,
 * it optionally blocks in InfraBridge.waitForUiReady, then posts a PostLoadTask to the loader's
 * main-thread handler, which passes these fields to loadAssetPageNow.
 */
package unnamed;

import android.content.Context;
import android.webkit.WebViewClient;

import com.belroria.blue.webview.react_component.ComponentCustomWebView;

public class LoadTask implements Runnable {

    public final boolean synchronous;

    public final WebViewLoader loader;
    public final Context context;
    public final ComponentCustomWebView view;

    public final WebViewClient client;

    public final Object data;
    public final String assetFolder;

    public final String assetName;

    public LoadTask(WebViewLoader loader, boolean synchronous, Context context,
            ComponentCustomWebView view, WebViewClient client, Object data,
            String assetFolder, String assetName) {
        super();
        this.loader = loader;
        this.synchronous = synchronous;
        this.context = context;
        this.view = view;
        this.client = client;
        this.data = data;
        this.assetFolder = assetFolder;
        this.assetName = assetName;
    }


    @Override
    public void run() {
        // Only synchronous tasks wait for UI readiness; others post at once.
        if (synchronous) {
            InfraBridge.waitForUiReady();
        }

        // Loading must happen on the main thread, so this worker only hands off.
        loader.getHandler().post(new PostLoadTask(this));
    }

}
