/*
 * Hosts the Magic Sync web page and carries its requests to the server and back. The page calls
 * JsBridge methods. Many of them move the work to the app's thread pool, call InfraBridge and
 * return the outcome through postJsResult. postJsResult records the outcome as lastResult and
 * resolves window.syncSettingsPromiseResolve on the UI thread. Account sign-ins leave through a
 * password dialog or an OAuth setup activity and come back through onActivityResult or a local
 * "retrieve_user_details" broadcast. getAllDevices must run before syncSettingsClient, because it
 * fills stringsById, the per-uid device lists that syncSettingsClient reads.
 */
package com.belroria.blue.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import unnamed.StringResolver;
import unnamed.StringUtils;
import unnamed.MailAccount;
import unnamed.ApiResponse2;
import unnamed.AppContext;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.belroria.blue.activity.setup.AccountSetupOAuthAOL;
import com.belroria.blue.activity.setup.AccountSetupOAuthOffice365;
import com.belroria.blue.activity.setup.AccountSetupOAuthOutlook;
import com.belroria.blue.activity.setup.AccountSetupOAuthYahoo;
import com.belroria.blue.infra.models.UserDetails;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import unnamed.AccountChangedEvent;
import unnamed.AccountReauthHelper;
import unnamed.AccountSettingsSync;
import unnamed.AnalyticsLogger;
import android.support.v4.content.LocalBroadcastManager;
import org.greenrobot.eventbus.EventBus;
import unnamed.InfraBridge;
import com.google.gson.Gson;
import unnamed.UiUtils;

/**
 * Activity running the Magic Sync flow and passing results back to its web content.
 */
public class MagicSyncComponent extends ComponentActivity 
{

    /**
     * Intent extra naming the page's starting scenario. createIntent writes it under this
     * constant, but readScenario reads the same text as a literal, so a rename has to change both
     * places.
     */
    private static final String EXTRA_SCENARIO = "magic_sync_scenario";
    /**
     * Shared-preference keys for the stored Magic Sync username and primary email. saveUsername
     * writes both together, and getUsername and getPrimaryEmail read them back, returning null
     * when nothing was saved.
     */
    private static final String PREF_KEY_USERNAME = "magic_sync_username";
    private static final String PREF_KEY_EMAIL = "magic_sync_primary_email";

    /**
     * Scenario the page starts in, set by readScenario from the launch intent; it is "settings"
     * when the intent carries no scenario extra.
     */
    public String currentScenario;
    /**
     * Set to true by syncSettingsClient as soon as it meets a globalSettings entry, before that
     * entry's request is known to succeed.
     */
    public boolean globalSettingsApplied;
    /**
     * Maps each local account's email address to its uuid. loadAccountKeys and buildAccountsJson
     * add to it and nothing here removes entries, so an account removed meanwhile keeps its entry,
     * and a second account with the same address overwrites the first.
     */
    public Map<String, String> accountKeysByEmail = new HashMap<>();
    /**
     * Device lists stored per sync uid, as returned by AccountSettingsSync.groupByUid in
     * getAllDevices. syncSettingsClient reads the entry for the uid the page sends. It stays null
     * until getAllDevices has found a non-empty filtered list.
     */
    public Map<Integer, String> stringsById;
    /**
     * Receiver created by initSyncReceiver. onDestroy unregisters the instance held here, so it
     * must not be replaced after registration.
     */
    public BroadcastReceiver syncReceiver;

    /**
     * Last string handed to postJsResult, null before the first one; authAccount's failure path
     * reads it back for analytics.
     */
    public String lastResult = null;

    /**
     * Set while the page runs a re-authentication: the account being re-authenticated, and whether
     * the flow is still open (a cancel reports a failed re-authentication for that account).
     */
    public boolean reauthInProgress;
    public String reauthAccount;

    /**
     * Static forwarder to postJsResult. The JsBridge and its runnables post their results through
     * this and the sibling static helpers.
     */
    public static void invokePostJsResult(MagicSyncComponent component, String result) {
        component.postJsResult(result);
    }

    /**
     * Forwards to applyPreferences, which fills accountKeysByEmail from the current account list.
     */
    public static void invokeApplyPreferences(MagicSyncComponent component, BluePreferences preferences) {
        component.applyPreferences(preferences);
    }

    public static void invokeApplyAccountSettings(MagicSyncComponent component, MailAccount account, JSONObject settings) {
        component.applyAccountSettings(account, settings);
    }

    /**
     * authAccount's failure path reads this right after posting {success:false}, so at that point
     * it returns that same literal.
     */
    public static String getLastResult(MagicSyncComponent component) {
        return component.lastResult;
    }

    /**
     * Keeps the result as the last one and resolves the page's pending promise with it.
     */
    public final void postJsResult(String result) {
        // Recorded before the promise is resolved. A reader of lastResult right after this call
        // sees the new value, even though the page receives it later on the UI thread.
        lastResult = result;
        resolveSyncPromise(result);
    }

    /**
     * Reads the keys of the local accounts, so an address coming from the page can be matched to
     * its account.
     */
    public final void applyPreferences(BluePreferences preferences) {
        // Only adds or overwrites entries; addresses already mapped take the uuid of the current
        // account with that address.
        loadAccountKeys(preferences);
    }

    /**
     * Applies synced settings to the given account: the settings are matched by its address.
     */
    public final void applyAccountSettings(MailAccount account, JSONObject settings) {
        try {
            // The address is filled in only when the settings lack one, so an emailAddress already
            // present in settings wins over the account's. A null account leaves the settings
            // unchanged.
            if (account != null && !settings.has("emailAddress")) {
                settings.put("emailAddress", account.getEmail());
            }
        } catch (org.json.JSONException e) {
            // A failed put is reported, and the settings are still applied as they are.
            Blue.notifyException(e, null);
        }
        AccountSettingsSync.applyAccountSettings(this, settings);
    }

    /**
     * Entry point for the local broadcast receiver; the request id comes from the intent's
     * "request" extra.
     */
    public final void handleIntent(Intent intent) {
        handleIntentResult(intent);
    }

    /**
     * Used when addAccount answers with a status other than 200, so the page receives the
     * response's error text.
     */
    public final void handleResponse(ApiResponse2 response) {
        resolveResponse(response);
    }

    public static void invokeHandleIntent(MagicSyncComponent component, Intent intent) {
        component.handleIntent(intent);
    }

    public static void invokeHandleResponse(MagicSyncComponent component, ApiResponse2 response) {
        component.handleResponse(response);
    }

    /**
     * Creates the launch {@link Intent} for this Activity.
     */
    public static Intent createIntent(Context context, String scenarioName) {
        // Built on the application context. readScenario reads the scenario extra back and uses
        // "settings" when it is absent. A null scenarioName is still stored as an extra, so
        // hasExtra reports it and currentScenario becomes null.
        Intent intent = new Intent(context.getApplicationContext(), MagicSyncComponent.class);
        intent.putExtra(EXTRA_SCENARIO, scenarioName);
        return intent;
    }

    /**
     * Collects every text the page shows into one JSON object, keyed by the names the page uses.
     * Each lookup passes a resource name plus its R.string id; the getFormattedString entries also
     * insert the app name. Any exception stops the collection at that entry, so the page then gets
     * only the keys put before it.
     */
    public static JSONObject buildStringsJson() {
        JSONObject strings = new JSONObject();
        try {
            // Keys map to R.string ids via StringResolver.
            StringResolver sr = StringResolver.getInstance();
            // Core Magic Sync flow
            strings.put("next", sr.getString("magic_sync_next", R.string.magic_sync_next));
            strings.put("back", sr.getString("magic_sync_back", R.string.magic_sync_back));
            strings.put("click", sr.getString("magic_sync_click", R.string.magic_sync_click));
            strings.put("done", sr.getString("magic_sync_done", R.string.magic_sync_done));
            strings.put("close", sr.getString("close", R.string.close));
            strings.put("later", sr.getString("magic_sync_later", R.string.magic_sync_later));
            strings.put("magic_sync", sr.getString("magic_sync_magic_sync", R.string.magic_sync_magic_sync));
            strings.put("loader_text_verify", sr.getString("magic_sync_loader_text_verify", R.string.magic_sync_loader_text_verify));
            strings.put("loader_text_get", sr.getString("magic_sync_loader_text_get", R.string.magic_sync_loader_text_get));
            strings.put("settings", sr.getString("magic_sync_settings", R.string.magic_sync_settings));
            strings.put("sync", sr.getString("magic_sync_sync", R.string.magic_sync_sync));
            strings.put("retrieving_sync_code", sr.getString("magic_sync_retrieving_sync_code", R.string.magic_sync_retrieving_sync_code));
            strings.put("loader_text_first", sr.getString("magic_sync_loader_text_first", R.string.magic_sync_loader_text_first));
            strings.put("loader_text_second", sr.getString("magic_sync_loader_text_second", R.string.magic_sync_loader_text_second));
            // Formatted entries like this one receive the app name from getAppName as their format
            // argument.
            strings.put("welcome_text", sr.getFormattedString("magic_sync_welcome_text", R.string.magic_sync_welcome_text, sr.getAppName()));
            strings.put("generate_sync_code", sr.getString("magic_sync_generate_sync_code", R.string.magic_sync_generate_sync_code));
            strings.put("add_sync_code", sr.getString("magic_sync_add_sync_code", R.string.magic_sync_add_sync_code));
            strings.put("select_sync_method_text", sr.getFormattedString("magic_sync_select_sync_method_text", R.string.magic_sync_select_sync_method_text, sr.getAppName()));
            strings.put("select_sync_method_generate_btn_text", sr.getString("magic_sync_select_sync_method_generate_btn_text", R.string.magic_sync_select_sync_method_generate_btn_text));
            strings.put("verify_code_helper_text_bottom", sr.getString("magic_sync_verify_code_helper_text_bottom", R.string.magic_sync_verify_code_helper_text_bottom));
            strings.put("generate_code_helper_point_1", sr.getString("magic_sync_generate_code_helper_point_1", R.string.magic_sync_generate_code_helper_point_1));
            strings.put("i_have_magic_sync_number", sr.getString("magic_sync_i_have_magic_sync_number", R.string.magic_sync_i_have_magic_sync_number));
            strings.put("generate_code_input_label", sr.getString("magic_sync_generate_code_input_label", R.string.magic_sync_generate_code_input_label));
            strings.put("generate_code_helper_text_start", sr.getFormattedString("magic_sync_generate_code_helper_text_start", R.string.magic_sync_generate_code_helper_text_start, sr.getAppName()));
            strings.put("enter_number_above", sr.getString("magic_sync_enter_number_above", R.string.magic_sync_enter_number_above));
            strings.put("enter_number_from_above", sr.getString("magic_sync_enter_number_from_above", R.string.magic_sync_enter_number_from_above));
            strings.put("verify_code_input_label", sr.getString("magic_sync_verify_code_input_label", R.string.magic_sync_verify_code_input_label));
            strings.put("verify_code_helper_text_start", sr.getFormattedString("magic_sync_verify_code_helper_text_start", R.string.magic_sync_verify_code_helper_text_start, sr.getAppName()));
            strings.put("verify_code_helper_point_1", sr.getFormattedString("magic_sync_verify_code_helper_point_1", R.string.magic_sync_verify_code_helper_point_1, sr.getAppName()));
            strings.put("sync_settings_welcome_text", sr.getFormattedString("magic_sync_sync_settings_welcome_text", R.string.magic_sync_sync_settings_welcome_text, sr.getAppName()));
            strings.put("verify_code_helper_text_cta_text", sr.getString("magic_sync_verify_code_helper_text_cta_text", R.string.magic_sync_verify_code_helper_text_cta_text));
            strings.put("sync_error_dialog_text", sr.getString("magic_sync_sync_error_dialog_text", R.string.magic_sync_sync_error_dialog_text));
            strings.put("sync_success_message", sr.getString("magic_sync_sync_success_message", R.string.magic_sync_sync_success_message));
            strings.put("verification_successful", sr.getString("magic_sync_verification_successful", R.string.magic_sync_verification_successful));
            strings.put("settings_synced_successfully", sr.getString("magic_sync_settings_synced_successfully", R.string.magic_sync_settings_synced_successfully));
            strings.put("account_status", sr.getString("magic_sync_account_status", R.string.magic_sync_account_status));
            strings.put("import_sync_settings", sr.getString("magic_sync_import_sync_settings", R.string.magic_sync_import_sync_settings));

            // From here on, some keys read shared resources instead of magic_sync ones, and the
            // page key can differ from the resource name. For example,
            // settings_advanced_account_settings is filled from settings_manage_account.
            strings.put("settings_application_settings", sr.getString("settings_application_settings", R.string.settings_application_settings));
            strings.put("settings_advanced_account_settings", sr.getString("settings_manage_account", R.string.settings_manage_account));
            strings.put("finish_bottom_text", sr.getString("magic_sync_finish_bottom_text", R.string.magic_sync_finish_bottom_text));
            // This key contains spaces and a dash, and the page has to look it up by exactly this
            // text.
            strings.put("MagicSync - Devices Linked", sr.getString("magic_sync_devices_linked", R.string.magic_sync_devices_linked));
            strings.put("conn_issue_text", sr.getString("conn_issue_text", R.string.conn_issue_text));
            strings.put("learn_more", sr.getString("magic_sync_learn_more", R.string.magic_sync_learn_more));
            strings.put("go_to", sr.getString("magic_sync_go_to", R.string.magic_sync_go_to));
            strings.put("on_android", sr.getString("magic_sync_on_android", R.string.magic_sync_on_android));
            strings.put("on_ios", sr.getString("magic_sync_on_ios", R.string.magic_sync_on_ios));
            strings.put("on_desktop", sr.getString("magic_sync_on_desktop", R.string.magic_sync_on_desktop));
            strings.put("android_path", sr.getString("magic_sync_android_path", R.string.magic_sync_android_path));
            strings.put("ios_path", sr.getString("magic_sync_ios_path", R.string.magic_sync_ios_path));
            strings.put("desktop_path", sr.getString("magic_sync_desktop_path", R.string.magic_sync_desktop_path));
            strings.put("choose_your_device", sr.getString("magic_sync_choose_your_device", R.string.magic_sync_choose_your_device));
            strings.put("sync_settings_button_label", sr.getString("magic_sync_sync_settings_button_label", R.string.magic_sync_sync_settings_button_label));
            strings.put("connected_on", sr.getString("magic_sync_connected_on", R.string.magic_sync_connected_on));

            strings.put("select_email_title", sr.getString("magic_sync_select_email_title", R.string.magic_sync_select_email_title));
            strings.put("select_email_description", sr.getString("magic_sync_select_email_description", R.string.magic_sync_select_email_description));
            strings.put("complete_text_1", sr.getString("magic_sync_complete_text_1", R.string.magic_sync_complete_text_1));
            strings.put("complete_text_2", sr.getFormattedString("magic_sync_complete_text_2", R.string.magic_sync_complete_text_2, sr.getAppName()));
            strings.put("complete_link_text", sr.getString("magic_sync_complete_link_text", R.string.magic_sync_complete_link_text));
            strings.put("username_welcome_title", sr.getString("magic_sync_username_welcome_title", R.string.magic_sync_username_welcome_title));
            strings.put("username_welcome_subtitle", sr.getString("magic_sync_username_welcome_subtitle", R.string.magic_sync_username_welcome_subtitle));
            strings.put("username_welcome_btn_next", sr.getString("magic_sync_username_welcome_btn_next", R.string.magic_sync_username_welcome_btn_next));
            strings.put("username_finish_title", sr.getString("magic_sync_username_finish_title", R.string.magic_sync_username_finish_title));
            strings.put("username_validation_rules", sr.getString("magic_sync_username_validation_rules", R.string.magic_sync_username_validation_rules));
            strings.put("username_validaion_error_1", sr.getString("magic_sync_username_validaion_error_1", R.string.magic_sync_username_validaion_error_1));
            strings.put("username_validaion_error_2", sr.getString("magic_sync_username_validaion_error_2", R.string.magic_sync_username_validaion_error_2));
            strings.put("username_validaion_error_3", sr.getString("magic_sync_username_validaion_error_3", R.string.magic_sync_username_validaion_error_3));
            strings.put("username_create_error_1", sr.getString("magic_sync_username_create_error_1", R.string.magic_sync_username_create_error_1));
            strings.put("username_create_error_2", sr.getString("magic_sync_username_create_error_2", R.string.magic_sync_username_create_error_2));
            strings.put("username_create_error_3", sr.getString("magic_sync_username_create_error_3", R.string.magic_sync_username_create_error_3));
            strings.put("username_create_error_4", sr.getString("magic_sync_username_create_error_4", R.string.magic_sync_username_create_error_4));
            strings.put("username_create_error_5", sr.getString("magic_sync_username_create_error_5", R.string.magic_sync_username_create_error_5));
            strings.put("username_create_error_6", sr.getString("magic_sync_username_create_error_6", R.string.magic_sync_username_create_error_6));
            strings.put("username_create_error_7", sr.getString("magic_sync_username_create_error_7", R.string.magic_sync_username_create_error_7));
            strings.put("username_create_error_8", sr.getString("magic_sync_username_create_error_8", R.string.magic_sync_username_create_error_8));
            strings.put("on_mobile", sr.getString("magic_sync_on_mobile", R.string.magic_sync_on_mobile));
            strings.put("username_help_tooltip", sr.getString("magic_sync_username_help_tooltip", R.string.magic_sync_username_help_tooltip));
            strings.put("username_create_header", sr.getString("magic_sync_username_create_header", R.string.magic_sync_username_create_header));
            strings.put("username_info_text", sr.getString("magic_sync_username_info_text", R.string.magic_sync_username_info_text));
            strings.put("select_your_main_username", sr.getString("magic_sync_select_your_main_username", R.string.magic_sync_select_your_main_username));
            strings.put("ok", sr.getString("magic_sync_ok", R.string.magic_sync_ok));
            strings.put("submit", sr.getString("magic_sync_submit", R.string.magic_sync_submit));
            strings.put("this_accont_is_fine", sr.getString("magic_sync_this_accont_is_fine", R.string.magic_sync_this_accont_is_fine));
            strings.put("password_not_match", sr.getString("magic_sync_password_not_match", R.string.magic_sync_password_not_match));
            strings.put("success_sync_msg", sr.getString("magic_sync_success_sync_msg", R.string.magic_sync_success_sync_msg));
            strings.put("tooltip_title", sr.getFormattedString("magic_sync_tooltip_title", R.string.magic_sync_tooltip_title, sr.getAppName()));

            strings.put("enter_password_for_email", sr.getString("magic_sync_enter_password_for_email", R.string.magic_sync_enter_password_for_email));
            strings.put("enter_password_notify_msg", sr.getString("magic_sync_enter_password_notify_msg", R.string.magic_sync_enter_password_notify_msg));
            strings.put("why_password_required_btn", sr.getString("magic_sync_why_password_required_btn", R.string.magic_sync_why_password_required_btn));
            strings.put("continue_later", sr.getString("magic_sync_continue_later", R.string.magic_sync_continue_later));
            strings.put("certificate_error_header", sr.getString("magic_sync_certificate_error_header", R.string.magic_sync_certificate_error_header));
            strings.put("certificat_error_top_info_text", sr.getString("magic_sync_certificat_error_top_info_text", R.string.magic_sync_certificat_error_top_info_text));
            strings.put("certificat_error_top_info_question", sr.getString("magic_sync_certificat_error_top_info_question", R.string.magic_sync_certificat_error_top_info_question));
            strings.put("certificate_error_list_header_first_text", sr.getString("magic_sync_certificate_error_list_header_first_text", R.string.magic_sync_certificate_error_list_header_first_text));
            strings.put("certificate_error_list_header_second_text", sr.getString("magic_sync_certificate_error_list_header_second_text", R.string.magic_sync_certificate_error_list_header_second_text));
            strings.put("certificate_error_list_first", sr.getString("magic_sync_certificate_error_list_first", R.string.magic_sync_certificate_error_list_first));
            strings.put("certificate_error_list_second", sr.getString("magic_sync_certificate_error_list_second", R.string.magic_sync_certificate_error_list_second));
            strings.put("certificate_error_list_third", sr.getString("magic_sync_certificate_error_list_third", R.string.magic_sync_certificate_error_list_third));
            strings.put("certificate_error_list_fourth", sr.getString("magic_sync_certificate_error_list_fourth", R.string.magic_sync_certificate_error_list_fourth));
            strings.put("certificate_error_list_fifth", sr.getString("magic_sync_certificate_error_list_fifth", R.string.magic_sync_certificate_error_list_fifth));
            strings.put("try_again", sr.getString("magic_sync_try_again", R.string.magic_sync_try_again));
            strings.put("ignore", sr.getString("magic_sync_ignore", R.string.magic_sync_ignore));                        
            strings.put("enter_password", sr.getString("magic_sync_enter_password", R.string.magic_sync_enter_password));
            strings.put("failed_to_sync_settings", sr.getString("magic_sync_failed_to_sync_settings", R.string.magic_sync_failed_to_sync_settings));

            strings.put("unlink_device_success_message", sr.getString("magic_sync_unlink_device_success_message", R.string.magic_sync_unlink_device_success_message));
            strings.put("unlink_device_settings_text", sr.getString("magic_sync_unlink_device_settings_text", R.string.magic_sync_unlink_device_settings_text));
            strings.put("choose_device", sr.getString("magic_sync_choose_device", R.string.magic_sync_choose_device));
            strings.put("unlink_device_settings_button_label", sr.getString("magic_sync_unlink_device_settings_button_label", R.string.magic_sync_unlink_device_settings_button_label));
            strings.put("unlink_devices", sr.getString("magic_sync_unlink_devices", R.string.magic_sync_unlink_devices));
            strings.put("connection_error_1", sr.getString("magic_sync_cnnection_error_1", R.string.magic_sync_connection_error_1));
            strings.put("connection_error_2", sr.getString("magic_sync_cnnection_error_2", R.string.magic_sync_connection_error_2));
            strings.put("verification_error_body", sr.getString("magic_sync_verification_error_body", R.string.magic_sync_verification_error_body));
            strings.put("verification_error_title", sr.getString("magic_sync_verification_error_title", R.string.magic_sync_verification_error_title));
            strings.put("loader_text_linking_devices", sr.getString("magic_sync_loader_text_linking_devices", R.string.magic_sync_loader_text_linking_devices));
            // The page's account_setup_outgoing_username_label text is taken from the ios_username
            // resource.
            strings.put("account_setup_outgoing_username_label", sr.getString("ios_username", R.string.ios_username));

        } catch (Exception e) {
            // ignored; whatever was collected so far is returned
        }
        // Returned even after a failure, holding whatever keys were put up to that point.
        return strings;
    }

    public static String getPrimaryEmail() {
        // Null until saveUsername has stored a value. It reads the shared preferences directly, so
        // a value committed on the pool thread becomes visible once that commit has finished.
        return BluePreferences.getInstance(AppContext.get()).getSharedPreferences().getString(PREF_KEY_EMAIL, null);
    }

    public static String getUsername() {
        // performSync uses this as the handle when requesting a sync code. It is null before any
        // username has been saved.
        return BluePreferences.getInstance(AppContext.get()).getSharedPreferences().getString(PREF_KEY_USERNAME, null);
    }

    /**
     * Keeps a username the server has verified, as saveUsername does (the primary email stored so
     * far stays).
     */
    public static void setUsername(String username) {
        // Because saveUsername keeps the first stored username, this call changes nothing once a
        // username is stored.
        saveUsername(username, getPrimaryEmail());
    }

    public boolean isReauthInProgress() {
        return reauthInProgress;
    }

    public void setReauthInProgress(boolean reauthInProgress) {
        this.reauthInProgress = reauthInProgress;
    }

    public String getReauthAccount() {
        return reauthAccount;
    }

    public void setReauthAccount(String reauthAccount) {
        this.reauthAccount = reauthAccount;
    }

    /**
     * Passes a server response to the web content: the body on status 200, the error text otherwise.
     */
    public static void deliverResponse(Activity activity, ApiResponse2 response) {
        // Anything other than a MagicSyncComponent, including null, is ignored, so a caller may
        // pass whatever activity it holds.
        if (activity != null && activity instanceof MagicSyncComponent) {
            // A null response posts the same literal as deliverSuccess(false). Only status 200
            // counts as success. Any other code, including other 2xx codes, posts error, which
            // may be null.
            String result = response != null ? response.statusCode == 200 ? response.body : response.error : "{success:false}";
            ((MagicSyncComponent) activity).postJsResult(result);
        }
    }

    public static void deliverSuccess(Activity activity, boolean success) {
        if (activity != null && activity instanceof MagicSyncComponent) {
            // The literal goes through postJsResult and then toScriptValue, which either
            // normalises it as JSON or quotes it, so the page always receives a valid script
            // value.
            String result = success ? "{success:true}" : "{success:false}";
            ((MagicSyncComponent) activity).postJsResult(result);
        }
    }

    /**
     * Stores the Magic Sync username and primary email in the background, unless a username is already stored.
     */
    public static void saveUsername(String username, String primaryEmail) {
        // An empty or null username stores nothing, and the email is not written either.
        if (StringUtils.isEmpty(username)) {
            return;
        }
        // The write runs on the app's thread pool, so the values may not be stored yet when this
        // method returns.
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BluePreferences preferences = BluePreferences.getInstance(AppContext.get());
                    // The first stored username wins. A later call, even with a different email,
                    // leaves both keys as they are.
                    if (preferences.getSharedPreferences().getString(PREF_KEY_USERNAME, null) == null) {
                        SharedPreferences.Editor editor = preferences.getSharedPreferences().edit();
                        editor.putString(PREF_KEY_USERNAME, username);
                        editor.putString(PREF_KEY_EMAIL, primaryEmail);
                        // commit writes synchronously on this pool thread. Any exception inside
                        // the task is dropped without a report.
                        editor.commit();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public class JsBridge {
        /**
         * Component whose finish, account list and dialogs the bridge uses; the null checks turn a
         * missing owner into a no-op.
         */
        public MagicSyncComponent owner;

        public JsBridge(MagicSyncComponent owner) {
            this.owner = owner;
        }

        /**
         * Static forwarders to the bridge's own instance methods.
         */
        public static void callPerformSync(JsBridge bridge) {
            bridge.performSync();
        }

        public static void callDeliverResult(JsBridge bridge, String body, String error) {
            bridge.deliverResult(body, error);
        }

        public static boolean callRejectIfOffline(JsBridge bridge) throws JSONException {
            return bridge.rejectIfOffline();
        }

        /**
         * Closes the component; the message text is ignored.
         */
        @JavascriptInterface
        public void onFinish(String data) {
            if (owner != null) {
                owner.finish();
            }
        }

        /**
         * Exit and submit both close the page through onFinish.
         */
        @JavascriptInterface
        public void onExit(String data) {
            onFinish(data);
        }

        @JavascriptInterface
        public void onSubmit(String data) {
            onFinish(data);
        }

        /**
         * Also closes the page, with the same effect as onFinish; the message text is ignored.
         */
        @JavascriptInterface
        public void onBack(String data) {
            if (owner != null) {
                owner.finish();
            }
        }

        /**
         * Only reports the clicked link to analytics. The page gets no result back, and a failure
         * while reporting is dropped.
         */
        @JavascriptInterface
        public void handleLinkClick(final String data) {

            String message = "handleLinkClick " + data;
            try {
                if (owner != null) {

                    AnalyticsLogger.reportLinkClicked(data);
                }
            } catch (Exception ex) {
            }

        }

        /**
         * Reads emailAddress, pin and username from the message's content and starts
         * verifyUsernameAndPin. For a message that cannot be parsed, getContent returns null, the
         * resulting exception is dropped, and the page gets no answer.
         */
        @JavascriptInterface
        public void verifyUsername(String data) {
            String message = "verifyUsername " + data;
            String username;
            String emailaddress;
            String pin;
            try {
                if (owner != null) {
                    JSONObject _JSON_data = getContent(data);
                    emailaddress = _JSON_data.optString("emailAddress");
                    pin = _JSON_data.optString("pin");
                    username = _JSON_data.optString("username");
                    verifyUsernameAndPin(username, emailaddress, pin);

                }
            } catch (Exception ex) {
            }

        }


        /**
         * Same shape as verifyUsername, for the availability check. emailAddress and username from
         * content go to checkUsernameAvailability, and a message that cannot be parsed gets no
         * answer.
         */
        @JavascriptInterface
        public void validateUsername(String data) {
            String message = "validateUsername " + data;
            String emailaddress;
            String username;
            try {
                if (owner != null) {
                    JSONObject _JSON_data = getContent(data);
                    emailaddress = _JSON_data.optString("emailAddress");
                    username = _JSON_data.optString("username");
                    checkUsernameAvailability(username, emailaddress);
                }
            } catch (Exception ex) {
            }

        }


        /**
         * Passes the raw message straight to analytics without parsing it here and without posting
         * a result.
         */
        @JavascriptInterface
        public void sendAnalytics(final String data) {

            String message = "sendAnalytics " + data;
            AnalyticsLogger.reportJsonEvent(data);

        }

        /**
         * Fetches all synced settings on the pool thread and posts one result. An empty body or
         * "[]" posts null. A body whose filtered global settings come back null or "[]" posts
         * {success:true}. Otherwise the filtered list is posted, and stringsById is rebuilt from
         * the full body for syncSettingsClient.
         */
        @JavascriptInterface
        public void getAllDevices(final String data) {
            Blue.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    ApiResponse2 response = InfraBridge.getAllSyncSettings();
                    String result;
                    if (StringUtils.isEmpty(response.body) || response.body.equals("[]")) {
                        result = null;
                    } else {
                        result = AccountSettingsSync.filterGlobalSettings(response.body);
                        if (result == null || result.equals("[]"))
                            result = "{success:true}";
                        else
                            stringsById = AccountSettingsSync.groupByUid(response.body);
                    }
                    // Copied into a final local so the UI-thread runnable can capture it.
                    final String jsonObject = result;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Checked here even though postJsResult posts to the UI thread again
                            // and checks webView once more there.
                            if (MagicSyncComponent.this.webView != null) {
                                MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, jsonObject);
                            }
                        }
                    });

                }
            });

        }


        /**
         * Applies every stored settings entry for the page's uid, on the pool thread. It needs a
         * prior getAllDevices that filled stringsById; otherwise a single failure is posted. Each
         * entry names an email and a category. accountSettings and globalSettings entries fetch
         * their settings through InfraBridge.verifyUsername and apply them, and a failed fetch
         * posts a failure and moves on to the next entry.
         */
        @JavascriptInterface
        public void syncSettingsClient(final String data) {

            String message = "syncSettingsClient " + data;
            try {
                // The uid is read before any work is scheduled. A message without a uid throws
                // JSONException, which is dropped without posting anything.
                final int uid = getContent(data).getInt("uid");
                Blue.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (owner != null) {
                            try {
                                // stringsById is written by getAllDevices in another pool task;
                                // this reads whatever list was stored last.
                                String storedDevices = stringsById != null ? stringsById.get(uid) : null;
                                if (storedDevices == null) {
                                    throw new JSONException("No device list stored for uid " + uid);
                                }
                                JSONArray jsonArray = new JSONArray(
                                        storedDevices);
                                // Entries are handled in order and independently. An entry missing
                                // email or category throws inside the inner try and is skipped
                                // without any post.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject jsonObject = jsonArray
                                                .getJSONObject(i);
                                        String email = jsonObject.getString("email");
                                        String category = jsonObject.getString("category");

                                        // Any category other than these two makes no request but
                                        // still reaches the success post below.
                                        if (category.equals("accountSettings")) {
                                            // For account settings, the entry's email is sent with
                                            // the uid. A 200 body is parsed as a JSON object and
                                            // applied through AccountSettingsSync, with the owner
                                            // as context.
                                            ApiResponse2 response = InfraBridge.verifyUsername("accountSettings", email, uid);
                                            if (response.statusCode == 200) {
                                                AccountSettingsSync.applyAccountSettings(owner, new JSONObject(response.body));
                                            } else {
                                                String error = "SyncSettings failed to apply the account settings" + response.error;
                                                // The failure is posted straight from this pool
                                                // thread; postJsResult moves the script call onto
                                                // the UI thread itself.
                                                MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, "{success:false}");
                                                continue;
                                            }
                                        } else if (category.equals("globalSettings")) {
                                            // Marked before the request, so it stays true even
                                            // when the fetch below fails.
                                            globalSettingsApplied = true;
                                            // Global settings are fetched without an email.
                                            ApiResponse2 response = InfraBridge.verifyUsername("globalSettings", null, uid);
                                            if (response.statusCode == 200) {
                                                AccountSettingsSync.applyGlobalSettings(new JSONObject(response.body));
                                            } else {
                                                String error = "SyncSettings failed to apply global settings " + response.error;
                                                MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, "{success:false}");
                                                continue;
                                            }
                                        }
                                        // Success is posted once per array entry, after that
                                        // entry's request has succeeded, on the UI thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // With three entries where only the second fetch
                                                // fails, the page receives three resolve calls: two
                                                // successes and one failure.
                                                MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, "{success:true}");
                                            }
                                        });
                                    } catch (Exception ex) {

                                    }

                                }
                                // Returning here skips the final failure post. That post is
                                // reached only when no list is stored or the stored string
                                // cannot be parsed as an array.
                                return;

                            } catch (JSONException ex) {

                            }

                            MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, "{success:false}");
                        }
                    }
                });
            } catch (JSONException ex) {

            }
        }

        /**
         * Unlinks the device with the page's uid for the current Blue user. When offline, it posts
         * the CONN_ERR102 error and stops. Otherwise the pool thread posts the body on status 200
         * and the error text on any other status.
         */
        @JavascriptInterface
        public void unlinkDeviceSettingsClient(final String data) {
            try {
                if (rejectIfOffline())
                    return;
                final int uid = getContent(data).getInt("uid");
                Blue.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiResponse2 response = InfraBridge.unlinkDevice(Blue.getBlueUserId(), uid);
                        if (response.statusCode == 200) {
                            MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, response.body);
                        } else {
                            MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, response.error);
                        }
                    }
                });
            } catch (JSONException ex) {
                // Reached when errorJson inside rejectIfOffline or the uid lookup throws
                // JSONException.
                MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, "{success:false}");
            }
        }


        /**
         * Starts generating a sync code, posting the CONN_ERR102 error instead when offline. The
         * message is parsed as JSON only as a check. Text that is not a JSON object throws, the
         * exception is dropped, and neither the analytics report nor the request runs.
         */
        @JavascriptInterface
        public void requestSyncCode(String data) {
            try {
                if (rejectIfOffline()) return;
                JSONObject _JSON_data = new JSONObject(data);
                AnalyticsLogger.reportMagicSyncGenerateClicked();

                String message = "requestSyncCode " + data;
                // performSync makes the server call synchronously and posts its own result, so it
                // runs here on the pool thread.
                Blue.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        performSync();
                    }
                });
            } catch (Exception ex) {
            }
        }


        /**
         * Signs in the account named in the page's message: op_id at the top level, and addr,
         * authType and host_type under content. On the pool thread it first refreshes
         * accountKeysByEmail. A known address reopens that account's setup, and a password account
         * gets the password dialog. The four OAuth host types start their setup activity with
         * op_id as the request code, and gmail is answered at once as a cancelled result.
         */
        @JavascriptInterface
        public void authAccount(String data) {
            String message = "authAccount " + data;
            try {
                JSONObject responseJson = new JSONObject(data);
                // getString throws for a missing key, so all four fields are required. Any failure
                // lands in the catch below before any work is scheduled.
                final String op_id = responseJson.getString("op_id");
                final JSONObject content = getContent(data);

                final String email = content.getString("addr");
                final String authType = content.getString("authType");
                final String hostType = content.getString("host_type");

                Blue.getThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        BluePreferences mPreferences = BluePreferences.getPreferences(owner);
                        // Refreshed on every call, so an account added since the previous call is
                        // found by its address.
                        MagicSyncComponent.invokeApplyPreferences(MagicSyncComponent.this, mPreferences);

                        // Matching is by the exact address text stored in the account list.
                        // Nothing is posted to the page on this path.
                        if (accountKeysByEmail.containsKey(email)) {
                            String uuid = accountKeysByEmail.get(email);
                            AccountReauthHelper.launchAccountSetup(mPreferences.getAccount(uuid), owner,
                                    false, false, false, false, true);
                            return;
                        }

                        if (authType.equals("password")) {
                            // A null account tells showPasswordDialog to add a new account from
                            // content instead of re-authenticating a stored one.
                            MagicSyncComponent.this.showPasswordDialog(null, content);
                            return;
                        }


                        Intent intent = null;

                        switch (hostType) {
                            case "gmail":
                                // gmail gets a synthetic cancelled result carrying the
                                // "provider_not_supported" action. With op_id 5 it reaches
                                // onActivityResult's last branch, and the page gets
                                // {success:false}. With op_id 1211 it hits the 1211 branch, which
                                // finds neither extra and resolves with null.
                                Intent unsupportedResult = new Intent();
                                unsupportedResult.setAction("provider_not_supported");
                                onActivityResult(Integer.valueOf(op_id), RESULT_CANCELED, unsupportedResult);

                                return;
                            case "aol":
                                intent = new Intent(webView.getContext(), AccountSetupOAuthAOL.class);
                                break;
                            case "outlook":
                                intent = new Intent(webView.getContext(), AccountSetupOAuthOutlook.class);
                                break;
                            case "office365":
                                intent = new Intent(webView.getContext(), AccountSetupOAuthOffice365.class);
                                break;
                            case "yahoo":
                                intent = new Intent(webView.getContext(), AccountSetupOAuthYahoo.class);
                                break;
                        }
                        // op_id doubles as the request code, so the answer arrives in
                        // onActivityResult under the same number. The same number also travels in
                        // the "request" extra.
                        int operationID = Integer.parseInt(op_id);
                        // An unknown host type leaves intent null, so nothing is started and
                        // nothing is posted.
                        if (intent != null) {
                            intent.putExtra("SHOULD_OPEN_OAUTH",true);
                            intent.putExtra("EXTRA_EMAIL", email);
                            intent.putExtra("request", operationID);
                            startActivityForResult(intent, operationID);
                        }
                    }
                });
            } catch (Exception ex) {
                // Posting first sets lastResult, so the analytics call below reports
                // {success:false} as the last result.
                MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, "{success:false}");
                AnalyticsLogger.reportMagicSyncReauthResult(
                        false, MagicSyncComponent.getLastResult(MagicSyncComponent.this), ex);


            }

        }


        /**
         * When offline, posts {"success":false,"code":"CONN_ERR102"} to the page and returns true
         * so the caller stops. When online, it posts nothing. Callers run it on either the bridge
         * thread or the pool thread.
         */
        public final boolean rejectIfOffline() throws JSONException {
            if (!UiUtils.isOnline(AppContext.get())) {
                MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, errorJson("CONN_ERR102").toString());
                return true;
            }
            return false;
        }


        /**
         * Returns the message's "content" object, or null when the text is not a JSON object or
         * has no content object. Callers that use the result without a null check end in an
         * exception.
         */
        public final JSONObject getContent(String data) {
            JSONObject _JSON_data = null;
            JSONObject content = null;

            try {
                _JSON_data = new JSONObject(data);

                content = _JSON_data.getJSONObject("content");
                return content;
            } catch (JSONException ex) {
                return null;

            }

        }


        /**
         * Asks the server whether a username is free, running the offline check on the pool thread
         * as well. Status 200 posts the body, or the error text when the body is null. Other
         * statuses post the error, and an exception posts {success:false}.
         */
        public final void checkUsernameAvailability(final String username, final String emailaddress) {
            Blue.getThreadPool().execute(new Runnable() {

                @Override
                public void run() {

                    try {
                        if (rejectIfOffline()) return;
                        AnalyticsLogger.reportMagicSyncUsernameFlow("validateUsername start", username, emailaddress);
                        ApiResponse2 response = InfraBridge.validateUsername(username);
                        if (response.statusCode == 200) {
                            if (response.body != null) {
                                MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, response.body);

                            } else {
                                MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, response.error);

                            }
                        } else {
                            MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, response.error);

                        }

                    } catch (Exception ex) {

                        MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, "{success:false}");
                    }
                }
            });

        }

        /**
         * Example: code CONN_ERR102 gives {"success":false,"code":"CONN_ERR102"}.
         */
        public final JSONObject errorJson(String code) throws JSONException {
            JSONObject error = new JSONObject();
            error.put("success", false);
            error.put("code", code);
            return error;
        }


        /**
         * Same flow as checkUsernameAvailability, with username and email address going to
         * verifyUsernameAndEmail. Status 200 posts the body, or the error when there is no body;
         * any other status posts the error, and an exception posts {success:false}.
         */
        public final void verifyUsernameAndPin(final String username, final String emailaddress, final String pin) {
            Blue.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (rejectIfOffline()) return;
                        AnalyticsLogger.reportMagicSyncUsernameFlow("verifyUsername start", username, emailaddress);
                        ApiResponse2 response = InfraBridge.verifyUsernameAndEmail(username, emailaddress);
                        if (response.statusCode == 200) {
                            if (response.body != null) {
                                MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, response.body);

                            } else {
                                MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, response.error);
                            }
                        } else {
                            MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, response.error);
                        }

                    } catch (Exception ex) {

                        MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, "{success:false}");
                    }
                }
            });

        }

        /**
         * Joins this device to a sync group using the code and username under content. When
         * offline, it posts CONN_ERR102. A missing code or username throws before any work starts
         * and posts nothing.
         */
        @JavascriptInterface
        public void verifySyncCode(String data) {
            try {
                String message = "requestVerifyCode " + data;
                if (rejectIfOffline()) return;

                JSONObject _JSON_data = getContent(data);
                final String code = _JSON_data.getString("code");
                final String username = _JSON_data.getString("username");

                Blue.getThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        ApiResponse2 response = InfraBridge.requestJoinDevices(Blue.getBlueUserId(), username, code);
                        try {
                            if (response.body != null) {
                                // Success for analytics is read from the "status" number inside
                                // the body, not from the HTTP status. A body {"status":200} counts
                                // as success and reports no details, while {"status":400} reports
                                // the body as the failure detail. A body without status throws,
                                // which skips only the analytics.
                                boolean didSuccess = new JSONObject(response.body).getInt("status") == 200;
                                AnalyticsLogger.reportMagicSyncVerifyCode(
                                        didSuccess,
                                        didSuccess ? null : response.body,
                                        false);
                            } else {
                                // With no body, the error text is reported and the last flag is
                                // true, as in performSync's failure report.
                                AnalyticsLogger.reportMagicSyncVerifyCode(
                                        false,
                                        response.error,
                                        true);
                            }
                        } catch (JSONException ex) {
                        }
                        // The page gets the body when there is one, else the error, in either case
                        // only when it parses as a JSON object.
                        deliverResult(response.body, response.error);
                        // Logged after delivery, whatever the outcome.
                        AnalyticsLogger.reportMagicSyncVerifyCodeEntered(username, code);
                    }
                });

            } catch (JSONException ex) {

            }

        }


        /**
         * Requests a new sync code for the current user, using the stored username as handle, on
         * the caller's thread; requestSyncCode calls it from the pool. For analytics, success
         * means no error and a body, and the body's "code" is logged.
         */
        public final void performSync() {
            try {
                String handle = null;
                // handle starts null, so this branch always runs and the stored username is used;
                // that username may itself be null when none was saved.
                if (StringUtils.isEmpty(handle)) {
                    handle = getUsername();
                }
                ApiResponse2 response = InfraBridge.requestSyncDevices(Blue.getBlueUserId(), handle);
                if (response.error == null && response.body != null) {
                    // A body without a code field throws here. The catch then hands the exception
                    // text to deliverResult, which posts only text that parses as a JSON object.
                    AnalyticsLogger.reportMagicSyncGenerate(true, new JSONObject(response.body).getString("code"), null, false);
                } else {
                    AnalyticsLogger.reportMagicSyncGenerate(false, null, response.error, true);
                }
                // The body is passed, and the error is used when there is no body.
                deliverResult(response.body, response.error);
            } catch (Exception ex) {
                String error = ex.toString();
                deliverResult(null, error);
            }

        }


        /**
         * Posts the body if it is not null, else the error, after parsing it as a JSON object and
         * serializing it back. A body "[1]" or an error "timeout" fails to parse, and nothing is
         * posted. When both are null, nothing is posted either.
         */
        public final void deliverResult(String body, String error) {
            try {
                if (body != null) {
                    JSONObject response = new JSONObject(body);

                    MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, response.toString());
                } else if (error != null) {
                    JSONObject parsedError = new JSONObject(error);

                    MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, parsedError.toString());
                }
            } catch (JSONException ex) {
            }
        }


    }



    /**
     * Registers a receiver for local "retrieve_user_details" broadcasts (the account-setup answer)
     * that forwards each one to handleIntent. onDestroy unregisters this same receiver instance.
     */
    public final void initSyncReceiver() {

        // A new receiver is created on each call, while onDestroy unregisters only the one held in
        // syncReceiver.
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                invokeHandleIntent(MagicSyncComponent.this, intent);
            }
        };
        // LocalBroadcastManager only carries broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter("retrieve_user_details"));
    }

    /**
     * The script run once the page has loaded: the scenario the page opens with and its texts in
     * the user's language.
     */
    public final String buildSyncScript() {
        // readScenario must run first so currentScenario is set before it is quoted. A launch
        // without the extra yields window.scenario = "settings"; followed by window.strings and
        // the collected texts.
        readScenario();
        return "window.scenario = " + JSONObject.quote(currentScenario) + ";"
                + " window.strings = " + buildStringsJson() + ";";
    }

    public final void readScenario() {
        currentScenario = getIntent().hasExtra("magic_sync_scenario") ? getIntent().getStringExtra("magic_sync_scenario") : "settings";
    }


    /**
     * Adds one entry per account. A later account with an equal address overwrites an earlier one,
     * and entries are never removed here.
     */
    public final void loadAccountKeys(BluePreferences mPreferences) {
        List<MailAccount> accounts = mPreferences.getAccounts();
        for (MailAccount account : accounts) {
            accountKeysByEmail.put(account.getEmail(), account.getUuid());
        }
    }

    /**
     * Runs the page's window.syncSettingsPromiseResolve on the UI thread, as WebView calls must
     * be; if the web view is gone, the result is dropped. toScriptValue first turns the value into
     * a valid script expression.
     */
    public final void resolveSyncPromise(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MagicSyncComponent.this.webView != null) {
                    String message = "syncSettingsPromiseResolve " + json;
                    MagicSyncComponent.this.webView.evaluateJavascript("window.syncSettingsPromiseResolve(" + toScriptValue(json) + ");", null);
                }
            }
        });
    }

    /**
     * Turns a response string into a script expression. Null becomes null, text that parses as a
     * JSON object or array is re-serialized, and anything else is quoted as a JSON string. For
     * example, "[]" parses as an array and stays [], while a plain message such as timeout becomes
     * "timeout".
     */
    private static String toScriptValue(String json) {
        if (json == null) {
            return "null";
        }
        try {
            return new JSONObject(json).toString();
        } catch (JSONException ex) {
        }
        try {
            return new JSONArray(json).toString();
        } catch (JSONException ex) {
        }
        return JSONObject.quote(json);
    }

    /**
     * Resolves the page with the body on status 200, and with the error text when that body is
     * null or the status differs. Any exception, such as from a null response, resolves with
     * {success:false}.
     */
    public final void resolveResponse(ApiResponse2 response) {
        try {
            if (response.statusCode == 200) {
                if (response.body != null) {
                    resolveSyncPromise(response.body);
                } else {
                    resolveSyncPromise(response.error);
                }
            } else {
                resolveSyncPromise(response.error);
            }
        } catch (Exception ex) {
            resolveSyncPromise("{success:false}");
        }
    }

    /**
     * Asks for a password on the UI thread and uses it in the background. With an account, it
     * re-authenticates that account under its stored user name. With null, it adds a new account
     * from content's addr and the password, with server settings built from content. Each way out
     * of the dialog posts a result to the page.
     */
    public final void showPasswordDialog(final MailAccount account, final JSONObject content) {
        final StringResolver strings = StringResolver.getInstance();
        final MagicSyncComponent activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText passwordInput = new EditText(activity);
                passwordInput.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // The password input variation masks the typed characters.
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                new AlertDialog.Builder(activity)
                        .setTitle(strings.getString("account_edit_password", R.string.account_edit_password))
                        .setView(passwordInput)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Backing out of the dialog counts as a failed sign-in.
                                MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, "{success:false}");
                            }
                        })
                        .setPositiveButton(strings.getString("okay_action", R.string.okay_action),
                                new DialogInterface.OnClickListener() {
                            @Override
                            @SuppressLint("StaticFieldLeak")
                            public void onClick(final DialogInterface dialog, int which) {
                                if (passwordInput != null && passwordInput.getText() != null) {
                                    final String password = passwordInput.getText().toString();
                                    // An empty password posts a failure and closes the dialog
                                    // without any request.
                                    if (StringUtils.isEmpty(password)) {
                                        MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, "{success:false}");
                                        dialog.dismiss();
                                        return;
                                    }
                                    final ProgressDialog progress = ProgressDialog.show(activity,
                                            StringResolver.getInstance().getString("password_change_title", R.string.password_change_title),
                                            StringResolver.getInstance().getString("password_change_message", R.string.password_change_message));
                                    // The request runs on the shared AsyncTask pool while the
                                    // progress dialog stays up; onPostExecute runs on the UI
                                    // thread and closes it.
                                    new AsyncTask<Void, Void, Boolean>() {
                                        @Override
                                        public Boolean doInBackground(Void... params) {
                                            ApiResponse2 response;
                                            if (account != null) {
                                                UserDetails details = new UserDetails(
                                                        account.getInfraAccount()._wireRep.credentials.username, password);
                                                response = InfraBridge.authenticateAccount(account.getUuid(), details);
                                            } else {
                                                JSONObject request = null;
                                                try {
                                                    // The address and password form one JSON object,
                                                    // which is sent as the request and also passed in
                                                    // for building the server settings.
                                                    request = new JSONObject().put("emailAddress", content.getString("addr"))
                                                            .put("password", password);
                                                } catch (JSONException ex) {
                                                }
                                                // The account type is passed as "other".
                                                response = InfraBridge.addAccount(request.toString(), "other",
                                                        AccountReauthHelper.buildServerSettingsJson(content, request));
                                            }
                                            // The page receives the raw response first, the body
                                            // on status 200 and the error otherwise, before the
                                            // user sees the result dialog.
                                            MagicSyncComponent.deliverResponse(MagicSyncComponent.this, response);
                                            Boolean success = Boolean.FALSE;
                                            try {
                                                if (response.body != null) {
                                                    // Success comes from the body's success boolean. A
                                                    // body {"success":true} shows the success text,
                                                    // while a null body or a body without success leaves
                                                    // the result false.
                                                    success = new JSONObject(response.body).getBoolean("success");
                                                }
                                            } catch (JSONException ex) {
                                            }
                                            return success;
                                        }

                                        @Override
                                        public void onPostExecute(Boolean success) {
                                            progress.dismiss();
                                            String resultMessage = success.booleanValue()
                                                    ? strings.getString("password_change_success", R.string.password_change_success)
                                                    : strings.getString("password_change_failure", R.string.password_change_failure);
                                            // Called for both outcomes, as the cancel button also
                                            // does; account is null when a new account was being
                                            // added.
                                            AccountReauthHelper.finishReauth(account);
                                            new AlertDialog.Builder(activity)
                                                    .setTitle(strings.getString("account_edit_password", R.string.account_edit_password))
                                                    .setMessage(resultMessage)
                                                    .setPositiveButton(strings.getString("okay_action", R.string.okay_action),
                                                            new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface resultDialog, int resultWhich) {
                                                            resultDialog.dismiss();
                                                        }
                                                    }).show();
                                            // The password dialog is closed only now, behind the
                                            // result dialog that was just shown.
                                            dialog.dismiss();
                                            // Posted after each attempt, whether or not it
                                            // succeeded.
                                            EventBus.getDefault().post(new AccountChangedEvent());
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);
                                    return;
                                }
                                // Reached only when the input or its text is null.
                                MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, "{success:false}");
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(strings.getString("cancel_action", R.string.cancel_action),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Cancelling also posts a failure to the page.
                                AccountReauthHelper.finishReauth(account);
                                MagicSyncComponent.invokePostJsResult(MagicSyncComponent.this, "{success:false}");
                            }
                        }).show();
            }
        });
    }

    /**
     * Lists every local account as an object with its emailAddress and an empty problems array,
     * and records each address and uuid in accountKeysByEmail along the way.
     */
    public final JSONArray buildAccountsJson() {
        List<MailAccount> accounts = BluePreferences.getPreferences(this).getAccounts();
        JSONArray array = new JSONArray();

        try {
            for (MailAccount account : accounts) {
                accountKeysByEmail.put(account.getEmail(), account.getUuid());

                JSONObject itemJson = new JSONObject().put("emailAddress", account.getEmail()).put("problems", new JSONArray());
                array.put(itemJson);

            }

        } catch (JSONException ignoreJSONErrors) {
            //should not happen
            return array;
        }
        return array;
    }


    /**
     * Receives the results of OAuth setups started by authAccount, plus the synthetic gmail
     * result. RESULT_OK with action retrieve_user_details goes to handleRequestResult. A non-OK
     * result with request code 1211 resolves the page with the intent's response or error extra,
     * and any other non-OK result resolves with {success:false}.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The action is read without a null check, so an OK result must carry an intent with
            // an action; OK results with other actions post nothing.
            if (data.getAction().equals("retrieve_user_details")) {
                handleRequestResult(requestCode, data);

            }
        } else if (requestCode == 1211) {
            String result = null;
            // Without a data intent, this branch posts nothing; an intent lacking both extras
            // resolves with null.
            if (data != null) {
                if (data.hasExtra("response"))
                    result = data.getStringExtra("response");
                else if (data.hasExtra("error"))
                    result = data.getStringExtra("error");
                final String response = toScriptValue(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MagicSyncComponent.this.webView != null) {
                            MagicSyncComponent.this.webView.evaluateJavascript("window.syncSettingsPromiseResolve(" + response + ");", null);

                        }
                    }
                });
            }
        } else {
            // Posting goes through the UI thread because authAccount's gmail branch calls this
            // method from a pool thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MagicSyncComponent.this.webView != null) {
                        // The literal is a valid JavaScript object literal as written, so it skips
                        // toScriptValue.
                        MagicSyncComponent.this.webView.evaluateJavascript("window.syncSettingsPromiseResolve({success:false});", null);
                    }
                }
            });
        }
    }

    public final void handleIntentResult(Intent data) {
        // 0 when the broadcast carries no request id, which leads into the add-account branch of
        // handleRequestResult.
        int requestId = data.getIntExtra("request", 0);
        handleRequestResult(requestId, data);
    }

    /**
     * Request 1211 carries a finished answer in its response or error extra, which is passed to
     * the page. Any other id is treated as a finished sign-in. The UserDetails extra is turned
     * into JSON with Gson and added through InfraBridge on the pool thread. The page then gets
     * {success:true}, or the response's error when the status is not 200.
     */
    public final void handleRequestResult(int requestId, Intent data) {
        if (requestId == 1211) {
            String result = null;
            if (data != null) {
                if (data.hasExtra("response"))
                    result = data.getStringExtra("response");
                else if (data.hasExtra("error"))
                    result = data.getStringExtra("error");
                // The response extra is preferred; the error extra is used only when response is
                // absent.
                final String response = toScriptValue(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MagicSyncComponent.this.webView != null) {
                            MagicSyncComponent.this.webView.evaluateJavascript("window.syncSettingsPromiseResolve(" + response + ");", null);

                        }
                    }
                });
            }
        } else {
            try {
                Gson mJsonSerializer = new Gson();

                // A missing extra gives null, which Gson writes as null. Parsing that text as a
                // JSONObject then throws, the exception is dropped, and nothing is posted.
                UserDetails mUserDetails = (UserDetails) data.getSerializableExtra("user_details");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", true);
                JSONObject jsonObjectIUserDetails = new JSONObject(
                        mJsonSerializer.toJson(mUserDetails, UserDetails.class));
                jsonObject.put("accountDetails", jsonObjectIUserDetails);
                // optString on the nested object returns its JSON text, so the account details
                // reach addAccount as a JSON string.
                final String accountDetails = jsonObject.optString("accountDetails");
                final String accountType = jsonObject.optString("accountType");
                final String host_info = jsonObject.optString("host_info");

                Blue.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiResponse2 response = InfraBridge.addAccount(accountDetails, accountType, host_info);
                        // Any status other than 200 goes through resolveResponse, which posts the
                        // error text.
                        if (response.statusCode != 200) {
                            MagicSyncComponent.invokeHandleResponse(MagicSyncComponent.this, response);
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (MagicSyncComponent.this.webView != null) {
                                    MagicSyncComponent.this.webView.evaluateJavascript("window.syncSettingsPromiseResolve({success:true});", null);

                                }

                            }
                        });


                    }
                });

            } catch (JSONException ex) {
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // buildSyncScript runs here, before super.onCreate, so the scenario and strings are read
        // from the launch intent when the page setup is handed over together with a new JsBridge.
        super.initWebPage("magic_sync",
                buildSyncScript()
                , "leftHeaderClick", new JsBridge(this), R.layout.web_view_page);
        super.onCreate(savedInstanceState);
        setupWebView();

        // Registered last, after the web view setup; onDestroy removes it.
        initSyncReceiver();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, using the receiver held in syncReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        super.onDestroy();
    }
}
