package unnamed;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * This class is responsible to send the log to the analytics server.
 */
public class AnalyticsLogger implements ImageCache.AnalyticsCallback
{
	public static boolean debugLogging;
    
    public final JsonHttpSender config;	
    
    //type of sigletone around the logger
    public static AnalyticsLogger instance;
    public static final Object instanceLock2 = new Object();
    
    //holds pending messages in case they been posted before proper initializing, until the logger is ready
    public static final List<AnalyticsEvent> pendingEvents = new ArrayList<>();
    
    public int state = -1;
    
    public final Context context;    
    public final SettingsStore2 store;
    
    public AnalyticsTracker pending;
    
    public final Executor backgroundExecutor;
    
    public final Object instanceLock = new Object();
    
    //time of last event
    public long lastEventTime = 0L;
    
    /**
     * The sender and settings store are built on the calling thread; only the legacy prefs
     * migration is deferred to the background executor.
     */
    public AnalyticsLogger(Context context) {
        
    	this.context = context;        
        
    	// A single worker thread runs tasks one at a time in submission order. So the prefs
    	// migration queued below finishes before anything queued later on this executor.
    	backgroundExecutor = Executors.newSingleThreadExecutor();    	
    	
        config = new JsonHttpSender(analyticsUri().toString());
        
        this.store = new SettingsStore2(context);
        
        // Startup work runs on the background thread.
        backgroundExecutor.execute(this::migrateLegacyPrefs);
    }
	
	/**
     * Indicates that the account was not found in the Android account manager.
     */
    public static void reportAccountNotFound(MailAccount mailAccount) {
        try {
            AnalyticsEvent event = createEvent("android_account_not_in_account_mngr",
                    LogLevel.INFO, 2);
            
            event.put("description", "Didn't find account in account manager");
            
            if (null != mailAccount) {
                event.put("account_id", mailAccount.getUuid());
                event.put("email", mailAccount.getEmail());
                event.put("incoming_protocol", mailAccount.getIncomingProtocol());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
            // Analytics should never shutdown the system.
        }
    }

    /**
     * Indicates the a mismatch in the name we gave for our account and the name android has.  In this case android is wrong
     * and we will force our name on it again.
     */
    public static void reportAccountSyncMismatch(MailAccount mailAccount) {
        try {
            AnalyticsEvent event = createEvent("android_account_sync_mismatch",
                    LogLevel.VERBOSE, 2);
            
            event.put("description", "Account found to be in mismatch between account manager info and app's info - app forced itself on account manager");
            
            if (null != mailAccount) {
                event.put("account_id", mailAccount.getUuid());
                event.put("email", mailAccount.getEmail());
                event.put("incoming_protocol", mailAccount.getIncomingProtocol());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
            // Analytics should never shutdown the system.
        }
    }
    
    /**
     * Reports the start of a database upgrade. It can be called before the analytics helper
     * exists, in which case the event is kept in pendingEvents instead of being sent.
     */
    public static void reportDbUpgradeStarted(String from, int fromVersion, int toVersion, MailAccount mailAccount) {
        try {
            AnalyticsEvent event = createEvent("android_db_upgrade_started", LogLevel.VERBOSE, 2);
            
            event.put("description", from);
            event.put("from_version", fromVersion);
            event.put("to_version", toVersion);
            
            if (null != mailAccount) {
                event.put("account_id", mailAccount.getUuid());
                event.put("email", mailAccount.getEmail());
                event.put("incoming_protocol", mailAccount.getIncomingProtocol());
            }
            
            //put our message to the send next time we are ready
            AnalyticsLogger analytics = Blue.getAnalyticsHelper();
            // Only the database-upgrade reports keep the event in pendingEvents when no helper
            // exists yet. The other reports call the helper directly; with no helper, their catch
            // swallows the failure and the event is dropped.
            if (null != analytics)
            	analytics.submitEvent(event);
            else {
            	if (null != pendingEvents) {
            		// ArrayList is not thread-safe, and reports can arrive from any thread, so
            		// every add holds the list's own lock. Any code that reads or drains
            		// pendingEvents has to take the same lock.
            		synchronized (pendingEvents) {
                        pendingEvents.add(event);
                    }                    	
            	}
            }
        } catch (Exception ignored) {
            // Analytics should never shutdown the system.
        }
    }

    /**
     * Reports the end of a database upgrade, with the same fallback to pendingEvents as the start
     * report. duration is passed through unchanged as milliseconds.
     */
    public static void reportDbUpgradeFinished(String to, boolean success, Exception error, long duration, MailAccount mailAccount) {
        try {
            // The event name alone carries the outcome; no separate success field is added.
            AnalyticsEvent event = createEvent(success ? "android_db_upgrade_finished" : "android_db_upgrade_failed",
                    LogLevel.VERBOSE, 2);
            
            event.put("description", to);
            event.put("duration_in_ms", duration);
            // The error is optional, so a failed upgrade can be reported without one.
            if (null != error)
            	event.putError(error);
            if (null != mailAccount) {
                event.put("account_id", mailAccount.getUuid());
                event.put("email", mailAccount.getEmail());
                event.put("incoming_protocol", mailAccount.getIncomingProtocol());
            }
            
            //put our message to the send next time we are ready
            AnalyticsLogger analytics = Blue.getAnalyticsHelper();
            if (null != analytics)
            	analytics.submitEvent(event);
            else {
            	if (null != pendingEvents) {
            		synchronized (pendingEvents) {
                        pendingEvents.add(event);
                    }                    	
            	}
            }
        } catch (Exception ignored) {
            // Analytics should never shutdown the system.
        }
    }
    
    /**
     * Reports a change of an account's state.
     */
    public static void reportAccountStateChanged(MailAccount mailAccount, MailAccount.AccountState prevState, MailAccount.AccountState newState,
                                                 String description, String paramsCompType) {
        try {
            AnalyticsEvent event = createEvent("account_state_changed", LogLevel.VERBOSE, 2);
            
            event.put("old_state", prevState.name());
            event.put("new_state", newState.name());
            event.put("description", description);

            if (mailAccount.isGoogleSignInWebToken()) {
                event.put("source", "google sign in");
            }

            if (paramsCompType != null) {
                // Only the string's hash is sent, never the value itself. String.hashCode is fixed
                // by the language spec, so equal values give equal hashes across devices and runs.
                event.put("refresh_token_hash", paramsCompType.hashCode());
            }
            
            if (null != mailAccount) {
                event.put("account_id", mailAccount.getUuid());
                event.put("email", mailAccount.getEmail());
            }
            
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
            // Analytics should never shutdown the system.
        }
    }
    
    public static void reportAliasesUpdated(MailAccount check)
    {
    	try {
        	AnalyticsEvent event = createEvent("android_aliases_updated", LogLevel.INFO, 2);

            JsonConverter serializer = new JsonConverter();
            String aliasesString = serializer.toJson(check.getAliases());
            
            if (null != check) {
                event.put("account_id", check.getUuid());
                event.put("email", check.getEmail());
                event.put("incoming_protocol", check.getIncomingProtocol());
            }
            
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // Analytics should never shutdown the system.
        }
    }

	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	public static void reportReauthEvent(final String name, final Exception exception, final boolean reauthenticate, String json, int retry) {
		try {
            AnalyticsEvent ql = createEvent(name, LogLevel.INFO, 2);
			ql.put("is_reauthenticate", reauthenticate);
            ql.put("retry", retry);
            // With limited analytics data the raw json is left out; name, retry and error are
            // still sent.
            if (json != null && !Blue.isLimitedAnalyticsData()) {
                ql.put("json", json);
            }
            ql.putError(exception);

			Blue.getAnalyticsHelper().submitEvent(ql);
		}
		catch (Exception e2) {
			final String error = "Failed to send " + name;
		}
	}

	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	public static void reportPremiumIapShown(final String itemId, final String source, final String feature, final boolean fromHighlight) {
		try {
            AnalyticsEvent ql = createEvent("premium_iap_shown", LogLevel.WARNING, 2);
            addPremiumInfo(ql);
			ql.put("is_from_highlight", fromHighlight);
			ql.put("purchase_item_id", itemId);
			ql.put("feature", feature);
			ql.put("source", source);

			Blue.getAnalyticsHelper().submitEvent(ql);
		}
		catch (Exception e2) {

		}
	}

	public static void reportPremiumFeaturesCancel() {
		try {
            AnalyticsEvent ql = createEvent("premium_features_popup_cancel", LogLevel.WARNING, 2);
            addPremiumInfo(ql);

			Blue.getAnalyticsHelper().submitEvent(ql);
		}
		catch (Exception e2) {

		}
	}

	public static void reportPremiumThemeClicked(boolean hasPremium) {
		try {
            AnalyticsEvent ql = createEvent("premium_settings_theme_clicked", LogLevel.WARNING, 2);
            addPremiumInfo(ql);

			ql.put("has_premium", hasPremium);

			Blue.getAnalyticsHelper().submitEvent(ql);
		}
		catch (Exception e2) {

		}
	}

	public static void reportDailyAppLaunch() {
		try {
            AnalyticsEvent ql = createEvent("android_daily_app_launch", LogLevel.ERROR, 2);

            if (Blue.isTwitterShareSeen()) {
                ql.put("is_share_twitter_visible", Boolean.TRUE);
            }
            else {
                ql.put("is_share_twitter_visible", Boolean.FALSE);
            }

            // Half of the users do not report signature data.
			Context c = AppContext.getContext();
			// Users are sampled by id parity. Only even user ids, including even negative ones,
			// get the account and signature fields; the rest send the event without them.
			if ((Blue.getUserId() % 2) == 0) {
				// The accounts are read only for sampled users, so the others skip this lookup.
				MailAccount[] accounts = BluePreferences.getPreferences(c).getAccounts();
				int numOfAccts = accounts.length;

                // num_of_accts is left out when there are no accounts. The signature fields below
                // are still sent, as false and zero.
                if (accounts.length > 0) {
                    ql.put("num_of_accts", numOfAccts);
                }

				// Whether the install build is recent enough for the new signature
				ql.put("sig_is_new_install", Blue.getInstallBuild() >= 13876);

				int accsWithNoSignature = 0;
				boolean hasSigWithoutSignatureOn = false;
				int accsWithSignature = 0;

				// With no accounts the loop is skipped, and the signature fields below keep their
				// initial false and zero.
				if (accounts.length > 0) {
					for (MailAccount mailAccount : accounts) {
						if (mailAccount.isEnableSignatureFooter()) {
							// Signature is on
							accsWithSignature++;
							hasSigWithoutSignatureOn = true;
						} else {
							// A null signature and a zero-length one both count as empty, so only
							// accounts with the footer off and some signature text are counted
							// here.
							boolean isEmptySignature = mailAccount.getBlueSignature() == null || mailAccount.getBlueSignature().length() <= 0;

							if (!isEmptySignature) {
								accsWithNoSignature++;
							}
						}
					}
				}

				// True when at least one account has the footer off but a non-empty signature. For
				// example, three accounts (footer on; footer off with text; footer off and empty)
				// give sig_is_new_signature true, sig_is_have_sig_on true and
				// sig_num_of_accts_sig_on 1.
				ql.put("sig_is_new_signature", accsWithNoSignature > 0);
				ql.put("sig_is_have_sig_on", hasSigWithoutSignatureOn);
				ql.put("sig_num_of_accts_sig_on", accsWithSignature);
            }

			ql.put("num_of_sent_mails", Blue.getNumOfDailySentMails());
			// The daily sent-mail count is cleared as soon as it is read, before the event is
			// submitted. If anything below throws, that day's count is neither reported nor kept.
			Blue.setNumOfDailySentMails(0);
			UiUtils.updateDailyStats();

            ql.setAlwaysSend(true);

            // Log Success/Failure rtm connection counts
            ql.put("rtm_success_connection_count", Blue.getSuccessfulDailyRTMConnections());
            ql.put("rtm_failure_connection_count", Blue.getFailedDailyRTMConnections());

            ql.put("days_to_sync", SupportInfoBuilder.buildSyncDaysInfo(c));

            if (UiUtils.isAppStandbyBucketSupported()) {
                ql.put("daily_app_standby_bucket", UiUtils.getAppStandbyBucket());
            }
			Blue.getAnalyticsHelper().submitEvent(ql);
			UiUtils.updateDailyStats();

        }
        catch (Exception ignored) {}
	}

	/**
	 * There is no try/catch here, so unlike the other reports, any exception from reading accounts
	 * or submitting reaches the caller. One event is sent for each matching account.
	 */
	public static void reportDailyGoogleSignIn() {
		MailAccount[] accounts = BluePreferences.getPreferences(AppContext.getContext()).getAccounts();
		if (accounts.length > 0) {
			for (MailAccount mailAccount : accounts) {
				if (mailAccount.isGoogleSignInWebToken()) {
					AnalyticsEvent ql = createEvent("android_daily_google_sign_in", LogLevel.VERBOSE, 2);
					ql.put("email", mailAccount.getEmail());
					Blue.getAnalyticsHelper().submitEvent(ql);
				}
			}
		}
	}

	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	public static void reportPremiumIapSubscribeSuccess(final String itemId, final String source, final String feature, final boolean fromHighlight) {
		try {
            AnalyticsEvent ql = createEvent("premium_iap_subscribe_success", LogLevel.WARNING, 2);
            addPremiumInfo(ql);
			ql.put("is_from_highlight", fromHighlight);
			ql.put("purchase_item_id", itemId);
			ql.put("source", source);
			ql.put("feature", feature);

			Blue.getAnalyticsHelper().submitEvent(ql);
		}
		catch (Exception e2) {

		}
	}

	public static void reportPremiumIapRegUpdateStart() {
		try {
            AnalyticsEvent ql = createEvent("premium_iap_reg_update_start", LogLevel.VERBOSE, 2);
            addPremiumInfo(ql);

			Blue.getAnalyticsHelper().submitEvent(ql);
		}
		catch (Exception e2) {

		}
	}

	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	public static void reportPremiumIapRegUpdateFailed(Throwable error) {
		try {
            AnalyticsEvent ql = createEvent("premium_iap_reg_update_failed", LogLevel.VERBOSE, 2);
            addPremiumInfo(ql);
            if (error != null) {
                ql.putError(error);
            }
			Blue.getAnalyticsHelper().submitEvent(ql);
		}
		catch (Exception e2) {

		}
	}

	public static void reportPremiumIapRegUpdateFinish() {
		try {
            AnalyticsEvent ql = createEvent("premium_iap_reg_update_finish", LogLevel.VERBOSE, 2);
            addPremiumInfo(ql);

			Blue.getAnalyticsHelper().submitEvent(ql);
		}
		catch (Exception e2) {

		}
	}

    public static void reportInstallGuidCreated(final String guid) {
        try {
            AnalyticsEvent ql = createEvent("android_create_install_guid", LogLevel.VERBOSE, 2);
            ql.put("description", "Created a new install guid (should happen only after fresh install)");
            ql.put("data", guid);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e2) {

        }
    }

    public static void reportAvatarSearchStarted(final String email, final String extra) {
        try {
            AnalyticsEvent ql = createEvent("android_service_avatar_search_started", LogLevel.VERBOSE, 2);

            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e2) {

        }
    }

    public static void reportAvatarSearchFinished(final String email, final String extra) {
        try {
            AnalyticsEvent ql = createEvent("android_service_avatar_search_finished", LogLevel.VERBOSE, 2);

            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e2) {

        }
    }

    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    public static void reportAvatarSearchFailed(final String email, final String extra, Exception error) {
        try {
            AnalyticsEvent ql = createEvent("android_service_avatar_search_failed", LogLevel.INFO, 2);
            if (error != null) {
                ql.putError(error);
            }
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e2) {

        }
    }

    public static void reportAvatarSearchTooLong(final String email, final String extra, final long timeElapsedMs) {
        try {
            AnalyticsEvent ql = createEvent("android_service_avatar_search_too_long", LogLevel.INFO, 2);
            ql.put("duration_in_ms", timeElapsedMs);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e2) {

        }
    }

    public static void reportAvatarSendToCmtbotFailed(final String email, final String extra, final Exception e) {
        try {
            AnalyticsEvent ql = createEvent("android_service_avatar_send_to_cmtbot_failed", LogLevel.INFO, 2);
            if (e != null) {
                ql.putError(e);
            }
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e2) {

        }
    }

    public static void reportOptimizeDisablePopup() {
        try {
            AnalyticsEvent ql = createEvent("android_please_optimize_disable_popup_by_local_push", LogLevel.VERBOSE, 2);
            ql.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    public static void reportServerPushNotifShown(final MailAccount acc, final String uid) {
        try {
            AnalyticsEvent ql = createEvent("server_push_notif_shown", LogLevel.VERBOSE, 2);
            if (acc != null) {
                ql.put("email", acc.getEmail());
            }
            ql.put("message_uid", uid);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

	public static void reportNotifChannelMissing(final MailAccount account, final String channel) {
		try {
            AnalyticsEvent event = createEvent("notif_channel_not_exist", LogLevel.VERBOSE, 2);
            event.put("account", account.getEmail());
            event.put("account_id", account.getAccountId());
            event.put("channel", channel);
            Blue.getAnalyticsHelper().submitEvent(event);
		} catch (final Exception e) {
			//nothing we can do here
		}
	}

    public static void reportHtmlizeFailed(String msgId, String description) {
        try {
            AnalyticsEvent ql = createEvent("htmlize_failed", LogLevel.ERROR, 2);
            // Message id, send source and error text are attached only when msgId is non-empty.
            // Otherwise the event goes out with no payload beyond its name.
            if (!TextHelper.isNullOrEmpty(msgId)) {
                ql.put("message_id", msgId);
                ql.put("send_source", "JAVA");
                ql.put("error", description);
            }
            ql.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception ignored) {

        }
    }

    public static void reportFolderCreated(String accountEmail, String name, String source) {
        try {
            AnalyticsEvent ql = createEvent("android_create_folder_success", LogLevel.VERBOSE, 2);
            ql.put("source", source);
            ql.put("email", accountEmail);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception ignored) {

        }
    }

    public static void reportDeleteFolderFailure(String accountEmail, String name, String source) {
        try {
            AnalyticsEvent ql = createEvent("android_delete_folder_failure", LogLevel.VERBOSE, 2);
            ql.put("error", name);
            ql.put("email", accountEmail);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception ignored) {

        }
    }

	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	public static void reportShareCanceled(final String messageUid, final MailAccount defaultAccount, final boolean showActionDone) {
		try {
            AnalyticsEvent event = createEvent("android_share_canceled", LogLevel.VERBOSE, 2);

			event.put("functional_area", FunctionalArea.SHARE.getCode());

			event.put("share_done", showActionDone);

			if (!TextHelper.isNullOrEmpty(messageUid)) {
				// Only the hash of the uid is sent. Null and empty uids add no field at all.
				event.put("message_id_hash", messageUid.hashCode());
			}

			if (null != defaultAccount) {
				event.put("account_id", defaultAccount.getUuid());
				event.put("email", defaultAccount.getEmail());
				event.put("incoming_protocol", defaultAccount.getIncomingProtocol());
			}

            Blue.getAnalyticsHelper().submitEvent(event);
		} catch (final Exception ignored) {
			//nothing we can do here
		}
	}

	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	public static void reportSuccessEvent(final String reportName, final String email, final String extraInfo, boolean success) {
        try {
            AnalyticsEvent ql = createEvent(reportName, LogLevel.VERBOSE, 2);
            // extra_info is dropped under limited analytics data; email and success are always
            // sent.
            if (!Blue.isLimitedAnalyticsData()) {
                ql.put("extra_info", extraInfo);
            }
            ql.put("email", email);
            ql.put("success", success);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e2) {

        }
    }

    public static void reportYahooUrlReceived(final String reportName, final String serverUrl) {
        try {
            AnalyticsEvent ql = createEvent(reportName, LogLevel.VERBOSE, 2);
            // The server URL is dropped under limited analytics data; the fixed description is
            // always sent.
            if (!Blue.isLimitedAnalyticsData()) {
                ql.put("source", serverUrl);
            }
            ql.put("description", "We have received URL from yahoo, which we do not specifically handle. need to see that everything work fine");
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e2) {
            final String error = "Failed to send " + reportName;
        }
    }

	public static void reportBaseRtmTokenSend(String baseUid, boolean isBaseRtmSignKey) {
		try {
			AnalyticsEvent event = createEvent("android_base_rtm_try_send_token",
					LogLevel.INFO, 2);

			event.put("base_uid", baseUid);
			event.put("base_proper_signkey", isBaseRtmSignKey);

			event.setAlwaysSend(true);
			Blue.getAnalyticsHelper().submitEvent(event);
		} catch (Exception ignored) {
			// Analytics should never shutdown the system.
		}
	}

	public static void reportPingPushReceived(int userId, long msgId, Bundle extras) {
		try {
			AnalyticsEvent event = createEvent("android_ping_push_received",
					LogLevel.VERBOSE, 2);

			Map<String, Object> original = new HashMap<>();
			original.put("id", userId);
			original.put("source", "ping");
			original.put("timestamp", msgId);
			if (null != extras) {
				for (String key : extras.keySet()) {
					// Extras keys get a "bundle." prefix so they cannot overwrite id, source or
					// timestamp in the same map. A null bundle adds nothing.
					original.put("bundle." + key, extras.get(key));
				}
			}

			event.put("original", original);
			// This is the device clock in milliseconds since the epoch at report time. It is
			// separate from the message timestamp kept inside original.
			event.put("client_ts", System.currentTimeMillis());
			event.put("battery", Blue.getBatteryPercentage());
			String appState = "killed";
			// Background is checked before alive, so a process that is both reports "background".
			// If neither holds, the state stays "killed".
			if (Blue.isInBackground()) {
				appState = "background";
			} else if (Blue.isAlive()) {
				appState = "forground";
			}
			event.put("app_state", appState);
			Blue.getAnalyticsHelper().submitEvent(event);
		} catch (Exception ignored) {
			// Analytics should never shutdown the system.
		}
	}

    public static void reportRtmDailyAppLaunch() {
        try {
            AnalyticsEvent ql = createEvent("android_rtm_daily_app_launch", LogLevel.ERROR, 2);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception ignored) {
        }
    }

	public static void reportTcpSocketConnectionError(final String source, final String address, int port,
	                                                  Exception e1, final String socketId) {

		try {
			final AnalyticsEvent event = createEvent("infra_tcp_socket_connection_error", LogLevel.VERBOSE, 2);
			event.put("address", address);
			// The port is sent as a string, while the other numeric fields in this file go in as
			// numbers.
			event.put("port", Integer.toString(port));
			event.put("source", source);
			event.put("socket_id", socketId);
			if (e1 != null) {
				event.putError(e1);
			}
			Blue.getAnalyticsHelper().submitEvent(event);
		} catch (final Exception ignored) {
		}
	}

	public static void reportTcpDnsFailure(Exception e1, final String socketId) {
		try {
			final AnalyticsEvent event = createEvent("infra_tcp_dns_failure", LogLevel.VERBOSE, 2);
			if (e1 != null) {
				event.putError(e1);
			}

			event.put("socket_id", socketId);
			Blue.getAnalyticsHelper().submitEvent(event);
		} catch (final Exception ignored) {
		}
	}

	public static void reportAnnouncementsPostOpened(final String url, final String title) {
		try {
			AnalyticsEvent ql = createEvent("announcements_post_opened", LogLevel.VERBOSE, 2);
			ql.put("url", url);
			ql.put("title", title);
			Blue.getAnalyticsHelper().submitEvent(ql);
		}
		catch (Exception e1) {

		}
	}

	public static void reportAnnouncementsFacebookLike() {
		try {
			AnalyticsEvent ql = createEvent("announcements_dialog_facebook_like", LogLevel.VERBOSE, 2);
			Blue.getAnalyticsHelper().submitEvent(ql);
		}
		catch (Exception e1) {

		}
	}

    public static void reportPermissionApproved(String permissionUsage, String permissionName) {
	try {
	    AnalyticsEvent ql = createEvent("android_permission_approved", LogLevel.VERBOSE, 2);
	    ql.put("description", "User approved a permission");
	    ql.put("source", permissionUsage);
	    ql.put("permission", permissionName);
	    Blue.getAnalyticsHelper().submitEvent(ql);
	}
	catch (Exception e1) {

	}
    }

    public static void reportPermissionRejected(String permissionUsage, String permissionName) {
	try {
	    AnalyticsEvent ql = createEvent("android_permission_rejected", LogLevel.VERBOSE, 2);
	    ql.put("description", "User rejected a permission");
	    ql.put("source", permissionUsage);
	    ql.put("permission", permissionName);
	    Blue.getAnalyticsHelper().submitEvent(ql);
	}
	catch (Exception e1) {

	}
    }

    public static void reportFirstOpen() {
        try {
			// The install event is logged before first_open when it has not been sent yet, so
			// install is submitted ahead of first open.
			if (!Blue.isInstallAnalyticSent()) {
				logInstall(null);
			}

            // The first_open event is built after the install check, so it is submitted after any
            // install event logged above.
            AnalyticsEvent event = createEvent("first_open", LogLevel.VERBOSE, 2);
            Context c = AppContext.getContext();

            // Add apk store data if exists.
            String apkStore = c.getPackageManager().getInstallerPackageName(c.getPackageName());
            Blue.setApkStoreSource(apkStore);
            event.put("apk_store", apkStore);
			if (!TextHelper.isNullOrEmpty(Blue.getInstallReferral())) {
				event.put("referrer", Blue.getInstallReferral());
			}


			Blue.getAnalyticsHelper().submitEvent(event);

            // The opened flag is set in memory right away and persisted on AsyncTask's serial
            // executor. Blue.save copies the in-memory settings into the editor, and commit blocks
            // until they are written, so this stays off the calling thread.
            if (AppContext.getContext() != null) {
                Blue.setAlreadyOpened(true);
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences steepPreferences = BluePreferences.getPreferences(
                                AppContext.getContext()).getSharedPreferences();
                        SharedPreferences.Editor editor = steepPreferences.edit();
                        Blue.save(editor);
                        editor.commit();
                    }
                });
            }

			logErrorMessage("f10_d_first_open");
        } catch (Exception ignored) {
            // Analytics should never shutdown the system.
        }
    }

   public static void reportPhonebookContactsFetch(final int usersCount, final int recipientsInDb) {
		try {
            AnalyticsEvent event = createEvent("phonebook_contacts_fetch", LogLevel.VERBOSE, 2);

			event.put("count", usersCount);
			event.put("recipients_count", recipientsInDb);

			Blue.getAnalyticsHelper().submitEvent(event);
		} catch (final Exception ignored) {
			// Analytics should never shutdown the system.
		}
	}

    /**
	 * To be called to indicate normal pre crash message list that may be relevant in case of exception
	 *
	 * @param error
	 * 		The exception thrown down the road
	 * @param extras
	 * 		Extras to include in the message
	 */
    public static void reportPreCrashMessageList(final Exception error, final Map<String, String> extras) {
		try {
            AnalyticsEvent ql = createEvent("android_pre_crash_message_list", LogLevel.ERROR, 2);
            ql.putError(error);
			// Each extra becomes a top-level field of the event. A null or empty map adds nothing.
			if (null != extras && !extras.isEmpty()) {
				Set<String> extraKeys = extras.keySet();
				if (null != extraKeys) {
					for (String key : extraKeys) {
						ql.put(key, extras.get(key));
					}
				}
			}
			Blue.getAnalyticsHelper().submitEvent(ql);
        } catch (Exception ignored) {
            // Analytics should never shutdown the system.
        }
	}

    public static void reportPeopleSwitchStarted() {
        // Returns before any event is built when debug timing is off, so this report does no work
        // in normal runs.
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }

        try {
            AnalyticsEvent ql = createEvent("people_switch_change_started", LogLevel.VERBOSE,
                                            2);
            ql.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    public static void reportPeopleSwitchFinished(long durationInMs) {
        // Same gate as the start report, so started and finished events are either both sent or
        // both skipped.
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }

        try {
            AnalyticsEvent ql = createEvent("people_switch_change_finished", LogLevel.VERBOSE,
                                            2);
            ql.setAlwaysSend(true);
            ql.put("duration_in_ms", durationInMs);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    public static void reportDm2MigrationAfterDb() {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_after_db_execute", LogLevel.VERBOSE, 2);
            addMigrationInfo(ql);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    public static void reportDm2MigrationDeviceDataControl1() {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_device_data_control_1_before_db_extract", LogLevel.VERBOSE, 2);
            addMigrationInfo(ql);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    public static void reportDm2MigrationDeviceDataControl2() {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_device_data_control_2_after_db_extract", LogLevel.VERBOSE, 2);
            addMigrationInfo(ql);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    public static void reportDm2MigrationCredentials(String email, boolean success,String failureReason) {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_credentials_metadata", LogLevel.VERBOSE, 2);
            ql.put("email", email);
            ql.put("success", success);
            ql.put("data", failureReason);
            addMigrationInfo(ql);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    public static void reportDm2MigrationInfraReady() {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_infra_ready_after_migration", LogLevel.VERBOSE, 2);
            addMigrationInfo(ql);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    public static void reportDm2MigrationBeforeDb() {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_before_db_execute", LogLevel.VERBOSE, 2);
            addMigrationInfo(ql);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    public static void reportDm2MigrationBlockListFailed(Throwable e1) {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_block_list_failed", LogLevel.VERBOSE, 2);
            addMigrationInfo(ql);
            if (e1 != null) {
                ql.putError(e1);
                // The message text also goes into "error", in addition to whatever putError
                // records.
                ql.put("error", e1.getMessage());
            }
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e2) {

        }
    }

    public static void reportDm2MigrationBlockListFinished(String email, int number, int total) {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_block_list_finished", LogLevel.VERBOSE, 2);
            addMigrationInfo(ql);
            ql.put("email", email);
            ql.put("count", number);
            ql.put("size", total);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    public static void reportDm2MigrationUpgradeStarted() {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_upgrade_device_migration_started", LogLevel.VERBOSE, 2);
            addMigrationInfo(ql);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

}
