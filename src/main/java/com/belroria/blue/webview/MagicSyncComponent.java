package com.belroria.blue.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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

/**
 * Activity running the Magic Sync flow and passing results back to its web content.
 */
public class MagicSyncComponent extends ComponentActivity 
{

    /**
     * These keys name values already saved on devices. Renaming PREF_KEY_USERNAME or
     * PREF_KEY_EMAIL makes existing values unreadable, and saveUsername would then accept a new
     * username again.
     */
    private static final String EXTRA_SCENARIO = "magic_sync_scenario";
    private static final String PREF_KEY_USERNAME = "magic_sync_username";
    private static final String PREF_KEY_EMAIL = "magic_sync_primary_email";

    public String currentScenario;
    public boolean globalSettingsApplied;
    /**
     * Keyed by email string as given. Two spellings of the same address, for example differing in
     * case, are separate entries.
     */
    public Map<String, String> accountKeysByEmail = new HashMap<>();
    public Map<Integer, String> stringsById;
    public BroadcastReceiver syncReceiver;

    /**
     * Starts as null. getLastResult returns null until something assigns it.
     */
    public String lastResult = null;

    /**
     * These static helpers forward to instance members without checks. A null component throws
     * NullPointerException.
     */
    public static void invokePostJsResult(MagicSyncComponent component, String result) {
        component.postJsResult(result);
    }

    public static void invokeApplyPreferences(MagicSyncComponent component, BluePreferences preferences) {
        component.applyPreferences(preferences);
    }

    public static void invokeApplyAccountSettings(MagicSyncComponent component, MailAccount account, JSONObject settings) {
        component.applyAccountSettings(account, settings);
    }

    public static String getLastResult(MagicSyncComponent component) {
        return component.lastResult;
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
        // The scenario travels as a String extra under EXTRA_SCENARIO. A null scenarioName is
        // stored as null, and the extra is still present.
        Intent intent = new Intent(context.getApplicationContext(), MagicSyncComponent.class);
        intent.putExtra(EXTRA_SCENARIO, scenarioName);
        return intent;
    }

    public static JSONObject buildStringsJson() {
        JSONObject strings = new JSONObject();
        // Each lookup runs in sequence. If one throws, every key after it is missing from the
        // result, not just the failing one.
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
            // The formatted variants fill the resource's placeholder with the app name. For these
            // keys the text depends on getAppName() as well as the resource.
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

            strings.put("settings_application_settings", sr.getString("settings_application_settings", R.string.settings_application_settings));
            // The JSON key and the resource name differ here. The key is what readers of this
            // object see, so it stays as it is even though the text comes from
            // settings_manage_account.
            strings.put("settings_advanced_account_settings", sr.getString("settings_manage_account", R.string.settings_manage_account));
            strings.put("finish_bottom_text", sr.getString("magic_sync_finish_bottom_text", R.string.magic_sync_finish_bottom_text));
            // This key contains spaces and a dash. Any reader must ask for it with exactly this
            // spelling.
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
            // Key spellings in this object are the lookup contract. Renaming a key, even to
            // correct its spelling, changes what a reader has to request.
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
            // The name passed to the resolver and the R.string id are spelled differently. The id
            // is what the compiler checks, while the name string is only matched at run time.
            strings.put("connection_error_1", sr.getString("magic_sync_cnnection_error_1", R.string.magic_sync_connection_error_1));
            strings.put("connection_error_2", sr.getString("magic_sync_cnnection_error_2", R.string.magic_sync_connection_error_2));
            strings.put("verification_error_body", sr.getString("magic_sync_verification_error_body", R.string.magic_sync_verification_error_body));
            strings.put("verification_error_title", sr.getString("magic_sync_verification_error_title", R.string.magic_sync_verification_error_title));
            strings.put("loader_text_linking_devices", sr.getString("magic_sync_loader_text_linking_devices", R.string.magic_sync_loader_text_linking_devices));
            // This key reuses the ios_username resource rather than a magic_sync one. Changing
            // that resource's text changes this label too.
            strings.put("account_setup_outgoing_username_label", sr.getString("ios_username", R.string.ios_username));

        } catch (Exception e) {
            // ignored; whatever was collected so far is returned
        }
        return strings;
    }

    /**
     * Returns null until saveUsername has both run and committed.
     */
    public static String getPrimaryEmail() {
        return BluePreferences.getInstance(AppContext.get()).getSharedPreferences().getString(PREF_KEY_EMAIL, null);
    }

    /**
     * Null here is what allows saveUsername to write. Once this is non-null, later usernames are
     * ignored.
     */
    public static String getUsername() {
        return BluePreferences.getInstance(AppContext.get()).getSharedPreferences().getString(PREF_KEY_USERNAME, null);
    }

    /**
     * Passes a server response to the web content: the body on status 200, the error text otherwise.
     */
    public static void deliverResponse(Activity activity, ApiResponse2 response) {
        // instanceof is false for null, so a null activity or any other Activity type is silently
        // ignored and nothing is posted.
        if (activity != null && activity instanceof MagicSyncComponent) {
            // A null response posts the same literal as deliverSuccess(false). Only status 200
            // counts as success. Any other code, including other 2xx codes, posts errorBody, which
            // may be null.
            String result = response != null ? response.statusCode == 200 ? response.body : response.errorBody : "{success:false}";
            ((MagicSyncComponent) activity).postJsResult(result);
        }
    }

    /**
     * Posts the same literal strings the web content receives from deliverResponse when no
     * response exists, so both paths look alike to the reader.
     */
    public static void deliverSuccess(Activity activity, boolean success) {
        if (activity != null && activity instanceof MagicSyncComponent) {
            String result = success ? "{success:true}" : "{success:false}";
            ((MagicSyncComponent) activity).postJsResult(result);
        }
    }

    /**
     * Stores the Magic Sync username and primary email in the background, unless a username is already stored.
     */
    public static void saveUsername(String username, String primaryEmail) {
        // A null or empty username stores nothing, and the email is dropped with it. primaryEmail
        // itself is never checked.
        if (StringUtils.isEmpty(username)) {
            return;
        }
        // The write happens on the pool, so this method returns before anything is stored.
        // getUsername() or getPrimaryEmail() called right after may still return null.
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BluePreferences preferences = BluePreferences.getInstance(AppContext.get());
                    // The stored values are write-once. After a username exists, later calls are
                    // dropped, including a different primaryEmail. Only the first pair is ever
                    // kept.
                    if (preferences.getSharedPreferences().getString(PREF_KEY_USERNAME, null) == null) {
                        SharedPreferences.Editor editor = preferences.getSharedPreferences().edit();
                        editor.putString(PREF_KEY_USERNAME, username);
                        // The email is written only alongside the first username. A null
                        // primaryEmail removes the key, because SharedPreferences treats
                        // putString(key, null) as remove.
                        editor.putString(PREF_KEY_EMAIL, primaryEmail);
                        // commit() blocks until the write reaches disk. That is acceptable here
                        // because this runs off the calling thread. Its boolean result is ignored.
                        editor.commit();
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
