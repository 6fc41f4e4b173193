/*
 * Keeps the app theme on a dark-hours schedule while automatic dark theme is on. An alarm
 * broadcast reaches onReceive, which calls updateTheme. That method compares the current theme
 * with calculateAppTheme's pick, saves and announces any change, sets the shared themeChanged flag
 * and schedules the next alarm. With automatic dark theme off, updateTheme instead cancels the
 * pending alarm and changes nothing. consumeThemeChanged reads and clears the flag.
 */
package com.belroria.blue.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.FlagHolder2;
import unnamed.Logger3;
import unnamed.UiUtils;
import org.greenrobot.eventbus.EventBus;

public class DarkThemeReceiver extends BroadcastReceiver {

    public static final String TAG = DarkThemeReceiver.class.getSimpleName();

    /**
     * Set on every change and cleared only by consumeThemeChanged, so several changes between two
     * reads are reported once.
     */
    public static AtomicBoolean themeChanged = new AtomicBoolean(false);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        updateTheme(context, true);
    }

    public static Blue.Theme calculateAppTheme() {
        // Stays LIGHT unless the current time falls in dark hours, when the configured dark theme
        // is used.
        Blue.Theme newTheme = Blue.Theme.LIGHT;
        if (UiUtils.isInDarkHours()) {
            Logger3.e(TAG, " in dark hours");
            newTheme = Blue.getDarkThemeToChangeTo();
        } else {
            Logger3.e(TAG, "not in dark hours");
        }

        Logger3.e(TAG, "calculateAppTheme->> newTheme = " + newTheme.name());
        return newTheme;
    }

    /**
     * Check and update theme if necessary. Theme is updated per schedule.
     *
     * @param context Context used for preferences and alarms
     */
    public static boolean updateTheme(Context context, boolean isAlarmTrigger) {

        if (!Blue.isAutoDarkTheme()) {
            Logger3.e(TAG, "Cancel next alarm");
            cancelAlarm(context);
            return false;
        }

        Blue.Theme oldTheme = Blue.getBlueTheme();
        Blue.Theme newTheme = calculateAppTheme();
        Logger3.e(TAG, "Device Theme = " + oldTheme);
        Logger3.e(TAG, "calculate new AppTheme = " + newTheme);

        boolean changed = !oldTheme.equals(newTheme);
        if (changed) {
            Blue.setBlueTheme(newTheme);

            SharedPreferences preferences = BluePreferences.getPreferences(context).getSharedPreferences();

            SharedPreferences.Editor editor = preferences.edit();

            // Blue.save writes the new theme into the editor, and commit writes synchronously, so
            // the theme is stored before the event is posted.
            Blue.save(editor);

            editor.commit();

            // Only alarm-triggered updates post FlagHolder2 on the event bus. Other callers learn of
            // the change from the return value and themeChanged.
            if (isAlarmTrigger) {
                EventBus.getDefault().post(new FlagHolder2());
                Logger3.e(TAG, "changing to " + newTheme);
            }
            themeChanged.set(true);

        } else {
            Logger3.e(TAG, "Already in a state " + newTheme);
        }
        Logger3.e(TAG, "Schedule next alarm");
        // Reached whether or not the theme changed, so each check arms the next one while
        // automatic mode is on.
        UiUtils.scheduleDarkThemeAlarm(context);

        return changed;
    }

    public static void cancelAlarm(Context context) {

        // AlarmManager.cancel only removes an alarm whose PendingIntent matches this request code
        // and an equivalent intent for this receiver.
        PendingIntent currentPendingIntent = UiUtils.getBroadcastPendingIntent(context, 66666,
                new Intent(context, DarkThemeReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(currentPendingIntent);
    }

    public static boolean consumeThemeChanged() {
        // Returns true once per change: after a change the first call gives true and clears the
        // flag, and the next call gives false.
        return themeChanged != null ? themeChanged.getAndSet(false) : false;
    }
}
