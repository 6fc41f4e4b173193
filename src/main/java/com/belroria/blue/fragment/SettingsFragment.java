package com.belroria.blue.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.service.MailService;

import java.util.List;

import unnamed.AccountSettingsSync;
import unnamed.AppContext;
import unnamed.MailAccount;

/**
 * The settings screens. What follows a save of account or global settings is done here: the
 * settings go to the server, and when the mail checks may have changed they are set going again.
 */
public class SettingsFragment extends Fragment {

    /**
     * Called after the accounts were committed. With restartMailChecks set, the mail service starts
     * again with the new check settings.
     */
    public static void onAccountsSaved(List<MailAccount> accounts, BluePreferences preferences, boolean restartMailChecks) {
        AccountSettingsSync.syncAll();
        if (restartMailChecks) {
            Context context = AppContext.get();
            MailService.actionStart(context, null);
        }
    }

    /**
     * Called after the global settings were committed.
     */
    public static void onGlobalSettingsSaved(BluePreferences preferences) {
        AccountSettingsSync.syncAll();
    }
}
