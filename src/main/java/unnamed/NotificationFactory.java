package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.service.NotificationActionService;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds the parts of a new-mail notification: the sender's icon, the action buttons and the
 * separate notifications a wearable shows for each message.
 */
public class NotificationFactory {
    /** Size of the large icon drawn for a sender, in pixels. */
    public static final int ICON_SIZE = 128;

    /**
     * A round icon with the first letter of the sender, in the colour its address hashes to. A
     * message without a sender keeps the builder's icon.
     */
    public static void applyContactIcon(Context context, NotificationCompat.Builder builder, MessageItem message) {
        Address[] from = message == null ? null : message.getFrom();
        if (from == null || from.length == 0 || from[0] == null) {
            return;
        }
        builder.setLargeIcon(createLetterIcon(from[0]));
    }

    public static Bitmap createLetterIcon(Address sender) {
        String name = !StringUtils.isEmpty(sender.getDisplayName()) ? sender.getDisplayName() : sender.getAddress();
        String letter = StringUtils.isEmpty(name) ? "?" : name.substring(0, 1).toUpperCase(Locale.getDefault());
        int[] colors = {0xFF0C9E8D, 0xFF7167E4, 0xFFD69310, 0xFF31A3AC, 0xFF04844B, 0xFF8067E9, 0xFFF3857B};
        int color = colors[Math.abs(String.valueOf(sender.getAddress()).hashCode() % colors.length)];
        Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(ICON_SIZE / 2f, ICON_SIZE / 2f, ICON_SIZE / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(ICON_SIZE / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        float y = ICON_SIZE / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(letter, ICON_SIZE / 2f, y, paint);
        return bitmap;
    }

    /**
     * The button for one notification action. With a single message the action applies to it,
     * otherwise to all the listed messages. Actions that have no notification intent give null.
     */
    public static NotificationCompat.Action buildAction(MessageReference reference, Blue.SwipeMenuAction action, Context context,
                                                        MailAccount account, MessageItem message, ArrayList<MessageReference> messages, int count) {
        MessageReference single = reference;
        if (single == null && message != null && count <= 1) {
            single = MessageReference.fromMessage(message);
        }
        ArrayList<MessageReference> targets = messages;
        if (targets == null) {
            targets = new ArrayList<>();
            if (single != null) {
                targets.add(single);
            }
        }
        int source = 0;
        PendingIntent intent;
        int icon = R.drawable.ic_action_notif_reply;
        switch (action) {
            case READ:
                intent = NotificationActionService.createReadAllPendingIntent(context, account, targets, null, source);
                break;
            case ARCHIVE:
            case DONE:
                intent = NotificationActionService.createArchiveAllPendingIntent(context, account, targets, null, source);
                break;
            case DELETE:
                intent = PendingIntent.getService(context, account.getAccountNumber(), NotificationActionService.createDeleteAllIntent(context,
                        account, targets, null, source), UiUtils.immutable(PendingIntent.FLAG_UPDATE_CURRENT));
                break;
            case STAR:
                intent = NotificationActionService.createStarAllPendingIntent(context, account, targets, null, source);
                break;
            case MOVE:
                intent = NotificationActionService.createMoveAllPendingIntent(context, account, targets, null, source);
                break;
            case LATER_DEFAULT:
                intent = NotificationActionService.createLaterAllPendingIntent(context, account, targets, null, source);
                break;
            case LATER_OPTIONS:
                intent = single == null ? null : NotificationActionService.createLaterOptionsPendingIntent(context, account, single, null, source);
                break;
            case SPAM:
                intent = single == null ? null : NotificationActionService.createSpamPendingIntent(context, account, single, null, source);
                break;
            case REPLY:
                intent = single == null ? null : NotificationActionService.createReplyPendingIntent(context, account, single, false, null, source);
                break;
            case REPLY_ALL:
                icon = R.drawable.ic_action_notif_reply_all;
                intent = single == null ? null : NotificationActionService.createReplyPendingIntent(context, account, single, true, null, source);
                break;
            case FORWARD:
                intent = single == null ? null : NotificationActionService.createForwardPendingIntent(context, account, single, null, source);
                break;
            case QUICK_REPLY:
                intent = single == null ? null : NotificationActionService.createQuickReplyPendingIntent(context, account, single, null, source);
                break;
            default:
                intent = null;
                break;
        }
        if (intent == null) {
            return null;
        }
        NotificationCompat.Action.Builder button = new NotificationCompat.Action.Builder(icon, labelOf(action), intent);
        if (action == Blue.SwipeMenuAction.QUICK_REPLY) {
            // The text field whose typed text NotificationActionService reads under this key.
            button.addRemoteInput(new RemoteInput.Builder("extra_voice_reply").setLabel(labelOf(action)).build());
        }
        return button.build();
    }

    /** "REPLY_ALL" gives "Reply all". */
    public static String labelOf(Blue.SwipeMenuAction action) {
        String text = action.name().toLowerCase(Locale.US).replace('_', ' ');
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static Notification buildWearNotification(Context context, MailAccount account, int id, MessageReference reference,
                                                     PendingIntent contentIntent, String channelId) {
        MessageItem message = reference == null ? null : reference.restoreToLocalMessage(context);
        return buildWearNotification(context, account, id, message, contentIntent, channelId);
    }

    /**
     * A notification for one message that only a wearable shows: sender, subject and preview,
     * grouped under the account. Null without a message.
     */
    public static Notification buildWearNotification(Context context, MailAccount account, int id, MessageItem message,
                                                     PendingIntent contentIntent, String channelId) {
        if (message == null) {
            return null;
        }
        Address[] from = message.getFrom();
        String sender = from != null && from.length > 0 && from[0] != null
                ? (!StringUtils.isEmpty(from[0].getDisplayName()) ? from[0].getDisplayName() : from[0].getAddress()) : "";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.aaa_bluelogo_notify_small)
                .setContentTitle(sender)
                .setContentText(message.getSubject())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getPreview()))
                .setContentIntent(contentIntent)
                .setGroup(account.getUuid())
                .setLocalOnly(false);
        builder.extend(new NotificationCompat.WearableExtender().addAction(
                buildAction(null, Blue.SwipeMenuAction.READ, context, account, message, null, 1)));
        return builder.build();
    }
}
