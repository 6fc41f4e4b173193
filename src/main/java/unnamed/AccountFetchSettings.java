/*
 * Drives an account's fetch-mode preference screen. The constructor titles the screen, fills the
 * frequency list and checks the radio option that matches the account's stored fetch mode; click
 * listeners then keep exactly one radio checked and refresh the description text. The pushOption
 * field holds the current choice and is read by toFetchMode, buildDescription, isProxyPushDisabled
 * and saveSettings, so selectFetchMode or selectRadioOption must set it before any of them runs.
 * saveSettings turns the choice back into a FetchMode plus flags, writes them to the account, and
 * reports whatever changed to analytics and the push infrastructure.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.preferences.CustomViewPreference;
import com.belroria.blue.preferences.RadioButtonPreference;

import java.util.HashMap;
import java.util.Map;

public class AccountFetchSettings {

    /**
     * Holds the radio options and, while the fetch option is chosen, the frequency list; radios
     * are looked up among its direct children only.
     */
    public final PreferenceCategory fetchCategory;
    /**
     * Its summary shows buildDescription for the current choice; it is assigned at the end of the
     * constructor, and the click listeners read it only when a click happens.
     */
    public final Preference fetchDescriptionPref;
    /**
     * Checked means messages are downloaded: toFetchMode maps both push options to PUSH when it is
     * checked and to PUSH_WITHOUT_DOWNLOAD when it is not.
     */
    public CheckBoxPreference previewCheckBox;
    public ListPreference frequencyPref;
    /**
     * Null until selectRadioOption runs, or when a radio key matches no PushOption; every switch
     * that reads it throws NullPointerException on null.
     */
    public PushOption pushOption;
    public MailAccount account;
    public StringResolver strings;

    public AccountFetchSettings(Context activity, PreferenceScreen prefs, MailAccount inAccount) {
        this.account = inAccount;
        this.strings = StringResolver.getInstance();
        account.getNewMailNotifySettings();
        // Decides which data-plan title the category gets further down.
        boolean canPush = account.canUseOnlineAccounts();

        // Non-POP3 accounts title this entry as push settings and POP3 accounts as fetch settings;
        // a missing preference ends up in the catch.
        try {
            if (!account.isPop3()) {
                Preference fetchPref = prefs.findPreference("settings_account_push_settings");
                fetchPref.setTitle(strings.getString("settings_account_push_settings", R.string.settings_account_push_settings));
            } else {
                Preference fetchPref = prefs.findPreference("settings_account_push_settings");
                fetchPref.setTitle(strings.getString("settings_account_fetch_settings", R.string.settings_account_fetch_settings));
            }
        } catch (Exception e) {
            // the title stays as it is when it cannot be set
        }

        String[] fetchModeEntries = strings.getStringArray("settings_fetch_mode_entries", R.array.settings_fetch_mode_entries);
        String[] fetchModeValues;
        String[] fetchModeNames;
        if (!account.isPop3()) {
            fetchModeValues = new String[]{
                    MailAccount.FetchMode.PUSH.name(),
                    MailAccount.FetchMode.PUSH_WITHOUT_DOWNLOAD.name(),
                    MailAccount.FetchMode.POLL.name(),
                    MailAccount.FetchMode.NO_PUSH.name(),
                    MailAccount.FetchMode.MANUAL.name()};
            fetchModeNames = new String[]{
                    fetchModeEntries[0],
                    fetchModeEntries[1],
                    fetchModeEntries[2],
                    fetchModeEntries[3],
                    fetchModeEntries[4]};

        } else {
            fetchModeValues = new String[]{
                    MailAccount.FetchMode.POLL.name(),
                    MailAccount.FetchMode.NO_PUSH.name(),
                    MailAccount.FetchMode.MANUAL.name()};
            fetchModeNames = new String[]{
                    fetchModeEntries[2],
                    fetchModeEntries[3],
                    fetchModeEntries[4]};
        }
        String[] fetchFrequencyNames = strings.getStringArray("settings_fetch_frequency_names", R.array.settings_fetch_frequency_names);
        String[] fetchFrequencyValues = strings.getStringArray("settings_fetch_frequency_values", R.array.settings_fetch_frequency_values);
        String dataPlanText;
        if (canPush) {
            dataPlanText = strings.getString("settings_account_data_plan", R.string.settings_account_data_plan);
        } else {
            dataPlanText = strings.getString("settings_account_data_plan_no_push", R.string.settings_account_data_plan_no_push);
        }
        // The preview box starts checked unless the account is set to push without downloading.
        previewCheckBox = (CheckBoxPreference) prefs.findPreference("show_preview");
        previewCheckBox.setChecked(!account.isPushWithoutDownload());
        previewCheckBox.setTitle(strings.getString("show_preview", R.string.show_preview));
        fetchCategory = (PreferenceCategory) prefs.findPreference("fetch_mode");
        fetchCategory.setTitle(dataPlanText);
        // The frequency list must be set up before selectFetchMode, because that call adds it to
        // or removes it from the category.
        frequencyPref = (ListPreference) fetchCategory.findPreference("fetch_frequency");
        setupFrequencyPreference(frequencyPref, fetchFrequencyNames, fetchFrequencyValues);
        // Sets pushOption from the stored mode; the buildDescription call at the end of the
        // constructor depends on it.
        selectFetchMode(fetchCategory, account.getFetchMode());
        // Listeners go only on the children present after selectFetchMode, so a frequency list
        // removed there gets none. Only RadioButtonPreference clicks change the choice, and
        // returning true marks every click as handled.
        for (int i = 0; i < fetchCategory.getPreferenceCount(); i++) {
            Preference pref = fetchCategory.getPreference(i);
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (preference instanceof RadioButtonPreference) {
                        selectRadioOption(fetchCategory, (RadioButtonPreference) preference);
                        fetchDescriptionPref.setSummary(buildDescription());
                    }
                    return true;
                }
            });
        }
        // Each unsupported option is detached from its parent after the initial selection above;
        // its key must be in the category, or getParent is called on null.
        if (!UiUtils.isInstantPushSupported(account)) {
            Preference instantPushPref = fetchCategory.findPreference(PushOption.PROXY_PUSH.getKey());
            instantPushPref.getParent().removePreference(instantPushPref);
        }
        if (!UiUtils.isDirectPushSupported(account)) {
            Preference instantPushPref = fetchCategory.findPreference(PushOption.PUSH.getKey());
            instantPushPref.getParent().removePreference(instantPushPref);
        }
        // POP3 accounts always get the no-push title, which replaces the title chosen from canPush
        // above.
        if (account.isPop3()) {
            fetchCategory.setTitle(strings.getString("settings_account_data_plan_no_push", R.string.settings_account_data_plan_no_push));
        }
        StringBuilder sb = new StringBuilder();
        if (account.getAccountType() == Store.StoreType.POP3) {
            sb.append(strings.getString("pop3_fetch_setting_desc", R.string.pop3_fetch_setting_desc));
            sb.append("\n\n");
        }
        sb.append(strings.getString("manual_setting_desc", R.string.manual_setting_desc));
        fetchDescriptionPref = prefs.findPreference("fetch_description");
        fetchDescriptionPref.setSummary(buildDescription());

        // Only a CustomViewPreference gets the learn-more link, and in that case the Context
        // passed in must be an Activity or the cast throws ClassCastException.
        if (fetchDescriptionPref instanceof CustomViewPreference) {
            CustomViewPreference pref = (CustomViewPreference) fetchDescriptionPref;
            Activity act = (Activity) activity;
            pref.setOnBindViewListener(new LearnMoreBinder(this, act));
        }
    }

    public void onFragmentAttached(Fragment fragment) {
    }

    /**
     * toFetchMode maps PROXY_PUSH to PUSH or PUSH_WITHOUT_DOWNLOAD, so this returns true exactly
     * when the option is PROXY_PUSH and push services are globally off.
     */
    public boolean isProxyPushDisabled() {
        MailAccount.FetchMode fetchMode = toFetchMode(pushOption);
        boolean savePushAsProxyPush = pushOption.equals(PushOption.PROXY_PUSH);

        if (fetchMode == MailAccount.FetchMode.PUSH ||
                fetchMode == MailAccount.FetchMode.PUSH_WITHOUT_DOWNLOAD) {

            if (savePushAsProxyPush) {
                if (!Blue.isEnablePushServices()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Re-selects push. selectFetchMode picks the proxy option when the account has cloud push
     * configured and the direct option otherwise.
     */
    public void resetToPush() {
        if (fetchCategory != null) {
            selectFetchMode(fetchCategory, MailAccount.FetchMode.PUSH);
        }
    }

    public void onVisibilityChanged(boolean visible) {

    }

    /**
     * Uses the chosen value's label as the summary. Entries must follow the same order as the
     * list's entry values; a value that is not found (index -1) leaves the summary unchanged, and
     * returning true lets the new value be stored.
     */
    public static class FrequencyChangeListener implements Preference.OnPreferenceChangeListener {
        public String[] entries;

        public FrequencyChangeListener(String[] entries) {
            this.entries = entries;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            ListPreference listPref = (ListPreference) preference;
            int idx = listPref.findIndexOfValue(newValue.toString());
            if (idx >= 0 && idx < entries.length) {
                listPref.setSummary(entries[idx]);
            }
            return true;
        }

    }

    /**
     * Each label doubles as the key of the matching RadioButtonPreference in the category.
     */
    public enum PushOption {
        PUSH("push"),
        PROXY_PUSH("proxy_push"),
        FETCH("fetch"),
        NO_PUSH("no_push"),
        MANUAL("manual");

        public String label;

        PushOption(String inLabel) {
            label = inLabel;
        }

        /**
         * Labels are compared ignoring case, so "FETCH" and "fetch" both give FETCH; returns null
         * when nothing matches.
         */
        public static PushOption fromKey(String key) {
            for (PushOption pushOption : PushOption.values()) {
                if (pushOption.label.equalsIgnoreCase(key)) {
                    return pushOption;
                }
            }
            return null;
        }

        public String getKey() {
            return label;
        }
    }


    /**
     * PUSH and PROXY_PUSH match no case and keep the default set by the preview box; for example,
     * PROXY_PUSH with the box unchecked gives PUSH_WITHOUT_DOWNLOAD.
     */
    public final MailAccount.FetchMode toFetchMode(PushOption pushOption) {
        MailAccount.FetchMode mode = previewCheckBox.isChecked() ? MailAccount.FetchMode.PUSH : MailAccount.FetchMode.PUSH_WITHOUT_DOWNLOAD;
        switch (pushOption) {
            case FETCH: {
                mode = MailAccount.FetchMode.POLL;
                break;
            }
            case NO_PUSH: {
                mode = MailAccount.FetchMode.NO_PUSH;
                break;
            }
            case MANUAL: {
                mode = MailAccount.FetchMode.MANUAL;
                break;
            }
        }
        return mode;
    }

    /**
     * A null preference or group makes this a no-op.
     */
    public final void addOrRemovePreference(ListPreference preference,
                                       boolean available, PreferenceGroup group) {
        if (preference == null || group == null) {
            return;
        }

        if (available) {
            group.addPreference(preference);
        } else {
            group.removePreference(preference);
        }
    }

    /**
     * Sets pushOption from the radio's key, checks that radio (matched by identity) and unchecks
     * every other radio child, then shows the frequency list only for the fetch key; this key test
     * is case-sensitive, unlike fromKey.
     */
    public final void selectRadioOption(PreferenceCategory category, RadioButtonPreference preference) {
        String key = preference.getKey();
        pushOption = PushOption.fromKey(key);

        for (int i = 0; i < category.getPreferenceCount(); i++) {
            Preference pref = category.getPreference(i);
            if (pref instanceof RadioButtonPreference) {
                RadioButtonPreference radio = (RadioButtonPreference) pref;
                if (radio != preference) {
                    radio.setChecked(false);
                } else {
                    radio.setChecked(true);
                }
            }
        }
        addOrRemovePreference(frequencyPref, key.equals(PushOption.FETCH.getKey()), category);
    }

    /**
     * The account's frequency in minutes must be one of entryValues, because findIndexOfValue
     * otherwise returns -1 and entries[-1] throws ArrayIndexOutOfBoundsException. Example: a
     * stored 15 becomes the value "15", and its index selects the summary label at the same
     * position.
     */
    public final void setupFrequencyPreference(ListPreference pref, String[] entries, String[] entryValues) {
        StringResolver strings = StringResolver.getInstance();
        pref.setOnPreferenceChangeListener(new FrequencyChangeListener(entries));
        pref.setEntries(entries);
        pref.setEntryValues(entryValues);
        pref.setValue(String.valueOf(account.getFetchFrequencyMins()));
        pref.setSummary(entries[pref.findIndexOfValue(pref.getValue())]);
        pref.setTitle(strings.getString("settings_fetch_frequency_data", R.string.settings_fetch_frequency_data));
    }

    /**
     * Maps a stored mode to a radio key: both push modes become proxy_push when cloud push is
     * configured and push otherwise, and POLL becomes fetch and also shows the frequency list.
     * Category must hold a RadioButtonPreference with that key, because the findPreference result
     * is passed on as is.
     */
    public final void selectFetchMode(PreferenceCategory category, MailAccount.FetchMode fetchMode) {
        String key = PushOption.PUSH.getKey();
        boolean showFrequency = false;
        switch (fetchMode) {
            case PUSH:
            case PUSH_WITHOUT_DOWNLOAD: {
                key = account.isCloudPushConfigured() ? PushOption.PROXY_PUSH.getKey() : PushOption.PUSH.getKey();
                break;
            }
            case POLL: {
                key = PushOption.FETCH.getKey();
                showFrequency = true;
                break;
            }
            case NO_PUSH: {
                key = PushOption.NO_PUSH.getKey();
                break;
            }
            case MANUAL: {
                key = PushOption.MANUAL.getKey();
                break;
            }
        }
        RadioButtonPreference preference = (RadioButtonPreference) category.findPreference(key);
        selectRadioOption(category, preference);
        // Gives the same result that selectRadioOption already reached from the same key, since
        // showFrequency is true only for the fetch key.
        addOrRemovePreference(frequencyPref, showFrequency, category);
    }

    /**
     * Only the direct-push and fetch texts take the extra tip, which stays empty unless instant
     * push is supported; direct push also gets the app name as its first format argument.
     */
    public final String buildDescription() {
        String result = null;
        String extra = "";
        if (UiUtils.isInstantPushSupported(account)) {
            extra = strings.getString("push_options_description_instant_push_supported_extra_tip", R.string.push_options_description_instant_push_supported_extra_tip);
        }
        switch (pushOption) {
            case PUSH:
                result = strings.getFormattedString("push_options_description_direct_push", R.string.push_options_description_direct_push, strings.getString("app_name", R.string.app_name), extra);
                break;
            case PROXY_PUSH:
                result = strings.getString("push_options_description_proxy_push", R.string.push_options_description_proxy_push);
                break;
            case FETCH:
                result = strings.getFormattedString("push_options_description_fetch", R.string.push_options_description_fetch, extra);
                break;
            case NO_PUSH:
                result = strings.getString("push_options_description_no_push", R.string.push_options_description_no_push);
                break;
            case MANUAL:
                result = strings.getString("push_options_description_manual", R.string.push_options_description_manual);
                break;
        }
        return result;
    }

    /**
     * Returns true when the fetch mode, the cloud-push flag or the frequency differs from what the
     * account held; PUSH_WITHOUT_DOWNLOAD is stored as PUSH plus the push-without-download flag.
     * Example: account on PUSH with the flag off, option PUSH, box unchecked: fetch becomes PUSH
     * and wasPushModeChanged is true because the flag was off. The result still stays false unless
     * the proxy flag or the frequency changed, yet device settings are marked for sending and
     * client settings are still pushed.
     */
    public boolean saveSettings() {
        MailAccount.FetchMode fetch = toFetchMode(pushOption);
        boolean savePushAsProxyPush = pushOption.equals(PushOption.PROXY_PUSH);

        // Holds the newly chosen frequency read from the list; a non-numeric value throws
        // NumberFormatException.
        int prevFrequency = Integer.valueOf(frequencyPref.getValue());
        boolean wasPushModeChanged = false;
        boolean wasPushProxyModeChanged = false;
        boolean wasFetchFrequencyModeChanged = false;

        if (fetch == MailAccount.FetchMode.PUSH_WITHOUT_DOWNLOAD) {
            fetch = MailAccount.FetchMode.valueOf(MailAccount.FetchMode.PUSH.name());
            if (account.getFetchMode() != fetch || !account.isPushWithoutDownload()) {
                wasPushModeChanged = true;
            }
            account.setPushWithoutDownload(true);
        } else {
            if (account.getFetchMode() != fetch
                    || (fetch == MailAccount.FetchMode.PUSH && account.isPushWithoutDownload())) {
                wasPushModeChanged = true;
            }
            account.setPushWithoutDownload(false);
        }
        // A change in the proxy choice always marks device settings for sending.
        if (account.isCloudPushConfigured() != savePushAsProxyPush) {
            wasPushProxyModeChanged = true;
            account.shouldSendDeviceSettings = true;
        }
        if (prevFrequency != account.getFetchFrequencyMins()) {
            wasFetchFrequencyModeChanged = true;
        }

        boolean result = false;
        // The account still holds its old values at this point, so previousFetchMode records the
        // stored state from before the writes below.
        if (fetch != account.getFetchMode() || savePushAsProxyPush != account.isCloudPushConfigured() || wasFetchFrequencyModeChanged) {
            result = true;
            account.shouldSendDeviceSettings = true;
            Map<String, String> newFetchMode = new HashMap<>();
            newFetchMode.put("fetch_mode_str", fetch.getLabel());
            newFetchMode.put("fetch_mode_num", Integer.toString(fetch.ordinal()));
            newFetchMode.put("fetch_frequency_mins", Integer.toString(prevFrequency));

            Map<String, String> previousFetchMode = new HashMap<>();
            previousFetchMode.put("fetch_mode_str", account.getFetchMode().getLabel());
            previousFetchMode.put("fetch_mode_num", Integer.toString(account.getFetchMode().ordinal()));
            previousFetchMode.put("fetch_frequency_mins", Integer.toString(account.getFetchFrequencyMins()));

            AnalyticsLogger.reportFetchModeSettingChanged(account, newFetchMode, previousFetchMode);
        }

        if (wasPushModeChanged) {
            account.shouldSendDeviceSettings = true;
        }
        // The old mode is saved as the previous mode before it is replaced.
        account.setPrevFetchMode(account.getFetchMode());
        account.setCloudPushEnabled(savePushAsProxyPush);
        account.setFetchMode(fetch);
        account.setFetchFrequencyMins(prevFrequency);
        // The flag ends up following the preview box for every option, replacing the value set in
        // the branches above.
        account.setPushWithoutDownload(!previewCheckBox.isChecked());

        // Reports only when "push mode needed" differs from "push currently active".
        boolean needsPushMode = account.needsPushMode();
        if (needsPushMode != account.isPushActiveMode()) {
            AnalyticsLogger.reportPushProxyClient(account, needsPushMode);
        }
        // Notifications are updated only after a push or proxy change; the flag passed is true
        // when push is needed but not yet active.
        if (wasPushModeChanged || wasPushProxyModeChanged) {
            InfraBridge.modifyAccountNotifications(account, account.needsPushMode() && !account.isPushActiveMode());
        }
        // Client settings are pushed for a mode or frequency change, but not for a proxy-only
        // change.
        if (wasPushModeChanged || wasFetchFrequencyModeChanged) {
            InfraBridge.setClientSettings();
        }

        return result;
    }

}
