package com.belroria.blue.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.FlagHolder2;

/** The scheduled dark-theme switch and the install-referrer broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AppReceiversTest {
    private Context context;
    private SharedPreferences prefs;
    private int themeEvents;

    @Subscribe
    public void onEvent(FlagHolder2 event) {
        themeEvents++;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = BluePreferences.getPreferences(context).getSharedPreferences();
    }

    @After
    public void restoreDefaults() {
        prefs.edit().putBoolean("autoDarkTheme", false).putString("darkThemeToChangeTo", "DARK")
                .putString("blueTheme", "LIGHT").commit();
        Blue.load(prefs);
        Blue.setInstallReferral(null);
        DarkThemeReceiver.consumeThemeChanged();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private ShadowAlarmManager alarms() {
        return Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void darkThemeAlarmDoesNothingWhileAutoThemeIsOff() {
        prefs.edit().putBoolean("autoDarkTheme", false).putString("blueTheme", "DARK").commit();
        Blue.load(prefs);
        new DarkThemeReceiver().onReceive(context, new Intent(context, DarkThemeReceiver.class));
        assertEquals(Blue.Theme.DARK, Blue.getBlueTheme());
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(DarkThemeReceiver.consumeThemeChanged());
    }

    @Test
    public void darkThemeAlarmSavesAnnouncesAndReschedulesTheNewTheme() {
        // The theme for dark hours is light too, so the result does not depend on the hour.
        prefs.edit().putBoolean("autoDarkTheme", true).putString("darkThemeToChangeTo", "LIGHT")
                .putString("blueTheme", "DARK").commit();
        Blue.load(prefs);
        EventBus.getDefault().register(this);

        new DarkThemeReceiver().onReceive(context, new Intent(context, DarkThemeReceiver.class));

        assertEquals(Blue.Theme.LIGHT, Blue.getBlueTheme());
        assertEquals("LIGHT", prefs.getString("blueTheme", null));
        assertEquals(1, themeEvents);
        ShadowAlarmManager.ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        assertNotNull(next);
        assertEquals(AlarmManager.RTC_WAKEUP, next.type);
        assertTrue(DarkThemeReceiver.consumeThemeChanged());
        assertFalse("the change is reported once", DarkThemeReceiver.consumeThemeChanged());

        assertFalse("same theme again: nothing changes", DarkThemeReceiver.updateTheme(context, true));
        assertEquals(1, themeEvents);
    }

    @Test
    public void referrerWithLaunchUrlOpensTheWebView() {
        String referrer = "utm_source=mail&launch_url=https%3A%2F%2Fexample.com%2Fa";
        new InstallReferrerReciever().onReceive(context, new Intent().putExtra("referrer", referrer));

        assertEquals(referrer, Blue.getInstallReferral());
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("action_install_referrer", started.getAction());
        assertEquals(referrer, started.getStringExtra("referrer"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void referrerWithoutLaunchUrlIsOnlyKept() {
        new InstallReferrerReciever().onReceive(context, new Intent().putExtra("referrer", "utm_source=mail"));
        assertEquals("utm_source=mail", Blue.getInstallReferral());
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
