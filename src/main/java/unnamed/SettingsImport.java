/*
 * Carries a settings Bundle and its format version, and applies them to the app. fromBundle reads
 * the version from the bundle's "version" string. apply only reports versions above 2. Otherwise
 * it may enable phone verification and may reload inbound contacts, then schedules a device-update
 * check on the reauth executor and reports the push.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

public class SettingsImport {
    public int version;
    public Bundle settings;

    public SettingsImport(int version, Bundle settings) {
        this.version = version;
        this.settings = settings;
    }

    public static SettingsImport fromBundle(Bundle bundle) throws BundleParseException {
        int version;
        try {
            // A missing key yields the default "2", and a non-numeric string throws and is caught,
            // so a bad version also falls back to 2 instead of failing the import.
            version = Integer.valueOf(bundle.getString("version", Integer.toString(2)));
        } catch (Exception e) {
            version = 2;
        }

        return new SettingsImport(version, bundle);
    }

    public static boolean isSyncAccount(final String type) {
        return "sync_account".equals(type);
    }

    public void apply() throws MessagingException {
        if (version > 2) {
            AnalyticsLogger.reportSystemPushWrongVersion(settings);
            return;
        }

        final String sendInbound;
        try {
            // Enable SMS verification if requested.
            if (settings.getBoolean("enable_sms_settings")) {
                SharedPreferences.Editor editor = BluePreferences.getInstance(AppContext.getContext()).getSharedPreferences().edit();
                // Enable phone verify.
                Blue.setEnablePhoneVerify(true);
                Blue.save(editor);
                // commit writes synchronously, so the flag is stored before apply continues.
                editor.commit();
            }
            sendInbound = settings.getString("send_inbound");
            // send_inbound is a string, so only a case-insensitive "true" triggers the reload.
            if (sendInbound != null && Boolean.parseBoolean(sendInbound)) {
                BluePreferences preferences = BluePreferences.getInstance(AppContext.getContext());
                InboundContactCache.getInstance().flushPendingToProvider();
                InboundContactCache.getInstance().loadContactsInternal(preferences, true, true);
            }
        } catch (Exception ex) {
            // Failures in either step are reported and swallowed, so the reauth check and the
            // analytics report below still run.
            Blue.notifyException(ex, null);
        }

        AccountReauthHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AccountReauthHelper.needsDeviceUpdate(
                        BluePreferences.getInstance(AppContext.getContext()));
            }
        });

        AnalyticsLogger.reportSyncAccountsPushReceived(settings);
    }
}
