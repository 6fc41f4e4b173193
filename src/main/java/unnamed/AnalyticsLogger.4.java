package unnamed;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.belroria.blue.Blue;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;

/**
 * Event-reporting helpers. Each static report method builds an event with createEvent, fills its
 * fields and passes it to Blue.getAnalyticsHelper(). Every method catches all exceptions, so a
 * reporting failure never reaches the caller and simply drops that event.
 */
public class AnalyticsLogger implements AnalyticsHub.AnalyticsListener {
    private final static String CACHE_CLEARED = "android_clear_cache";
    private final static String UNREAD_COUNT_CLEARED = "android_clear_unread_count";
    private final static String USER_CLUSTER_SELECTED = "android_cluster_avatar_press";
    private final static String USER_FACEBOOK_IMPORT_SELECTED = "android_facebook_import_selected";
    private final static String ENABLE_RTM_LOAD_FAILED = "android_rtm_load_failed";
    private final static String APP_SETTINGS_SHOWN = "android_settings_screen_entered";
    private final static String APP_AD_UNIT_SHOWN3 = "android_system_message_approved_third";
    private final static String APP_AD_UNIT_SHOWN = "android_system_message_shown";
    private final static String APP_AD_UNIT_PUSH_RECEIVED = "android_system_message_push_received";
    private final static String APP_AD_UNIT_TTL_PASSED = "android_system_message_ttl_passed";
    private final static String APP_AD_UNIT_CANCELED = "android_system_message_canceled";
    private final static String APP_AD_UNIT_SKIPPED_SHOW = "android_system_message_skipped_show";
    private final static String KEY_PURCHASE_UMG_FAILURE = "android_purchase_update_umg_failure";
    private final static String KEY_PURCHASE_UMG_SUCCESS = "android_purchase_update_umg_success";
    private final static String APP_KEY_PUSH_CHECK = "android_check_push_status";
    private final static String APP_KEY_PUSH_NON_VERIFIED_ACCOUNT = "android_push_non_verified_account";
    private final static String APP_KEY_PUSH_WRONG_ACCOUNT = "android_push_wrong_account";
    private final static String APP_KEY_PUSH_CHECK_LATE = "android_push_check_late_response";
    private final static String KEY_SYSTEM_NOTIF_DISMISSED = "android_system_notification_dismissed";
    private final static String APP_AD_UNIT_SHOWN_ENABLE = "android_enable_enhanced_filtering_popup_shown";
    private final static String APP_AD_UNIT_DECLINED_ENABLE = "android_enable_enhanced_filtering_popup_declined";
    private final static String APP_KEY_PUSH_CHECK2 = "android_push_check_result";
    private final static String ANDROID_CHANNEL_RECREATION = "android_channel_recreation";
    private final static String KEY_MAGIC_SYNC_LINK_CLICKED = "link_clicked";
    private final static String KEY_MAGIC_SYNC_OPENED = "magic_sync_opened";
    private final static String KEY_MAGIC_SYNC_GENERATE_FAILED = "magic_sync_generate_failed";
    private final static String KEY_MAGIC_SYNC_GENERATE_SUCCESS = "magic_sync_generate_success";
    private final static String KEY_MAGIC_SYNC_VERIFY_ENTERED = "magic_sync_verify_code_entered";
    private final static String KEY_MAGIC_SYNC_REAUTH_CLICKED = "magic_sync_account_status_popup_reauth_clicked";
    private final static String KEY_MAGIC_SYNC_REAUTH_SUCCESS = "magic_sync_account_status_popup_reauth_success";
    private final static String KEY_MAGIC_SYNC_REAUTH_FAILED = "magic_sync_account_status_popup_reauth_failed";
    private final static String KEY_PUSH_PROXY_CLIENT_ENABLE = "push_proxy_client_enable";
    private final static String KEY_PUSH_PROXY_CLIENT_DISABLE = "push_proxy_client_disable";
    private final static String MIGRATION_PASSED = "dm2_migration_device_data_passed_to_infra";
    private final static String MIGRATION_PASSED_FAILED = "dm2_migration_device_data_passed_to_infra_failed";
    private final static String MIGRATION_CONTROL_0_FAILED = "dm2_migration_device_data_control_0_passed_to_infra_failed_2";
    private final static String MIGRATION_PASSED_STARTED = "dm2_migration_device_data_passed_started";
    private final static String MIGRATION_CONTROL_6_AFTER_SAVE = "dm2_migration_device_data_control_6_reached_end_after_save_preferences";
    private final static String MIGRATION_CONTROL_5_BEFORE_SAVE = "dm2_migration_device_data_control_5_reached_end_before_save_preferences";
    private final static String MIGRATION_WEBVIEW_REINIT = "dm2_migration_re_init_webview";

    public static final Object CLASS_LOCK = new Object();
    public AnalyticsSender sender;
    public int status = -1;
    public final Object lock = new Object();
    public final Context context;
    public final AnalyticsStorage storage;

    /**
     * Appends the analytics path and query to the base URL. URI.create throws
     * IllegalArgumentException if the combined string is not a valid URI, and this method does not
     * catch it.
     */
    public static final URI getAnalyticsUri() {
        return URI.create(AccountReauthHelper.getBaseUrl() + "/analytics?ver=1.0");
    }

    public static AnalyticsSender getSender(AnalyticsLogger logger) {
        return logger.sender;
    }

    /**
     * Adds the premium state fields to an existing event. It reads the PremiumManager singleton
     * once per field, so if that state changes between calls, the values may come from different
     * moments.
     */
    public static void addPremiumInfo(AnalyticsEvent event) {
        event.put("has_premium", PremiumManager.getInstance().hasPremium());
        event.put("daily_count", PremiumManager.getInstance().getDailyCount());
        event.put("daily_limit", PremiumManager.getInstance().getDailyLimit());
        event.put("is_country_allowed_basic", PremiumManager.getInstance().isCountryAllowedBasic());
        event.put("functional_area", FunctionalArea.PREMIUM.getCode());
        event.put("plat", 1);
    }

    public static void reportEnhancedFilteringPopupShown(String message) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_SHOWN_ENABLE, EventSeverity.ERROR, 2);
            event.put("origin", message);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportFacebookImportSelected(String email) {
        try {
            AnalyticsEvent event = createEvent(USER_FACEBOOK_IMPORT_SELECTED, EventSeverity.VERBOSE, 2);
            event.put("email", email);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportPurchaseUmgFailure(String purchaseItemId, String error) {
        try {
            AnalyticsEvent event = createEvent(KEY_PURCHASE_UMG_FAILURE, EventSeverity.WARNING, 2);
            event.put("purchase_item_id", purchaseItemId);
            event.put("error", error);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportPurchaseUmgSuccess(String purchaseItemId) {
        try {
            AnalyticsEvent event = createEvent(KEY_PURCHASE_UMG_SUCCESS, EventSeverity.WARNING, 2);
            event.put("purchase_item_id", purchaseItemId);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The message fields are sent as one nested value under "sys_message_original_v2", not as
     * separate event fields.
     */
    public static void reportSystemMessageApproved2(String messageId, int priority, String title, String text, String buttonType, String buttonText, boolean isPersistent) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_SHOWN3, EventSeverity.VERBOSE, 2);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("id", messageId);
            dataMap.put("type", priority);
            dataMap.put("title", title);
            dataMap.put("text", text);
            dataMap.put("btn_type", buttonType);
            dataMap.put("btn_text", buttonText);
            dataMap.put("persistent", isPersistent);
            // If serialization throws or returns null, the raw map is stored instead. The key is
            // therefore always present, holding either a JSON string or a Map, and readers must
            // accept both forms.
            String jsonRepresentation = null;
            try {
                JsonSerializer jsonSerializer = new JsonSerializer();
                jsonRepresentation = jsonSerializer.toJson(dataMap);
            } catch (Exception e) {
                // ignore
            }

            if (jsonRepresentation != null) {
                event.put("sys_message_original_v2", jsonRepresentation);
            } else {
                event.put("sys_message_original_v2", dataMap);
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportSystemMessageCanceled(String messageId, int priority, String title, String text, String buttonText, boolean isPersistent) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_CANCELED, EventSeverity.VERBOSE, 2);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("id", messageId);
            dataMap.put("type", priority);
            dataMap.put("title", title);
            dataMap.put("text", text);
            dataMap.put("btn_text", buttonText);
            dataMap.put("persistent", isPersistent);
            String jsonRepresentation = null;
            try {
                JsonSerializer jsonSerializer = new JsonSerializer();
                jsonRepresentation = jsonSerializer.toJson(dataMap);
            } catch (Exception e) {
                // ignore
            }

            if (jsonRepresentation != null) {
                event.put("sys_message_original_v2", jsonRepresentation);
            } else {
                event.put("sys_message_original_v2", dataMap);
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The third button is optional. It is serialized only when non-empty, while the main and
     * second button texts are always included, even when null.
     */
    public static void reportSystemMessageShown(String messageId, int priority, String title, String text, String mainButtonText, String secondButtonText, String thirdButtonText, boolean isPersistent) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_SHOWN, EventSeverity.VERBOSE, 2);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("id", messageId);
            dataMap.put("type", priority);
            dataMap.put("title", title);
            dataMap.put("text", text);
            dataMap.put("main_btn_text", mainButtonText);
            dataMap.put("second_btn_text", secondButtonText);
            // A null or empty third button text leaves the "third_btn_text" key out of the map
            // entirely.
            if (!TextUtil.isEmpty(thirdButtonText)) {
                dataMap.put("third_btn_text", thirdButtonText);
            }
            dataMap.put("persistent", isPersistent);
            String jsonRepresentation = null;

            try {
                JsonSerializer jsonSerializer = new JsonSerializer();
                jsonRepresentation = jsonSerializer.toJson(dataMap);
            } catch (Exception e) {
                // ignore
            }

            if (jsonRepresentation != null) {
                event.put("sys_message_original_v2", jsonRepresentation);
            } else {
                event.put("sys_message_original_v2", dataMap);
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * Same nested payload as the other system-message events, plus a reason.
     */
    public static void reportSystemMessageSkippedShow(String messageId, int priority, String title, String text, String buttonText, boolean isPersistent, String reason) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_SKIPPED_SHOW, EventSeverity.VERBOSE, 2);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("id", messageId);
            dataMap.put("type", priority);
            dataMap.put("title", title);
            dataMap.put("text", text);
            dataMap.put("btn_text", buttonText);
            dataMap.put("persistent", isPersistent);
            String jsonRepresentation = null;

            try {
                JsonSerializer jsonSerializer = new JsonSerializer();
                jsonRepresentation = jsonSerializer.toJson(dataMap);
            } catch (Exception e) {
                // ignore
            }

            if (jsonRepresentation != null) {
                event.put("sys_message_original_v2", jsonRepresentation);
            } else {
                event.put("sys_message_original_v2", dataMap);
            }

            // The reason goes on the event itself, outside the serialized map. It is not part of
            // "sys_message_original_v2".
            event.put("reason", reason);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * Same nested payload as reportSystemMessageShown, without the third button and with the
     * message TTL added.
     */
    public static void reportSystemMessageTtlPassed(String messageId, int priority, String title, String text, String mainButtonText, String secondButtonText, boolean isPersistent, long messageTtl) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_TTL_PASSED, EventSeverity.VERBOSE, 2);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("id", messageId);
            dataMap.put("type", priority);
            dataMap.put("title", title);
            dataMap.put("text", text);
            dataMap.put("main_btn_text", mainButtonText);
            dataMap.put("second_btn_text", secondButtonText);
            dataMap.put("persistent", isPersistent);
            // This is integer division on a long and truncates toward zero. For example, 90500
            // becomes 90 and 999 becomes 0.
            dataMap.put("ttl", messageTtl / 1000);
            String jsonRepresentation = null;

            try {
                JsonSerializer jsonSerializer = new JsonSerializer();
                jsonRepresentation = jsonSerializer.toJson(dataMap);
            } catch (Exception e) {
                // ignore
            }

            if (jsonRepresentation != null) {
                event.put("sys_message_original_v2", jsonRepresentation);
            } else {
                event.put("sys_message_original_v2", dataMap);
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * The push payload is copied into the nested map after "id" is set. A payload key named "id"
     * therefore replaces the priority value stored there.
     */
    public static void reportSystemMessagePushReceived(int priority, Map<String, String> data) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_PUSH_RECEIVED, EventSeverity.VERBOSE, 2);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("id", priority);

            // A null or empty payload leaves only "id" in the map.
            if (data != null && !data.isEmpty()) {
                Set<String> keys = data.keySet();
                if (keys != null) {
                    for (String key : keys) {
                        String value = data.get(key);
                        dataMap.put(key, value);
                    }
                }
            }

            String jsonRepresentation = null;

            try {
                JsonSerializer jsonSerializer = new JsonSerializer();
                jsonRepresentation = jsonSerializer.toJson(dataMap);
            } catch (Exception e) {
                // ignore
            }

            if (jsonRepresentation != null) {
                event.put("sys_message_original_v2", jsonRepresentation);
            } else {
                event.put("sys_message_original_v2", dataMap);
            }

            event.put("battery", Blue.getBatteryPercentage());
            // "background" is checked first. If the app is neither in the background nor alive,
            // the default "killed" remains.
            String state = "killed";

            if (Blue.isInBackground()) {
                state = "background";
            } else if (Blue.isAlive()) {
                state = "forground";
            }

            event.put("app_state", state);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Records the old and new push registration tokens together with the outcome of the filter-set
     * step passed in by the caller.
     */
    public static void reportPushStatusCheck(String oldUnregisteredToken, String newRegisteredToken, boolean filterSetResult, String message) {
        try {
            AnalyticsEvent event = createEvent(APP_KEY_PUSH_CHECK, EventSeverity.VERBOSE, 2);
            event.put("registration_id_old", oldUnregisteredToken);
            event.put("registration_id_new", newRegisteredToken);
            event.put("success", filterSetResult);
            event.put("description", message);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Reports one push round-trip check. The "request" block carries the sent id and time, and the
     * "response" block carries either the timing breakdown or a missed status.
     */
    public static void reportPushCheckResult(String messageId, long sentTime, boolean received, long messageReceivedTime, long messageProceedTime, long serverTime, String messageCenterId) {
        try {
            AnalyticsEvent event = createEvent(APP_KEY_PUSH_CHECK2, EventSeverity.VERBOSE, 2);
            Map<String, Object> deviceObj = new HashMap<>();

            DeviceInfo2 deviceInfo = Blue.getDeviceInfo();
            // The cached device info is rebuilt when its version code is non-positive or differs
            // from the running build, so the reported device id matches the current build.
            if (deviceInfo.getAppVersionCode() <= 0 || deviceInfo.getAppVersionCode() != Blue.getBuild()) {
                deviceInfo = AccountReauthHelper.buildDeviceInfo();
            }
            deviceObj.put("id", deviceInfo.getDeviceId());
            deviceObj.put("d_token", Blue.getRegistrationId());
            event.put("device_obj", deviceObj);

            Map<String, Object> request = new HashMap<>();
            request.put("id", messageId);
            request.put("ts", sentTime);
            event.put("request", request);

            Map<String, Object> response = new HashMap<>();
            Map<String, Object> receivedData = new HashMap<>();
            // A missed message still sends an empty "received" map, so the key is always present.
            if (received) {
                receivedData.put("ts", messageReceivedTime);
                receivedData.put("gc", messageCenterId);
                // The three partial lags always add up to lag_end2end. For example, sent 1000,
                // server 1200, processed 1500 and received 1800 give to_server 200, processing 300
                // and push 300, which total 800. The timestamps come from different sources, so
                // any lag can be negative.
                receivedData.put("lag_end2end", messageReceivedTime - sentTime);
                receivedData.put("lag_to_server", serverTime - sentTime);
                receivedData.put("lag_processing", messageProceedTime - serverTime);
                receivedData.put("lag_push", messageReceivedTime - messageProceedTime);
            }
            response.put("status", received ? "received" : "missed");
            response.put("received", receivedData);
            event.put("response", response);

            event.put("v", 1);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * This is the variant for a check result that arrives after the check was reported. It has no
     * "request" block, the message id moves into "response", and the timing fields are always
     * filled.
     */
    public static void reportPushCheckLateResponse(String messageId, long sentTime, long messageReceivedTime, long messageProceedTime, long serverTime, String messageCenterId) {
        try {
            AnalyticsEvent event = createEvent(APP_KEY_PUSH_CHECK_LATE, EventSeverity.VERBOSE, 2);
            Map<String, Object> deviceObj = new HashMap<>();

            // Same rule as in reportPushCheckResult: the device info is rebuilt when the cached
            // version code is non-positive or does not match the running build.
            DeviceInfo2 deviceInfo = Blue.getDeviceInfo();
            if (deviceInfo.getAppVersionCode() <= 0 || deviceInfo.getAppVersionCode() != Blue.getBuild()) {
                deviceInfo = AccountReauthHelper.buildDeviceInfo();
            }
            deviceObj.put("id", deviceInfo.getDeviceId());
            deviceObj.put("d_token",  Blue.getRegistrationId());
            event.put("device_obj", deviceObj);

            Map<String, Object> response = new HashMap<>();
            Map<String, Object> receivedData = new HashMap<>();

            receivedData.put("ts", messageReceivedTime);
            receivedData.put("gc", messageCenterId);
            // Same decomposition as reportPushCheckResult: to_server plus processing plus push
            // equals end2end.
            receivedData.put("lag_end2end", messageReceivedTime - sentTime);
            receivedData.put("lag_to_server", serverTime - sentTime);
            receivedData.put("lag_processing", messageProceedTime - serverTime);
            receivedData.put("lag_push", messageReceivedTime - messageProceedTime);

            response.put("id", messageId);
            response.put("received", receivedData);
            event.put("response", response);

            event.put("v", 1);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportPushNonVerifiedAccount(int accountId, String accountEmail) {
        try {
            AnalyticsEvent event = createEvent(APP_KEY_PUSH_NON_VERIFIED_ACCOUNT, EventSeverity.VERBOSE, 2);
            event.put("account_id", accountId);
            event.put("address", accountEmail);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportPushWrongAccount(int accountId, boolean isStaging, String accountEmail) {
        try {
            AnalyticsEvent event = createEvent(APP_KEY_PUSH_WRONG_ACCOUNT, EventSeverity.VERBOSE, 2);
            event.put("account_id", accountId);
            event.put("staging", isStaging);
            event.put("address", accountEmail);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportMagicSyncOpened(String scnarioType) {
        try {
            AnalyticsEvent event = createEvent(KEY_MAGIC_SYNC_OPENED, EventSeverity.VERBOSE, 2);
            event.put("functional_area", FunctionalArea.MAGIC_SYNC.getCode());
            Blue.getAnalyticsHelper().submitEvent(event);

            event.put("scenario", scnarioType);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The event name depends on success. Error and code are included either way, and may be null.
     */
    public static void reportMagicSyncGenerate(boolean success, String code, String error, boolean important) {
        try {
            String statusKey = success ? KEY_MAGIC_SYNC_GENERATE_SUCCESS : KEY_MAGIC_SYNC_GENERATE_FAILED;
            AnalyticsEvent event = createEvent(statusKey, EventSeverity.VERBOSE, 2);
            // The caller decides whether this event is flagged important.
            event.setImportant(important);
            TextUtil.isEmpty(error);
            event.put("error", error);
            TextUtil.isEmpty(code);
            event.put("code", code);
            event.put("functional_area", FunctionalArea.MAGIC_SYNC.getCode());
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportMagicSyncVerifyCodeEntered(String email, String verifyCode) {
        try {
            AnalyticsEvent event = createEvent(KEY_MAGIC_SYNC_VERIFY_ENTERED, EventSeverity.VERBOSE, 2);
            event.put("functional_area", FunctionalArea.MAGIC_SYNC.getCode());
            event.put("code", verifyCode);
            event.put("username", email);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportMagicSyncReauthClicked(String accountEmail) {
        try {
            AnalyticsEvent event = createEvent(KEY_MAGIC_SYNC_REAUTH_CLICKED, EventSeverity.VERBOSE, 2);
            event.put("functional_area", FunctionalArea.MAGIC_SYNC.getCode());
            Blue.getAnalyticsHelper().submitEvent(event);

            event.put("email", accountEmail);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The catch parameter is named e2 because Java does not allow it to reuse the name of the
     * parameter e.
     */
    public static void reportMagicSyncReauthResult(boolean success, String accountEmail, Exception e) {
        try {
            String statusKey = success ? KEY_MAGIC_SYNC_REAUTH_SUCCESS : KEY_MAGIC_SYNC_REAUTH_FAILED;
            AnalyticsEvent event = createEvent(statusKey, EventSeverity.VERBOSE, 2);
            event.put("email", accountEmail);
            // Exception fields are added only when an exception is passed. A failure reported
            // without one carries only the email and functional area.
            if (e != null) {
                event.put("exception_extra", e.getMessage());
                event.put("stack_trace", e.getStackTrace());
            }
            event.put("functional_area", FunctionalArea.MAGIC_SYNC.getCode());
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e2) {
            // ignore
        }
    }

    /**
     * A null account throws inside the outer try, so no event is sent.
     */
    public static void reportPushProxyClient(MailAccount account, boolean enabled) {
        try {
            String key = enabled ? KEY_PUSH_PROXY_CLIENT_ENABLE : KEY_PUSH_PROXY_CLIENT_DISABLE;
            AnalyticsEvent event = createEvent(key, EventSeverity.VERBOSE, 2);
            event.put("host", account.getInfraProviderName());

            String providerName;
            try {
                // split takes a regex, so the dot must be escaped. An unescaped "." would match
                // every character and leave an empty array. For "imap.example.com" the provider is
                // "imap".
                providerName = account.getServerHost().split("\\.")[0];
            } catch (Exception e) {
                // If the host is null, or is made only of dots (which splits to an empty array),
                // the split fails. The full host, possibly null, is reported instead.
                providerName = account.getServerHost();
            }
            event.put("provider", providerName);
            event.put("email", account.getEmail());
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Reports a notification channel's settings as a JSON string. With a null channel, the
     * configuration holds only "recreated_successfully", and "should_notification_be_seen" stays
     * true.
     */
    public static void reportChannelRecreation(boolean successRecreation, NotificationChannel channel) {

       try{
           AnalyticsEvent event = createEvent(ANDROID_CHANNEL_RECREATION, EventSeverity.VERBOSE, 2);
           boolean shouldBeSeen = true;
           JSONObject obj = new JSONObject();
           if(channel != null){
               obj.put("id",channel.getId());
               obj.put("name",channel.getName());
               obj.put("description",channel.getDescription());
               obj.put("group",channel.getGroup());
               String lockScreenOption = "";
               // Only secret and private get their own label. Every other lockscreen value,
               // including any override marker, is labelled public.
               int lockscreenVisibility = channel.getLockscreenVisibility();
               if(lockscreenVisibility == Notification.VISIBILITY_SECRET){
                   // The label is set only when the framework constant has the value compared here
                   // (-1, 0 or 1). Otherwise an empty string is reported.
                   lockScreenOption = Notification.VISIBILITY_SECRET == -1 ? "VISIBILITY_SECRET":"";
               }
               else if (lockscreenVisibility == Notification.VISIBILITY_PRIVATE){
                   lockScreenOption = Notification.VISIBILITY_PRIVATE == 0 ? "VISIBILITY_PRIVATE":"";
               }
               else{
                   lockScreenOption = Notification.VISIBILITY_PUBLIC == 1 ? "VISIBILITY_PUBLIC":"";
               }
               obj.put("lockscreen_visibility", lockScreenOption);

               String importance = "";
               int imp = channel.getImportance();
               // An importance value not listed here is reported as an empty string.
               switch (imp){
                   case NotificationManager.IMPORTANCE_MIN:{importance =  "IMPORTANCE_MIN";break;}
                   case NotificationManager.IMPORTANCE_LOW:{importance =  "IMPORTANCE_LOW";break;}
                   case NotificationManager.IMPORTANCE_DEFAULT:{importance =  "IMPORTANCE_DEFAULT";break;}
                   case NotificationManager.IMPORTANCE_HIGH:{importance =  "IMPORTANCE_HIGH";break;}
                   case NotificationManager.IMPORTANCE_MAX:{importance =  "IMPORTANCE_MAX";break;}
                   case NotificationManager.IMPORTANCE_NONE:{importance =  "IMPORTANCE_NONE";break;}
                   default:{ importance = ""; }
               }

               obj.put("importance", importance);

               obj.put("light_color", channel.getLightColor());
               obj.put("should_show_lights", channel.shouldShowLights());
               obj.put("should_vibrate", channel.shouldVibrate());
               obj.put("can_bypass_dnd", channel.canBypassDnd());
               obj.put("can_show_badge", channel.canShowBadge());

               // A pattern needs more than three entries before indices 2 and 3 can be read. A
               // null or shorter pattern is reported as "times:1".
               long[] vibrationpattern = channel.getVibrationPattern();
               StringBuilder builder = new StringBuilder();
               if(vibrationpattern != null && vibrationpattern.length > 3){
                   builder.append("times:");
                   // Integer division gives one count per pair of entries. For example, 4 entries
                   // give 2 and 7 entries give 3.
                   int times = vibrationpattern.length/2;
                   builder.append(times);
                   builder.append(", ");
                   builder.append("vibration_pattern:");
                   // Only the exact pairs at indices 2 and 3 below get a label. Any other pair
                   // leaves "vibration_pattern:" with nothing after it.
                   if(vibrationpattern[2] == 100 && vibrationpattern[3] == 750){
                       builder.append("Default");
                   }else if(vibrationpattern[2] == 100 && vibrationpattern[3] == 200){
                       builder.append("Very Short");
                   }else if(vibrationpattern[2] == 200 && vibrationpattern[3] == 200){
                       builder.append("Short");
                   }else if(vibrationpattern[2] == 300 && vibrationpattern[3] == 200){
                       builder.append("Medium");
                   }else if(vibrationpattern[2] == 100 && vibrationpattern[3] == 500){
                       builder.append("Long");
                   }else if(vibrationpattern[2] == 200 && vibrationpattern[3] == 500){
                       builder.append("Very Long");
                   }else if(vibrationpattern[2] == 500 && vibrationpattern[3] == 500){
                       builder.append("Extra Long");
                   }
               }else {
                   builder.append("times:");
                   builder.append("1");
               }
               obj.put("vibration", builder.toString());

               // A channel at minimum importance, or one that hides its content on the lock
               // screen, is reported as not expected to be seen.
               if(channel.getImportance() == NotificationManager.IMPORTANCE_MIN || lockscreenVisibility == Notification.VISIBILITY_SECRET || lockscreenVisibility == Notification.VISIBILITY_PRIVATE){
                   shouldBeSeen = false;
               }


           }
           // This is set after the channel block, so it is present whether or not a channel was
           // given.
           obj.put("recreated_successfully", successRecreation);
           event.put("should_notification_be_seen",shouldBeSeen);
           // The configuration is sent as a JSON string, not as a nested object.
           event.put("channel_recreation_configuration", obj.toString());
           Blue.getAnalyticsHelper().submitEvent(event);
       }catch (Exception e){
            // ignore
       }
    }

    public static void reportEnhancedFilteringPopupDeclined(String message) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_DECLINED_ENABLE, EventSeverity.ERROR, 2);
            event.put("origin", message);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportClusterAvatarPress(String within) {
        try {
            AnalyticsEvent event = createEvent(USER_CLUSTER_SELECTED, EventSeverity.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportRtmLoadFailed() {
        try {
            AnalyticsEvent event = createEvent(ENABLE_RTM_LOAD_FAILED, EventSeverity.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportCacheCleared(String sizeInMb) {
        try {
            AnalyticsEvent event = createEvent(CACHE_CLEARED, EventSeverity.VERBOSE, 2);
            event.put("size_cleared", sizeInMb);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportUnreadCountCleared() {
        try {
            AnalyticsEvent event = createEvent(UNREAD_COUNT_CLEARED, EventSeverity.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * addMigrationInfo runs before submission in every migration event, so each one carries the
     * same migration fields.
     */
    public static void reportMigrationDataStarted() {
        try {
            AnalyticsEvent event = createEvent(MIGRATION_PASSED_STARTED, EventSeverity.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    public static void reportMigrationReachedEnd() {
        try {
            AnalyticsEvent event = createEvent(MIGRATION_CONTROL_6_AFTER_SAVE, EventSeverity.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * setException has its own try block, so an exception that cannot be attached still lets the
     * failure event be submitted without it.
     */
    public static void reportMigrationDataFailed(Exception ex) {
        try {
            AnalyticsEvent event = createEvent(MIGRATION_PASSED_FAILED, EventSeverity.VERBOSE, 2);
            addMigrationInfo(event);
            if (ex != null) {
                try {
                    event.setException(ex);
                } catch (Exception e) {
                    // ignore
                }
            }


            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    public static void reportMigrationDataFailedControl0() {
        try {
            AnalyticsEvent event = createEvent(MIGRATION_CONTROL_0_FAILED, EventSeverity.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    public static void reportMigrationBeforeSavePreferences() {
        try {
            AnalyticsEvent event = createEvent(MIGRATION_CONTROL_5_BEFORE_SAVE, EventSeverity.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * The caller's counts and data strings are added before the shared migration fields.
     */
    public static void reportMigrationDevicePassed(int migrationPassedAccounts, String migrationDbData, String migrationConfigData, String migrationPassedAccountsData) {
        try {
            AnalyticsEvent event = createEvent(MIGRATION_PASSED, EventSeverity.VERBOSE, 2);
            event.put("migration_passed_accounts", migrationPassedAccounts);
            event.put("migration_db_data", migrationDbData);
            event.put("migration_config_data", migrationConfigData);
            event.put("migration_passed_accounts_data", migrationPassedAccountsData);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    public static void reportWebviewReinit() {
        try {
            AnalyticsEvent event = createEvent(MIGRATION_WEBVIEW_REINIT, EventSeverity.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportSettingsScreenEntered() {
        try {
            AnalyticsEvent event = createEvent(APP_SETTINGS_SHOWN, EventSeverity.INFO, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The event is flagged important. The id is a hash passed in by the caller, not the raw
     * message id.
     */
    public static void reportSystemNotificationDismissed(int msgHash, String messageCenterId) {
        try {
            AnalyticsEvent event = createEvent(KEY_SYSTEM_NOTIF_DISMISSED, EventSeverity.VERBOSE, 2);
            event.put("id", msgHash);
            event.put("batch_id", messageCenterId);
            event.put("functional_area", FunctionalArea.SYSTEM_NOTIFICATION.getCode());
            event.setImportant(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void reportLinkClicked(String url) {
        try {
            AnalyticsEvent event = createEvent(KEY_MAGIC_SYNC_LINK_CLICKED, EventSeverity.VERBOSE, 2);
            event.put("functional_area", FunctionalArea.MAGIC_SYNC.getCode());
            Blue.getAnalyticsHelper().submitEvent(event);

            event.put("url", url);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The event is flagged important. A null exception still produces an event, just without
     * exception details.
     */
    public static void reportFcmNotifFailure(Exception ex) {
        try {
            AnalyticsEvent event = createEvent("fcm_notif_failure", EventSeverity.INFO, 2);
            if (ex != null) {
                event.setException(ex);
            }
            event.setImportant(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The event is flagged important. The message id is sent only as a hash.
     */
    public static void reportFcmNotifForeground(String messageId, String res) {
        try {
            AnalyticsEvent event = createEvent("fcm_notif_received_on_foreground", EventSeverity.INFO, 2);
            // A null or empty message id leaves out "message_id", but "notif_status" is still
            // sent.
            if (!TextUtil.isEmpty(messageId)) {
                // The id is normalized and ":nt" is removed before hashing, so ids that differ
                // only by that marker report the same value. String.hashCode can be negative, so
                // the sent string may start with a minus sign.
                int id = UiUtils.normalize(messageId).replace(":nt", "").hashCode();
                event.put("message_id", String.valueOf(id));
            }
            event.put("notif_status", res);
            event.setImportant(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
}
