package unnamed;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belroria.blue.Blue;
import com.belroria.blue.base.model.commands.ActionsViewEntity;
import com.belroria.blue.base.model.premium.FeatureEnum;
import com.belroria.blue.base.model.premium.PackagesViewEntity;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * This class is a singleton.
 * The class' usage is to access it via the static instance and log analytics
 * events through the app's analytics helper.
 */
public class AnalyticsLogger implements ImageController.AnalyticsCallback {

    /**
     * This is set lazily by getInstance and then reused for the lifetime of the process.
     */
    public static AnalyticsLogger mInstance;
    public static final Object mInstanceLock = new Object();

    public final Context mContext;
    public final SettingsStore2 mDeviceSettingsStoreHelper;

    /**
     * Each report method wraps its work in a catch-all. Any failure, including one caused by a
     * null argument, drops that event silently and never reaches the caller.
     */
    public static void reportSystemNotificationShown(int batchSize, String mailBoxType, String emailTheme, String protocol) {
        // The time is read at call time in the default time zone. "kk" is the 1-24 hour and "hh"
        // the 1-12 hour, so 14:05 formats as "14:02:05" and 00:30 as "24:12:30". This is built
        // outside the try, and a constant pattern does not throw.
        final SimpleDateFormat sdf = new SimpleDateFormat("kk:hh:mm");
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        try {
            final AnalyticsEvent event = createEvent("android_system_notification_shown", LogLevel.VERBOSE, 2);
            event.addProperty("id", batchSize);
            event.addProperty("subject", mailBoxType);
            event.addProperty("text", emailTheme);
            event.addProperty("batch_id", protocol);
            event.addProperty("batch_hour", sdf.format(cal.getTime()));
            event.addProperty("functional_area", FunctionalArea.SYSTEM_NOTIFICATION.getValue());
            // The shown event is always marked important, whatever its log level.
            event.setImportant(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportMailReceivedSkipNotif(String theme, MailAccount mailAccount, long mailBoxId, String emailUid, String protocol) {
        try {
            AnalyticsEvent event = createEvent("mail_received_skip_notif", LogLevel.VERBOSE, 2);
            event.addProperty("source", theme);
            event.addProperty("device_id", mailBoxId);
            event.addProperty("notification_source", protocol);
            // The uid gets its default before the limited-data check, so a reported uid is never
            // null.
            if (emailUid == null) emailUid = "na";

            // The message uid is left out whenever limited analytics data is in effect.
            if (!Blue.isLimitedAnalyticsData()) {
                event.addProperty("message_uid", emailUid);
            }

            if (mailAccount != null) {
                event.addProperty("account_id", mailAccount.getUserRegAccountId());
                event.addProperty("email", mailAccount.getEmail());
                event.addProperty("incoming_protocol", mailAccount.getProtocolPrefix());
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportMailReceivedNotifShown(String theme, String protocol, long fingerPrint, long mailBoxId, boolean isShowNewMailIndicator, String mailBoxType, String emailTheme, int batchSize) {
        try {
            AnalyticsEvent event = createEvent("mail_received_notif_shown", LogLevel.VERBOSE, 2);
            event.addProperty("account_id", fingerPrint);
            event.addProperty("device_id", mailBoxId);
            event.addProperty("ring_and_vibrate", isShowNewMailIndicator);
            event.addProperty("notification_mode", mailBoxType);
            event.addProperty("notification_source", emailTheme);
            // The interval is attached only when it is positive; zero or negative values leave it
            // out.
            if (batchSize > 0) {
                event.addProperty("pseudo_push_interval", batchSize);
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportMessageRedownload(MailAccount mailAccount, String threadLookupUUID, String messageToCopyIndex) {
        try {
            AnalyticsEvent event = createEvent("android_message_redownload", LogLevel.VERBOSE, 2);

            if (!Blue.isLimitedAnalyticsData()) {
                event.addProperty("message_uid", messageToCopyIndex);
            }

            if (mailAccount != null) {
                event.addProperty("account_id", mailAccount.getUserRegAccountId());
                event.addProperty("email", mailAccount.getEmail());
                event.addProperty("incoming_protocol", mailAccount.getProtocolPrefix());
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * A null account fails on getEmail, and the event is dropped by the catch.
     */
    public static void reportMailboxSyncFailure(MailAccount account) {
        try {
            AnalyticsEvent event = createEvent("android_mailbox_sync_failure", LogLevel.VERBOSE, 2);
            event.addProperty("email", account.getEmail());
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    public static void reportFlagChangePushReceived(String whatsThis, String messageUid, MailAccount account, boolean isNewState, long on) {
        try {
            AnalyticsEvent event = createEvent("android_flag_change_push_received", LogLevel.VERBOSE, 2);
            event.addProperty("account_id", whatsThis);
            if (!Blue.isLimitedAnalyticsData()) {
                event.addProperty("message_uid", messageUid);
            }
            event.addProperty("staging", isNewState);

            // "original" is a map with a single timestamp entry, which holds the last argument.
            final Map<String, Long> originalDetails = new HashMap<>();
            originalDetails.put("timestamp", on);
            event.addProperty("original", originalDetails);
            event.addProperty("battery", Blue.getBatteryPercentage());

            // The background check runs first, so a process that is both in the background and
            // alive reports "background". It reports "killed" only when neither check holds. These
            // labels are sent exactly as written.
            String appState = "killed";
            if (Blue.isInBackground()) {
                appState = "background";
            } else if (Blue.isAlive()) {
                appState = "forground";
            }
            event.addProperty("app_state", appState);

            if (null != account) {
                // This adds account_id a second time, now from the account. The earlier account_id
                // came from the first argument.
                event.addProperty("account_id", account.getUserRegAccountId());
                event.addProperty("email", account.getEmail());
                event.addProperty("incoming_protocol", account.getProtocolPrefix());
                // This has its own try, so a failure reading the provider name drops only
                // incoming_host and the event is still submitted.
                try {
                    event.addProperty("incoming_host", account.getInfraProviderName());
                } catch (Exception e) {
                }
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }
    }

    public static void reportReauthenticateStartActivityFailed(Exception e, String ssoType) {
        try {
            AnalyticsEvent event = createEvent("android_reauthenticate_start_activity_failed", LogLevel.INFO, 2);
            event.addProperty("description", "Failed starting flow to re-autenticate account. The user pressed on system message, but relevant activity can't open");
            event.addProperty("source", ssoType);
            event.setException(e);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }
    }

    /**
     * Each bundle extra is copied as a "bundle.<key>" property. A null bundle still sends the
     * event, just without extras.
     */
    public static void reportSystemPushWrongVersion(Bundle bundle) {
        try {
            AnalyticsEvent event = createEvent("android_system_push_wrong_version", LogLevel.VERBOSE, 2);

            if (bundle != null) {
                for (final String key : bundle.keySet()) {
                    final Object value = bundle.get(key);
                    event.addProperty("bundle." + key, value);
                }
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * This sends the same event name and base properties as reportMailReceivedNotifShown, then
     * adds a snapshot of the channel's user-visible settings.
     */
    public static void reportMailReceivedNotifShownWithChannel(String theme, String protocol, long fingerPrint, long mailBoxId,
                                                               boolean isShowNewMailIndicator, String mailBoxType, String emailTheme, int batchSize,
                                                               String channelId) {
        try {
            final AnalyticsEvent event = createEvent("mail_received_notif_shown", LogLevel.VERBOSE, 2);
            event.addProperty("account_id", fingerPrint);
            event.addProperty("device_id", mailBoxId);
            event.addProperty("ring_and_vibrate", isShowNewMailIndicator);
            event.addProperty("notification_mode", mailBoxType);
            event.addProperty("notification_source", emailTheme);
            // As in reportMailReceivedNotifShown, a non-positive interval is omitted.
            if (batchSize > 0) {
                event.addProperty("pseudo_push_interval", batchSize);
            }

            // NotificationChannel and getNotificationChannel exist only from API 26, so this
            // method must only run on such devices. The static context is used because there is no
            // instance here.
            final NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            final JSONObject details = new JSONObject();
            boolean shouldBeSeen = true;
            if (null != notificationManager) {
                final NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                if (null != channel) {
                    details.put("id", channel.getId());
                    details.put("name", channel.getName());
                    details.put("description", channel.getDescription());
                    details.put("group", channel.getGroup());

                    final int lockscreenVisibility = channel.getLockscreenVisibility();
                    if(lockscreenVisibility == Notification.VISIBILITY_SECRET) {
                        details.put("lockscreen_visibility", "VISIBILITY_SECRET");
                    } else if(lockscreenVisibility == Notification.VISIBILITY_PRIVATE) {
                        details.put("lockscreen_visibility", "VISIBILITY_PRIVATE");
                    } else {
                        details.put("lockscreen_visibility", "VISIBILITY_PUBLIC");
                    }

                    // Stays empty for importance values not listed below, such as
                    // IMPORTANCE_UNSPECIFIED.
                    String importance = "";
                    switch (channel.getImportance()) {
                        case NotificationManager.IMPORTANCE_NONE:
                            importance = "IMPORTANCE_NONE";
                            break;
                        case NotificationManager.IMPORTANCE_MIN:
                            importance = "IMPORTANCE_MIN";
                            break;
                        case NotificationManager.IMPORTANCE_LOW:
                            importance = "IMPORTANCE_LOW";
                            break;
                        case NotificationManager.IMPORTANCE_DEFAULT:
                            importance = "IMPORTANCE_DEFAULT";
                            break;
                        case NotificationManager.IMPORTANCE_HIGH:
                            importance = "IMPORTANCE_HIGH";
                            break;
                        case NotificationManager.IMPORTANCE_MAX:
                            importance = "IMPORTANCE_MAX";
                            break;
                    }
                    details.put("importance", importance);

                    details.put("light_color", channel.getLightColor());
                    details.put("should_show_lights", channel.shouldShowLights());
                    details.put("should_vibrate", channel.shouldVibrate());
                    details.put("can_bypass_dnd", channel.canBypassDnd());
                    details.put("can_show_badge", channel.canShowBadge());

                    final long[] vibrationPattern = channel.getVibrationPattern();
                    final StringBuilder vibrationStringBuilder = new StringBuilder();
                    // Indices 2 and 3 are read below, so at least four entries are required.
                    // "times" is half the array length: a six-entry pattern gives "times:3". A
                    // pattern matching none of the listed pairs still gets "times:N,
                    // vibration_pattern:" with no label after it.
                    if (null != vibrationPattern && vibrationPattern.length > 3) {
                        vibrationStringBuilder.append("times:");
                        vibrationStringBuilder.append(vibrationPattern.length / 2);
                        vibrationStringBuilder.append(", ");
                        vibrationStringBuilder.append("vibration_pattern:");

                        if(vibrationPattern[2] == 100 && vibrationPattern[3] == 750) {
                            vibrationStringBuilder.append("Default");
                        } else if(vibrationPattern[2] == 100 && vibrationPattern[3] == 200) {
                            vibrationStringBuilder.append("Very Short");
                        }else if(vibrationPattern[2] == 200 && vibrationPattern[3] == 200) {
                            vibrationStringBuilder.append("Short");
                        }else if(vibrationPattern[2] == 300 && vibrationPattern[3] == 200) {
                            vibrationStringBuilder.append("Medium");
                        }else if(vibrationPattern[2] == 100 && vibrationPattern[3] == 500) {
                            vibrationStringBuilder.append("Long");
                        }else if(vibrationPattern[2] == 200 && vibrationPattern[3] == 500) {
                            vibrationStringBuilder.append("Very Long");
                        }else if(vibrationPattern[2] == 500 && vibrationPattern[3] == 500) {
                            vibrationStringBuilder.append("Extra Long");
                        }
                    } else {
                        vibrationStringBuilder.append("times:");
                        vibrationStringBuilder.append("1");
                    }

                    details.put("vibration", vibrationStringBuilder.toString());

                    // The notification counts as seeable only when the channel importance is above
                    // IMPORTANCE_MIN and its lockscreen visibility is neither SECRET nor PRIVATE.
                    // When the manager or the channel is missing, this stays true and the channel
                    // settings are sent as "{}".
                    shouldBeSeen = channel.getImportance() > NotificationManager.IMPORTANCE_MIN
                        && lockscreenVisibility != Notification.VISIBILITY_SECRET
                        && lockscreenVisibility != Notification.VISIBILITY_PRIVATE;
                }
            }

            // The channel details are sent as one JSON string, not as nested properties.
            event.addProperty("notification_channel_settings", details.toString());
            event.addProperty("should_notification_be_seen", shouldBeSeen);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportPackageUpdate(PackagesViewEntity newPackage, List<FeatureEnum> currentAvailableFeatures, List<FeatureEnum> newAvailableFeatures) {
        try {
            // No event is sent when ListUtil.areEqual considers the feature lists equal, so only
            // actual changes are reported.
            if(ListUtil.areEqual(currentAvailableFeatures, newAvailableFeatures)) {
                return;
            }

            final AnalyticsEvent event = createEvent("android_feature_package_update", LogLevel.VERBOSE, 2);
            event.addProperty("new_package_type", newPackage.getName());

            // Feature names are joined with commas and no spaces, for example "X,Y". A null or
            // empty list yields an empty string.
            final StringBuilder previousSb = new StringBuilder();
            // The flag puts separators only between names, never before the first.
            boolean isFirstChar = true;
            if(null != currentAvailableFeatures) {
                for (final FeatureEnum feature : currentAvailableFeatures) {
                    if(isFirstChar) {
                        isFirstChar = false;
                    }else {
                        previousSb.append(",");
                    }
                    previousSb.append(feature.name());
                }
            }

            event.addProperty("previous_available_features", previousSb.toString());

            final StringBuilder newSb = new StringBuilder();
            // The flag must be reset before the second list, or that list would begin with a
            // comma.
            isFirstChar = true;
            if(null != newAvailableFeatures) {
                for(final FeatureEnum feature: newAvailableFeatures) {
                    if (isFirstChar) {
                        isFirstChar = false;
                    } else {
                        newSb.append(",");
                    }
                    newSb.append(feature.name());
                }
            }

            event.addProperty("new_available_features", newSb.toString());
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportMagicSyncVerifyCode(boolean isSuccess, String reason, boolean isAuthenticatedAccount) {
        try {
            // The outcome picks the event name, while importance follows whether the account is
            // authenticated.
            final AnalyticsEvent event = createEvent(isSuccess ? "magic_sync_verify_code_success" : "magic_sync_verify_code_failed", LogLevel.VERBOSE, 2);
            event.setImportant(isAuthenticatedAccount);
            event.addProperty("functional_area", FunctionalArea.MAGIC_SYNC.getValue());

            StringUtils.isEmpty(reason);
            event.addProperty("error", reason);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }
    }

    public static void reportFirstOpenAfterUpgrade() {
        try {
            final AnalyticsEvent event = createEvent("first_open_after_upgrade", LogLevel.VERBOSE, 2);
            event.setImportant(true);
            event.addProperty("prev_build", Blue.getPrevBuild());
            // This must match the current migration version used in addMigrationInfo.
            event.addProperty("mig_ver", 52);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportTogglePeopleState(String status) {
        try {
            final AnalyticsEvent event = createEvent("android_toggle_people_state", LogLevel.VERBOSE, 2);
            event.addProperty("new_state", status);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportManufacturerScreenPressed(String source, String action) {
        try {
            final AnalyticsEvent event = createEvent("android_manufacturer_screen_pressed", LogLevel.VERBOSE, 2);
            event.addProperty("source", source);
            event.addProperty("action", action);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    public static void reportManufacturerScreenShown(String source) {
        try {
            final AnalyticsEvent event = createEvent("android_manufacturer_screen_shown", LogLevel.VERBOSE, 2);
            event.addProperty("source", source);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    public static void reportFolderMappingErrorDialogShown(MailAccount old, String emailAsked, Exception e) {
        try {
            final AnalyticsEvent event = createEvent("android_folder_mapping_error_dialog_shown", LogLevel.VERBOSE, 2);
            // An exception is attached only when one is given.
            if(null!=e) {
                event.setException(e);
            }

            if (old != null) {
                event.addProperty("account_id", old.getUserRegAccountId());
                event.addProperty("email", old.getEmail());
                event.addProperty("incoming_protocol", old.getProtocolPrefix());
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    public static void reportAccountRemoveAction(long account, String email) {
        try {
            final AnalyticsEvent event = createEvent("account_remove_action", LogLevel.VERBOSE, 2);
            event.addProperty("account_id", account);
            event.addProperty("email", email);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportTabClicked(String screen) {
        try {
            final AnalyticsEvent event = createEvent("android_tab_clicked", LogLevel.INFO, 2);
            event.addProperty("screen", screen);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportComposeAutofillCallback(View view, int autoFillId) {
        try {
            final AnalyticsEvent event = createEvent("android_compose_autofill_callback", LogLevel.VERBOSE, 2);
            event.addProperty("description", "We caught an autofill callback");
            Integer.toString(autoFillId);

            if(null != view) {
                event.addProperty("view_important_for_autofill", view.isImportantForAutofill());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportComposeAddContact(MailAccount mAccount, String source) {
        try {
            AnalyticsEvent event = createEvent("compose_add_contact", LogLevel.VERBOSE, 2);
            event.addProperty("source", source);

            if (mAccount != null) {
                event.addProperty("account_id", mAccount.getUserRegAccountId());
                event.addProperty("email", mAccount.getEmail());
                event.addProperty("status_bar_event", mAccount.getStatusBarEvent().name());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportSystemNotificationOpened(int batchSize, String action) {
        try {
            final AnalyticsEvent event = createEvent("android_system_notification_opened", LogLevel.VERBOSE, 2);
            event.addProperty("id", batchSize);
            event.addProperty("batch_id", action);
            event.addProperty("functional_area", FunctionalArea.SYSTEM_NOTIFICATION.getValue());
            // The opened event is always marked important, like the shown event.
            event.setImportant(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportComposeCancelPress() {
        try {
            AnalyticsEvent event = createEvent("compose_cancel_press", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * This has no try of its own, so a null event throws to the caller. Every caller in this class
     * invokes it inside its catch-all after setting its own properties. It also marks the event
     * important.
     */
    public static void addMigrationInfo(AnalyticsEvent event) {
        event.setImportant(true);
        event.addProperty("migration_upgrade_date", AccountMigrationHelper.getUpgradeDateStamp());
        event.addProperty("mig_ver", AccountMigrationHelper.getStampedVersion());
        // The literal 52 is also sent as mig_ver by reportFirstOpenAfterUpgrade and
        // reportRtmReadyResponse. Change all three together.
        event.addProperty("curr_mig_ver", 52);
        event.addProperty("foreground", Blue.getIsAppInForeground());
    }

    public static void reportDm2MigrationRetrieveStarted() {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_device_retrieve_db_messages_started", LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportDm2MigrationRetrieveFinished() {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_device_retrieve_db_messages_finished", LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportDm2MigrationDbException(Exception e, String accountEmail) {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_db_retrieve_local_messages_exception", LogLevel.VERBOSE, 2);
            event.addProperty("email", accountEmail);
            // An exception is attached only when one is given, and the event is sent either way.
            if(null != e) {
                event.setException(e);
            }
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    public static void reportDm2AccountDbMessagesStarted(String email) {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_account_retrieve_db_messages_started", LogLevel.VERBOSE, 2);
            event.addProperty("email", email);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * The numeric arguments map in order to duration_in_ms, message_count, file_count and size.
     */
    public static void reportDm2AccountDbMessagesFinished(String accountIdentifierValue, long count, int delegation, int enableFcm, int status) {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_account_retrieve_db_messages_finished", LogLevel.VERBOSE, 2);
            event.addProperty("email", accountIdentifierValue);
            event.addProperty("duration_in_ms", count);
            event.addProperty("message_count", delegation);
            event.addProperty("file_count", enableFcm);
            event.addProperty("size", status);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportDm2AccountFolderStarted(String accountIdentifierValue, String accountType, boolean logoRes) {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_account_retrieve_folder_db_messages_started", LogLevel.VERBOSE, 2);
            event.addProperty("email", accountIdentifierValue);
            event.addProperty("folder", accountType);
            event.addProperty("is_pop3", logoRes);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportDm2AccountFolderFinished(String accountIdentifierValue, String accountType, boolean logoRes, int logoResDescription) {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_account_retrieve_folder_db_messages_finished", LogLevel.VERBOSE, 2);
            event.addProperty("email", accountIdentifierValue);
            event.addProperty("folder", accountType);
            event.addProperty("is_pop3", logoRes);
            event.addProperty("message_count", logoResDescription);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Every report method in this class asks for group 2. Because the exclusion check takes only
     * the event name, renaming an event can move it into group 1.
     */
    public static AnalyticsEvent createEvent(String eventName, LogLevel logLevel, int eventGroupId) {
        // group 2 falls back to group 1 for excluded events
        if(eventGroupId == 2 && isExcludedEvent(eventName)) eventGroupId = 1;
        return new AnalyticsEvent(eventName, logLevel, eventGroupId);
    }

    public static void reportCommandRequest(ActionsViewEntity content, boolean isNegative) {
        try {
            AnalyticsEvent event = createEvent("android_commands_request", LogLevel.VERBOSE, 2);
            event.addProperty("functional_area", FunctionalArea.COMMANDS.getValue());
            event.addProperty("description", "Received command request");
            String domain = "na";
            String email = content.getEmail();
            if (!StringUtils.isEmpty(email)) {
                final String[] s = email.split("@");
                domain = s[s.length - 1];
            }

            // The email is sent as given, even when it is null or empty.
            event.addProperty("email", email);
            event.addProperty("domain", domain);
            event.addProperty("command", content.getCommand());
            event.addProperty("status", content.getStatus());
            event.addProperty("account_id", content.getAccountId());
            event.addProperty("command_vendor_id", content.getVendorId());
            event.addProperty("command_device_id", content.getDeviceId());
            event.addProperty("command_cancellation", isNegative);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportCommandResponse(ActionsViewEntity content, String lastMessage) {
        try {
            final AnalyticsEvent event = createEvent("android_commands_response", LogLevel.VERBOSE, 2);
            event.addProperty("functional_area", FunctionalArea.COMMANDS.getValue());
            event.addProperty("description", "Sent command response");

            String domain = "na";
            final String email = content.getEmail();
            if (!StringUtils.isEmpty(email)) {
                final String[] s = email.split("@");
                domain = s[s.length - 1];
            }

            event.addProperty("email", email);
            event.addProperty("domain", domain);
            event.addProperty("command", content.getCommand());
            event.addProperty("status", content.getStatus());
            event.addProperty("account_id", content.getAccountId());
            event.addProperty("command_vendor_id", content.getVendorId());
            event.addProperty("command_device_id", content.getDeviceId());
            event.addProperty("command_response", lastMessage);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportTosSwitchUpdated(String type, boolean value) {
        try {
            // This is logged at ERROR level, unlike the VERBOSE events around it.
            AnalyticsEvent event = createEvent("android_tos_switch_updated", LogLevel.ERROR, 2);
            event.addProperty("switch_type", type);
            event.addProperty("new_value", value);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportFolderChangeStarted() {
        // When the timer is disabled, this returns before any event is built.
        if (!ChangeTimer.isEnabled()) {
            return;
        }
        try {
            AnalyticsEvent event = createEvent("folder_change_started", LogLevel.VERBOSE, 2);
            // Both folder-change events are marked important so that they pair up.
            event.setImportant(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception exception) {

        }
    }

    public static void reportFolderChangeFinished(long duration) {
        // The same gate as reportFolderChangeStarted applies, so started and finished events are
        // either both sent or both skipped.
        if (!ChangeTimer.isEnabled()) {
            return;
        }
        try {
            final AnalyticsEvent event = createEvent("folder_change_finished", LogLevel.VERBOSE, 2);
            event.setImportant(true);
            event.addProperty("duration_in_ms", duration);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception exception) {

        }
    }

    public static void reportRtmWebviewInitSuccess(int eventId) {
        try {
            final AnalyticsEvent event = createEvent("android_rtm_webview_init_success", LogLevel.INFO, 2);
            event.addProperty("try_count", eventId);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception exception) {

        }
    }

    public static void reportRtmWebviewInitFailed(Throwable throwable, int eventId) {
        try {
            final AnalyticsEvent event = createEvent("android_rtm_webview_init_failed", LogLevel.INFO, 2);
            event.setImportant(true);
            event.addProperty("try_count",eventId);
            event.setException(throwable);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception exception) {
        }
    }

    public static void reportRtmReadyResponse(String utmSource) {
        try {
            final AnalyticsEvent event = createEvent("on_rtm_ready_response", LogLevel.VERBOSE, 2);
            event.setImportant(true);
            event.addProperty("rtm_ready_response", utmSource);
            event.addProperty("mig_ver", 52);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception exception) {
        }
    }

    public static void reportRtmLoadSuccess() {
        try {
            final AnalyticsEvent event = createEvent("android_rtm_load_success", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception exception) {
        }
    }

    /**
     * This shares its event name and base properties with reportSystemNotificationShown. chunk_id
     * and type are added only when they are non-null.
     */
    public static void reportSystemNotificationShownWithChunk(int id, String from, String subject, String batchId, String chunkId, String type) {
        final SimpleDateFormat sdf = new SimpleDateFormat("kk:hh:mm");
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        try {
            final AnalyticsEvent event = createEvent("android_system_notification_shown", LogLevel.VERBOSE, 2);
            event.addProperty("id", id);
            event.addProperty("subject", from);
            event.addProperty("text", subject);
            event.addProperty("batch_id", batchId);
            event.addProperty("batch_hour", sdf.format(cal.getTime()));
            event.addProperty("functional_area", FunctionalArea.SYSTEM_NOTIFICATION.getValue());
            if(null != chunkId) {
                event.addProperty("chunk_id", chunkId);
            }
            if(null != type) {
                event.addProperty("type", type);
            }
            event.setImportant(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportClusterAvatarPress(String identity, int account) {
        try {
            final AnalyticsEvent event = createEvent("android_cluster_avatar_press", LogLevel.VERBOSE, 2);
            event.addProperty("number_of_messages", account);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportClusterMarkAllRead(String idx, int account) {
        try {
            final AnalyticsEvent event = createEvent("android_cluster_mark_all_read", LogLevel.VERBOSE, 2);
            event.addProperty("number_of_messages", account);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * The first call creates the instance and registers it with Blue as the analytics helper.
     * Later calls return that same instance and ignore their context argument.
     */
    public static AnalyticsLogger getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AnalyticsLogger(context);
            Blue.setAnalyticsHelper(mInstance);
        }
        return mInstance;
    }

}
