package com.belroria.blue.notifications.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.belroria.blue.R;
import com.belroria.blue.preferences.BlueRingtonePreference;

import unnamed.AbstractSyncTask;
import unnamed.MailAccount;
import unnamed.NotificationModeSettings;
import unnamed.StringResolver;

/**
 * The sound, vibration and LED settings of one account's new-mail notification. The vibration
 * instance edits the vibrate pattern, its repetitions and the LED instead of the sound. Edits go
 * into the account's settings on prepare(); the settings page saves the account.
 */
public class NotificationSettingsFragment extends AbstractSyncTask {
    public static final String ARG_ACCOUNT = "ACCOUNT";
    public static final String ARG_VIBRATION = "VIBRATION";
    public static final int MAX_VIBRATE_TIMES = 5;

    public NotificationModeSettings settings;
    public CheckBoxPreference soundPreference;
    public BlueRingtonePreference ringtonePreference;
    public CheckBoxPreference vibratePreference;
    public ListPreference vibratePatternPreference;
    public ListPreference vibrateTimesPreference;
    public CheckBoxPreference ledPreference;
    public String ringtone;

    public static NotificationSettingsFragment newInstance(String accountUuid) {
        return create(accountUuid, false);
    }

    public static NotificationSettingsFragment newVibrationInstance(String accountUuid) {
        return create(accountUuid, true);
    }

    public static NotificationSettingsFragment create(String accountUuid, boolean vibration) {
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, accountUuid);
        args.putBoolean(ARG_VIBRATION, vibration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MailAccount account = getAccount();
        settings = account != null ? account.getNewMailNotifySettings() : new NotificationModeSettings();
        StringResolver strings = StringResolver.getInstance();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        if (getArguments().getBoolean(ARG_VIBRATION)) {
            screen.setTitle(strings.getString("sdk_26_vibration_pattern_led_color", R.string.sdk_26_vibration_pattern_led_color));
            vibratePreference = checkBox(screen, "vibrate", strings.getString("notification_vibrate", R.string.notification_vibrate),
                    settings.isVibrate());
            String[] patterns = new String[NotificationModeSettings.VIBRATE_PATTERNS.length];
            for (int i = 0; i < patterns.length; i++) {
                patterns[i] = String.valueOf(i + 1);
            }
            vibratePatternPreference = list(screen, "vibrate_pattern",
                    strings.getString("notification_vibrate_pattern", R.string.notification_vibrate_pattern),
                    patterns, settings.getVibratePattern());
            String[] times = new String[MAX_VIBRATE_TIMES];
            for (int i = 0; i < times.length; i++) {
                times[i] = String.valueOf(i + 1);
            }
            vibrateTimesPreference = list(screen, "vibrate_times",
                    strings.getString("notification_vibrate_times", R.string.notification_vibrate_times),
                    times, Math.max(1, settings.getVibrateTimes()) - 1);
        } else {
            screen.setTitle(strings.getString("settings_notifications_sound_vibrate_led_v2",
                    R.string.settings_notifications_sound_vibrate_led_v2));
            soundPreference = checkBox(screen, "ring", strings.getString("notification_sound", R.string.notification_sound),
                    settings.isSoundEnabled());
            ringtone = settings.getRingtone();
            ringtonePreference = new BlueRingtonePreference(getActivity());
            ringtonePreference.setKey("ringtone");
            ringtonePreference.setPersistent(false);
            ringtonePreference.setTitle(strings.getString("notification_ringtone", R.string.notification_ringtone));
            ringtonePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ringtone = (String) newValue;
                    return true;
                }
            });
            screen.addPreference(ringtonePreference);
            vibratePreference = checkBox(screen, "vibrate", strings.getString("notification_vibrate", R.string.notification_vibrate),
                    settings.isVibrate());
        }
        ledPreference = checkBox(screen, "led", strings.getString("notification_led", R.string.notification_led),
                settings.isLedEnabled());
        setPreferenceScreen(screen);
    }

    public final CheckBoxPreference checkBox(PreferenceScreen screen, String key, String title, boolean checked) {
        CheckBoxPreference preference = new CheckBoxPreference(getActivity());
        preference.setKey(key);
        preference.setPersistent(false);
        preference.setTitle(title);
        preference.setChecked(checked);
        screen.addPreference(preference);
        return preference;
    }

    /**
     * A list whose values are the indexes of its entries; the entry at index is selected.
     */
    public final ListPreference list(PreferenceScreen screen, String key, String title, String[] entries, int index) {
        String[] values = new String[entries.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(i);
        }
        ListPreference preference = new ListPreference(getActivity());
        preference.setKey(key);
        preference.setPersistent(false);
        preference.setTitle(title);
        preference.setDialogTitle(title);
        preference.setEntries(entries);
        preference.setEntryValues(values);
        preference.setValueIndex(index >= 0 && index < entries.length ? index : 0);
        preference.setSummary("%s");
        screen.addPreference(preference);
        return preference;
    }

    /**
     * Writes the shown values into the account's notification settings.
     */
    @Override
    public void prepare() {
        if (settings == null) {
            return;
        }
        if (soundPreference != null) {
            settings.setSoundEnabled(soundPreference.isChecked());
            settings.setRingtone(ringtone);
        }
        if (vibratePreference != null) {
            settings.setVibrate(vibratePreference.isChecked());
        }
        if (vibratePatternPreference != null) {
            settings.setVibratePattern(Integer.parseInt(vibratePatternPreference.getValue()));
        }
        if (vibrateTimesPreference != null) {
            settings.setVibrateTimes(Integer.parseInt(vibrateTimesPreference.getValue()) + 1);
        }
        if (ledPreference != null) {
            settings.setLedEnabled(ledPreference.isChecked());
        }
    }

    /**
     * Keeps the edits and lets the settings page close this one.
     */
    @Override
    public boolean isReady() {
        prepare();
        return false;
    }
}
