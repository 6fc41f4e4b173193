package com.belroria.blue.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import unnamed.AccountCacheManager;
import unnamed.InfraBridge;
import unnamed.MailAccount;

/**
 * Polls for new mail while pseudo push runs: a repeating alarm starts the service with
 * {@link #ACTION_CHECK}, and each check asks the infra layer to refresh the inbox of every
 * account that has pseudo push on. {@link #actionStop} cancels the alarm and stops the service.
 */
public class MailService extends Service {
    public static final String ACTION_START = "com.belroria.blue.service.MailService.START";
    public static final String ACTION_CHECK = "com.belroria.blue.service.MailService.CHECK";
    public static final String ACTION_STOP = "com.belroria.blue.service.MailService.STOP";
    public static final String EXTRA_WAKE_LOCK_ID = "wake_lock_id";

    /** Time between two checks. */
    public static final long CHECK_INTERVAL_MILLIS = 15 * 60 * 1000L;

    public static Intent createIntent(Context context, String action, Integer wakeLockId) {
        Intent intent = new Intent(context, MailService.class);
        intent.setAction(action);
        if (wakeLockId != null) {
            intent.putExtra(EXTRA_WAKE_LOCK_ID, wakeLockId.intValue());
        }
        return intent;
    }

    /** Starts polling. */
    public static void actionStart(Context context, Integer wakeLockId) {
        context.startService(createIntent(context, ACTION_START, wakeLockId));
    }

    /** Stops polling. */
    public static void actionStop(Context context, Integer wakeLockId) {
        cancelAlarm(context);
        context.stopService(new Intent(context, MailService.class));
    }

    public static PendingIntent checkIntent(Context context) {
        return PendingIntent.getService(context, 0, createIntent(context, ACTION_CHECK, null),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void scheduleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    android.os.SystemClock.elapsedRealtime() + CHECK_INTERVAL_MILLIS, CHECK_INTERVAL_MILLIS, checkIntent(context));
        }
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(checkIntent(context));
        }
    }

    /** The infra id of an account's inbox ("accountKey.0"), by the key the engine knows it under. */
    public static String inboxFolderId(MailAccount account) {
        return AccountCacheManager.getInstance().getAccountKey(account) + ".0";
    }

    /** Asks for a refresh of the inbox of each account with pseudo push on; returns how many. */
    public static int checkMail() {
        int count = 0;
        for (MailAccount account : BluePreferences.getInstance().getAccounts()) {
            if (account.isPseudoPushActive()) {
                InfraBridge.pullToRefresh(inboxFolderId(account));
                count++;
            }
        }
        return count;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? ACTION_START : intent.getAction();
        if (ACTION_STOP.equals(action) || !Blue.isPseudoPushRunning() && ACTION_CHECK.equals(action)) {
            cancelAlarm(this);
            stopSelf();
            return START_NOT_STICKY;
        }
        if (ACTION_CHECK.equals(action)) {
            Blue.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    checkMail();
                }
            });
        } else {
            scheduleAlarm(this);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
