/*
 * Drives a contacts web page inside one shared WebView. It loads the page, builds a JavaScript
 * init script from the stored mail accounts, theme and localized strings, and runs or queues
 * scripts against the page through evaluateOrQueue. Script building runs on the RxJava io
 * scheduler and results are delivered on the Android main thread. The page calls back through
 * ContactsJsInterface, whose contact handlers wrap InfraBridge calls in OpCommand subclasses.
 * Shared state lives on the single INSTANCE: the view, the selected and last visited account ids,
 * and the bridge, and webView stays null until initWebView runs.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.webview.react_component.ComponentCustomWebView;

import com.google.gson.Gson;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsWebController extends WebViewLoader {

    /**
     * The instance reached by getInstance and by the bridge handlers; all page state below is read
     * from it.
     */
    public static final ContactsWebController INSTANCE = new ContactsWebController();
    /**
     * Static and set only once, by the first loadContacts whose sync check passes. It is set
     * before the sync runs, so a sync that throws is not tried again while this class stays
     * loaded.
     */
    public static boolean initialized = false;

    public static ContactsWebController getInstance() {
        return INSTANCE;
    }

    public ComponentCustomWebView webView;
    /**
     * Id whose init script may still run. loadContacts overwrites it, and pushSelectedUser acts
     * only for an id equal to it.
     */
    public String selectedUserId = "0";
    /**
     * Account passed to the last loadContacts; reloadContacts rebuilds for it and
     * showAccountPicker compares it with "unified".
     */
    public String lastVisitedAccount = null;
    public ContactsJsInterface jsInterface;

    /**
     * Loads the page, then builds its init script on the io scheduler and runs it only if no newer
     * load has changed selectedUserId in the meantime.
     */
    public void loadContacts(Context context, final String accountId) {
        lastVisitedAccount = accountId;
        loadPageSynchronous(context, webView, getJsBridge(), "contacts", "contacts_index.html");
        selectedUserId = accountId;
        // If buildScript returns null the Maybe completes empty, so onSuccess is not called and no
        // script runs.
        Maybe.fromCallable(() -> {
            if (!initialized) {
                if (UiUtils.canSync(AppContext.get())) {
                    initialized = true;
                    // Reads selectedUserId when the callable runs, not accountId; a later
                    // loadContacts may already have changed it.
                    MailAccount account = BluePreferences.getPreferences(AppContext.get())
                            .getAccount(this.selectedUserId);
                    getInstance().persistAccount(account);
                }
            }
            // Built for the id passed in, whether or not the sync block ran.
            return buildScript(accountId);
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new MaybeObserver<String>() {
                    // Errors from the sync or from script building are swallowed, and the page
                    // gets no init script.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSuccess(String script) {
                        // Drops a stale script: after loadContacts("a") and then
                        // loadContacts("b"), the script for a arrives when selectedUserId is
                        // already "b" and is not run.
                        if (accountId.equals(selectedUserId)) {
                            runJs(script);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable handle) {
                    }
                });
    }

    public void initWebView(Context context) {
        // Creates the view once; later calls keep the first view and ignore the new context.
        if (webView == null) {
            webView = new ComponentCustomWebView(context);
        }
    }

    public void persistAccount(MailAccount account) {
        // Always passes true to syncPeople and runs on the caller's thread, which is the io thread
        // when called from loadContacts.
        RecipientLoader.syncPeople(account, AppContext.get(), true);
    }

    public void normalizeSource(final ApiResponse2 response) {
        // Plain text replace on the raw body: {"source":"phonebook"} becomes
        // {"source":"phone_book"}. A form with spaces around the colon is not matched, and a null
        // body throws.
        response.body = response.body.replace("source\":\"phonebook", "source\":\"phone_book");
    }

    /**
     * Has an effect only when the account's infra id equals selectedUserId, because
     * pushSelectedUser checks that; an unknown uuid does nothing.
     */
    public void selectAccount(String uuid) {
        MailAccount account =
                BluePreferences.getPreferences(AppContext.get()).findAccount(uuid);
        if (null != account) {
            pushSelectedUser(account.getInfraAccountId());
        }
    }

    public void showAccountPicker() {
        // Full list with the unified entry; the dialog items below skip unified accounts, but the
        // click handler searches this full list.
        final List<MailAccount> accountNames = BluePreferences.getDefault().getAccounts();
        final List<String> accounts = new ArrayList<>();
        for (int i = 0; i < accountNames.size(); i++) {
            if (!accountNames.get(i).isUnifiedAccount()) {
                accounts.add(accountNames.get(i).getDisplayName());
            }
        }
        final CharSequence[] charSequenceItems = new CharSequence[accounts.size()];
        for (int i = 0; i < accounts.size(); i++) {
            charSequenceItems[i] = (CharSequence) accounts.get(i);
        }
        // Needs the activity set on the bridge through setActivity. The builder is made even when
        // the page path below is taken instead.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getJsBridge().activity);
        builder.setItems(
                charSequenceItems,
                (dialog, item) -> {
                    // Items are matched back by display name, so when two accounts share a name
                    // the first one in the list is used.
                    final String val = (String) charSequenceItems[item];
                    for (int j = 0; j < accountNames.size(); j++) {
                        if (val.equals(accountNames.get(j).getDisplayName())) {
                            final int index = j;
                            // Builds with the account's uuid and hands the result to
                            // ContactsCallback, which has no stale check.
                            Maybe.fromCallable(() -> buildScript(accountNames.get(index).getUuid()))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new ContactsCallback());
                            return;
                        }
                    }
                });
        Logger4.log("PrevLastVisitedAccount %s", lastVisitedAccount);
        // When a real account was last visited the page handles the create action itself; the
        // dialog shows only for the unified view or before any load.
        if (lastVisitedAccount != null && !lastVisitedAccount.equals("unified")) {
            evaluateOrQueue(webView, "window.handleCreateClick()");
        } else {
            builder.show();
        }
    }

    /**
     * Example: with selectedUserId "7", pushSelectedUser("7") queues
     * window.contacts.selectedUserId = '7';window.contacts.refetchData(); any other id queues
     * nothing. A null id throws.
     */
    public final void pushSelectedUser(String infraAccountId) {
        StringBuilder builder = new StringBuilder();
        if (infraAccountId.equals(this.selectedUserId)) {
            builder.append("window.contacts.selectedUserId = '")
                    .append(infraAccountId)
                    .append("';")
                    .append("window.contacts.refetchData();");
            evaluateOrQueue(webView, builder.toString());
        }
    }

    public void onAccountChanged(MailAccount account) {
        // pushSelectedUser receives selectedUserId itself, so its equality check passes unless
        // that field is null.
        if (account != null) persistAccount(account);
        pushSelectedUser(selectedUserId);
    }

    /**
     * Rebuilds for lastVisitedAccount and runs the result without the stale check that
     * loadContacts applies.
     */
    public void reloadContacts() {
        Maybe.fromCallable(() -> this.buildScript(lastVisitedAccount))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new MaybeObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSuccess(String script) {
                        runJs(script);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable handle) {
                    }
                });
    }


    @Override
    public void onPageReady(WebView webView, String url) {
        // Ignores the view passed in and reports the stored view to onViewLoaded.
        this.onViewLoaded(this.webView);
    }

    @Override
    public void evaluateScript(String c) {
        this.evaluateOrQueue(webView, c);
    }

    /**
     * Serializes each account's data object with Gson, parses it back into a JSONObject and adds a
     * color key. Accounts without an infra account are left out, and a parse failure returns null.
     */
    public final JSONArray buildAccountsJson() {
        Gson serializer = new Gson();
        JSONArray formattedAccounts = new JSONArray();
        List<MailAccount> accounts =
                BluePreferences.getPreferences(AppContext.get()).getAccounts();
        try {
            for (MailAccount a : accounts) {
                InfraAccount ia = a.getInfraAccount();

                if (ia != null) {
                    JSONObject json = new JSONObject(serializer.toJson(ia.getAccountDataObject()));
                    // normalizeColor gives back the same int, and toHexString yields eight digits
                    // when alpha is nonzero.
                    String colorString = Integer.toHexString(normalizeColor(a.getChipColor()));
                    // Keeps the last six digits and drops alpha: 0xFF3366CC gives ff3366cc, then
                    // #3366cc.
                    String maxHex = "#" + colorString.substring(colorString.length() - 6);
                    Logger4.log("Hexis %s", maxHex);
                    json.put("color", maxHex);
                    formattedAccounts.put(json);
                }
            }
            Logger4.log("RetVal is %s", formattedAccounts.toString());
            return formattedAccounts;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null when no "unified" account is stored, when it has no infra account, or when the Gson
     * output fails to parse.
     */
    public final JSONObject buildUnifiedAccountJson() {
        Gson serializer = new Gson();
        MailAccount unifiedAccount =
                BluePreferences.getPreferences(AppContext.get()).getAccount("unified");
        JSONObject json = null;
        try {
            if (unifiedAccount != null) {
                InfraAccount ia = unifiedAccount.getInfraAccount();
                if (ia != null) {
                    json = new JSONObject(serializer.toJson(ia.getAccountDataObject()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * With showTabs false the result holds hasChat false, hasTeam false, showTabs false and
     * viewType "groups"; true gives viewType "tabs".
     */
    public final String buildConfigJson(boolean showTabs) {
        JSONObject json = new JSONObject();

        try {
            json.put("hasChat", false);
            json.put("hasTeam", false);
            json.put("showTabs", showTabs);
            json.put("viewType", showTabs ? "tabs" : "groups");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Maps page keys to strings from StringResolver, each looked up by a name and an R.string id.
     * Returns null if any put throws.
     */
    public final JSONObject buildTranslationsJson() {
        final StringResolver r = StringResolver.getInstance();

        try {
            // put replaces an earlier value for the same key, so account_edit_description ends up
            // with the description_label string, and the repeated
            // contact_info_hide_in_auto_complete entry changes nothing.
            return new JSONObject()
                    .put(
                            "search_contacts",
                            r.getString("search_contact_hint", R.string.search_contact_hint))
                    .put(
                            "hide_in_autocomplete",
                            r.getString("hide_in_autocomplete", R.string.hide_in_autocomplete))
                    .put(
                            "show_in_autocomplete",
                            r.getString("show_in_autocomplete", R.string.show_in_autocomplete))
                    .put(
                            "account_edit_name",
                            r.getString("account_edit_name", R.string.account_edit_name))
                    .put(
                            "account_edit_description",
                            r.getString(
                                    "account_edit_description",
                                    R.string.account_edit_description))
                    .put(
                            "create_contact",
                            r.getString("create_contact", R.string.create_contact))
                    .put(
                            "account_setup_incoming_username_label",
                            r.getString(
                                    "account_setup_incoming_username_label",
                                    R.string.account_setup_incoming_username_label))
                    .put(
                            "swipe_btn_contact_email",
                            r.getString("swipe_btn_contact_email", R.string.swipe_btn_contact_email))
                    .put(
                            "contact_info_hide_in_auto_complete",
                            r.getString(
                                    "contact_info_hide_in_auto_complete",
                                    R.string.contact_info_hide_in_auto_complete))
                    .put(
                            "contact_info_title",
                            r.getString("contact_info_title", R.string.contact_info_title))
                    .put(
                            "no_contacts_found",
                            r.getString("no_contacts_found", R.string.no_contacts_found))
                    // Additional translations
                    .put("save", r.getString("save", R.string.save_attachment))
                    .put("edit", r.getString("edit_label", R.string.edit_label))
                    .put(
                            "account_edit_description",
                            r.getString("description_label", R.string.description_label))
                    .put(
                            "email",
                            r.getString("contact_info_email_action", R.string.contact_info_email_action))
                    .put(
                            "contact_info_hide_in_auto_complete",
                            r.getString(
                                    "contact_info_hide_in_auto_complete",
                                    R.string.contact_info_hide_in_auto_complete))
                    .put("phones", r.getString("contact_phones", R.string.contact_phones))
                    .put(
                            "mobile",
                            r.getString(
                                    "account_setup_incoming_mobile_label",
                                    R.string.account_setup_incoming_mobile_label))
                    .put(
                            "work",
                            r.getString(
                                    "account_setup_names_account_name_hint",
                                    R.string.account_setup_names_account_name_hint))
                    .put("address", r.getString("address_spam_list_tab", R.string.address_spam_list_tab))
                    .put(
                            "country",
                            r.getString("sms_verify_country_filter", R.string.sms_verify_country_filter))
                    .put("state", r.getString("contact_state", R.string.contact_state))
                    .put("city", r.getString("city", R.string.contact_city))
                    .put("street", r.getString("street", R.string.contact_street))
                    .put("zip", r.getString("zip", R.string.contact_zip))
                    .put("remove", r.getString("remove", R.string.contact_remove));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When concatenated into the init script, a null here becomes translationsObject = null.
        return null;
    }

    /**
     * Splits an ARGB int into four floats in 0..1 and repacks them with packArgb. For each channel
     * c, c/255*255 plus 0.5 truncates back to c, so the value comes back unchanged.
     */
    public final int normalizeColor(int color) {
        float a = ((color >> 24) & 0xFF) / 255F;
        float r = ((color >> 16) & 0xFF) / 255F;
        float g = ((color >> 8) & 0xFF) / 255F;
        float b = (color & 0xFF) / 255F;
        return packArgb(a, r, g, b);
    }

    public final int packArgb(float alpha, float red, float green, float blue) {
        // Each channel is scaled to 0..255 and rounded by adding 0.5 before the cast: 0.2F gives
        // 51.5, then 51, which is 0x33. Inputs outside 0..1 are not clamped.
        return ((int) (alpha * 0xFF + 0.5F) << 24)
                | ((int) (red * 0xFF + 0.5F) << 16)
                | ((int) (green * 0xFF + 0.5F) << 8)
                | ((int) (blue * 0xFF + 0.5F));
    }

    public String buildScript(String accountId) {
        // Always builds with tabs and teams off.
        return buildInitScript(accountId, false);
    }

    public String buildInitScript(String accountId, boolean shouldShowTeams) {
        StringBuilder builder = new StringBuilder();
        String bar;
        // Picks the themeColor string from the ThemeSettings dark flag.
        if (ThemeSettings.getInstance().darkTheme) {
            bar = "dark";
        } else {
            bar = "light";
        }

        JSONArray accountsJSON = this.buildAccountsJson();
        JSONObject unifiedJson = this.buildUnifiedAccountJson();

        // Serialized before the unified entry is appended, so accountData lists only the real
        // accounts, while accountList also ends with the unified one when it exists.
        String accountData = accountsJSON.toString();
        if (unifiedJson != null) accountsJSON.put(unifiedJson);
        String accounts = accountsJSON.toString();

        try {
            // accountId is placed inside single quotes as it is, with no escaping.
            builder.append("window.contacts.themeColor = \"")
                    .append(bar)
                    .append("\";")
                    .append("window.contacts.accountList = ")
                    .append(accounts)
                    .append(";")
                    .append("window.contacts.accountData = ")
                    .append(accountData)
                    .append(";")
                    .append("window.contacts.config = ")
                    .append(this.buildConfigJson(shouldShowTeams))
                    .append(";")
                    .append("window.contacts.selectedUserId = '")
                    .append(accountId)
                    .append("';");

            // nativeBar is set to the opposite of shouldShowTeams.
            builder
                    .append("window.contacts.isModalOpen = false;")
                    .append("window.contacts.nativeBar = " + !shouldShowTeams + ";")
                    .append("window.contacts.shouldShowTeams = " + (shouldShowTeams) + ";");
            builder.append("window.contacts.showTabs = " + (shouldShowTeams) + ";");
            builder.append("window.contacts.isMobile = true;");
            builder.append("window.contacts.isAndroid = false;");

            // viewType is always 'groups' here, even when the config says tabs, and init() comes
            // last so it runs after every field above is set.
            builder
                    .append(
                            "window.contacts.translationsObject = "
                                    + this.buildTranslationsJson()
                                    + ";")
                    .append("window.contacts.viewType = 'groups'")
                    .append(";")
                    .append("window.contacts.init();");

            builder.toString();
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public ContactsJsInterface getJsBridge() {
        // Created on the first call and reused, so the page and showAccountPicker share one bridge
        // and its activity.
        return jsInterface == null ? jsInterface = new ContactsJsInterface() : jsInterface;
    }

    public WebView getWebView() {
        return this.webView;
    }

    public void runJs(String script) {
        evaluateOrQueue(webView, script);
    }

    public class ContactsJsInterface {

        public Activity activity;

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onClose() {
            // Delegates to onFinish, which has an empty body.
            this.onFinish();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onFinish() {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void contactsComponentError(String json) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openContactWindow(final String json) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void sendMessageTo(final String json) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openChat(final String json) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void getDontShowAgainData(final String json) {
            String message = "getDontShowAgainData: " + json;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void reAuth(final String json) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void setDontShowAgainData(final String json) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void createTeam(final String json) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showTeam(final String json) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onCancel(final String json) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void refetchData(final String json) {
        }

        @JavascriptInterface
        public void getAllContacts(final String json) {
            String message = "getAllContacts: " + json;
            // Each handler wraps its work in an OpCommand subclass; execute reads the request
            // fields from its JSONObject argument and returns the reply.
            new OpCommand(json) {
                @Override
                public Object execute(JSONObject object, String metadata) throws Exception {
                    // optString gives "" for a missing uid. Any id other than "unified" is looked
                    // up as an account and replaced by its infra id, or by null when it is not
                    // found; "unified" is passed on unchanged.
                    final String infraAccountId = object.optString("uid");
                    String accountId = infraAccountId;
                    if (!infraAccountId.equals("unified")) {
                        MailAccount account =
                                BluePreferences.getPreferences(AppContext.get()).findAccount(infraAccountId);
                        if (account != null) {
                            accountId = account.getInfraAccountId();
                        } else {
                            accountId = null;
                        }
                    }
                    // normalizeSource rewrites the raw body before it is returned.
                    ApiResponse2 response = InfraBridge.getAllContactsForAccount(accountId);
                    normalizeSource(response);
                    return response;
                }
            };
        }

        @JavascriptInterface
        public void getDynamicJidForEmail(final String json) {
            new OpCommand(json) {
                @Override
                public Object execute(JSONObject object, String metadata) throws Exception {
                    final String email = object.optString("content");
                    // Tries the user's own account jid first and falls back to the dynamic lookup
                    // on any status other than 200.
                    ApiResponse2 response = InfraBridge.getMyAccountJidFromEmail(email);
                    if (response.statusCode != 200) {
                        response = InfraBridge.getDynamicJidForEmail(email);
                    }
                    String userId = response.body;
                    // The reply carries the body under response and the status code under status,
                    // from whichever lookup ran last.
                    JSONObject obj = new JSONObject();
                    obj.put("response", userId);
                    obj.put("status", response.statusCode);
                    return obj;
                }
            };
        }

        @JavascriptInterface
        public void createContact(final String jsonV) {
            new OpCommand(jsonV) {
                @Override
                public Object execute(JSONObject object, String metadata) throws Exception {
                    final String uid = object.optString("uid");
                    final String contact = object.optString("contact");
                    ApiResponse2 response = InfraBridge.createContact(uid, contact);
                    // Reloads whatever the create call returned; the reload is scheduled on the io
                    // scheduler and does not hold back the reply.
                    getInstance().reloadContacts();
                    return response;
                }
            };
        }

        @JavascriptInterface
        public void updateContact(final String json) {
            new OpCommand(json) {
                @Override
                public Object execute(JSONObject object, String metadata) throws Exception {
                    String infraAccountId = object.optString("uid");
                    final String contact = object.optString("contact");
                    // For the unified view, the owner field in the contact JSON picks the account.
                    // A missing owner or a contact that is not JSON throws JSONException out of
                    // execute.
                    if (infraAccountId.equals("unified")) {
                        infraAccountId =
                                UiUtils.resolveOwner(new JSONObject(contact).getString("owner"));
                    }
                    // Only a 200 reply replaces the id; otherwise the original or resolved id is
                    // sent unchanged.
                    ApiResponse2 response2 = InfraBridge.getDynamicJidForEmail(infraAccountId);
                    if (response2.statusCode == 200) {
                        infraAccountId = response2.body;
                        // In Java, "\\\\" is two backslash characters: a\b becomes a\\b, while an
                        // id that already holds a double backslash is left alone.
                        if (!infraAccountId.contains("\\\\")) {
                            infraAccountId = infraAccountId.replace("\\", "\\\\");
                        }
                    }
                    return InfraBridge.updateContact(infraAccountId, contact);
                }
            };
        }

        @JavascriptInterface
        public void deleteContact(final String json) {
            new OpCommand(json) {
                @Override
                public Object execute(JSONObject object, String metadata) throws Exception {
                    final String contact = object.optString("contact");
                    String uid = object.optString("uid");
                    // Same doubling as updateContact, applied to uid directly without any lookup.
                    if (!uid.contains("\\\\")) {
                        uid = uid.replace("\\", "\\\\");
                    }
                    ApiResponse2 response = InfraBridge.deleteContact(uid, contact);
                    // The body is replaced with a success flag chosen only by whether error is
                    // null; a null response is returned as it is.
                    if (response != null) {
                        if (response.error == null) {
                            response.body = "{\"success\": true}";
                        } else {
                            response.body = "{\"success\": false}";
                        }
                    }
                    return response;
                }
            };
        }

        @JavascriptInterface
        public void uploadImageHelper(final String json) {
            new OpCommand(json) {
                @Override
                public Object execute(JSONObject object, String metadata) throws Exception {
                    // Returns the fixed text without reading the request.
                    return "{success:true}";
                }
            };
        }

    }

    /**
     * Runs any built script on success with no stale check; errors and empty results are ignored.
     */
    private class ContactsCallback implements MaybeObserver<String> {

        @Override
        public void onError(final Throwable throwable) {
        }

        @Override
        public void onSuccess(final String script) {
            runJs(script);
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onSubscribe(final Disposable handle) {
        }
    }

}
