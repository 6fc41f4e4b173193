/*
 * Drives a kanban board of conversations rendered in a WebView. open2 loads the page, then on an
 * IO thread fetches conversations and the tag order, groups items into tag columns, and sends a
 * script that fills window.kanban and calls init. The cached columns and orderedColumns are shared
 * by the open path, the list listener and applet events, each of which rebuilds and resends the
 * script. KanbanJsBridge takes page callbacks, turns moves, renames and tag creation or deletion
 * into bridge calls, and saves preferences before closing.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.support.v4.content.LocalBroadcastManager;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraFilter;
import com.belroria.blue.infra.models.LaterBoardDTOs;
import com.belroria.blue.webview.react_component.ComponentCustomWebView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.mutable.MutableInt;
import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KanbanController extends WebViewLoader implements JsBridge2.AppletListener {

    public static KanbanController instance;

    /**
     * Creates the shared controller on the first call; later calls return that same instance.
     */
    public static KanbanController getInstance() {
        if (instance == null) {
            instance = new KanbanController();
        }
        return instance;
    }

    public String moduleName = "kanban";
    public String entryPage = "index.html";

    /**
     * Day-level key; getDueLabel compares two of these to test whether instants fall on the same
     * calendar day.
     */
    public final SimpleDateFormat dayKeyForFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    /**
     * Minute-resolution format; getDueLabel uses it to spot a due time that falls in the minute
     * one minute from now.
     */
    public final SimpleDateFormat thisYearFormat = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());
    /**
     * Short month-and-day label for due dates beyond tomorrow, fixed to US locale, unlike the two
     * formats above.
     */
    public final SimpleDateFormat thisYearDayFormat = new SimpleDateFormat("MMM dd", Locale.US);
    public ComponentCustomWebView webView;
    public KanbanJsBridge jsBridge;
    /**
     * Last result of columnsFor, keyed by tag; onAppletEvent reuses it without regrouping items.
     */
    public org.json.JSONObject columns;

    public MailAccount account;
    /**
     * Last column order read from the tag-order reply; the list listener fetches it only if it is
     * still null.
     */
    public org.json.JSONArray orderedColumns;

    /**
     * Clears earlier waiters before loading the page, moves the network and grouping work off the
     * main thread, and registers listener3 only after subscribing.
     */
    public void open2(android.content.Context context, MailAccount account) {
        ConversationListStore.getKanbanView().clearWaiters();
        loadPageSynchronous(context, webView, getJsBridge(), moduleName, entryPage);
        // Must be set before the subscription below, because infraCall and buildHtml both read
        // account.
        this.account = account;

        // The callable runs on the IO scheduler and its script reaches sendToWeb on the main
        // thread; on error or an empty result no script is sent.
        Maybe.fromCallable(() -> infraCall(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new MaybeObserver<String>() {
                    @Override
                    public void onComplete() { }

                    @Override
                    public void onSubscribe(Disposable handle) { }

                    @Override
                    public void onSuccess(String s) { sendToWeb(s); }

                    @Override
                    public void onError(Throwable e) { }
                });
        ConversationListStore.getKanbanView().addWaiter(listener3);
    }

    public void ensureWebView(Context context) {
        if (webView == null) {
            webView = new ComponentCustomWebView(context);
        }
    }

    /**
     * Runs on the IO thread: waits for the bridge, starts the conversation fetch, reads the tag
     * order, groups the items and returns the init script. A JSON error in the order reply reaches
     * onError.
     */
    private String infraCall(Context context) throws JSONException {
        InfraBridge.waitForBridgeReady();
        loadConversations();

        ApiResponse2 orderReply = InfraBridge.getTagsOrder(account.getInfraAccountId());
        org.json.JSONObject orderReplyObj = new org.json.JSONObject(orderReply.body);
        orderedColumns = orderReplyObj.getJSONArray("orderedColumns");
        columns = columnsFor(context);
        return buildHtml(orderedColumns, columns);
    }

    public final void loadConversations() {
        // Fetches conversations from all special folders for the account's folder into the kanban
        // list view, with a limit argument of 100.
        InfraFilter infraFilter = new InfraFilter();
        infraFilter.specialFolder=  "all";
        ConversationListStore.getKanbanView().fetch(account, account.getFolderId(), infraFilter,  100);
    }

    /**
     * Groups the list view items into a JSON object keyed by tag. Each value is an array of item
     * JSON with a display time, a due label and an account colour added. Items without
     * specialFolderData are skipped, and a failing item is dropped on its own. An outer failure
     * returns the groups built so far.
     */
    public final JSONObject columnsFor(Context context) {
        JSONObject object = new JSONObject();

        try {
            for (Conversation item : ConversationListStore.getKanbanView().waitForListView().items) {
                try {
                    if (item.specialFolderData == null) continue;
                    String itemTag = item.specialFolderData.tag;
                    // Overdue items are shown in the today column
                    if ("overdue".equals(itemTag)) {
                        itemTag = "today";
                    }

                    // The array is created on the first item of a tag, so only tags that have
                    // items appear.
                    if (!object.has(itemTag)) {
                        object.put(itemTag, new org.json.JSONArray());
                    }

                    // Serialises the item with gson and reparses it so the extra display fields
                    // can be added.
                    JSONObject raw = new JSONObject(JsBridge2.gson.toJson(item));
                    MutableInt timeFlag = new MutableInt(0);
                    // Display time for the item date, taken from the shared date cache.
                    raw.put("timeToDisplay", Blue.mDatesCache.get(context, item.date, timeFlag).display.toString());

                    JSONObject statusObject = new JSONObject();
                    // The due label comes from getDueLabel, for example "Done" when specialFolder
                    // is -1.
                    statusObject.put("content", getDueLabel(item));
                    statusObject.put("color", "#B071ef");
                    raw.put("statusText", statusObject);

                    // A unified account colours each item by its own account, found by the item's
                    // accountId; if no account is found, accountColor is left out. Otherwise every
                    // item gets the current account's colour.
                    if (account.isUnifiedAccount()) {
                        String accountId = raw.optString("accountId");
                        MailAccount mailAccount = BluePreferences.getInstance().getAccount(accountId);
                        if (mailAccount != null) {
                            // Masking keeps the RGB bits and drops alpha: a chip colour of
                            // 0xFF33AA00 becomes "#33AA00".
                            raw.put("accountColor", String.format("#%06X", (0xFFFFFF & mailAccount.getChipColor())));
                        }
                    } else {
                        raw.put("accountColor", String.format("#%06X", (0xFFFFFF & account.getChipColor())));
                    }

                    object.getJSONArray(itemTag).put(raw);
                } catch (Exception e) {
                    String innerMessage = "innerException: " + e.getMessage();
                }
            }
        } catch (Exception e) {
            String message = "Exception: " + e.getMessage();
        }

        return object;
    }

    /**
     * Registered as a waiter in open2 so that list view clicks refresh the board.
     */
    public final ListEventListener listener3 = new KanbanListListener();

    public final class KanbanListListener extends ListEventListener {

        public KanbanListListener() {

        }

        /**
         * Ignores views whose context is not KANBAN. Otherwise it regroups, fetches the order if
         * it was never loaded, and resends the init script, all on the serial executor. Returns
         * false in every case.
         */
        @Override
        public boolean onConversationClick(ConversationListView view) {
            if (!view.uiContextId.equals("KANBAN")) return false;

            Blue.getEventSerialExecutor().execute(() -> {
                columns = columnsFor(AppContext.getContext());
                if (orderedColumns == null) {
                    try {
                        ApiResponse2 orderReply = InfraBridge.getTagsOrder(account.getInfraAccountId());
                        org.json.JSONObject orderReplyObj = new JSONObject(orderReply.body);
                        orderedColumns = orderReplyObj.getJSONArray("orderedColumns");
                    } catch (JSONException ignored) {
                    }
                }

                // Nothing is sent when the order could not be fetched.
                if (orderedColumns != null && columns != null) {
                    String pageScript = buildHtml(orderedColumns, columns);
                    sendToWeb(pageScript);
                }
            });

            return false;
        }
    }

    public interface TaskClickListener {
        void onTaskOpened();
    }

    /**
     * Creates the bridge if needed so the listener is reached from onTaskClick.
     */
    public void setTaskClickListener(TaskClickListener listener) {
        getJsBridge().setListener(listener);
    }

    /**
     * Builds a JS snippet that assigns the window.kanban translations, config, theme, flags,
     * columns, order and account id, and calls window.kanban.init() last so init sees every value.
     * Any exception makes it return null.
     */
    public final String buildHtml(org.json.JSONArray ordered, JSONObject columns) {
        StringBuilder page = new StringBuilder();
        JSONObject config = new JSONObject();

        String accountId = account.getInfraAccountId();
        try {
            org.json.JSONObject translations = translationsJson();

            page.append("window.kanban.translationsObject = ").append(translations).append(";")
                    .append("window.kanban.isWebView = true;");

            config.put("readMore", "http://www.product.example");
            putAboutStrings(config);

            page.append("window.kanban.config = ").append(config).append(";");

            // The account id is embedded inside single quotes; columns and ordered are inlined as
            // JSON literals.
            page.append("window.kanban.isDarkTheme = ").append(ThemeSettings.get().dark).append(";")
                    .append("window.kanban.isMobile = true;")
                    .append("window.kanban.nativeBar = true;")
                    .append("window.kanban.shouldHideHeader = true;")
                    .append("window.kanban.columns = ").append(columns).append(";")
                    .append("window.kanban.ordered = ").append(ordered).append(";")
                    .append("window.kanban.accountId = '").append(accountId).append("';")
                    .append("window.kanban.init();");
        } catch (Exception ignored) {
            return null;
        }

        return page.toString();
    }

    /**
     * Adds the about, menuOptions, options and columns label maps to config, resolving each string
     * with a key and a resource id. A JSON error stops further additions and leaves the maps
     * already added in place.
     */
    public final void putAboutStrings(JSONObject config)
    {
        try {
            StringResolver stringResolver = StringResolver.getInstance();

            JSONObject about = new JSONObject();
            about.put("one", stringResolver.resolve("kanban_one", R.string.kanban_one));
            about.put("two", stringResolver.resolve("kanban_two", R.string.kanban_two));
            about.put("three", stringResolver.resolve("kanban_three", R.string.kanban_three));
            about.put("four", stringResolver.resolve("kanban_four", R.string.kanban_four));
            about.put("five", stringResolver.resolve("kanban_five", R.string.kanban_five));
            about.put("read_more", "https://help.product.example/what-are-tasks/");
            config.put("about", about);

            JSONObject menuOptions = new JSONObject();
            menuOptions.put("cancelDone", stringResolver.resolve("kanban_cancel_done", R.string.kanban_cancel_done));
            menuOptions.put("cancelLater", stringResolver.resolve("kanban_cancel_later", R.string.kanban_cancel_later));
            menuOptions.put("replyLater", stringResolver.resolve("kanban_reply_later", R.string.kanban_reply_later));
            menuOptions.put("readLater", stringResolver.resolve("kanban_read_later", R.string.kanban_read_later));
            config.put("menuOptions", menuOptions);

            JSONObject options = new JSONObject();
            options.put("archive", stringResolver.resolve("kanban_archive", R.string.kanban_archive));
            options.put("cancel", stringResolver.resolve("kanban_cancel", R.string.kanban_cancel));
            config.put("options", options);

            JSONObject columns = new JSONObject();
            columns.put("today", stringResolver.resolve("kanban_today", R.string.kanban_today));
            columns.put("later", stringResolver.resolve("kanban_later", R.string.kanban_later));
            columns.put("done", stringResolver.resolve("kanban_done", R.string.kanban_done));
            columns.put("system_open", stringResolver.resolve("kanban_open_new", R.string.kanban_open_new));
            columns.put("system_closed", stringResolver.resolve("kanban_close_done", R.string.kanban_close_done));
            columns.put("system_opened", stringResolver.resolve("kanban_open", R.string.kanban_open));
            columns.put("system_pending", stringResolver.resolve("kanban_pending", R.string.kanban_pending));
            columns.put("system_resolved", stringResolver.resolve("kanban_resolved", R.string.kanban_resolved));
            config.put("columns", columns);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Returns the page's translation map, or null on a JSON error; buildHtml then appends the text
     * null.
     */
    public final JSONObject translationsJson() {
        StringResolver stringResolver = StringResolver.getInstance();

        try {
            return new JSONObject()
                    .put("action_bar_tasks", "action_bar_tasks")
                    .put("today", stringResolver.resolve("goto_today", R.string.goto_today))
                    .put("done", stringResolver.resolve("done_action", R.string.done_action))
                    .put("cancel", stringResolver.resolve("cancel_action", R.string.cancel_action))
                    .put("archive", stringResolver.resolve("archive_action", R.string.archive_action))
                    .put("delete_column", stringResolver.resolve("delete_column", R.string.delete_column))
                    .put("rename_column", stringResolver.resolve("rename_column", R.string.rename_column))
                    .put("new_column", stringResolver.resolve("archive_action", R.string.archive_action));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * On any applet event, refetches the column order on the serial executor and resends the
     * script with the cached columns, without regrouping items. A JSON error drops the update.
     */
    @Override
    public void onAppletEvent(String s) {
        String eventReceived = "eventReceived: " + s;
        Blue.getEventSerialExecutor().execute(() -> {
            try {
                ApiResponse2 orderReply = InfraBridge.getTagsOrder(account.getInfraAccountId());
                org.json.JSONObject orderReplyObj = new JSONObject(orderReply.body);
                orderedColumns = orderReplyObj.getJSONArray("orders");

                String pageScript = buildHtml(orderedColumns, columns);
                sendToWeb(pageScript);
            } catch (JSONException ignored) {
            }
        });
    }

    @Override
    public JsBridge2.AppletListener.AppletType getAppletType() {
        return JsBridge2.AppletListener.AppletType.KANBAN;
    }

    @Override
    public void onPageReady(WebView nativeWebView, String url) {
        // Uses the controller's webView field, not the view passed in.
        onViewLoaded(webView);
    }

    @Override
    public void evaluateScript(String s) {
        evaluateOrQueue(webView, s);
    }

    public void createColumn() {
        // Asks the page to start creating a column.
        evaluateOrQueue(webView, "window.createColumnClick()");
    }

    public void sendToWeb(String script) {
        evaluateOrQueue(webView, script);
    }

    public class KanbanJsBridge {

        public KanbanController.TaskClickListener taskClickListener;

        public Activity activity;

        /**
         * Takes the preferences editor on the calling thread, then saves and applies it on the
         * thread pool. Releases the kanban list view, then triggers a back press on the UI thread
         * when an activity is set.
         */
        public final void finishAndSave() {
            android.content.Context context = activity;

            final SharedPreferences.Editor editor = BluePreferences.getPreferences(context).getSharedPreferences().edit();

            Blue.getThreadPool().execute(() -> {
                Blue.save(editor);
                editor.apply();
            });

            ConversationListStore.getKanbanView().release();
            if (activity != null) {
                final Activity target = activity;
                target.runOnUiThread(target::onBackPressed);
            }
        }

        public void setActivity(Activity a) {
            activity = a;
        }

        public void setListener(KanbanController.TaskClickListener taskClickListener) {
            this.taskClickListener = taskClickListener;
        }

        @JavascriptInterface
        public void onTaskClick(String json) {
            String taskClick = "onTaskClick: " + json;

            if (taskClickListener != null) {
                taskClickListener.onTaskOpened();
            }

            final android.content.Intent intent = new android.content.Intent("openMessageFilter");
            intent.putExtra("json", json);

            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }

        @JavascriptInterface
        public void releaseKanbanContexts(String json) {
            String releaseKanbanContexts = "releaseKanbanContexts: " + json;

            finishAndSave();
        }

        @JavascriptInterface
        public void renameColumn(String json) {
            String renameColumn = "renameColumn: " + json;

            // Sends the rename with the page's accountId (default "0"), its tag and the new name,
            // and returns the raw response.
            new OpCommand(json) {
                @Override
                public Object execute(JSONObject data, String accountId) {
                    ApiResponse2 apiResponse = InfraBridge.modifyTaskColumn(new LaterBoardDTOs.RenameColumnDTO(
                            data.optString("accountId", "0"),
                            data.optString("tag"),
                            data.optString("name")
                    ));

                    String handle = "renameColumn handle: " + apiResponse.body;

                    return apiResponse;
                }
            };
        }

        @JavascriptInterface
        public void onColumnColorClick(String json) {
            String colorClick = "onColumnColorClick: " + json;
        }

        @JavascriptInterface
        public void createTag(String json) {
            String createTag = "createTag: " + json;

            // Treats the last entry of columns as the previous column and passes its accountId and
            // tag with the new name. An empty or missing columns array makes the lookup fail, so
            // no request is sent and null is returned.
            new OpCommand(json) {
                @Override
                public Object execute(JSONObject data, String accountId) {
                    JSONObject previous = null;
                    try {
                        JSONArray columns = data.getJSONArray("columns");
                        previous = (JSONObject) columns.get(columns.length() - 1);
                    } catch (JSONException ignored) {
                    }

                    if (previous == null) return null;

                    ApiResponse2 apiResponse = InfraBridge.createTag(new LaterBoardDTOs.CreateTagDTO(
                            previous.optString("accountId"),
                            data.optString("name"),
                            previous.optString("tag"),
                            null
                    ));

                    String handle = "createTag handle: " + apiResponse.body;

                    return apiResponse;
                }
            };
        }

        @JavascriptInterface
        public void setTaskTag(String json) {
            String setTaskTag = "setTaskTag: " + json;

            // Takes the column at newIndex and its neighbours' tags. With three columns and
            // newIndex 0, previous stays null and next is the tag of columns[1]; with newIndex 2,
            // next stays null.
            new OpCommand(json) {
                @Override
                public Object execute(JSONObject data, String accountId) {
                    JSONObject currentColumn = null;
                    String previousColumn = null;
                    String nextColumn = null;

                    try {
                        JSONArray columns = data.getJSONArray("columns");
                        int newIndex = data.getInt("newIndex");
                        currentColumn = (JSONObject) columns.get(newIndex);

                        if (newIndex > 0) previousColumn = ((JSONObject) columns.get(newIndex - 1)).optString("tag");
                        if (newIndex+1 < columns.length())  nextColumn =  ((JSONObject) columns.get(newIndex + 1)).optString("tag");
                    } catch (JSONException ignored) {
                    }

                    // An out-of-range index or a missing field leaves currentColumn null, so no
                    // request is made.
                    if (currentColumn == null) return null;

                    ApiResponse2 apiResponse = InfraBridge.setTaskTag(new LaterBoardDTOs.SetTaskTagDTO(
                            currentColumn.optString("accountId"),
                            currentColumn.optString("tag"),
                            data.optString("name"),
                            previousColumn,
                            nextColumn
                    ));

                    String handle = "setTaskTag handle: " + apiResponse.body;

                    return apiResponse;
                }
            };
        }

        @JavascriptInterface
        public void deleteTag(String json) {
            String deleteTag = "deleteTag: " + json;

            // Deletes the column by tag, with accountId defaulting to "0".
            new OpCommand(json) {
                @Override
                public Object execute(JSONObject data, String accountId) {
                    ApiResponse2 apiResponse = InfraBridge.deleteTaskColumn(new LaterBoardDTOs.DeleteTagDTO(
                            data.optString("accountId", "0"),
                            data.optString("tag")
                    ));

                    String handle = "deleteTag handle: " + apiResponse.body;

                    return apiResponse;
                }
            };
        }

        @JavascriptInterface
        public void onTaskLater(String json) {
            String taskLater = "onTaskLater: " + json;
        }

        @JavascriptInterface
        public void openLink(String json) {
            String openLink = "openLink: " + json;

            try {
                // Reads content.link from the payload and opens it through a link intent on the
                // bound activity.
                JSONObject jsonObject = new JSONObject(json);
                JSONObject content = jsonObject.optJSONObject("content");
                String link = content.optString("link");

                final Intent intent = UiUtils.buildLinkIntent(activity, link, "");
                activity.startActivity(intent);
            } catch (JSONException ignored) {
            }
        }

        @JavascriptInterface
        public void onClose(String json) {
            String close = "onClose: " + json;

            finishAndSave();
        }

        @JavascriptInterface
        public void sendAnalytics(String json) {
            String sendAnalytics = "sendAnalytics: " + json;
        }

        @JavascriptInterface
        public void getTimeStampFromUserSelection(String callback) {
            String timeStampFromUserSelection = "getTimeStampFromUserSelection: " + callback;
        }

        @JavascriptInterface
        public void getThisEveningTimeStamp(String callback) {
            String thisEveningTimeStamp = "getThisEveningTimeStamp: " + callback;
        }

        @JavascriptInterface
        public void handleKanbanReorder(String json) {
            String reorder = "handleKanbanReorder: " + json;
        }

        @JavascriptInterface
        public void handleKanbanMove(String json) {
            String handleKanbanMove = "handleKanbanMove: " + json;

            // Maps the target column to a special-folder time for the moved item. The switch tests
            // the lowercased tag, but the original tag is sent. A missing item or order array
            // returns null.
            new OpCommand(json) {
                @Override
                public Object execute(JSONObject data, String accountId) {
                    JSONObject item = null;
                    try {
                        item = data.getJSONObject("item");
                    } catch (JSONException ignored) {
                    }

                    if (item == null) return null;

                    String tag = data.optString("tag");
                    String tagLowercase = tag.toLowerCase();
                    try {

                        switch (tagLowercase) {
                            // Later is one week ahead at 08:00 with the current seconds kept;
                            // moving an item on a Monday at 15:20:30 gives the next Monday at
                            // 08:00:30.
                            case "later": {
                                Calendar calendar = Calendar.getInstance();
                                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                                calendar.set(Calendar.HOUR_OF_DAY, 8);
                                calendar.set(Calendar.MINUTE, 0);
                                long later = calendar.getTimeInMillis();
                                return InfraBridge.setSpecialFolder(new String[]{item.optString("id")}, later,  data.getJSONArray("order"), tag);
                            }
                            // Today is now plus two hours and one minute, so 10:00 becomes 12:01,
                            // which getDueLabel shows as "Read in 2h" while it is still the same
                            // day.
                            case "today": {
                                Calendar calendar = Calendar.getInstance();
                                calendar.add(Calendar.HOUR_OF_DAY, 2);
                                calendar.add(Calendar.MINUTE, 1);
                                long today = calendar.getTimeInMillis();
                                return InfraBridge.setSpecialFolder(new String[]{item.optString("id")}, today,  data.getJSONArray("order"), tag);
                            }
                            case "done": {
                                // Done uses -1, which getDueLabel shows as "Done".
                                long done = -1L;
                                return InfraBridge.setSpecialFolder(new String[]{item.optString("id")}, done,  data.getJSONArray("order"), tag);
                            }
                            case "cancel": {
                                // Cancel and archive act on the item id alone and send no order
                                // array.
                                return InfraBridge.setSpecialFolderDefault(new String[]{item.optString("id")}, null);
                            }
                            case "archive": {
                                return InfraBridge.archiveMessagesAndWait(new String[]{item.optString("id")}, new String[]{}, item.optString("folderId"));
                            }
                            // A missing tag becomes an empty string and also ends up here, getting
                            // the value that getDueLabel shows as "Read Someday".
                            default: {
                                // Any other column is filed under the "someday" time
                                return InfraBridge.setSpecialFolder(new String[]{item.optString("id")}, 999999999960000L,  data.getJSONArray("order"), tag);
                            }
                        }
                    } catch (JSONException ignored) {
                    }

                    return null;
                }
            };
        }

        @JavascriptInterface
        public void getOverdueItems(String callback) {
            String overdueItems = "getOverdueItems: " + callback;

        }
    }

    /**
     * Creates one bridge on first use and returns the same bridge afterwards.
     */
    public KanbanJsBridge getJsBridge() {
        if (jsBridge == null) {

            jsBridge = new KanbanJsBridge();
        }

        return jsBridge;
    }

    /**
     * Creates the WebView on first use with the given context; contexts passed later are ignored.
     */
    public ComponentCustomWebView getWebView(Context context) {
        if (webView == null) {
            webView = new ComponentCustomWebView(context);
        }

        return webView;
    }

    /**
     * Picks the label from specialFolder: the two special values map to fixed text, past times to
     * an overdue age, times later today to a countdown, tomorrow to "Read by Tomorrow" and later
     * days to a month-day label. A due time two days ago gives "2d Overdue"; a due time of 15:00
     * seen at 12:30 the same day gives "Read in 2h".
     */
    public final String getDueLabel(Conversation conversation) {
        if (conversation.specialFolder == 999999999960000L) {
            return "Read Someday";
        } else if (conversation.specialFolder == -1L) {
            return "Done";
        } else {
            Date dateNow = new Date();

            Date date = new Date(conversation.specialFolder);
            // A due time exactly equal to now fails both the after and the before test and falls
            // through to the month-day label.
            if (dateNow.after(date)) {
                return formatDuration(dateNow, date) + " Overdue";
            } else {
                String key = dayKeyForFormat.format(date);
                if (key.equals(dayKeyForFormat.format(dateNow)) && dateNow.before(date)) {

                    // Compares at minute resolution against one minute from now, so a due time
                    // inside that minute reads "Read in a few seconds".
                    if (thisYearFormat.format(date).equals(thisYearFormat.format(new Date(System.currentTimeMillis() + 60000L)))) {
                        return "Read in a few seconds";
                    } else {
                        return "Read in " + formatDuration(date, dateNow);
                    }


                } else {
                    // Gets tomorrow by adding one calendar day to now, then compares day keys.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateNow);
                    cal.add(Calendar.DATE, 1);
                    Date tomorrowDate = cal.getTime();

                    if (key.equals(dayKeyForFormat.format(tomorrowDate))) {
                        return "Read by Tomorrow";
                    } else {
                        return "Read by " + thisYearDayFormat.format(date);
                    }
                }
            }
        }
    }

    /**
     * Returns the largest whole unit of after minus before, truncated rather than rounded: 90
     * minutes gives "1h", 50 minutes gives "50m" and 26 hours gives "1d".
     */
    public final String formatDuration(Date after, Date before) {
        long diff = after.getTime() - before.getTime();

        long days = TimeUnit.MILLISECONDS.toDays(diff);
        final String TO_DAYS = "d";
        if (days > 0) {

            return String.valueOf(days) + TO_DAYS;
        }
        long hours = TimeUnit.MILLISECONDS.toHours(diff);
        final String TO_HOURS = "h";
        if (hours > 0) {

            return String.valueOf(hours) + TO_HOURS;
        }
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        final String TO_MINUTES = "m";
        return String.valueOf(minutes) + TO_MINUTES;
    }

    /**
     * Builds a tip dialog. Its negative read-more button dismisses the dialog and opens the help
     * page with the kanban title as label; the positive okay button only closes it.
     */
    public AlertDialog createTipDialog(Activity activity) {
        StringResolver res = StringResolver.getInstance();

        return new AlertDialog.Builder(activity)
                .setMessage(res.resolve("kanban_tip", R.string.kanban_tip))
                .setNegativeButton(res.resolve("read_more_action", R.string.read_more_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        final String link = "https://help.product.example/what-are-tasks/";
                        final String label = StringResolver.getInstance().resolve("kanban_title", com.belroria.blue.R.string.kanban_title);
                        final Intent intent = UiUtils.buildLinkIntent(activity, link, label);
                        activity.startActivity(intent);
                    }
                })
                .setPositiveButton(res.resolve("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
    }
}
