package unnamed;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.belroria.blue.BluePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a settings screen with the advanced notification switches of an account (or, with no
 * account, of every account): high priority, visual notification, small notification, snooze,
 * hidden content and the sound on sending. A change is written to the account(s) at once;
 * save() stores them.
 */
public class AdvancedSettingsController implements Preference.OnPreferenceChangeListener {
    public static final String KEY_HIGH_PRIORITY = "advanced_high_priority";
    public static final String KEY_VISUAL = "advanced_visual_notification";
    public static final String KEY_SMALL = "advanced_small_notification";
    public static final String KEY_SNOOZE = "advanced_snooze_notification";
    public static final String KEY_SECRET = "advanced_secret_notification";
    public static final String KEY_SEND_SOUND = "advanced_send_message_sound";

    public final PreferenceScreen screen;
    public final MailAccount account;
    public final Context context;
    public final List<CheckBoxPreference> switches = new ArrayList<>();
    public boolean changed;

    public AdvancedSettingsController(PreferenceScreen screen, MailAccount account, Context context) {
        this.screen = screen;
        this.account = account;
        this.context = context;
        final MailAccount source = account != null ? account : firstAccount();
        addSwitch(KEY_HIGH_PRIORITY, "High priority notifications", source != null && source.isEnableHighPriorityNotification());
        addSwitch(KEY_VISUAL, "Show new mail notifications", source != null && source.isEnableNewMailNotifVisual());
        addSwitch(KEY_SMALL, "Small notifications", source != null && source.isEnableSmallNotification());
        addSwitch(KEY_SNOOZE, "Snooze from notifications", source != null && source.isEnableSnoozeNotification());
        addSwitch(KEY_SECRET, "Hide message content", source != null && source.isSecretNotifications());
        addSwitch(KEY_SEND_SOUND, "Sound on sending", source != null && source.isEnableSendMessageSound());
    }

    public final MailAccount firstAccount() {
        final List<MailAccount> accounts = targets();
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public final void addSwitch(String key, String title, boolean checked) {
        final CheckBoxPreference preference = new CheckBoxPreference(context);
        preference.setKey(key);
        preference.setTitle(title);
        preference.setPersistent(false);
        preference.setChecked(checked);
        preference.setOnPreferenceChangeListener(this);
        if (screen != null) {
            screen.addPreference(preference);
        }
        switches.add(preference);
    }

    /**
     * The accounts the switches apply to.
     */
    public final List<MailAccount> targets() {
        final List<MailAccount> accounts = new ArrayList<>();
        if (account != null) {
            accounts.add(account);
        } else if (context != null) {
            accounts.addAll(BluePreferences.getPreferences(context).getAccounts());
        }
        return accounts;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final boolean value = Boolean.TRUE.equals(newValue);
        for (MailAccount target : targets()) {
            apply(target, preference.getKey(), value);
        }
        changed = true;
        return true;
    }

    public static void apply(MailAccount target, String key, boolean value) {
        if (KEY_HIGH_PRIORITY.equals(key)) {
            target.setEnableHighPriorityNotification(value);
        } else if (KEY_VISUAL.equals(key)) {
            target.setEnableNewMailNotifVisual(value);
        } else if (KEY_SMALL.equals(key)) {
            target.setEnableSmallNotification(value);
        } else if (KEY_SNOOZE.equals(key)) {
            target.setEnableSnoozeNotification(value);
        } else if (KEY_SECRET.equals(key)) {
            target.setSecretNotifications(value);
        } else if (KEY_SEND_SOUND.equals(key)) {
            target.setEnableSendMessageSound(value);
        }
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Stores the accounts when a switch was changed.
     */
    public void save() {
        if (!changed || context == null) {
            return;
        }
        final BluePreferences preferences = BluePreferences.getPreferences(context);
        for (MailAccount target : targets()) {
            target.save(preferences);
        }
        changed = false;
    }

    public void setEnabled(boolean enabled) {
        for (CheckBoxPreference preference : switches) {
            preference.setEnabled(enabled);
        }
    }
}
