package unnamed;
import android.content.Context;
import android.os.Bundle;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

/**
 * Static reporters, each of which builds one AnalyticsEvent, fills in fields and submits it.
 * Almost every reporter catches all exceptions, so a failure while building or sending an event
 * never reaches the caller. The event is simply dropped.
 */
public class AnalyticsLogger implements AnalyticsCallback {
    public static boolean debugLogging;
    public static final Object instanceLock2 = new Object();
    public final Context context;
    public final EventStore eventStore;

    public static void reportSqlCrash(final String callbackId, final boolean isKeepCallback, final boolean hasKeepRowCallback,
                                      final String crashSource, final String processStep, final Throwable throwable) {
        try {
            final AnalyticsEvent event = createEvent("sql_crash", LogLevel.ERROR, 2);
            event.put("callback_id", callbackId);
            event.put("keep_callback", isKeepCallback);
            event.put("crash_source", crashSource);
            event.put("keep_rows_callback", hasKeepRowCallback);
            event.put("process_step", processStep);
            // The same force-send flag is set on the SQL split, compose body and HTTP check
            // events.
            event.setForceSend(true);
            if (throwable != null) {
                event.setException(throwable);
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * This is the only reporter in this class that checks FeatureFlags.analyticsDisabled and
     * whether the app is initialized. It is also the only one that creates its event with 1
     * instead of 2 as the last argument.
     */
    public static void trackEventWithSignInSource(final String eventName, final Boolean isGoogleSignIn, final Exception exception) {
        if (FeatureFlags.analyticsDisabled) {
            return;
        }
        // This must stay ahead of the tracker branch below, which dereferences Blue.app.
        if (Blue.app == null) {
            // App not Initialized
            return;
        }
        try {
            final AnalyticsEvent event = createEvent(eventName, LogLevel.VERBOSE, 1);
            // Null leaves "source" out entirely. TRUE records "google sign in" and FALSE records
            // "chrome tabs".
            if (isGoogleSignIn != null) {
                event.put("source", isGoogleSignIn ? "google sign in" : "chrome tabs");
            }
            if (exception != null) {
                event.setException(exception);
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            String message = "Failed to send " + eventName;
        }
        // This runs whether or not the submit above succeeded, because the catch only swallows the
        // failure.
        if (FeatureFlags.debugMode) {
            EventDebugLog.log(eventName);
        } else {
            // This samples by user id. For example, ids 0, 5000 and -2000 pass (Java's % keeps the
            // sign, and -2000 % 1000 is 0), while 5001 does not.
            if ((Blue.getUserId() % 1000) == 0) {
                AppTracker mAppTracker = Blue.app.getAppTracker();
                if (mAppTracker != null) {
                    mAppTracker.trackEvent(eventName);
                    throw null;
                }
            }
        }
    }

    public static void reportJsonParseError(Exception e) {
        try {
            final AnalyticsEvent event = createEvent("android_base_web_json_err", LogLevel.INFO, 2);
            event.put("description", "Trying to parse/create json, we caught an exception");
            event.setException(e);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception t) {
            // do nothing
        }
    }

    /**
     * If getDozeStickyFooterStage() returns null, name() throws and the event is dropped by the
     * catch.
     */
    public static void reportDozeFooterDismissed(){
            try {
                final AnalyticsEvent event = createEvent("android_doze_sticky_footer_dismissed", LogLevel.VERBOSE, 2);
                event.put("functional_area", FunctionalArea.PUSH.getValue());
                event.put("description", "User dismissed the doze sticky footer");
                event.put("doze_footer_stage", Blue.getDozeStickyFooterStage().name());
                Blue.getAnalyticsHelper().submitEvent(event);
            } catch (Exception e) {
                // do nothing
            }
    }

    public static void reportInviteFriends(){
            try {
                final AnalyticsEvent event = createEvent("invite_friends", LogLevel.VERBOSE, 2);
                Blue.getAnalyticsHelper().submitEvent(event);
            } catch (Exception e) {
                // do nothing
            }
    }

    public static void reportDm2DeviceDataControlAfterConfig() {
        try {
            final AnalyticsEvent event = createEvent(
                "dm2_migration_device_data_control_4_after_initial_config_created",
                LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Like the other purchase reporters with a sku, this stores itemType under "purchase_item_id"
     * and the sku under "source".
     */
    public static void reportPurchaseAlreadyPurchased(final String itemType, final String sku) {
        try {
            final AnalyticsEvent event = createEvent("android_purchase_canceled_already_purchased", LogLevel.WARNING, 2);
            event.put("purchase_item_id", itemType);
            event.put("source", sku);
            Blue.getAnalyticsHelper().submitEvent(event);

        } catch (Exception e) {
            // do nothing
        }
    }

    public static void reportSqlSplitFailed(final String sqlError) {
        try {
            final AnalyticsEvent event = createEvent("sql_split_failed", LogLevel.ERROR, 2);
            event.put("sql_error", sqlError);
            event.setForceSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * This goes through the disabled and initialized checks above. It never sets "source", because
     * the sign-in flag is passed as null.
     */
    public static void reportEventWithException(final String eventName, final Exception exception) {
        trackEventWithSignInSource(eventName, null, exception);
    }

    public static void reportComposeBodyNull(final String message, final int partsSize, final String mimeTypes, final boolean isBodyNull) {
        try {
            final AnalyticsEvent event = createEvent("compose_body_null", LogLevel.ERROR, 2);
            // All four detail fields are added only for a non-empty message. A null or empty
            // message still submits a forced event with none of them.
            if (!StringUtils.isEmpty(message)){
                event.put("message_id", message);
                event.put("parts_amount", partsSize);
                event.put("mime_content_types", mimeTypes);
                event.put("is_null", isBodyNull ? 1 : 0);
            }
            event.setForceSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    public static void reportEmailDownloadFailure(MailAccount mailAccount, final String exceptionMessage, final String msgUid, final Throwable e) {
        try {
            final AnalyticsEvent event = createEvent("android_email_view_download_failure", LogLevel.INFO, 2);
            // The message UID is left out whenever limited analytics data is on. The account
            // fields below are still sent.
            if (!Blue.isLimitedAnalyticsData()) {
                event.put("message_uid", msgUid);
            }
            // A null account omits all account fields. If getStatusBarEvent() returns null,
            // calling name() throws, and the whole event is dropped by the catch.
            if (mailAccount != null) {
                event.put("account_id", mailAccount.getUserRegAccountId());
                event.put("email", mailAccount.getEmail());
                event.put("status_bar_event", mailAccount.getStatusBarEvent().name());
                event.put("incoming_protocol", mailAccount.getProtocolPrefix());
            }
            if (e != null) {
                event.setException(e);
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
            //do nothing
        }
    }

    public static void reportItemDone(String itemId) {
        try {
            AnalyticsEvent event = createEvent("item_done", LogLevel.VERBOSE, 2);
            event.put("source", itemId);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * The message lists the lengths in the order accounts, sanitized, config, db. This is not the
     * parameter order, so callers must pass the new accounts length last.
     */
    public static void reportDm2DeviceDataControlAfterReplaceIds(final int oldAccountsLength, final int oldConfigLength,
                                                                 final int oldDbLength, final int newAccountsLength
    ) {
        try {
            final String message = "account_data_length: " + Integer.toString(oldAccountsLength) +
                    "sanitized_data_length: " + Integer.toString(newAccountsLength) +
                    " config_data_length: " + Integer.toString(oldConfigLength) +
                    " db_data_length: " + Integer.toString(oldDbLength);
            final AnalyticsEvent event = createEvent("dm2_migration_device_data_control_3_after_replace_ids",
                    LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            event.put("message", message);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Here, and in reportPurchaseScreenOpened, itemType goes to "source" instead of
     * "purchase_item_id".
     */
    public static void reportPurchaseConnectionFailed(final String itemType, final int statusCode) {
        try {
            final AnalyticsEvent event = createEvent("android_purchase_connection_failed", LogLevel.WARNING, 2);
            event.put("source", itemType);
            event.put("response_code", statusCode);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * The status string is submitted even when there are no accounts. In that case it is empty.
     */
    public static void reportAccountsStatus() {
        try {
            final AnalyticsEvent event = createEvent("android_status_screen_selected", LogLevel.VERBOSE, 2);
            final StringBuilder accountsStatusData = new StringBuilder();

            final Collection<MailAccount> accounts = BluePreferences.getPreferences(AppContext.getContext()).getAccounts();
            if (accounts != null) {

                // The first flag keeps a separator from appearing before the first entry. For
                // example, two accounts give "a@x:STATE1, b@y:STATE2".
                boolean first = true;
                for (final MailAccount account : accounts) {
                    if (first) {
                        first = false;
                    } else {
                        accountsStatusData.append(", ");
                    }

                    accountsStatusData.append(account.getEmail());
                    accountsStatusData.append(":");
                    accountsStatusData.append(account.getStatusBarEvent().name());
                }
            }

            event.put("accounts_status_data", accountsStatusData.toString());
            Blue.getAnalyticsHelper().submitEvent(event);

        } catch (Exception e) {
            // do nothing
        }
    }

    public static void reportHttpCheck() {
        try {
            final AnalyticsEvent event = createEvent("http_check", LogLevel.VERBOSE, 2);
            event.setForceSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);

        } catch (Exception ignored) {
            //do nothing
        }
    }

    public static void reportBusinessSolutionsClicked() {
        try {
            final AnalyticsEvent event = createEvent("business_solutions_clicked", LogLevel.INFO, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
            //do nothing
        }
    }

    public static void reportEmailDownloadSkipped(final MailAccount mailAccount, final String exceptionMessage, final String msgUid, final int totalTryCount) {
        try {
            final AnalyticsEvent event = createEvent("android_email_view_download_skipped", LogLevel.INFO, 2);
            event.put("description", "Outlook skipped the body for this message");
            if (!Blue.isLimitedAnalyticsData()) {
                event.put("message_uid", msgUid);
            }
            event.put("try_count", totalTryCount);
            if (mailAccount != null) {
                event.put("account_id", mailAccount.getUserRegAccountId());
                event.put("email", mailAccount.getEmail());
                event.put("status_bar_event", mailAccount.getStatusBarEvent().name());
                event.put("incoming_protocol", mailAccount.getProtocolPrefix());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
            //do nothing
        }
    }

    public static void reportItemLater(String itemId, String laterOption) {
        try {
            AnalyticsEvent event = createEvent("item_later", LogLevel.VERBOSE, 2);
            event.put("source", itemId);
            event.put("later_option", laterOption);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * oldDataVersion is stored under "all_accounts" and newDataVersion under "migrated_accounts".
     * Downstream readers rely on these key names, not on the parameter names.
     */
    public static void reportDm2MigrationUpgradeError(final int oldDataVersion, final int newDataVersion, final Exception e) {
        try {
            final AnalyticsEvent event = createEvent(
                "dm2_migration_upgrade_device_migration_error",
                LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            event.put("all_accounts", oldDataVersion);
            event.put("migrated_accounts", newDataVersion);
            // The resource is formatted with the new version first and the old version second.
            // This order must match the placeholders in R.string.migration_error.
            event.put("error", StringResolver.getInstance().getString("migration_error", R.string.migration_error, newDataVersion, oldDataVersion));
            if (e != null) {
                event.setException(e);
                // getMessage() may be null, in which case "error_code" carries null.
                event.put("error_code", e.getMessage());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception ee) {
            //do nothing
        }
    }


    public static void reportPurchaseFailure(final String itemType, final String sku) {
        try {
            final AnalyticsEvent event = createEvent("android_purchase_failure", LogLevel.WARNING, 2);
            event.put("purchase_item_id", itemType);
            event.put("source", sku);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    public static void reportSuggestServerPushActionSelected(final String action, final String accountEmail) {
        try {
            final AnalyticsEvent event = createEvent("suggest_server_push_message_action_selected", LogLevel.VERBOSE, 2);
            event.put("email", accountEmail);
            Blue.getAnalyticsHelper().submitEvent(event);
            event.put("action", action);
        } catch (Exception e) {
            // do nothing
        }
    }

    public static void reportWidgetAddedToHome(final String title) {
        try {
            final AnalyticsEvent event = createEvent("android_widget_added_to_home", LogLevel.VERBOSE, 2);
            event.put("source", title);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    public static void reportCanceledInCrop() {
        try {
            final AnalyticsEvent event = createEvent("android_canceled_in_crop", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    public static void reportEmailViewEntered(final MailAccount mailAccount) {
        try {
            final AnalyticsEvent event = createEvent("android_email_view_entered", LogLevel.INFO, 2);
            if(mailAccount!=null){
                event.put("account_id", mailAccount.getUserRegAccountId());
                event.put("email", mailAccount.getEmail());
                event.put("incoming_protocol", mailAccount.getProtocolPrefix());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
            //do nothing
        }
    }

    public static void reportItemUndone(String itemId) {
        try {
            AnalyticsEvent event = createEvent("item_undone", LogLevel.VERBOSE, 2);
            event.put("source", itemId);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * allLoadedData is stored under "mismatch_account" and accountsData under "email". The keys do
     * not follow the parameter names.
     */
    public static void reportDm2MigrationAccountsMismatch(final String allLoadedData, final String accountsData) {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_accounts_data_passed_to_infra_mismatch",
                LogLevel.VERBOSE, 2);
            event.put("mismatch_account", allLoadedData);
            event.put("email", accountsData);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e) {
            //do nothing
        }
    }

    public static void reportPurchaseAlreadyOwned(final String itemType, final String sku) {
        try {
            final AnalyticsEvent event = createEvent("android_purchase_item_already_owned", LogLevel.WARNING, 2);
            event.put("purchase_item_id", itemType);
            event.put("source", sku);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    public static void reportSuggestServerPushShown(final String accountEmail) {
        try {
            final AnalyticsEvent event = createEvent("suggest_server_push_message_shown", LogLevel.VERBOSE, 2);
            event.put("email", accountEmail);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * The account UUID is recorded under "user_click_on".
     */
    public static void reportWidgetOpenApp(final String title, final String accountUuid, final String emailAddress) {
        try {
            final AnalyticsEvent event = createEvent("android_widget_open_app", LogLevel.VERBOSE, 2);
            event.put("source", title);
            event.put("user_click_on", accountUuid);
            event.put("email", emailAddress);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    public static void reportNotifSettingChanged(MailAccount mailAccount, boolean isActive) {
        try {
            final AnalyticsEvent event = createEvent("android_change_enable_notif_setting", LogLevel.VERBOSE, 2);
            event.put("new_value", isActive);
            if (mailAccount != null) {
                event.put("account_id", mailAccount.getUserRegAccountId());
                event.put("email", mailAccount.getEmail());
                event.put("incoming_protocol", mailAccount.getProtocolPrefix());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    public static void reportEmailRedownloadShown(MailAccount mailAccount,
                                                  final String exceptionMessage, final String msgUid) {
        try {
            final AnalyticsEvent event = createEvent("android_email_view_redownload_shown", LogLevel.INFO, 2);
            event.put("description", "Outlook skipped the body for this message too many times, stop trying and ask to redownload");
            if (!Blue.isLimitedAnalyticsData()) {
                event.put("message_uid", msgUid);
            }
            if (mailAccount != null) {
                event.put("account_id", mailAccount.getUserRegAccountId());
                event.put("email", mailAccount.getEmail());
                event.put("status_bar_event", mailAccount.getStatusBarEvent().name());
                event.put("incoming_protocol", mailAccount.getProtocolPrefix());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
            //do nothing
        }
    }

    /**
     * Both intervals are stored under time-named keys: the minimum interval as "start_time" and
     * the effective one as "end_time".
     */
    public static void reportPseudoPushChanged(final long pseudoPushMinInterval, final long effectiveInterval) {
        try {
            final AnalyticsEvent event = createEvent("pseudo_push_changed", LogLevel.INFO, 2);
            event.put("start_time", pseudoPushMinInterval);
            event.put("end_time", effectiveInterval);
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    public static void reportDm2MigrationInitRequirementMet() {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_init_requirement_met_for_infra",
                    LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e) {
            //do nothing
        }
    }

    public static void reportPurchaseItemUnavailable(final String itemType, final String sku) {
        try {
            final AnalyticsEvent event = createEvent("android_purchase_item_unavailable", LogLevel.WARNING, 2);
            event.put("purchase_item_id", itemType);
            event.put("source", sku);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Every bundle entry becomes a field prefixed with "bundle.", so key "id" becomes "bundle.id".
     * A null bundle submits the event with no extra fields.
     */
    public static void reportSyncAccountsPushReceived(final Bundle bundle) {
        try {
            final AnalyticsEvent event = createEvent(
                    "android_sync_accounts_push_received",
                    LogLevel.VERBOSE, 2);
            if (bundle != null) {
                for (final String key : bundle.keySet()) {
                    event.put("bundle." + key, bundle.get(key));
                }
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    public static void reportXmppCheck() {
        try {
            final AnalyticsEvent event = createEvent("xmpp_check", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Both maps are serialized to JSON strings before they are put. A serialization failure drops
     * the whole event.
     */
    public static void reportFetchModeSettingChanged(final MailAccount mailAccount, final Map<String, String> newValues,
                                                     final Map<String, String> oldValues) {
        try {
            final AnalyticsEvent event = createEvent("android_change_fetch_mode_setting", LogLevel.VERBOSE, 2);
            final JsonSerializer serializer = new JsonSerializer();
            event.put("setting_and_new_value", serializer.toJson(newValues));
            event.put("setting_and_old_value", serializer.toJson(oldValues));
            if (mailAccount != null) {
                event.put("account_id", mailAccount.getUserRegAccountId());
                event.put("email", mailAccount.getEmail());
                event.put("incoming_protocol", mailAccount.getProtocolPrefix());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    public static void reportAppServicesPopupAccepted(final String origin) {
        try {
            final AnalyticsEvent event = createEvent("android_enable_app_services_popup_accepted", LogLevel.ERROR, 2);
            event.put("origin", origin);
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    public static void reportLowMemory() {
        try {
            final AnalyticsEvent event = createEvent("low_memory", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    public static void reportInfraInitAppInfo() {
        try {
            final AnalyticsEvent event = createEvent("infra_init_app_info", LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e){
            //do nothing
        }
    }

    public static void reportPurchaseScreenOpened(final String itemType) {
        try {
            final AnalyticsEvent event = createEvent("android_purchase_screen_opened", LogLevel.WARNING, 2);
            event.put("source", itemType);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Same flattening as reportSyncAccountsPushReceived. Keep the "bundle." prefix identical in
     * both methods.
     */
    public static void reportSyncSettingsPushReceived(final Bundle bundle) {
        try {
            final AnalyticsEvent event = createEvent(
                "android_sync_settings_push_received", LogLevel.VERBOSE, 2);
            if (bundle != null) {
                for (final String key : bundle.keySet()) {
                    event.put("bundle." + key, bundle.get(key));
                }
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * includePashmak is stored as "staging" and deviceId as "address".
     */
    public static void reportFlagPushWrongAccount(final int accountId, final boolean includePashmak, final String deviceId) {
        try {
            final AnalyticsEvent event = createEvent("android_change_flag_push_wrong_account",
                LogLevel.VERBOSE, 2);
            event.put("account_id", accountId);
            event.put("staging", includePashmak);
            event.put("address", deviceId);
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    public static void reportAppServicesPopupDeclined(final String origin) {
        try {
            final AnalyticsEvent event = createEvent("android_enable_app_services_popup_declined", LogLevel.ERROR, 2);
            event.put("origin", origin);
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    /**
     * The input must be JSON text. The event name comes from its "event" key, and org.json
     * optString yields "" when that key is absent. Malformed text throws JSONException, which is
     * caught, so nothing is submitted.
     */
    public static void reportJsonEvent(final String data) {
        try {
            final JSONObject json = new JSONObject(data);
            final AnalyticsEvent event = createEvent(json.optString("event"), LogLevel.VERBOSE, 2);
            JSONObject dataObj = null;
            if (json.has("data")) {
                // "data" is read as a string and parsed a second time, so it may hold either a
                // nested object or a JSON-encoded string of one. Surrounding whitespace is trimmed
                // before parsing.
                dataObj = new JSONObject(json.optString("data").trim());
            }
            if (dataObj != null) {
                final Iterator<String> keysIterator = dataObj.keys();
                while (keysIterator.hasNext()) {
                    final String key = keysIterator.next();
                    // Every value is flattened to a string with optString, so numbers and nested
                    // objects arrive as text.
                    final String value = dataObj.optString(key);
                    // A nested "event" key is skipped, so the payload never adds a field named
                    // "event". Example: {"event":"x","data":"{\"a\":1,\"event\":\"y\"}"} submits
                    // event "x" with the single field a="1".
                    if (key.equals("event")) {
                        continue;
                    }
                    event.put(key, value);
                }
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    /**
     * data goes to "email", requestedPos to "file_index" and requestedSize to "element_index".
     */
    public static void reportDm2MigrationSavedPosition(final String data,
                                                       final int requestedPos,
                                                       final int requestedSize) {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_db_local_messages_saved_position_retrieved",
                LogLevel.VERBOSE, 2);
            event.put("email", data);
            event.put("file_index", requestedPos);
            event.put("element_index", requestedSize);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception ignored) {
            //do nothing
        }
    }

    public static void reportPurchaseStarted(final String itemType, final String sku) {
        try {
            final AnalyticsEvent event = createEvent("android_purchase_started", LogLevel.WARNING, 2);
            event.put("purchase_item_id", itemType);
            event.put("source", sku);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * The system message fields are bundled into one map and sent under a single key.
     */
    public static void reportSystemMessageApproved(final String id, final int type, final String title, final String text,
                                                   final String buttonType, final String buttonText, final boolean isPersistent) {
        try {
            final AnalyticsEvent event = createEvent("android_system_message_approved", LogLevel.VERBOSE, 2);

            final HashMap<String, Object> sysMessageMap = new HashMap<>();
            sysMessageMap.put("id", id);
            sysMessageMap.put("type", type);
            sysMessageMap.put("title", title);
            sysMessageMap.put("text", text);
            sysMessageMap.put("btn_type", buttonType);
            sysMessageMap.put("btn_text", buttonText);
            sysMessageMap.put("persistent", isPersistent);
            // This stays null if serialization throws, which selects the fallback below.
            String jsonStr = null;

            try {
                final JsonSerializer jsonSerializer = new JsonSerializer();
                jsonStr = jsonSerializer.toJson(sysMessageMap);
            } catch (Exception ignored) {
                // do nothing
            }

            // The JSON string is preferred. When serialization fails, the raw map is put under the
            // same key, so the event is still sent.
            if (jsonStr != null) {
                event.put("sys_message_original_v2", jsonStr);
            }
            else {
                event.put("sys_message_original_v2", sysMessageMap);
            }

            Blue.getAnalyticsHelper().submitEvent(event);

        } catch (Exception ignored) {
        }
    }

    /**
     * Sets {@link #debugLogging} while holding the shared lock.
     *
     * @param enable New flag value.
    */
    public static void setSendingPaused(final boolean enable) {
        // Other code sees the new value reliably only if it reads debugLogging while holding
        // instanceLock2, because the field is not volatile.
        synchronized (instanceLock2) {
            debugLogging = enable;
        }
    }

    public static void reportQuietHoursSettingChanged(final MailAccount mailAccount, final Map<String, String> newValues,
                                                      final Map<String, String> oldValues) {
        try {
            final AnalyticsEvent event = createEvent("android_change_quiet_hours_setting", LogLevel.VERBOSE, 2);
            final JsonSerializer serializer = new JsonSerializer();
            event.put("setting_and_new_value", serializer.toJson(newValues));
            event.put("setting_and_old_value", serializer.toJson(oldValues));
            if (mailAccount != null) {
                event.put("account_id", mailAccount.getUserRegAccountId());
                event.put("email", mailAccount.getEmail());
                event.put("incoming_protocol", mailAccount.getProtocolPrefix());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    public static void reportAppServicesPopupShown(final String origin) {
        try {
            final AnalyticsEvent event = createEvent("android_enable_app_services_popup_shown", LogLevel.ERROR, 2);
            event.put("origin", origin);
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    /**
     * function_name is stored under the same key name it has as a parameter.
     */
    public static void reportMagicSyncUsernameFlow(final String function_name, final String username, final String userEmail) {
        try {
            final AnalyticsEvent event = createEvent("magic_sync_username_flow", LogLevel.VERBOSE, 2);
            event.put("username", username);
            event.put("user_email", userEmail);
            event.put("function_name", function_name);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * msgId is stored as "data" and filename as "email". The exception is attached only when it is
     * non-null.
     */
    public static void reportDm2MigrationLocalWriteFailure(final Exception e,
                                                           final String filename, final int fileIndex,
                                                           final int elementIndex, final String msgId, final int numMessages) {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_write_local_msg_to_file_failure", LogLevel.VERBOSE, 2);
            event.put("data", msgId);
            event.put("email", filename);
            event.put("file_index", fileIndex);
            event.put("element_index", elementIndex);
            event.put("array_size", numMessages);

            if (e != null) {
                event.setException(e);
            }
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception ex) {
            //do nothing
        }
    }

    public static void reportPurchaseSuccess(final String itemType, final String sku) {
        try {
            final AnalyticsEvent event = createEvent("android_purchase_success", LogLevel.WARNING, 2);
            event.put("purchase_item_id", itemType);
            event.put("source", sku);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * This mirrors reportSystemMessageApproved except for the event name. Keep the map keys and
     * the fallback identical in both.
     */
    public static void reportSystemMessageApprovedSecond(final String id, final int type, final String title,
                                                         final String text,
                                                         final String buttonType, final String buttonText,
                                                         final boolean isPersistent) {
        try {
            final AnalyticsEvent event = createEvent("android_system_message_approved_second", LogLevel.VERBOSE, 2);

            final HashMap<String, Object> sysMessageMap = new HashMap<>();
            sysMessageMap.put("id", id);
            sysMessageMap.put("type", type);
            sysMessageMap.put("title", title);
            sysMessageMap.put("text", text);
            sysMessageMap.put("btn_type", buttonType);
            sysMessageMap.put("btn_text", buttonText);
            sysMessageMap.put("persistent", isPersistent);
            String jsonStr = null;

            try {
                final JsonSerializer jsonSerializer = new JsonSerializer();
                jsonStr = jsonSerializer.toJson(sysMessageMap);
            } catch (Exception ignored) {
            }

            if (jsonStr != null) {
                event.put("sys_message_original_v2", jsonStr);
            }
            else {
                event.put("sys_message_original_v2", sysMessageMap);
            }

            Blue.getAnalyticsHelper().submitEvent(event);

        } catch (Exception ignored) {
        }
    }

    public static void reportVibrateLedSettingChanged(final MailAccount mailAccount, final Map<String, String> newValues,
                                                      final Map<String, String> oldValues) {
        try {
            final AnalyticsEvent event = createEvent("android_change_vibrate_led_setting", LogLevel.VERBOSE, 2);
            final JsonSerializer serializer = new JsonSerializer();
            event.put("setting_and_new_value", serializer.toJson(newValues));
            event.put("setting_and_old_value", serializer.toJson(oldValues));
            if (mailAccount != null) {
                event.put("account_id", mailAccount.getUserRegAccountId());
                event.put("email", mailAccount.getEmail());
                event.put("incoming_protocol", mailAccount.getProtocolPrefix());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    public static void reportEnhancedFilteringPopupAccepted(final String origin) {
        try {
            final AnalyticsEvent event = createEvent("android_enable_enhanced_filtering_popup_accepted", LogLevel.ERROR, 2);
            event.put("origin", origin);
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    /**
     * The functional area value comes from the enum, so renaming the constant does not change what
     * is sent.
     */
    public static void reportMagicSyncGenerateClicked() {
        try {
            final AnalyticsEvent event = createEvent("magic_sync_generate_clicked", LogLevel.VERBOSE, 2);
            event.put("functional_area", FunctionalArea.MAGIC_SYNC.getValue());
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

}
