/*
 * Runs the in-app writing assistant: it decides whether the assistant button shows and whether
 * access is allowed, tracks daily usage and the trial and freeze timestamps in stored preferences
 * read and written through Blue, opens the premium and intro dialogs, and hosts the assistant page
 * in a WebView. loadComposeWebView configures the WebView through loadWebContent, and when the
 * page finishes loading, injectComposeScript writes configuration values onto a page object and
 * calls its init(). checkGemAccess shows the intro the first time; otherwise it fetches status in
 * the background. fetchGemStatus builds state with buildGemState, stores the returned limit,
 * window start and count, and reports to a ResultCallback. Most state lives in Blue and Settings;
 * an instance holds only lastRequestTime and the script prefix.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.base.model.premium.PremiumManager;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GemManager {

    /**
     * Language codes handed to the page as the gemAvailableLocales array by injectComposeScript.
     */
    public static final String[] locales = {"en", "zh", "fr", "es", "de", "it", "pt", "nl", "ru", "ar", "ja", "ko"};
    /**
     * Default allowed country codes; getAvailableCountries returns this array unless
     * Settings.gemCountriesOverride is non-empty.
     */
    public static final String[] countryCodes = {"lu", "sg", "ie", "qa", "mo", "ch", "ae", "us", "hk", "rw", "tw", "nl", "at", "de", "au", "be", "ca", "bh", "fr", "sa", "gb", "za", "kr", "nz", "it", "jp", "es", "il"};
    /**
     * Shared instance, created on the first getInstance call.
     */
    public static GemManager instance;
    /**
     * Put in front of every statement of the injected script, so each value becomes a property of
     * that page object, and init() is called on it.
     */
    public String jsPrefix = "window.essenceAssist.";
    /**
     * Wall-clock milliseconds of the latest trackRequest call.
     */
    public long lastRequestTime;

    public static void showPremiumDialog(Activity activity, String source, String highlight, boolean rateExceeded) {
        // Passes false for isFromHighlight, so the dialog's "highlight" argument is false.
        showPremiumDialogWithHighlight(activity, source, highlight, rateExceeded, false);
    }

    /**
     * The dialog needs the support fragment manager, so it is shown only when the activity is a
     * FragmentActivity; a null or plain activity shows nothing. Mode is always PREMIUM, and the
     * fragment tag is "premium:themes".
     */
    public static void showPremiumDialogWithHighlight(Activity activity, String source, String highlight, boolean rateExceeded, boolean isFromHighlight) {
        if (activity != null) {
            PremiumPopupDialogFragment dialog = new PremiumPopupDialogFragment();
            Bundle args = new Bundle();
            args.putString("source", source);
            args.putString("feature", highlight);
            args.putBoolean("highlight", isFromHighlight);
            args.putString("mode", String.valueOf(PremiumPopupDialogFragment.PopupMode.PREMIUM));
            args.putBoolean("rate_exceeded", rateExceeded);
            dialog.setArguments(args);
            if (activity instanceof FragmentActivity) {
                dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "premium:themes");
                return;
            }
        }
    }

    /**
     * Shows the dialog with "gem" as its feature and the caller's mode. source must not be null,
     * because equals is called on it. With source "intro" the dialog cannot be cancelled, so it
     * only closes through its own controls and the dismiss listener.
     */
    public static void showGemIntroDialog(Activity activity, String source, PremiumPopupDialogFragment.PopupMode mode, PremiumPopupDialogFragment.DismissListener dismissListener) {
        if (activity != null) {
            PremiumPopupDialogFragment dialog = new PremiumPopupDialogFragment();
            dialog.setDismissListener(dismissListener);
            Bundle args = new Bundle();
            args.putString("source", source);
            args.putString("feature", "gem");
            args.putString("mode", String.valueOf(mode));
            dialog.setArguments(args);
            if (activity instanceof FragmentActivity) {
                if (source.equals("intro")) {
                    dialog.setCancelable(false);
                }
                dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "premium:intro");
                return;
            }
        }
    }

    /**
     * Uses source both as the source and as the feature; shows the dialog in PREMIUM mode with the
     * "premium:themes" tag.
     */
    public static void showPremiumThemesDialog(Activity activity, String source) {
        if (activity != null) {
            PremiumPopupDialogFragment dialog = new PremiumPopupDialogFragment();
            Bundle args = new Bundle();
            args.putString("source", source);
            args.putString("feature", source);
            args.putString("mode", String.valueOf(PremiumPopupDialogFragment.PopupMode.PREMIUM));
            dialog.setArguments(args);
            if (activity instanceof FragmentActivity) {
                dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "premium:themes");
                return;
            }
        }
    }

    /**
     * Sets both flags, so isGemFirstTimeUse returns false from now on and setupGemButton shows the
     * static icon.
     */
    public static void markGemClicked() {
        Blue.setGemClickedForTheFirstTime(true);
        Blue.setGemClickedThisSession(true);
    }

    /**
     * A stored start date of 0 means the trial has not started, so only the first call records the
     * time; later calls keep it.
     */
    public void startGemTrialIfNeeded() {
        if (isTrialNotStarted()) {
            Blue.setGemTrialStartDate(System.currentTimeMillis());
        }
    }

    public static boolean isGemButtonVisible() {
        return Blue.shouldGemButtonBeVisible();
    }

    public void freezeGemPremiumBlocker() {
        // Sets the freeze expiry to one hour from now; isPremiumBlockerActive stays true until
        // then.
        Blue.setGemFreezeExpirationDate(System.currentTimeMillis() + (DateUtils.HOUR_IN_MILLIS));
    }

    /**
     * Notes the time of the latest assistant request.
     */
    public void trackRequest() {
        lastRequestTime = System.currentTimeMillis();
    }

    /**
     * Starts a new daily window, with the count back at 0, once a day has passed since the
     * current one began.
     */
    public void refreshDailyCount() {
        long start = Blue.getGemDailyGenerateStartTimeStamp();
        long now = System.currentTimeMillis();
        // A start of 0 or below means no window yet. Example: a window began 24 hours ago, so now
        // - start = 86,400,000 = DAY_IN_MILLIS; a new window starts now and the count drops to 0.
        // At 23 hours nothing changes.
        if (start <= 0 || now - start >= DateUtils.DAY_IN_MILLIS) {
            Blue.setGemDailyGenerateStartTimeStamp(now);
            Blue.setGemGeneratedPerDay(0);
        }
    }

    /**
     * Counts one more generation in the daily window.
     */
    public void updateUsage() {
        // Reads the stored count and writes back one more, so 4 becomes 5.
        Blue.setGemGeneratedPerDay(Blue.getGemGeneratedPerDayCount() + 1);
    }

    public void setDailyGeneratedCount(int i) {
        Blue.setGemGeneratedPerDay(i);
    }

    /**
     * Static entry point through which the anonymous WebViewClient in loadComposeWebView runs the
     * injection on this manager.
     */
    public static void runInjectComposeScript(GemManager gemManager, WebView webView, GemData gemData) {
        gemManager.injectComposeScript(webView, gemData);
    }

    /**
     * Collects the country code, the enabled flag, today's count (with any override), the trial
     * start and the window start, and passes them to InfraBridge.checkGemAccess. fetchGemStatus
     * parses the body of the result as JSON.
     */
    public static ApiResponse2 buildGemState() {
        GemManager gemManager = getInstance();
        long gemTrialStartDate = Blue.getGemTrialStartDate();
        long gemDailyGenerateStartTimeStamp = Blue.getGemDailyGenerateStartTimeStamp();
        return InfraBridge.checkGemAccess(
                getCountryCode(), gemManager.isGemEnabled(), gemManager.getGeneratedPerDayCount(),
                gemTrialStartDate, gemDailyGenerateStartTimeStamp);
    }

    public enum AssistFeature {
        GEM, SUMMARIZE, TRANSLATE;

        private AssistFeature() {
        }
    }

    /**
     * Tries three sources in order: the settings override, then the stored real country code, then
     * the country of the device locale. The locale's country can itself be an empty string.
     */
    public static String getCountryCode() {
        if (!StringUtils.isEmpty(Settings.countryCodeOverride)) {
            return Settings.countryCodeOverride;
        }
        String realCountryCode = Blue.getRealCountryCode();
        if (StringUtils.isEmpty(realCountryCode)) {
            return getLocale().getCountry();
        }
        return realCountryCode;
    }

    public static GemManager getInstance() {
        // Lazy creation on the first call; later calls return the same instance.
        if (instance == null) {
            instance = new GemManager();
        }
        return instance;
    }

    public static Locale getLocale() {
        return AppContext.getContext().getResources().getConfiguration().locale;
    }

    /**
     * The settings override wins; otherwise the device locale's language code, such as "en".
     */
    public static String getLanguage() {
        if (!StringUtils.isEmpty(Settings.languageOverride)) {
            return Settings.languageOverride;
        }
        return AppContext.getContext().getResources().getConfiguration().locale.getLanguage();
    }

    public static void showGemDialogWithView(FragmentActivity fragmentActivity, View view, String source, String feature, Highlight.Listener callback) {
        // Logs the highlight as shown before asking the action performer to display it over the
        // view.
        AnalyticsLogger.reportPremiumHighlightShown(source, feature);
        ActionPerformerStore.getInstance(fragmentActivity).showHighlight(fragmentActivity, view, callback);
    }

    public static boolean isGemSupported() {
        return Blue.isGemSupported();
    }

    public static boolean isGemFirstTimeUse() {
        // True only while both the persistent first-click flag and the session flag are unset.
        // setupGemButton sets the session flag when it shows the animated icon.
        return !Blue.isGemClickedForTheFirstTime() && !Blue.isGemClickedThisSession();
    }

    public static void showPremiumFeatureDialog(Activity activity, String source, String feature) {
        showPremiumDialog(activity, source, feature, false);
    }

    /**
     * For each name in the gem_component_keys array it looks up the string resource of that name
     * and takes its text from StringResolver. The not-supported-locale string is formatted with
     * the device language's display name. Any entry that throws is left out, so the page simply
     * gets no key for it.
     */
    public final JSONObject buildTranslations() {
        StringResolver stringResolver = StringResolver.getInstance();
        JSONObject json = new JSONObject();
        Resources resources = AppContext.getContext().getResources();
        String[] stringArray = resources.getStringArray(R.array.gem_component_keys);
        String packageName = AppContext.getContext().getPackageName();
        for (String resourceName : stringArray) {
            try {
                int identifier = resources.getIdentifier(resourceName, "string", packageName);
                String text = stringResolver.getString(resourceName, identifier);
                if (identifier == R.string.gem_locale_not_supported) {
                    text = stringResolver.getFormattedString(resourceName, identifier, AppContext.getContext().getResources().getConfiguration().locale.getDisplayLanguage());
                }
                json.put(resourceName, text);
            } catch (Exception ignored) {
            }
        }
        return json;
    }

    public boolean showGemExplainIfFirstTime(Activity activity, PremiumPopupDialogFragment.DismissListener dismissListener) {
        // Returns true only when the intro was shown; checkGemAccess then skips the status fetch,
        // and the dismiss listener takes over.
        if (!Blue.shouldShowGemDialogExplainForFirstTime()) {
            return false;
        }
        showGemIntroDialog(activity, "intro", PremiumPopupDialogFragment.PopupMode.INTRO, dismissListener);
        return true;
    }

    public int getGeneratedPerDayCount() {
        // Values of -1 and below mean no override. With an override of 5 the result is 5; with -1
        // it is the stored count.
        int i = Settings.gemDailyCountOverride;
        return i > -1 ? i : Blue.getGemGeneratedPerDayCount();
    }

    public int getCountLimitPerDay() {
        // Same rule as the daily count: an override above -1 replaces the stored limit.
        int i = Settings.gemDailyLimitOverride;
        return i > -1 ? i : Blue.getGemCountLimitPerDay();
    }

    /**
     * The override is split on commas without trimming, so "us, gb" yields "us" and " gb".
     */
    public final String[] getAvailableCountries() {
        if (!StringUtils.isEmpty(Settings.gemCountriesOverride)) {
            try {
                return Settings.gemCountriesOverride.split(",");
            } catch (Exception e) {
                return countryCodes;
            }
        }
        return countryCodes;
    }

    /**
     * Runs on the calling thread; checkGemAccess calls it from a background task. Keys missing
     * from the body are stored as 0, the defaults of optInt and optLong, and the whole JSON object
     * is also passed on to PremiumManager.
     */
    public void fetchGemStatus(String referrerPackage, ResultCallback callback) {
        ApiResponse2 checkGemAccessResponse = buildGemState();
        try {
            JSONObject json = new JSONObject(checkGemAccessResponse.body);
            boolean optBoolean = json.optBoolean("success");
            Blue.setGemCountLimitPerDay(json.optInt("dailyLimit"));
            Blue.setGemDailyGenerateStartTimeStamp(json.optLong("dailyStartTime"));
            Blue.setGemGeneratedPerDay(json.optInt("dailyCount"));
            PremiumManager.getInstance().onServerState(json);
            if (json.has("error")) {
                json.optString("error");
            }
            // optString returns an empty string when "err_code" is absent, so the callback gets ""
            // and not null.
            callback.onResult(optBoolean, json.optString("err_code"));
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * Works on the shared instance and not on this one. The background task runs only when the
     * intro was not shown.
     */
    public void checkGemAccess(Activity activity, PremiumPopupDialogFragment.DismissListener dismissListener, ResultCallback callback, String referrerPackage) {
        GemManager gemManager = getInstance();
        if (!gemManager.showGemExplainIfFirstTime(activity, dismissListener)) {
            AsyncTasks.runInBackground(() -> gemManager.fetchGemStatus(referrerPackage, callback));
        }
    }

    /**
     * Builds one script of assignments on the page object and evaluates it. Short values are
     * wrapped in single quotes by String.format. Editor text, subject, source and summarize
     * context go through JSONObject.quote, which escapes quotes and line breaks. replyContext,
     * contentToReplace and the remembered options are inserted as they are, so they must already
     * be valid script expressions. A summarize context switches feature from gem_generate to
     * gem_summarize.
     */
    public final void injectComposeScript(WebView webView, GemData data) {
        boolean isDarkMode = ThemeSettings.getInstance().isDarkMode;
        StringResolver stringResolver = StringResolver.getInstance();
        StringBuilder script = new StringBuilder();
        final String DARK_MODE_STR = jsPrefix + "isDarkMode = " + isDarkMode + ";";
        final String ESSENCE_ASSIST = jsPrefix;
        script.append(ESSENCE_ASSIST + "isMobile = true;");
        script.append(DARK_MODE_STR);
        script.append(ESSENCE_ASSIST + "isDialog = true;");
        script.append(ESSENCE_ASSIST + "plat = 1;");
        script.append(ESSENCE_ASSIST + String.format("brandName = '%s';", stringResolver.getBrandName()));
        String deviceLocale = Blue.getDeviceInfo().getLocale();
        script.append(ESSENCE_ASSIST + String.format("deviceLocale = '%s';", deviceLocale));
        script.append(ESSENCE_ASSIST + "isOpen = true;");
        // The translations are inserted as a JSON object literal, keyed by resource name.
        script.append(ESSENCE_ASSIST + "translationsObject = " + buildTranslations() + ";");
        // Inserted as a JSON array literal, for example ["lu","sg",...] by default.
        script.append(ESSENCE_ASSIST + "gemAvailableCountries = " + new JSONArray(Arrays.asList(getAvailableCountries())) + ";");
        String rememberedOptions = RememberedOptions.getRememberedOptions();
        if (rememberedOptions != null) {
            // The stored options text is inserted as it is; setRememberedOptions decides what it
            // holds.
            script.append(ESSENCE_ASSIST + String.format("gemOptions = %s;", rememberedOptions));
        }
        script.append(ESSENCE_ASSIST + "gemAvailableLocales = " + new JSONArray(Arrays.asList(locales)) + ";");
        script.append(ESSENCE_ASSIST + String.format("clientLocale = '%s';", getLanguage()));
        script.append(ESSENCE_ASSIST + String.format("countryCode = '%s';", getCountryCode()));
        script.append(ESSENCE_ASSIST + String.format("isReply = %b;", Boolean.valueOf(data.isReply)));
        script.append(ESSENCE_ASSIST + String.format("messageType = '%s';", data.messageType));
        // Added only when present, so the page keeps whatever value it already has otherwise.
        if (data.replyContext != null) {
            script.append(ESSENCE_ASSIST + "replyContext = " + data.replyContext + ";");
        }
        if (data.summarizeContext != null) {
            script.append(ESSENCE_ASSIST + "summarizeContext = " + JSONObject.quote(String.valueOf(data.summarizeContext)) + ";");
            script.append(ESSENCE_ASSIST + String.format("feature = `%s`;", "gem_summarize"));
        } else {
            script.append(ESSENCE_ASSIST + String.format("feature = `%s`;", "gem_generate"));
        }
        if (!StringUtils.isEmpty(data.contentToReplace)) {
            script.append(ESSENCE_ASSIST + "contentToReplace = " + data.contentToReplace + ";");
        }
        script.append(ESSENCE_ASSIST + "assetsPrefix = 'advanced_compose/';");
        script.append(ESSENCE_ASSIST + "isGEMSubscribed = " + data.isGemSubscribed + ";");
        script.append(ESSENCE_ASSIST + "gemDailyCount = " + data.gemDailyCount + ";");
        script.append(ESSENCE_ASSIST + "gemDailyLimit = " + data.gemDailyLimit + ";");
        // A fixed value, independent of the daily limit passed just above.
        script.append(ESSENCE_ASSIST + "gemPremiumBlockerLimit = 200;");
        script.append(ESSENCE_ASSIST + "isDebug = " + Settings.isDebug + ";");
        script.append(ESSENCE_ASSIST + String.format("infoUrl = `%s`;", "https://product.example/features-functions/generative-ai/"));
        // String.valueOf turns a null editorValue into the text "null", so the page gets the
        // quoted string "null".
        script.append(ESSENCE_ASSIST + "editorValue = " + JSONObject.quote(String.valueOf(data.editorValue)) + ";");
        script.append(ESSENCE_ASSIST + "editorSubject = " + JSONObject.quote(String.valueOf(data.editorSubject)) + ";");
        script.append(ESSENCE_ASSIST + "source = " + JSONObject.quote(String.valueOf(data.source)) + ";");
        script.append(ESSENCE_ASSIST + String.format("is_from_highlight = %b;", Boolean.valueOf(data.isFromHighlight)));
        script.append(ESSENCE_ASSIST + "coloredThemeColors = {};");
        // The expiry is sent only while the freeze is active and not disabled by settings.
        if (isPremiumBlockerActive()) {
            // Locale.US keeps the number in ASCII digits so the script stays valid
            script.append(ESSENCE_ASSIST + String.format(Locale.US, "gemPremiumBlockerExpiredAt = %d;", Blue.getGemFreezeExpirationDate()));
        }
        // init() comes last, so every property is already set when the page starts.
        script.append(ESSENCE_ASSIST + "init();");
        // No result callback is given, so the value of the script is ignored.
        webView.evaluateJavascript(script.toString(), null);
    }

    /**
     * Hides the button when the assistant is unsupported or should be hidden. On first use it
     * shows the animated icon, three loops, and sets the session flag at once, so the next setup
     * shows the static diamond icon. It then makes the button visible and attaches the click
     * listener.
     */
    public void setupGemButton(ImageView imageView, View.OnClickListener clickListener, Resources resources) {
        if (!isGemSupported() || !isGemButtonVisible()) {
            imageView.setVisibility(View.GONE);
            return;
        }

        if (isGemFirstTimeUse()) {
            Blue.setGemClickedThisSession(true);
            imageView.setImageResource(R.drawable.gem_initial_v2);

            // The cast requires the gem_initial_v2 resource to load as a FrameDrawable; any other
            // drawable type throws ClassCastException.
            FrameDrawable frameDrawable = (FrameDrawable) imageView.getDrawable();
            frameDrawable.setLoopCount(3);
            UiUtils.tintDrawable(resources, frameDrawable);
            frameDrawable.start();
        } else {
            UiUtils.setTintedImageResource(imageView, R.drawable.ic_diamond_v3);
        }

        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(clickListener);
    }

    public boolean isPremiumBlockerActive() {
        if (Settings.gemFreezeDisabled) {
            // The settings switch turns the blocker off whatever the stored expiry is.
            return false;
        }
        long gemFreezeExpirationDate = Blue.getGemFreezeExpirationDate();
        // An expiry of 0 means no freeze was ever set. Example: the freeze is set at 12:00, so the
        // expiry is 13:00; this is true at 12:30 and false at 13:00.
        return gemFreezeExpirationDate > 0 && System.currentTimeMillis() < gemFreezeExpirationDate;
    }

    public boolean isGemEnabled() {
        // The developer force flag makes the assistant enabled whatever the per-user check says.
        return Blue.isDevForceEnableGem() || UiUtils.isGemEnabledForUser();
    }

    public boolean isCountryAllowed() {
        return Blue.isGemCountryCodeAllowedBasic();
    }

    public boolean isTrialNotStarted() {
        // A stored start date of exactly 0 means not started; startGemTrialIfNeeded relies on
        // this.
        return Blue.getGemTrialStartDate() == 0;
    }

    public interface ResultCallback {
        void onResult(boolean allowed, String errorCode);
        void onError(boolean allowed, String message);
    }

    /**
     * Keeps the page's remembered options as a single string under the "remember_options"
     * preference key.
     */
    public abstract static class RememberedOptions {

        public static String getRememberedOptions() {

            // Returns null when nothing is stored, and injectComposeScript then omits gemOptions.
            return BluePreferences.getPreferences(AppContext.getContext()).getSharedPreferences().getString("remember_options", null);
        }


        public static void setRememberedOptions(String rememberedOptions) {
            SharedPreferences sharedPreferences = BluePreferences.getPreferences(AppContext.getContext()).getSharedPreferences();
            // A null value removes the key, so the next read returns null; commit writes
            // synchronously.
            if (rememberedOptions != null) {
                sharedPreferences.edit().putString("remember_options", rememberedOptions).commit();
            }
            else {
                sharedPreferences.edit().remove("remember_options").commit();
            }
        }
    }

    public void loadWebContent(Context context, WebView webView, Object jsInterface, String assetFolder, String assetFileName, WebViewClient webViewClient) {
        try {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            WebView.setWebContentsDebuggingEnabled(Settings.isDebug);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });

            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setJavaScriptEnabled(true);

            try (InputStream inputStream = context.getAssets().open(assetFolder + "/" + assetFileName)) {
                if (inputStream != null) {
                    String htmlString = IOUtils.toString(inputStream);
                    if (htmlString != null) {
                        webView.loadDataWithBaseURL("file:///android_asset/" + assetFolder, htmlString, "text/html", "UTF-8", null);
                        // The page reaches the given object under the name "AndroidInterface".
                        webView.addJavascriptInterface(jsInterface, "AndroidInterface");
                        webView.setWebViewClient(webViewClient);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the Compose WebView from the specified assets and injects the compose script once the page has finished loading.
     *
     * @param context         The context.
     * @param webView         The WebView to load.
     * @param jsInterface     The object exposed to the page as the JavaScript interface.
     * @param assetFolder     The folder containing the assets.
     * @param assetFileName   The asset file name.
     * @param gemData         The GemData containing user data.
     * @param nodeType        The node type.
     */
    public void loadComposeWebView(Context context, WebView webView, Object jsInterface, String assetFolder, String assetFileName, GemData gemData, GemAssistDialog.NodeType nodeType) {
        // The script is injected from onPageFinished, so the page and its object exist before
        // values are assigned to them.
        loadWebContent(context, webView, jsInterface, assetFolder, assetFileName, new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                GemManager.runInjectComposeScript(GemManager.this, webView, gemData);
                super.onPageFinished(view, url);
            }
        });
    }

}
