/*
 * Dialog fragment that shows a WebView screen in one of three modes, PREMIUM, INTRO or INFO, read
 * from its arguments in onViewCreated and dispatched by showMode. In PREMIUM mode the tiers come
 * either from the server's owned subscription, when gem is enabled, or from a BillingManager this
 * fragment connects to and listens on. onProductsRetrieved indexes products in productsById, and
 * showTiers renders them. onContinueTriggered routes by mode, and the PREMIUM route buys the
 * chosen product or opens subscription management. Billing callbacks clear the page's loading
 * indicator and log analytics, and the closing paths end in dismissWithResult, which reports
 * purchased to the DismissListener.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.base.model.premium.PremiumManager;
import com.belroria.blue.fragment.premium.data.Feature;
import com.belroria.blue.fragment.premium.data.Tier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumPopupDialogFragment extends BaseDialogFragment
        implements BillingManager.PurchaseListener, BillingManager.ProductsListener, BillingManager.StatusListener, StringCallback {

    /**
     * Static and shared between instances. Small screens use 0.97 in its place for that dialog
     * only.
     */
    public static float dialogHeightRatio = 0.9f;
    /**
     * Static, so it is shared by all instances. loadPremiumTiers creates it only when gem is
     * disabled, and continueWithProduct and showPurchaseOptions use it.
     */
    public static BillingManager billingManager;
    public String source;
    public String feature;
    public boolean highlight;
    public boolean rateExceeded;
    public PopupMode mode;
    public WebView webView;
    /**
     * Keyed by offer id, or by product id when the offer id is empty. continueWithProduct looks up
     * the chosen product here.
     */
    public HashMap<String, Product> productsById;
    /**
     * Only ever set to true in this class. Once true, continueWithProduct opens subscription
     * management instead of buying.
     */
    public boolean hasOwnedSubscription;
    /**
     * Set only by completeIntro, and handed to the DismissListener on every dismissWithResult.
     */
    public boolean purchased;
    public DismissListener dismissListener;
    /**
     * Records a dismiss requested while the fragment was not added; updateWindowLayout carries it
     * out later.
     */
    public boolean pendingDismiss;

    public interface DismissListener {
        void onDismiss(boolean purchased);
    }

    public enum PopupMode {
        PREMIUM, INTRO, INFO
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics;
    }

    @Override
    public void onPaymentStarted(String productId) {
        Logger4.info("[PopupPremiumDialogFragment] onPaymentStarted %s", productId);
    }

    @Override
    public void onPaymentCanceled(String reason) {
        Logger4.info("[PopupPremiumDialogFragment] onPaymentCanceled %s", reason);
        setLoadingIndicator(false);
        AnalyticsLogger
                .logPremiumSubscribeCanceled(reason, source, feature, highlight);
    }

    @Override
    public void onPaymentFailed(final String productId) {
        Logger4.info("[PopupPremiumDialogFragment] onPaymentCanceled %s", productId);
        setLoadingIndicator(false);

        // The toast is posted through runOnUiThread, and it is skipped when the fragment has no
        // activity.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Payment Failed", Toast.LENGTH_SHORT).show();
                }
            });
        }

        AnalyticsLogger
                .logPremiumSubscribeFailed(productId, source, feature, highlight, "payment failed");
    }

    @Override
    public void onItemAlreadyOwned(String productId) {
        Logger4.info("[PopupPremiumDialogFragment] onPaymentCanceled %s", productId);
        setLoadingIndicator(false);
        AnalyticsLogger
                .logPremiumSubscribeFailed(productId, source, feature, highlight, "item already owned");
    }

    @Override
    public void onItemUnavailable(String productId) {
        AnalyticsLogger
                .logPremiumSubscribeFailed(productId, source, feature, highlight, "item unavailable");
    }

    @Override
    public void onPaymentSucceeded(Message2 purchase, Product plan) {
        Logger4.info("[PopupPremiumDialogFragment] onPaymentSucceed");
        // The purchase is consumed before the success is logged with its first product id and
        // recorded with its plan.
        UiUtils.consumePurchases(Arrays.asList(purchase));
        AnalyticsLogger
                .reportPremiumIapSubscribeSuccess(purchase.getProductIds().get(0), source, feature, highlight);

        PurchaseReporter.addPurchaseWithPlan(purchase, plan);

        // purchased is not changed here, so the listener receives whatever value it already holds.
        dismissWithResult();
    }

    @Override
    public void onPurchaseCanceled(Message2 purchase) {
        Logger4.info("[PopupPremiumDialogFragment] onPaymentCanceled");
        setLoadingIndicator(false);

        // Stays empty when the purchase or its product list is null or empty.
        String productId = "";
        if(purchase != null) {
            List<String> productIds = purchase.getProductIds();
            if(productIds != null && productIds.size() > 0) {
                productId = productIds.get(0);
            }
        }

        AnalyticsLogger
                .logPremiumSubscribeFailed(productId, source, feature, highlight, "item already owned");
    }

    @Override
    public void onServiceUnavailable(int resultCode) {
        Logger4.info("[PopupPremiumDialogFragment] onServiceUnavailable %d", resultCode);

        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), StringResolver.getInstance().
                            resolve("eas_service_unavailable_title", R.string.eas_service_unavailable_title), Toast.LENGTH_LONG).show();
                }
            });
        }

        // Dismissing needs the fragment to be added. Otherwise the dismiss is deferred through
        // pendingDismiss.
        if (isAdded()) {
            dismissWithResult();
        }

        else {
            pendingDismiss = true;
        }
    }

    /**
     * Builds five features in a fixed order, each with a key, then a description and a title
     * resolved by key and resource id. Both tier paths show this same list.
     */
    public final ArrayList<Feature> buildFeatures() {

        StringResolver sr = StringResolver.getInstance();
        ArrayList<Feature> features = new ArrayList<>();

        features.add(new Feature(
                "gem",
                sr.resolve("generatibe_email_description_1", R.string.generatibe_email_description_1),
                sr.resolve("generative_email_title_1", R.string.generative_email_title_1)
        ));

        features.add(new Feature(
                "themes",
                sr.resolve("themes_description", R.string.themes_description),
                sr.resolve("themes_title", R.string.themes_title)
        ));

        features.add(new Feature(
                "new_features",
                sr.resolve("early_access_description", R.string.early_access_description),
                sr.resolve("early_access_title", R.string.early_access_title)
        ));

        features.add(new Feature(
                "vip_support",
                sr.resolve("vip_support_description", R.string.vip_support_description),
                sr.resolve("vip_support_title", R.string.vip_support_title)
        ));

        features.add(new Feature(
                "cross_platform",
                sr.resolve("cross_platform_description", R.string.cross_platform_description),
                sr.resolve("cross_platform_title", R.string.cross_platform_title)
        ));

        return features;
    }

    public final void showMode() {

        // Needs mode to be set and webView bound, which onViewCreated does just before calling
        // this.
        switch (mode) {
            case INTRO:
                ReactDialogs.showIntro(getContext(), webView, new ReactDialogCallback(this), source, feature, highlight);
                break;
            case INFO:
                ReactDialogs.showInfo(getContext(), webView, new ReactDialogCallback(this), mode, highlight);
                break;
            case PREMIUM:
                loadPremiumTiers();
                break;
        }
    }

    public final void dismissInfo() {
        dismissWithResult();
    }

    /**
     * Clears the first-time flag, marks the action as performed, and sets purchased so the dismiss
     * listener sees true.
     */
    public final void completeIntro() {
        Blue.setsShouldShowGemDialogExplainForFirstTime(false);
        ActionPerformerStore.getInstance(AppContext.getContext()).markPerformed();
        purchased = true;
        dismissWithResult();
    }

    public final void continueWithProduct(String stringData) {

        String productId = "";
        // Expects data shaped like {"content":{"productId":...}}. A parse failure or a missing key
        // leaves productId empty, and the lookup below then finds no product unless one is stored
        // under the empty key.
        try {
            JSONObject data = new JSONObject(stringData);
            JSONObject content = data.getJSONObject("content");
            productId = content.optString("productId");
        }
        catch (Exception ignored) {}

        Logger4.info("[PopupPremiumDialogFragment] Continue triggered %s", stringData);

        // With an owned subscription the chosen product is ignored and subscription management
        // opens instead.
        if (hasOwnedSubscription) {
            Intent intent = PremiumManager.getInstance().getManageSubscriptionsIntent();
            startActivity(intent);
        }

        else {
            final Product product = productsById.get(productId);

            if (product != null) {
                billingManager.purchase(product, getActivity(), feature);
                AnalyticsLogger.reportPremiumIapShown(product.getPlanId(), source, feature, highlight);
            }
        }
    }

    public final void loadPremiumTiers() {

        // Gem path: there is no billing connection, productsById stays empty, and
        // hasOwnedSubscription is forced on, so continuing always leads to subscription
        // management.
        if(GemManager.getInstance().isGemEnabled()) {
            productsById = new HashMap<>();
            hasOwnedSubscription = true;
            ArrayList<Tier> tiers = new ArrayList<>();
            Tier ownedSubscription = null;

            ArrayList<Feature> features = buildFeatures();

            // plan_id comes from the server subscription, with "t1m1" used when the server returns
            // none. A JSONException, such as one from a missing plan_id key, leaves no owned tier
            // and an empty tier list.
            try {
                JSONObject ownedServerSubscription = PremiumManager.getInstance().getOwnedServerSubscription();
                String planId = "t1m1";
                if(ownedServerSubscription != null) {
                    planId = (String)ownedServerSubscription.get("plan_id");
                }
                ownedSubscription = new Tier(planId);
                tiers.add(ownedSubscription);
            }
            catch (JSONException ignored) { }

            showTiers(features, tiers, ownedSubscription);
        }

        else {
            // Otherwise this fragment becomes the billing listener. Products come back through the
            // listener methods it implements, such as onProductsRetrieved.
            billingManager = BillingManager.create(false, null, getContext().getApplicationContext(), this);
            billingManager.connect();
        }
    }

    @Override
    public void onBillingSetupError(int billingResponse) {

    }

    @Override
    public void onBillingReady() {

    }

    public void setLoadingIndicator(boolean active) {
        // The boolean is concatenated into the script, so it calls setLoadingIndicatorValue(true)
        // or setLoadingIndicatorValue(false); no result callback is wanted.
        webView.evaluateJavascript("window.premiumPopup.setLoadingIndicatorValue(" + active + ")", null);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public final void focusWebView() {
        webView.requestFocus();

        // Hide the keyboard once the web view has taken focus
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                InputMethodManager imm =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
            }
        }, 300);
    }

    public final void bindWebView(View v) {
        webView = (WebView)v.findViewById(R.id.wv_react_dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // The window animation style is set once the dialog's window exists, before focusing the
        // web view.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.PremiumDialog;
        focusWebView();
    }

    public final void showTiers(final ArrayList<Feature> features, final ArrayList<Tier> tiers,
                           final Tier ownedSubscription) {

        // Rendering goes through runOnUiThread because the tiers can come from billing callbacks.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReactDialogs.showPremiumTiers(getContext(), webView, new ReactDialogCallback(PremiumPopupDialogFragment.this),
                        features, tiers, ownedSubscription, source, feature, rateExceeded, highlight);
            }
        });
    }

    /**
     * Height is the screen height times the ratio. A 2400-pixel screen is under 2500, so it gets
     * 0.97, or 2328 pixels; a 2800-pixel screen keeps 0.9, giving 2520 pixels.
     */
    public final void sizeDialog(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);

        int screenHeight = metrics.heightPixels;

        // Smaller screens get nearly the full height
        float ratio = dialogHeightRatio;
        if(screenHeight < 2500) {
            ratio = 0.97f;
        }

        getDialog().getWindow().getAttributes().height = (int)(screenHeight * ratio);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.react_theme_dialog_fragment, container,
                false);
    }

    @Override
    public void onCancelTriggered(String data) {
        Logger4.info("[PopupPremiumDialogFragment] Cancel triggered %s", data);
        dismissWithResult();
    }

    @Override
    public void onContinueTriggered(String data) {
        switch (mode) {
            case INFO:
                dismissInfo();
                break;
            case INTRO:
                completeIntro();
                break;
            case PREMIUM:
                continueWithProduct(data);
                break;
        }
    }

    @Override
    public void onPurchasesUpdated() {

    }

    /**
     * Fills the width, takes its height from sizeDialog, anchors to the bottom, and applies a
     * rounded background.
     */
    @Override
    public void updateWindowLayout() {
        super.updateWindowLayout();

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        sizeDialog(getContext());

        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        GradientDrawable background = (GradientDrawable)getResources().getDrawable(R.drawable.component_rounded_bg);
        // mutate keeps the color change below from reaching other users of the same drawable.
        background.mutate();
        // The web view is made transparent so the rounded window background shows through.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Dark theme gets a dark background and the light theme gets white.
        String bgColor = ThemeSettings.getInstance().darkTheme  ? "#1E1E1E" : "#FFFFFF";
        background.setColor(Color.parseColor(bgColor ));
        getDialog().getWindow().setBackgroundDrawable(background);

        // A dismiss deferred by onServiceUnavailable is carried out here once the layout is
        // updated.
        if (pendingDismiss) {
            dismissWithResult();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        updateWindowLayout();
    }

    @Override
    public void dismissWithResult() {
        // The base dismiss runs first; the listener is then told whether a purchase was marked.
        super.dismissWithResult();

        if (dismissListener != null) {
            dismissListener.onDismiss(purchased);
        }
    }

    @Override
    public void showPurchaseOptions() {

        // A single request under the empty key. Subscriptions are preferred over one-time
        // purchases, and when neither is supported nothing is shown.
        HashMap<String, ProductRequest> completeItemSet = new HashMap<>();

        completeItemSet.put("", new ProductRequest(R.drawable.ic_diamond_48,
                UiUtils.isTestMode(), "subs"));

        if(Blue.areSubscriptionsPurchasesSupported()) {
            billingManager.showSubscriptions(completeItemSet, this);
        }
        else if(Blue.areOneTimePurchasesSupported()) {
            billingManager.showOneTimePurchases(completeItemSet, this);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        AnalyticsLogger.reportPremiumFeaturesCancel();
    }

    @Override
    public void onStarted(String requestName) {
        final StringResolver sr = StringResolver.getInstance();

        String title = "";

        // The privacy and terms links get localized titles; any other link opens with an empty
        // title.
        switch (requestName) {
            case "http://vendor.example/privacy":
                title = sr.resolve("privacy_policy", R.string.ios_privacy_policy);
                break;
            case "http://vendor.example/tos/":
                title = sr.resolve("terms_of_service", R.string.ios_terms_of_service);
                break;
        }

        Intent intent = UiUtils.createLinkIntent(getContext(), requestName, title);
        startActivity(intent);
    }

    @Override
    public void onCompleted(String taskId) {
        Logger4.info("[PopupPremiumDialogFragment] onCompleted %s", taskId);
        setLoadingIndicator(false);
    }

    @Override
    public void onError(String errMsg) {
        Logger4.info("[PopupPremiumDialogFragment] onError %s", errMsg);
        setLoadingIndicator(false);
    }

    @Override
    public void onResult(String result) {
        Logger4.info("[PopupPremiumDialogFragment] onResult %s", result);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        // Missing arguments fall back to empty strings and false.
        source = args.getString("source", "");
        feature = args.getString("feature", "");
        highlight = args.getBoolean("highlight", false);
        rateExceeded = args.getBoolean("rate_exceeded", false);
        // mode defaults to PREMIUM. An unknown mode name makes valueOf throw
        // IllegalArgumentException.
        mode = PopupMode.valueOf(args.getString("mode", String.valueOf(PopupMode.PREMIUM)));

        // webView must be bound before showMode, since every mode draws into it.
        bindWebView(view);
        showMode();
    }

    @Override
    public void onPurchasesRetrieved(List<Message2> purchases) {

    }

    /**
     * Rebuilds productsById and the tier list from scratch on every call, so an earlier result is
     * replaced rather than merged.
     */
    @Override
    public void onProductsRetrieved(List<Product> availableItems) {
        Logger4.info("[PopupPremiumDialogFragment] onProductsRetrieved");

        ArrayList<Tier> tiers = new ArrayList<>();

        productsById = new HashMap<>();

        Tier ownedSubscription = null;

        for (Product p : availableItems) {
            String productId = p.getOfferId();
            if (StringUtils.isEmpty(productId)) {
                productId = p.getProductId();
            }
            productsById.put(productId, p);
            Tier tier = new Tier(productId, p.getTitle(), p.getPrice(), null, p.getPeriod(), p.getCurrencyCode());
            // A tier counts as a trial whenever the product has a non-null offer id.
            tier.setTrial(p.getOfferId() != null);

            // The owned plan is passed on its own, not among the offered tiers
            JSONObject ownedServerSubscription = null;
            // The owned plan is matched by product id, not offer id, and test mode pretends "t1m1"
            // is owned. For example, with products A (id t1m1) and B, A becomes ownedSubscription,
            // tiers holds only B, and hasOwnedSubscription turns true.
            try {
                ownedServerSubscription = PremiumManager.getInstance().getOwnedServerSubscription();
                if(UiUtils.isTestMode()) {
                    ownedServerSubscription = new JSONObject();
                    ownedServerSubscription.put("plan_id", "t1m1");
                }
                if(ownedServerSubscription != null) {
                    String ownedProductId = (String) ownedServerSubscription.get("plan_id");
                    if (p.getProductId().equals(ownedProductId)) {
                        ownedSubscription = tier;
                        hasOwnedSubscription = true;
                    }
                    else {
                        tiers.add(tier);
                    }
                }

                else {
                    tiers.add(tier);
                }
            }
            catch (JSONException ignored) {
                tiers.add(tier);
            }
        }

        ArrayList<Feature> features = buildFeatures();
        showTiers(features, tiers, ownedSubscription);
    }
}
