/*
 * Hosts the onboarding web page and feeds it a start-up script with translated labels and the
 * slide data. onCreate hands the script, a bridge object and a layout to the JsWebViewFragment
 * base, and the page later calls back into the bridge. The page init needs two signals, the
 * page-loaded callback and the page's initDone call, which may come in either order. A lock on the
 * class guards the shared state, so whichever signal arrives second runs the init. Done and skip
 * both end onboarding through the hosting UpgradeActivity.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.belroria.blue.R;
import com.belroria.blue.activity.UpgradeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingFragment extends JsWebViewFragment {

    public static final String TAG = OnboardingFragment.class.getSimpleName();

    /**
     * Static, so every instance of this fragment shares the flag. It is reset to false after each
     * init run, so every init needs a fresh page load.
     */
    public static boolean isPageLoaded = false;
    public Runnable pendingInit;

    public String  slidesJson;

    /**
     * Produces four statements on window.onboarding_v2: set translationsObject, set slides, set
     * isButtonsHidden to true, and call init(). slidesJson is inserted verbatim, so it must
     * already be valid JavaScript. A null slidesJson, or a null from buildTranslations, is
     * appended as the text null.
     */
    public final String buildInitScript() {
        return newStringBuilder()
                .append("window.onboarding_v2.").append("translationsObject=").append(buildTranslations()).append(";")
                .append("window.onboarding_v2.").append("slides=").append(slidesJson).append(";")
                .append("window.onboarding_v2.").append("isButtonsHidden=").append(true).append(";")
                .append("window.onboarding_v2.").append("init();").toString();
    }

    public final JSONObject buildTranslations() {
        try {
            StringResolver sr = StringResolver.getInstance();
            // Each label is looked up by a string key with a resource id as fallback, and the JSON
            // keys are the names written into translationsObject.
            return new JSONObject()
                    .put("Remove",sr.getString("remove_action",R.string.remove_action))
                    .put("Confirm",sr.getString("Confirm",R.string.beta_app_name))
                    .put("Cancel",sr.getString("cancel_action",R.string.cancel_action))
                    .put("Save", sr.getString("save_draft_action",R.string.save_draft_action))
                    .put("View",sr.getString("View",R.string.beta_app_name))
                    .put("Name",sr.getString("account_setup_names_user_name_label",R.string.account_setup_names_account_name_label))
                    .put("Email",sr.getString("swipe_btn_contact_email",R.string.swipe_btn_contact_email))
                    .put("Upload_Image",sr.getString("Upload_Image",R.string.beta_app_name))
                    .put("Profile_picture",sr.getString("Profile_picture",R.string.beta_app_name))
                    .put("remove_modal_text",sr.getString("remove_modal_text",R.string.beta_app_name))
                    .put("remove_contact_text",sr.getString("remove_contact_text",R.string.beta_app_name))
                    .put("error_update_profile",sr.getString("error_update_profile",R.string.beta_app_name))
                    .put("contact_info",sr.getString("contact_info",R.string.beta_app_name))
                    .put("Profile",sr.getString("tab_profile",R.string.tab_profile))
                    .put("field_validation_empty",sr.getString("field_validation_empty",R.string.beta_app_name))
                    .put("name_validation_empty",sr.getString("name_validation_empty",R.string.beta_app_name))
                    .put("email_validation_empty",sr.getString("email_validation_empty",R.string.beta_app_name))
                    .put("email_validation_valid",sr.getString("email_validation_valid",R.string.beta_app_name))
                    .put("Group_info",sr.getString("Group_info",R.string.beta_app_name))
                    .put("team_info",sr.getString("team_info",R.string.beta_app_name))
                    .put("username",sr.getString("account_setup_incoming_username_label",R.string.account_setup_incoming_username_label));

        } catch (JSONException e) {
            // A JSON error drops every label at once, and the script then sets translationsObject
            // to null.
            return null;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configure("onboarding", buildInitScript(), "leftHeaderClick",
                new OnboardingJsBridge(), R.layout.web_view_page);
    }

    /** The page's ready report waits for the page to load: an init that came first runs now. */
    @Override
    public void onPageLoaded() {
        // If the page loads first, the flag is set and stays true until initDone runs the init at
        // once. If initDone came first, its stored runnable runs here and both fields are cleared.
        synchronized (OnboardingFragment.class) {
            isPageLoaded = true;
            if (pendingInit != null) {
                pendingInit.run();
                pendingInit = null;
                isPageLoaded = false;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setFullSizeLayout();
    }


    /**
     * Java methods called back from the onboarding page through a JavaScript interface.
     */

    public final class OnboardingJsBridge {

        @JavascriptInterface
        public void onClickDone(String params) {
            String message = "onClickDone: " + params;
            FragmentActivity activity = getActivity();
            // Only an UpgradeActivity host is finished. Under any other activity, or when
            // getActivity returns null, the click does nothing.
            if (activity instanceof UpgradeActivity)
                ((UpgradeActivity) activity).finishOnboarding();
        }

        @JavascriptInterface
        public void onClickSkip(String params) {
            String message = "onClickSkip: " + params;
            FragmentActivity activity = getActivity();
            if (activity instanceof UpgradeActivity)
                ((UpgradeActivity) activity).finishOnboarding();
        }

        /**
         * WebView calls JavascriptInterface methods on a background thread rather than the UI
         * thread, which is why the handoff with onPageLoaded is synchronized.
         */
        @JavascriptInterface
        public void initDone(final String params) {
            String message = "initDone: : " + params;
            // The runnable builds a JsOperation from the page's params, and its execute3 returns a
            // new empty Object for any operation and callback.
            Runnable onboardingInit = new Runnable() {
                @Override
                public void run() {
                    new JsOperation(params) {
                        @Override
                        public Object execute3(JSONObject operation, String callback) {
                            String handleMessage = "handle: id: " + callback;
                            return new Object();
                        }
                    };
                }};
            synchronized (OnboardingFragment.class) {
                if (isPageLoaded) {
                    onboardingInit.run();
                    isPageLoaded = false;
                } else {
                    pendingInit = onboardingInit;
                }
            }
        }
    }

}
