package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.base.ConfigPublisher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;

public class AnalyticsLogger implements ImageCache.AnalyticsCallback {
	public AnalyticsTracker pending;
	public final Executor backgroundExecutor;
	public final Context context;
	public final JsonHttpSender config;
	public final SettingsStore2 store;
	public static AnalyticsLogger instance;
	public static boolean debugLogging;

	public static final Object instanceLock = new Object();
	public static final List<AnalyticsEvent> pendingEvents = new ArrayList<AnalyticsEvent>();

	public final Object stateLock = new Object();

    /**
     * Like every report method, this one swallows any exception, so analytics never fails the
     * caller; a failed event is silently dropped.
     */
    public static void reportPremiumHighlightClicked(String highlightSource) {
        try {
            AnalyticsEvent event = createEvent("premium_gem_highlight_clicked", LogLevel.WARNING, 2);

            addPremiumInfo(event);
            event.addField("is_from_highlight", Boolean.TRUE);
            event.addField("source", highlightSource);

            Blue.getAnalyticsHelper().submitEvent(event);

        } catch (Exception e) {
        }
    }

    public static void reportMessageLoadFinished(MailAccount account, String emailId, long loadingTime) {
        // These timing events are sent only while debug timing is active. A null account throws
        // inside the try, and the event is dropped.
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }

        try {
            ConnectivityMonitor monitor = ConnectivityMonitor.getInstance();

            AnalyticsEvent event = createEvent("message_load_finished", LogLevel.VERBOSE, 2);
            event.addField("is_pop3",account.isPop3());

            event.addField("email", account.getEmail());
            event.addField("message_id", emailId);
            event.addField("duration_in_ms", loadingTime);
            event.addField("has_active_internet_connection", monitor.isConnected());
            event.setForceSend(true);


            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportNotificationActionException(Throwable ex) {
        try {
            AnalyticsEvent event = createEvent("notification_action_exception", LogLevel.VERBOSE, 2);

            event.setException(ex);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportSaveAttachmentFailure(Exception e, MailAccount mailAccount) {
        try {
            AnalyticsEvent event = createEvent("save_attachment_failure",
                    LogLevel.VERBOSE, 2);

            if (e != null) {
                event.setException(e);
            }

            if (mailAccount != null) {
                event.addField("email", mailAccount.getEmail());
            }
            addMigrationInfo(event);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }
    }

    /**
     * Reported whenever an attempt to register the device on a push provider succeeds.
     *
     * @param pushProvider push provider code
     * @param regIdValue   plain device token
     */
    public static void reportPushRegistrationSuccess(String pushProvider, String regIdValue) {
        try {
            AnalyticsEvent event = createEvent("android_push_registration_success", LogLevel.VERBOSE, 2);

            event.addField("provider", pushProvider);
            event.addField("registration_id", regIdValue);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }
    }

    public static void reportAccountChangeStarted() {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }

        try {
            AnalyticsEvent event = createEvent("account_change_started",
                    LogLevel.VERBOSE, 2);
            event.setForceSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    public static void reportShareConnectedAppsShowing(String messageId, MailAccount account) {
        try {
            AnalyticsEvent event = createEvent("android_share_connected_apps_showing_more_apps", LogLevel.VERBOSE, 2);
            event.addField("functional_area", AnalyticsFeature.SHARE.getCode());

            if (!StringUtils.isEmpty(messageId)) {
                // Only the hash of the message id is sent, and only for a non-empty id.
                event.addField("message_id_hash", messageId.hashCode());
            }

            if (account != null) {
                event.addField("account_id", account.getUserRegAccountId());
                event.addField("email", account.getEmail());
                event.addField("incoming_protocol",account.getProtocolPrefix());
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    public static void reportPremiumHighlightShown(String location, String highlightName) {
        try {
            AnalyticsEvent event = createEvent("premium_gem_highlight_shown",
                    LogLevel.WARNING, 2);

            addPremiumInfo(event);
            event.addField("source", location);
            event.addField("feature", highlightName);
            // This flag means we're showing the highlight and not clicking into it
            event.addField("is_from_highlight", Boolean.TRUE);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportMessageLoadNotReady(MailAccount account, String lastMsgId, String messageId, boolean noMessageBody) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }

        try {
            ConnectivityMonitor monitor = ConnectivityMonitor.getInstance();

            AnalyticsEvent event = createEvent("message_load_not_ready", LogLevel.VERBOSE, 2);
            event.addField("is_pop3",account.isPop3());

            event.addField("message_id", messageId);
            // The flag is added only when true; its absence means a body was present.
            if (noMessageBody) {
                event.addField("no_msg_body", noMessageBody);
            }

            event.addField("email", account.getEmail());
            event.addField("source", lastMsgId);
            event.addField("has_active_internet_connection", monitor.isConnected());
            event.setForceSend(true);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

	public static void reportNotificationOpen(String lastMsgId, long lastMsgFoundTime, long lastMsgDispatchTime, String scenario
			, MailAccount account, int messagesInfo) {

		try {

			AnalyticsEvent event = createEvent("notification_open", LogLevel.VERBOSE, 2);

            event.addField("source", lastMsgId);
            event.addField("open_time", lastMsgFoundTime);
			event.addField("seen_time", lastMsgDispatchTime);
			event.addField("interaction", scenario);
            event.addField("messages_amount", messagesInfo);

            if (account != null) {
                event.addField("account_id", account.getUserRegAccountId());
                event.addField("email", account.getEmail());
                event.addField("incoming_protocol",account.getProtocolPrefix());
            }

            Blue.getAnalyticsHelper().submitEvent(event);
		} catch (Exception e) {
		}
	}

    public static void reportSaveAttachmentRetryFailure(MailAccount mailAccount, Exception e) {
        try {
            AnalyticsEvent event = createEvent("save_attachment_failure_try_retry",
                    LogLevel.VERBOSE, 2);

            if (mailAccount != null) {
                event.addField("email", mailAccount.getEmail());
            }

            if (e != null) {
                event.setException(e);
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }
    }

    /**
     * Reported whenever the device is unregistered from a push provider.
     *
     * @param pushProvider push provider code
     * @param regIdValue   plain device token
     */
    public static void reportPushUnregistration(String pushProvider, String regIdValue) {
        try {
            AnalyticsEvent event = createEvent("android_push_unregistration", LogLevel.VERBOSE, 2);

            event.addField("provider", pushProvider);
            event.addField("registration_id", regIdValue);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }

    }

    public static void reportDm2MigrationAccountFinished(MailAccount account) {
        try {
            AnalyticsEvent event = createEvent("dm2_migration_account_migration_finished", LogLevel.VERBOSE, 2);
            addMigrationInfo(event);

            event.addField("email", account.getEmail());
            event.addField("new_uuid", account.getUuid());
            event.addField("previous_uuid", account.getOldDmUidValue());

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportConvConvertFailed(String error) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }

        try {
            AnalyticsEvent event = createEvent("conv_convert_failed",
                    LogLevel.ERROR, 2);

            event.addField("error_msg", error);
            event.setForceSend(true);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    public static void reportAppHolderMissingApp(Application missingCls, Context app_ctx_cls) {
        try {
            AnalyticsEvent event = createEvent("android_got_no_app",
                    LogLevel.INFO, 2);
            event.addField("description", "AppHolder got no Blue.app instance");

            // The string "null" marks a missing instance rather than leaving the field empty.
            String clsName = (missingCls != null) ? missingCls.getClass().getName() : "null";
            String ctx_clsName = (app_ctx_cls != null) ? app_ctx_cls.getClass().getName() : "null";

            event.addField("app_cls", clsName);
            event.addField("app_ctx_cls", ctx_clsName);

            // A fresh exception is attached only to capture the calling stack trace.
            event.setException(new Exception("Stack Trace"));

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportMessageLoadStart(MailAccount account, String emailId, boolean fromNotification) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }

        try {
            ConnectivityMonitor monitor = ConnectivityMonitor.getInstance();

            AnalyticsEvent event = createEvent("message_load_start", LogLevel.VERBOSE, 2);

            event.addField("is_pop3",account.isPop3());
            event.addField("message_id", emailId);
            event.addField("email", account.getEmail());
            event.addField("source", fromNotification ? "notification" : "list");
            event.addField("has_active_internet_connection", monitor.isConnected());
            event.setForceSend(true);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    /**
     * Reported whenever oauth authentication fails.
     *
     * @param email              - configured email address
     * @param presentAccountType - not reported
     * @param errorMessage       - the error message returned by the token api
     * @param token              - access token, only its hash is reported
     */
    public static void reportOauthAuthenticationFailure(String email, String presentAccountType, String errorMessage, String token) {
        try {
            AnalyticsEvent event = createEvent("oauth_authentication_failure",
                    LogLevel.VERBOSE, 2);

            event.addField("email", email);
            event.addField("error", errorMessage);

            // Report access token hash only - for security reasons
            if (token != null) {
                event.addField("access_token_hash", token.hashCode());
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }
    }

    public static void reportScheduledReclustering() {

        try {
            AnalyticsEvent event = createEvent("android_scheuled_reclustering", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Reports the web ready response.
     * @param webReadyMsg the response
     */
    public static void reportOnWebReadyResponse(String webReadyMsg) {
        try {
            AnalyticsEvent event = createEvent("on_web_ready_response", LogLevel.VERBOSE, 2);

            event.setForceSend(true);
            event.addField("web_ready_response", webReadyMsg);  // It's string
            event.addField("mig_ver", 52);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }

    }

    public static void reportDm2MigrationAccountStarted(MailAccount account) {
        try {
            AnalyticsEvent event = createEvent("dm2_migration_account_migration_started", LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            event.addField("email", account.getEmail());
            event.addField("previous_uuid", account.getUuid());

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportNewGroupScreenEntered() {
        try {
            AnalyticsEvent event = createEvent("android_group_create_new_group_screen_entered", LogLevel.INFO, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {

        }
    }

    public static void reportClusterListEntered(String source, String unreadCount, String clusterType, String pickerFilter, String currentTab, String entryContext, boolean isUnread) {
        try {
            AnalyticsEvent event = createEvent("android_cluster_list_entered", LogLevel.INFO, 2);

            event.addField("source", source);
            event.addField("unread_count", unreadCount);
            event.addField("cluster_type", clusterType);
            event.addField("cluster_mode", Blue.isClusterConversations() ? "ON" : "OFF");
            event.addField("picker_filter", pickerFilter);
            event.addField("current_tab", currentTab);
            event.addField("is_unread", isUnread);

            Blue.getAnalyticsHelper().submitEvent(event);

        } catch (Exception e) { }

    }

    /**
     * Reported when a conversation is opened.
     *
     * @param account - account of the conversation
     * @param convId  - id of the opened conversation
     */
    public static void reportMessageLoadConversationOpen(MailAccount account, String convId) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }

        try {
            ConnectivityMonitor monitor = ConnectivityMonitor.getInstance();

            AnalyticsEvent event = createEvent("message_load_conversation_open", LogLevel.VERBOSE, 2);

            event.addField("email", account.getEmail());
            event.addField("conv_id", convId);
            event.addField("has_active_internet_connection", monitor.isConnected());

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportOffice365AuthRedirect(String url) {

        try {
            AnalyticsEvent event = createEvent("android_office365_auth_redirect",
                    LogLevel.VERBOSE, 2);

            event.addField("url", url);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }
    }

    public static void reportWebViewInitialized() {
        try {
            AnalyticsEvent event = createEvent("web_view_initialized", LogLevel.VERBOSE, 2);

            event.setForceSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportMasterSyncChange(boolean anyChange) {
        try {
            AnalyticsEvent event = createEvent("android_account_mngr_master_sync_change", LogLevel.VERBOSE, 2);
            event.addField("description", "User turned on/off any syncs of account manager");
            event.addField("new_value", anyChange ? "on" : "off");
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }

    }

    public static void reportCreateFolderFailure(String email, String exceptionInfo, String accountId, String source) {
        try {

            AnalyticsEvent event = createEvent("android_create_folder_failure", LogLevel.VERBOSE, 2);

            event.addField("error", exceptionInfo);
            event.addField("source", source);
            event.addField("email", email);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    public static void reportHandledException(final String place, Exception ex, Map<String, String> map) {
        try {
            // A null exception throws here, before any event is built, so nothing is reported.
            ex.getMessage();

            // An empty or null place falls back to the generic "handled_exception" event name.
            AnalyticsEvent event = createEvent((StringUtils.isEmpty(place) ? "handled_exception" : place),
                    LogLevel.INFO, 2);
            event.setException(ex);

            // Add specific additional fields when reporting the event
            if (map != null && !map.isEmpty()) {
                Set<String> keys = map.keySet();
                if (keys != null) {
                    for (String key : keys) {
                        // Each map entry becomes an extra event field, added after the exception.
                        event.addField(key, map.get(key));
                    }
                }
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }

    }

    public static void reportDm2AccountsRetrieved(int count) {
        try {
            AnalyticsEvent event = createEvent("dm2_migration_accounts_data_retrieval_finished", LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            event.addField("retrieved_accounts", count);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    public static void reportOutlookWrongAccount(MailAccount account, String outlookProfileEmail, String result) {
        try {
            AnalyticsEvent event = createEvent("android_outlook_wrong_account_reauthenticated", LogLevel.VERBOSE, 2);

            event.addField("description", "Users authenticated with one mail, and got as response another mail");

            event.addField("outlook_profile_email", outlookProfileEmail);
            event.addField("result", result);
            if (account != null) {
                event.addField("account_id", account.getUserRegAccountId());
                event.addField("email", account.getEmail());
                event.addField("incoming_protocol",account.getProtocolPrefix());
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {

        }
    }

    public static void reportSecurityExceptionSdk26(String trace) {
        try {
            AnalyticsEvent event = createEvent("security_exception_sdk_26_notification", LogLevel.VERBOSE, 2);

            event.addField("stack_trace", trace);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {

        }
    }

    public static void reportWhatsNewClosed(String source, String closeMethod, long openTime, long seenTime) {
        try {
            AnalyticsEvent event = createEvent("whats_new_closed", LogLevel.VERBOSE, 2);

            event.addField("source", source);
            event.addField("close_method", closeMethod);
            event.addField("open_time", openTime);
            event.addField("seen_time", seenTime);

            Blue.getAnalyticsHelper().submitEvent(event);

        } catch (Exception e) {

        }
    }

	/**
	 * Drops the event when the configured analytics level is exactly "NONE"; an empty or missing
	 * level lets it through. The debug print runs on the caller's thread, and everything else runs
	 * later on the background executor.
	 */
	public void submitEvent(final AnalyticsEvent event) {

		if (!StringUtils.isEmpty(Blue.getAnalyticsLogLevel()) && Blue.getAnalyticsLogLevel()
				.equals("NONE")) {
			// Don't submit the event
			return;
		}

		if (debugLogging) {
			event.printDebug();
		}

		backgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The session id and the reset retry count are set on the background thread, just
				// before tracking, not when the event was created.
				event.setSessionId(SessionProvider.getInstance().getSessionId());
				event.setRetryCount(0);

                // Only adds "foreground" when the caller has not set it, so an explicit value is
                // never overwritten.
                if (!event.getFields().containsKey("foreground")) {
                    event.addField("foreground", Blue.getIsAppInForeground());
                }

				// The first copy is always tracked before the duplication fields are added. For
				// example, with a duplicate setting of 3 the event is tracked three times: once
				// plain, then with duplication_count 1 and 2, and "duplicated" set to true on
				// those two.
				getPending(AnalyticsLogger.this).track(event);
				int numOfDuplicateAnalytics = Blue.getNumOfDuplicateAnalytics();
				if (numOfDuplicateAnalytics > 1) {
					event.getFields().put("duplicated", Boolean.TRUE);
					for (int i = 1; i < numOfDuplicateAnalytics; i++) {
						event.getFields().put("duplication_count", i);
						getPending(AnalyticsLogger.this).track(event);
					}
				}

			}
		});
	}

	/**
	 * The pending value is kept here while no tracker exists; -1 means none was set. initTracker
	 * applies it only when it is above 0.
	 */
	public int state = -1;

	/**
	 * Goes straight to the tracker once it exists. Before that, the value is held in state under
	 * stateLock, so initTracker reads it consistently.
	 */
	public void setPendingValue(int i) {
		AnalyticsTracker tracker = pending;
		if (tracker != null) {
			tracker.setPendingValue(i);
		} else {
			synchronized (stateLock) {
				state = i;
			}
		}
	}

	/**
	 * Unlike the other setters, this one does not check pending, so it must only be called after
	 * initTracker has built the tracker. A low-latency batch is 2 events, otherwise 150.
	 */
	public void setLowLatency(boolean lowLatency) {
		if (lowLatency) {
			pending.setBatchSize(2);
		} else {
			pending.setBatchSize(150);
		}

	}

	/**
	 * The level is published even when it is null or the tracker is not built yet; only the
	 * tracker update is skipped.
	 */
	public void setLogLevel(LogLevel value) {
		if ((pending != null) && (value != null)) {
			pending.setLogLevel(value);
		}

		ConfigPublisher.publishLogLevel(value);
	}

	public void setMaxAge(long days) {
		if (pending != null) {
			pending.setMaxAge(days);
		}
	}

	@Override
	public void onImagesPurged(int before, int after) {
		try {

			// Shares its event name with onCachePurgedBytes; the two are told apart by their field
			// names.
			AnalyticsEvent event = createEvent("android_image_cache_purged",
					LogLevel.VERBOSE, 2);
			event.addField("num_of_purged_files", before);
			event.addField("num_of_allowed_files", after);

			Blue.getAnalyticsHelper().submitEvent(event);

		} catch (Exception e) {
		}
	}

	@Override
	public void onJournalCorrupted(Exception e) {

		try {

			AnalyticsEvent event = createEvent("android_image_loader_journal_corrupted",
					LogLevel.VERBOSE, 2);
			event.addField("description", "The image loader's lru disk cache journal file is corrupted. Rebuilding it from existing images");
            event.setException(e);
			Blue.getAnalyticsHelper().submitEvent(event);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onCachePurgedBytes(long before, long after) {
		try {

			AnalyticsEvent event = createEvent("android_image_cache_purged",
					LogLevel.VERBOSE, 2);
			event.addField("size_of_files_purged", before);
			event.addField("num_of_allowed_BYTES", after);

			Blue.getAnalyticsHelper().submitEvent(event);

		} catch (Exception e) {
		}
	}

	/**
	 * The key is the session timestamp, then the sequence. For example, session_ts 1700 and seq 42
	 * give "1700_42".
	 */
	public final String sessionKeyForEventAttributes(long sequenceNumber, long session_ts) {
		return Long.toString(session_ts) + "_" + Long.toString(sequenceNumber);
	}

	// Build the session key for the received event json
	public final String parseSessionKey(String json) {
		try {
			JsonSerializer mapper = new JsonSerializer();
			Map<String, Object> event = mapper.fromJson(json, new MapTypeToken<Map<String, Object>>() {
			}.getType());
			return sessionKeyForEventAttributes(
					((Number) event.get("seq")).longValue(),
					((Number) event.get("session_ts")).longValue());
		} catch (Exception err) {
		}
		return null;
	}

	/**
	 * Returns null when there is no store.
	 */
	public List<EventEntry> getQueuedEntries() {

		if (store != null){
			List<EventEntry> list = store.getEntries();;
			return list;
		}
		return null;
	}

	public SettingsStore2 getEventStore() {
		return store;
	}

	/**
	 * Returns -1 until initTracker has built the tracker.
	 */
	public long getCurrentSequence() {
		if (pending != null) {
			return pending.getCurrentSequence();
		}

		return -1;
	}

	public long getLastSequence() {
		if (pending != null) {
			return pending.getLastSequence();
		}

		return -1;
	}

	/**
	 * The largest event time seen by serializeQueue. It only grows and stays 0 until a queue is
	 * serialized.
	 */
	public long lastEventTime = 0;

	/**
	 * Returns lastEventTime, not a sequence number.
	 */
	public long getMaxSequence() {
		return lastEventTime;
	}

	/**
	 * Builds the tracker, applies any pending value and log level, then replays events queued
	 * before the tracker existed. The replay must come last, because submitEvent's background task
	 * uses the tracker.
	 */
	public void initTracker(long sequenceNumber) {

		// Take the pre-fetched device info unless it is missing its app version or is outdated
        DeviceInfo2 prefetchedInfo = Blue.getDeviceInfo();
		DeviceInfo2 di;

		// A version code of 0 or less, or one that differs from the running build, means the
		// cached info is stale, so it is rebuilt.
		if (prefetchedInfo.getAppVersionCode() > 0
                && prefetchedInfo.getAppVersionCode() == Blue.getBuild()) {
			di = prefetchedInfo;
		} else {
            // Collect device information
			di = AccountReauthHelper.buildDeviceInfo();
		}

		String localDeviceId = AccountReauthHelper.getDeviceId();

		long userId = Blue.getUserId();

		// -1 means no user id is known; the saved preference also defaults to -1.
		if (userId == -1) {
			//try to see if saved in preferences
            userId = BluePreferences.getInstance().getPreferences().getInt("userId", -1);
		}

        String deviceLocale = di.getLocale();
        int deviceOs = di.getOs();
        int appBuild = di.getAppVersionCode();
        String localUserCountry = di.getCountryCode();

        // Stays -1 unless the cached device info holds a positive device id.
        long appDeviceId = -1;
        DeviceInfo2 deviceInfo = Blue.getDeviceInfo();
        if (deviceInfo != null && deviceInfo.getDeviceId() > 0) {
            appDeviceId = deviceInfo.getDeviceId();
        }

        // Kept as "na" if the package lookup fails.
        String appVersionName = "na";

        try {
            Context ctx = context;
            appVersionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        String productName = "P";
        String moduleName = "AH";

		DelayedFlusher dlFlush = new DelayedFlusher(context, 25000);
		LogSink sink = new LogSink();

		pending = new AnalyticsTracker(context, localDeviceId, userId, deviceLocale,
				deviceOs, appBuild, appVersionName, appDeviceId, productName, moduleName, config,
				sink, store, dlFlush, sequenceNumber, "event", localUserCountry);

		synchronized (stateLock) {
			// 0 and the initial -1 are not applied to the tracker.
			if (state > 0) {
				pending.setPendingValue(state);
			}
		}

		setLogLevel(Blue.calculateLogLevel());

		// Flush any events that may have queued up before the tracker was set up.
		if ((pendingEvents != null) && (pendingEvents.size() > 0)) {
			synchronized (pendingEvents) {
				for (AnalyticsEvent pendingEvent : pendingEvents) {
					submitEvent(pendingEvent);
				}
				pendingEvents.clear();
			}
		}
	}

	/**
	 * One-time move of the old "analytics" shared preferences into the tracker's store. Without
	 * the old file, the tracker starts with sequence -1 and nothing is migrated.
	 */
	public final void migrateLegacyPrefs() {
		// Check if old preferences exist

		String sharedPrefsDir = context.getFilesDir().getParent();
		String prefsPath = sharedPrefsDir + "/shared_prefs/analytics.xml";
		File f = new File(prefsPath);

		if (!f.exists()) {
			initTracker(-1);
			return;
		}

		String analytics = "analytics";
		// load stored preferences
		SharedPreferences preferences = context
				.getSharedPreferences(analytics, 0);
		Long sequenceNumber = preferences.getLong("sequenceNumber", -1);
		// The tracker must exist before the old queues are restored, since restoreEvent is called
		// on it.
		initTracker(sequenceNumber);

		Collection<String> imQueue = null;
		Collection<String> pendingQueue = null;

		// Migrate old data
		try {
			// The queues may have been saved as string sets or as JSON strings; reading a JSON
			// string as a set throws and falls into the recovery path.
			imQueue = preferences.getStringSet("analyticsIMQueue", null);
			pendingQueue = preferences.getStringSet("analyticsPENDINGQueue", null);
		} catch (Exception e) {
			// Try to recover from json format
			String imJson = preferences.getString("analyticsIMQueue", "");
			String pendingJson = preferences.getString("analyticsPENDINGQueue", "");

			// Recovery is attempted only when the IM queue string is non-empty; an empty IM queue
			// skips the pending queue too.
			if (!StringUtils.isEmpty(imJson)){
				try {
					JsonSerializer mapper = new JsonSerializer();
					imQueue = mapper.fromJson(imJson, new MapTypeToken<List<String>>() {
					}.getType());
					pendingQueue = mapper.fromJson(pendingJson, new MapTypeToken<List<String>>() {
					}.getType());
				} catch (Exception err) {
					// try legacy parse
					try {
						// The lists are recreated here so a partial earlier parse is not mixed in.
						// If the pending array fails, the IM entries already read are still
						// restored.
						imQueue = new ArrayList<String>();
						pendingQueue = new ArrayList<String>();

						// Attempt to read as JsonArray
						JSONArray jsonArr = new JSONArray(imJson);
						for (int i = 0; i < jsonArr.length(); i++) {
							imQueue.add(jsonArr.get(i).toString());
						}
						jsonArr = new JSONArray(pendingJson);
						for (int i = 0; i < jsonArr.length(); i++) {
							pendingQueue.add(jsonArr.get(i).toString());
						}

					} catch (JSONException err2) {
					}
				}
			}
		}

		// Entries whose session key cannot be parsed are dropped. Both queues are restored with
		// the same flag, count and VERBOSE level.
		if (imQueue != null) {
			for (String imJson : imQueue) {
				String imKey = parseSessionKey(imJson);
				if (imKey != null) {
					pending.restoreEvent(imKey, imJson, Boolean.TRUE, 2, LogLevel.VERBOSE.getValue());
				}
			}
		}

		if (pendingQueue != null) {
			for (String penJson : pendingQueue) {
				String penKey = parseSessionKey(penJson);
				if (penKey != null) {
					pending.restoreEvent(penKey, penJson, Boolean.TRUE, 2, LogLevel.VERBOSE.getValue());
				}
			}
		}

		// Delete the old preference data
		try {
			// The old file is removed only after both queues are restored; a thrown failure is
			// reported instead of propagated.
			f.delete();
		} catch (Exception e) {
            Map<String, String> params = new HashMap<>();
            params.put("description", "Failed deleting old preference file");
			// Force to publish
			Blue.notifyException(e, params);
		}

	}

	/*
	 * Returns the serialized payloads of the queued events and updates the
	 * latest event time seen in the queue.
	 */
	public String serializeQueue() {

		List<EventEntry> list = getQueuedEntries();
		List<String> queue = new LinkedList<String>();
		JsonSerializer mapper = new JsonSerializer();

		for (EventEntry eventItem : list) {
			queue.add(eventItem.getPayload());
			if (eventItem.getTime() > lastEventTime){
				lastEventTime = eventItem.getTime();
			}
		}

		return mapper.toJson(queue);
	}

	public static void reportEntryList(String source, List<ReportItem> items) {}

	public static void reportStringEvent(String value) {}

	public static void reportEvent() {}

	public static void reportTextEvent(String value) {}

	/**
	 * Codes are not ordinals: from SHARE on, they jump (25, 28, 37, 99), so getCode must be used
	 * rather than ordinal().
	 */
	public enum AnalyticsFeature {
		REGISTRATION,  // 0
		ACTION_BAR, // 1
		EAS,  // 2
		IMAP,  // 3
		MESSAGE_LIST_UI,  // 4
		PERIODIC_FETCH,  // 5
		MESSAGE_VIEW_UI,  // 6
		CALENDAR, // 7
		PUSH, // 8
		COMMANDS, // 9
		BASE,  // 10
        SHARE,  // 25
        SYSTEM_NOTIFICATION, // 28
        MAGIC_SYNC, // 37
        PREMIUM;  // 99

		public int getCode() {
			switch (this) {
				case REGISTRATION:
					return 0;
				case ACTION_BAR:
					return 1;
				case EAS:
					return 2;
				case IMAP:
					return 3;
				case MESSAGE_LIST_UI:
					return  4;
				case PERIODIC_FETCH:
					return  5;
				case MESSAGE_VIEW_UI:
					return 6;
				case CALENDAR:
					return 7;
				case PUSH:
					return 8;
				case COMMANDS:
					return 9;
				case BASE:
					return 10;
				case SHARE:
					return 25;
                case SYSTEM_NOTIFICATION:
                    return 28;
                case MAGIC_SYNC:
                    return 37;
                case PREMIUM:
                    return 99;
                // Reached by no current constant; a new constant without a case returns -1.
                default:
                    return -1;

			}
		}
	}
}
