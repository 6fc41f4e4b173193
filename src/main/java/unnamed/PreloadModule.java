package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

/**
 * Readies a web view that loads its page before it is shown: it gets the screen's size, so the
 * page lays out as it will when displayed, its renderer keeps running while the view is not
 * visible, and the page's events reach the app.
 */
public class PreloadModule implements WebModule {

    @Override
    public void apply(Context context, WebView webView) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (webView.getWidth() == 0 || webView.getHeight() == 0) {
            webView.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            webView.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
        }
        // The page reports its events to the app through the same interface on every start.
        new JsBridge2().apply(context, webView);
    }
}
