/*
 * Turns a push payload Bundle into an immutable system message and shows it. fromBundle reads the
 * keys and validates them, converting snooze values, colours and defaults. showNotification then
 * builds each button's action from its type and decides whether a doze-type message still applies.
 * If so, it registers the message with ActivityHolder, posts it through postNotification and
 * reports it to AnalyticsLogger. One tag keys the message everywhere, so a message with the same
 * tag takes the earlier one's place in ActivityHolder and in the system tray.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.service.NotificationActionService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.NullArgumentException;

import unnamed.NotificationActions.NotificationAction;

public class NotificationMessage {
    public final String subject;
    /**
     * Generation time in epoch milliseconds, or 0 when the payload had none; showNotification then
     * uses the arrival time instead.
     */
    public final long timestamp;
    /**
     * 0 means no id was sent, and the notification tag is then built from subtype and account.
     */
    public final int notificationId;
    public final String subtype;
    public final String text;
    public final String mainButtonType;
    public final String mainButtonText;
    public final String mainButtonUrl;
    /**
     * Snooze length in seconds, where 0 means none was given. showNotification multiplies it by
     * 1000 before use.
     */
    public final long mainButtonSnooze;
    /**
     * Parsed colour int, or 0 when the payload gave none or gave one that could not be parsed.
     */
    public final int mainButtonColor;
    public final String secondaryButtonType;
    public final String secondaryButtonText;
    /**
     * Seconds, like mainButtonSnooze.
     */
    public final long secondaryButtonSnooze;
    public final int secondaryButtonColor;
    public final String secondaryButtonUrl;
    public final String thirdButtonText;
    public final String thirdButtonUrl;
    public final String thirdButtonType;
    public final long thirdButtonSnooze;
    public final int thirdButtonColor;

    public final String account;
    /**
     * True unless the payload says otherwise.
     */
    public final boolean persistent;
    /**
     * Lifetime in seconds, handed to ActivityHolder as milliseconds; 0 when absent.
     */
    public final long ttl;
    public final String msgClass;
    public String messageId;
    public String owner;

    public NotificationMessage(int notificationId,
            String subtype,
            String subject,
            String text,
            String mainButtonType,
            String mainButtonText,
            String mainButtonUrl,
            long mainButtonSnooze,
            int mainButtonColor,
            String secondaryButtonType,
            String secondaryButtonText,
            String secondaryButtonUrl,
            long secondaryButtonSnooze,
            int secondaryButtonColor,
            String thirdButtonType,
            String thirdButtonText,
            String thirdButtonUrl,
            long thirdButtonSnooze,
            int thirdButtonColor,
            String account,
            Long timestamp,
            long ttl,
            boolean persistent,
            String msgClass,
            String owner,
            String messageId) {
        this.notificationId = notificationId;
        this.subtype = subtype;
        this.subject = subject;
        this.text = text;
        this.mainButtonType = mainButtonType;
        this.mainButtonText = mainButtonText;
        this.mainButtonUrl = mainButtonUrl;
        this.mainButtonSnooze = mainButtonSnooze;
        this.mainButtonColor = mainButtonColor;
        this.secondaryButtonType = secondaryButtonType;
        this.secondaryButtonText = secondaryButtonText;
        this.secondaryButtonUrl = secondaryButtonUrl;
        this.secondaryButtonSnooze = secondaryButtonSnooze;
        this.secondaryButtonColor = secondaryButtonColor;
        this.thirdButtonType = thirdButtonType;
        this.thirdButtonText = thirdButtonText;
        this.thirdButtonUrl = thirdButtonUrl;
        this.thirdButtonSnooze = thirdButtonSnooze;
        this.thirdButtonColor = thirdButtonColor;
        this.account = account;
        this.timestamp = timestamp;
        this.persistent = persistent;
        this.ttl = ttl;
        this.msgClass = msgClass;
        this.messageId = messageId;
        this.owner = owner;
    }

    public static NotificationMessage fromBundle(Bundle bundle) throws BundleParseException {
        try {
            // The id arrives as a string. A missing key gives 0, while a non-numeric value throws,
            // and the outer catch turns that into BundleParseException.
            int notificationId = Integer.parseInt(bundle.getString("id", "0"));
            String messageId = bundle.getString("mid");
            String owner = bundle.getString("owner");
            String subtype = bundle.getString("subtype");
            String subject = bundle.getString("subject", "");
            String text = bundle.getString("text", "");
            String mainButtonType = bundle.getString("main_button_type");
            String mainButtonText = bundle.getString("main_button_text");
            String mainButtonUrl = bundle.getString("main_button_url");
            // The snooze may come as a string or as an int. An absent or empty string reads as 0,
            // and a zero result falls back to reading the key as an int. For example, "300" gives
            // 300 seconds.
            String tempStr1 = bundle.getString("main_button_snooze", "0");
            long mainButtonSnooze = Long.parseLong(StringUtils.isEmpty(tempStr1) ? "0" : tempStr1);
            if (mainButtonSnooze == 0) {
                mainButtonSnooze = bundle.getInt("main_button_snooze", 0);
            }
            String mainButtonColorStr = bundle.getString("main_button_color");
            int mainButtonColor = 0;
            // A malformed colour string makes Color.parseColor throw; the error is swallowed here
            // and the colour stays 0.
            if (!StringUtils.isEmpty(mainButtonColorStr)) {
                try {
                    mainButtonColor = Color.parseColor(mainButtonColorStr);
                } catch (Exception ignore) {
                }
            }
            // The secondary and third buttons follow the same reading rules as the main button.
            String secondaryButtonType = bundle.getString("secondary_button_type");
            String secondaryButtonText = bundle.getString("secondary_button_text");
            String secondaryButtonUrl = bundle.getString("secondary_button_url");
            String tempStr2 = bundle.getString("secondary_button_snooze", "0");
            long secondaryButtonSnooze = Long.parseLong(StringUtils.isEmpty(tempStr2) ? "0" : tempStr2);
            if (secondaryButtonSnooze == 0) {
                secondaryButtonSnooze = bundle.getInt("secondary_button_snooze", 0);
            }
            String secondaryButtonColorStr = bundle.getString("secondary_button_color");
            int secondaryButtonColor = 0;
            if (!StringUtils.isEmpty(secondaryButtonColorStr)) {
                try {
                    secondaryButtonColor = Color.parseColor(secondaryButtonColorStr);
                } catch (Exception ignore) {
                }
            }
            String thirdButtonType = bundle.getString("third_button_type");
            String thirdButtonText = bundle.getString("third_button_text");
            String thirdButtonUrl = bundle.getString("third_button_url");
            String tempStr3 = bundle.getString("third_button_snooze", "0");
            long thirdButtonSnooze = Long.parseLong(StringUtils.isEmpty(tempStr3) ? "0" : tempStr3);
            if (thirdButtonSnooze == 0) {
                thirdButtonSnooze = bundle.getInt("third_button_snooze", 0);
            }
            String thirdButtonColorStr = bundle.getString("third_button_color");
            int thirdButtonColor = 0;
            if (!StringUtils.isEmpty(thirdButtonColorStr)) {
                try {
                    thirdButtonColor = Color.parseColor(thirdButtonColorStr);
                } catch (Exception ignore) {
                }
            }
            String account = bundle.getString("account", "");
            boolean persistent = bundle.getBoolean("persistent", true);
            long timestamp = bundle.getLong("ts", 0);
            // ttl is read as an int and widened to long by the constructor.
            int ttl = bundle.getInt("ttl", 0);
            String msgClass = bundle.getString("msg_class", "");

            // Both fields already default to "" above, so a missing key and an empty value are
            // rejected alike.
            if (StringUtils.isEmpty(subject) || StringUtils.isEmpty(text))
                throw new NullArgumentException("Subject and text must not be null or empty");

            return new NotificationMessage(notificationId, subtype, subject, text, mainButtonType,
                    mainButtonText, mainButtonUrl, mainButtonSnooze, mainButtonColor,
                    secondaryButtonType, secondaryButtonText, secondaryButtonUrl, secondaryButtonSnooze,
                    secondaryButtonColor, thirdButtonType, thirdButtonText, thirdButtonUrl,
                    thirdButtonSnooze, thirdButtonColor, account, timestamp, ttl, persistent,
                    msgClass, owner, messageId);
        } catch (Exception e) {
            // Any exception raised in this block reaches the caller as BundleParseException
            // wrapping the cause. This includes the NullArgumentException above and number-format
            // errors.
            throw new BundleParseException(e);

        }
    }

    /**
     * Exact, case-sensitive match; a null owner gives false.
     */
    public static boolean isSystemOwner(String owner) {
        return "system".equals(owner);
    }

    public void showNotification(Context context) throws MessagingException {
        // MAX_VALUE marks a missing or non-numeric subtype, since Integer.parseInt throws
        // NumberFormatException both for null and for text like "abc".
        int subtypeInt = Integer.MAX_VALUE;
        try {
            subtypeInt = Integer.parseInt(subtype);
        } catch (NumberFormatException ignore) {
        }

        String notificationTag;

        // With no explicit id, the tag combines subtype and account. For example, subtype "4" and
        // account "me" give "4-me", and a missing subtype gives "2147483647-me".
        if (notificationId != 0)
            notificationTag = Integer.toString(notificationId);
        else
            notificationTag = Integer.toString(subtypeInt) + "-" + account;

        // Set by any button whose type is "doze"; such a message is shown only while doze is
        // supported and enabled.
        boolean shouldShowOnDoze = false;

        ActivityHolder activityHolder = ActivityHolder.getInstance();

        // The base actions for the three buttons are built first. Each button's type then decides
        // which wrapper, if any, surrounds its base action.
        NotificationAction cancelAction = NotificationActions.createCancelAction(notificationTag,
                subtypeInt, subject, text, mainButtonText, persistent, owner, messageId);
        NotificationAction approveAction = NotificationActions.createApproveAction(notificationTag,
                subtypeInt, subject, text, mainButtonType, mainButtonText, persistent, owner,
                messageId);

        NotificationAction mainAction = null;

        // Any type other than the four handled here, including null, leaves the button's action
        // null. Snooze values are in seconds, so 600 becomes 600000 ms.
        if ("link".equals(mainButtonType)) {
            mainAction = NotificationActions.createViewUrlAndRunAction(mainButtonUrl, approveAction);
        } else if ("snooze".equals(mainButtonType)) {
            mainAction = NotificationActions.createSnoozeUntilAction(1000L * mainButtonSnooze,
                    approveAction);
        } else if ("doze".equals(mainButtonType)) {
            mainAction = NotificationActions.createPromptAction(approveAction);
            shouldShowOnDoze = true;
        } else if ("linger_link".equals(mainButtonType)) {
            mainAction = NotificationActions.createViewUrlAction(mainButtonUrl, approveAction);
        }

        NotificationAction dismissSnoozeAction = NotificationActions.createSnoozeAction(
                notificationTag, subtypeInt, subject, text, secondaryButtonType, secondaryButtonText,
                persistent, owner, messageId);

        NotificationAction secondaryAction = null;

        if ("link".equals(secondaryButtonType)) {
            secondaryAction = NotificationActions
                    .createViewUrlAndRunAction(secondaryButtonUrl, dismissSnoozeAction);
        } else if ("snooze".equals(secondaryButtonType)) {
            secondaryAction = NotificationActions
                    .createSnoozeUntilAction(1000L * secondaryButtonSnooze, dismissSnoozeAction);
        } else if ("doze".equals(secondaryButtonType)) {
            secondaryAction = NotificationActions.createPromptAction(dismissSnoozeAction);
            shouldShowOnDoze = true;
        } else if ("linger_link".equals(secondaryButtonType)) {
            secondaryAction = NotificationActions
                    .createViewUrlAction(secondaryButtonUrl, dismissSnoozeAction);
        }

        NotificationAction thirdButtonAction = NotificationActions.createPersistentAction(
                notificationTag, subtypeInt, subject, text, thirdButtonType, thirdButtonText,
                persistent, owner, messageId);

        NotificationAction thirdAction = null;
        if ("link".equals(thirdButtonType)) {
            thirdAction = NotificationActions.createViewUrlAndRunAction(thirdButtonUrl, thirdButtonAction);

        } else if ("snooze".equals(thirdButtonType)) {
            thirdAction = NotificationActions.createSnoozeUntilAction(1000L * thirdButtonSnooze, thirdButtonAction);
        } else if ("doze".equals(thirdButtonType)) {
            thirdAction = NotificationActions.createPromptAction(thirdButtonAction);
            shouldShowOnDoze = true;
        } else if ("linger_link".equals(thirdButtonType)) {
            thirdAction = NotificationActions.createViewUrlAction(thirdButtonUrl, thirdButtonAction);
        }

        long clientArrivalTimestamp = System.currentTimeMillis();
        // A payload without a timestamp is dated by its arrival on the device.
        long timeOfGeneration = timestamp > 0 ? timestamp : clientArrivalTimestamp;
        String analyticalErrorMsg = null;
        boolean shouldSkipShow = false;

        // A doze-type message is skipped, and the skip reported with a reason, when doze is
        // unsupported or its state is anything but DOZE_ENABLED.
        if (shouldShowOnDoze) {
            if (!UiUtils.isDozeSupported()
                    || Blue.getDozeState() != Blue.DozeState.DOZE_ENABLED) {
                shouldSkipShow = true;
                analyticalErrorMsg = "Doze state alredy disabled, no need to show doze system message";

            }
        }
        if (shouldSkipShow) {
            AnalyticsLogger
                    .reportSystemMessageSkippedShow(notificationTag, subtypeInt, subject, text,
                            mainButtonText, persistent, analyticalErrorMsg);
        } else {

            // Any entry already held under this tag is removed before the new one is added, so a
            // repeated tag takes the earlier entry's place rather than adding a second one.
            activityHolder.removeNotification(notificationTag);
            // ttl is converted from seconds to milliseconds here.
            activityHolder
                    .addNotification(notificationTag, text, subject, mainButtonText, secondaryButtonText,
                            thirdButtonText, subtypeInt, persistent, cancelAction, mainAction,
                            secondaryAction, thirdAction, mainButtonColor, secondaryButtonColor,
                            thirdButtonColor, 1000L * ttl, timeOfGeneration);
            postNotification(context, notificationTag, timeOfGeneration);

            // The analytics properties mirror the payload keys read in fromBundle, but snooze and
            // colour values are given in their parsed form, so an unparseable colour is reported
            // as "0". HashMap accepts the null values of absent fields.
            Map<String, String> messageProperties = new HashMap<String, String>();
            messageProperties.put("subtype", subtype);
            messageProperties.put("subject", subject);
            messageProperties.put("text", text);
            messageProperties.put("main_button_text", mainButtonText);
            messageProperties.put("main_button_url", mainButtonUrl);
            messageProperties.put("main_button_type", mainButtonType);
            messageProperties.put("main_button_snooze", Long.toString(mainButtonSnooze));
            messageProperties.put("main_button_color", Integer.toString(mainButtonColor));

            messageProperties.put("secondary_button_text", secondaryButtonText);
            messageProperties.put("secondary_button_url", secondaryButtonUrl);
            messageProperties.put("secondary_button_type", secondaryButtonType);
            messageProperties.put("secondary_button_snooze", Long.toString(secondaryButtonSnooze));
            messageProperties.put("secondary_button_color", Integer.toString(secondaryButtonColor));

            messageProperties.put("third_button_text", thirdButtonText);
            messageProperties.put("third_button_url", thirdButtonUrl);
            messageProperties.put("third_button_type", thirdButtonType);
            messageProperties.put("third_button_snooze", Long.toString(thirdButtonSnooze));
            messageProperties.put("third_button_color", Integer.toString(thirdButtonColor));

            messageProperties.put("account", account);
            messageProperties.put("persistent", Boolean.toString(persistent));
            messageProperties.put("msg_class", msgClass);
            AnalyticsLogger.reportSystemMessagePushReceived(notificationId, messageProperties);
        }

    }

    /**
     * Also used as the channel's visible name when the channel is first created.
     */
    public static final String CHANNEL_ID = "system_messages";

    /**
     * Posts the message as a system notification under its tag, whose opening shows what's new,
     * and keeps it in the update centre.
     */
    public void postNotification(Context context, String notificationTag, long timeOfGeneration) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O, so the channel is created once, on the
        // first post, and found by id afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The system keys a notification by tag plus id, so posting again with the same pair
        // replaces it. Auto-cancel removes it once opened. The open and dismiss intents carry the
        // id and messageId to NotificationActionService.
        manager.notify(notificationTag, notificationId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.aaa_bluelogo_notify_small)
                .setContentTitle(subject)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setWhen(timeOfGeneration)
                .setAutoCancel(true)
                .setContentIntent(NotificationActionService.createSystemNotifOpenIntent(context, notificationId, messageId))
                .setDeleteIntent(NotificationActionService.createSystemNotifDismissIntent(context, notificationId, messageId))
                .build());
        // The update-centre entry uses the tag's hash as its numeric id and passes the generation
        // time for both of its time arguments.
        DisplayHelper.getInstance(context).addNotification(ProfileUpdate.create(notificationTag.hashCode(), subject,
                ContactBadgeData.CONTACT_INFO_UPDATE, text, timeOfGeneration, timeOfGeneration, subject, false, false, null,
                account, null, null, messageId, null, owner, notificationTag, null));
    }

}
