/*
 * Builds analytics events for the mail app and hands them to one shared logger. Many static
 * reporters each create an AnalyticsEvent through createEvent, fill in fields and pass it to
 * Blue.getAnalyticsHelper().submitEvent, and most of them catch Exception so that a failed report
 * never reaches the caller. The single instance, made by getInstance, owns a single-thread
 * executor. Its constructor queues migrateLegacyPrefs there, which calls initTracker to build the
 * AnalyticsTracker kept in pending and then restores events from an older preferences file.
 * submitEvent queues each event on that same thread, so the tracker exists by the time the event
 * is stamped and tracked. The two database-upgrade reporters park events in pendingEvents while no
 * logger is registered, and a value given to setPendingValue before the tracker exists waits in
 * state; initTracker drains both.
 */
package unnamed;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.webkit.WebResourceError;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.base.ConfigPublisher;
import com.belroria.blue.base.model.commands.ActionsViewEntity;
import com.belroria.blue.base.model.premium.FeatureEnum;
import com.belroria.blue.base.model.premium.PackagesViewEntity;
import com.belroria.blue.base.model.premium.PremiumManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible to send the log to the analytics server.
 *
 * Every logger here catches all exceptions and returns, so reporting never throws into the caller.
 * The cost is that any failure while building an event silently drops that whole event.
 *
 * Static reporters, each of which builds one AnalyticsEvent, fills in fields and submits it.
 * Almost every reporter catches all exceptions, so a failure while building or sending an event
 * never reaches the caller. The event is simply dropped.
 *
 * Event-reporting helpers. Each static report method builds an event with createEvent, fills its
 * fields and passes it to Blue.getAnalyticsHelper(). Every method catches all exceptions, so a
 * reporting failure never reaches the caller and simply drops that event.
 *
 * This class is a singleton.
 * The class' usage is to access it via the static instance and log analytics
 * events through the app's analytics helper.
 *
 * Builds analytics events and hands them to the analytics helper.
 * Failures while building or sending an event are ignored.
 */
public class AnalyticsLogger implements ImageCache.AnalyticsCallback
{
	/**
	 * When true, submitEvent prints each event's debug form on the calling thread before queuing
	 * it. It is written by setSendingPaused while that method holds instanceLock2.
	 */
	public static boolean debugLogging;
    
    /**
     * HTTP sender built in the constructor from getAnalyticsUri(); it is not used directly here
     * but handed to the AnalyticsTracker built in initTracker.
     */
    public final JsonHttpSender config;	
    
    //type of sigletone around the logger
    public static AnalyticsLogger instance;
    /**
     * Lock taken by setSendingPaused while it writes debugLogging.
     */
    public static final Object instanceLock2 = new Object();
    
    //holds pending messages in case they been posted before proper initializing, until the logger is ready
    public static final List<AnalyticsEvent> pendingEvents = new ArrayList<>();
    
    /**
     * Value given to setPendingValue before a tracker exists. initTracker forwards it only when it
     * is above 0, so the initial -1, and any 0 or negative value, is never passed on.
     */
    public int state = -1;
    
    /**
     * Context used to find the app's files directory, open the legacy preferences file, read the
     * package version name and build the tracker.
     */
    public final Context context;    
    /**
     * Persistent event store, built in the constructor and given to the tracker; getQueuedEntries
     * and serializeQueue read its entries.
     */
    public final AnalyticsEventStore store;
    
    /**
     * The tracker that receives events. It stays null until initTracker runs on the background
     * thread, so most instance methods check it before use, and getSender simply returns it.
     */
    public AnalyticsTracker pending;
    
    /**
     * Single-thread executor: tasks run one at a time in the order they were queued. Because
     * migrateLegacyPrefs is queued first, every event task queued later by submitEvent runs after
     * initTracker has set pending.
     */
    public final Executor backgroundExecutor;
    
    public final Object instanceLock = new Object();
    
    //time of last event
    public long lastEventTime = 0L;
    
    /**
     * The order of steps matters: config needs the analytics URI, and the store must exist before
     * the migration task is queued because initTracker passes it to the tracker.
     */
    public AnalyticsLogger(Context context) {
        
    	this.context = context;        
        
    	// Created before anything is queued on it, so the migration task queued at the end of the
    	// constructor is the first task this thread runs.
    	backgroundExecutor = Executors.newSingleThreadExecutor();    	
    	
        // getAnalyticsUri builds the address from AccountReauthHelper's base URL, so the base URL
        // must already be available when the logger is constructed.
        config = new JsonHttpSender(getAnalyticsUri().toString());
        
        // The store opens with the same context; the tracker built later reads and writes queued
        // events through it.
        this.store = new AnalyticsEventStore(context);
        
        // Startup work runs on the background thread.
        backgroundExecutor.execute(this::migrateLegacyPrefs);
    }
	
	/**
     * Indicates that the account was not found in the Android account manager.
     */
    public static void reportAccountNotFound(MailAccount mailAccount) {
        // The description text is fixed; the account's id, address and protocol are added only
        // when an account is passed, so a null account still produces a bare event.
        try {
            AnalyticsEvent event = createEvent("android_account_not_in_account_mngr",
                    LogLevel.INFO, 2);
            
            event.put("description", "Didn't find account in account manager");
            
            if (null != mailAccount) {
                event.put("account_id", mailAccount.getUuid());
                event.put("email", mailAccount.getEmail());
                event.put("incoming_protocol", mailAccount.getProtocol());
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
        // Same shape as reportAccountNotFound but with a different event name, level and
        // description; a null account yields an event with only the description.
        try {
            AnalyticsEvent event = createEvent("android_account_sync_mismatch",
                    LogLevel.VERBOSE, 2);
            
            event.put("description", "Account found to be in mismatch between account manager info and app's info - app forced itself on account manager");
            
            if (null != mailAccount) {
                event.put("account_id", mailAccount.getUuid());
                event.put("email", mailAccount.getEmail());
                event.put("incoming_protocol", mailAccount.getProtocol());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
            // Analytics should never shutdown the system.
        }
    }
    
    /**
     * Reports that a database upgrade began. Unlike most reporters it does not assume a logger is
     * registered: when Blue.getAnalyticsHelper() returns null the event is parked in pendingEvents
     * instead of being lost.
     */
    public static void reportDbUpgradeStarted(String from, int fromVersion, int toVersion, MailAccount mailAccount) {
        try {
            AnalyticsEvent event = createEvent("android_db_upgrade_started", LogLevel.VERBOSE, 2);
            
            // The from argument is stored as the description, and both version numbers go in as
            // plain integers.
            event.put("description", from);
            event.put("from_version", fromVersion);
            event.put("to_version", toVersion);
            
            if (null != mailAccount) {
                event.put("account_id", mailAccount.getUuid());
                event.put("email", mailAccount.getEmail());
                event.put("incoming_protocol", mailAccount.getProtocol());
            }
            
            //put our message to the send next time we are ready
            AnalyticsLogger analytics = Blue.getAnalyticsHelper();
            // A null helper means getInstance has not yet registered the logger. The event is
            // added to pendingEvents under the list's own lock, and initTracker later submits
            // every parked event and clears the list.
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
     * Reports the end of a database upgrade. success picks the event name: true gives the finished
     * name, false the failed name. The duration is always sent; the error only when non-null.
     */
    public static void reportDbUpgradeFinished(String to, boolean success, Exception error, long duration, MailAccount mailAccount) {
        try {
            AnalyticsEvent event = createEvent(success ? "android_db_upgrade_finished" : "android_db_upgrade_failed",
                    LogLevel.VERBOSE, 2);
            
            // The to argument is stored as the description, mirroring how reportDbUpgradeStarted
            // stores its from argument.
            event.put("description", to);
            event.put("duration_in_ms", duration);
            if (null != error)
            	event.putError(error);
            if (null != mailAccount) {
                event.put("account_id", mailAccount.getUuid());
                event.put("email", mailAccount.getEmail());
                event.put("incoming_protocol", mailAccount.getProtocol());
            }
            
            //put our message to the send next time we are ready
            AnalyticsLogger analytics = Blue.getAnalyticsHelper();
            // Same parking rule as reportDbUpgradeStarted, so a finish event raised before the
            // logger exists also waits in pendingEvents.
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
        // prevState and newState must be non-null: name() on a null state throws, the catch
        // swallows it, and no event is sent for that change.
        try {
            AnalyticsEvent event = createEvent("account_state_changed", LogLevel.VERBOSE, 2);
            
            event.put("old_state", prevState.name());
            event.put("new_state", newState.name());
            event.put("description", description);

            // The source field is set only when an account is given and its
            // isGoogleSignInWebToken() check holds; other accounts get no source field at all.
            if (null != mailAccount && mailAccount.isGoogleSignInWebToken()) {
                event.put("source", "google sign in");
            }

            if (paramsCompType != null) {
                // Only the String hashCode of the value leaves the device, never the value itself;
                // with a null value the field is omitted.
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
    
    /**
     * Serializes the account's alias list with Gson into one JSON string field. With a null
     * account the event goes out with no fields beyond those createEvent sets.
     */
    public static void reportAliasesUpdated(MailAccount check)
    {
    	try {
        	AnalyticsEvent event = createEvent("android_aliases_updated", LogLevel.INFO, 2);

            if (null != check) {
                Gson serializer = new Gson();
                String aliasesString = serializer.toJson(check.getAliases());
                event.put("aliases", aliasesString);
                event.put("account_id", check.getUuid());
                event.put("email", check.getEmail());
                event.put("incoming_protocol", check.getProtocol());
            }
            
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // Analytics should never shutdown the system.
        }
    }

	/**
	 * Caller-named reauthentication event. The JSON payload is attached only when it is non-null
	 * and Blue.isLimitedAnalyticsData() is false; the retry count and the reauthenticate flag are
	 * always sent.
	 */
	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	public static void reportReauthEvent(final String name, final Exception exception, final boolean reauthenticate, String json, int retry) {
		try {
            AnalyticsEvent ql = createEvent(name, LogLevel.INFO, 2);
			ql.put("is_reauthenticate", reauthenticate);
            ql.put("retry", retry);
            if (json != null && !Blue.isLimitedAnalyticsData()) {
                ql.put("json", json);
            }
            // The exception is attached last, after the plain fields, through putError.
            ql.putError(exception);

			Blue.getAnalyticsHelper().submitEvent(ql);
		}
		catch (Exception e2) {
			final String error = "Failed to send " + name;
		}
	}

	/**
	 * Reports that a purchase offer was shown. addPremiumInfo runs first, so the premium counters,
	 * the premium functional area code and the platform marker are on the event before the item,
	 * feature and source fields.
	 */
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

	/**
	 * Bare premium event: only the fields from addPremiumInfo are sent when the premium features
	 * popup is cancelled.
	 */
	public static void reportPremiumFeaturesCancel() {
		try {
            AnalyticsEvent ql = createEvent("premium_features_popup_cancel", LogLevel.WARNING, 2);
            addPremiumInfo(ql);

			Blue.getAnalyticsHelper().submitEvent(ql);
		}
		catch (Exception e2) {

		}
	}

	/**
	 * The caller's hasPremium value is put after addPremiumInfo, which also writes has_premium
	 * from PremiumManager, so the two writes share one key.
	 */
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

	/**
	 * Daily summary event. It reads and then resets the day's sent-mail counter, adds connection
	 * counts, sync days and the standby bucket, and for users with an even id adds a breakdown of
	 * signature settings across all accounts. The event is marked always-send before submission.
	 */
	public static void reportDailyAppLaunch() {
		try {
            AnalyticsEvent ql = createEvent("android_daily_app_launch", LogLevel.ERROR, 2);

            // The share-visibility field is always written as an explicit Boolean, true or false,
            // so it is never missing from the daily event.
            if (Blue.isTwitterShareSeen()) {
                ql.put("is_share_twitter_visible", Boolean.TRUE);
            }
            else {
                ql.put("is_share_twitter_visible", Boolean.FALSE);
            }

            // Half of the users do not report signature data.
			Context c = AppContext.getContext();
			// Sampling by parity of the user id: id 42 gets the signature fields, id 43 does not.
			// In Java a negative odd id gives remainder -1, which also skips them.
			if ((Blue.getBlueUserId() % 2) == 0) {
				MailAccount[] accounts = BluePreferences.getPreferences(c).getAccounts().toArray(new MailAccount[0]);
				int numOfAccts = accounts.length;

                // With no accounts num_of_accts is left out rather than sent as 0.
                if (accounts.length > 0) {
                    ql.put("num_of_accts", numOfAccts);
                }

				// Whether the install build is recent enough for the new signature
				ql.put("sig_is_new_install", Blue.getInstallBuild() >= 13876);

				int accsWithNoSignature = 0;
				boolean hasSigWithoutSignatureOn = false;
				int accsWithSignature = 0;

				if (accounts.length > 0) {
					// Each account counts toward exactly one branch. Example with three accounts,
					// one with the footer on, one off with signature text and one off with empty
					// text: accsWithSignature is 1, accsWithNoSignature is 1 and the flag is true.
					for (MailAccount mailAccount : accounts) {
						if (mailAccount.isEnableSignatureFooter()) {
							// Signature is on
							accsWithSignature++;
							hasSigWithoutSignatureOn = true;
						} else {
							boolean isEmptySignature = mailAccount.getBlueSignature() == null || mailAccount.getBlueSignature().length() <= 0;

							if (!isEmptySignature) {
								accsWithNoSignature++;
							}
						}
					}
				}

				ql.put("sig_is_new_signature", accsWithNoSignature > 0);
				ql.put("sig_is_have_sig_on", hasSigWithoutSignatureOn);
				ql.put("sig_num_of_accts_sig_on", accsWithSignature);
            }

			// The counter is read into the event before it is zeroed on the next line, so the
			// event carries the whole day's count and the next day starts from 0.
			ql.put("num_of_sent_mails", Blue.getNumOfDailySentMails());
			Blue.setNumOfDailySentMails(0);
			// UiUtils.updateDailyStats is called here and again after submission; both calls sit
			// inside the same try, so a failure in either drops the rest.
			UiUtils.updateDailyStats();

            ql.setAlwaysSend(true);

            // Log Success/Failure rtm connection counts
            ql.put("rtm_success_connection_count", Blue.getSuccessfulDailyRTMConnections());
            // Success and failure counts of the day's real-time connections are read from Blue as
            // they stand; this method does not reset them.
            ql.put("rtm_failure_connection_count", Blue.getFailedDailyRTMConnections());

            ql.put("days_to_sync", SupportInfoBuilder.buildSyncDaysInfo(c));

            // The standby bucket is added only where UiUtils reports that the platform supports
            // it.
            if (UiUtils.isAppStandbyBucketSupported()) {
                ql.put("daily_app_standby_bucket", UiUtils.getAppStandbyBucket());
            }
			Blue.getAnalyticsHelper().submitEvent(ql);
			UiUtils.updateDailyStats();

        }
        catch (Exception ignored) {}
	}

	/**
	 * Sends one event per account whose isGoogleSignInWebToken() holds, so three such accounts
	 * give three events and none give nothing. Unlike most reporters it has no try/catch, so an
	 * exception from the preferences or the helper reaches the caller.
	 */
	public static void reportDailyGoogleSignIn() {
		MailAccount[] accounts = BluePreferences.getPreferences(AppContext.getContext()).getAccounts().toArray(new MailAccount[0]);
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

	/**
	 * Same premium fields as reportPremiumIapShown, under the subscribe-success event name.
	 */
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

	/**
	 * First of three events that bracket a purchase registration update; the failed and finish
	 * events follow the same premium-info pattern.
	 */
	public static void reportPremiumIapRegUpdateStart() {
		try {
            AnalyticsEvent ql = createEvent("premium_iap_reg_update_start", LogLevel.VERBOSE, 2);
            addPremiumInfo(ql);

			Blue.getAnalyticsHelper().submitEvent(ql);
		}
		catch (Exception e2) {

		}
	}

	/**
	 * The error is attached only when non-null, so a failure with no throwable still produces the
	 * event with premium info alone.
	 */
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

	/**
	 * Closing event of the registration update sequence, with premium info only.
	 */
	public static void reportPremiumIapRegUpdateFinish() {
		try {
            AnalyticsEvent ql = createEvent("premium_iap_reg_update_finish", LogLevel.VERBOSE, 2);
            addPremiumInfo(ql);

			Blue.getAnalyticsHelper().submitEvent(ql);
		}
		catch (Exception e2) {

		}
	}

    /**
     * The new GUID is sent in the data field, with a fixed description.
     */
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

    /**
     * Start marker for an avatar search; the event carries only the fields createEvent sets.
     */
    public static void reportAvatarSearchStarted(final String email, final String extra) {
        try {
            AnalyticsEvent ql = createEvent("android_service_avatar_search_started", LogLevel.VERBOSE, 2);

            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e2) {

        }
    }

    /**
     * Finish marker for an avatar search, matching reportAvatarSearchStarted.
     */
    public static void reportAvatarSearchFinished(final String email, final String extra) {
        try {
            AnalyticsEvent ql = createEvent("android_service_avatar_search_finished", LogLevel.VERBOSE, 2);

            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e2) {

        }
    }

    /**
     * Avatar search failure; the error is attached only when non-null.
     */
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

    /**
     * Sent when an avatar search took too long; the elapsed time goes in duration_in_ms.
     */
    public static void reportAvatarSearchTooLong(final String email, final String extra, final long timeElapsedMs) {
        try {
            AnalyticsEvent ql = createEvent("android_service_avatar_search_too_long", LogLevel.INFO, 2);
            ql.put("duration_in_ms", timeElapsedMs);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e2) {

        }
    }

    /**
     * Failure to send an avatar result onward; the exception is attached only when non-null.
     */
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

    /**
     * Marker event, flagged always-send, for a popup opened by a local push.
     */
    public static void reportOptimizeDisablePopup() {
        try {
            AnalyticsEvent ql = createEvent("android_please_optimize_disable_popup_by_local_push", LogLevel.VERBOSE, 2);
            ql.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    /**
     * The email is added only when an account is given; the uid is put even when it is null.
     */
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

	/**
	 * account must be non-null: getEmail() on null throws, the catch swallows it and nothing is
	 * sent.
	 */
	public static void reportNotifChannelMissing(final MailAccount account, final String channel) {
		try {
            AnalyticsEvent event = createEvent("notif_channel_not_exist", LogLevel.VERBOSE, 2);
            event.put("account", account.getEmail());
            event.put("account_id", account.getUuid());
            event.put("channel", channel);
            Blue.getAnalyticsHelper().submitEvent(event);
		} catch (final Exception e) {
			//nothing we can do here
		}
	}

    /**
     * All three detail fields depend on a non-empty msgId. With an empty or null id the event is
     * still sent, always-send, but without message id, source or error.
     */
    public static void reportHtmlizeFailed(String msgId, String description) {
        try {
            AnalyticsEvent ql = createEvent("htmlize_failed", LogLevel.ERROR, 2);
            if (!StringUtils.isNullOrEmpty(msgId)) {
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

    /**
     * Reports a created folder with its source and account email.
     */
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

    /**
     * The name argument is stored in the error field of the failure event.
     */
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

	/**
	 * Share cancellation with the share functional area code (25). Only the hashCode of the
	 * message uid is sent, and only when the uid is non-empty.
	 */
	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	public static void reportShareCanceled(final String messageUid, final MailAccount defaultAccount, final boolean showActionDone) {
		try {
            AnalyticsEvent event = createEvent("android_share_canceled", LogLevel.VERBOSE, 2);

			event.put("functional_area", AnalyticsFeature.SHARE.getCode());

			event.put("share_done", showActionDone);

			if (!StringUtils.isNullOrEmpty(messageUid)) {
				event.put("message_id_hash", messageUid.hashCode());
			}

			if (null != defaultAccount) {
				event.put("account_id", defaultAccount.getUuid());
				event.put("email", defaultAccount.getEmail());
				event.put("incoming_protocol", defaultAccount.getProtocol());
			}

            Blue.getAnalyticsHelper().submitEvent(event);
		} catch (final Exception ignored) {
			//nothing we can do here
		}
	}

	/**
	 * Caller-named success or failure event. extraInfo is attached only when full analytics data
	 * is allowed; email and success are always put.
	 */
	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	public static void reportSuccessEvent(final String reportName, final String email, final String extraInfo, boolean success) {
        try {
            AnalyticsEvent ql = createEvent(reportName, LogLevel.VERBOSE, 2);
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

    /**
     * Caller-named event for a server URL that is not specially handled. The URL goes in source
     * only when full analytics data is allowed.
     */
    public static void reportYahooUrlReceived(final String reportName, final String serverUrl) {
        try {
            AnalyticsEvent ql = createEvent(reportName, LogLevel.VERBOSE, 2);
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

	/**
	 * Reports an attempt to send the base real-time token, with the uid and whether the sign key
	 * was right; flagged always-send.
	 */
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

	/**
	 * Ping push arrival. The original map holds the user id, a fixed source and the timestamp,
	 * plus every extras entry under a "bundle." prefix: an extra named k becomes "bundle.k".
	 */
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
					original.put("bundle." + key, extras.get(key));
				}
			}

			event.put("original", original);
			// client_ts is the device clock at report time, so it can be compared with the
			// timestamp carried in the push.
			event.put("client_ts", System.currentTimeMillis());
			event.put("battery", Blue.getBatteryPercentage());
			// Background is checked first: an app both in background and alive is reported as
			// background; one that is neither stays "killed". The strings are sent exactly as
			// written here.
			String appState = "killed";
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

    /**
     * Daily real-time connection launch marker with no extra fields.
     */
    public static void reportRtmDailyAppLaunch() {
        try {
            AnalyticsEvent ql = createEvent("android_rtm_daily_app_launch", LogLevel.ERROR, 2);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception ignored) {
        }
    }

	/**
	 * Socket connection error; the port is sent as a string, for example 993 becomes "993", and
	 * the exception is attached only when non-null.
	 */
	public static void reportTcpSocketConnectionError(final String source, final String address, int port,
	                                                  Exception e1, final String socketId) {

		try {
			final AnalyticsEvent event = createEvent("infra_tcp_socket_connection_error", LogLevel.VERBOSE, 2);
			event.put("address", address);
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

	/**
	 * DNS failure for a socket; error first if present, then the socket id that ties it to other
	 * socket events.
	 */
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

	/**
	 * Records which announcement post was opened, by URL and title.
	 */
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

	/**
	 * Bare marker for the like button in the announcements dialog.
	 */
	public static void reportAnnouncementsFacebookLike() {
		try {
			AnalyticsEvent ql = createEvent("announcements_dialog_facebook_like", LogLevel.VERBOSE, 2);
			Blue.getAnalyticsHelper().submitEvent(ql);
		}
		catch (Exception e1) {

		}
	}

    /**
     * Permission approval, with the usage context in source and the permission name.
     */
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

    /**
     * Mirror of reportPermissionApproved for a rejected permission.
     */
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

    /**
     * First app open. It makes sure an install event exists, records the installer package,
     * persists the already-opened flag, and finally routes a fixed name through logErrorMessage.
     */
    public static void reportFirstOpen() {
        try {
			// An install event is sent first if none was recorded, so first_open is never the only
			// event of a fresh install.
			if (!Blue.isInstallAnalyticSent()) {
				logInstall(null);
			}

            AnalyticsEvent event = createEvent("first_open", LogLevel.VERBOSE, 2);
            Context c = AppContext.getContext();

            // Add apk store data if exists.
            String apkStore = c.getPackageManager().getInstallerPackageName(c.getPackageName());
            Blue.setApkStoreSource(apkStore);
            event.put("apk_store", apkStore);
			if (!StringUtils.isNullOrEmpty(Blue.getInstallReferral())) {
				event.put("referrer", Blue.getInstallReferral());
			}


			Blue.getAnalyticsHelper().submitEvent(event);

            // The flag is set in memory first, then the whole Blue state is written on AsyncTask's
            // serial executor so the preference commit leaves the calling thread. Without a
            // context neither happens.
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

			// This name goes through trackEventWithSignInSource, which uses group 1 and may also
			// forward to the app tracker.
			logErrorMessage("f10_d_first_open");
        } catch (Exception ignored) {
            // Analytics should never shutdown the system.
        }
    }

   /**
    * Contact fetch sizes: how many phonebook users were read and how many recipients the database
    * holds.
    */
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
		// Pre-crash context event at error level; the error is attached before the extras.
		try {
            AnalyticsEvent ql = createEvent("android_pre_crash_message_list", LogLevel.ERROR, 2);
            ql.putError(error);
			// Each extras entry becomes a top-level field, so an extras key equal to a field the
			// event already has is written to the same key.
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

    /**
     * Timing events like this one are built only while ChangeTimer debug timing is active; the
     * check sits before the try so nothing is created otherwise.
     */
    public static void reportPeopleSwitchStarted() {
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

    /**
     * Pairs with reportPeopleSwitchStarted; the duration is measured by the caller and sent in
     * milliseconds, always-send.
     */
    public static void reportPeopleSwitchFinished(long durationInMs) {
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

    /**
     * Migration checkpoint after the database step. addMigrationInfo marks the event always-send
     * and adds the migration stamps and foreground state.
     */
    public static void reportDm2MigrationAfterDb() {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_after_db_execute", LogLevel.VERBOSE, 2);
            addMigrationInfo(ql);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    /**
     * First device-data control point, before the database extract; migration info only.
     */
    public static void reportDm2MigrationDeviceDataControl1() {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_device_data_control_1_before_db_extract", LogLevel.VERBOSE, 2);
            addMigrationInfo(ql);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    /**
     * Second device-data control point, after the database extract.
     */
    public static void reportDm2MigrationDeviceDataControl2() {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_device_data_control_2_after_db_extract", LogLevel.VERBOSE, 2);
            addMigrationInfo(ql);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    /**
     * Credentials migration result per email; the failure reason is stored in the data field and
     * may be null on success.
     */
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

    /**
     * Migration checkpoint once the infrastructure reports ready.
     */
    public static void reportDm2MigrationInfraReady() {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_infra_ready_after_migration", LogLevel.VERBOSE, 2);
            addMigrationInfo(ql);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    /**
     * Migration checkpoint before the database step, pairing with reportDm2MigrationAfterDb.
     */
    public static void reportDm2MigrationBeforeDb() {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_before_db_execute", LogLevel.VERBOSE, 2);
            addMigrationInfo(ql);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }

    /**
     * The error is attached twice: through putError and as its message in the error field. A null
     * throwable leaves both out.
     */
    public static void reportDm2MigrationBlockListFailed(Throwable e1) {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_block_list_failed", LogLevel.VERBOSE, 2);
            addMigrationInfo(ql);
            if (e1 != null) {
                ql.putError(e1);
                ql.put("error", e1.getMessage());
            }
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e2) {

        }
    }

    /**
     * Block list migration result for one email: number migrated in count, total in size.
     */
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

    /**
     * Marks the start of the device migration upgrade.
     */
    public static void reportDm2MigrationUpgradeStarted() {
        try {
            AnalyticsEvent ql = createEvent("dm2_migration_upgrade_device_migration_started", LogLevel.VERBOSE, 2);
            addMigrationInfo(ql);
            Blue.getAnalyticsHelper().submitEvent(ql);
        }
        catch (Exception e1) {

        }
    }


    /**
     * Same fields as reportTcpSocketConnectionError but under the establish-connection event name.
     */
    public static void logSocketConnectError(String source, String address, int port, Exception exception, String socketId) {
        try {
            AnalyticsEvent state = createEvent("infra_tcp_socket_establish_connection_error", LogLevel.VERBOSE, 2);
            state.put("address", address);
            state.put("port", Integer.toString(port));
            state.put("source", source);
            state.put("socket_id", socketId);
            if (exception != null) {
                state.putError(exception);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Bare marker when the announcements setting is opened.
     */
    public static void logAnnouncementsSettingOpened() {
        try {
            AnalyticsEvent state = createEvent("announcements_setting_opened", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Folder deletion success for an account email.
     */
    public static void logDeleteFolderSuccess(String email, String folder) {
        try {
            AnalyticsEvent state = createEvent("android_delete_folder_success", LogLevel.VERBOSE, 2);
            state.put("email", email);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Subscription cancellation with premium info. The feature field is added only when source2 is
     * non-empty; the other fields are always put.
     */
    public static void logPremiumSubscribeCanceled(String purchaseItemId, String source, String source2, boolean isFromHighlight) {
        try {
            AnalyticsEvent state = createEvent("premium_iap_subscribe_canceled", LogLevel.VERBOSE, 2);
            addPremiumInfo(state);
            state.put("is_from_highlight", isFromHighlight);
            state.put("purchase_item_id", purchaseItemId);
            state.put("source", source);
            if (!StringUtils.isEmpty(source2)) {
                state.put("feature", source2);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Block list migration start for one email, with migration info.
     */
    public static void logDm2MigrationBlockListStarted(String email) {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_block_list_started", LogLevel.VERBOSE, 2);
            addMigrationInfo(state);
            state.put("email", email);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Records which preference screen was selected.
     */
    public static void logPreferenceScreenSelected(String source) {
        try {
            AnalyticsEvent state = createEvent("android_preference_screen_selected", LogLevel.VERBOSE, 2);
            state.put("screen", source);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Share publish press with the share area code. The message id is reduced to its hashCode when
     * non-empty; account fields only when an account is given.
     */
    public static void logSharePublishPressed(String messageId, MailAccount account, String appName, String type) {
        try {
            AnalyticsEvent state = createEvent("android_share_publish_pressed", LogLevel.VERBOSE, 2);
            state.put("functional_area", AnalyticsFeature.SHARE.getCode());
            state.put("connected_app", appName);
            state.put("connected_app_action_name", type);
            if (!StringUtils.isEmpty(messageId)) {
                state.put("message_id_hash", messageId.hashCode());
            }
            if (account != null) {
                state.put("account_id", account.getUuid());
                state.put("email", account.getEmail());
                state.put("incoming_protocol", account.getProtocol());
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * No-network socket event; the connectivity flag arrives as a string and is sent as is.
     */
    public static void logSocketNoNetwork(String hostAddress, String source, String hasActiveInternetConnection, String socketId) {
        try {
            AnalyticsEvent state = createEvent("infra_tcp_socket_no_network", LogLevel.VERBOSE, 2);
            state.put("address", hostAddress);
            state.put("has_active_internet_connection", hasActiveInternetConnection);
            state.put("source", source);
            state.put("socket_id", socketId);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Bare marker for the follow button in the announcements dialog.
     */
    public static void logAnnouncementsTwitterFollow() {
        try {
            AnalyticsEvent state = createEvent("announcements_dialog_twitter_follow", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Like logPremiumSubscribeCanceled but for a failed subscription, with the error message
     * always put.
     */
    public static void logPremiumSubscribeFailed(String purchaseItemId, String source, String source2, boolean isFromHighlight, String errorMsg) {
        try {
            AnalyticsEvent state = createEvent("premium_iap_subscribe_failed", LogLevel.VERBOSE, 2);
            addPremiumInfo(state);
            state.put("is_from_highlight", isFromHighlight);
            state.put("purchase_item_id", purchaseItemId);
            state.put("source", source);
            state.put("error", errorMsg);
            if (!StringUtils.isEmpty(source2)) {
                state.put("feature", source2);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Exception during the migration data task; error first, then migration info.
     */
    public static void logDm2MigrationDbDataTaskException(Exception e) {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_db_data_task_exception", LogLevel.VERBOSE, 2);
            if (e != null) {
                state.putError(e);
            }
            addMigrationInfo(state);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e2) {
        }
    }

    /**
     * The received plans description is sent raw in data, after premium info.
     */
    public static void logPremiumPlansReceived(String plansInfo) {
        try {
            AnalyticsEvent state = createEvent("premium_plans_received", LogLevel.WARNING, 2);
            addPremiumInfo(state);
            state.put("data", plansInfo);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Share button press, with share type, origin, hashed message id and account details when
     * present.
     */
    public static void logSharePressed(String origin, String messageId, MailAccount account, String type) {
        try {
            AnalyticsEvent state = createEvent("android_share_pressed", LogLevel.VERBOSE, 2);
            state.put("functional_area", AnalyticsFeature.SHARE.getCode());
            state.put("share_type", type);
            state.put("origin", origin);
            if (!StringUtils.isEmpty(messageId)) {
                state.put("message_id_hash", messageId.hashCode());
            }
            if (account != null) {
                state.put("account_id", account.getUuid());
                state.put("email", account.getEmail());
                state.put("incoming_protocol", account.getProtocol());
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * A socket connected on a later address after earlier ones failed; the failed list is a string
     * and its count an int.
     */
    public static void logSocketNonInitialAddressSuccess(String address, int port, String failedAddresses,
                                                       int failedAddressesCount, String source, String socketId) {
        try {
            AnalyticsEvent state = createEvent("infra_tcp_socket_non_initial_address_success", LogLevel.VERBOSE, 2);
            state.put("address", address);
            state.put("port", Integer.toString(port));
            state.put("failed_addresses", failedAddresses);
            state.put("failed_addresses_count", failedAddressesCount);
            state.put("source", source);
            state.put("socket_id", socketId);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * ANR report at error level, sent immediately. addAnrInfo adds the ANR details, then a cut of
     * the cause's stack trace text goes into three fields.
     */
    public static void logAnr(AnrException e) {
        try {
            AnalyticsEvent state = createEvent("anr", LogLevel.ERROR, 2);
            state.addAnrInfo(e);
            if (e != null) {
                String strException = Log.getStackTraceString(e.getCause());
                if (!StringUtils.isEmpty(strException)) {
                    // keep only a trimmed part of the cause's stack trace
                    int to = strException.length() > 350 ? 350 : strException.length();
                    strException = strException.substring(50, to);
                    state.put("error", strException);
                    state.put("description", strException);
                    state.put("cause", strException);
                }
            }
            // Marked immediate before submission, so the tracker receives it with that flag
            // already set.
            state.setImmediate(true);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e2) {
        }
    }

    /**
     * Notification dismissed on resume. The raw id is normalized and ":nt" removed before hashing:
     * if normalization gives "abc:nt", only the hashCode of "abc" is sent, as a decimal string.
     */
    public static void logFcmNotifDismissedOnResume(String rawId, String notifStatus) {
        try {
            AnalyticsEvent state = createEvent("fcm_notif_dismissed_on_resume", LogLevel.INFO, 2);
            if (!StringUtils.isEmpty(rawId)) {
                String cleanId = UiUtils.normalizeId(rawId).replace(":nt", "");
                state.put("message_id", String.valueOf(cleanId.hashCode()));
            }
            state.put("notif_status", notifStatus);
            state.setImmediate(true);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Calendar file parse failure, tagged with the message view functional area code (6).
     */
    public static void logIcsParsingFailed(Throwable t) {
        try {
            AnalyticsEvent state = createEvent("android_ics_parsing_failed", LogLevel.INFO, 2);
            state.put("functional_area", AnalyticsFeature.MESSAGE_VIEW_UI.getCode());
            state.put("description", "Caught an excpetion when tried to parse and ics file");
            state.putError(t);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    /**
     * Out-of-memory during the migration data task. The parameter is an Error; only exceptions
     * thrown while reporting are caught here.
     */
    public static void logDm2MigrationOutOfMemory(Error e) {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_db_data_task_out_of_memory", LogLevel.VERBOSE, 2);
            if (e != null) {
                state.putError(e);
            }
            addMigrationInfo(state);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e2) {
        }
    }

    /**
     * Bare marker for a press on the reauthenticate message.
     */
    public static void logReauthenticatePressed() {
        try {
            AnalyticsEvent state = createEvent("android_pressed_reauthenticate_msg", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Share finished after the user had already cancelled; duration and hashed id as in
     * logShareReady.
     */
    public static void logShareReadyAfterUserCanceled(String messageId, MailAccount account, int duration) {
        try {
            AnalyticsEvent state = createEvent("android_share_ready_after_user_canceled", LogLevel.VERBOSE, 2);
            state.put("functional_area", AnalyticsFeature.SHARE.getCode());
            state.put("share_duration", duration);
            if (!StringUtils.isEmpty(messageId)) {
                state.put("message_id_hash", messageId.hashCode());
            }
            if (account != null) {
                state.put("account_id", account.getUuid());
                state.put("email", account.getEmail());
                state.put("incoming_protocol", account.getProtocol());
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Install event. Each referrer parameter becomes a top-level field, then referrer is added
     * from the stored install referral when that is non-empty.
     */
    public static void logInstall(Map<String, String> referrerParams) {
        try {
            AnalyticsEvent state = createEvent("install", LogLevel.VERBOSE, 2);
            if (referrerParams != null) {
                for (Map.Entry<String, String> entry : referrerParams.entrySet()) {
                    state.put(entry.getKey(), entry.getValue());
                }
            }
            if (!StringUtils.isEmpty(Blue.getInstallReferral())) {
                state.put("referrer", Blue.getInstallReferral());
            }
            Blue.getAnalyticsHelper().submitEvent(state);
            // The sent flag is set and saved only when a context exists. Without one the flag
            // stays false, so reportFirstOpen will call logInstall again later.
            if (AppContext.getContext() != null) {
                Blue.setInstallAnalyticSent(true);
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
        // A null or empty list returns before any event is built, so nothing is reported for it.
        if (message == null || message.size() == 0) {
            return;
        }
        try {
            AnalyticsEvent state;
            // One message gives archive_message; two or more give bulk_archive_message with a
            // count, so three messages give the bulk name with count 3.
            if (message.size() == 1) {
                state = createEvent("archive_message", LogLevel.VERBOSE, 2);
            } else {
                state = createEvent("bulk_archive_message", LogLevel.VERBOSE, 2);
                state.put("count", message.size());
            }

            state.put("conversation", isConversation);

            String[] uids = new String[message.size()];
            String[] mids = new String[message.size()];
            int counter = 0;
            for (MessageItem m : message) {
                uids[counter] = m.getUid();
                // A message whose id cannot be read keeps its uid and gets an empty id in the same
                // slot, so the two arrays stay aligned by index.
                try {
                    mids[counter] = m.getMessageId();
                } catch (MessagingException e) {
                    // leave the message id empty
                    mids[counter] = "";
                }

                counter++;
            }

            // addMessageIdentifiers adds the uids unless analytics data is limited, plus account
            // details when the account is non-null.
            addMessageIdentifiers(state, account, uids, mids);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Bare marker when the user chooses not to show a screen again.
     */
    public static void logDoNotShowScreen() {
        try {
            AnalyticsEvent state = createEvent("android_do_not_show_this_screen", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Image cache cleared on upgrade, with a fixed description.
     */
    public static void logImageCacheCleared() {
        try {
            AnalyticsEvent state = createEvent("android_image_cache_cleared", LogLevel.VERBOSE, 2);
            String description = "Images cache cleared due to upgrade - from old version that don't support encoding";
            state.put("description", description);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Migration database error per email and folder. The message goes in error only when
     * non-empty; putError is called for any non-null exception.
     */
    public static void logDm2MigrationDbException(Exception e, String email, String folder) {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_db_exception", LogLevel.VERBOSE, 2);
            state.put("email", email);
            state.put("folder", folder);
            if (e != null) {
                if (!StringUtils.isEmpty(e.getMessage())) {
                    state.put("error", e.getMessage());
                }
                state.putError(e);
            }
            addMigrationInfo(state);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    /**
     * Settings database write blocked before settings were loaded; the exception gives the stack
     * of the attempted write.
     */
    public static void logSettingsDbOverridePrevented(Exception e) {
        try {
            AnalyticsEvent state = createEvent("android_prevented_setting_db_override", LogLevel.INFO, 2);
            state.put("description", "We tried to override our settings DB with default values - due to not having the settings loaded yet");
            state.putError(e);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    /**
     * Share ready, with duration, the message id's hashCode when non-empty and account details.
     */
    public static void logShareReady(String messageId, MailAccount account, int duration) {
        try {
            AnalyticsEvent state = createEvent("android_share_ready", LogLevel.VERBOSE, 2);
            state.put("functional_area", AnalyticsFeature.SHARE.getCode());
            state.put("share_duration", duration);
            if (!StringUtils.isEmpty(messageId)) {
                state.put("message_id_hash", messageId.hashCode());
            }
            if (account != null) {
                state.put("account_id", account.getUuid());
                state.put("email", account.getEmail());
                state.put("incoming_protocol", account.getProtocol());
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Upgrade path. It marks install, first open and build as known, saves them, queues a
     * background pass that refreshes registration info for each valid account, and then sends the
     * upgrade event.
     */
    public static void logUpgrade(int prevBuild) {
        try {
            // Stays empty when there is no context, so apk_store is then sent as an empty string.
            String apk = "";
            if (AppContext.getContext() != null) {
                // The version code is read from freshly built device info, not from Blue's cached
                // copy, so the stored build matches the running package.
                int buildNum = AccountReauthHelper.buildDeviceInfo().getAppVersionCode();
                Context mContext = AppContext.getContext();
                apk = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
                Blue.setApkStoreSource(apk);
                Blue.setInstallAnalyticSent(true);
                Blue.setAlreadyOpened(true);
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

            // Queued on AccountReauthHelper's executor whether or not a context exists, and it
            // does not wait for the preference save above.
            AccountReauthHelper.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    BluePreferences preferences = BluePreferences.getPreferences(AppContext.getContext());
                    List<MailAccount> mAccounts = preferences.getAccounts();
                    for (MailAccount account : mAccounts) {
                        if (account.isStateInvalid()) {
                            continue;
                        }

                        // A failed update flags the account for retry; a successful update with
                        // warnings clears the retry flag. Both cases stop sending notification
                        // settings on update and save the account. Successful updates without
                        // warnings are left untouched.
                        boolean accountUpdated = AccountReauthHelper.appendAccountInfo(account, new StringBuilder(), false);
                        if (!accountUpdated) {
                            account.setRetryUpdate(true);
                            account.setShouldSendNotifSettingOnUpdate(false);
                            account.save(preferences);
                        } else if (account.hasWarnings()) {
                            account.setRetryUpdate(false);
                            account.setShouldSendNotifSettingOnUpdate(false);
                            account.save(preferences);
                        }
                    }

                    // Only when no account still needs a retry is the device-update flag set and
                    // saved.
                    if (!AccountReauthHelper.hasAccountsNeedingRetry(mAccounts)) {
                        Blue.setRetryDeviceUpdateSettings(true);
                        SharedPreferences.Editor editor = preferences.getStorage().edit();
                        Blue.save(editor);
                        editor.commit();
                    }
                }
            });
            AnalyticsEvent state = createEvent("upgrade", LogLevel.VERBOSE, 2);
            state.put("apk_store", apk);
            // prevBuild of -1 or lower omits prev_build; 0 and above are sent.
            if (prevBuild > -1) {
                state.put("prev_build", prevBuild);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Authentication failure; the source argument is stored in the cause field.
     */
    public static void logAuthenticationFailure(String error, String source, String email) {
        try {
            AnalyticsEvent state = createEvent("authentication_failure", LogLevel.VERBOSE, 2);
            state.put("error", error);
            state.put("cause", source);
            state.put("email", email);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Bare marker for the desktop download button.
     */
    public static void logDownloadDesktopClicked() {
        try {
            AnalyticsEvent state = createEvent("download_desktop_clicked", LogLevel.INFO, 2);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Error-level event; the exception is attached only when non-null.
     */
    public static void logImailError(Exception e) {
        try {
            AnalyticsEvent state = createEvent("imail_error", LogLevel.ERROR, 2);
            if (e != null) {
                state.putError(e);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    /**
     * Cursor failure while reading local messages during migration.
     */
    public static void logDm2MigrationLocalMessagesCursorException(Exception e) {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_db_handle_local_messages_cursor_exception", LogLevel.VERBOSE, 2);
            if (e != null) {
                state.putError(e);
            }
            addMigrationInfo(state);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    /**
     * Profile screen entry with email and source.
     */
    public static void logProfileScreenEntered(String email, String image, String source) {
        try {
            AnalyticsEvent state = createEvent("android_profile_screen_entered", LogLevel.VERBOSE, 2);
            state.put("email", email);
            state.put("source", source);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Doze dialog shown, tagged with the push functional area code (8).
     */
    public static void logShowDozeDialog(String source) {
        try {
            AnalyticsEvent state = createEvent("android_show_doze_dialog", LogLevel.VERBOSE, 2);
            state.put("functional_area", AnalyticsFeature.PUSH.getCode());
            state.put("description", "Shown android's \"Disable Doze\" dialog");
            state.put("source", source);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * The theme is added only when non-empty, so a default widget carries just the email.
     */
    public static void logWidgetAccountSelected(String email, String theme) {
        try {
            AnalyticsEvent state = createEvent("widget_account_selected", LogLevel.VERBOSE, 2);
            state.put("email", email);
            if (!TextUtils.isEmpty(theme)) {
                state.put("theme", theme);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    public static void logBadgerErrorInfo(String info) {
        try {
            AnalyticsEvent state = createEvent("android_badger_error_info", LogLevel.INFO, 2);
            state.put("data", info);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * true maps to DOZE_DISABLED and "User approved dialog"; false maps to DOZE_ENABLED and "User
     * canceled dialog".
     */
    public static void logDozeDialogResult(boolean result) {
        try {
            AnalyticsEvent state = createEvent("android_doze_dialog_result", LogLevel.VERBOSE, 2);
            state.put("functional_area", AnalyticsFeature.PUSH.getCode());
            state.put("description", "The result the user picked on doze dialog");

            state.put("doze_state", result ? Blue.DozeState.DOZE_DISABLED : Blue.DozeState.DOZE_ENABLED);

            String res = result ? "User approved dialog" : "User canceled dialog";
            state.put("result", res);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Collects inbound and outbound contact address sets for every account from
     * InboundContactCache, keyed by the account email, then submits the event.
     */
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
                // Keys are emails, so two accounts with the same email share one entry and the
                // later account's sets replace the earlier ones.
                inboundOutboundContacts.put(account.getEmail(), entry);
            }
            new Gson();

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception exception) {
        }
    }

    public static void logDm2MigrationWriteMessagesException(Exception e, String email) {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_db_write_messages_to_files_exception", LogLevel.VERBOSE, 2);
            state.put("email", email);
            if (e != null) {
                state.putError(e);
            }
            addMigrationInfo(state);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    /**
     * Pseudo-push setting change. account must be non-null; the incoming host is best-effort and
     * is simply missing when the store URI cannot be parsed.
     */
    public static void logPseudoPushUpdate(MailAccount account, boolean newValue, String source) {
        try {
            AnalyticsEvent state = createEvent("android_pse_push_update", LogLevel.VERBOSE, 2);
            boolean serverPush = account.isCloudPushEnabled();
            try {
                HostSettings host = Store.parse(account.getStoreUri());
                state.put("incoming_host", host.hostname);
            } catch (Exception e) {
                // do nothing
            }
            Map<String, Object> deviceObj = new HashMap<String, Object>();
            DeviceInfo deviceInfo = Blue.getDeviceInfo();
            // Cached device info is used only when its version code is positive and equals the
            // running build; otherwise it is rebuilt. A cached code of 0, or one from another
            // build, triggers buildDeviceInfo().
            if (deviceInfo.getAppVersionCode() <= 0 ||
                    deviceInfo.getAppVersionCode() != Blue.getBuild()) {
                deviceInfo = AccountReauthHelper.buildDeviceInfo();
            }
            deviceObj.put("id", deviceInfo.getDeviceId());
            deviceObj.put("d_token", Blue.getRegistrationId());

            // The device object nests the device id and the push registration token under one
            // field.
            state.put("device_obj", deviceObj);
            state.put("pseudo_push_new_value", newValue);
            state.put("source", source);
            state.put("email", account.getEmail());
            state.put("server_push", serverPush);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Real-time webview initialization skipped after repeated failures.
     */
    public static void logRtmWebviewInitSkip() {
        try {
            AnalyticsEvent state = createEvent("android_rtm_webview_init_skip", LogLevel.INFO, 2);
            state.put("description", "After too many failures, we decided to skip RTM initialization");
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Bare marker when the compose recipient chooser opens.
     */
    public static void logComposeRecipientsChooserEntered() {
        try {
            AnalyticsEvent state = createEvent("android_compose_recipients_chooser_entered", LogLevel.INFO, 2);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Badge API not supported on this device; the exception records why.
     */
    public static void logBadgerNotSupported(Exception e) {
        try {
            AnalyticsEvent state = createEvent("badger_not_supported", LogLevel.VERBOSE, 2);
            state.putError(e);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e2) {
        }
    }

    /**
     * The description argument goes into source; the fixed text is the description.
     */
    public static void logDozeFailedOpenDialog(String description, Exception e) {
        try {
            AnalyticsEvent state = createEvent("android_doze_failed_open_dialog", LogLevel.INFO, 2);
            state.put("description", "Couldn't open doze enable dialog from the os");
            state.put("source", description);
            if (e != null) {
                state.putError(e);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e2) {
        }
    }

    /**
     * Parallel initialization detected; the exception gives the second caller's stack.
     */
    public static void logInitializationStartedTwice(Exception e) {
        try {
            AnalyticsEvent state = createEvent("android_initialization_started_twice",
                    LogLevel.INFO, 2);
            state.put("description", "App initialization called from multiple twices in parallel?");
            state.putError(e);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e2) {
        }
    }

    /**
     * Creation of the passed-device data failed during migration.
     */
    public static void logDm2MigrationDevicePassedCreateFailed(Exception e) {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_device_data_passed_create_failed", LogLevel.VERBOSE, 2);
            addMigrationInfo(state);
            if (e != null) {
                state.putError(e);
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    /**
     * Purchase acknowledged, with premium info only.
     */
    public static void logPurchaseAcknowledged() {
        try {
            AnalyticsEvent state = createEvent("premium_purchase_acknowledged", LogLevel.WARNING, 2);
            addPremiumInfo(state);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    /**
     * Delegates to reportSqlCrash: messageId becomes callback_id, the two flags become
     * keep_callback and keep_rows_callback, type becomes crash_source, and process_step is the
     * fixed "na" with no throwable.
     */
    public static void logSharePublishWithFlags(String messageId, boolean fromShareMessage, boolean fromContainer, String type) {
        reportSqlCrash(messageId, fromShareMessage, fromContainer, type, "na", null);
    }

    /**
     * Delegates with no sign-in source and no exception, so only the analytics flags, the app
     * check and the sampling rules of trackEventWithSignInSource apply.
     */
    public static void logErrorMessage(String s) {
        trackEventWithSignInSource(s, null, null);
    }

    /**
     * Base webview error with its platform error code and description when an error object is
     * given.
     */
    public static void logBaseWebError(WebResourceError error) {
        try {
            AnalyticsEvent state = createEvent("android_base_web_error", LogLevel.INFO, 2);
            state.put("description", "Caught error from Base Webview");
            if (error != null) {
                state.put("error_code", error.getErrorCode());
                state.put("error", error.getDescription());
            }
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    /**
     * Current doze state as stored in Blue.
     */
    public static void logDozeState() {
        try {
            AnalyticsEvent state = createEvent("android_doze_state", LogLevel.VERBOSE, 2);
            state.put("doze_state", Blue.getDozeState());
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Install that came from a share, with its source.
     */
    public static void logInstallFromShare(String source) {
        try {
            AnalyticsEvent state = createEvent("install_from_share", LogLevel.VERBOSE, 2);
            state.put("source", source);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception e) {
        }
    }

    /**
     * Migration checkpoint once the infrastructure has stored the data.
     */
    public static void logDm2MigrationInfraStoredData() {
        try {
            AnalyticsEvent state = createEvent("dm2_migration_infra_stored_data", LogLevel.VERBOSE, 2);
            addMigrationInfo(state);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }

    /**
     * Purchase cancellation, with item id and source and no premium info.
     */
    public static void logPurchaseCanceled(String purchaseItemId, String source) {
        try {
            AnalyticsEvent state = createEvent("android_purchase_canceled", LogLevel.WARNING, 2);
            state.put("purchase_item_id", purchaseItemId);
            state.put("source", source);
            Blue.getAnalyticsHelper().submitEvent(state);
        } catch (Exception exception) {
        }
    }


    /**
     * Error-level event, always-send. The throwable is attached only when non-null, after the five
     * plain fields.
     */
    public static void reportSqlCrash(final String callbackId, final boolean isKeepCallback, final boolean hasKeepRowCallback,
                                      final String crashSource, final String processStep, final Throwable throwable) {
        try {
            final AnalyticsEvent event = createEvent("sql_crash", LogLevel.ERROR, 2);
            event.put("callback_id", callbackId);
            event.put("keep_callback", isKeepCallback);
            event.put("crash_source", crashSource);
            event.put("keep_rows_callback", hasKeepRowCallback);
            event.put("process_step", processStep);
            event.setAlwaysSend(true);
            if (throwable != null) {
                event.putError(throwable);
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Generic named event. It returns at once when analytics are disabled or the app is not
     * initialized, and it may also forward the name to the app tracker.
     */
    public static void trackEventWithSignInSource(final String eventName, final Boolean isGoogleSignIn, final Exception exception) {
        if (FeatureFlags.analyticsDisabled) {
            return;
        }
        if (Blue.app == null) {
            // App not Initialized
            return;
        }
        try {
            // Group 1 is requested directly, so createEvent's exclusion rule, which only rewrites
            // group 2, has no effect here.
            final AnalyticsEvent event = createEvent(eventName, LogLevel.VERBOSE, 1);
            if (isGoogleSignIn != null) {
                // The Boolean has three states: null omits source, true and false pick one of two
                // labels.
                event.put("source", isGoogleSignIn ? "google sign in" : "chrome tabs");
            }
            if (exception != null) {
                event.putError(exception);
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            String message = "Failed to send " + eventName;
        }
        // Runs even when building or submitting the event failed above. In debug mode the name is
        // logged locally; otherwise only users whose id is a multiple of 1000 (0, 1000, 2000…)
        // forward it to the app tracker.
        if (FeatureFlags.debugMode) {
            EventDebugLog.log(eventName);
        } else {
            if ((Blue.getBlueUserId() % 1000) == 0) {
                AppTracker mAppTracker = Blue.app.getAppTracker();
                if (mAppTracker != null) {
                    mAppTracker.trackEvent(eventName);
                }
            }
        }
    }

    /**
     * JSON parse or build failure in the base webview bridge.
     */
    public static void reportJsonParseError(Exception e) {
        try {
            final AnalyticsEvent event = createEvent("android_base_web_json_err", LogLevel.INFO, 2);
            event.put("description", "Trying to parse/create json, we caught an exception");
            event.putError(e);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception t) {
            // do nothing
        }
    }

    /**
     * The footer stage is sent as its enum name; a null stage throws and the catch drops the
     * event.
     */
    public static void reportDozeFooterDismissed(){
            try {
                final AnalyticsEvent event = createEvent("android_doze_sticky_footer_dismissed", LogLevel.VERBOSE, 2);
                event.put("functional_area", AnalyticsFeature.PUSH.getCode());
                event.put("description", "User dismissed the doze sticky footer");
                event.put("doze_footer_stage", Blue.getDozeStickyFooterStage().name());
                Blue.getAnalyticsHelper().submitEvent(event);
            } catch (Exception e) {
                // do nothing
            }
    }

    /**
     * Bare marker for the invite friends action.
     */
    public static void reportInviteFriends(){
            try {
                final AnalyticsEvent event = createEvent("invite_friends", LogLevel.VERBOSE, 2);
                Blue.getAnalyticsHelper().submitEvent(event);
            } catch (Exception e) {
                // do nothing
            }
    }

    /**
     * Fourth device-data control point, after the initial configuration is created.
     */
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
     * Already purchased, with item type and sku in item and source.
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

    /**
     * Error-level, always-send report of a failed SQL split.
     */
    public static void reportSqlSplitFailed(final String sqlError) {
        try {
            final AnalyticsEvent event = createEvent("sql_split_failed", LogLevel.ERROR, 2);
            event.put("sql_error", sqlError);
            event.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Same path as logErrorMessage but with an exception attached.
     */
    public static void reportEventWithException(final String eventName, final Exception exception) {
        trackEventWithSignInSource(eventName, null, exception);
    }

    /**
     * Details are sent only with a non-empty message id; is_null is 1 or 0 rather than a Boolean.
     * Always-send either way.
     */
    public static void reportComposeBodyNull(final String message, final int partsSize, final String mimeTypes, final boolean isBodyNull) {
        try {
            final AnalyticsEvent event = createEvent("compose_body_null", LogLevel.ERROR, 2);
            if (!StringUtils.isEmpty(message)){
                event.put("message_id", message);
                event.put("parts_amount", partsSize);
                event.put("mime_content_types", mimeTypes);
                event.put("is_null", isBodyNull ? 1 : 0);
            }
            event.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Body download failure. The uid is held back when analytics data is limited; the account's
     * status is sent by enum name.
     */
    public static void reportEmailDownloadFailure(MailAccount mailAccount, final String exceptionMessage, final String msgUid, final Throwable e) {
        try {
            final AnalyticsEvent event = createEvent("android_email_view_download_failure", LogLevel.INFO, 2);
            if (!Blue.isLimitedAnalyticsData()) {
                event.put("message_uid", msgUid);
            }
            if (mailAccount != null) {
                event.put("account_id", mailAccount.getUserRegAccountId());
                event.put("email", mailAccount.getEmail());
                event.put("status_bar_event", mailAccount.getStatusBarEvent().name());
                event.put("incoming_protocol", mailAccount.getProtocolPrefix());
            }
            if (e != null) {
                event.putError(e);
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
            //do nothing
        }
    }

    /**
     * Item marked done; the id goes in source.
     */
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
     * The four lengths are joined into one text. With 1, 2, 3 and 4 for the accounts, config, db
     * and new accounts lengths the text reads "account_data_length: 1sanitized_data_length: 4
     * config_data_length: 2 db_data_length: 3".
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
     * Billing connection failure with the item type and the response code.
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
     * Status screen event. Each account adds "email:STATE", joined by ", ": two accounts give
     * "a:OK, b:ERROR" style text, and no accounts give an empty string.
     */
    public static void reportAccountsStatus() {
        try {
            final AnalyticsEvent event = createEvent("android_status_screen_selected", LogLevel.VERBOSE, 2);
            final StringBuilder accountsStatusData = new StringBuilder();

            final Collection<MailAccount> accounts = BluePreferences.getPreferences(AppContext.getContext()).getAccounts();
            if (accounts != null) {

                boolean first = true;
                for (final MailAccount account : accounts) {
                    // The first flag puts the separator only between entries, never before the
                    // first or after the last.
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

    /**
     * Always-send connectivity check marker.
     */
    public static void reportHttpCheck() {
        try {
            final AnalyticsEvent event = createEvent("http_check", LogLevel.VERBOSE, 2);
            event.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);

        } catch (Exception ignored) {
            //do nothing
        }
    }

    /**
     * Bare marker for the business solutions entry.
     */
    public static void reportBusinessSolutionsClicked() {
        try {
            final AnalyticsEvent event = createEvent("business_solutions_clicked", LogLevel.INFO, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
            //do nothing
        }
    }

    /**
     * Body skipped by the server; the try count is always sent, the uid only when analytics data
     * is not limited.
     */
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

    /**
     * Item postponed, with the chosen later option.
     */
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
     * Migration upgrade error. The error text comes from a string resource formatted with the new
     * value first and the old second; the exception message goes in error_code when an exception
     * is given.
     */
    public static void reportDm2MigrationUpgradeError(final int oldDataVersion, final int newDataVersion, final Exception e) {
        try {
            final AnalyticsEvent event = createEvent(
                "dm2_migration_upgrade_device_migration_error",
                LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            event.put("all_accounts", oldDataVersion);
            event.put("migrated_accounts", newDataVersion);
            event.put("error", StringResolver.getInstance().getString("migration_error", R.string.migration_error, newDataVersion, oldDataVersion));
            if (e != null) {
                event.putError(e);
                event.put("error_code", e.getMessage());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception ee) {
            //do nothing
        }
    }


    /**
     * Purchase failure with item type and sku.
     */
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

    /**
     * Action picked on the server push suggestion.
     */
    public static void reportSuggestServerPushActionSelected(final String action, final String accountEmail) {
        try {
            final AnalyticsEvent event = createEvent("suggest_server_push_message_action_selected", LogLevel.VERBOSE, 2);
            event.put("email", accountEmail);
            event.put("action", action);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Widget placed on the home screen; its title goes in source.
     */
    public static void reportWidgetAddedToHome(final String title) {
        try {
            final AnalyticsEvent event = createEvent("android_widget_added_to_home", LogLevel.VERBOSE, 2);
            event.put("source", title);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Bare marker for cancelling in the crop screen.
     */
    public static void reportCanceledInCrop() {
        try {
            final AnalyticsEvent event = createEvent("android_canceled_in_crop", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Email view entry with account details when present.
     */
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

    /**
     * Item undone; counterpart of reportItemDone.
     */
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
     * Accounts passed to the infrastructure did not match; the first argument goes in
     * mismatch_account and the second in email.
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

    /**
     * Item already owned, with item type and sku.
     */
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

    /**
     * Server push suggestion shown for an account.
     */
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
     * Widget tap that opened the app; the account uuid goes in user_click_on.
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

    /**
     * Notification setting toggled for an account; the new value is a Boolean.
     */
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

    /**
     * Redownload prompt shown after too many skipped bodies; same account fields as the download
     * reports.
     */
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
     * Pseudo-push interval change; the minimum goes in start_time and the effective one in
     * end_time.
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

    /**
     * Migration checkpoint when the infrastructure's initial requirement is met.
     */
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

    /**
     * Item unavailable for purchase.
     */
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
     * Every bundle entry becomes a "bundle."-prefixed field; a null bundle sends the bare event.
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

    /**
     * Bare marker for a messaging protocol check.
     */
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
     * Old and new settings maps are each serialized with Gson into a JSON string; a null map
     * serializes to the text "null".
     */
    public static void reportFetchModeSettingChanged(final MailAccount mailAccount, final Map<String, String> newValues,
                                                     final Map<String, String> oldValues) {
        try {
            final AnalyticsEvent event = createEvent("android_change_fetch_mode_setting", LogLevel.VERBOSE, 2);
            final Gson serializer = new Gson();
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

    /**
     * Popup accepted, sent at error level with its origin.
     */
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

    /**
     * Bare low-memory marker.
     */
    public static void reportLowMemory() {
        try {
            final AnalyticsEvent event = createEvent("low_memory", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Infrastructure initialization info; migration fields only.
     */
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

    /**
     * Purchase screen opened for an item type.
     */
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
     * Same bundle-flattening as reportSyncAccountsPushReceived, under the settings push name.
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
     * A sync-settings push of a version above 1: this build does not apply it, so it is reported
     * as a push of the wrong version.
     */
    public static void applyVersionedSettings(final Bundle bundle) {
        reportSystemPushWrongVersion(bundle);
    }

    /**
     * A version-1 sync-settings push, after its settings were saved: reported as received.
     */
    public static void applyLegacySettings(final Bundle bundle) {
        reportSyncSettingsPushReceived(bundle);
    }

    /**
     * Flag push that named the wrong account; the device id is stored in the address field.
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

    /**
     * Popup declined, at error level, mirroring the accepted report.
     */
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
     * Builds an event from a JSON text: the "event" member names it, and a "data" member, itself
     * JSON text, supplies fields. Example: {"event":"x","data":"{\"a\":1}"} gives event x with
     * field a set to the string "1".
     */
    public static void reportJsonEvent(final String data) {
        try {
            final JSONObject json = new JSONObject(data);
            final AnalyticsEvent event = createEvent(json.optString("event"), LogLevel.VERBOSE, 2);
            JSONObject dataObj = null;
            if (json.has("data")) {
                // The data value is read as a string and parsed a second time, so data must hold
                // JSON text; a plain nested object also works because optString returns its JSON
                // form.
                dataObj = new JSONObject(json.optString("data").trim());
            }
            if (dataObj != null) {
                final Iterator<String> keysIterator = dataObj.keys();
                while (keysIterator.hasNext()) {
                    final String key = keysIterator.next();
                    final String value = dataObj.optString(key);
                    // An "event" key inside data is skipped so it cannot overwrite anything in the
                    // event.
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
     * Saved migration position; the position and size go in file_index and element_index.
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

    /**
     * Purchase started with item type and sku.
     */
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
     * System message approval. The message's seven attributes are serialized to one JSON string
     * with Gson; if serialization throws, the raw map is put instead under the same key.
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
            String jsonStr = null;

            try {
                final Gson jsonSerializer = new Gson();
                jsonStr = jsonSerializer.toJson(sysMessageMap);
            } catch (Exception ignored) {
                // do nothing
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

    /**
     * Sets {@link #debugLogging} while holding the shared lock.
     *
     * @param enable New flag value.
    */
    public static void setSendingPaused(final boolean enable) {
        // Writes the flag under instanceLock2.
        synchronized (instanceLock2) {
            debugLogging = enable;
        }
    }

    /**
     * Same shape as reportFetchModeSettingChanged, for quiet hours settings.
     */
    public static void reportQuietHoursSettingChanged(final MailAccount mailAccount, final Map<String, String> newValues,
                                                      final Map<String, String> oldValues) {
        try {
            final AnalyticsEvent event = createEvent("android_change_quiet_hours_setting", LogLevel.VERBOSE, 2);
            final Gson serializer = new Gson();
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

    /**
     * Popup shown, at error level, completing the shown, accepted and declined trio.
     */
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
     * Username flow step, with the function name that raised it.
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
     * Local message write failure in migration; msgId goes in data and filename in email, with
     * file and element indexes and array size.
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
                event.putError(e);
            }
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        }
        catch (Exception ex) {
            //do nothing
        }
    }

    /**
     * Purchase success with item type and sku.
     */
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
     * Second approval of a system message; same JSON-or-map rule as reportSystemMessageApproved.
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
                final Gson jsonSerializer = new Gson();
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

    /**
     * Same shape as reportFetchModeSettingChanged, for vibration and light settings.
     */
    public static void reportVibrateLedSettingChanged(final MailAccount mailAccount, final Map<String, String> newValues,
                                                      final Map<String, String> oldValues) {
        try {
            final AnalyticsEvent event = createEvent("android_change_vibrate_led_setting", LogLevel.VERBOSE, 2);
            final Gson serializer = new Gson();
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

    /**
     * Enhanced filtering popup accepted, at error level.
     */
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
     * Generate button pressed, tagged with the magic sync area code (37).
     */
    public static void reportMagicSyncGenerateClicked() {
        try {
            final AnalyticsEvent event = createEvent("magic_sync_generate_clicked", LogLevel.VERBOSE, 2);
            event.put("functional_area", AnalyticsFeature.MAGIC_SYNC.getCode());
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // do nothing
        }
    }


    /**
     * Event names used by several reporters below; keeping them in constants makes each name
     * appear once.
     */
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


    /**
     * The analytics path and a version query are appended to AccountReauthHelper's base URL;
     * URI.create throws if the result is not a valid URI.
     */
    public static final URI getAnalyticsUri() {
        return URI.create(AccountReauthHelper.getBaseUrl() + "/analytics?ver=1.0");
    }

    /**
     * Returns the tracker, which is null until initTracker has run.
     */
    public static AnalyticsTracker getSender(AnalyticsLogger logger) {
        return logger.pending;
    }

    /**
     * Adds premium state from PremiumManager plus the premium functional area code (99) and a
     * platform value of 1. Callers run it right after createEvent, so their own fields are put
     * after these.
     */
    public static void addPremiumInfo(AnalyticsEvent event) {
        event.put("has_premium", PremiumManager.getInstance().hasPremium());
        event.put("daily_count", PremiumManager.getInstance().getDailyCount());
        event.put("daily_limit", PremiumManager.getInstance().getDailyLimit());
        event.put("is_country_allowed_basic", PremiumManager.getInstance().isCountryAllowedBasic());
        event.put("functional_area", AnalyticsFeature.PREMIUM.getCode());
        event.put("plat", 1);
    }

    /**
     * Enhanced filtering popup shown, at error level.
     */
    public static void reportEnhancedFilteringPopupShown(String message) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_SHOWN_ENABLE, LogLevel.ERROR, 2);
            event.put("origin", message);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Import selection recorded with the account email.
     */
    public static void reportFacebookImportSelected(String email) {
        try {
            AnalyticsEvent event = createEvent(USER_FACEBOOK_IMPORT_SELECTED, LogLevel.VERBOSE, 2);
            event.put("email", email);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Failed purchase update at the server, with its error text.
     */
    public static void reportPurchaseUmgFailure(String purchaseItemId, String error) {
        try {
            AnalyticsEvent event = createEvent(KEY_PURCHASE_UMG_FAILURE, LogLevel.WARNING, 2);
            event.put("purchase_item_id", purchaseItemId);
            event.put("error", error);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Successful purchase update at the server.
     */
    public static void reportPurchaseUmgSuccess(String purchaseItemId) {
        try {
            AnalyticsEvent event = createEvent(KEY_PURCHASE_UMG_SUCCESS, LogLevel.WARNING, 2);
            event.put("purchase_item_id", purchaseItemId);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Third approval variant; JSON string or raw map under sys_message_original_v2, like the other
     * system message reports.
     */
    public static void reportSystemMessageApproved2(String messageId, int priority, String title, String text, String buttonType, String buttonText, boolean isPersistent) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_SHOWN3, LogLevel.VERBOSE, 2);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("id", messageId);
            dataMap.put("type", priority);
            dataMap.put("title", title);
            dataMap.put("text", text);
            dataMap.put("btn_type", buttonType);
            dataMap.put("btn_text", buttonText);
            dataMap.put("persistent", isPersistent);
            String jsonRepresentation = null;
            try {
                Gson jsonSerializer = new Gson();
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
     * Cancellation carries one button text rather than a button type and text.
     */
    public static void reportSystemMessageCanceled(String messageId, int priority, String title, String text, String buttonText, boolean isPersistent) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_CANCELED, LogLevel.VERBOSE, 2);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("id", messageId);
            dataMap.put("type", priority);
            dataMap.put("title", title);
            dataMap.put("text", text);
            dataMap.put("btn_text", buttonText);
            dataMap.put("persistent", isPersistent);
            String jsonRepresentation = null;
            try {
                Gson jsonSerializer = new Gson();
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
     * The third button text is included only when non-empty, so two-button messages carry two
     * button fields.
     */
    public static void reportSystemMessageShown(String messageId, int priority, String title, String text, String mainButtonText, String secondButtonText, String thirdButtonText, boolean isPersistent) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_SHOWN, LogLevel.VERBOSE, 2);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("id", messageId);
            dataMap.put("type", priority);
            dataMap.put("title", title);
            dataMap.put("text", text);
            dataMap.put("main_btn_text", mainButtonText);
            dataMap.put("second_btn_text", secondButtonText);
            if (!StringUtils.isEmpty(thirdButtonText)) {
                dataMap.put("third_btn_text", thirdButtonText);
            }
            dataMap.put("persistent", isPersistent);
            String jsonRepresentation = null;

            try {
                Gson jsonSerializer = new Gson();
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
     * Skipped display; the reason is added outside the serialized map as its own field.
     */
    public static void reportSystemMessageSkippedShow(String messageId, int priority, String title, String text, String buttonText, boolean isPersistent, String reason) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_SKIPPED_SHOW, LogLevel.VERBOSE, 2);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("id", messageId);
            dataMap.put("type", priority);
            dataMap.put("title", title);
            dataMap.put("text", text);
            dataMap.put("btn_text", buttonText);
            dataMap.put("persistent", isPersistent);
            String jsonRepresentation = null;

            try {
                Gson jsonSerializer = new Gson();
                jsonRepresentation = jsonSerializer.toJson(dataMap);
            } catch (Exception e) {
                // ignore
            }

            if (jsonRepresentation != null) {
                event.put("sys_message_original_v2", jsonRepresentation);
            } else {
                event.put("sys_message_original_v2", dataMap);
            }

            event.put("reason", reason);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * TTL expiry; the TTL arrives in milliseconds and is sent in whole seconds.
     */
    public static void reportSystemMessageTtlPassed(String messageId, int priority, String title, String text, String mainButtonText, String secondButtonText, boolean isPersistent, long messageTtl) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_TTL_PASSED, LogLevel.VERBOSE, 2);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("id", messageId);
            dataMap.put("type", priority);
            dataMap.put("title", title);
            dataMap.put("text", text);
            dataMap.put("main_btn_text", mainButtonText);
            dataMap.put("second_btn_text", secondButtonText);
            dataMap.put("persistent", isPersistent);
            // Integer division drops the remainder: 90,500 ms gives 90.
            dataMap.put("ttl", messageTtl / 1000);
            String jsonRepresentation = null;

            try {
                Gson jsonSerializer = new Gson();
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
     * Push for a system message. The map's "id" holds the priority argument, and data entries are
     * copied after it, so a data key named "id" replaces it.
     */
    public static void reportSystemMessagePushReceived(int priority, Map<String, String> data) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_PUSH_RECEIVED, LogLevel.VERBOSE, 2);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("id", priority);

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
                Gson jsonSerializer = new Gson();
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
            // Same background, alive, killed rule as reportPingPushReceived.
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
     * Push status check with the old and new registration tokens and the filter result.
     */
    public static void reportPushStatusCheck(String oldUnregisteredToken, String newRegisteredToken, boolean filterSetResult, String message) {
        try {
            AnalyticsEvent event = createEvent(APP_KEY_PUSH_CHECK, LogLevel.VERBOSE, 2);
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
     * Push round-trip result. Device info is refreshed when stale, and when the message arrived
     * four lags are computed from the timestamps.
     */
    public static void reportPushCheckResult(String messageId, long sentTime, boolean received, long messageReceivedTime, long messageProceedTime, long serverTime, String messageCenterId) {
        try {
            AnalyticsEvent event = createEvent(APP_KEY_PUSH_CHECK2, LogLevel.VERBOSE, 2);
            Map<String, Object> deviceObj = new HashMap<>();

            DeviceInfo deviceInfo = Blue.getDeviceInfo();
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
            if (received) {
                receivedData.put("ts", messageReceivedTime);
                receivedData.put("gc", messageCenterId);
                // Example: sent 1,000, server 1,200, processed 1,500, received 1,700 gives end2end
                // 700, to_server 200, processing 300 and push 200; the three parts add up to
                // end2end.
                receivedData.put("lag_end2end", messageReceivedTime - sentTime);
                receivedData.put("lag_to_server", serverTime - sentTime);
                receivedData.put("lag_processing", messageProceedTime - serverTime);
                receivedData.put("lag_push", messageReceivedTime - messageProceedTime);
            }
            // A missed message still gets a received entry, an empty map, next to status "missed".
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
     * Late push arrival: the same lag fields as reportPushCheckResult, always computed, with the
     * message id inside the response and no status field.
     */
    public static void reportPushCheckLateResponse(String messageId, long sentTime, long messageReceivedTime, long messageProceedTime, long serverTime, String messageCenterId) {
        try {
            AnalyticsEvent event = createEvent(APP_KEY_PUSH_CHECK_LATE, LogLevel.VERBOSE, 2);
            Map<String, Object> deviceObj = new HashMap<>();

            DeviceInfo deviceInfo = Blue.getDeviceInfo();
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

    /**
     * Push for an account that is not verified; the email is stored in address.
     */
    public static void reportPushNonVerifiedAccount(int accountId, String accountEmail) {
        try {
            AnalyticsEvent event = createEvent(APP_KEY_PUSH_NON_VERIFIED_ACCOUNT, LogLevel.VERBOSE, 2);
            event.put("account_id", accountId);
            event.put("address", accountEmail);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Push routed to the wrong account, with the staging flag.
     */
    public static void reportPushWrongAccount(int accountId, boolean isStaging, String accountEmail) {
        try {
            AnalyticsEvent event = createEvent(APP_KEY_PUSH_WRONG_ACCOUNT, LogLevel.VERBOSE, 2);
            event.put("account_id", accountId);
            event.put("staging", isStaging);
            event.put("address", accountEmail);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Magic sync opened, with the scenario.
     */
    public static void reportMagicSyncOpened(String scnarioType) {
        try {
            AnalyticsEvent event = createEvent(KEY_MAGIC_SYNC_OPENED, LogLevel.VERBOSE, 2);
            event.put("functional_area", AnalyticsFeature.MAGIC_SYNC.getCode());
            event.put("scenario", scnarioType);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Generate result: success picks the event name, and important decides whether it is
     * always-send. Error and code are put whether or not they are empty.
     */
    public static void reportMagicSyncGenerate(boolean success, String code, String error, boolean important) {
        try {
            String statusKey = success ? KEY_MAGIC_SYNC_GENERATE_SUCCESS : KEY_MAGIC_SYNC_GENERATE_FAILED;
            AnalyticsEvent event = createEvent(statusKey, LogLevel.VERBOSE, 2);
            event.setAlwaysSend(important);
            StringUtils.isEmpty(error);
            event.put("error", error);
            StringUtils.isEmpty(code);
            event.put("code", code);
            event.put("functional_area", AnalyticsFeature.MAGIC_SYNC.getCode());
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Verification code entered; the email is stored under username.
     */
    public static void reportMagicSyncVerifyCodeEntered(String email, String verifyCode) {
        try {
            AnalyticsEvent event = createEvent(KEY_MAGIC_SYNC_VERIFY_ENTERED, LogLevel.VERBOSE, 2);
            event.put("functional_area", AnalyticsFeature.MAGIC_SYNC.getCode());
            event.put("code", verifyCode);
            event.put("username", email);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Reauth clicked from the account status popup.
     */
    public static void reportMagicSyncReauthClicked(String accountEmail) {
        try {
            AnalyticsEvent event = createEvent(KEY_MAGIC_SYNC_REAUTH_CLICKED, LogLevel.VERBOSE, 2);
            event.put("functional_area", AnalyticsFeature.MAGIC_SYNC.getCode());
            event.put("email", accountEmail);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Reauth result. With an exception, its message and its stack trace array are put as separate
     * fields rather than through putError.
     */
    public static void reportMagicSyncReauthResult(boolean success, String accountEmail, Exception e) {
        try {
            String statusKey = success ? KEY_MAGIC_SYNC_REAUTH_SUCCESS : KEY_MAGIC_SYNC_REAUTH_FAILED;
            AnalyticsEvent event = createEvent(statusKey, LogLevel.VERBOSE, 2);
            event.put("email", accountEmail);
            if (e != null) {
                event.put("exception_extra", e.getMessage());
                event.put("stack_trace", e.getStackTrace());
            }
            event.put("functional_area", AnalyticsFeature.MAGIC_SYNC.getCode());
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e2) {
            // ignore
        }
    }

    /**
     * Push proxy toggled; enabled picks the event name. account must be non-null.
     */
    public static void reportPushProxyClient(MailAccount account, boolean enabled) {
        try {
            String key = enabled ? KEY_PUSH_PROXY_CLIENT_ENABLE : KEY_PUSH_PROXY_CLIENT_DISABLE;
            AnalyticsEvent event = createEvent(key, LogLevel.VERBOSE, 2);
            event.put("host", account.getInfraProviderName());

            String providerName;
            try {
                // Takes the part of the server host before the first dot: "abc.def" gives "abc".
                // If the split throws, the whole host is used.
                providerName = account.getServerHost().split("\\.")[0];
            } catch (Exception e) {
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
     * Channel recreation. Channel settings are written into a JSONObject whose text is sent as one
     * field, together with whether notifications on that channel should be visible.
     */
    public static void reportChannelRecreation(boolean successRecreation, NotificationChannel channel) {

       try{
           AnalyticsEvent event = createEvent(ANDROID_CHANNEL_RECREATION, LogLevel.VERBOSE, 2);
           boolean shouldBeSeen = true;
           JSONObject obj = new JSONObject();
           if(channel != null){
               obj.put("id",channel.getId());
               obj.put("name",channel.getName());
               obj.put("description",channel.getDescription());
               obj.put("group",channel.getGroup());
               String lockScreenOption = "";
               // The visibility value is read once and reused below for the visibility decision.
               int lockscreenVisibility = channel.getLockscreenVisibility();
               if(lockscreenVisibility == Notification.VISIBILITY_SECRET){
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
               // Known importance constants map to their names; any other value leaves an empty
               // string.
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

               // The vibration text has the form "times:N, vibration_pattern:Label", where N is
               // half the pattern length. Example: a 6-entry pattern whose entries 2 and 3 are 200
               // and 500 gives "times:3, vibration_pattern:Very Long".
               long[] vibrationpattern = channel.getVibrationPattern();
               StringBuilder builder = new StringBuilder();
               // Patterns with 3 or fewer entries, or none, give "times:1". Longer patterns whose
               // entries 2 and 3 match no known pair end with an empty label.
               if(vibrationpattern != null && vibrationpattern.length > 3){
                   builder.append("times:");
                   int times = vibrationpattern.length/2;
                   builder.append(times);
                   builder.append(", ");
                   builder.append("vibration_pattern:");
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

               // Minimum importance or a secret or private lock screen marks the notification as
               // not expected to be seen.
               if(channel.getImportance() == NotificationManager.IMPORTANCE_MIN || lockscreenVisibility == Notification.VISIBILITY_SECRET || lockscreenVisibility == Notification.VISIBILITY_PRIVATE){
                   shouldBeSeen = false;
               }


           }
           // Put even when the channel is null, so a failed lookup still reports the recreation
           // result, with should-be-seen left true.
           obj.put("recreated_successfully", successRecreation);
           event.put("should_notification_be_seen",shouldBeSeen);
           event.put("channel_recreation_configuration", obj.toString());
           Blue.getAnalyticsHelper().submitEvent(event);
       }catch (Exception e){
            // ignore
       }
    }

    /**
     * Enhanced filtering popup declined, at error level.
     */
    public static void reportEnhancedFilteringPopupDeclined(String message) {
        try {
            AnalyticsEvent event = createEvent(APP_AD_UNIT_DECLINED_ENABLE, LogLevel.ERROR, 2);
            event.put("origin", message);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Cluster avatar press with no fields; the two-argument overload below adds a message count.
     */
    public static void reportClusterAvatarPress(String within) {
        try {
            AnalyticsEvent event = createEvent(USER_CLUSTER_SELECTED, LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Real-time load failure marker.
     */
    public static void reportRtmLoadFailed() {
        try {
            AnalyticsEvent event = createEvent(ENABLE_RTM_LOAD_FAILED, LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Cache cleared; the size is the caller's text in megabytes.
     */
    public static void reportCacheCleared(String sizeInMb) {
        try {
            AnalyticsEvent event = createEvent(CACHE_CLEARED, LogLevel.VERBOSE, 2);
            event.put("size_cleared", sizeInMb);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Unread count cleared marker.
     */
    public static void reportUnreadCountCleared() {
        try {
            AnalyticsEvent event = createEvent(UNREAD_COUNT_CLEARED, LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * Start of passing device data to the infrastructure.
     */
    public static void reportMigrationDataStarted() {
        try {
            AnalyticsEvent event = createEvent(MIGRATION_PASSED_STARTED, LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * Sixth control point, reached after preferences were saved.
     */
    public static void reportMigrationReachedEnd() {
        try {
            AnalyticsEvent event = createEvent(MIGRATION_CONTROL_6_AFTER_SAVE, LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * Passing device data failed. putError has its own try, so a failure inside it still lets the
     * event go out without error fields.
     */
    public static void reportMigrationDataFailed(Exception ex) {
        try {
            AnalyticsEvent event = createEvent(MIGRATION_PASSED_FAILED, LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            if (ex != null) {
                try {
                    event.putError(ex);
                } catch (Exception e) {
                    // ignore
                }
            }


            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * Control point zero failure marker.
     */
    public static void reportMigrationDataFailedControl0() {
        try {
            AnalyticsEvent event = createEvent(MIGRATION_CONTROL_0_FAILED, LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * Fifth control point, before preferences are saved; pairs with reportMigrationReachedEnd.
     */
    public static void reportMigrationBeforeSavePreferences() {
        try {
            AnalyticsEvent event = createEvent(MIGRATION_CONTROL_5_BEFORE_SAVE, LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * Summary of the data handed over, with the passed account count and three data descriptions.
     */
    public static void reportMigrationDevicePassed(int migrationPassedAccounts, String migrationDbData, String migrationConfigData, String migrationPassedAccountsData) {
        try {
            AnalyticsEvent event = createEvent(MIGRATION_PASSED, LogLevel.VERBOSE, 2);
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
    /**
     * Webview reinitialized during migration.
     */
    public static void reportWebviewReinit() {
        try {
            AnalyticsEvent event = createEvent(MIGRATION_WEBVIEW_REINIT, LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Settings screen entered.
     */
    public static void reportSettingsScreenEntered() {
        try {
            AnalyticsEvent event = createEvent(APP_SETTINGS_SHOWN, LogLevel.INFO, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * System notification dismissed, with its hash and batch id; always-send.
     */
    public static void reportSystemNotificationDismissed(int msgHash, String messageCenterId) {
        try {
            AnalyticsEvent event = createEvent(KEY_SYSTEM_NOTIF_DISMISSED, LogLevel.VERBOSE, 2);
            event.put("id", msgHash);
            event.put("batch_id", messageCenterId);
            event.put("functional_area", AnalyticsFeature.SYSTEM_NOTIFICATION.getCode());
            event.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Link clicked, tagged with the magic sync area code.
     */
    public static void reportLinkClicked(String url) {
        try {
            AnalyticsEvent event = createEvent(KEY_MAGIC_SYNC_LINK_CLICKED, LogLevel.VERBOSE, 2);
            event.put("functional_area", AnalyticsFeature.MAGIC_SYNC.getCode());
            event.put("url", url);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Always-send notification failure; the exception is attached when given.
     */
    public static void reportFcmNotifFailure(Exception ex) {
        try {
            AnalyticsEvent event = createEvent("fcm_notif_failure", LogLevel.INFO, 2);
            if (ex != null) {
                event.putError(ex);
            }
            event.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Same id normalization and hashing as logFcmNotifDismissedOnResume, here through
     * UiUtils.normalize.
     */
    public static void reportFcmNotifForeground(String messageId, String res) {
        try {
            AnalyticsEvent event = createEvent("fcm_notif_received_on_foreground", LogLevel.INFO, 2);
            if (!StringUtils.isEmpty(messageId)) {
                int id = UiUtils.normalize(messageId).replace(":nt", "").hashCode();
                event.put("message_id", String.valueOf(id));
            }
            event.put("notif_status", res);
            event.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
            // ignore
        }
    }


    /**
     * System notification shown. The arguments are stored under id, subject, text and batch_id,
     * with the hour of showing added.
     */
    public static void reportSystemNotificationShown(int batchSize, String mailBoxType, String emailTheme, String protocol) {
        // Pattern "kk:hh:mm" prints the hour twice, first 1–24 then 1–12: 14:05 gives "14:02:05"
        // and 00:30 gives "24:12:30".
        final SimpleDateFormat sdf = new SimpleDateFormat("kk:hh:mm");
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        try {
            final AnalyticsEvent event = createEvent("android_system_notification_shown", LogLevel.VERBOSE, 2);
            event.put("id", batchSize);
            event.put("subject", mailBoxType);
            event.put("text", emailTheme);
            event.put("batch_id", protocol);
            event.put("batch_hour", sdf.format(cal.getTime()));
            event.put("functional_area", AnalyticsFeature.SYSTEM_NOTIFICATION.getCode());
            event.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Notification skipped for a received mail. A null uid becomes "na", which is sent unless
     * analytics data is limited.
     */
    public static void reportMailReceivedSkipNotif(String theme, MailAccount mailAccount, long mailBoxId, String emailUid, String protocol) {
        try {
            AnalyticsEvent event = createEvent("mail_received_skip_notif", LogLevel.VERBOSE, 2);
            event.put("source", theme);
            event.put("device_id", mailBoxId);
            event.put("notification_source", protocol);
            if (emailUid == null) emailUid = "na";

            if (!Blue.isLimitedAnalyticsData()) {
                event.put("message_uid", emailUid);
            }

            if (mailAccount != null) {
                event.put("account_id", mailAccount.getUserRegAccountId());
                event.put("email", mailAccount.getEmail());
                event.put("incoming_protocol", mailAccount.getProtocolPrefix());
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Notification shown for a received mail; the pseudo-push interval is added only when
     * positive.
     */
    public static void reportMailReceivedNotifShown(String theme, String protocol, long fingerPrint, long mailBoxId, boolean isShowNewMailIndicator, String mailBoxType, String emailTheme, int batchSize) {
        try {
            AnalyticsEvent event = createEvent("mail_received_notif_shown", LogLevel.VERBOSE, 2);
            event.put("account_id", fingerPrint);
            event.put("device_id", mailBoxId);
            event.put("ring_and_vibrate", isShowNewMailIndicator);
            event.put("notification_mode", mailBoxType);
            event.put("notification_source", emailTheme);
            if (batchSize > 0) {
                event.put("pseudo_push_interval", batchSize);
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Message redownload; the third argument is sent as the message uid when data is not limited.
     */
    public static void reportMessageRedownload(MailAccount mailAccount, String threadLookupUUID, String messageToCopyIndex) {
        try {
            AnalyticsEvent event = createEvent("android_message_redownload", LogLevel.VERBOSE, 2);

            if (!Blue.isLimitedAnalyticsData()) {
                event.put("message_uid", messageToCopyIndex);
            }

            if (mailAccount != null) {
                event.put("account_id", mailAccount.getUserRegAccountId());
                event.put("email", mailAccount.getEmail());
                event.put("incoming_protocol", mailAccount.getProtocolPrefix());
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Mailbox sync failure; account must be non-null.
     */
    public static void reportMailboxSyncFailure(MailAccount account) {
        try {
            AnalyticsEvent event = createEvent("android_mailbox_sync_failure", LogLevel.VERBOSE, 2);
            event.put("email", account.getEmail());
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    /**
     * Flag change push. account_id is first set from the first argument and set again from the
     * account when one is given; the timestamp is nested in an original map.
     */
    public static void reportFlagChangePushReceived(String whatsThis, String messageUid, MailAccount account, boolean isNewState, long on) {
        try {
            AnalyticsEvent event = createEvent("android_flag_change_push_received", LogLevel.VERBOSE, 2);
            event.put("account_id", whatsThis);
            if (!Blue.isLimitedAnalyticsData()) {
                event.put("message_uid", messageUid);
            }
            event.put("staging", isNewState);

            final Map<String, Long> originalDetails = new HashMap<>();
            originalDetails.put("timestamp", on);
            event.put("original", originalDetails);
            event.put("battery", Blue.getBatteryPercentage());

            String appState = "killed";
            if (Blue.isInBackground()) {
                appState = "background";
            } else if (Blue.isAlive()) {
                appState = "forground";
            }
            event.put("app_state", appState);

            if (null != account) {
                event.put("account_id", account.getUserRegAccountId());
                event.put("email", account.getEmail());
                event.put("incoming_protocol", account.getProtocolPrefix());
                // The host lookup has its own try, so a failure there keeps the rest of the event.
                try {
                    event.put("incoming_host", account.getInfraProviderName());
                } catch (Exception e) {
                }
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }
    }

    /**
     * The user tapped a reauth system message but the activity did not start; the sign-in type
     * goes in source.
     */
    public static void reportReauthenticateStartActivityFailed(Exception e, String ssoType) {
        try {
            AnalyticsEvent event = createEvent("android_reauthenticate_start_activity_failed", LogLevel.INFO, 2);
            event.put("description", "Failed starting flow to re-autenticate account. The user pressed on system message, but relevant activity can't open");
            event.put("source", ssoType);
            event.putError(e);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }
    }

    /**
     * Push of an unsupported version; every bundle entry becomes a "bundle." field, as in the
     * other push reports.
     */
    public static void reportSystemPushWrongVersion(Bundle bundle) {
        try {
            AnalyticsEvent event = createEvent("android_system_push_wrong_version", LogLevel.VERBOSE, 2);

            if (bundle != null) {
                for (final String key : bundle.keySet()) {
                    final Object value = bundle.get(key);
                    event.put("bundle." + key, value);
                }
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Like reportMailReceivedNotifShown, plus the settings of the channel with the given id read
     * from NotificationManager.
     */
    public static void reportMailReceivedNotifShownWithChannel(String theme, String protocol, long fingerPrint, long mailBoxId,
                                                               boolean isShowNewMailIndicator, String mailBoxType, String emailTheme, int batchSize,
                                                               String channelId) {
        try {
            final AnalyticsEvent event = createEvent("mail_received_notif_shown", LogLevel.VERBOSE, 2);
            event.put("account_id", fingerPrint);
            event.put("device_id", mailBoxId);
            event.put("ring_and_vibrate", isShowNewMailIndicator);
            event.put("notification_mode", mailBoxType);
            event.put("notification_source", emailTheme);
            if (batchSize > 0) {
                event.put("pseudo_push_interval", batchSize);
            }

            final NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            final JSONObject details = new JSONObject();
            boolean shouldBeSeen = true;
            // Without a notification manager, or with no channel of that id, the details stay an
            // empty object ("{}") and should-be-seen stays true.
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

                    // Visible only above minimum importance and with a public lock screen. Since
                    // IMPORTANCE_NONE (0) is below IMPORTANCE_MIN (1), a channel turned off also
                    // counts as not seen.
                    shouldBeSeen = channel.getImportance() > NotificationManager.IMPORTANCE_MIN
                        && lockscreenVisibility != Notification.VISIBILITY_SECRET
                        && lockscreenVisibility != Notification.VISIBILITY_PRIVATE;
                }
            }

            event.put("notification_channel_settings", details.toString());
            event.put("should_notification_be_seen", shouldBeSeen);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Feature package change. Equal feature lists return early, so only real changes are reported;
     * each list is sent as comma-joined enum names.
     */
    public static void reportPackageUpdate(PackagesViewEntity newPackage, List<FeatureEnum> currentAvailableFeatures, List<FeatureEnum> newAvailableFeatures) {
        try {
            if(ListUtil.areEqual(currentAvailableFeatures, newAvailableFeatures)) {
                return;
            }

            final AnalyticsEvent event = createEvent("android_feature_package_update", LogLevel.VERBOSE, 2);
            event.put("new_package_type", newPackage.getName());

            final StringBuilder previousSb = new StringBuilder();
            boolean isFirstChar = true;
            if(null != currentAvailableFeatures) {
                // The first flag puts a comma only between names: [A, B, C] gives "A,B,C", and a
                // null or empty list gives "".
                for (final FeatureEnum feature : currentAvailableFeatures) {
                    if(isFirstChar) {
                        isFirstChar = false;
                    }else {
                        previousSb.append(",");
                    }
                    previousSb.append(feature.name());
                }
            }

            event.put("previous_available_features", previousSb.toString());

            final StringBuilder newSb = new StringBuilder();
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

            event.put("new_available_features", newSb.toString());
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Verification code result; success picks the name and the authenticated flag decides
     * always-send. The reason is put even when empty.
     */
    public static void reportMagicSyncVerifyCode(boolean isSuccess, String reason, boolean isAuthenticatedAccount) {
        try {
            final AnalyticsEvent event = createEvent(isSuccess ? "magic_sync_verify_code_success" : "magic_sync_verify_code_failed", LogLevel.VERBOSE, 2);
            event.setAlwaysSend(isAuthenticatedAccount);
            event.put("functional_area", AnalyticsFeature.MAGIC_SYNC.getCode());

            StringUtils.isEmpty(reason);
            event.put("error", reason);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }
    }

    /**
     * Always-send first open after upgrade, with the previous build and a fixed migration marker
     * of 52.
     */
    public static void reportFirstOpenAfterUpgrade() {
        try {
            final AnalyticsEvent event = createEvent("first_open_after_upgrade", LogLevel.VERBOSE, 2);
            event.setAlwaysSend(true);
            event.put("prev_build", Blue.getPrevBuild());
            event.put("mig_ver", 52);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * People view toggled, with the new state.
     */
    public static void reportTogglePeopleState(String status) {
        try {
            final AnalyticsEvent event = createEvent("android_toggle_people_state", LogLevel.VERBOSE, 2);
            event.put("new_state", status);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Manufacturer screen pressed, with source and action.
     */
    public static void reportManufacturerScreenPressed(String source, String action) {
        try {
            final AnalyticsEvent event = createEvent("android_manufacturer_screen_pressed", LogLevel.VERBOSE, 2);
            event.put("source", source);
            event.put("action", action);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    /**
     * Manufacturer screen shown.
     */
    public static void reportManufacturerScreenShown(String source) {
        try {
            final AnalyticsEvent event = createEvent("android_manufacturer_screen_shown", LogLevel.VERBOSE, 2);
            event.put("source", source);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    /**
     * Folder mapping error dialog; error when given, account fields when given.
     */
    public static void reportFolderMappingErrorDialogShown(MailAccount old, String emailAsked, Exception e) {
        try {
            final AnalyticsEvent event = createEvent("android_folder_mapping_error_dialog_shown", LogLevel.VERBOSE, 2);
            if(null!=e) {
                event.putError(e);
            }

            if (old != null) {
                event.put("account_id", old.getUserRegAccountId());
                event.put("email", old.getEmail());
                event.put("incoming_protocol", old.getProtocolPrefix());
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    /**
     * Account removal with a numeric account id.
     */
    public static void reportAccountRemoveAction(long account, String email) {
        try {
            final AnalyticsEvent event = createEvent("account_remove_action", LogLevel.VERBOSE, 2);
            event.put("account_id", account);
            event.put("email", email);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Tab clicked, with the screen.
     */
    public static void reportTabClicked(String screen) {
        try {
            final AnalyticsEvent event = createEvent("android_tab_clicked", LogLevel.INFO, 2);
            event.put("screen", screen);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Autofill callback; the view's autofill importance is added only for a non-null view.
     */
    public static void reportComposeAutofillCallback(View view, int autoFillId) {
        try {
            final AnalyticsEvent event = createEvent("android_compose_autofill_callback", LogLevel.VERBOSE, 2);
            event.put("description", "We caught an autofill callback");
            Integer.toString(autoFillId);

            if(null != view) {
                event.put("view_important_for_autofill", view.isImportantForAutofill());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Compose contact added. With an account, its status is sent by enum name.
     */
    public static void reportComposeAddContact(MailAccount mAccount, String source) {
        try {
            AnalyticsEvent event = createEvent("compose_add_contact", LogLevel.VERBOSE, 2);
            event.put("source", source);

            if (mAccount != null) {
                event.put("account_id", mAccount.getUserRegAccountId());
                event.put("email", mAccount.getEmail());
                event.put("status_bar_event", mAccount.getStatusBarEvent().name());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * System notification opened; the action is stored in batch_id. Always-send.
     */
    public static void reportSystemNotificationOpened(int batchSize, String action) {
        try {
            final AnalyticsEvent event = createEvent("android_system_notification_opened", LogLevel.VERBOSE, 2);
            event.put("id", batchSize);
            event.put("batch_id", action);
            event.put("functional_area", AnalyticsFeature.SYSTEM_NOTIFICATION.getCode());
            event.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Compose cancel marker.
     */
    public static void reportComposeCancelPress() {
        try {
            AnalyticsEvent event = createEvent("compose_cancel_press", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Marks the event always-send, so every event passed through here is sent that way, then adds
     * the stored migration date and version, the fixed current version 52 and foreground state.
     */
    public static void addMigrationInfo(AnalyticsEvent event) {
        event.setAlwaysSend(true);
        event.put("migration_upgrade_date", AccountMigrationHelper.getUpgradeDateStamp());
        event.put("mig_ver", AccountMigrationHelper.getStampedVersion());
        event.put("curr_mig_ver", 52);
        event.put("foreground", Blue.getIsAppInForeground());
    }

    /**
     * Start of retrieving database messages for migration.
     */
    public static void reportDm2MigrationRetrieveStarted() {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_device_retrieve_db_messages_started", LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * End of that retrieval.
     */
    public static void reportDm2MigrationRetrieveFinished() {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_device_retrieve_db_messages_finished", LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Error while retrieving local messages for one account.
     */
    public static void reportDm2MigrationDbException(Exception e, String accountEmail) {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_db_retrieve_local_messages_exception", LogLevel.VERBOSE, 2);
            event.put("email", accountEmail);
            if(null != e) {
                event.putError(e);
            }
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    /**
     * Per-account retrieval start.
     */
    public static void reportDm2AccountDbMessagesStarted(String email) {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_account_retrieve_db_messages_started", LogLevel.VERBOSE, 2);
            event.put("email", email);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Per-account retrieval end. Arguments map by position: count goes in duration_in_ms,
     * delegation in message_count, enableFcm in file_count and status in size.
     */
    public static void reportDm2AccountDbMessagesFinished(String accountIdentifierValue, long count, int delegation, int enableFcm, int status) {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_account_retrieve_db_messages_finished", LogLevel.VERBOSE, 2);
            event.put("email", accountIdentifierValue);
            event.put("duration_in_ms", count);
            event.put("message_count", delegation);
            event.put("file_count", enableFcm);
            event.put("size", status);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Per-folder retrieval start; the boolean goes in is_pop3.
     */
    public static void reportDm2AccountFolderStarted(String accountIdentifierValue, String accountType, boolean logoRes) {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_account_retrieve_folder_db_messages_started", LogLevel.VERBOSE, 2);
            event.put("email", accountIdentifierValue);
            event.put("folder", accountType);
            event.put("is_pop3", logoRes);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Per-folder retrieval end, adding the message count.
     */
    public static void reportDm2AccountFolderFinished(String accountIdentifierValue, String accountType, boolean logoRes, int logoResDescription) {
        try {
            final AnalyticsEvent event = createEvent("dm2_migration_account_retrieve_folder_db_messages_finished", LogLevel.VERBOSE, 2);
            event.put("email", accountIdentifierValue);
            event.put("folder", accountType);
            event.put("is_pop3", logoRes);
            event.put("message_count", logoResDescription);
            addMigrationInfo(event);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Single factory for events. Only group 2 is ever changed: an excluded name drops to group 1,
     * and any other group id passes through unchanged.
     */
    public static AnalyticsEvent createEvent(String eventName, LogLevel logLevel, int eventGroupId) {
        // group 2 falls back to group 1 for excluded events
        if(eventGroupId == 2 && isExcludedEvent(eventName)) eventGroupId = 1;
        return new AnalyticsEvent(eventName, logLevel, eventGroupId);
    }

    public static void reportCommandRequest(ActionsViewEntity content, boolean isNegative) {
        try {
            AnalyticsEvent event = createEvent("android_commands_request", LogLevel.VERBOSE, 2);
            event.put("functional_area", AnalyticsFeature.COMMANDS.getCode());
            event.put("description", "Received command request");
            String domain = "na";
            String email = content.getEmail();
            if (!StringUtils.isEmpty(email)) {
                final String[] s = email.split("@");
                domain = s[s.length - 1];
            }

            event.put("email", email);
            event.put("domain", domain);
            event.put("command", content.getCommand());
            event.put("status", content.getStatus());
            event.put("account_id", content.getAccountId());
            event.put("command_vendor_id", content.getVendorId());
            event.put("command_device_id", content.getDeviceId());
            event.put("command_cancellation", isNegative);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Command response, with the same domain rule and the last message sent.
     */
    public static void reportCommandResponse(ActionsViewEntity content, String lastMessage) {
        try {
            final AnalyticsEvent event = createEvent("android_commands_response", LogLevel.VERBOSE, 2);
            event.put("functional_area", AnalyticsFeature.COMMANDS.getCode());
            event.put("description", "Sent command response");

            String domain = "na";
            final String email = content.getEmail();
            if (!StringUtils.isEmpty(email)) {
                final String[] s = email.split("@");
                domain = s[s.length - 1];
            }

            event.put("email", email);
            event.put("domain", domain);
            event.put("command", content.getCommand());
            event.put("status", content.getStatus());
            event.put("account_id", content.getAccountId());
            event.put("command_vendor_id", content.getVendorId());
            event.put("command_device_id", content.getDeviceId());
            event.put("command_response", lastMessage);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Terms switch change at error level.
     */
    public static void reportTosSwitchUpdated(String type, boolean value) {
        try {
            AnalyticsEvent event = createEvent("android_tos_switch_updated", LogLevel.ERROR, 2);
            event.put("switch_type", type);
            event.put("new_value", value);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Folder change start, only while debug timing is active; always-send.
     */
    public static void reportFolderChangeStarted() {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }
        try {
            AnalyticsEvent event = createEvent("folder_change_started", LogLevel.VERBOSE, 2);
            event.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception exception) {

        }
    }

    /**
     * Folder change end with its duration, same gate and flag.
     */
    public static void reportFolderChangeFinished(long duration) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }
        try {
            final AnalyticsEvent event = createEvent("folder_change_finished", LogLevel.VERBOSE, 2);
            event.setAlwaysSend(true);
            event.put("duration_in_ms", duration);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception exception) {

        }
    }

    /**
     * Real-time webview initialization success; the argument goes in try_count.
     */
    public static void reportRtmWebviewInitSuccess(int eventId) {
        try {
            final AnalyticsEvent event = createEvent("android_rtm_webview_init_success", LogLevel.INFO, 2);
            event.put("try_count", eventId);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception exception) {

        }
    }

    /**
     * Initialization failure, always-send, with the attempt count and error.
     */
    public static void reportRtmWebviewInitFailed(Throwable throwable, int eventId) {
        try {
            final AnalyticsEvent event = createEvent("android_rtm_webview_init_failed", LogLevel.INFO, 2);
            event.setAlwaysSend(true);
            event.put("try_count",eventId);
            event.putError(throwable);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception exception) {
        }
    }

    /**
     * Always-send real-time ready response with the fixed migration marker.
     */
    public static void reportRtmReadyResponse(String utmSource) {
        try {
            final AnalyticsEvent event = createEvent("on_rtm_ready_response", LogLevel.VERBOSE, 2);
            event.setAlwaysSend(true);
            event.put("rtm_ready_response", utmSource);
            event.put("mig_ver", 52);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception exception) {
        }
    }

    /**
     * Real-time load success marker.
     */
    public static void reportRtmLoadSuccess() {
        try {
            final AnalyticsEvent event = createEvent("android_rtm_load_success", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception exception) {
        }
    }

    /**
     * Like reportSystemNotificationShown, plus optional chunk id and type that are added only when
     * non-null.
     */
    public static void reportSystemNotificationShownWithChunk(int id, String from, String subject, String batchId, String chunkId, String type) {
        final SimpleDateFormat sdf = new SimpleDateFormat("kk:hh:mm");
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        try {
            final AnalyticsEvent event = createEvent("android_system_notification_shown", LogLevel.VERBOSE, 2);
            event.put("id", id);
            event.put("subject", from);
            event.put("text", subject);
            event.put("batch_id", batchId);
            event.put("batch_hour", sdf.format(cal.getTime()));
            event.put("functional_area", AnalyticsFeature.SYSTEM_NOTIFICATION.getCode());
            if(null != chunkId) {
                event.put("chunk_id", chunkId);
            }
            if(null != type) {
                event.put("type", type);
            }
            event.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Overload that also sends a message count; the identity string is not put on the event.
     */
    public static void reportClusterAvatarPress(String identity, int account) {
        try {
            final AnalyticsEvent event = createEvent("android_cluster_avatar_press", LogLevel.VERBOSE, 2);
            event.put("number_of_messages", account);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Mark-all-read in a cluster, with the message count.
     */
    public static void reportClusterMarkAllRead(String idx, int account) {
        try {
            final AnalyticsEvent event = createEvent("android_cluster_mark_all_read", LogLevel.VERBOSE, 2);
            event.put("number_of_messages", account);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Creates the logger on first call and registers it with Blue, which is what makes
     * Blue.getAnalyticsHelper() non-null for the reporters; later calls return the same instance
     * and ignore the context.
     */
    public static AnalyticsLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsLogger(context);
            Blue.setAnalyticsHelper(instance);
        }
        return instance;
    }



    /**
     * Forward with inline attachment but no quoted-text webview; uid only when data is not
     * limited.
     */
    public static void logForwardInlineAttachNoWebView(final String messageUid, final String details) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_forward_inline_attach_no_webview", LogLevel.VERBOSE, 2);
            evt.put("description", "User forwards a mail with inline attachment, but the compose activity does not contain web view for quoted text. This should not happen");
            if (!Blue.isLimitedAnalyticsData()) {
                evt.put("message_uid", messageUid);
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Compose could not find the requested account.
     */
    public static void logComposeCreateFailedToGetAccount(final String accountId) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("message_compose_create_failed_to_get_account", LogLevel.VERBOSE, 2);
            evt.put("account_id", accountId);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Migration account data retrieval failed; error attached and its message in error.
     */
    public static void logMigrationAccountsDataRetrievalFailure(final Exception error) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("dm2_migration_accounts_data_retrieval_failure", LogLevel.VERBOSE, 2);
            AnalyticsLogger.addMigrationInfo(evt);
            if (error != null) {
                evt.putError(error);
                evt.put("error", error.getMessage());
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Folder rename failure with its error and account email.
     */
    public static void logRenameFolderFailure(final String email, final String error, final String oldName, final String newName) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_rename_folder_failure", LogLevel.VERBOSE, 2);
            evt.put("error", error);
            evt.put("email", email);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Always-send attempt to connect the base real-time channel.
     */
    public static void logBaseRtmTryConnect(final String baseUid) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_base_rtm_try_connect", LogLevel.INFO, 2);
            evt.put("base_uid", baseUid);
            evt.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Compose send press, with attachment count and group flag.
     */
    public static void logComposeSendPress(final int attachmentCount, final boolean sendToGroup) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("compose_send_press", LogLevel.VERBOSE, 2);
            evt.put("attachment_count", attachmentCount);
            evt.put("send_to_group", sendToGroup);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Deleted-messages push marker with no fields.
     */
    public static void logGcmDeletedMessages(final Bundle extras) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("gcm_deleted_messages", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Message load dispatch, gated by debug timing; account must be non-null. Connectivity is read
     * at report time.
     */
    public static void logMessageLoadDispatch(final MailAccount account, final String source, final String dispatched, final String convId, final String messageId) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }
        try {
            final ConnectivityMonitor networkMonitor = ConnectivityMonitor.getInstance();
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("message_load_dispatch", LogLevel.VERBOSE, 2);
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

    /**
     * Migration account data retrieval start.
     */
    public static void logMigrationAccountsDataRetrievalStarted() {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("dm2_migration_accounts_data_retrieval_started", LogLevel.VERBOSE, 2);
            AnalyticsLogger.addMigrationInfo(evt);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Folder rename success.
     */
    public static void logRenameFolderSuccess(final String email, final String oldName, final String newName) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_rename_folder_success", LogLevel.VERBOSE, 2);
            evt.put("email", email);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Unknown push rejected. The bundle is converted to JSON text in its own try, so a bundle that
     * fails to convert still gives an event with error, battery and app state.
     */
    public static void logUnknownPushRejected(final Bundle data, final Throwable error) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_unknown_push_rejected", LogLevel.VERBOSE, 2);
            evt.putError(error);
            if (data != null) {
                try {
                    evt.put("original", BundleJsonConverter.toJson(data).toString());
                } catch (Exception ex) {
                }
            }
            evt.put("battery", Blue.getBatteryPercentage());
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
    public static void logComposeStarted(final String source, final MailAccount account) {
        try {
            final AnalyticsEvent event = AnalyticsLogger.createEvent("compose_started", LogLevel.VERBOSE, 2);
            event.put("source", source);
            if (account != null) {
                event.put("account_id", account.getUserRegAccountId());
                event.put("email", account.getEmail());
                event.put("incoming_protocol", account.getProtocolPrefix());
            }
            // The autofill lookup has its own try, so a failure there only drops that one field;
            // the field is also left out when autofill is unsupported or the manager is missing.
            try {
                if (ViewUtils.isAutofillSupported()) {
                    final AutofillManager autofillManager = AppContext.getContext().getSystemService(AutofillManager.class);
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

    /**
     * Reported only on SDK 30 and below; on newer systems the method does nothing.
     */
    public static void logGcmMessageConfirmFailed(final String gcmMessageId, final Bundle data, final Exception error) {
        if (Build.VERSION.SDK_INT <= 30) {
            try {
                final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_gcm_message_confirm_failed", LogLevel.VERBOSE, 2);
                evt.put("gcm_message_id", gcmMessageId);
                if (error != null) {
                    evt.put("error", error.getMessage());
                }
                Blue.getAnalyticsHelper().submitEvent(evt);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Message with no body, gated by debug timing.
     */
    public static void logMessageLoadNoBody(final String convId, final String messageId) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }
        try {
            final ConnectivityMonitor networkMonitor = ConnectivityMonitor.getInstance();
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("message_load_no_body", LogLevel.VERBOSE, 2);
            evt.put("conv_id", convId);
            evt.put("message_id", messageId);
            evt.put("has_active_internet_connection", networkMonitor.isConnected());
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Account sanitize error during migration.
     */
    public static void logMigrationDeviceDataAccountSanitizeError(final Exception error) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("dm2_migration_device_data_account_sanitize_error", LogLevel.VERBOSE, 2);
            AnalyticsLogger.addMigrationInfo(evt);
            if (error != null) {
                evt.putError(error);
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Notification replaced; status is added only with a non-empty id. The id is normalized
     * through ViewUtils and hashed as in the other notification reports. Always-send.
     */
    public static void logFcmNotificationReplaced(final String notificationId, final String status) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("fcm_notif_replaced", LogLevel.INFO, 2);
            if (!StringUtils.isEmpty(notificationId)) {
                evt.put("message_id", String.valueOf(ViewUtils.normalizeId(notificationId).replace(":nt", "").hashCode()));
                evt.put("notif_status", status);
            }
            evt.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Unsubscribe failure with error and account details.
     */
    public static void logUnsubscribeFailure(final MailAccount account, final Address[] addresses, final String error) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_unsubscribe_failure", LogLevel.VERBOSE, 2);
            if (addresses != null && addresses.length > 0) {
                final Address address = addresses[0];
                if (address != null) {
                    StringUtils.isEmpty(address.getAddress());
                }
            }
            evt.put("error", error);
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
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("compose_take_picture_failed", LogLevel.INFO, 2);
            if (error != null) {
                evt.putError(error);
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Overload that reports a click not coming from a highlight.
     */
    public static void logPremiumGemClicked(final String source, final String action, final String feature) {
        logPremiumGemClicked(source, action, feature, false);
    }

    /**
     * Message filter change, with the old and new filters and the clustered flag.
     */
    public static void logMessageFilterChanged(final String selectedFilter, final String previousFilter, final boolean clusteredList) {
        try {
            AnalyticsEvent evt = AnalyticsLogger.createEvent("android_message_filter_changed", LogLevel.INFO, 2);
            evt.put("selected_filter", selectedFilter);
            evt.put("previous_filter", previousFilter);
            evt.put("is_clustered_list", clusteredList);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Device migration finished; the description comes from a string resource formatted with the
     * migrated count.
     */
    public static void logMigrationDeviceMigrationFinished(final int migratedAccounts) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("dm2_migration_upgrade_device_migration_finished", LogLevel.VERBOSE, 2);
            AnalyticsLogger.addMigrationInfo(evt);
            evt.put("migrated_accounts", migratedAccounts);
            evt.put("description", StringResolver.getInstance().getString("migration_error" + "migration_success", R.string.migration_success, new Object[]{migratedAccounts}));
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * SMS code result. With a result, its JSON form, response code, new user id and remaining
     * attempts are added; a null JSON form skips only that field.
     */
    public static void logSmsVerificationCodeResult(final SmsVerificationResult result) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_sms_verification_code_result", LogLevel.VERBOSE, 2);
            if (result != null) {
                final JSONObject json = result.toJson();
                if (json != null) {
                    evt.put("result", json.toString());
                }

                evt.put("response_code", result.responseCode);
                evt.put("new_user_id", result.newUserId);
                evt.put("remaining_attempts", result.attemptsLeft);
            }

            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Unsubscribe pressed, with origin and account details.
     */
    public static void logUnsubscribePressed(final String origin, final MailAccount account, final Address[] addresses) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_unsubscribe_pressed", LogLevel.VERBOSE, 2);
            evt.put("origin", origin);
            if (addresses != null && addresses.length > 0) {
                final Address emailAddress = addresses[0];
                if (emailAddress != null) {
                    StringUtils.isEmpty(emailAddress.getAddress());
                }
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

    /**
     * Adds the message UIDs (unless analytics data is limited) and the account details to an event.
     *
     * @param analyticsEvent The analytics event to add attributes to
     * @param account        The account involved (can be null)
     * @param uids           Array of UIDs
     * @param messageIds     Array of message IDs
     * @throws JSONException if there's an error creating JSON arrays
     */
    public static void addMessageIdentifiers(final AnalyticsEvent analyticsEvent, final MailAccount account, final String[] uids, final String[] messageIds) throws JSONException {
        // Declared to throw JSONException, so callers call it inside their own try. Account fields
        // use the registration account id, not the uuid.
        if (!Blue.isLimitedAnalyticsData()) {
            analyticsEvent.put("message_uid", uids);
        }
        if (account != null) {
            analyticsEvent.put("account_id", account.getUserRegAccountId());
            analyticsEvent.put("email", account.getEmail());
            analyticsEvent.put("incoming_protocol", account.getProtocolPrefix());
        }
    }

    /**
     * Menu fix still failing; a null display mode is sent as the text "NULL".
     */
    public static void logConfigureMenuFixFailure(final MessageList.DisplayMode displayMode) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_configure_menu_fix_failure", LogLevel.INFO, 2);
            evt.put("description", "Re-fixing the menu still failed - user will experience missing menu items");
            evt.put("functional_area", AnalyticsFeature.ACTION_BAR.getCode());
            evt.put("display_mode", (displayMode == null) ? "NULL" : displayMode.name());
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Premium gem click, with premium info, source, feature, action and the highlight flag.
     */
    public static void logPremiumGemClicked(final String source, final String action, final String feature, final boolean fromHighlight) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("premium_gem_clicked", LogLevel.WARNING, 2);
            AnalyticsLogger.addPremiumInfo(evt);
            evt.put("source", source);
            evt.put("feature", feature);
            evt.put("action", action);
            evt.put("is_from_highlight", fromHighlight);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Headers added during message load, gated by debug timing; account must be non-null.
     */
    public static void logMessageLoadHeadersAdded(final MailAccount account, final String convId, final String messageId) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }
        try {
            final ConnectivityMonitor networkMonitor = ConnectivityMonitor.getInstance();
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("message_load_headers_added", LogLevel.VERBOSE, 2);
            evt.put("message_id", messageId);
            evt.put("conv_id", convId);
            evt.put("account", account.getEmail());
            evt.put("has_active_internet_connection", networkMonitor.isConnected());
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Migration activity completed.
     */
    public static void logMigrationActivityCompleted() {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("dm2_migration_upgrade_activity_completed", LogLevel.VERBOSE, 2);
            AnalyticsLogger.addMigrationInfo(evt);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * SMS verification code sent.
     */
    public static void logSmsVerificationCodeSent(final String code) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_sms_verification_code_sent", LogLevel.VERBOSE, 2);
            evt.put("code", code);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Unsubscribe success, with the address used.
     */
    public static void logUnsubscribeSuccess(final MailAccount account, final Address[] addresses, final String unsubscribeAddress) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_unsubscribe_success", LogLevel.VERBOSE, 2);
            if (addresses != null && addresses.length > 0) {
                final Address emailAddress = addresses[0];
                if (emailAddress != null) {
                    StringUtils.isEmpty(emailAddress.getAddress());
                }
            }
            evt.put("unsubscribe_address", unsubscribeAddress);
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
     * Menu fix succeeded; same display-mode rule as the failure report.
     */
    public static void logConfigureMenuFixSuccess(final MessageList.DisplayMode displayMode) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_configure_menu_fix_success", LogLevel.INFO, 2);
            evt.put("description", "Re-fixing the menu was a success - user should not experience any problem");
            evt.put("functional_area", AnalyticsFeature.ACTION_BAR.getCode());
            evt.put("display_mode", (displayMode == null) ? "NULL" : displayMode.name());
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Gem component cancelled, premium info only.
     */
    public static void logPremiumGemComponentCancel() {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("premium_gem_component_cancel", LogLevel.WARNING, 2);
            AnalyticsLogger.addPremiumInfo(evt);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Message list started without an app instance; each argument's class name is sent, or "null".
     */
    public static void logMessageListNoApp(final Application application, final Context context) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_message_list_no_app", LogLevel.INFO, 2);
            evt.put("description", "Message list started without any app instance");
            final String applicationClassName = application != null ? application.getClass().getName() : "null";
            final String contextClassName = context != null ? context.getClass().getName() : "null";
            evt.put("app_cls", applicationClassName);
            evt.put("app_ctx_cls", contextClassName);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Migration activity held until the infrastructure completed.
     */
    public static void logMigrationActivityHoldToInfraComplete() {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("dm2_migration_upgrade_activity_hold_to_infra_complete", LogLevel.VERBOSE, 2);
            AnalyticsLogger.addMigrationInfo(evt);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * SMS verification finished, with success and error.
     */
    public static void logSmsVerificationFinished(final boolean success, final String error) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_sms_verification_finished", LogLevel.VERBOSE, 2);
            evt.put("success", success);
            evt.put("error", error);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Updates screen entered.
     */
    public static void logUpdatesScreenEnter() {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_updates_screen_enter", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty name is never excluded; otherwise membership in
     * EventFilterConfig.EXCLUDED_EVENTS decides.
     */
    public static boolean isExcludedEvent(final String eventName) {
        return !StringUtils.isEmpty(eventName) && EventFilterConfig.EXCLUDED_EVENTS.contains(eventName);
    }

    /**
     * Menu configuration needed a fix; same display-mode rule.
     */
    public static void logConfigureMenuRequireFix(final MessageList.DisplayMode displayMode) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_configure_menu_require_fix", LogLevel.INFO, 2);
            evt.put("description", "MessageList tried to configure menu, without success - almost crashed");
            evt.put("functional_area", AnalyticsFeature.ACTION_BAR.getCode());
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
            final AnalyticsEvent evt = AnalyticsLogger.createEvent(eventName, LogLevel.VERBOSE, 2);
            AnalyticsLogger.addPremiumInfo(evt);
            // Malformed JSON throws here, after addPremiumInfo, and the catch drops the whole
            // event. Values keep their JSON types through get(), so a number stays a number.
            final JSONObject attributes = new JSONObject(attributesJson);
            final Iterator<String> keys = attributes.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                evt.put(key, attributes.get(key));
            }
            evt.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
            String message = "Failed to send " + eventName;
        }
    }

    /**
     * Message list view event, gated by debug timing. The ids are comma-joined, so ["a","b"] gives
     * "a,b", and the date is formatted by DateFormatter.
     */
    public static void logMessageListViewEvent(final String convId, final String[] ids, final int count, final long date) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }
        try {
            final ConnectivityMonitor networkMonitor = ConnectivityMonitor.getInstance();
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("message_load_message_list_view_event", LogLevel.VERBOSE, 2);
            evt.put("count", count);
            final String messageUids = String.join(",", ids);
            evt.put("conv_id", convId);
            evt.put("ids", messageUids);
            evt.put("date_str", DateFormatter.format(date));
            evt.put("has_active_internet_connection", networkMonitor.isConnected());
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Missing incoming sound, with its error.
     */
    public static void logMissingIncomingSound(final String sound, final String error) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_missing_incoming_sound", LogLevel.INFO, 2);
            evt.put("error", error);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * SMS phone result; the JSON text is added when given and the response code always.
     */
    public static void logSmsVerificationPhoneResult(final JSONObject result, final int responseCode) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_sms_verification_phone_result", LogLevel.VERBOSE, 2);
            if (result != null) {
                evt.put("result", result.toString());
            }
            evt.put("response_code", responseCode);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Push registration error, with provider and error.
     */
    public static void logPushRegistrationError(final String provider, final String error) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_push_registration_error", LogLevel.INFO, 2);
            evt.put("error", error);
            evt.put("provider", provider);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Connection security change; a null side is sent as "N/A", and account fields when an account
     * is given.
     */
    public static void logConnectionSecurityChanged(final MailAccount account, final String source, final ConnectionSecurity from, final ConnectionSecurity to, final boolean permanent) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("connection_security_changed", LogLevel.VERBOSE, 2);
            evt.put("source", source);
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
            if (account != null) {
                evt.put("account_id", account.getUserRegAccountId());
                evt.put("email", account.getEmail());
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * enabled picks the event name, and the name is chosen before the try so it is known to the
     * catch.
     */
    public static void logPremiumFeatureToggled(final boolean enabled) {
        String eventName = "premium_premium_feature_disable";
        if (enabled) {
            eventName = "premium_premium_feature_enable";
        }
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent(eventName, LogLevel.WARNING, 2);
            AnalyticsLogger.addPremiumInfo(evt);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
            String message = "Failed to send " + eventName;
        }
    }

    /**
     * Body read during message load, gated by debug timing.
     */
    public static void logMessageLoadReadBody(final String convId, final int size, final String messageId) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }
        try {
            final ConnectivityMonitor networkMonitor = ConnectivityMonitor.getInstance();
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("message_load_read_body", LogLevel.VERBOSE, 2);
            evt.put("size", size);
            evt.put("conv_id", convId);
            evt.put("message_id", messageId);
            evt.put("has_active_internet_connection", networkMonitor.isConnected());
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Same single versus bulk rule and id alignment as logArchiveMessages, adding whether the move
     * was a copy.
     */
    public static void logMoveMessage(final MailAccount account, final List<MessageItem> messages, final String sourceFolder, final String destinationFolder, final boolean copy) {
        if (messages == null || messages.size() == 0) {
            return;
        }

        try {
            final AnalyticsEvent evt;
            if (messages.size() == 1) {
                evt = AnalyticsLogger.createEvent("move_message", LogLevel.VERBOSE, 2);
            } else {
                evt = AnalyticsLogger.createEvent("bulk_move_message", LogLevel.VERBOSE, 2);
                evt.put("count", messages.size());
            }

            evt.put("copy", copy);

            final String[] uids = new String[messages.size()];
            final String[] messageIds = new String[messages.size()];
            int index = 0;
            for (final MessageItem message : messages) {
                uids[index] = message.getUid();

                try {
                    messageIds[index] = message.getMessageId();
                } catch (MessagingException e) {
                    messageIds[index] = "";
                }

                index++;
            }

            addMessageIdentifiers(evt, account, uids, messageIds);

            Blue.getAnalyticsHelper().submitEvent(evt);

        } catch (Exception e) {
        }
    }

    /**
     * SMS phone number sent.
     */
    public static void logSmsVerificationPhoneSent(final String phoneNumber) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_sms_verification_phone_sent", LogLevel.VERBOSE, 2);
            evt.put("phone_number", phoneNumber);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Delegates with push type "FCM".
     */
    public static void logFcmRegistrationFromIntent(final String oldRegistrationId, final String newRegistrationId) {
        logPushRegistrationFromGcmIntent(oldRegistrationId, newRegistrationId, "FCM");
    }

    /**
     * Share screen hand-off to the native sharing screen, with the hashed message id.
     */
    public static void logShareConnectedAppsGoingToNativeScreen(final String messageId, final MailAccount account) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_share_connected_apps_going_to_native_screen", LogLevel.VERBOSE, 2);
            evt.put("functional_area", AnalyticsFeature.SHARE.getCode());
            if (!StringUtils.isEmpty(messageId)) {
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

    /**
     * Highlight cancelled, always marked as from a highlight.
     */
    public static void logPremiumGemHighlightCancel(final String source, final String reason) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("premium_gem_highlight_cancel", LogLevel.WARNING, 2);
            AnalyticsLogger.addPremiumInfo(evt);
            evt.put("is_from_highlight", Boolean.TRUE);
            evt.put("source", source);
            evt.put("reason", reason);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Message load failure, gated by debug timing, always-send; account must be non-null.
     */
    public static void logMessageLoadFailed(final MailAccount account, final String source, final String messageId, final Throwable error) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }
        try {
            final ConnectivityMonitor networkMonitor = ConnectivityMonitor.getInstance();
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("message_load_failed", LogLevel.VERBOSE, 2);
            evt.put("is_pop3", account.isPop3());
            evt.put("source", source);
            evt.put("message_id", messageId);
            evt.put("email", account.getEmail());
            evt.put("has_active_internet_connection", networkMonitor.isConnected());
            evt.setAlwaysSend(true);
            if (error != null) {
                evt.putError(error);
            }
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * New push token together with the previous token.
     */
    public static void logFcmTokenReceived(final String token, final String prevToken) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("fcm_token_received", LogLevel.VERBOSE, 2);
            evt.put("token", token);
            evt.put("prev_token", prevToken);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Badge error information from the device vendor's badge API.
     */
    public static void logSamsungBadgeErrorInfo(final String data) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_samsung_badge_error_info", LogLevel.INFO, 2);
            evt.put("data", data);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Registration change received through an intent, with the push type label.
     */
    public static void logPushRegistrationFromGcmIntent(final String oldRegistrationId, final String newRegistrationId, final String pushType) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_push_registration_from_gcm_intent", LogLevel.VERBOSE, 2);
            evt.put("old_registration_id", oldRegistrationId);
            evt.put("new_registration_id", newRegistrationId);
            evt.put("push_type", pushType);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Account change duration, gated by debug timing, always-send.
     */
    public static void logAccountChangeFinished(final long durationMs) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("account_change_finished", LogLevel.VERBOSE, 2);
            evt.setAlwaysSend(true);
            evt.put("duration_in_ms", durationMs);
            Blue.getAnalyticsHelper().submitEvent(evt);
        } catch (Exception e) {
        }
    }

    /**
     * Connected apps share screen opened.
     */
    public static void logShareConnectedAppsOpened(final String messageId, final MailAccount account) {
        try {
            final AnalyticsEvent evt = AnalyticsLogger.createEvent("android_share_connected_apps_opened", LogLevel.VERBOSE, 2);
            evt.put("functional_area", AnalyticsFeature.SHARE.getCode());
            if (!StringUtils.isEmpty(messageId)) {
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


	/**
	 * Guards state and its hand-off to the tracker. setPendingValue reads pending and initTracker
	 * reads state under it, so a value set while the tracker is being built either reaches the
	 * tracker or is picked up by initTracker.
	 */
	public final Object stateLock = new Object();

    /**
     * Highlight clicked, with premium info and the highlight source.
     */
    public static void reportPremiumHighlightClicked(String highlightSource) {
        try {
            AnalyticsEvent event = createEvent("premium_gem_highlight_clicked", LogLevel.WARNING, 2);

            addPremiumInfo(event);
            event.put("is_from_highlight", Boolean.TRUE);
            event.put("source", highlightSource);

            Blue.getAnalyticsHelper().submitEvent(event);

        } catch (Exception e) {
        }
    }

    /**
     * Message load finished with duration, gated by debug timing; account must be non-null.
     */
    public static void reportMessageLoadFinished(MailAccount account, String emailId, long loadingTime) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }

        try {
            ConnectivityMonitor monitor = ConnectivityMonitor.getInstance();

            AnalyticsEvent event = createEvent("message_load_finished", LogLevel.VERBOSE, 2);
            event.put("is_pop3",account.isPop3());

            event.put("email", account.getEmail());
            event.put("message_id", emailId);
            event.put("duration_in_ms", loadingTime);
            event.put("has_active_internet_connection", monitor.isConnected());
            event.setAlwaysSend(true);


            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Exception raised while handling a notification action.
     */
    public static void reportNotificationActionException(Throwable ex) {
        try {
            AnalyticsEvent event = createEvent("notification_action_exception", LogLevel.VERBOSE, 2);

            event.putError(ex);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Attachment save failure. addMigrationInfo is applied, so this event is also always-send and
     * carries the migration stamps.
     */
    public static void reportSaveAttachmentFailure(Exception e, MailAccount mailAccount) {
        try {
            AnalyticsEvent event = createEvent("save_attachment_failure",
                    LogLevel.VERBOSE, 2);

            if (e != null) {
                event.putError(e);
            }

            if (mailAccount != null) {
                event.put("email", mailAccount.getEmail());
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
        // Provider code and token go in as given.
        try {
            AnalyticsEvent event = createEvent("android_push_registration_success", LogLevel.VERBOSE, 2);

            event.put("provider", pushProvider);
            event.put("registration_id", regIdValue);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }
    }

    /**
     * Account change start, pairing with logAccountChangeFinished; gated and always-send.
     */
    public static void reportAccountChangeStarted() {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }

        try {
            AnalyticsEvent event = createEvent("account_change_started",
                    LogLevel.VERBOSE, 2);
            event.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    /**
     * Connected apps share screen showing more apps.
     */
    public static void reportShareConnectedAppsShowing(String messageId, MailAccount account) {
        try {
            AnalyticsEvent event = createEvent("android_share_connected_apps_showing_more_apps", LogLevel.VERBOSE, 2);
            event.put("functional_area", AnalyticsFeature.SHARE.getCode());

            if (!StringUtils.isEmpty(messageId)) {
                event.put("message_id_hash", messageId.hashCode());
            }

            if (account != null) {
                event.put("account_id", account.getUserRegAccountId());
                event.put("email", account.getEmail());
                event.put("incoming_protocol",account.getProtocolPrefix());
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    /**
     * Highlight shown; location goes in source and the highlight name in feature.
     */
    public static void reportPremiumHighlightShown(String location, String highlightName) {
        try {
            AnalyticsEvent event = createEvent("premium_gem_highlight_shown",
                    LogLevel.WARNING, 2);

            addPremiumInfo(event);
            event.put("source", location);
            event.put("feature", highlightName);
            // This flag means we're showing the highlight and not clicking into it
            event.put("is_from_highlight", Boolean.TRUE);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Message not ready, gated by debug timing; no_msg_body is added only when true.
     */
    public static void reportMessageLoadNotReady(MailAccount account, String lastMsgId, String messageId, boolean noMessageBody) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }

        try {
            ConnectivityMonitor monitor = ConnectivityMonitor.getInstance();

            AnalyticsEvent event = createEvent("message_load_not_ready", LogLevel.VERBOSE, 2);
            event.put("is_pop3",account.isPop3());

            event.put("message_id", messageId);
            if (noMessageBody) {
                event.put("no_msg_body", noMessageBody);
            }

            event.put("email", account.getEmail());
            event.put("source", lastMsgId);
            event.put("has_active_internet_connection", monitor.isConnected());
            event.setAlwaysSend(true);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

	/**
	 * Notification opened. The last message id goes in source and the found and dispatch times in
	 * open_time and seen_time.
	 */
	public static void reportNotificationOpen(String lastMsgId, long lastMsgFoundTime, long lastMsgDispatchTime, String scenario
			, MailAccount account, int messagesInfo) {

		try {

			AnalyticsEvent event = createEvent("notification_open", LogLevel.VERBOSE, 2);

            event.put("source", lastMsgId);
            event.put("open_time", lastMsgFoundTime);
			event.put("seen_time", lastMsgDispatchTime);
			event.put("interaction", scenario);
            event.put("messages_amount", messagesInfo);

            if (account != null) {
                event.put("account_id", account.getUserRegAccountId());
                event.put("email", account.getEmail());
                event.put("incoming_protocol",account.getProtocolPrefix());
            }

            Blue.getAnalyticsHelper().submitEvent(event);
		} catch (Exception e) {
		}
	}

    /**
     * Attachment save failed on retry; unlike reportSaveAttachmentFailure, no migration info is
     * added.
     */
    public static void reportSaveAttachmentRetryFailure(MailAccount mailAccount, Exception e) {
        try {
            AnalyticsEvent event = createEvent("save_attachment_failure_try_retry",
                    LogLevel.VERBOSE, 2);

            if (mailAccount != null) {
                event.put("email", mailAccount.getEmail());
            }

            if (e != null) {
                event.putError(e);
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
        // Provider code and token go in as given, mirroring reportPushRegistrationSuccess.
        try {
            AnalyticsEvent event = createEvent("android_push_unregistration", LogLevel.VERBOSE, 2);

            event.put("provider", pushProvider);
            event.put("registration_id", regIdValue);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }

    }

    /**
     * Account migration finished, with the new uuid and the previous one from getOldDmUid().
     */
    public static void reportDm2MigrationAccountFinished(MailAccount account) {
        try {
            AnalyticsEvent event = createEvent("dm2_migration_account_migration_finished", LogLevel.VERBOSE, 2);
            addMigrationInfo(event);

            event.put("email", account.getEmail());
            event.put("new_uuid", account.getUuid());
            event.put("previous_uuid", account.getOldDmUid());

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Conversation conversion failure, error level, gated by debug timing.
     */
    public static void reportConvConvertFailed(String error) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }

        try {
            AnalyticsEvent event = createEvent("conv_convert_failed",
                    LogLevel.ERROR, 2);

            event.put("error_msg", error);
            event.setAlwaysSend(true);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    /**
     * App holder without an app. A new Exception is attached only to capture the current call
     * stack, so the report shows who asked.
     */
    public static void reportAppHolderMissingApp(Application missingCls, Context app_ctx_cls) {
        try {
            AnalyticsEvent event = createEvent("android_got_no_app",
                    LogLevel.INFO, 2);
            event.put("description", "AppHolder got no Blue.app instance");

            String clsName = (missingCls != null) ? missingCls.getClass().getName() : "null";
            String ctx_clsName = (app_ctx_cls != null) ? app_ctx_cls.getClass().getName() : "null";

            event.put("app_cls", clsName);
            event.put("app_ctx_cls", ctx_clsName);

            event.putError(new Exception("Stack Trace"));

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Message load start, gated by debug timing; the source is "notification" or "list".
     */
    public static void reportMessageLoadStart(MailAccount account, String emailId, boolean fromNotification) {
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }

        try {
            ConnectivityMonitor monitor = ConnectivityMonitor.getInstance();

            AnalyticsEvent event = createEvent("message_load_start", LogLevel.VERBOSE, 2);

            event.put("is_pop3",account.isPop3());
            event.put("message_id", emailId);
            event.put("email", account.getEmail());
            event.put("source", fromNotification ? "notification" : "list");
            event.put("has_active_internet_connection", monitor.isConnected());
            event.setAlwaysSend(true);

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
        // Only the email, the error and the token hash are attached; the account type argument is
        // not.
        try {
            AnalyticsEvent event = createEvent("oauth_authentication_failure",
                    LogLevel.VERBOSE, 2);

            event.put("email", email);
            event.put("error", errorMessage);

            // Report access token hash only - for security reasons
            if (token != null) {
                event.put("access_token_hash", token.hashCode());
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }
    }

    /**
     * Scheduled reclustering marker.
     */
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
        // Always-send response with the fixed migration marker.
        try {
            AnalyticsEvent event = createEvent("on_web_ready_response", LogLevel.VERBOSE, 2);

            event.setAlwaysSend(true);
            event.put("web_ready_response", webReadyMsg);  // It's string
            event.put("mig_ver", 52);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }

    }

    /**
     * Account migration start; the current uuid is sent as previous_uuid.
     */
    public static void reportDm2MigrationAccountStarted(MailAccount account) {
        try {
            AnalyticsEvent event = createEvent("dm2_migration_account_migration_started", LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            event.put("email", account.getEmail());
            event.put("previous_uuid", account.getUuid());

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Group creation screen entered.
     */
    public static void reportNewGroupScreenEntered() {
        try {
            AnalyticsEvent event = createEvent("android_group_create_new_group_screen_entered", LogLevel.INFO, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {

        }
    }

    /**
     * Cluster list entered; cluster mode is "ON" or "OFF" from the conversation clustering
     * setting.
     */
    public static void reportClusterListEntered(String source, String unreadCount, String clusterType, String pickerFilter, String currentTab, String entryContext, boolean isUnread) {
        try {
            AnalyticsEvent event = createEvent("android_cluster_list_entered", LogLevel.INFO, 2);

            event.put("source", source);
            event.put("unread_count", unreadCount);
            event.put("cluster_type", clusterType);
            event.put("cluster_mode", Blue.isClusterConversations() ? "ON" : "OFF");
            event.put("picker_filter", pickerFilter);
            event.put("current_tab", currentTab);
            event.put("is_unread", isUnread);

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
        // Gated by debug timing; account must be non-null.
        if (!ChangeTimer.isDebugTimingActive()) {
            return;
        }

        try {
            ConnectivityMonitor monitor = ConnectivityMonitor.getInstance();

            AnalyticsEvent event = createEvent("message_load_conversation_open", LogLevel.VERBOSE, 2);

            event.put("email", account.getEmail());
            event.put("conv_id", convId);
            event.put("has_active_internet_connection", monitor.isConnected());

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Auth redirect URL as received.
     */
    public static void reportOffice365AuthRedirect(String url) {

        try {
            AnalyticsEvent event = createEvent("android_office365_auth_redirect",
                    LogLevel.VERBOSE, 2);

            event.put("url", url);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {

        }
    }

    /**
     * Always-send webview initialized marker.
     */
    public static void reportWebViewInitialized() {
        try {
            AnalyticsEvent event = createEvent("web_view_initialized", LogLevel.VERBOSE, 2);

            event.setAlwaysSend(true);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Master sync change; true is sent as "on", false as "off".
     */
    public static void reportMasterSyncChange(boolean anyChange) {
        try {
            AnalyticsEvent event = createEvent("android_account_mngr_master_sync_change", LogLevel.VERBOSE, 2);
            event.put("description", "User turned on/off any syncs of account manager");
            event.put("new_value", anyChange ? "on" : "off");
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }

    }

    /**
     * Folder creation failure; accountId is not put on the event.
     */
    public static void reportCreateFolderFailure(String email, String exceptionInfo, String accountId, String source) {
        try {

            AnalyticsEvent event = createEvent("android_create_folder_failure", LogLevel.VERBOSE, 2);

            event.put("error", exceptionInfo);
            event.put("source", source);
            event.put("email", email);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ex) {
        }
    }

    /**
     * ex must be non-null: the first line dereferences it, and a null makes the catch drop the
     * event. An empty place falls back to the handled_exception name.
     */
    public static void reportHandledException(final String place, Exception ex, Map<String, String> map) {
        try {
            ex.getMessage();

            AnalyticsEvent event = createEvent((StringUtils.isEmpty(place) ? "handled_exception" : place),
                    LogLevel.INFO, 2);
            event.putError(ex);

            // Add specific additional fields when reporting the event
            if (map != null && !map.isEmpty()) {
                // Map entries become top-level fields after the error, so a key equal to an error
                // field is written to the same key.
                Set<String> keys = map.keySet();
                if (keys != null) {
                    for (String key : keys) {
                        event.put(key, map.get(key));
                    }
                }
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }

    }

    /**
     * Number of migrated accounts retrieved.
     */
    public static void reportDm2AccountsRetrieved(int count) {
        try {
            AnalyticsEvent event = createEvent("dm2_migration_accounts_data_retrieval_finished", LogLevel.VERBOSE, 2);
            addMigrationInfo(event);
            event.put("retrieved_accounts", count);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Reauth returned a different mailbox than the one configured.
     */
    public static void reportOutlookWrongAccount(MailAccount account, String outlookProfileEmail, String result) {
        try {
            AnalyticsEvent event = createEvent("android_outlook_wrong_account_reauthenticated", LogLevel.VERBOSE, 2);

            event.put("description", "Users authenticated with one mail, and got as response another mail");

            event.put("outlook_profile_email", outlookProfileEmail);
            event.put("result", result);
            if (account != null) {
                event.put("account_id", account.getUserRegAccountId());
                event.put("email", account.getEmail());
                event.put("incoming_protocol",account.getProtocolPrefix());
            }

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {

        }
    }

    /**
     * Security exception trace from notifications on SDK 26.
     */
    public static void reportSecurityExceptionSdk26(String trace) {
        try {
            AnalyticsEvent event = createEvent("security_exception_sdk_26_notification", LogLevel.VERBOSE, 2);

            event.put("stack_trace", trace);

            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception e) {

        }
    }

    /**
     * What's new closed, with how it was closed and the two timestamps.
     */
    public static void reportWhatsNewClosed(String source, String closeMethod, long openTime, long seenTime) {
        try {
            AnalyticsEvent event = createEvent("whats_new_closed", LogLevel.VERBOSE, 2);

            event.put("source", source);
            event.put("close_method", closeMethod);
            event.put("open_time", openTime);
            event.put("seen_time", seenTime);

            Blue.getAnalyticsHelper().submitEvent(event);

        } catch (Exception e) {

        }
    }

	/**
	 * Hands an event to the tracker on the background thread. A stored log level of "NONE" drops
	 * it before anything else; an empty level lets it through.
	 */
	public void submitEvent(final AnalyticsEvent event) {

		if (!StringUtils.isEmpty(Blue.getAnalyticsLogLevel()) && Blue.getAnalyticsLogLevel()
				.equals("NONE")) {
			// Don't submit the event
			return;
		}

		// Debug printing happens on the caller's thread, before the event is queued.
		if (debugLogging) {
			event.printDebug();
		}

		backgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Session id and retry count are set on the background thread, just before
				// tracking, so every event gets the session current at that moment.
				event.setSessionId(SessionProvider.getInstance().getSessionId());
				event.setRetryCount(0);

                // The foreground state is added only if no earlier step set it; addMigrationInfo
                // sets it when the event is created, so those events keep that earlier value.
                if (!event.getFields().containsKey("foreground")) {
                    event.put("foreground", Blue.getIsAppInForeground());
                }

				getSender(AnalyticsLogger.this).track(event);
				// Duplicate sending: with a count of 3 the event is tracked once plain and then
				// twice more marked duplicated, with duplication_count 1 and 2. A count of 0 or 1
				// sends it once. The same event object is passed each time, with its fields
				// changed between calls.
				int numOfDuplicateAnalytics = Blue.getNumOfDuplicateAnalytics();
				if (numOfDuplicateAnalytics > 1) {
					event.getFields().put("duplicated", Boolean.TRUE);
					for (int i = 1; i < numOfDuplicateAnalytics; i++) {
						event.getFields().put("duplication_count", i);
						getSender(AnalyticsLogger.this).track(event);
					}
				}

			}
		});
	}

	/**
	 * Passes the value straight to the tracker when one exists; otherwise keeps it in state so
	 * initTracker can apply it. Example: 5 set before the tracker exists is forwarded by
	 * initTracker, while 0 is kept but never forwarded.
	 */
	public void setPendingValue(int i) {
		synchronized (stateLock) {
			AnalyticsTracker tracker = pending;
			if (tracker != null) {
				tracker.setPendingValue(i);
			} else {
				state = i;
			}
		}
	}

	/**
	 * Low latency gives the tracker a batch size of 2, otherwise 150; it calls the tracker without
	 * checking for null.
	 */
	public void setLowLatency(boolean lowLatency) {
		if (lowLatency) {
			pending.setBatchSize(2);
		} else {
			pending.setBatchSize(150);
		}

	}

	/**
	 * Updates the tracker only when both the tracker and the value exist, but always publishes the
	 * value, null included, through ConfigPublisher.
	 */
	public void setLogLevel(LogLevel value) {
		if ((pending != null) && (value != null)) {
			pending.setLogLevel(value);
		}

		ConfigPublisher.publishLogLevel(value);
	}

	/**
	 * Forwards the maximum event age in days when the tracker exists; before that the call has no
	 * effect.
	 */
	public void setMaxAge(long days) {
		if (pending != null) {
			pending.setMaxAge(days);
		}
	}

	/**
	 * Image cache callback. Like the static reporters it submits through
	 * Blue.getAnalyticsHelper(), not directly through this instance; before is sent as purged
	 * files and after as allowed files.
	 */
	@Override
	public void onImagesPurged(int before, int after) {
		try {

			AnalyticsEvent event = createEvent("android_image_cache_purged",
					LogLevel.VERBOSE, 2);
			event.put("num_of_purged_files", before);
			event.put("num_of_allowed_files", after);

			Blue.getAnalyticsHelper().submitEvent(event);

		} catch (Exception e) {
		}
	}

	/**
	 * Disk cache journal rebuilt; the exception describes the corruption.
	 */
	@Override
	public void onJournalCorrupted(Exception e) {

		try {

			AnalyticsEvent event = createEvent("android_image_loader_journal_corrupted",
					LogLevel.VERBOSE, 2);
			event.put("description", "The image loader's lru disk cache journal file is corrupted. Rebuilding it from existing images");
            event.putError(e);
			Blue.getAnalyticsHelper().submitEvent(event);
		} catch (Exception ex) {
		}
	}

	/**
	 * Byte-based purge; reuses the purge event name with size fields instead of counts.
	 */
	@Override
	public void onCachePurgedBytes(long before, long after) {
		try {

			AnalyticsEvent event = createEvent("android_image_cache_purged",
					LogLevel.VERBOSE, 2);
			event.put("size_of_files_purged", before);
			event.put("num_of_allowed_BYTES", after);

			Blue.getAnalyticsHelper().submitEvent(event);

		} catch (Exception e) {
		}
	}

	/**
	 * Session key as "session_ts_seq": session 1000 and sequence 7 give "1000_7".
	 */
	public final String sessionKeyForEventAttributes(long sequenceNumber, long session_ts) {
		return Long.toString(session_ts) + "_" + Long.toString(sequenceNumber);
	}

	// Build the session key for the received event json
	public final String parseSessionKey(String json) {
		// Missing "seq" or "session_ts" members, non-numeric values or bad JSON all end in the
		// catch, and null is returned so the caller skips that entry.
		try {
			Gson mapper = new Gson();
			Map<String, Object> event = mapper.fromJson(json, new TypeToken<Map<String, Object>>() {
			}.getType());
			return sessionKeyForEventAttributes(
					((Number) event.get("seq")).longValue(),
					((Number) event.get("session_ts")).longValue());
		} catch (Exception err) {
		}
		return null;
	}

	/**
	 * Returns the store's entries, or null when there is no store; serializeQueue relies on a
	 * non-null list.
	 */
	public List<EventEntry> getQueuedEntries() {

		if (store != null){
			return store.getEntries();
		}
		return null;
	}

	/**
	 * Returns the store as built in the constructor.
	 */
	public AnalyticsEventStore getEventStore() {
		return store;
	}

	/**
	 * Current tracker sequence, or -1 before the tracker exists.
	 */
	public long getCurrentSequence() {
		if (pending != null) {
			return pending.getCurrentSequence();
		}

		return -1;
	}

	/**
	 * Last sequence from the tracker, or -1 before it exists.
	 */
	public long getLastSequence() {
		if (pending != null) {
			return pending.getLastSequence();
		}

		return -1;
	}

	/**
	 * The tracker's session start (the session_ts of its events), or -1 before the tracker exists.
	 */
	public long getSessionTimestamp() {
		// The timestamp is read from the tracker's sessionTs field.
		if (pending != null) {
			return pending.sessionTs;
		}

		return -1;
	}

	/**
	 * Returns lastEventTime, the latest entry time that serializeQueue has seen; it is 0 until
	 * serializeQueue runs.
	 */
	public long getMaxSequence() {
		return lastEventTime;
	}

	/**
	 * Builds the tracker from device, user and app details, applies any saved state and the log
	 * level, then flushes events parked in pendingEvents. It runs on the background thread from
	 * migrateLegacyPrefs.
	 */
	public void initTracker(long sequenceNumber) {

		// Take the pre-fetched device info unless it is missing its app version or is outdated
        DeviceInfo prefetchedInfo = Blue.getDeviceInfo();
		DeviceInfo di;

		// The pre-fetched info is used only when its version code is positive and matches the
		// running build.
		if (prefetchedInfo.getAppVersionCode() > 0
                && prefetchedInfo.getAppVersionCode() == Blue.getBuild()) {
			di = prefetchedInfo;
		} else {
            // Collect device information
			di = AccountReauthHelper.buildDeviceInfo();
		}

		String localDeviceId = AccountReauthHelper.getDeviceId();

		long userId = Blue.getBlueUserId();

		// -1 means Blue has no user id yet; the stored "userId" preference is tried, and it stays
		// -1 if that is missing too.
		if (userId == -1) {
			//try to see if saved in preferences
            userId = BluePreferences.getInstance().getPreferences().getInt("userId", -1);
		}

        String deviceLocale = di.getLocale();
        int deviceOs = di.getOs();
        int appBuild = di.getAppVersionCode();
        String localUserCountry = di.getCountryCode();

        long appDeviceId = -1;
        DeviceInfo deviceInfo = Blue.getDeviceInfo();
        // The app device id stays -1 unless Blue's device info holds a positive id.
        if (deviceInfo != null && deviceInfo.getDeviceId() > 0) {
            appDeviceId = deviceInfo.getDeviceId();
        }

        String appVersionName = "na";

        // The version name stays "na" when the package lookup fails.
        try {
            Context ctx = context;
            appVersionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        String productName = "P";
        String moduleName = "AH";

		// Flusher built with a 25,000 delay value and given to the tracker along with the sink,
		// store and sender.
		DelayedFlusher dlFlush = new DelayedFlusher(context, 25000);
		LogSink sink = new LogSink();

		pending = new AnalyticsTracker(context, localDeviceId, userId, deviceLocale,
				deviceOs, appBuild, appVersionName, appDeviceId, productName, moduleName, config,
				sink, store, dlFlush, sequenceNumber, "event", localUserCountry);

		// Applies a state value saved by setPendingValue before the tracker existed; only values
		// above 0 are applied.
		synchronized (stateLock) {
			if (state > 0) {
				pending.setPendingValue(state);
			}
		}

		// Applies the log level computed by Blue, which also publishes it through setLogLevel.
		setLogLevel(Blue.calculateLogLevel());

		// Flush any events that may have queued up before the tracker was set up.
		if ((pendingEvents != null) && (pendingEvents.size() > 0)) {
			// submitEvent only queues each parked event on this same executor, so they are tracked
			// after this method returns; the list is cleared while its lock is still held.
			synchronized (pendingEvents) {
				for (AnalyticsEvent pendingEvent : pendingEvents) {
					submitEvent(pendingEvent);
				}
				pendingEvents.clear();
			}
		}
	}

	/**
	 * Moves events from the old preferences file into the new tracker. With no old file it only
	 * builds the tracker; otherwise it builds the tracker with the saved sequence number and
	 * restores both saved queues.
	 */
	public final void migrateLegacyPrefs() {
		// Check if old preferences exist

		String sharedPrefsDir = context.getFilesDir().getParent();
		// The path points at the app's shared preferences directory, next to the files directory.
		String prefsPath = sharedPrefsDir + "/shared_prefs/analytics.xml";
		File f = new File(prefsPath);

		if (!f.exists()) {
			initTracker(-1);
			return;
		}

		String analytics = "analytics";
		// load stored preferences
		SharedPreferences preferences = context
				.getSharedPreferences(analytics, Context.MODE_PRIVATE);
		// A file without a saved sequence gives -1, the same value used when there is no file.
		Long sequenceNumber = preferences.getLong("sequenceNumber", -1);
		initTracker(sequenceNumber);

		Collection<String> imQueue = null;
		Collection<String> pendingQueue = null;

		// Migrate old data
		try {
			// The queues were stored as string sets. If reading them that way throws, the values
			// are read as text and parsed as JSON lists, first with Gson and then with JSONArray.
			imQueue = preferences.getStringSet("analyticsIMQueue", null);
			pendingQueue = preferences.getStringSet("analyticsPENDINGQueue", null);
		} catch (Exception e) {
			// Try to recover from json format
			String imJson = preferences.getString("analyticsIMQueue", "");
			String pendingJson = preferences.getString("analyticsPENDINGQueue", "");

			// Only an empty immediate-queue text skips recovery; the pending queue is parsed only
			// inside this branch.
			if (!StringUtils.isEmpty(imJson)){
				try {
					Gson mapper = new Gson();
					imQueue = mapper.fromJson(imJson, new TypeToken<List<String>>() {
					}.getType());
					pendingQueue = mapper.fromJson(pendingJson, new TypeToken<List<String>>() {
					}.getType());
				} catch (Exception err) {
					// try legacy parse
					try {
						// Fresh lists are made before the JSONArray attempt so entries from a
						// failed Gson parse are not mixed in.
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

		if (imQueue != null) {
			for (String imJson : imQueue) {
				// Entries without a valid session key are skipped; every restored entry is given
				// the same fixed flag, group 2 and the verbose level value.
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
			// The file is deleted once its entries have been restored; an exception from deletion
			// is reported through Blue.notifyException with a description.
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

		// Collects each entry's payload into a list serialized to a JSON array, and raises
		// lastEventTime to the newest entry time. Entry times 5, 9 and 7 leave lastEventTime at 9
		// unless it was already higher.
		List<EventEntry> list = getQueuedEntries();
		List<String> queue = new LinkedList<String>();
		Gson mapper = new Gson();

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

		/**
		 * Codes are explicit because they are not the ordinals: SHARE is the twelfth constant,
		 * ordinal 11, but returns 25.
		 */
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
                default:
                    return -1;

			}
		}
	}

    /**
     * Reports a handled exception; source names the place it was caught, when there is one.
     */
    public static void logException(Throwable e, String source) {
        // The source is added only when non-null; putError receives the throwable as given.
        try {
            AnalyticsEvent event = createEvent("android_handled_exception", LogLevel.INFO, 2);
            if (source != null) {
                event.put("source", source);
            }
            event.putError(e);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Convenience overload with no source.
     */
    public static void logException(Throwable e) {
        logException(e, null);
    }

    /**
     * A plain event named by the caller, with the screen or item it came from.
     */
    public static void logEvent(String eventName, String source, String action) {
        // Caller-named event; source and action are put even when null.
        try {
            AnalyticsEvent event = createEvent(eventName, LogLevel.VERBOSE, 2);
            event.put("source", source);
            event.put("action", action);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * An event whose fields come as a JSON object text; text that is not JSON is sent as "data".
     */
    public static void sendEvent(String eventName, String data) {
        try {
            AnalyticsEvent event = createEvent(eventName, LogLevel.VERBOSE, 2);
            if (data != null) {
                try {
                    // Each top-level JSON member becomes a field with its JSON type. Text that is
                    // not a JSON object, such as "abc", is sent whole under data; a null data
                    // sends the bare event.
                    JSONObject json = new JSONObject(data);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        event.put(key, json.get(key));
                    }
                } catch (JSONException notJson) {
                    event.put("data", data);
                }
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * One event for a batch of messages seen together on a screen, with their count and ids.
     */
    public static void sendBatchEvents(String source, List<MessageItem> messages) {
        try {
            AnalyticsEvent event = createEvent("message_batch_viewed", LogLevel.VERBOSE, 2);
            event.put("source", source);
            // A null list counts as 0. Uids are comma-joined only when there are messages and data
            // is not limited: uids u1 and u2 give "u1,u2".
            int count = messages == null ? 0 : messages.size();
            event.put("count", count);
            if (count > 0 && !Blue.isLimitedAnalyticsData()) {
                List<String> uids = new ArrayList<>();
                for (MessageItem message : messages) {
                    uids.add(message.getUid());
                }
                event.put("message_uids", TextUtils.join(",", uids));
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Notification skipped; the reason goes in description and the email is added when an account
     * is given.
     */
    public static void logNotificationSkipped(String reason, MailAccount account, long deviceId, String messageUid, String notificationMethod) {
        try {
            AnalyticsEvent event = createEvent("android_notification_skipped", LogLevel.VERBOSE, 2);
            event.put("description", reason);
            event.put("device_id", deviceId);
            event.put("message_uid", messageUid);
            event.put("notification_method", notificationMethod);
            if (account != null) {
                event.put("email", account.getEmail());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * A new-mail notification was posted. lastSync is the account's last successful sync,
     * withAlert tells whether sound and vibration were allowed for it, pseudoPushInterval the
     * fetch interval when the mail came by pseudo push (0 otherwise).
     */
    public static void logNotificationShown(String messageUid, String serverMessageId, long lastSync, long deviceId,
                                            boolean withAlert, String notificationMode, String notificationMethod,
                                            int pseudoPushInterval) {
        logNotificationShownWithChannel(messageUid, serverMessageId, lastSync, deviceId, withAlert, notificationMode,
                notificationMethod, pseudoPushInterval, null);
    }

    /**
     * As logNotificationShown, for a notification posted on a channel (Android 8 and later).
     */
    public static void logNotificationShownWithChannel(String messageUid, String serverMessageId, long lastSync,
                                                       long deviceId, boolean withAlert, String notificationMode,
                                                       String notificationMethod, int pseudoPushInterval,
                                                       String channelId) {
        // The message uid is always put, but the server message id only when analytics data is not
        // limited. channel_id is added only when a channel is given.
        try {
            AnalyticsEvent event = createEvent("android_notification_shown", LogLevel.VERBOSE, 2);
            event.put("message_uid", messageUid);
            if (!Blue.isLimitedAnalyticsData()) {
                event.put("server_message_id", serverMessageId);
            }
            event.put("last_sync", lastSync);
            event.put("device_id", deviceId);
            event.put("with_alert", withAlert);
            event.put("notification_mode", notificationMode);
            event.put("notification_method", notificationMethod);
            event.put("pseudo_push_interval", pseudoPushInterval);
            if (channelId != null) {
                event.put("channel_id", channelId);
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Body loaded, with infrastructure id, body length and uid.
     */
    public static void logBodyLoaded(String infraId, int bodyLength, String uid) {
        try {
            AnalyticsEvent event = createEvent("message_load_body_loaded", LogLevel.VERBOSE, 2);
            event.put("infra_id", infraId);
            event.put("body_length", bodyLength);
            event.put("message_uid", uid);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Message displayed, with the part shown and the email when an account is given.
     */
    public static void logMessageDisplayed(MailAccount account, String source, String part, String infraId, String uid) {
        try {
            AnalyticsEvent event = createEvent("message_load_displayed", LogLevel.VERBOSE, 2);
            event.put("source", source);
            event.put("part", part);
            event.put("infra_id", infraId);
            event.put("message_uid", uid);
            if (account != null) {
                event.put("email", account.getEmail());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Body not ready at a stage, with a caller-defined flag.
     */
    public static void logBodyNotReady(MailAccount account, String stage, String uid, boolean flag) {
        try {
            AnalyticsEvent event = createEvent("message_load_body_not_ready", LogLevel.VERBOSE, 2);
            event.put("stage", stage);
            event.put("message_uid", uid);
            event.put("flag", flag);
            if (account != null) {
                event.put("email", account.getEmail());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Body requested from the infrastructure.
     */
    public static void logBodyRequested(String infraId, String uid) {
        try {
            AnalyticsEvent event = createEvent("message_load_body_requested", LogLevel.VERBOSE, 2);
            event.put("infra_id", infraId);
            event.put("message_uid", uid);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Load for view started.
     */
    public static void logLoadMessageStart(MailAccount account, String infraId) {
        try {
            AnalyticsEvent event = createEvent("message_load_for_view_start", LogLevel.VERBOSE, 2);
            event.put("infra_id", infraId);
            if (account != null) {
                event.put("email", account.getEmail());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Load for view error; description, uid, email when known and the error.
     */
    public static void logLoadMessageError(MailAccount account, String description, String uid, Exception error) {
        try {
            AnalyticsEvent event = createEvent("message_load_for_view_error", LogLevel.INFO, 2);
            event.put("description", description);
            event.put("message_uid", uid);
            if (account != null) {
                event.put("email", account.getEmail());
            }
            event.putError(error);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Plain text conversion error in compose, at error level.
     */
    public static void logPlainTextConversionError(String draftId, String error) {
        try {
            AnalyticsEvent event = createEvent("compose_plain_text_conversion_error", LogLevel.ERROR, 2);
            event.put("draft_id", draftId);
            event.put("error", error);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Missing HTML body in compose, with part count, MIME types and the missing flag.
     */
    public static void logMissingHtmlBody(String draftId, int partCount, String mimeTypes, boolean missingHtml) {
        try {
            AnalyticsEvent event = createEvent("compose_missing_html_body", LogLevel.ERROR, 2);
            event.put("draft_id", draftId);
            event.put("parts_count", partCount);
            event.put("mime_types", mimeTypes);
            event.put("missing_html", missingHtml);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Security exception while posting a notification.
     */
    public static void logNotificationSecurityException(String details) {
        try {
            AnalyticsEvent event = createEvent("android_notification_security_exception", LogLevel.INFO, 2);
            event.put("description", details);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Notification received in the foreground; the tag is sent as message_id without hashing.
     */
    public static void logNotificationInForeground(String notificationTag, String status) {
        try {
            AnalyticsEvent event = createEvent("fcm_notif_foreground", LogLevel.INFO, 2);
            event.put("message_id", notificationTag);
            event.put("notif_status", status);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Notification cancelled, with its tag and reason.
     */
    public static void logNotificationCancelled(String notificationTag, String reason) {
        try {
            AnalyticsEvent event = createEvent("android_notification_cancelled", LogLevel.INFO, 2);
            event.put("message_id", notificationTag);
            event.put("description", reason);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Invalid ringtone; the URI text goes in data.
     */
    public static void logRingtoneInvalid(String uri, String source) {
        try {
            AnalyticsEvent event = createEvent("android_ringtone_invalid", LogLevel.INFO, 2);
            event.put("data", uri);
            event.put("source", source);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Account sync failure with uuid and email when an account is given.
     */
    public static void logAccountSyncFailed(MailAccount account) {
        try {
            AnalyticsEvent event = createEvent("android_account_sync_failed", LogLevel.INFO, 2);
            if (account != null) {
                event.put("account_id", account.getUuid());
                event.put("email", account.getEmail());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Manufacturer battery setting handled marker.
     */
    public static void logManufacturerBatteryHandled() {
        try {
            AnalyticsEvent event = createEvent("android_manufacturer_battery_handled", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Group tabs entered marker.
     */
    public static void trackGroupTabs() {
        try {
            AnalyticsEvent event = createEvent("android_group_tabs_entered", LogLevel.VERBOSE, 2);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Purchase added, with premium info and item id.
     */
    public static void onPurchaseAdded(String purchaseItemId) {
        try {
            AnalyticsEvent event = createEvent("premium_purchase_added", LogLevel.WARNING, 2);
            addPremiumInfo(event);
            event.put("purchase_item_id", purchaseItemId);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Purchase add failed, with premium info, item id and error.
     */
    public static void onPurchaseFailed(String purchaseItemId, String error) {
        try {
            AnalyticsEvent event = createEvent("premium_purchase_add_failed", LogLevel.WARNING, 2);
            addPremiumInfo(event);
            event.put("purchase_item_id", purchaseItemId);
            event.put("error", error);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Ping reply. The timestamps that are Long objects may be null and are put as given; matched
     * tells whether the reply answered a known ping.
     */
    public static void logPong(String pingId, Long requestTs, boolean matched, long pongReceivedTs, Long processingTs, Long receiveTs, String extras) {
        try {
            AnalyticsEvent event = createEvent("android_push_pong", LogLevel.VERBOSE, 2);
            event.put("ping_id", pingId);
            event.put("request_ts", requestTs);
            event.put("matched", matched);
            event.put("pong_received_ts", pongReceivedTs);
            event.put("processing_ts", processingTs);
            event.put("receive_ts", receiveTs);
            event.put("extras", extras);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reply not matched to a known ping; same timestamps without the matched flag.
     */
    public static void logOtherPong(String pingId, Long requestTs, long pongReceivedTs, Long processingTs, Long receiveTs, String extras) {
        try {
            AnalyticsEvent event = createEvent("android_push_other_pong", LogLevel.VERBOSE, 2);
            event.put("ping_id", pingId);
            event.put("request_ts", requestTs);
            event.put("pong_received_ts", pongReceivedTs);
            event.put("processing_ts", processingTs);
            event.put("receive_ts", receiveTs);
            event.put("extras", extras);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /*
     * Account jobs that the host callbacks hand over; each is reported as its own event.
     */
    public static void syncAccounts() {
        // Each host account job maps to its own event name through reportAccountAction; this one
        // has no account id.
        reportAccountAction("android_host_sync_accounts", null);
    }

    /**
     * Account removal job, with the account id.
     */
    public static void removeAccount(String accountId) {
        reportAccountAction("android_host_remove_account", accountId);
    }

    /**
     * Account restore job, with the account id.
     */
    public static void restoreAccount(String accountId) {
        reportAccountAction("android_host_restore_account", accountId);
    }

    /**
     * account_id is added only when non-null.
     */
    public static void reportAccountAction(String eventName, String accountId) {
        try {
            AnalyticsEvent event = createEvent(eventName, LogLevel.VERBOSE, 2);
            if (accountId != null) {
                event.put("account_id", accountId);
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Account setup start, with the autodiscovery, provider and partner values.
     */
    public static void startAccountSetup(String email, String autodiscovery, String provider, String partner) {
        try {
            AnalyticsEvent event = createEvent("android_account_setup_started", LogLevel.VERBOSE, 2);
            event.put("email", email);
            event.put("autodiscovery", autodiscovery);
            event.put("provider", provider);
            event.put("partner", partner);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Host result code; the payload text is added only when non-null and analytics data is not
     * limited.
     */
    public static void handleResult(JSONObject payload, int resultCode) {
        try {
            AnalyticsEvent event = createEvent("android_host_result", LogLevel.VERBOSE, 2);
            event.put("status", resultCode);
            if (payload != null && !Blue.isLimitedAnalyticsData()) {
                event.put("data", payload.toString());
            }
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Host message shown, with its key.
     */
    public static void showMessage(String messageKey) {
        try {
            AnalyticsEvent event = createEvent("android_host_message_shown", LogLevel.VERBOSE, 2);
            event.put("message_key", messageKey);
            Blue.getAnalyticsHelper().submitEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Delegates to logSmsVerificationCodeResult, which handles a null result.
     */
    public static void handleEvent(SmsVerificationResult result) {
        logSmsVerificationCodeResult(result);
    }
}
