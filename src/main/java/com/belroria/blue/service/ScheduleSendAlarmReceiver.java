package com.belroria.blue.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;

import com.belroria.blue.activity.MessageList;

import java.util.Map;

import unnamed.InfraBridge;

/**
 * The alarms set for later: drafts to send at a chosen time, snoozed messages that come back, and
 * calendar reminders. Drafts waiting to be sent are kept in the preferences file
 * "schedule_send_alarms" (draft id to time), so that {@link #rearm} can set their alarm again
 * after a reboot.
 */
public class ScheduleSendAlarmReceiver extends BroadcastReceiver {
    public static final String ACTION_SEND_SCHEDULED = "com.belroria.blue.service.ScheduleSend.SEND";
    public static final String ACTION_SNOOZE_DONE = "com.belroria.blue.service.ScheduleSend.SNOOZE";
    public static final String ACTION_REMINDER = "com.belroria.blue.service.ScheduleSend.REMINDER";
    public static final String PREFS_NAME = "schedule_send_alarms";
    public static final String CHANNEL_ID = "reminders";

    public static final String EXTRA_ACCOUNT_NUMBER = "account_number";
    public static final String EXTRA_ACCOUNT_UUID = "account_uuid";
    public static final String EXTRA_ACCOUNT_KEY = "account_key";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_AVATAR = "avatar";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_FOLDER_ID = "folder_id";
    public static final String EXTRA_EVENT_ID = "event_id";
    public static final String EXTRA_TAG = "tag";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setAlarm(Context context, long time, PendingIntent operation) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, operation);
        }
    }

    public static PendingIntent broadcast(Context context, Intent intent, int requestCode) {
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Sets the send alarm to fire at the given time; due drafts are sent then. */
    public static void schedule(long time, Context context) {
        Intent intent = new Intent(context, ScheduleSendAlarmReceiver.class);
        intent.setAction(ACTION_SEND_SCHEDULED);
        setAlarm(context, time, broadcast(context, intent, 0));
    }

    /** Keeps the drafts to be sent at the given time and sets the send alarm. */
    public static void schedule(long time, String draftIds, Context context) {
        if (draftIds == null) {
            return;
        }
        prefs(context).edit().putLong(draftIds, time).commit();
        rearm(context);
    }

    /** Sets an alarm that tells the user when a snoozed message comes back. */
    public static void schedule(long time, int accountNumber, String uid, String accountUuid, Bitmap avatar,
                                String participants, String folderId, Context context) {
        Intent intent = new Intent(context, ScheduleSendAlarmReceiver.class);
        intent.setAction(ACTION_SNOOZE_DONE);
        intent.putExtra(EXTRA_ACCOUNT_NUMBER, accountNumber);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_ACCOUNT_UUID, accountUuid);
        intent.putExtra(EXTRA_AVATAR, avatar);
        intent.putExtra(EXTRA_TITLE, participants);
        intent.putExtra(EXTRA_FOLDER_ID, folderId);
        setAlarm(context, time, broadcast(context, intent, uid == null ? 0 : uid.hashCode()));
    }

    /** Sets an alarm for a calendar reminder. */
    public static void scheduleReminder(long time, String accountKey, String subject, String eventId, String tag, Context context) {
        Intent intent = new Intent(context, ScheduleSendAlarmReceiver.class);
        intent.setAction(ACTION_REMINDER);
        intent.putExtra(EXTRA_ACCOUNT_KEY, accountKey);
        intent.putExtra(EXTRA_TITLE, subject);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_TAG, tag);
        setAlarm(context, time, broadcast(context, intent, eventId == null ? 0 : eventId.hashCode()));
    }

    /** Sets the send alarm for the earliest draft still waiting, if any. */
    public static void rearm(Context context) {
        long earliest = Long.MAX_VALUE;
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            if (entry.getValue() instanceof Long) {
                earliest = Math.min(earliest, (Long) entry.getValue());
            }
        }
        if (earliest != Long.MAX_VALUE) {
            schedule(earliest, context);
        }
    }

    /** Sends every draft whose time has come and forgets it; returns how many were sent. */
    public static int sendDueDrafts(Context context, long now) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        int sent = 0;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof Long && (Long) entry.getValue() <= now) {
                for (String draftId : entry.getKey().split(",")) {
                    if (draftId.trim().length() > 0) {
                        InfraBridge.composeSendDraft(draftId.trim());
                        sent++;
                    }
                }
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
        return sent;
    }

    public static void notify(Context context, int id, String title, String text, Bitmap largeIcon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = new Intent(context, MessageList.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        manager.notify(id, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_SEND_SCHEDULED.equals(action)) {
            sendDueDrafts(context, System.currentTimeMillis());
            rearm(context);
        } else if (ACTION_SNOOZE_DONE.equals(action)) {
            String uid = intent.getStringExtra(EXTRA_UID);
            notify(context, uid == null ? 0 : uid.hashCode(), intent.getStringExtra(EXTRA_TITLE), null,
                    (Bitmap) intent.getParcelableExtra(EXTRA_AVATAR));
        } else if (ACTION_REMINDER.equals(action)) {
            String eventId = intent.getStringExtra(EXTRA_EVENT_ID);
            notify(context, eventId == null ? 0 : eventId.hashCode(), intent.getStringExtra(EXTRA_TITLE), null, null);
        }
    }
}
