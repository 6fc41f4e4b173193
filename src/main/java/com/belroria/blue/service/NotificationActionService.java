/*
 * Builds the intents behind the action buttons and taps of mail notifications, and carries those
 * actions out when they fire. Each create method puts the account uuid, one message reference or a
 * list of them, a timestamp, a source code and an optional notification id into an intent under
 * its own action string. The intent is aimed either at the nested receiver, as a broadcast, or at
 * NotificationActionActivity. The receiver first dismisses the notification and then forwards the
 * same intent to the job service or to this service. onHandleIntent rebuilds the message list,
 * runs the controller call chosen by the action string, cancels the notification and reports an
 * analytics event, so the extra keys and action strings must match on both sides.
 */
package com.belroria.blue.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.support.v4.app.TaskStackBuilder;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.activity.NotificationActionActivity;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AddressUtil;
import unnamed.AnalyticsLogger;
import unnamed.MailFolder;
import unnamed.LaterOptionsFragment;
import unnamed.MailAccount;
import unnamed.MailController;
import unnamed.MessageCollection;
import unnamed.MessageFlag;
import unnamed.MessageItem;
import unnamed.UiUtils;

/**
 * As an IntentService, each delivered intent reaches onHandleIntent on a worker thread, one at a
 * time, and the service stops itself once the queue is empty.
 */
public class NotificationActionService extends IntentService {
    public NotificationActionService() {
        // IntentService uses this name for its worker thread.
        super(NotificationActionService.class.getSimpleName());
    }

    /**
     * The receiver calls this before it queues the work, so the notification is dismissed without
     * waiting for the service or job to run.
     */
    public static void handleIntent(Intent intent, Context context) {
        dismissNotification(intent, context);
    }

    /**
     * Rebuilds the message list the same way onHandleIntent does. If use_all_refs is present, it
     * takes every reference in the controller's cache for the account, with argument 0. Otherwise
     * it reads the "messages" extra. Then it puts the single "message" extra in front. For
     * example, a quick reply intent carries only "message", so the list becomes [messageRef] and
     * that reference goes to cancelMessageNotification.
     */
    public static void dismissNotification(Intent intent, Context context) {
        BluePreferences preferences = BluePreferences.getPreferences(context);
        // The default 0 applies when the extra is absent, and it selects clearing every
        // notification of the account below.
        Integer notificationId = intent.getIntExtra("notification_id", 0);
        intent.getAction();
        MailController controller = MailController.getInstance(context);
        MailAccount account = preferences.getAccount(intent.getStringExtra("account"));
        ArrayList<MessageReference> messages;
        // Only whether the key exists is checked, not its value; the builders set it when the list
        // has more than 50 references.
        if (intent.hasExtra("use_all_refs")) {
            MessageCollection localMessages = controller.getMessageCache(account, 0);
            // A missing cache gives an empty list rather than null, so the size check below still
            // works.
            if (localMessages != null) {
                messages = new ArrayList<MessageReference>(localMessages.getMessageReferences());
            } else {
                messages = new ArrayList<MessageReference>();
            }

        } else {
            // This can be null when the intent carries neither list extra, as with acknowledge or
            // quick reply intents.
            messages = intent.getParcelableArrayListExtra("messages");
        }
        MessageReference messageRef = intent.getParcelableExtra("message");

        if (messageRef != null) {
            if (messages == null) {
                messages = new ArrayList<MessageReference>();
            }
            // Inserting at index 0 makes the single message the one passed to
            // cancelMessageNotification below.
            messages.add(0, messageRef);
        }

        // For example, an acknowledge intent built with a null notification id has no id extra, so
        // this reads 0 and clears all of the account's notifications.
        if (notificationId == 0) {
            controller.clearNotifications(context, account);

        } else {
            // Null is passed as the reference when the list is null or empty.
            controller.cancelMessageNotification(context, account, messages != null && messages.size() > 0 ? messages.get(0) : null, notificationId);
        }

    }

    /**
     * Targets the receiver. FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent, so it
     * stops working, and creates a new one; the other builders update the extras in place instead.
     */
    public static PendingIntent createAcknowledgePendingIntent(Context context, MailAccount account, Integer notificationId, int source) {
        Intent i = new Intent(context, NotificationActionServiceReceiver.class);
        i.putExtra("account", account.getUuid());
        // onHandleIntent reads this back as the stamp and reports it next to the time the action
        // is handled.
        i.putExtra("notification_time", Calendar.getInstance().getTimeInMillis());
        // onHandleIntent reports source 1 as android_wear and any other value as app.
        i.putExtra("notification_source_v2", source);
        int requestCode;
        requestCode = account.getAccountNumber();
        // The request code is the account number unless an id is given. For example, account
        // number 3 with id 42 gives request code 42. Matching PendingIntents are compared by
        // action and component but not by extras, so two notifications of one account built
        // without ids share a request code, and the later one replaces the earlier one's extras.
        if (notificationId != null) {
            i.putExtra("notification_id", notificationId);
            requestCode = notificationId;
        }
        // This string must equal the one onHandleIntent compares against, or the intent falls
        // through to cancel and analytics only.
        i.setAction("com.belroria.blue.service.NotificationActionService.ACKNOWLEDGE_ACTION");
        return UiUtils.getBroadcastPendingIntent(context, requestCode, i, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Opens NotificationActionActivity rather than broadcasting. Unlike forward and reply, it
     * carries no notification_time, so a handler reading the stamp gets 0.
     */
    public static PendingIntent createAppQuickReplyPendingIntent(Context context, MailAccount account, MessageReference messageRef, Integer notificationId, int source) {
        Intent i = new Intent(context, NotificationActionActivity.class);
        i.putExtra("account", account.getUuid());
        i.putExtra("message", messageRef);
        i.putExtra("notification_source_v2", source);
        int requestCode;
        requestCode = account.getAccountNumber();
        if (notificationId != null) {
            i.putExtra("notification_id", notificationId);
            requestCode = notificationId;
        }
        i.setAction("com.belroria.blue.service.NotificationActionService.APP_QUICK_REPLY_ACTION");
        return UiUtils.getActivityPendingIntent(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * messages must be non-null because its size is read. onHandleIntent turns this action into a
     * move from the inbox to the archive folder.
     */
    public static PendingIntent createArchiveAllPendingIntent(Context context, MailAccount account, ArrayList<MessageReference> messages, Integer notificationId, int source) {
        Intent i = new Intent(context, NotificationActionServiceReceiver.class);
        i.putExtra("account", account.getUuid());
        // Lists larger than 50 are not parcelled; the handler reloads every cached reference
        // instead. For example, 51 references set the flag, while 50 travel in the intent.
        if (messages.size() > 50) {
            i.putExtra("use_all_refs", true);
        } else {
            i.putExtra("messages", messages);
        }
        i.putExtra("notification_time", Calendar.getInstance().getTimeInMillis());
        i.putExtra("notification_source_v2", source);
        int requestCode;
        requestCode = account.getAccountNumber();
        if (notificationId != null) {
            i.putExtra("notification_id", notificationId);
            requestCode = notificationId;
        }
        i.setAction("com.belroria.blue.service.NotificationActionService.ARCHIVE_ALL_ACTION");
        return UiUtils.getBroadcastPendingIntent(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns a plain intent aimed directly at the service, with no request code or flags, so the
     * caller chooses how to wrap or send it. Without an id, the handler clears all of the
     * account's notifications.
     */
    public static Intent createDeleteAllIntent(Context context, MailAccount account, ArrayList<MessageReference> messages, Integer notificationId, int source) {
        Intent i = new Intent(context, NotificationActionService.class);
        i.putExtra("account", account.getUuid());
        if (messages.size() > 50) {
            i.putExtra("use_all_refs", true);
        } else {
            i.putExtra("messages", messages);
        }
        i.putExtra("notification_time", Calendar.getInstance().getTimeInMillis());
        i.putExtra("notification_source_v2", source);
        if (notificationId != null) {
            i.putExtra("notification_id", notificationId);
        }

        i.setAction("com.belroria.blue.service.NotificationActionService.DELETE_ALL_ACTION");
        return i;
    }

    /**
     * In the handler, "done" restores the referenced messages and passes them to markListSeen.
     */
    public static PendingIntent createDoneAllPendingIntent(Context context, MailAccount account, ArrayList<MessageReference> messages, Integer notificationId, int source) {
        Intent i = new Intent(context, NotificationActionServiceReceiver.class);
        i.putExtra("account", account.getUuid());
        if (messages.size() > 50) {
            i.putExtra("use_all_refs", true);
        } else {
            i.putExtra("messages", messages);
        }
        i.putExtra("notification_time", Calendar.getInstance().getTimeInMillis());
        i.putExtra("notification_source_v2", source);
        int requestCode;
        requestCode = account.getAccountNumber();
        if (notificationId != null) {
            i.putExtra("notification_id", notificationId);
            requestCode = notificationId;
        }
        i.setAction("com.belroria.blue.service.NotificationActionService.DONE_ALL_ACTION");
        return UiUtils.getBroadcastPendingIntent(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Forward, reply and spam carry the same extras and differ only in action. Because the action
     * takes part in PendingIntent matching, these buttons on one notification do not overwrite
     * each other even though they share a request code.
     */
    public static PendingIntent createForwardPendingIntent(Context context, MailAccount account, MessageReference messageRef, Integer notificationId, int source) {
        Intent i = new Intent(context, NotificationActionActivity.class);
        i.putExtra("account", account.getUuid());
        i.putExtra("message", messageRef);
        i.putExtra("notification_time", Calendar.getInstance().getTimeInMillis());
        i.putExtra("notification_source_v2", source);
        int requestCode = account.getAccountNumber();
        if (notificationId != null) {
            i.putExtra("notification_id", notificationId);
            requestCode = notificationId;
        }
        i.setAction("com.belroria.blue.service.NotificationActionService.FORWARD_ACTION");
        return UiUtils.getActivityPendingIntent(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The handler snoozes every referenced message until the default snooze time.
     */
    public static PendingIntent createLaterAllPendingIntent(Context context, MailAccount account, ArrayList<MessageReference> messages, Integer notificationId, int source) {
        Intent i = new Intent(context, NotificationActionServiceReceiver.class);
        i.putExtra("account", account.getUuid());
        if (messages.size() > 50) {
            i.putExtra("use_all_refs", true);
        } else {
            i.putExtra("messages", messages);
        }
        i.putExtra("notification_time", Calendar.getInstance().getTimeInMillis());
        i.putExtra("notification_source_v2", source);
        int requestCode;
        requestCode = account.getAccountNumber();
        if (notificationId != null) {
            i.putExtra("notification_id", notificationId);
            requestCode = notificationId;
        }
        i.setAction("com.belroria.blue.service.NotificationActionService.LATER_ALL_ACTION");
        return UiUtils.getBroadcastPendingIntent(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Like app quick reply, this carries no notification_time extra.
     */
    public static PendingIntent createLaterOptionsPendingIntent(Context context, MailAccount account, MessageReference messageRef, Integer notificationId, int source) {
        Intent i = new Intent(context, NotificationActionActivity.class);
        i.putExtra("account", account.getUuid());
        i.putExtra("message", messageRef);
        i.putExtra("notification_source_v2", source);
        int requestCode;
        requestCode = account.getAccountNumber();
        if (notificationId != null) {
            i.putExtra("notification_id", notificationId);
            requestCode = notificationId;
        }
        i.setAction("com.belroria.blue.service.NotificationActionService.LATER_OPTIONS_ACTION");
        return UiUtils.getActivityPendingIntent(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Takes a list and applies the same threshold of 50, but opens the activity instead of
     * broadcasting.
     */
    public static PendingIntent createMoveAllPendingIntent(Context context, MailAccount account, ArrayList<MessageReference> messages, Integer notificationId, int source) {
        Intent i = new Intent(context, NotificationActionActivity.class);
        i.putExtra("account", account.getUuid());
        if (messages.size() > 50) {
            i.putExtra("use_all_refs", true);
        } else {
            i.putExtra("messages", messages);
        }
        i.putExtra("notification_time", Calendar.getInstance().getTimeInMillis());
        i.putExtra("notification_source_v2", source);
        int requestCode;
        requestCode = account.getAccountNumber();
        if (notificationId != null) {
            i.putExtra("notification_id", notificationId);
            requestCode = notificationId;
        }
        i.setAction("com.belroria.blue.service.NotificationActionService.MOVE_ALL_ACTION");
        return UiUtils.getActivityPendingIntent(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The handler reads the typed text from the RemoteInput results under "extra_voice_reply", so
     * the RemoteInput attached to this action must use that key.
     */
    public static PendingIntent createQuickReplyPendingIntent(Context context, MailAccount account, MessageReference messageRef, Integer notificationId, int source) {
        Intent i = new Intent(context, NotificationActionServiceReceiver.class);
        i.putExtra("account", account.getUuid());
        i.putExtra("message", messageRef);
        i.putExtra("notification_source_v2", source);
        int requestCode;
        requestCode = account.getAccountNumber();
        if (notificationId != null) {
            i.putExtra("notification_id", notificationId);
            requestCode = notificationId;
        }
        i.setAction("com.belroria.blue.service.NotificationActionService.QUICK_REPLY_ACTION");
        // Mutable, so that the system can add the typed reply to the intent.
        return UiUtils.getBroadcastPendingIntent(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static PendingIntent createReadAllPendingIntent(Context context, MailAccount account, ArrayList<MessageReference> messages, Integer notificationId, int source) {
        Intent i = new Intent(context, NotificationActionServiceReceiver.class);
        i.putExtra("account", account.getUuid());
        if (messages.size() > 50) {
            i.putExtra("use_all_refs", true);
        } else {
            i.putExtra("messages", messages);
        }
        i.putExtra("notification_time", Calendar.getInstance().getTimeInMillis());
        i.putExtra("notification_source_v2", source);
        int requestCode;
        requestCode = account.getAccountNumber();
        // With no id and source 1, account number 3 gives request code 2147483644. The phone and
        // wear read-all intents have the same component and action, so without different codes one
        // would overwrite the other's source extra.
        if (notificationId != null) {
            i.putExtra("notification_id", notificationId);
            requestCode = notificationId;
        } else if (source == 1) {
            // wearable actions get their own request code
            requestCode = Integer.MAX_VALUE - requestCode;
        }
        i.setAction("com.belroria.blue.service.NotificationActionService.READ_ALL_ACTION");
        return UiUtils.getBroadcastPendingIntent(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * One builder serves both reply and reply all; replyAll picks which of the two action strings
     * onHandleIntent sees.
     */
    public static PendingIntent createReplyPendingIntent(Context context, MailAccount account, MessageReference messageRef, boolean replyAll, Integer notificationId, int source) {
        Intent i = new Intent(context, NotificationActionActivity.class);
        i.putExtra("account", account.getUuid());
        i.putExtra("message", messageRef);
        i.putExtra("notification_time", Calendar.getInstance().getTimeInMillis());
        i.putExtra("notification_source_v2", source);
        int requestCode = account.getAccountNumber();
        if (notificationId != null) {
            i.putExtra("notification_id", notificationId);
            requestCode = notificationId;
        }
        if (replyAll) {
            i.setAction("com.belroria.blue.service.NotificationActionService.REPLY_ALL_ACTION");
        } else {
            i.setAction("com.belroria.blue.service.NotificationActionService.REPLY_ACTION");
        }
        return UiUtils.getActivityPendingIntent(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The handler only opens the spam screen for the message list; marking as spam happens in the
     * opened activity.
     */
    public static PendingIntent createSpamPendingIntent(Context context, MailAccount account, MessageReference messageRef, Integer notificationId, int source) {
        Intent i = new Intent(context, NotificationActionActivity.class);
        i.putExtra("account", account.getUuid());
        i.putExtra("message", messageRef);
        i.putExtra("notification_time", Calendar.getInstance().getTimeInMillis());
        i.putExtra("notification_source_v2", source);
        int requestCode;
        requestCode = account.getAccountNumber();
        if (notificationId != null) {
            i.putExtra("notification_id", notificationId);
            requestCode = notificationId;
        }
        i.setAction("com.belroria.blue.service.NotificationActionService.SPAM_ACTION");
        return UiUtils.getActivityPendingIntent(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The handler sets the FLAGGED flag on each reference.
     */
    public static PendingIntent createStarAllPendingIntent(Context context, MailAccount account, ArrayList<MessageReference> messages, Integer notificationId, int source) {
        Intent i = new Intent(context, NotificationActionServiceReceiver.class);
        i.putExtra("account", account.getUuid());
        if (messages.size() > 50) {
            i.putExtra("use_all_refs", true);
        } else {
            i.putExtra("messages", messages);
        }
        i.putExtra("notification_time", Calendar.getInstance().getTimeInMillis());
        i.putExtra("notification_source_v2", source);
        int requestCode;
        requestCode = account.getAccountNumber();
        if (notificationId != null) {
            i.putExtra("notification_id", notificationId);
            requestCode = notificationId;
        }
        i.setAction("com.belroria.blue.service.NotificationActionService.STAR_ALL_ACTION");
        return UiUtils.getBroadcastPendingIntent(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The notification id is the request code, so each system notification keeps its own dismiss
     * intent; a new one for the same id cancels the one before.
     */
    public static PendingIntent createSystemNotifDismissIntent(Context context, int notifictionId, String notificationBatchId) {
        // The handler reads the id back with a default of 0 and reports it, together with the
        // batch id, to analytics.
        Intent i = new Intent(context, NotificationActionServiceReceiver.class);
        i.putExtra("notification_id", notifictionId);
        i.putExtra("notification_batch_id", notificationBatchId);
        i.setAction("com.belroria.blue.service.NotificationActionService.SYSTEM_NOTIF_DISMISS_ACTION");
        return UiUtils.getBroadcastPendingIntent(context, notifictionId, i, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The notification id is the request code, as for the dismiss intent, so each system
     * notification keeps a working open intent.
     */
    public static PendingIntent createSystemNotifOpenIntent(Context context, int notifictionId, String notificationBatchId) {
        Intent i = new Intent(context, NotificationActionServiceReceiver.class);
        i.putExtra("notification_id", notifictionId);
        i.putExtra("notification_batch_id", notificationBatchId);
        i.setAction("com.belroria.blue.service.NotificationActionService.SYSTEM_NOTIF_OPEN_ACTION");
        return UiUtils.getBroadcastPendingIntent(context, notifictionId, i, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * With the job service, this broadcasts to the receiver, which dismisses the notification and
     * then enqueues the work. Otherwise it starts the service directly and skips the receiver's
     * dismiss step, so only the cancel inside onHandleIntent applies. The service intent built
     * first is used only in that second case.
     */
    public static void sendActionIntent(Context context, Bundle bundle, String action) {
        Intent intent = new Intent(context, NotificationActionService.class);
        intent.putExtras(bundle);
        intent.setAction(action);
        if (UiUtils.useJobService()) {
            context.sendBroadcast(new Intent(context, NotificationActionService.NotificationActionServiceReceiver.class).putExtras(bundle).setAction(action));
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        try {
            // An IntentService can be handed a null intent when the system restarts it; there is
            // nothing to do then.
            if (intent == null) {
                return;
            }
            BluePreferences preferences = BluePreferences.getPreferences(NotificationActionService.this);
            final MailController controller = MailController.getInstance(getApplication());
            String action = intent.getAction();
            // The default 0, when the extra is missing, makes the final step clear every
            // notification of the account.
            int notificationId = intent.getIntExtra("notification_id", 0);
            ArrayList<MessageReference> messages;
            // This is the same rebuild as in dismissNotification: the whole cache when flagged,
            // otherwise the parcelled list, with the single message placed in front.
            if (intent.hasExtra("use_all_refs")) {
                MessageCollection localMessages = controller.getMessageCache(preferences.getAccount(intent.getStringExtra("account")),
                        0);
                if (localMessages != null) {
                    messages = new ArrayList<MessageReference>(localMessages.getMessageReferences());
                } else {
                    messages = new ArrayList<MessageReference>();
                }

            } else {
                messages = intent.getParcelableArrayListExtra("messages");
            }
            final MessageReference messageRef = intent.getParcelableExtra("message");
            if (messageRef != null) {
                if (messages == null) {
                    messages = new ArrayList<MessageReference>();
                }
                messages.add(0, messageRef);
            }
            // The anonymous Runnables below can only capture effectively final locals, and
            // messages is reassigned above, hence this final alias.
            final ArrayList<MessageReference> allMessages = messages;

            // This count includes the prepended single message and is only used in the analytics
            // report.
            int messageCount = messages != null ? messages.size() : 0;

            if ("com.belroria.blue.service.NotificationActionService.CANCEL_SEND_NOTIF_ACTION".equals(action)) {
                // A missing extra gives -1, which skips the cancel. This branch returns before the
                // account lookup, the notification cancel and the analytics report.
                int accountNumber = intent.getIntExtra("account_number", -1);
                if (accountNumber > -1) {
                    controller.cancelSendNotification(accountNumber);
                }
                return;

            } else if ("com.belroria.blue.service.NotificationActionService.SYSTEM_NOTIF_OPEN_ACTION".equals(action)) {
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
                // CLEAR_TOP with SINGLE_TOP reuses an existing MessageList instead of stacking a
                // new one.
                Intent mainActivity = new Intent(NotificationActionService.this, MessageList.class);
                mainActivity.setAction(Intent.ACTION_MAIN);
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                mainActivity.putExtra("extra_force_showing_whats_new", true);
                startActivity(mainActivity);

                // The same id is stored in three Blue settings and then saved. The dismiss branch
                // below repeats this, without opening an activity.
                final int notifictionId = intent.getIntExtra("notification_id", 0);
                AnalyticsLogger.reportSystemNotificationOpened(notifictionId, intent.getStringExtra("notification_batch_id"));
                Blue.setGcmComebackId(notifictionId);
                Blue.setGcmComebackIdAccountAdd(notifictionId);
                Blue.setGcmComebackIdSignupSuccess(notifictionId);

                SharedPreferences.Editor editor = BluePreferences.getPreferences(NotificationActionService.this).getSharedPreferences().edit();
                Blue.save(editor);
                // commit writes synchronously, so the values are on disk before the service can
                // stop.
                editor.commit();
                return;

            } else if ("com.belroria.blue.service.NotificationActionService.SYSTEM_NOTIF_DISMISS_ACTION".equals(action)) {
                final int notifictionId = intent.getIntExtra("notification_id", 0);
                AnalyticsLogger.reportSystemNotificationDismissed(notifictionId, intent.getStringExtra("notification_batch_id"));
                Blue.setGcmComebackId(notifictionId);
                Blue.setGcmComebackIdAccountAdd(notifictionId);
                Blue.setGcmComebackIdSignupSuccess(notifictionId);

                SharedPreferences.Editor editor = BluePreferences.getPreferences(NotificationActionService.this).getSharedPreferences().edit();
                Blue.save(editor);
                editor.commit();
                return;
            }

            // The account is null when the uuid extra is missing or unknown. In that case no
            // action runs and no notification is cancelled, but analytics is still reported.
            final MailAccount account = preferences.getAccount(intent.getStringExtra("account"));
            // Paired with the resume at the end of the try block.
            if (account != null && account.isGoogleAuth()) {
                AnalyticsLogger.setSendingPaused(true);
            }

            long eventTime = Calendar.getInstance().getTimeInMillis();
            // This is 0 for intents built without a timestamp, such as quick reply and later
            // options.
            long stamp = intent.getLongExtra("notification_time", 0);
            String source = "app";
            String action2 = "";

            if (intent.getIntExtra("notification_source_v2", 0) == 1) {
                source = "android_wear";
            }
            if (account != null) {
                // Quick reply runs directly in this method rather than through runInBackground. It
                // sends only when the RemoteInput text and the message reference are both present.
                if ("com.belroria.blue.service.NotificationActionService.QUICK_REPLY_ACTION".equals(action)) {
                    action2 = "quick_reply";
                    Bundle results = RemoteInput.getResultsFromIntent(intent);
                    if (results != null) {
                        final CharSequence reply = results.getCharSequence("extra_voice_reply");
                        if (reply != null && messageRef != null) {
                            controller.notifyMessage(account, messageRef.restoreMessage(this), reply.toString());
                        }
                    }
                } else if ("com.belroria.blue.service.NotificationActionService.READ_ALL_ACTION".equals(action)) {
                    action2 = "mark_read";
                    // Flags are set from each reference's folder name and uid, without restoring
                    // the messages.
                    for (final MessageReference ref : messages) {
                        controller.setFlag(account, ref.folderName, ref.uid, MessageFlag.SEEN, true);
                    }

                } else if ("com.belroria.blue.service.NotificationActionService.STAR_ALL_ACTION".equals(action)) {
                    action2 = "star";
                    for (final MessageReference ref : messages) {
                        controller.setFlag(account, ref.folderName, ref.uid, MessageFlag.FLAGGED, true);
                    }

                } else if ("com.belroria.blue.service.NotificationActionService.DELETE_ALL_ACTION".equals(action)) {
                    // For example, a notification that holds one message reports "delete", and one
                    // that holds several reports "delete_all".
                    if (messages.size() == 1) {
                        action2 = "delete";
                    } else {
                        action2 = "delete_all";
                    }
                    // Inside the Runnable, each reference is restored; references that come back
                    // null are skipped, and the rest go to processMessages and the batch analytics
                    // event.
                    controller.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<MessageItem> messageCopies = new ArrayList<MessageItem>();
                            for (final MessageReference ref : allMessages) {
                                MessageItem messageCopy = ref.restoreMessage(NotificationActionService.this);
                                if (messageCopy != null) {
                                    messageCopies.add(messageCopy);
                                }
                            }
                            controller.processMessages(messageCopies, null);
                            AnalyticsLogger.sendBatchEvents("notification", messageCopies);
                        }
                    });

                } else if ("com.belroria.blue.service.NotificationActionService.ARCHIVE_ALL_ACTION".equals(action)) {
                    action2 = "archive";
                    controller.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<MessageItem> messageCopies = new ArrayList<MessageItem>();
                            for (final MessageReference ref : allMessages) {
                                MessageItem messageCopy = ref.restoreMessage(NotificationActionService.this);
                                if (messageCopy != null) {
                                    messageCopies.add(messageCopy);
                                }
                            }
                            // The move always names the inbox as source and the archive as target,
                            // whatever folder each message was restored from.
                            controller.moveListToFolder(account, account.getInboxFolderName(), messageCopies, account.getArchiveFolderName(), null);
                            AnalyticsLogger.logMoveMessage(account, messageCopies, account.getInboxFolderName(), account.getArchiveFolderName(), false);
                        }
                    });

                } else if ("com.belroria.blue.service.NotificationActionService.DONE_ALL_ACTION".equals(action)) {
                    action2 = "done";
                    controller.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<MessageItem> messageCopies = new ArrayList<MessageItem>();
                            for (final MessageReference ref : allMessages) {
                                MessageItem messageCopy = ref.restoreMessage(NotificationActionService.this);
                                if (messageCopy != null) {
                                    messageCopies.add(messageCopy);
                                }
                            }
                            controller.markListSeen(messageCopies);
                        }
                    });

                } else if ("com.belroria.blue.service.NotificationActionService.LATER_ALL_ACTION".equals(action)) {
                    action2 = "later";
                    controller.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<MessageItem> messageCopies = new ArrayList<MessageItem>();
                            for (final MessageReference ref : allMessages) {
                                // Restored in a folder, the engine's whole message comes back: its subject names the reminder.
                                if (ref.folderName == null) {
                                    ref.folderName = account.getInboxFolderName();
                                }
                                MessageItem messageCopy = ref.restoreMessage(NotificationActionService.this);
                                if (messageCopy != null) {
                                    messageCopies.add(messageCopy);
                                }
                            }
                            // One snooze time is computed for the whole batch, so every message
                            // wakes at the same moment.
                            long snoozeTime = LaterOptionsFragment.getDefaultSnoozeCalendar().getTimeInMillis();
                            controller.snoozeMessages( messageCopies, snoozeTime);

                        }
                    });

                } else if ("com.belroria.blue.service.NotificationActionService.REPLY_ACTION".equals(action) ||
                        "com.belroria.blue.service.NotificationActionService.REPLY_ALL_ACTION".equals(action) ||
                        "com.belroria.blue.service.NotificationActionService.FORWARD_ACTION".equals(action)) {

                    // REPLY is the fallback, so the action names the reply type in three ways:
                    // reply all, forward, or plain reply.
                    MessageCompose.ReplyType tempPrevReplyType = MessageCompose.ReplyType.REPLY;
                    if ("com.belroria.blue.service.NotificationActionService.REPLY_ALL_ACTION".equals(action)) {
                        tempPrevReplyType = MessageCompose.ReplyType.REPLY_ALL;
                    } else if ("com.belroria.blue.service.NotificationActionService.FORWARD_ACTION".equals(action)) {
                        tempPrevReplyType = MessageCompose.ReplyType.FORWARD;
                    }

                    switch (tempPrevReplyType) {
                        case REPLY_ALL:
                            action2 = "reply_all";
                            break;
                        case FORWARD:
                            action2 = "forward";
                            break;
                        default:
                            action2 = "reply";
                            break;
                    }

                    // This is a final copy of the reply type for capture by the Runnable below.
                    final MessageCompose.ReplyType finalComposeType = tempPrevReplyType;

                    controller.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // messageRef is non-null here because the reply and forward builders
                            // always set "message". If the restore fails, nothing opens, but the
                            // cancel below still runs because it sits outside the Runnable.
                            MessageItem localCopy = messageRef.restoreMessage(NotificationActionService.this);
                            if (localCopy != null) {
                                Intent composeIntent = null;
                                switch (finalComposeType) {
                                    case REPLY_ALL:
                                        composeIntent = MessageCompose.createReplyIntent(NotificationActionService.this,
                                                account, localCopy, true, null, null, null, 0);
                                        break;
                                    case FORWARD:
                                        composeIntent = MessageCompose.createForwardIntent(NotificationActionService.this,
                                                account, localCopy, null, false, 0);
                                        break;
                                    default:
                                        composeIntent = MessageCompose.createReplyIntent(NotificationActionService.this,
                                                account, localCopy, false, null, null, null, 0);
                                }

                                // NEW_TASK is needed to start the compose activity from a service
                                // context.
                                composeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                // The inbox name is used when the restored message has no folder.
                                String folderName = account.getInboxFolderName();
                                MailFolder folder = localCopy.getFolder();
                                if (folder != null) {
                                    folderName = folder.getName();
                                }

                                // The controller builds the back stack for the folder, and the
                                // compose intent is pushed on top of it, so leaving compose lands
                                // in that folder's list.
                                TaskStackBuilder stackBuilder = controller.buildNotificationIntent(NotificationActionService.this,
                                        account, folderName, false, false);

                                MessageList.ConversationInfo conversationInfo = new MessageList.ConversationInfo();
                                conversationInfo.uid = localCopy.getUid();
                                conversationInfo.subject = localCopy.getSubject();
                                conversationInfo.preview = localCopy.getPreview();
                                conversationInfo.sentDate = localCopy.getSentDate();
                                conversationInfo.folderName = folderName;
                                conversationInfo.from = AddressUtil.serialize(localCopy.getFrom());
                                // A failure while reading recipients leaves to and cc unset and
                                // does not stop the launch.
                                try {
                                    conversationInfo.to = AddressUtil.serialize(localCopy.getRecipients(MessageItem.RecipientType.TO));
                                    conversationInfo.cc = AddressUtil.serialize(localCopy.getRecipients(MessageItem.RecipientType.CC));
                                    AddressUtil.serialize(localCopy.getRecipients(MessageItem.RecipientType.BCC));

                                } catch (Exception e) {
                                    // recipients are optional for the conversation info
                                }
                                // The root intent of the stack carries the reply type, the source
                                // reference and the conversation info to the list screen.
                                Intent notificationActivityIntent = stackBuilder.editIntentAt(0);
                                notificationActivityIntent.putExtra("action_result", finalComposeType);
                                notificationActivityIntent.putExtra("source_message", messageRef);
                                notificationActivityIntent.putExtra("source_message_thread", conversationInfo);
                                stackBuilder.addNextIntent(composeIntent);

                                stackBuilder.startActivities();

                            }
                        }
                    });

                } else if ("com.belroria.blue.service.NotificationActionService.MOVE_ALL_ACTION".equals(action) ||
                        "com.belroria.blue.service.NotificationActionService.SPAM_ACTION".equals(action) ||
                        "com.belroria.blue.service.NotificationActionService.LATER_OPTIONS_ACTION".equals(action) ||
                        "com.belroria.blue.service.NotificationActionService.APP_QUICK_REPLY_ACTION".equals(action)) {

                    // These four actions only open a MessageList screen with the references; the
                    // move, spam, snooze choice or reply happens in that screen.
                    Intent openIntent = null;
                    if ("com.belroria.blue.service.NotificationActionService.MOVE_ALL_ACTION".equals(action)) {
                        action2 = "move";
                        openIntent = MessageList.createMoveIntent(this, account, messages);
                    } else if ("com.belroria.blue.service.NotificationActionService.SPAM_ACTION".equals(action)) {
                        action2 = "spam";
                        openIntent = MessageList.createSpamIntent(this, account, messages);
                    } else if ("com.belroria.blue.service.NotificationActionService.LATER_OPTIONS_ACTION".equals(action)) {
                        action2 = "later_options";
                        openIntent = MessageList.createLaterOptionsIntent(this, account, messages);
                    } else if ("com.belroria.blue.service.NotificationActionService.APP_QUICK_REPLY_ACTION".equals(action)) {
                        action2 = "app_quick_reply";
                        openIntent = MessageList.createQuickReplyIntent(this, account, messages);
                    }
                    if (openIntent != null) {
                        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        stackBuilder.addNextIntent(openIntent);
                        stackBuilder.startActivities();
                    }

                } else if ("com.belroria.blue.service.NotificationActionService.ACKNOWLEDGE_ACTION".equals(action)) {
                    // Acknowledge does nothing beyond the cancel and the analytics label below.
                    action2 = "dismiss_notification";
                }
                // This uses the same rule as dismissNotification, so intents started through
                // sendActionIntent without the receiver are cancelled too. An id of 0 clears all
                // of the account's notifications; any other id cancels that one notification,
                // keyed by the first message.
                if (notificationId == 0) {
                    controller.clearNotifications(this, account);
                } else {
                    controller.cancelMessageNotification(this, account, messages != null && messages.size() > 0 ? messages.get(0) : null,
                            notificationId);
                }
            }

            // Every action that did not return early is reported, including a null account, where
            // the action label stays empty.
            AnalyticsLogger.reportNotificationOpen(source, eventTime, stamp, action2, account, messageCount);

            if (account != null && account.isGoogleAuth()) {
                AnalyticsLogger.setSendingPaused(false);
            }

        } catch (Exception e) {

            // All failures end here, including failures in the account-free branches, and are
            // reported instead of thrown.
            AnalyticsLogger.reportNotificationActionException(e);
        }

    }

    /**
     * This receives every broadcast PendingIntent built above, as well as broadcasts from
     * sendActionIntent.
     */
    public static class NotificationActionServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The notification is dismissed first, then the same intent, with its action and
                // extras, is redirected by setClass to the worker that runs the action. Any
                // exception is swallowed so the broadcast never fails.
                NotificationActionService.handleIntent(intent, context);

                if (UiUtils.useJobService()) {
                    intent.setClass(context, NotificationActionJobService.class);
                    // With the job service, the work is queued as a job instead of starting the
                    // service.
                    NotificationActionJobService.enqueueWork(intent, context);

                } else {
                    intent.setClass(context, NotificationActionService.class);
                    // Without the job service, the same intent starts this IntentService, whose
                    // onHandleIntent then runs the action.
                    context.startService(intent);
                }
            } catch (Exception ex) {
                // ignored
            }
        }
    }
}
