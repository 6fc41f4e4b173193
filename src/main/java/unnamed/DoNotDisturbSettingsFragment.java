package unnamed;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.view.View;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

/**
 * The account's quiet time: no notification sounds between "from" and "to" (HH:mm, the window may
 * wrap past midnight, see MailAccount.isInQuietTime). Quiet time is on while "from" is set;
 * "end fetch" also stops fetching during it. Changes are kept in the account and saved when the
 * page is left.
 */
public class DoNotDisturbSettingsFragment extends AbstractSyncTask {
    public static final String DEFAULT_FROM = "23:00";
    public static final String DEFAULT_TO = "07:00";

    public MailAccount account;
    public CheckBoxPreference enabledPreference;
    public EditTextPreference fromPreference;
    public EditTextPreference toPreference;
    public CheckBoxPreference endFetchPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getAccount();
        StringResolver strings = StringResolver.getInstance();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        screen.setTitle(strings.getString("settings_do_not_disturb", R.string.settings_do_not_disturb));

        enabledPreference = new CheckBoxPreference(getActivity());
        enabledPreference.setPersistent(false);
        enabledPreference.setTitle(strings.getString("settings_do_not_disturb", R.string.settings_do_not_disturb));
        screen.addPreference(enabledPreference);

        fromPreference = new EditTextPreference(getActivity());
        fromPreference.setPersistent(false);
        fromPreference.setTitle(strings.getString("quiet_time_from", R.string.quiet_time_from));
        screen.addPreference(fromPreference);

        toPreference = new EditTextPreference(getActivity());
        toPreference.setPersistent(false);
        toPreference.setTitle(strings.getString("quiet_time_to", R.string.quiet_time_to));
        screen.addPreference(toPreference);

        endFetchPreference = new CheckBoxPreference(getActivity());
        endFetchPreference.setPersistent(false);
        endFetchPreference.setTitle(strings.getString("quiet_time_end_fetch", R.string.quiet_time_end_fetch));
        screen.addPreference(endFetchPreference);

        setPreferenceScreen(screen);
        load();

        enabledPreference.setOnPreferenceChangeListener((preference, value) -> {
            boolean on = (Boolean) value;
            account.setQuietTimeFrom(on ? orDefault(fromPreference.getText(), DEFAULT_FROM) : null);
            account.setQuietTimeTo(on ? orDefault(toPreference.getText(), DEFAULT_TO) : account.getQuietTimeTo());
            updateEnabled(on);
            return true;
        });
        fromPreference.setOnPreferenceChangeListener((preference, value) -> setTime(fromPreference, (String) value, true));
        toPreference.setOnPreferenceChangeListener((preference, value) -> setTime(toPreference, (String) value, false));
        endFetchPreference.setOnPreferenceChangeListener((preference, value) -> {
            account.setQuietTimeEndFetch((Boolean) value);
            return true;
        });
    }

    /**
     * Shows the account's values on the page.
     */
    public void load() {
        if (account == null) {
            return;
        }
        boolean on = !StringUtils.isEmpty(account.getQuietTimeFrom());
        enabledPreference.setChecked(on);
        String from = orDefault(account.getQuietTimeFrom(), DEFAULT_FROM);
        String to = orDefault(account.getQuietTimeTo(), DEFAULT_TO);
        fromPreference.setText(from);
        fromPreference.setSummary(from);
        toPreference.setText(to);
        toPreference.setSummary(to);
        endFetchPreference.setChecked(account.isQuietTimeEndFetch());
        updateEnabled(on);
    }

    public void updateEnabled(boolean on) {
        fromPreference.setEnabled(on);
        toPreference.setEnabled(on);
        endFetchPreference.setEnabled(on);
    }

    /**
     * Takes a time typed as H:mm or HH:mm (00:00 to 23:59); anything else is refused.
     */
    public boolean setTime(EditTextPreference preference, String value, boolean isFrom) {
        String time = normalizeTime(value);
        if (time == null || account == null) {
            return false;
        }
        if (isFrom) {
            account.setQuietTimeFrom(time);
        } else {
            account.setQuietTimeTo(time);
        }
        preference.setSummary(time);
        return true;
    }

    public static String normalizeTime(String value) {
        if (value == null || !value.trim().matches("\\d{1,2}:\\d{2}")) {
            return null;
        }
        String[] parts = value.trim().split(":");
        int hour = Integer.parseInt(parts[0]);
        int minute = Integer.parseInt(parts[1]);
        if (hour > 23 || minute > 59) {
            return null;
        }
        return String.format(java.util.Locale.US, "%02d:%02d", hour, minute);
    }

    public static String orDefault(String value, String fallback) {
        return StringUtils.isEmpty(value) ? fallback : value;
    }

    public void save() {
        if (account != null) {
            account.save(BluePreferences.getPreferences(getActivity()));
        }
    }

    @Override
    public void prepare() {
        save();
    }

    @Override
    public boolean isReady() {
        save();
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ThemeSettings.getInstance().backgroundColor);
    }
}
