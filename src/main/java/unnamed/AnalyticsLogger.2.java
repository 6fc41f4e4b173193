package unnamed;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceError;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Every logger here catches all exceptions and returns, so reporting never throws into the caller.
 * The cost is that any failure while building an event silently drops that whole event.
 */
public class AnalyticsLogger implements ImageCache.AnalyticsCallback {
    public static final Object instanceLock2 = new Object();

    public final Object instanceLock = new Object();
    public final Context context;
    public final SettingsStore2 store;

    public static void logSocketConnectError(String source, String address, int port, Exception exception, String socketId) {
        try {
            AnalyticsEvent state = createEvent("infra_tcp_socket_establish_connection_error", LogLevel.VERBOSE, 2);
            state.addParam("address", address);
            // The port is sent as its decimal string, so 993 becomes "993". The exception is
            // optional and omitted when null.
            state.addParam("port", Integer.toString(port));
            state.addParam("source", source);
            state.addParam("socket_id", socketId);
            if (exception != null) {
                state.addException(exception);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logAnnouncementsSettingOpened() {
        try {
            AnalyticsEvent state = createEvent("announcements_setting_opened", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logDeleteFolderSuccess(String email, String folder) {
        try {
            AnalyticsEvent state = createEvent("android_delete_folder_success", LogLevel.VERBOSE, 2);
            state.addParam("email", email);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logPremiumSubscribeCanceled(String purchaseItemId, String source, String source2, boolean isFromHighlight) {
        try {
            AnalyticsEvent state = createEvent("premium_iap_subscribe_canceled", LogLevel.VERBOSE, 2);
            addPremiumInfo(state);
            state.addParam("is_from_highlight", isFromHighlight);
            state.addParam("purchase_item_id", purchaseItemId);
            state.addParam("source", source);
            // feature is sent only for a non-empty source2. source is sent as given, even when
            // null.
            if (!StringUtils.isEmpty(source2)) {
                state.addParam("feature", source2);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logDm2MigrationBlockListStarted(String email) {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_block_list_started", LogLevel.VERBOSE, 2);
            addMigrationInfo(state);
            state.addParam("email", email);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logPreferenceScreenSelected(String source) {
        try {
            AnalyticsEvent state = createEvent("android_preference_screen_selected", LogLevel.VERBOSE, 2);
            state.addParam("screen", source);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logSharePublishPressed(String messageId, MailAccount account, String appName, String type) {
        try {
            AnalyticsEvent state = createEvent("android_share_publish_pressed", LogLevel.VERBOSE, 2);
            state.addParam("functional_area", FunctionalArea.SHARE.getCode());
            state.addParam("connected_app", appName);
            state.addParam("connected_app_action_name", type);
            if (!StringUtils.isEmpty(messageId)) {
                // String.hashCode is fixed by the language for a given string, so the same message
                // id always yields the same hash. The id text itself is not sent. A null or empty
                // id leaves the parameter out.
                state.addParam("message_id_hash", messageId.hashCode());
            }
            if (account != null) {
                state.addParam("account_id", account.getAccountId());
                state.addParam("email", account.getEmail());
                state.addParam("incoming_protocol", account.getIncomingProtocol());
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logSocketNoNetwork(String hostAddress, String source, String hasActiveInternetConnection, String socketId) {
        try {
            AnalyticsEvent state = createEvent("infra_tcp_socket_no_network", LogLevel.VERBOSE, 2);
            state.addParam("address", hostAddress);
            state.addParam("has_active_internet_connection", hasActiveInternetConnection);
            state.addParam("source", source);
            state.addParam("socket_id", socketId);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logAnnouncementsTwitterFollow() {
        try {
            AnalyticsEvent state = createEvent("announcements_dialog_twitter_follow", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logPremiumSubscribeFailed(String purchaseItemId, String source, String source2, boolean isFromHighlight, String errorMsg) {
        try {
            AnalyticsEvent state = createEvent("premium_iap_subscribe_failed", LogLevel.VERBOSE, 2);
            addPremiumInfo(state);
            state.addParam("is_from_highlight", isFromHighlight);
            state.addParam("purchase_item_id", purchaseItemId);
            state.addParam("source", source);
            state.addParam("error", errorMsg);
            // As in the canceled event, feature is omitted for an empty source2, while error is
            // always added.
            if (!StringUtils.isEmpty(source2)) {
                state.addParam("feature", source2);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logDm2MigrationDbDataTaskException(Exception e) {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_db_data_task_exception", LogLevel.VERBOSE, 2);
            if (e != null) {
                state.addException(e);
            }
            addMigrationInfo(state);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e2) {
        }
    }

    public static void logPremiumPlansReceived(String plansInfo) {
        try {
            AnalyticsEvent state = createEvent("premium_plans_received", LogLevel.WARNING, 2);
            addPremiumInfo(state);
            state.addParam("data", plansInfo);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logSharePressed(String origin, String messageId, MailAccount account, String type) {
        try {
            AnalyticsEvent state = createEvent("android_share_pressed", LogLevel.VERBOSE, 2);
            state.addParam("functional_area", FunctionalArea.SHARE.getCode());
            state.addParam("share_type", type);
            state.addParam("origin", origin);
            if (!StringUtils.isEmpty(messageId)) {
                state.addParam("message_id_hash", messageId.hashCode());
            }
            if (account != null) {
                state.addParam("account_id", account.getAccountId());
                state.addParam("email", account.getEmail());
                state.addParam("incoming_protocol", account.getIncomingProtocol());
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logSocketNonInitialAddressSuccess(String address, int port, String failedAddresses,
                                                       int failedAddressesCount, String source, String socketId) {
        try {
            AnalyticsEvent state = createEvent("infra_tcp_socket_non_initial_address_success", LogLevel.VERBOSE, 2);
            state.addParam("address", address);
            // The port is a string, matching the connect-error event, while failed_addresses_count
            // stays a number.
            state.addParam("port", Integer.toString(port));
            state.addParam("failed_addresses", failedAddresses);
            state.addParam("failed_addresses_count", failedAddressesCount);
            state.addParam("source", source);
            state.addParam("socket_id", socketId);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logAnr(AnrException e) {
        try {
            AnalyticsEvent state = createEvent("anr", LogLevel.ERROR, 2);
            state.addAnrInfo(e);
            if (e != null) {
                // Only the cause's trace is read, not the trace of the ANR exception itself. When
                // e is null, only addAnrInfo contributes details.
                String strException = Log.getStackTraceString(e.getCause());
                if (!StringUtils.isEmpty(strException)) {
                    // keep only a trimmed part of the cause's stack trace
                    int to = strException.length() > 350 ? 350 : strException.length();
                    // Keeps characters 50 up to 350 of the cause's trace. A 1000-character trace
                    // gives indices 50..349, which is 300 characters, and a 200-character trace
                    // gives 150. The same trimmed text goes into error, description and cause.
                    strException = strException.substring(50, to);
                    state.addParam("error", strException);
                    state.addParam("description", strException);
                    state.addParam("cause", strException);
                }
            }
            // ANR events are flagged immediate, as are dismissed-notification events. Every other
            // event here is submitted without the flag.
            state.setImmediate(true);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e2) {
        }
    }

    public static void logFcmNotifDismissedOnResume(String rawId, String notifStatus) {
        try {
            AnalyticsEvent state = createEvent("fcm_notif_dismissed_on_resume", LogLevel.INFO, 2);
            // With a null or empty id the event still goes out, just without message_id.
            if (!StringUtils.isEmpty(rawId)) {
                // The id is normalized and its ":nt" part removed before hashing, so ids that
                // differ only by that marker report the same value. Only the hash is sent, as a
                // decimal string.
                String cleanId = UiUtils.normalizeId(rawId).replace(":nt", "");
                state.addParam("message_id", String.valueOf(cleanId.hashCode()));
            }
            state.addParam("notif_status", notifStatus);
            state.setImmediate(true);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logIcsParsingFailed(Throwable t) {
        try {
            AnalyticsEvent state = createEvent("android_ics_parsing_failed", LogLevel.INFO, 2);
            state.addParam("functional_area", FunctionalArea.MESSAGE_VIEW_UI.getCode());
            state.addParam("description", "Caught an excpetion when tried to parse and ics file");
            state.addException(t);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    public static void logDm2MigrationOutOfMemory(Error e) {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_db_data_task_out_of_memory", LogLevel.VERBOSE, 2);
            if (e != null) {
                state.addException(e);
            }
            addMigrationInfo(state);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e2) {
        }
    }

    public static void logReauthenticatePressed() {
        try {
            AnalyticsEvent state = createEvent("android_pressed_reauthenticate_msg", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logShareReadyAfterUserCanceled(String messageId, MailAccount account, int duration) {
        try {
            AnalyticsEvent state = createEvent("android_share_ready_after_user_canceled", LogLevel.VERBOSE, 2);
            state.addParam("functional_area", FunctionalArea.SHARE.getCode());
            state.addParam("share_duration", duration);
            if (!StringUtils.isEmpty(messageId)) {
                state.addParam("message_id_hash", messageId.hashCode());
            }
            if (account != null) {
                state.addParam("account_id", account.getAccountId());
                state.addParam("email", account.getEmail());
                state.addParam("incoming_protocol", account.getIncomingProtocol());
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the install event and, when a context exists, persists that it was sent.
     */
    public static void logInstall(Map<String, String> referrerParams) {
        try {
            AnalyticsEvent state = createEvent("install", LogLevel.VERBOSE, 2);
            // A null map adds no parameters. Each entry becomes a parameter under its own key.
            if (referrerParams != null) {
                for (Map.Entry<String, String> entry : referrerParams.entrySet()) {
                    state.addParam(entry.getKey(), entry.getValue());
                }
            }
            // referrer comes from the stored install referral and is added after the map entries,
            // only when that value is non-empty.
            if (!StringUtils.isEmpty(Blue.getInstallReferral())) {
                state.addParam("referrer", Blue.getInstallReferral());
            }
            Blue.getAnalyticsHelper().submitEvent(state);
            if (AppContext.getContext() != null) {
                // The flag is set in memory before the save is queued, so the queued Blue.save
                // writes it. Without a context neither the flag nor the save happens, though the
                // event has already been submitted.
                Blue.setInstallAnalyticSent(true);
                // Persisting is queued on the serial executor, which runs tasks one at a time in
                // submission order. This save and the one queued by logUpgrade therefore never
                // overlap, and the caller does not wait on commit.
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        BluePreferences preferences = BluePreferences.getPreferences(AppContext.getContext());
                        SharedPreferences.Editor editor = preferences.getStorage().edit();
                        Blue.save(editor);
                        editor.commit();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports archiving of one message or of several messages.
     */
    public static void logArchiveMessages(MailAccount account, List<MessageItem> message, String action, boolean isConversation) {
        // A null or empty list returns before any event is built, so nothing is reported.
        if (message == null || message.size() == 0) {
            return;
        }
        try {
            AnalyticsEvent state;
            // One message reports archive_message without a count. Two or more report
            // bulk_archive_message, with count set to the list size.
            if (message.size() == 1) {
                state = createEvent("archive_message", LogLevel.VERBOSE, 2);
            } else {
                state = createEvent("bulk_archive_message", LogLevel.VERBOSE, 2);
                state.addParam("count", message.size());
            }

            state.addParam("conversation", isConversation);

            // uids and mids are parallel by position: index i in both belongs to the i-th message,
            // and addMessageIdentifiers receives them together.
            String[] uids = new String[message.size()];
            String[] mids = new String[message.size()];
            int counter = 0;
            for (MessageItem m : message) {
                uids[counter] = m.getUid();
                // Storing an empty string instead of skipping the slot keeps mids the same length
                // as uids, so positions still line up.
                try {
                    mids[counter] = m.getMessageId();
                } catch (MessagingException e) {
                    // leave the message id empty
                    mids[counter] = "";
                }

                // counter advances for every message, including those whose id lookup failed.
                counter++;
            }

            addMessageIdentifiers(state, account, uids, mids);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logDoNotShowScreen() {
        try {
            AnalyticsEvent state = createEvent("android_do_not_show_this_screen", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logImageCacheCleared() {
        try {
            AnalyticsEvent state = createEvent("android_image_cache_cleared", LogLevel.VERBOSE, 2);
            String description = "Images cache cleared due to upgrade - from old version that don't support encoding";
            state.addParam("description", description);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logDm2MigrationDbException(Exception e, String email, String folder) {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_db_exception", LogLevel.VERBOSE, 2);
            state.addParam("email", email);
            state.addParam("folder", folder);
            if (e != null) {
                // error is added only for a non-empty message. The exception itself is attached
                // whenever e is non-null.
                if (!StringUtils.isEmpty(e.getMessage())) {
                    state.addParam("error", e.getMessage());
                }
                state.addException(e);
            }
            addMigrationInfo(state);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    public static void logSettingsDbOverridePrevented(Exception e) {
        try {
            AnalyticsEvent state = createEvent("android_prevented_setting_db_override", LogLevel.INFO, 2);
            state.addParam("description", "We tried to override our settings DB with default values - due to not having the settings loaded yet");
            state.addException(e);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    public static void logShareReady(String messageId, MailAccount account, int duration) {
        try {
            AnalyticsEvent state = createEvent("android_share_ready", LogLevel.VERBOSE, 2);
            state.addParam("functional_area", FunctionalArea.SHARE.getCode());
            state.addParam("share_duration", duration);
            if (!StringUtils.isEmpty(messageId)) {
                state.addParam("message_id_hash", messageId.hashCode());
            }
            if (account != null) {
                state.addParam("account_id", account.getAccountId());
                state.addParam("email", account.getEmail());
                state.addParam("incoming_protocol", account.getIncomingProtocol());
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Records an upgrade. It stores the new build and installer, refreshes account info in the
     * background, then submits the upgrade event.
     */
    public static void logUpgrade(int prevBuild) {
        try {
            String apk = "";
            // Without a context, apk_store stays an empty string and none of the stored build or
            // install state changes.
            if (AppContext.getContext() != null) {
                int buildNum = AccountReauthHelper.buildDeviceInfo().getAppVersionCode();
                Context mContext = AppContext.getContext();
                // getInstallerPackageName can return null when the installer is unknown. That
                // value is stored and reported as is.
                apk = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
                Blue.setApkStoreSource(apk);
                Blue.setInstallAnalyticSent(true);
                Blue.setAlreadyOpened(true);
                // The build number comes from freshly built device info, so after this save
                // Blue.getBuild() matches the running version.
                Blue.setBuild(buildNum);
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        BluePreferences preferences = BluePreferences.getPreferences(AppContext.getContext());
                        SharedPreferences.Editor editor = preferences.getStorage().edit();
                        Blue.save(editor);
                        editor.commit();
                    }
                });
            }

            // Account refresh runs on the reauth executor, separate from the serial save above.
            // The upgrade event below is submitted without waiting for either.
            AccountReauthHelper.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    BluePreferences preferences = BluePreferences.getPreferences(AppContext.getContext());
                    List<MailAccount> mAccounts = preferences.getAccounts();
                    for (MailAccount account : mAccounts) {
                        // Accounts in an invalid state are left untouched and get no retry flag.
                        if (account.isStateInvalid()) {
                            continue;
                        }

                        boolean accountUpdated = AccountReauthHelper.appendAccountInfo(account, new StringBuilder(), false);
                        // A failed update marks the account for retry. An update that succeeded
                        // but left warnings clears the retry flag. A clean success changes and
                        // saves nothing.
                        if (!accountUpdated) {
                            account.setRetryUpdate(true);
                            account.setShouldSendNotifSettingOnUpdate(false);
                            account.saveAccountPreferences(preferences);
                        } else if (account.hasWarnings()) {
                            account.setRetryUpdate(false);
                            account.setShouldSendNotifSettingOnUpdate(false);
                            account.saveAccountPreferences(preferences);
                        }
                    }

                    // The device-settings flag is set and saved only when no account still needs a
                    // retry. Otherwise it keeps its stored value.
                    if (!AccountReauthHelper.hasAccountsNeedingRetry(mAccounts)) {
                        Blue.setRetryDeviceUpdateSettings(true);
                        SharedPreferences.Editor editor = preferences.getStorage().edit();
                        Blue.save(editor);
                        editor.commit();
                    }
                }
            });
            AnalyticsEvent state = createEvent("upgrade", LogLevel.VERBOSE, 2);
            state.addParam("apk_store", apk);
            // Any negative prevBuild, such as -1, leaves prev_build out.
            if (prevBuild > -1) {
                state.addParam("prev_build", prevBuild);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logAuthenticationFailure(String error, String source, String email) {
        try {
            AnalyticsEvent state = createEvent("authentication_failure", LogLevel.VERBOSE, 2);
            state.addParam("error", error);
            state.addParam("cause", source);
            state.addParam("email", email);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logDownloadDesktopClicked() {
        try {
            AnalyticsEvent state = createEvent("download_desktop_clicked", LogLevel.INFO, 2);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logImailError(Exception e) {
        try {
            AnalyticsEvent state = createEvent("imail_error", LogLevel.ERROR, 2);
            if (e != null) {
                state.addException(e);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    public static void logDm2MigrationLocalMessagesCursorException(Exception e) {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_db_handle_local_messages_cursor_exception", LogLevel.VERBOSE, 2);
            if (e != null) {
                state.addException(e);
            }
            addMigrationInfo(state);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    public static void logProfileScreenEntered(String email, String image, String source) {
        try {
            AnalyticsEvent state = createEvent("android_profile_screen_entered", LogLevel.VERBOSE, 2);
            state.addParam("email", email);
            state.addParam("source", source);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logShowDozeDialog(String source) {
        try {
            AnalyticsEvent state = createEvent("android_show_doze_dialog", LogLevel.VERBOSE, 2);
            state.addParam("functional_area", FunctionalArea.PUSH.getCode());
            state.addParam("description", "Shown android's \"Disable Doze\" dialog");
            state.addParam("source", source);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logWidgetAccountSelected(String email, String theme) {
        try {
            AnalyticsEvent state = createEvent("widget_account_selected", LogLevel.VERBOSE, 2);
            state.addParam("email", email);
            // theme is sent only when non-empty. email is sent as given.
            if (!TextUtils.isEmpty(theme)) {
                state.addParam("theme", theme);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logBadgerErrorInfo(String info) {
        try {
            AnalyticsEvent state = createEvent("android_badger_error_info", LogLevel.INFO, 2);
            state.addParam("data", info);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logDozeDialogResult(boolean result) {
        try {
            AnalyticsEvent state = createEvent("android_doze_dialog_result", LogLevel.VERBOSE, 2);
            state.addParam("functional_area", FunctionalArea.PUSH.getCode());
            state.addParam("description", "The result the user picked on doze dialog");

            // true means the user approved the dialog and is reported as DOZE_DISABLED. false is
            // reported as DOZE_ENABLED.
            state.addParam("doze_state", result ? Blue.DozeState.DOZE_DISABLED : Blue.DozeState.DOZE_ENABLED);

            String res = result ? "User approved dialog" : "User canceled dialog";
            state.addParam("result", res);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logInboundOutboundHistory() {
        try {
            AnalyticsEvent event = createEvent("inbound_outbound_history", LogLevel.VERBOSE, 2);

            BluePreferences preferences = BluePreferences.getPreferences(AppContext.getContext());
            List<MailAccount> accounts = preferences.getAccounts();
            InboundContactCache contactCache = InboundContactCache.getInstance();

            Map<String, Map<String, HashSet<String>>> inboundOutboundContacts = new HashMap<>();
            for (MailAccount account : accounts) {
                HashSet<String> inbound = contactCache.queryContactAddresses(InboundContactCache.ContactType.INBOUND, account.getUuid());
                HashSet<String> outbound = contactCache.queryContactAddresses(InboundContactCache.ContactType.OUTBOUND, account.getUuid());
                Map<String, HashSet<String>> entry = new HashMap<>();
                entry.put("inbound", inbound);
                entry.put("outbound", outbound);
                inboundOutboundContacts.put(account.getEmail(), entry);
            }
            new JsonSerializer();

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception exception) {
        }
    }

    public static void logDm2MigrationWriteMessagesException(Exception e, String email) {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_db_write_messages_to_files_exception", LogLevel.VERBOSE, 2);
            state.addParam("email", email);
            if (e != null) {
                state.addException(e);
            }
            addMigrationInfo(state);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    public static void logPseudoPushUpdate(MailAccount account, boolean newValue, String source) {
        try {
            AnalyticsEvent state = createEvent("android_pse_push_update", LogLevel.VERBOSE, 2);
            // account must not be null: this call would throw, and the outer catch would drop the
            // event.
            boolean serverPush = account.isCloudPushConfigured();
            // A store URI that fails to parse only omits incoming_host. The rest of the event is
            // still sent.
            try {
                Host host = HostParser.parse(account.getStoreUri());
                state.addParam("incoming_host", host.hostname);
            } catch (Exception e) {
                // do nothing
            }
            Map<String, Object> deviceObj = new HashMap<String, Object>();
            DeviceInfo2 deviceInfo = Blue.getDeviceInfo();
            // The cached device info is rebuilt when its version code is missing (zero or less) or
            // differs from the saved build. This way the reported device id comes from info
            // matching the current build.
            if (deviceInfo.getAppVersionCode() <= 0 ||
                    deviceInfo.getAppVersionCode() != Blue.getBuild()) {
                deviceInfo = AccountReauthHelper.buildDeviceInfo();
            }
            deviceObj.put("id", deviceInfo.getDeviceId());
            deviceObj.put("d_token", Blue.getRegistrationId());

            state.addParam("device_obj", deviceObj);
            state.addParam("pseudo_push_new_value", newValue);
            state.addParam("source", source);
            state.addParam("email", account.getEmail());
            state.addParam("server_push", serverPush);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logRtmWebviewInitSkip() {
        try {
            AnalyticsEvent state = createEvent("android_rtm_webview_init_skip", LogLevel.INFO, 2);
            state.addParam("description", "After too many failures, we decided to skip RTM initialization");
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logComposeRecipientsChooserEntered() {
        try {
            AnalyticsEvent state = createEvent("android_compose_recipients_chooser_entered", LogLevel.INFO, 2);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logBadgerNotSupported(Exception e) {
        try {
            AnalyticsEvent state = createEvent("badger_not_supported", LogLevel.VERBOSE, 2);
            state.addException(e);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e2) {
        }
    }

    public static void logDozeFailedOpenDialog(String description, Exception e) {
        try {
            AnalyticsEvent state = createEvent("android_doze_failed_open_dialog", LogLevel.INFO, 2);
            state.addParam("description", "Couldn't open doze enable dialog from the os");
            state.addParam("source", description);
            if (e != null) {
                state.addException(e);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e2) {
        }
    }

    public static void logInitializationStartedTwice(Exception e) {
        try {
            AnalyticsEvent state = createEvent("android_initialization_started_twice",
                    LogLevel.INFO, 2);
            state.addParam("description", "App initialization called from multiple twices in parallel?");
            state.addException(e);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e2) {
        }
    }

    public static void logDm2MigrationDevicePassedCreateFailed(Exception e) {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_device_data_passed_create_failed", LogLevel.VERBOSE, 2);
            addMigrationInfo(state);
            if (e != null) {
                state.addException(e);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    public static void logPurchaseAcknowledged() {
        try {
            AnalyticsEvent state = createEvent("premium_purchase_acknowledged", LogLevel.WARNING, 2);
            addPremiumInfo(state);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    public static void logSharePublishWithFlags(String messageId, boolean fromShareMessage, boolean fromContainer, String type) {
        // Forwards to reportSqlCrash with "na" and null as the last two arguments.
        reportSqlCrash(messageId, fromShareMessage, fromContainer, type, "na", null);
    }

    public static void logErrorMessage(String s) {
        // Forwards to trackEventWithSignInSource with both further arguments null.
        trackEventWithSignInSource(s, null, null);
    }

    public static void logBaseWebError(WebResourceError error) {
        try {
            AnalyticsEvent state = createEvent("android_base_web_error", LogLevel.INFO, 2);
            state.addParam("description", "Caught error from Base Webview");
            // A null error still sends the event, carrying only the description.
            if (error != null) {
                state.addParam("error_code", error.getErrorCode());
                state.addParam("error", error.getDescription());
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    public static void logDozeState() {
        try {
            AnalyticsEvent state = createEvent("android_doze_state", LogLevel.VERBOSE, 2);
            state.addParam("doze_state", Blue.getDozeState());
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logInstallFromShare(String source) {
        try {
            AnalyticsEvent state = createEvent("install_from_share", LogLevel.VERBOSE, 2);
            state.addParam("source", source);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logDm2MigrationInfraStoredData() {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_infra_stored_data", LogLevel.VERBOSE, 2);
            addMigrationInfo(state);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    public static void logPurchaseCanceled(String purchaseItemId, String source) {
        try {
            AnalyticsEvent state = createEvent("android_purchase_canceled", LogLevel.WARNING, 2);
            state.addParam("purchase_item_id", purchaseItemId);
            state.addParam("source", source);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }
}
