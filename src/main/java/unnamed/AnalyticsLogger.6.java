package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.autofill.AutofillManager;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds analytics events and hands them to the analytics helper.
 * Failures while building or sending an event are ignored.
 */
public class AnalyticsLogger implements AnalyticsCallbacks.Listener {
    public static final Object LOCK = new Object();
    public final Object instanceLock = new Object();
    public final Context context;
    public final AnalyticsStorage storage;

    public static void logForwardInlineAttachNoWebView(final String messageUid, final String details) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_forward_inline_attach_no_webview", EventSeverity.VERBOSE, 2);
            evt.put("description", "User forwards a mail with inline attachment, but the compose activity does not contain web view for quoted text. This should not happen");
            // The UID is sent only when analytics data is not limited. The description is always
            // sent.
            if (!Blue.isLimitedAnalyticsData()) {
                evt.put("message_uid", messageUid);
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logComposeCreateFailedToGetAccount(final String accountId) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("message_compose_create_failed_to_get_account", EventSeverity.VERBOSE, 2);
            evt.put("account_id", accountId);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logMigrationAccountsDataRetrievalFailure(final Exception error) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("dm2_migration_accounts_data_retrieval_failure", EventSeverity.VERBOSE, 2);
            AnalyticsLogger.addMigrationInfo(evt);
            // With a null error, the event is still sent with migration info only, and neither the
            // exception nor "error" is set.
            if (error != null) {
                evt.setException(error);
                // getMessage() may be null, so "error" can be null even when an exception is
                // attached.
                evt.put("error", error.getMessage());
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logRenameFolderFailure(final String email, final String error, final String oldName, final String newName) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_rename_folder_failure", EventSeverity.VERBOSE, 2);
            evt.put("error", error);
            evt.put("email", email);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logBaseRtmTryConnect(final String baseUid) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_base_rtm_try_connect", EventSeverity.INFO, 2);
            evt.put("base_uid", baseUid);
            evt.setForced(true);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logComposeSendPress(final int attachmentCount, final boolean sendToGroup) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("compose_send_press", EventSeverity.VERBOSE, 2);
            evt.put("attachment_count", attachmentCount);
            evt.put("send_to_group", sendToGroup);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logGcmDeletedMessages(final Bundle extras) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("gcm_deleted_messages", EventSeverity.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logMessageLoadDispatch(final Account2 account, final String source, final String dispatched, final String convId, final String messageId) {
        // Message-load timing events are only built while debug timing is active. Otherwise this
        // returns before any other work. The account is dereferenced without a null check, so a
        // null account throws inside the try and the event is dropped.
        if (!AnalyticsGate.isDebugTimingActive()) {
            return;
        }
        try {
            final NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("message_load_dispatch", EventSeverity.VERBOSE, 2);
            evt.put("message_id", messageId);
            evt.put("conv_id", convId);
            evt.put("source", source);
            evt.put("dispatched", dispatched);
            evt.put("account", account.getEmail());
            evt.put("has_active_internet_connection", networkMonitor.isConnected());
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logMigrationAccountsDataRetrievalStarted() {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("dm2_migration_accounts_data_retrieval_started", EventSeverity.VERBOSE, 2);
            AnalyticsLogger.addMigrationInfo(evt);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logRenameFolderSuccess(final String email, final String oldName, final String newName) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_rename_folder_success", EventSeverity.VERBOSE, 2);
            evt.put("email", email);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logUnknownPushRejected(final Bundle data, final Throwable error) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_unknown_push_rejected", EventSeverity.VERBOSE, 2);
            evt.setException(error);
            if (data != null) {
                // This inner try means a Bundle that can't be converted only drops "original". The
                // rest of the event is still sent.
                try {
                    evt.put("original", BundleJsonConverter.toJson(data).toString());
                } catch (Exception ex) {
                }
            }
            evt.put("battery", Blue.getBatteryPercentage());
            // Background is checked before alive, so an app that is both counts as "background".
            // "killed" is the default when neither check holds.
            String appState = "killed";
            if (Blue.isInBackground()) {
                appState = "background";
            } else if (Blue.isAlive()) {
                appState = "forground";
            }
            evt.put("app_state", appState);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * {@code compose_started} - the user starts composing a message.
     * Attributes: {@code source}, and when the account is known {@code account_id},
     * {@code email} and {@code incoming_protocol}; {@code autofill_mngr_enabled} where autofill is available.
     */
    public static void logComposeStarted(final String source, final Account2 account) {
        try {
            final AnalyticsEvent event = AnalyticsLogger.createEvent("compose_started", EventSeverity.VERBOSE, 2);
            event.put("source", source);
            // Account attributes are added only when an account is known. Source is always added.
            if (account != null) {
                event.put("account_id", account.getUserRegAccountId());
                event.put("email", account.getEmail());
                event.put("incoming_protocol", account.getProtocolPrefix());
            }
            // This inner try means a failed autofill lookup only drops "autofill_mngr_enabled".
            // compose_started is still sent.
            try {
                if (ViewUtils.isAutofillSupported()) {
                    // getSystemService(Class) can return null, so the flag is only added when a
                    // manager was actually returned.
                    final AutofillManager autofillManager = AppContext.get().getSystemService(AutofillManager.class);
                    if (autofillManager != null) {
                        event.put("autofill_mngr_enabled", autofillManager.isEnabled());
                    }
                }
            } catch (Exception e) {
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void logGcmMessageConfirmFailed(final String gcmMessageId, final Bundle data, final Exception error) {
        // Only devices at SDK level 30 or lower report this event. Newer devices return without
        // logging anything.
        if (Build.VERSION.SDK_INT <= 30) {
            try {
                final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_gcm_message_confirm_failed", EventSeverity.VERBOSE, 2);
                evt.put("gcm_message_id", gcmMessageId);
                // A null error leaves out "error", but the event is still sent with the message
                // ID.
                if (error != null) {
                    evt.put("error", error.getMessage());
                }
                Blue.getAnalyticsHelper().submitEvent(evt);
            } catch (Exception e) {
            }
        }
    }

    public static void logMessageLoadNoBody(final String convId, final String messageId) {
        if (!AnalyticsGate.isDebugTimingActive()) {
            return;
        }
        try {
            final NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("message_load_no_body", EventSeverity.VERBOSE, 2);
            evt.put("conv_id", convId);
            evt.put("message_id", messageId);
            evt.put("has_active_internet_connection", networkMonitor.isConnected());
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logMigrationDeviceDataAccountSanitizeError(final Exception error) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("dm2_migration_device_data_account_sanitize_error", EventSeverity.VERBOSE, 2);
            AnalyticsLogger.addMigrationInfo(evt);
            // A null error still sends the event, with migration info only.
            if (error != null) {
                evt.setException(error);
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logFcmNotificationReplaced(final String notificationId, final String status) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("fcm_notif_replaced", EventSeverity.INFO, 2);
            if (!StringHelper.isEmpty(notificationId)) {
                // Keeps raw notification IDs out of the event by sending a hash. The ID is
                // normalized, every ":nt" is removed, and the String hash is sent as decimal text.
                // For example, "x:nt" becomes "x", which is sent as "120". Both message_id and
                // notif_status are left out when the ID is null or empty, but the event is still
                // sent.
                evt.put("message_id", String.valueOf(ViewUtils.normalizeId(notificationId).replace(":nt", "").hashCode()));
                evt.put("notif_status", status);
            }
            evt.setForced(true);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logUnsubscribeFailure(final Account2 account, final EmailAddress[] addresses, final String error) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_unsubscribe_failure", EventSeverity.VERBOSE, 2);
            if (addresses != null && addresses.length > 0) {
                final EmailAddress address = addresses[0];
                if (address != null) {
                    StringHelper.isEmpty(address.getAddress());
                }
            }
            evt.put("error", error);
            // Account attributes are added only when an account is given. The error is always
            // added.
            if (account != null) {
                evt.put("account_id", account.getUserRegAccountId());
                evt.put("email", account.getEmail());
                evt.put("incoming_protocol", account.getProtocolPrefix());
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logComposeTakePictureFailed(final Throwable error) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("compose_take_picture_failed", EventSeverity.INFO, 2);
            // A null error still sends the event, without an exception attached.
            if (error != null) {
                evt.setException(error);
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logPremiumGemClicked(final String source, final String action, final String feature) {
        // This overload always reports is_from_highlight as false.
        logPremiumGemClicked(source, action, feature, false);
    }

    public static void logMessageFilterChanged(final String selectedFilter, final String previousFilter, final boolean clusteredList) {
        try {
            AnalyticsEvent evt = AnalyticsLogger.createEvent("android_message_filter_changed", EventSeverity.INFO, 2);
            evt.put("selected_filter", selectedFilter);
            evt.put("previous_filter", previousFilter);
            evt.put("is_clustered_list", clusteredList);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logMigrationDeviceMigrationFinished(final int migratedAccounts) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("dm2_migration_upgrade_device_migration_finished", EventSeverity.VERBOSE, 2);
            AnalyticsLogger.addMigrationInfo(evt);
            evt.put("migrated_accounts", migratedAccounts);
            // The migrated account count is passed as the single format argument of the success
            // text, so the description carries the same number as migrated_accounts.
            evt.put("description", StringResolver.getInstance().getString("migration_error" + "migration_success", R.string.migration_success, new Object[]{migratedAccounts}));
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logSmsVerificationCodeResult(final SmsVerificationResult result) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_sms_verification_code_result", EventSeverity.VERBOSE, 2);
            // A null result sends the event with no result attributes. A result whose JSON is null
            // still sends the three numeric fields.
            if (result != null) {
                final JSONObject json = result.toJson();
                if (json != null) {
                    evt.put("result", json.toString());
                }

                evt.put("response_code", result.responseCode);
                evt.put("new_user_id", result.newUserId);
                evt.put("remaining_attempts", result.remainingAttempts);
            }

            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logUnsubscribePressed(final String origin, final Account2 account, final EmailAddress[] addresses) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_unsubscribe_pressed", EventSeverity.VERBOSE, 2);
            evt.put("origin", origin);
            if (addresses != null && addresses.length > 0) {
                final EmailAddress emailAddress = addresses[0];
                if (emailAddress != null) {
                    StringHelper.isEmpty(emailAddress.getAddress());
                }
            }
            // Account attributes are added only when an account is given. The origin is always
            // added.
            if (account != null) {
                evt.put("account_id", account.getUserRegAccountId());
                evt.put("email", account.getEmail());
                evt.put("incoming_protocol", account.getProtocolPrefix());
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Adds the message UIDs (unless analytics data is limited) and the account details to an event.
     *
     * @param analyticsEvent The analytics event to add attributes to
     * @param account        The account involved (can be null)
     * @param uids           Array of UIDs
     * @param messageIds     Array of message IDs
     * @throws JSONException if there's an error creating JSON arrays
     */
    public static void addMessageIdentifiers(final AnalyticsEvent analyticsEvent, final Account2 account, final String[] uids, final String[] messageIds) throws JSONException {
        // UIDs are withheld when analytics data is limited. Account attributes are added either
        // way, but only when an account is given.
        if (!Blue.isLimitedAnalyticsData()) {
            analyticsEvent.put("message_uid", uids);
        }
        if (account != null) {
            analyticsEvent.put("account_id", account.getUserRegAccountId());
            analyticsEvent.put("email", account.getEmail());
            analyticsEvent.put("incoming_protocol", account.getProtocolPrefix());
        }
    }

    public static void logConfigureMenuFixFailure(final MessageList.DisplayMode displayMode) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_configure_menu_fix_failure", EventSeverity.INFO, 2);
            evt.put("description", "Re-fixing the menu still failed - user will experience missing menu items");
            evt.put("functional_area", FunctionalArea.ACTION_BAR.getKey());
            // A null display mode is sent as the literal "NULL", so display_mode is always
            // present.
            evt.put("display_mode", (displayMode == null) ? "NULL" : displayMode.name());
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logPremiumGemClicked(final String source, final String action, final String feature, final boolean fromHighlight) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("premium_gem_clicked", EventSeverity.WARNING, 2);
            // Premium info is added before the per-click attributes.
            AnalyticsLogger.addPremiumInfo(evt);
            evt.put("source", source);
            evt.put("feature", feature);
            evt.put("action", action);
            evt.put("is_from_highlight", fromHighlight);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logMessageLoadHeadersAdded(final Account2 account, final String convId, final String messageId) {
        if (!AnalyticsGate.isDebugTimingActive()) {
            return;
        }
        try {
            final NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("message_load_headers_added", EventSeverity.VERBOSE, 2);
            evt.put("message_id", messageId);
            evt.put("conv_id", convId);
            evt.put("account", account.getEmail());
            evt.put("has_active_internet_connection", networkMonitor.isConnected());
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logMigrationActivityCompleted() {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("dm2_migration_upgrade_activity_completed", EventSeverity.VERBOSE, 2);
            AnalyticsLogger.addMigrationInfo(evt);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logSmsVerificationCodeSent(final String code) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_sms_verification_code_sent", EventSeverity.VERBOSE, 2);
            evt.put("code", code);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logUnsubscribeSuccess(final Account2 account, final EmailAddress[] addresses, final String unsubscribeAddress) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_unsubscribe_success", EventSeverity.VERBOSE, 2);
            if (addresses != null && addresses.length > 0) {
                final EmailAddress emailAddress = addresses[0];
                if (emailAddress != null) {
                    StringHelper.isEmpty(emailAddress.getAddress());
                }
            }
            evt.put("unsubscribe_address", unsubscribeAddress);
            // Account attributes are added only when an account is given. The unsubscribe address
            // is always added.
            if (account != null) {
                evt.put("account_id", account.getUserRegAccountId());
                evt.put("email", account.getEmail());
                evt.put("incoming_protocol", account.getProtocolPrefix());
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logConfigureMenuFixSuccess(final MessageList.DisplayMode displayMode) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_configure_menu_fix_success", EventSeverity.INFO, 2);
            evt.put("description", "Re-fixing the menu was a success - user should not experience any problem");
            evt.put("functional_area", FunctionalArea.ACTION_BAR.getKey());
            evt.put("display_mode", (displayMode == null) ? "NULL" : displayMode.name());
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logPremiumGemComponentCancel() {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("premium_gem_component_cancel", EventSeverity.WARNING, 2);
            AnalyticsLogger.addPremiumInfo(evt);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logMessageListNoApp(final Application application, final Context context) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_message_list_no_app", EventSeverity.INFO, 2);
            evt.put("description", "Message list started without any app instance");
            // A missing application or context is sent as the text "null" instead of being left
            // out. That keeps both attributes present for comparison.
            final String applicationClassName = application != null ? application.getClass().getName() : "null";
            final String contextClassName = context != null ? context.getClass().getName() : "null";
            evt.put("app_cls", applicationClassName);
            evt.put("app_ctx_cls", contextClassName);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logMigrationActivityHoldToInfraComplete() {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("dm2_migration_upgrade_activity_hold_to_infra_complete", EventSeverity.VERBOSE, 2);
            AnalyticsLogger.addMigrationInfo(evt);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logSmsVerificationFinished(final boolean success, final String error) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_sms_verification_finished", EventSeverity.VERBOSE, 2);
            evt.put("success", success);
            evt.put("error", error);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logUpdatesScreenEnter() {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_updates_screen_enter", EventSeverity.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty name is never treated as excluded, even if the excluded set contains "".
     */
    public static boolean isExcludedEvent(final String eventName) {
        return !StringHelper.isEmpty(eventName) && EventFilterConfig.EXCLUDED_EVENTS.contains(eventName);
    }

    public static void logConfigureMenuRequireFix(final MessageList.DisplayMode displayMode) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_configure_menu_require_fix", EventSeverity.INFO, 2);
            evt.put("description", "MessageList tried to configure menu, without success - almost crashed");
            evt.put("functional_area", FunctionalArea.ACTION_BAR.getKey());
            evt.put("display_mode", (displayMode == null) ? "NULL" : displayMode.name());
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Sends a premium event named {@code eventName} whose attributes are the entries of the JSON object in {@code attributesJson}.
     */
    public static void logPremiumEvent(final String eventName, final String attributesJson) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent(eventName, EventSeverity.VERBOSE, 2);
            AnalyticsLogger.addPremiumInfo(evt);
            // attributesJson must parse as a JSON object. If it doesn't, the constructor throws
            // and nothing is sent, not even the premium info.
            final JSONObject attributes = new JSONObject(attributesJson);
            final Iterator<String> keys = attributes.keys();
            // Each top-level key is copied as its own event attribute, and values keep their JSON
            // types. Nested objects stay as single values and are not flattened.
            while (keys.hasNext()) {
                final String key = keys.next();
                evt.put(key, attributes.get(key));
            }
            // The event is forced only after all attributes are copied. A failure partway through
            // the copy means nothing is sent.
            evt.setForced(true);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
            String message = "Failed to send " + eventName;
        }
    }

    public static void logMessageListViewEvent(final String convId, final String[] ids, final int count, final long date) {
        if (!AnalyticsGate.isDebugTimingActive()) {
            return;
        }
        try {
            final NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("message_load_message_list_view_event", EventSeverity.VERBOSE, 2);
            evt.put("count", count);
            // This joins the IDs with commas and no spaces, so {"a", "b"} becomes "a,b" and an
            // empty array becomes "". A null array throws, and the event is dropped.
            final String messageUids = String.join(",", ids);
            evt.put("conv_id", convId);
            evt.put("ids", messageUids);
            // The raw timestamp is sent only as formatted text, so the numeric value is not part
            // of the event.
            evt.put("date_str", DateFormatter.format(date));
            evt.put("has_active_internet_connection", networkMonitor.isConnected());
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logMissingIncomingSound(final String sound, final String error) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_missing_incoming_sound", EventSeverity.INFO, 2);
            evt.put("error", error);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logSmsVerificationPhoneResult(final JSONObject result, final int responseCode) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_sms_verification_phone_result", EventSeverity.VERBOSE, 2);
            // A null result sends only the response code.
            if (result != null) {
                evt.put("result", result.toString());
            }
            evt.put("response_code", responseCode);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logPushRegistrationError(final String provider, final String error) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_push_registration_error", EventSeverity.INFO, 2);
            evt.put("error", error);
            evt.put("provider", provider);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logConnectionSecurityChanged(final Account2 account, final String source, final ConnectionSecurity from, final ConnectionSecurity to, final boolean permanent) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("connection_security_changed", EventSeverity.VERBOSE, 2);
            evt.put("source", source);
            // A missing security value is sent as "N/A" rather than being left out, so "from" and
            // "to" are always present.
            if (from != null) {
                evt.put("from", from.name());
            } else {
                evt.put("from", "N/A");
            }
            if (to != null) {
                evt.put("to", to.name());
            } else {
                evt.put("to", "N/A");
            }
            evt.put("is_permanent", permanent);
            // Unlike the other account blocks, this one adds no incoming_protocol.
            if (account != null) {
                evt.put("account_id", account.getUserRegAccountId());
                evt.put("email", account.getEmail());
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logPremiumFeatureToggled(final boolean enabled) {
        // The default is the disable event. Only enabled == true switches to the enable event, so
        // the name is fixed before the try.
        String eventName = "premium_premium_feature_disable";
        if (enabled) {
            eventName = "premium_premium_feature_enable";
        }
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent(eventName, EventSeverity.WARNING, 2);
            AnalyticsLogger.addPremiumInfo(evt);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
            String message = "Failed to send " + eventName;
        }
    }

    public static void logMessageLoadReadBody(final String convId, final int size, final String messageId) {
        if (!AnalyticsGate.isDebugTimingActive()) {
            return;
        }
        try {
            final NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("message_load_read_body", EventSeverity.VERBOSE, 2);
            evt.put("size", size);
            evt.put("conv_id", convId);
            evt.put("message_id", messageId);
            evt.put("has_active_internet_connection", networkMonitor.isConnected());
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logMoveMessage(final Account2 account, final List<AbstractMessage> messages, final String sourceFolder, final String destinationFolder, final boolean copy) {
        // A null or empty list logs nothing, so neither event name is ever sent with zero
        // messages.
        if (messages == null || messages.size() == 0) {
            return;
        }

        try {
            final AnalyticsEvent evt;
            // A single message is reported as move_message with no count. Two or more are reported
            // as bulk_move_message with "count" set to the list size.
            if (messages.size() == 1) {
                evt = AnalyticsLogger.createEvent("move_message", EventSeverity.VERBOSE, 2);
            } else {
                evt = AnalyticsLogger.createEvent("bulk_move_message", EventSeverity.VERBOSE, 2);
                evt.put("count", messages.size());
            }

            evt.put("copy", copy);

            // uids and messageIds are parallel by index. Both are sized to the list, and index
            // advances once per message.
            final String[] uids = new String[messages.size()];
            final String[] messageIds = new String[messages.size()];
            int index = 0;
            for (final AbstractMessage message : messages) {
                uids[index] = message.getUid();

                // A message whose ID lookup throws MessageException gets "" in its slot. That
                // keeps the arrays aligned and lets the remaining messages be recorded.
                try {
                    messageIds[index] = message.getMessageId();
                } catch (MessageException e) {
                    messageIds[index] = "";
                }

                index++;
            }

            addMessageIdentifiers(evt, account, uids, messageIds);

            Blue.getAnalyticsHelper().submitEvent(evt);

        } catch (Exception e) {
        }
    }

    public static void logSmsVerificationPhoneSent(final String phoneNumber) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_sms_verification_phone_sent", EventSeverity.VERBOSE, 2);
            evt.put("phone_number", phoneNumber);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logFcmRegistrationFromIntent(final String oldRegistrationId, final String newRegistrationId) {
        // FCM registrations reuse the GCM-intent event and are told apart only by push_type "FCM".
        logPushRegistrationFromGcmIntent(oldRegistrationId, newRegistrationId, "FCM");
    }

    public static void logShareConnectedAppsGoingToNativeScreen(final String messageId, final Account2 account) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_share_connected_apps_going_to_native_screen", EventSeverity.VERBOSE, 2);
            evt.put("functional_area", FunctionalArea.SHARE.getKey());
            if (!StringHelper.isEmpty(messageId)) {
                // Only the hash of the message ID is sent, never the ID itself, and an empty ID
                // leaves the attribute out.
                evt.put("message_id_hash", messageId.hashCode());
            }
            if (account != null) {
                evt.put("account_id", account.getUserRegAccountId());
                evt.put("email", account.getEmail());
                evt.put("incoming_protocol", account.getProtocolPrefix());
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logPremiumGemHighlightCancel(final String source, final String reason) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("premium_gem_highlight_cancel", EventSeverity.WARNING, 2);
            AnalyticsLogger.addPremiumInfo(evt);
            // This path always marks is_from_highlight as true, the opposite of the short
            // logPremiumGemClicked overload.
            evt.put("is_from_highlight", Boolean.TRUE);
            evt.put("source", source);
            evt.put("reason", reason);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logMessageLoadFailed(final Account2 account, final String source, final String messageId, final Throwable error) {
        if (!AnalyticsGate.isDebugTimingActive()) {
            return;
        }
        try {
            final NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("message_load_failed", EventSeverity.VERBOSE, 2);
            // is_pop3 is read before any other attribute, so a null account fails here before
            // anything else is set.
            evt.put("is_pop3", account.isPop3());
            evt.put("source", source);
            evt.put("message_id", messageId);
            evt.put("email", account.getEmail());
            evt.put("has_active_internet_connection", networkMonitor.isConnected());
            evt.setForced(true);
            if (error != null) {
                evt.setException(error);
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logFcmTokenReceived(final String token, final String prevToken) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("fcm_token_received", EventSeverity.VERBOSE, 2);
            evt.put("token", token);
            evt.put("prev_token", prevToken);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logSamsungBadgeErrorInfo(final String data) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_samsung_badge_error_info", EventSeverity.INFO, 2);
            evt.put("data", data);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logPushRegistrationFromGcmIntent(final String oldRegistrationId, final String newRegistrationId, final String pushType) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_push_registration_from_gcm_intent", EventSeverity.VERBOSE, 2);
            evt.put("old_registration_id", oldRegistrationId);
            evt.put("new_registration_id", newRegistrationId);
            evt.put("push_type", pushType);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logAccountChangeFinished(final long durationMs) {
        if (!AnalyticsGate.isDebugTimingActive()) {
            return;
        }
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("account_change_finished", EventSeverity.VERBOSE, 2);
            evt.setForced(true);
            // The duration is sent as given, in milliseconds, with no rounding or range check.
            evt.put("duration_in_ms", durationMs);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    public static void logShareConnectedAppsOpened(final String messageId, final Account2 account) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_share_connected_apps_opened", EventSeverity.VERBOSE, 2);
            evt.put("functional_area", FunctionalArea.SHARE.getKey());
            if (!StringHelper.isEmpty(messageId)) {
                // Only the hash of the message ID is sent, never the ID itself, and an empty ID
                // leaves the attribute out.
                evt.put("message_id_hash", messageId.hashCode());
            }
            if (account != null) {
                evt.put("account_id", account.getUserRegAccountId());
                evt.put("email", account.getEmail());
                evt.put("incoming_protocol", account.getProtocolPrefix());
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }
}
