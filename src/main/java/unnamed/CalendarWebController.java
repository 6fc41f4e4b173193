/*
 * Drives a calendar page hosted in a single WebView: Java builds a JavaScript setup script from
 * account and preference data and sends it to the page, and the page calls back through the inner
 * bridge class to read and change events, contacts and calendar selections. The usual flow is
 * openCalendar, which loads the page, resolves the account and starts reloadCalendarData. That
 * method builds the payload on an IO thread and passes it to updateCalendarData on the main
 * thread. The controller and its bridge share the selected account id, the view mode and the
 * per-account calendar map. buildScript replaces that map each time it runs, and persistSelections
 * writes it to account storage.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.base.model.premium.PremiumManager;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.webview.react_component.ComponentCustomWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarWebController extends WebViewLoader {
    /**
     * Process-wide singleton. Its field initializers run when the class loads, so viewMode starts
     * from the default view preference at that point.
     */
    public static final CalendarWebController INSTANCE = new CalendarWebController();

    /**
     * Created lazily by createWebView and reused after that. resetLoaded dereferences it without a
     * check, so createWebView must run before resetLoaded.
     */
    public ComponentCustomWebView webView;
    public CalendarJsBridge bridge;
    /**
     * The id "unified" selects the combined view across accounts (see resolveSelectedAccount).
     * Other values are account UUIDs looked up in BluePreferences.
     */
    public String selectedAccountId = "0";
    /**
     * Holds lower-case mode names such as "week". The page updates it through the bridge's
     * changeViewMode, and getCurrentModeIcon reads it.
     */
    public String viewMode = getDefaultViewMode();
    /**
     * Reset to false by each reloadCalendarData and set to true by filterAccountsWithCalendars
     * when no calendar response comes back with status 200.
     */
    public boolean noCalendars = false;

    static {
        // Result is not kept
        new SimpleDateFormat("EEE");
    }

    public static CalendarWebController getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the controller's account id into the bridge before sending the script, so page
     * callbacks such as getCalendars look up the same account the script was built for.
     */
    public void updateCalendarData(String data) {
        getBridge().setSelectedAccount(selectedAccountId);
        evaluateOrQueue(webView, data);
    }

    public void openCalendar(Context context, String accountId) {
        // The page is loaded first. The account is resolved before reloadCalendarData because that
        // method captures selectedAccountId when it is called.
        loadPageSynchronous(context, webView, getBridge(), "calendar", "calendar_index.html");
        selectedAccountId = resolveSelectedAccount(context, accountId);
        reloadCalendarData(context);
    }

    /**
     * Safe to call repeatedly: an existing view is kept, so page state and loaded flags survive.
     */
    public void createWebView(Context context) {
        if (webView == null) {
            webView = new ComponentCustomWebView(context);
        }
    }

    public boolean isNoCalendars() {
        return noCalendars;
    }

    /**
     * Like the other script calls, this goes through evaluateOrQueue rather than calling the
     * WebView directly.
     */
    public void toggleCalendarsDrawer() {
        evaluateOrQueue(webView, "window.toggleCalendarsDrawer()");
    }

    /**
     * Clearing the flag first lets filterAccountsWithCalendars set it anew for this load; the
     * value posted in CalendarsLoadedEvent then reflects this load alone.
     */
    public void reloadCalendarData(Context context) {
        noCalendars = false;

        BluePreferences preferences = BluePreferences.getPreferences(context);
        // The id is captured now so the result can be matched against the selection when it
        // arrives; an account switch in between makes the result stale.
        String requestedAccountId = selectedAccountId;

        // The callable runs on an IO thread (subscribeOn) and its result is delivered on the main
        // thread (observeOn). A null payload, which buildScript returns after an exception,
        // becomes "" so the Maybe still emits onSuccess.
        Maybe.fromCallable(() -> {
            String payload = buildCalendarPayload(preferences, getBridge(), requestedAccountId);
            // Posted from the IO thread after the filtering step inside buildCalendarPayload has
            // updated noCalendars.
            EventBus.getDefault().post(new CalendarsLoadedEvent(noCalendars));
            return payload == null ? "" : payload;
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new MaybeObserver<String>() {
            @Override
            public void onSuccess(final String payload) {
                // Ignore results for an account that is no longer selected
                if (selectedAccountId != null && selectedAccountId.equals(requestedAccountId)) {
                    // Example: a load starts for account A, the user switches to B, and A's
                    // payload then arrives. selectedAccountId is now B, so the payload is dropped.
                    updateCalendarData(payload);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Unlike the other script calls, this evaluates directly and does nothing if the view has not
     * been created.
     */
    public void refreshData() {
        if (webView != null) {
            webView.evaluateJavascript("window.calendar.refreshData(true)", null);
        }
    }

    public void resetLoaded() {
        webView.setLoaded(false);
    }

    public void setListener2(PageReadyListener listener) {
        setListener(listener);
    }

    /**
     * Expects an envelope whose "content" field is itself a JSON string. It is parsed a second
     * time to reach "status" and "accountEmail".
     */
    public void handleAccountStatus(String payload) {
        try {
            JSONObject envelope = new JSONObject(payload);
            JSONObject content = new JSONObject(envelope.optString("content"));
            JSONObject status = content.optJSONObject("status");
            if (status == null) {
                return;
            }

            // optInt yields 0 when the field is absent; 0 matches no SyncStatus code, since the
            // codes are 1 to 3.
            int statusEnum = status.optInt("statusEnum");
            boolean hasCalendars = status.optBoolean("hasCalendars");
            String accountEmail = content.optString("accountEmail");

            BluePreferences preferences = BluePreferences.getPreferences(AppContext.getContext());
            MailAccount account = preferences.getAccountByEmail(accountEmail);
            if (account == null) {
                return;
            }

            // The status is set on the in-memory account for every code, but the account is saved
            // only in the READY or NOT_AVAILABLE branch below.
            account.setCalendarAccountStatus(statusEnum);
            // Codes 1 (READY) and 3 (NOT_AVAILABLE) both end initialisation. For example, a
            // payload with statusEnum 2 (INITIALIZING) only updates the status, posts no event and
            // leaves hasCalendars unchanged.
            if (statusEnum == CalendarWebController.SyncStatus.READY.getCode() || statusEnum == CalendarWebController.SyncStatus.NOT_AVAILABLE.getCode()) {
                // The ready event is posted only for the account shown at the moment. Status
                // changes for other accounts are still stored.
                if (account.getUuid().equals(selectedAccountId)) {
                    CalendarStatusEvent statusEvent = new CalendarStatusEvent();
                    statusEvent.setReady(true);
                    EventBus.getDefault().post(statusEvent);
                }

                account.setHasCalendars(hasCalendars);
                account.saveAsync(preferences, true);
            }
        } catch (JSONException e) {
        }
    }

    public void changeViewMode2(MenuItem item) {
        // Example: the week menu item produces window.handleChangeView('week'). The names come
        // from getMenuModeName, so they are fixed literals that are safe inside the single quotes.
        String script = String.format("window.handleChangeView('%s')", getMenuModeName(item));
        evaluateOrQueue(webView, script);
    }

    @Override
    public void onPageReady(WebView view, String url) {
        // Ignores the view passed in and hands the stored webView to onViewLoaded.
        onViewLoaded(webView);
    }

    @Override
    public void evaluateScript(String script) {
        evaluateOrQueue(webView, script);
    }

    /**
     * Maps the same menu ids as getMenuModeName; any other id falls back to the month icon.
     */
    public int getMenuModeIcon(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.cal_mode_day:
                return R.drawable.cal_day;
            case R.id.cal_mode_work_week:
                return R.drawable.cal_work_week;
            case R.id.cal_mode_week:
                return R.drawable.cal_week;
            case R.id.cal_mode_agenda:
                return R.drawable.cal_agenda;
            default:
                return R.drawable.cal_month;
        }
    }

    /**
     * These names match the cases in getCurrentModeIcon and the lower-cased enum names from
     * getDefaultViewMode.
     */
    public final String getMenuModeName(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.cal_mode_day:
                return "day";
            case R.id.cal_mode_work_week:
                return "work_week";
            case R.id.cal_mode_week:
                return "week";
            case R.id.cal_mode_agenda:
                return "agenda";
            default:
                return "month";
        }
    }

    public void createEvent() {
        evaluateOrQueue(webView, "window.createEvent()");
    }

    /**
     * Each JSON key the page uses is paired with a resolver key and a bundled string resource as a
     * fallback. Some page keys reuse a string, for example "work_week" and
     * "calendar_filter_work_week". Keys put twice keep the last value.
     */
    public final JSONObject getTranslationsJson() {
        StringResolver stringResolver = StringResolver.getInstance();
        try {
            //noinspection UnnecessaryLocalVariable
            JSONObject json = new JSONObject()
                    .put("ios_title", stringResolver.getString("ios_title", R.string.ios_title))
                    .put("ios_start", stringResolver.getString("ios_start", R.string.ios_start))
                    .put("ios_end", stringResolver.getString("ios_end", R.string.ios_end))
                    .put("add", stringResolver.getString("calendar_add", R.string.calendar_add))
                    .put("yes", stringResolver.getString("calendar_yes", R.string.calendar_yes))
                    .put("no", stringResolver.getString("calendar_no", R.string.calendar_no))
                    .put("attendees", stringResolver.getString("calendar_attendees", R.string.calendar_attendees))
                    .put("untitled", stringResolver.getString("calendar_untitled", R.string.calendar_untitled))
                    .put("duration_day", stringResolver.getString("calendar_duration_day", R.string.calendar_duration_day))
                    .put("duration_m", stringResolver.getString("calendar_duration_m", R.string.calendar_duration_m))
                    .put("duration_h", stringResolver.getString("calendar_duration_h", R.string.calendar_duration_h))
                    .put("calendar_filter_day", stringResolver.getString("calendar_filter_day", R.string.calendar_filter_day))
                    .put("calendar_filter_week", stringResolver.getString("calendar_filter_week", R.string.calendar_filter_week))
                    .put("calendar_filter_month", stringResolver.getString("calendar_filter_month", R.string.calendar_filter_month))
                    .put("calendar_filter_agenda", stringResolver.getString("calendar_filter_agenda", R.string.calendar_filter_agenda))
                    .put("calendar_filter_work_week", stringResolver.getString("calendar_filter_work_week", R.string.calendar_filter_work_week))
                    .put("work_week", stringResolver.getString("calendar_filter_work_week", R.string.calendar_filter_work_week))
                    .put("week", stringResolver.getString("calendar_filter_week", R.string.calendar_filter_week))
                    .put("goto_today", stringResolver.getString("goto_today", R.string.goto_today))
                    .put("refresh_calendar", stringResolver.getString("calendar_refresh", R.string.calendar_refresh))
                    .put("close_calendar", stringResolver.getString("calendar_close", R.string.calendar_close))
                    .put("sync_error", stringResolver.getString("calendar_sync_err", R.string.calendar_sync_err))
                    .put("could_not_get_calendars", stringResolver.getString("calendar_could_not_get_calendars", R.string.calendar_could_not_get_calendars))
                    .put("cannot_create_event", stringResolver.getString("calendar_cannot_create_event", R.string.calendar_cannot_create_event))
                    .put("select_visible_calendars_title", stringResolver.getString("calendar_select_visible_calendars_title", R.string.calendar_select_visible_calendars_title))
                    .put("please_choose_an_account", stringResolver.getString("calendar_please_choose_an_account", R.string.calendar_please_choose_an_account))
                    .put("create_group_choose_account", stringResolver.getString("calendar_create_group_choose_account", R.string.calendar_create_group_choose_account))
                    .put("offline_header_error", stringResolver.getString("calendar_offline_header_error", R.string.calendar_offline_header_error))
                    .put("close", stringResolver.getString("calendar_close", R.string.calendar_close))
                    .put("no_calendars_found", stringResolver.getString("calendar_no_calendars_found", R.string.calendar_no_calendars_found))
                    .put("event_color_picker_dialog_title", stringResolver.getString("calendar_color_picker_dialog_title", R.string.calendar_color_picker_dialog_title))
                    .put("event_color_set_to_default", stringResolver.getString("calendar_event_color_set_to_default", R.string.calendar_event_color_set_to_default))
                    .put("edit_event_all_day_label", stringResolver.getString("edit_event_all_day_label", R.string.edit_event_all_day_label))
                    .put("accessibility_add_attendee", stringResolver.getString("accessibility_add_attendee", R.string.accessibility_add_attendee))
                    .put("event_description_label", stringResolver.getString("calendar_event_description_label", R.string.calendar_event_description_label))
                    .put("event_date_label", stringResolver.getString("calendar_event_date_label", R.string.calendar_event_date_label))
                    .put("event_time_label", stringResolver.getString("calendar_event_time_label", R.string.calendar_event_time_label))
                    .put("account_title", stringResolver.getString("calendar_account_title", R.string.calendar_account_title))
                    .put("event_title", stringResolver.getString("calendar_event_title", R.string.calendar_event_title))
                    .put("account_setup_names_account_name_label", stringResolver.getString("calendar_account_setup_names_account_name_label", R.string.calendar_account_setup_names_account_name_label))
                    .put("event_guest_input_placeholder", stringResolver.getString("calendar_event_guest_input_placeholder", R.string.calendar_event_guest_input_placeholder))
                    .put("event_create", stringResolver.getString("event_create", R.string.event_create))
                    .put("event_duration_label", stringResolver.getString("calendar_event_duration_label", R.string.calendar_event_duration_label))
                    .put("event_description_label", stringResolver.getString("calendar_event_description_label", R.string.calendar_event_description_label))
                    .put("event_guest_input_placeholder", stringResolver.getString("calendar_event_guest_input_placeholder", R.string.calendar_event_guest_input_placeholder))
                    .put("save", stringResolver.getString("save_attachment", R.string.save_attachment));
            return json;
        } catch (JSONException e) {
            // A null result is appended as the literal null in buildScript, so the page then
            // receives no translations object.
            return null;
        }
    }

    public class CalendarJsBridge {
        public Activity activity;
        /**
         * Keyed by account UUID and replaced as a whole by buildScript. It stays null until
         * buildScript has run once. Writers lock on the bridge instance.
         */
        public Map<String, JSONArray> calendarsByAccount = null;
        /**
         * A separate copy of the controller's selected id, kept in step by updateCalendarData.
         */
        public String selectedAccountId = "0";

        public void setSelectedAccount(String accountId) {
            selectedAccountId = accountId;
        }

        @JavascriptInterface
        public void getCalendars(String data) {
            Logger2.log("getCalendars: " + data);
            // The account lookup and the network check run off the bridge thread.
            AsyncTasks.runInBackground(() -> {
                MailAccount selectedAccount = BluePreferences.getPreferences(AppContext.getContext()).getAccount(selectedAccountId);
                if (selectedAccount != null) {
                    ApiResponse2 response = InfraBridge.getCalendars(selectedAccount.getEmail());
                    // Skip while the account's calendars are still being initialized
                    if (response != null && "[]".equals(response.body) && (selectedAccount.getCalendarAccountStatus() == CalendarWebController.SyncStatus.INITIALIZING.getCode())) {
                        return;
                    }
                }
                new GetCalendarsCommand(this, data);
            });
        }

        @JavascriptInterface
        public void addEvent(String data) {
            Logger2.log("addEvent: " + data);
            // Each operation subclasses OpCommand with the raw payload. execute receives the
            // request as a JSONObject plus its op id, and returns the value for that operation.
            new OpCommand(data) {
                @Override
                public Object execute(JSONObject opJson, String opId) throws Exception {
                    String accountId = opJson.optString("accountId");
                    String calendarId = opJson.optString("calendarId");
                    String event = opJson.optString("event");
                    return InfraBridge.addCalendarEvent(accountId, calendarId, event);
                }
            };
        }

        @JavascriptInterface
        public void updateEvent(String data) {
            Logger2.log("updateEvent: " + data);
            new OpCommand(data) {
                @Override
                public Object execute(JSONObject opJson, String opId) throws Exception {
                    String accountId = opJson.optString("accountId");
                    String eventId = opJson.optString("eventId");
                    String event = opJson.optString("event");
                    return InfraBridge.updateCalendarEvent(accountId, eventId, event);
                }
            };
        }

        @JavascriptInterface
        public void checkIfPremium(String data) {
            Logger2.log("checkIfPremium: " + data);
            new OpCommand(data) {
                @Override
                public Object execute(JSONObject opJson, String opId) {
                    // The request fields are not read. The result depends only on the premium
                    // state.
                    return PremiumManager.getInstance().hasPremium();
                }
            };
        }

        @JavascriptInterface
        public void closeCalendar(String data) {
            Logger2.log("closeCalendar: " + data);
            onFinish();
        }

        @JavascriptInterface
        public void changeViewMode(String data) {
            Logger2.log("changeViewMode: " + data);
            try {
                JSONObject opJson = new JSONObject(data);
                String content = opJson.optString("content");
                // Stored both in memory and through Blue.setLastCalendarViewMode. A later
                // getDefaultViewMode under LAST_OPENED reads the stored value. A parse failure
                // changes neither.
                viewMode = content;
                Blue.setLastCalendarViewMode(content);
            } catch (JSONException e) {
            }
        }

        @JavascriptInterface
        public void changeDate(String data) {
            Logger2.log("changeDate: " + data);
            try {
                JSONObject opJson = new JSONObject(data);
                String date = opJson.getString("content");
                // Only a MessageList host can receive date changes. The call is moved to the UI
                // thread because bridge methods run on a background thread.
                if (activity != null && activity instanceof MessageList) {
                    activity.runOnUiThread(() -> ((MessageList) activity).onCalendarDateChanged(date));
                }
            } catch (JSONException e) {
            }
        }

        @JavascriptInterface
        public void refetchData(String data) {
            Logger2.log("refetchData: " + data);
            new OpCommand(data) {
                @Override
                public Object execute(JSONObject opJson, String opId) throws Exception {
                    // Starts a full reload with the app context. The value true is returned at
                    // once; the reload itself finishes asynchronously.
                    reloadCalendarData(AppContext.getContext());
                    return true;
                }
            };
        }

        @JavascriptInterface
        public void onClose() {
            onFinish();
        }

        @JavascriptInterface
        public void onFinish() {
            // persistSelections uses the activity as the Context for preferences, so nothing is
            // saved until setActivity has been called.
            if (activity != null) {
                persistSelections();
            }
        }

        @JavascriptInterface
        public void filterContacts(String data) {
            Logger2.log("filterContacts: " + data);
            new OpCommand(data) {
                @Override
                public Object execute(JSONObject opJson, String opId) throws JSONException {
                    // getString throws when either field is missing, so both "searchText" and
                    // "eventOwnerId" are required.
                    return InfraBridge.queryContacts(opJson.getString("searchText"), opJson.getString("eventOwnerId"));
                }
            };
        }

        @JavascriptInterface
        public void getContactsFromEmails(String data) {
            Logger2.log("getContactsFromEmails: " + data);
            new OpCommand(data) {
                @Override
                public Object execute(JSONObject opJson, String opId) throws JSONException {
                    // No lookup happens here: each email is wrapped as an object, for example
                    // ["x","y"] becomes [{"email":"x"},{"email":"y"}].
                    JSONArray emails = opJson.getJSONArray("content");
                    JSONArray resContacts = new JSONArray();
                    for (int i = 0; i < emails.length(); i++) {
                        JSONObject objectToPush = new JSONObject();
                        objectToPush.put("email", emails.getString(i));
                        resContacts.put(i, objectToPush);
                    }
                    return resContacts;
                }
            };
        }

        @JavascriptInterface
        public void deleteEvent(String data) {
            Logger2.log("deleteEvent: " + data);
            new OpCommand(data) {
                @Override
                public Object execute(JSONObject opJson, String opId) {
                    String accountId = opJson.optString("accountId");
                    // The page's "eventId" field is passed as the event's email UID.
                    String eventEmailUid = opJson.optString("eventId");
                    return InfraBridge.deleteCalendarEvent(accountId, eventEmailUid);
                }
            };
        }

        @JavascriptInterface
        public void getEvents(String data) {
            Logger2.log("getEvents: " + data);
            new OpCommand(data) {
                @Override
                public Object execute(JSONObject opJson, String opId) {
                    String accountId = opJson.optString("accountId");
                    // Missing times read as 0 because of optLong.
                    long eventsStartTime = opJson.optLong("eventsStartTime");
                    long eventsEndTime = opJson.optLong("eventsEndTime");
                    return InfraBridge.getEvents(accountId, eventsStartTime, eventsEndTime);
                }
            };
        }

        @JavascriptInterface
        public void getEventsForAllAccounts(String data) {
            Logger2.log("getEventsForAllAccounts: " + data);
            new OpCommand(data) {
                @Override
                public Object execute(JSONObject opJson, String opId) {
                    // This request names its range fields "start" and "end", not the
                    // eventsStartTime and eventsEndTime names used by getEvents.
                    long startTime = opJson.optLong("start");
                    long endTime = opJson.optLong("end");
                    return InfraBridge.getEventsForAllAccounts(startTime, endTime);
                }
            };
        }

        @JavascriptInterface
        public void getEventsForCalendar(String data) {
            Logger2.log("getEventsForCalendar: " + data);
            new OpCommand(data) {
                @Override
                public Object execute(JSONObject opJson, String opId) throws Exception {
                    String accountId = opJson.optString("accountId");
                    long start = opJson.optLong("start");
                    long end = opJson.optLong("end");
                    // The "calendarIds" field is read as one string and passed through unchanged.
                    String calendarId = opJson.optString("calendarIds");

                    return InfraBridge.getEventsForCalendar(accountId, calendarId, start, end);
                }
            };
        }

        @JavascriptInterface
        public void syncAccount(String data) {
            Logger2.log("syncAccount: " + data);
            new OpCommand(data) {
                @Override
                public Object execute(JSONObject opJson, String opId) {
                    // The "content" field carries the identifier of the account to sync.
                    return InfraBridge.syncCalendarAccount(opJson.optString("content"));
                }
            };
        }

        @JavascriptInterface
        public void setSelectedCalendars(String data) {
            Logger2.log("setSelectedCalendars: " + data);
            new OpCommand(data) {
                @Override
                public Object execute(JSONObject opJson, String opId) {
                    String accountId = opJson.optString("accountId");
                    JSONArray calendars = opJson.optJSONArray("newSelected");
                    // The map write is locked because persistSelections iterates the same map on a
                    // pool thread.
                    synchronized (CalendarJsBridge.this) {
                        calendarsByAccount.put(accountId, calendars);
                    }
                    // Every change writes the whole map, not just the account that changed.
                    persistSelections();
                    return calendars;
                }
            };
        }

        /**
         * The editor is created on the calling thread, but Blue.save and apply run on Blue's
         * thread pool, followed by the per-account writes.
         */
        public final void persistSelections() {
            BluePreferences preferences = BluePreferences.getPreferences(activity);
            SharedPreferences.Editor editor = preferences.getSharedPreferences().edit();
            Blue.getThreadPool().execute(() -> {
                Blue.save(editor);
                editor.apply();

                // The lock keeps setSelectedCalendars from changing the map while it is being
                // iterated.
                synchronized (CalendarJsBridge.this) {
                    for (Map.Entry<String, JSONArray> e : calendarsByAccount.entrySet()) {
                        String accountUuid = e.getKey();
                        JSONArray calendars = e.getValue();
                        // The keys are UUIDs because buildScript keys the map by getUuid. Each
                        // account's selected-calendar array is stored as its JSON text through
                        // setSyncKey.
                        MailAccount account = preferences.getAccount(accountUuid);
                        account.setSyncKey(calendars.toString());
                        account.save(preferences);
                    }
                }
            });
        }

        @JavascriptInterface
        public void getUserSelectedCalendars(String data) {
            Logger2.log("getUserSelectedCalendars: " + data);
            try {
                JSONObject opJson = new JSONObject(data);
                String accountId = opJson.getString("content");
                JSONArray calendars;
                // For "unified", the arrays of all other keys are joined in map iteration order,
                // for example A:[c1,c2] and B:[c3] give [c1,c2,c3] in some order. Any other id
                // returns that account's array, or null if it has none.
                if (accountId.equals("unified")) {
                    calendars = new JSONArray();
                    Map<String, JSONArray> map = calendarsByAccount;
                    for (Map.Entry<String, JSONArray> e : map.entrySet()) {
                        if (!e.getKey().equals("unified")) {
                            JSONArray accountCalendars = e.getValue();
                            for (int i = 0; i < accountCalendars.length(); i++) {
                                calendars.put(accountCalendars.get(i));
                            }
                        }
                    }
                } else {
                    calendars = calendarsByAccount.get(accountId);
                }
                // The answer is matched to the page's request by the "op_id" field of the request.
                sendResponse(opJson.optString("op_id"), calendars, null);
            } catch (JSONException e) {
            }
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public void setCalendarsByAccount(Map<String, JSONArray> calendarsByAccount) {
            this.calendarsByAccount = calendarsByAccount;
        }
    }

    /**
     * The selected account is looked up separately from the list. If it is null,
     * filterAccountsWithCalendars returns an empty list, while buildScript falls back to the
     * default account.
     */
    public String buildCalendarPayload(BluePreferences preferences, CalendarJsBridge bridge, String accountId) {
        List<MailAccount> calendarAccounts = preferences.getAccounts();
        MailAccount selectedAccount = preferences.getAccount(accountId);
        return buildScript(selectedAccount, filterAccountsWithCalendars(calendarAccounts, selectedAccount), bridge);
    }

    /**
     * The preference either names a strategy or is itself an account id.
     * "LAST_VISITED_ACCOUNT_VALUE" keeps the caller's id, "UNIFIED_ACCOUNT" maps to "unified", and
     * any other value is returned as the id.
     */
    public final String resolveSelectedAccount(Context context, String accountId) {
        String defaultAccountFilter = CalendarPrefs.getDefaultAccountFilter(context);
        return switch (defaultAccountFilter) {
            case "LAST_VISITED_ACCOUNT_VALUE" -> accountId;
            case "UNIFIED_ACCOUNT" -> "unified";
            default -> defaultAccountFilter;
        };
    }

    /**
     * Created lazily. Every caller in this class shares the same instance, and with it the
     * calendar map and the activity.
     */
    public CalendarJsBridge getBridge() {
        if (bridge == null) {
            bridge = new CalendarJsBridge();
        }

        return bridge;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Builds one script of assignments to window.calendar and ends it with window.calendar.init(),
     * so every value is set before init runs. It returns null on any exception, including an
     * unknown working-day name passed to valueOf.
     */
    public String buildScript(MailAccount selectedAccount, List<MailAccount> calendarAccounts, CalendarJsBridge internalBridge) {
        StringBuilder script = new StringBuilder();
        String mode;
        boolean isDarkTheme = ThemeSettings.getInstance().darkTheme;
        if (isDarkTheme) {
            mode = "dark";
        } else {
            mode = "light";
        }
        JSONObject config = new JSONObject();
        Map<String, JSONArray> calendarsByAccount = new HashMap<>();
        if (selectedAccount == null) {
            selectedAccount = InfraUtils.getDefaultAccount();
        }

        try {
            script.append("window.calendar.translationsObject = ").append(getTranslationsJson()).append(";");
            script.append("window.calendar.theme = \"").append(mode).append("\";");
            script.append("window.calendar.isWebView = ").append(true).append(";");
            script.append("window.calendar.showPane = ").append(true).append(";");

            // Read after the null fallback above, so the default account supplies the id when none
            // was selected.
            String selectedUserId = selectedAccount.getInfraAccountId();
            JSONArray infraUsersList = new JSONArray();
            for (MailAccount calendarAccount : calendarAccounts) {
                // For the unified account the email is null, and org.json's put with a null value
                // removes the key, so that entry has no emailAddress.
                infraUsersList.put(new JSONObject()
                        .put("id", calendarAccount.getInfraAccountId())
                        .put("hasCalendar", calendarAccount.hasCalendars())
                        .put("emailAddress", calendarAccount.isUnifiedAccount() ? null : calendarAccount.getEmail())
                );
                // Each account's stored calendar list is parsed here. This map replaces the
                // bridge's map in full and becomes the selection source for
                // getUserSelectedCalendars.
                JSONArray calendars = new JSONArray(calendarAccount.getSupportedCalendarRaw());
                calendarsByAccount.put(calendarAccount.getUuid(), calendars);
            }

            internalBridge.setCalendarsByAccount(calendarsByAccount);

            // Starts from the stored working-days array and overwrites positions 0 to n-1 with the
            // ordinals of the n selected day names. For example, with 5 stored entries and 2
            // names, indexes 0 and 1 change and indexes 2 to 4 keep their stored values.
            JSONArray workingDays = new JSONArray(Blue.getCalWorkingDays());
            List<String> selectedWorkingDayNames = CalendarPrefs.getWorkingDayNames();
            for (int i = 0; i < selectedWorkingDayNames.size(); i++) {
                String name = selectedWorkingDayNames.get(i);
                int index = Blue.CalDayOfWeek.valueOf(name).ordinal();
                workingDays.put(i, index);
            }
            // Day of week and time format are sent as enum ordinals, so reordering those enums
            // changes what the page receives.
            int firstWorkingDay = Blue.getCalFirstDayOfWeek().ordinal();
            int timeFormat = Blue.getCalTimeFormat().ordinal();
            String initialViewMode = getDefaultViewMode();
            config.put("timeFormat", timeFormat);
            config.put("initialViewMode", initialViewMode);
            config.put("firstDayOfWeek", firstWorkingDay);
            // workDays is stored as the array's JSON text, so the page receives a string, not an
            // array.
            config.put("workDays", workingDays.toString());

            // For the unified account the infra account id is sent in place of an email. This
            // value is appended without escaping.
            script.append("window.calendar.emailAddress = \"")
                    .append(selectedAccount.isUnifiedAccount() ? selectedAccount.getInfraAccountId() : selectedAccount.getEmail())
                    .append("\";");
            script.append("window.calendar.config = ").append(config).append(";");
            // selectedUserId, description and email address are escaped and inserted between
            // single quotes.
            script.append("window.calendar.selectedUserId = ").append("'").append(StringEscapeUtils.escapeJavaScript(selectedUserId)).append("';");
            // Always starts empty; the page asks for the selection later through
            // getUserSelectedCalendars.
            script.append("window.calendar.selectedUserCalendars = ").append(new JSONArray()).append(";");
            script.append("window.calendar.themeType = ").append(ThemeSettings.getInstance().darkTheme ? 1 : 0).append(";");
            script.append("window.calendar.accountList = ").append(infraUsersList).append(";");
            script.append("window.calendar.isMobile = ").append(true).append(";");
            script.append("window.calendar.nativeBar = ").append(true).append(";");
            script.append("window.calendar." + String.format("selectedAccount = { description: '%s', emailAddress: '%s'};", StringEscapeUtils.escapeJavaScript(selectedAccount.getDescription()), StringEscapeUtils.escapeJavaScript(selectedAccount.getEmail())));
            script.append("window.calendar.calendarsDrawerToggledFromUsersList = ").append(false).append(";");
            script.append("window.calendar.init();");

            String finalScript = script.toString();

            return finalScript;
        } catch (Exception e1) {
        }

        return null;
    }

    // Keeps the accounts whose calendar service answers with 200 and flags noCalendars otherwise.
    public final List<MailAccount> filterAccountsWithCalendars(List<MailAccount> accounts, MailAccount selectedAccount) {
        // Blocks the calling thread until the infra layer reports the UI ready, so this must not
        // run on the main thread. reloadCalendarData calls it on an IO thread.
        InfraBridge.waitForUiReady();
        List<MailAccount> res = new ArrayList<>();
        if (selectedAccount != null) {
            String selectedEmail = selectedAccount.getEmail();
            if (selectedAccount.isUnifiedAccount()) {
                // This local shadows the field. The field is set only when none of the accounts
                // answered 200, and it is never cleared here.
                boolean noCalendars = true;
                for (MailAccount account : accounts) {
                    ApiResponse2 calendars = InfraBridge.getCalendars(account.getEmail());
                    if (calendars != null && calendars.statusCode == 200) {
                        res.add(account);
                        noCalendars = false;
                    }
                }
                if (noCalendars) {
                    this.noCalendars = true;
                }
            } else {
                ApiResponse2 calendars = InfraBridge.getCalendars(selectedEmail);
                if (calendars != null && calendars.statusCode != 200) {
                    noCalendars = true;
                }
                res = accounts;
            }
        }

        return res;
    }

    /**
     * Example: a stored default of WEEK gives "week". Under LAST_OPENED the last mode saved by
     * changeViewMode is used instead, lower-cased in the same way.
     */
    public String getDefaultViewMode() {
        String defaultView = Blue.getCalDefaultView().name();
        if (Blue.CalendarDefaultView.LAST_OPENED.equals(Blue.getCalDefaultView())) {
            defaultView = Blue.getLastCalendarViewMode();
        }
        return defaultView.toLowerCase();
    }

    public int getCurrentModeIcon() {
        // Whether or not the two values match, the outcome is the icon for this.viewMode. For
        // example, with the field "week" and the default "month", the week icon is returned.
        String viewMode = getDefaultViewMode();
        if (!this.viewMode.equals(viewMode)) {
            viewMode = this.viewMode;
        }
        switch (viewMode) {
            case "day":
                return R.drawable.cal_day;
            case "work_week":
                return R.drawable.cal_work_week;
            case "week":
                return R.drawable.cal_week;
            case "agenda":
                return R.drawable.cal_agenda;
            case "month":
            default:
                return R.drawable.cal_month;
        }
    }

    /**
     * The codes are compared with ints from status payloads and with stored account status, so
     * they must not change.
     */
    public enum SyncStatus {
        READY,
        INITIALIZING,
        NOT_AVAILABLE;

        public int getCode() {
            // The start value 0 is never returned, because every constant has its own case.
            int value = 0;
            switch (this) {
                case READY:
                    value=1;
                    break;
                case INITIALIZING:
                    value=2;
                    break;
                case NOT_AVAILABLE:
                    value=3;
                    break;
            }
            return value;
        }
    }
}
