/*
 * Reads sync settings from a Bundle and applies them. fromBundle tolerates a missing or
 * unparseable version, which becomes 1. apply hands the whole bundle to the versioned handler when
 * the version is above 1. Otherwise it updates the EWS new-sync flag, saves Blue's settings,
 * commits them, and then runs the legacy handler.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

public class SyncSettings {

    public int version;
    public int ewsSupportNewSync;
    public Bundle extras;

    public SyncSettings(int version, int ewsSupportNewSync, boolean supportSettings, Bundle extras) {
        this.version = version;
        this.ewsSupportNewSync = ewsSupportNewSync;
        this.extras = extras;
    }

    public static SyncSettings fromBundle(Bundle bundle) throws BundleParseException {
        String str;
        int version;
        try {
            // The version is read as a string. A missing key gives "1", "2" gives 2, and "abc"
            // falls back to 1.
            str = bundle.getString("version", Integer.toString(1));
            version = Integer.valueOf(str);
        } catch (NumberFormatException e) {
            version = 1;
        } catch (Exception e) {
            version = 1;
        }
        // -1 marks the key as absent, and apply then leaves the flag untouched.
        int ewsSupportNewSync = bundle.getInt("ews_support_new_sync", -1);
        boolean support = bundle.getBoolean("sync_settings", false);
        return new SyncSettings(version, ewsSupportNewSync, support, bundle);
    }

    public static boolean isSyncSettingsKey(String key) {
        return "sync_settings".equals(key);
    }

    public void apply() throws MessagingException {
        // Newer versions skip every local update below.
        if (version > 1) {
            AnalyticsLogger.applyVersionedSettings(extras);
            return;
        }

        // Only 1 and 0 change the flag. Any other value, including -1, keeps it, but the settings
        // are still saved.
        if (ewsSupportNewSync == 1) {
            Blue.setSupportEWSNewSync(true);
        } else if (ewsSupportNewSync == 0) {
            Blue.setSupportEWSNewSync(false);
        }

        BluePreferences model = BluePreferences.getPreferences(AppContext.getContext());
        SharedPreferences prefs = model.getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        Blue.save(editor);

        // commit writes synchronously before the legacy handler runs.
        editor.commit();

        AnalyticsLogger.applyLegacySettings(extras);
    }
}
