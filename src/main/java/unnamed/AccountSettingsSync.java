/*
 * Applies settings JSON from a sync service to local mail accounts and to app-wide preferences,
 * and compares, filters and groups such payloads. fetchAndApplySettings asks SettingsSync for one
 * category of settings. Its listener parses the body and passes it to applyGlobalSettings and/or
 * applyAccountSettings. It posts a sticky Toggle event when the body differs from the copy saved
 * before, then acknowledges the message. Both apply methods store the raw JSON in shared
 * preferences, under "saved_global_settings" or under the email plus "_saved_account_settings".
 * That stored copy is what the next fetch compares against. Most methods catch exceptions and then
 * do nothing or return null.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageList;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingsSync {

    /**
     * Gives false when either string is empty or cannot be parsed, so a missing earlier copy
     * always counts as different.
     */
    public static boolean sameJson(String first, String second) {
        return jsonEquals(first, second);
    }

    /**
     * Picks the account whose email equals "emailAddress". If several match, the last one wins; if
     * none match, it returns without storing anything. Each field changes only when its key is
     * present, and save persists the changes.
     */
    public static void applyAccountSettings(Context context, JSONObject settings) {
        BluePreferences prefs = BluePreferences.getInstance(context);

        try {
            List<MailAccount> accounts = BluePreferences.getInstance(context).getAccounts();

            MailAccount appliedOnAccount = null;
            for (MailAccount account : accounts) {
                // getString throws JSONException when "emailAddress" is missing, so the catch
                // below ends the method with nothing changed.
                if (account.getEmail().equals(settings.getString("emailAddress"))) {
                    appliedOnAccount = account;
                }
            }

            if (appliedOnAccount == null) return;

            // This is stored before any field is applied. A later JSONException therefore leaves
            // the new copy saved while the account itself is not saved.
            prefs.getSharedPreferences().edit().putString(
                    appliedOnAccount.getEmail() + "_saved_account_settings",
                    settings.toString()).commit();

            if (settings.has("name")) appliedOnAccount.setName(settings.getString("name"));

            if (settings.has("description")) appliedOnAccount.setDescription(settings.getString("description"));

            if (settings.has("color")) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot read;
                // this catch only takes JSONException, so that error goes to the caller.
                appliedOnAccount.setChipColor(Color.parseColor(settings.getString("color")));
            }
            if (settings.has("image")) {
                appliedOnAccount.setAvatarLink(settings.getString("image"));
            }

            // This runs after "image", so when both keys are present the "avatar" value wins.
            if (settings.has("avatar")) {
                appliedOnAccount.setAvatarLink(settings.getString("avatar"));
            }

            // true maps to ALWAYS and false to NEVER; no other picture mode is set from here.
            if (settings.has("settings_show_pictures")) {
                appliedOnAccount.setShowPicturesMode(
                        settings.getBoolean("settings_show_pictures") ? MailAccount.PictureMode.ALWAYS : MailAccount.PictureMode.NEVER
                );
            }

            if (settings.has("calendar_url")) {
                appliedOnAccount.setCalendarSyncUri(settings.optString("calendar_url"));
            }

            if (settings.has("settings_mark_message_read_on_view")) {
                // optBoolean falls back to true when the value cannot be read as a boolean.
                appliedOnAccount.setMarkMessageAsReadOnView(settings.optBoolean("settings_mark_message_read_on_view", true));
            }

            appliedOnAccount.save(prefs);
        } catch (JSONException e) {

        }
    }

    /**
     * Stores the raw JSON first, then applies each known key in turn; any exception stops the
     * remaining steps without notice.
     */
    public static void applyGlobalSettings(JSONObject settings) {

        try {
            Context context = AppContext.get();
            BluePreferences prefs = BluePreferences.getInstance(context);

            prefs.getSharedPreferences().edit().putString("saved_global_settings", settings.toString()).commit();

            List<MailAccount> accounts = prefs.getAccounts();

            if (settings.has("firstDayOfWeek")) {
                int firstDayOfWeek = settings.optInt("firstDayOfWeek");
                SharedPreferences prefs2 = CalendarPrefs.getPreferences(context);
                // Stored as text, one higher than the received number; for example 0 is saved as
                // "1".
                prefs2.edit().putString("preferences_week_start_day", String.valueOf((firstDayOfWeek + 1))).commit();
            }

            // Maps each local email to its list index, then reads the requested order. Reading
            // stops at the first unknown email or error, so only the matching prefix is saved. For
            // example, accounts [a,b,c] with ordered ["c","x","a"] save [c]. If the value is not
            // an array, ordered is null and the outer catch skips every later setting.
            if (settings.has("ordered_accounts")) {
                Map<String, Integer> emailRefs = new HashMap<>();
                int c = 0;
                for (MailAccount acc : accounts) {
                    emailRefs.put(acc.getEmail(), c);
                    c++;
                }
                JSONArray ordered = settings.optJSONArray("ordered_accounts");
                List<MailAccount> newOrder = new ArrayList<MailAccount>();
                for (int i = 0; i < ordered.length(); i++) {
                    try {
                        String accountEmail = ordered.getString(i);
                        if (!emailRefs.containsKey(accountEmail)) break;

                        Integer pos = emailRefs.get(accountEmail);
                        newOrder.add(accounts.get(pos));
                    } catch (Exception e) {
                        break;
                    }
                }
                prefs.saveAccountOrder(newOrder);
            }

            if (settings.has("dateFormat")) {
                // 1 selects RELATIVE; any other integer selects ABSOLUTE.
                Blue.DateFormatE newFormat = settings.getInt("dateFormat") == 1 ? Blue.DateFormatE.RELATIVE : Blue.DateFormatE.ABSOLUTE;
                if (newFormat != Blue.getDateFormat()) {
                    Blue.setDateFormat(newFormat);
                    // The cache of formatted dates is cleared only when the format really changes,
                    // so existing entries match the new format.
                    Blue.mDatesCache.clear();
                }
            }

            if (settings.has("global_confirm_before_deleting")) {
                Blue.setShowDeleteConfirm(settings.getBoolean("global_confirm_before_deleting"));
            }

            if (settings.has("disableConvs")) {
                // The flag is inverted: disableConvs true turns conversations off.
                Blue.setShowConversations(!settings.getBoolean("disableConvs"));
            }

            if (settings.has("global_sort_conversation")) {
                // 0 selects ConversationSort.values()[1]; any other value selects values()[0].
                int index = settings.getInt("global_sort_conversation") == 0 ? 1 : 0;
                Blue.setConversationSort(MessageList.ConversationSort.values()[index]);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Parses both strings as JSON objects and compares their serialised forms, so differences only
     * in whitespace still count as equal. A JSON array or invalid text gives false.
     */
    public static boolean jsonEquals(String json1, String json2) {
        if (StringUtils.isEmpty(json1) || StringUtils.isEmpty(json2)) {
            return false;
        }
        try {
            JSONObject o1 = new JSONObject(json1);
            JSONObject o2 = new JSONObject(json2);
            return o1.toString().equals(o2.toString());
        } catch (JSONException e) {
            return false;
        }
    }

    public static Map<String, String> buildActionMap() {
        Map<String, String> map = new HashMap<>();
        map.put("more", "MORE");
        map.put("done-undone", "DONE");
        map.put("read-unread", "READ");
        map.put("archive", "ARCHIVE");
        map.put("delete", "DELETE");
        map.put("reply_all", "REPLY_ALL");
        map.put("reply", "REPLY");
        map.put("forward", "FORWARD");
        map.put("move", "MOVE");
        map.put("star-unstar", "STAR");
        map.put("quick_reply", "QUICK_REPLY");
        map.put("next-prev", "NEXT_PREV");
        map.put("print", "PRINT");
        map.put("show_original", "SHOW_ORIGINAL");
        map.put("mark-all", "MARK_ALL");
        map.put("configure-menu", "CONFIGURE");
        map.put("snooze-default", "LATER_DEFAULT");
        return map;
    }

    public static void syncAll() {
        SettingsSync.requestAllSettings(null);
    }

    public static void syncAllWith(HttpClient2.ResponseListener listener) {
        SettingsSync.requestAllSettings(listener);
    }

    public static void fetchSettings(HttpClient2.ResponseListener listener, String type, String email, int uid) {
        SettingsSync.requestSettings(listener, type, email, uid);
    }

    /**
     * Keeps items in category "globalSettings" whose uid differs from the current user's, and
     * returns them as a JSON array string; any parse error returns null.
     */
    public static String filterGlobalSettings(String json) {
        JSONArray settings = new JSONArray();
        try {
            JSONArray response = new JSONArray(json);
            int uid = Blue.getBlueUserId();
            for (int i = 0; i < response.length(); i++) {
                JSONObject item = response.getJSONObject(i);
                String group = item.optString("category");
                // getInt runs before the category test, so an item of any category without "uid"
                // makes the whole call return null.
                if (uid != item.getInt("uid") && group.equals("globalSettings")) {
                    settings.put(item);
                }
            }

            return settings.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the full settings JSON and returns its accountSettings.accounts object, or null if
     * either level is missing or the build fails.
     */
    public static JSONObject loadAccountSettings(Context context) {
        try {
            String json = readSettingsJson(context);
            JSONObject settings = new JSONObject(json);
            return settings.getJSONObject("accountSettings").getJSONObject("accounts");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The shared static entries are cleared between prepare and collect, so the JSON holds only
     * what this call collects and not entries left from an earlier call.
     */
    public static String readSettingsJson(Context context) {
        final SharedPreferences syncPrefs2 = BluePreferences.getInstance(context).getSharedPreferences();
        SettingsStore.prepare(context, syncPrefs2);
        SettingsStore.entries.clear();
        SettingsStore.collect(context, syncPrefs2);
        return SettingsStore.toJson(context, syncPrefs2);
    }

    /**
     * Groups items into one JSON array string per uid, each copy keeping only uid, email and
     * category. For example, two items with uid 5 give {5: "[{..},{..}]"}. Items missing a field
     * are skipped; a body that is not an array returns null.
     */
    public static Map<Integer, String> groupByUid(String json) {
        Map<Integer, String> table = new HashMap<>();
        try {
            JSONArray array = new JSONArray(json);

            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);

                    int uid = obj.getInt("uid");
                    String email = obj.getString("email");
                    String category = obj.getString("category");

                    if (!table.containsKey(uid))
                        table.put(uid, new JSONArray().toString());

                    // The array is stored as a string, so each item parses it again, appends to it
                    // and writes it back.
                    JSONArray array2 = new JSONArray(table.get(uid));
                    JSONObject group = new JSONObject();
                    group.put("uid", uid);
                    group.put("email", email);
                    group.put("category", category);
                    array2.put(group);

                    table.put(uid, array2.toString());
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            return null;
        } catch (Throwable t) {

        }
        return table;
    }

    public static void pushAccount(MailAccount account) {
        try {
            // Only accounts with a positive registration id are pushed; the settings are loaded
            // again on each call and may be null.
            if (account != null && account.getUserRegAccountId() > 0) {
                JSONObject allSettings = loadAccountSettings(AppContext.get());
                sendAccount(null, AppContext.get(), account, allSettings);
            }
        } catch (Exception e) {

        }
    }

    public static void pushAllAccounts(Context context) {
        // Settings are loaded once and shared by every account in the loop; onSyncComplete runs
        // after all of them.
        List<MailAccount> accounts = Arrays.asList(BluePreferences.getInstance(context).getAccountsArray());

        JSONObject allSettings = loadAccountSettings(AppContext.get());

        for (MailAccount acc : accounts)
            sendAccount(null, AppContext.get(), acc, allSettings);

        onSyncComplete();
    }

    public static void sendAccount(HttpClient2.ResponseListener listener, Context context, MailAccount account, JSONObject allSettings) {

    }

    public static void onSyncComplete() {

    }

    static {
        buildActionMap();
    }

    /**
     * uid arrives as text; Integer.valueOf throws on non-numeric input, and the catch below then
     * skips the fetch silently.
     */
    public static void fetchAndApplySettings(String uid, final String category, String email, final String mhash, final String base64) {

        HttpClient2.ResponseListener bodyResultListener = new HttpClient2.ResponseListener() {
            @Override
            public void onResponse(int statusCode, String body, String error) {
                // Only an HTTP 200 response with a body is handled; any other response is ignored.
                if (statusCode == HttpURLConnection.HTTP_OK && body != null) {

                    try {
                        BluePreferences prefs = BluePreferences.getInstance(AppContext.get());

                        final Context context = AppContext.get();

                        final JSONObject settings = new JSONObject(body);

                        // This stays null for an unknown category, so sameJson returns false and
                        // the event is still posted.
                        String previousVersion = null;

                        // Global settings also go on to the per-account check below.
                        switch (category) {
                            case "globalSettings":
                                // Read before applyGlobalSettings, which overwrites this key. Had
                                // the order been reversed, the compare would always see the new
                                // body.
                                previousVersion = prefs.getSharedPreferences().getString("saved_global_settings", null);
                                applyGlobalSettings(settings);
                            case "accountSettings_auto":
                            case "accountSettings":
                                // With the fall-through, a global body that also carries
                                // "emailAddress" replaces previousVersion with that account's
                                // saved copy.
                                if (settings.has("emailAddress")) {
                                    String account = settings.optString("emailAddress");
                                    previousVersion = prefs.getSharedPreferences().getString(account + "_saved_account_settings", null);
                                    applyAccountSettings(context, settings);
                                }
                                break;
                        }

                        if (!sameJson(body, previousVersion)) {
                            Toggle evt = new Toggle();
                            evt.setEnabled(true);
                            // Posted as sticky, so subscribers that register later still receive
                            // the latest event.
                            EventBus.getDefault().postSticky(evt);
                        }

                        // Acknowledged even when nothing changed; skipped if parsing or applying
                        // throws.
                        SettingsSync.acknowledge(base64, mhash);
                    } catch (Exception e) {
                    }
                }
            }
        };

        try {
            fetchSettings(bodyResultListener, category, email, Integer.valueOf(uid));
        } catch (Exception e) {
        }
    }
}
