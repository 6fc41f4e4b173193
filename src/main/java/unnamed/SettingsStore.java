package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belroria.blue.BluePreferences;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers the settings this device shares with the user's other devices into one JSON text:
 * {"globalSettings": {...}, "accountSettings": {"accounts": {email: {...}}}}. prepare reads the
 * global part, collect adds one entry per account, toJson writes both.
 */
public class SettingsStore {

    /** The settings of each account, by email, as collected. */
    public static final Map<String, JSONObject> entries = new LinkedHashMap<>();

    /** The global settings read by prepare. */
    public static JSONObject globalSettings = new JSONObject();

    /**
     * Reads the global settings last saved in prefs; unreadable text counts as none.
     */
    public static synchronized void prepare(Context context, SharedPreferences prefs) {
        globalSettings = parse(prefs.getString("saved_global_settings", null));
    }

    /**
     * Adds an entry for each account: the settings last saved for it, with its current
     * description and colour.
     */
    public static synchronized void collect(Context context, SharedPreferences prefs) {
        List<MailAccount> accounts = BluePreferences.getInstance(context).getAccounts();
        if (accounts == null) {
            return;
        }
        for (MailAccount account : accounts) {
            String email = account.getEmail();
            if (email == null) {
                continue;
            }
            JSONObject settings = parse(prefs.getString(email + "_saved_account_settings", null));
            try {
                settings.put("emailAddress", email);
                if (account.getDescription() != null) {
                    settings.put("description", account.getDescription());
                }
                settings.put("color", String.format("#%06X", account.getChipColor() & 0xFFFFFF));
            } catch (JSONException ignored) {
            }
            entries.put(email, settings);
        }
    }

    /**
     * The global settings and the collected account entries as one JSON text.
     */
    public static synchronized String toJson(Context context, SharedPreferences prefs) {
        try {
            JSONObject accounts = new JSONObject();
            for (Map.Entry<String, JSONObject> entry : entries.entrySet()) {
                accounts.put(entry.getKey(), entry.getValue());
            }
            JSONObject accountSettings = new JSONObject();
            accountSettings.put("accounts", accounts);
            JSONObject all = new JSONObject();
            all.put("globalSettings", globalSettings);
            all.put("accountSettings", accountSettings);
            return all.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject parse(String json) {
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }
}
