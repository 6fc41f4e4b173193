package com.belroria.blue.provider.utils.inbound;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belroria.blue.provider.utils.UtilsProvider;

import unnamed.InboundContactCache;

/**
 * The alarm that flushes the inbound contact cache: it writes the pending addresses to the
 * provider and merges them into the known addresses.
 */
public class InboundAlarm extends BroadcastReceiver {
    public static final String ACTION_FLUSH = "com.belroria.blue.provider.utils.inbound.FLUSH";

    /** How often the alarm repeats. */
    public enum Mode {
        REGULAR(AlarmManager.INTERVAL_HALF_DAY);

        public final long intervalMillis;

        Mode(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }
    }

    public static PendingIntent pendingIntent(Context context) {
        Intent intent = new Intent(context, InboundAlarm.class);
        intent.setAction(ACTION_FLUSH);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Sets (or replaces) the repeating alarm for the mode. */
    public static void schedule(Context context, Mode mode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        long first = System.currentTimeMillis() + mode.intervalMillis;
        alarmManager.setInexactRepeating(AlarmManager.RTC, first, mode.intervalMillis, pendingIntent(context));
    }

    public static void cancel(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent(context));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_FLUSH.equals(intent.getAction())) {
            return;
        }
        InboundContactCache cache = InboundContactCache.getInstance();
        cache.init(context);
        cache.flushPendingToProvider();
        context.getContentResolver().call(UtilsProvider.BASE_URI, UtilsProvider.METHOD_MERGE_PENDING, null, null);
    }
}
