package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.blue.fragment.premium.data.Feature;
import com.belroria.blue.fragment.premium.data.Tier;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the premium pop-up's screens (intro, info, plans) in the dialog's web view. The page comes
 * from the app's assets and answers through the ReactDialogCallback; once it has loaded it gets the
 * screen's data as JSON through window.premiumPopup.show(data).
 */
public final class ReactDialogs {

    public static final String PAGE_URL = "file:///android_asset/react_dialog/premium_popup.html";

    private ReactDialogs() {
    }

    public static void showIntro(Context context, WebView webView, ReactDialogCallback callback,
                                 String source, String feature, boolean highlight) {
        Map<String, Object> data = newData("intro", source, feature, highlight);
        show(webView, callback, data);
    }

    public static void showInfo(Context context, WebView webView, ReactDialogCallback callback,
                                PremiumPopupDialogFragment.PopupMode mode, boolean highlight) {
        Map<String, Object> data = newData(mode.name().toLowerCase(Locale.US), null, null, highlight);
        show(webView, callback, data);
    }

    /**
     * The plans screen: the features to list, the plans on offer and the plan already owned (null
     * when none is).
     */
    public static void showPremiumTiers(Context context, WebView webView, ReactDialogCallback callback,
                                        ArrayList<Feature> features, ArrayList<Tier> tiers, Tier ownedSubscription,
                                        String source, String feature, boolean rateExceeded, boolean highlight) {
        Map<String, Object> data = newData("premium", source, feature, highlight);
        data.put("features", features);
        data.put("tiers", tiers);
        data.put("ownedTier", ownedSubscription);
        data.put("rateExceeded", rateExceeded);
        show(webView, callback, data);
    }

    public static Map<String, Object> newData(String screen, String source, String feature, boolean highlight) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("screen", screen);
        data.put("source", source);
        data.put("feature", feature);
        data.put("highlight", highlight);
        data.put("darkTheme", ThemeSettings.getInstance().darkTheme);
        return data;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public static void show(WebView webView, ReactDialogCallback callback, Map<String, Object> data) {
        final String script = "window.premiumPopup.show(" + new Gson().toJson(data) + ")";
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(callback, "AndroidInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.evaluateJavascript(script, null);
            }
        });
        webView.loadUrl(PAGE_URL);
    }
}
