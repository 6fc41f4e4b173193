/*
 * Receives calls from JavaScript running in a WebView and routes them to native storage, sockets,
 * accounts, notifications and migration state. Most @JavascriptInterface methods take a JSON
 * string. Quick ones act right away on the calling thread. Heavier ones pass their work to the
 * shared single-thread executor, to AsyncTasks, to the per-instance sqlTaskRunner, or to a
 * ThreadedSocketOperation, which hands the parsed request to processRequest. Static state is
 * shared by every instance: the Gson instance with its custom adapters, the applet listener list,
 * the contact query callback and the log timer. Apart from the few getters that return a value
 * directly, results travel back through SqlCallback, InfraBridge, listeners and EventBus posts.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.support.v4.content.LocalBroadcastManager;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.FolderListView;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.infra.models.InfraAppInfo;
import com.belroria.blue.infra.models.InfraFolder;
import com.belroria.blue.infra.models.InfraLocalNotification;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.infra.models.LinkedConversation;
import com.belroria.blue.infra.models.MessageListView;
import com.belroria.blue.infra.models.OutboxHeartbeat;
import com.belroria.blue.service.ScheduleSendAlarmReceiver;
import com.belroria.blue.webview.MagicSyncComponent;
import com.views.StatusBarView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge2 extends WebInterfaceBase {
    public static final String tag = JsBridge2.class.toString();
    /**
     * Set by code outside this class. GAL_CONTACTS_UPDATE passes each incoming payload to whatever
     * listener this holds at that moment, and does nothing while it is null.
     */
    public static ContactSuggestionAdapter.ResultListener queryContactsCallback = null;
    /**
     * Built once in the static block below, so every fromJson call in this class reads payloads
     * with the same rules: custom deserializers for InfraMessage and LinkedConversation.Tidbit,
     * and BooleanTypeAdapter for boolean values.
     */
    public static Gson gson;
    /**
     * Static, so every instance shares it. startLogTasksActivity cancels whatever timer is stored
     * here before replacing it, and stopLogTasksActivity cancels it and clears the field.
     */
    public static Timer logTimer;

    static {
        GsonBuilder builder = new GsonBuilder();
        // Registered for the primitive and the boxed type separately because Gson matches adapters
        // by exact type. Registering only one would leave fields of the other type on Gson's
        // default handling.
        builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
        builder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        builder.registerTypeAdapter(InfraMessage.class, new InfraMessage.Deserializer());
        builder.registerTypeAdapter(LinkedConversation.Tidbit.class, new LinkedConversation.Tidbit.Deserializer());
        gson = builder.create();
    }

    /**
     * A single worker thread, so handlers submitted here (newMessagesArrived, the heartbeats, the
     * list views, account updates, local notifications) run one at a time in submission order. A
     * slow handler delays every handler queued after it.
     */
    public static Executor executor = Executors.newSingleThreadExecutor();

    public static Executor getExecutor() {
        return executor;
    }

    /**
     * A plain static ArrayList read by eventReceived. A listener added twice receives each
     * matching event twice, and one remove call drops only its first copy.
     */
    public static final List<AppletListener> listeners = new ArrayList<>();

    public static void addListener(AppletListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(AppletListener listener) {
        listeners.remove(listener);
    }

    /**
     * Per-instance queue for sqlExec; each sqlExec call enqueues exactly one BackgroundTask here.
     */
    public SqlTaskRunner sqlTaskRunner = new SqlTaskRunner();

    public JsBridge2() {
        super("DMInterface");
    }

    /**
     * Implemented by code that wants applet events. eventReceived maps the applet name to an
     * AppletType and calls onAppletEvent on matching listeners with the payload's event string,
     * which is null when the payload object is missing.
     */
    public interface AppletListener {
        enum AppletType {
            CALENDAR,
            KANBAN,
            OTHER
        }

        void onAppletEvent(String type);

        AppletType getAppletType();
    }

    /**
     * Rebuilds one JSON array as a JSONArray by reading token by token, recursing through
     * readJsonObject and itself for nested values. The reader must sit just before the opening
     * bracket, and on return it sits just after the closing one.
     */
    public final JSONArray readJsonArray(JsonReader reader) throws JSONException, IOException {
        JSONArray arr = new JSONArray();
        reader.beginArray();
        while (reader.hasNext()) {
            JsonToken token = reader.peek();
            switch (token) {
                case NULL:
                    reader.nextNull();
                    arr.put(JSONObject.NULL);
                    break;
                case BOOLEAN:
                    arr.put(reader.nextBoolean());
                    break;
                case NUMBER:
                    // Numbers are read as their literal text and tried as long first. For example,
                    // "42" becomes Long 42, while "3.5", "1e3" or "9223372036854775808" (one past
                    // Long.MAX_VALUE) fail parseLong and are stored as Double 3.5, 1000.0 and
                    // about 9.22e18.
                    String tmp = reader.nextString();
                    try {
                        arr.put(Long.parseLong(tmp));
                    } catch (NumberFormatException e) {
                        arr.put(Double.parseDouble(tmp));
                    }
                    break;
                case STRING:
                    arr.put(reader.nextString());
                    break;
                case BEGIN_OBJECT:
                    arr.put(readJsonObject(reader));
                    break;
                case BEGIN_ARRAY:
                    arr.put(readJsonArray(reader));
                    break;
                // Inside an array, hasNext being true means a value follows, so this branch only
                // covers the enum's remaining token kinds by skipping whatever is there.
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endArray();
        return arr;
    }

    /**
     * Same walk as readJsonArray, but for an object, with numbers split into Long or Double the
     * same way. A repeated name keeps its last value because JSONObject.put overwrites the earlier
     * one.
     */
    public final JSONObject readJsonObject(JsonReader reader) throws JSONException, IOException {
        JSONObject obj = new JSONObject();
        reader.beginObject();
        while (reader.hasNext()) {
            // The name is consumed before peek, so the token examined next is always the value
            // belonging to this name.
            String name = reader.nextName();
            JsonToken token = reader.peek();
            switch (token) {
                case NULL:
                    reader.nextNull();
                    obj.put(name, JSONObject.NULL);
                    break;
                case BOOLEAN:
                    obj.put(name, reader.nextBoolean());
                    break;
                case NUMBER:
                    String tmp = reader.nextString();
                    try {
                        obj.put(name, Long.parseLong(tmp));
                    } catch (NumberFormatException e) {
                        obj.put(name, Double.parseDouble(tmp));
                    }
                    break;
                case STRING:
                    obj.put(name, reader.nextString());
                    break;
                case BEGIN_OBJECT:
                    obj.put(name, readJsonObject(reader));
                    break;
                case BEGIN_ARRAY:
                    obj.put(name, readJsonArray(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * The text must start with an object or beginObject fails. Only that first top-level object is
     * read; any text after it is not examined.
     */
    public JSONObject parseJsonObject(String json) throws JSONException, IOException {
        JsonReader reader = new JsonReader(new StringReader(json));
        return readJsonObject(reader);
    }

    @JavascriptInterface
    public void sqlExec(String data) {
        String logLine = "sqlExec: " + data;
        // Parsing and dispatch happen inside the queued task rather than on the JavaScript thread,
        // so sqlExec returns at once. Results come back only through the SqlCallback built from
        // the request's callbackId.
        sqlTaskRunner.enqueue(BackgroundTask.fromAction(() -> {
        // Starts as "0" so the out-of-memory report below still carries an id when the failure
        // comes before callbackId is read.
        String callbackId = "0";
        try {
            // Uses the token reader above, so whole-number arguments reach SqlManager as Long and
            // fractional ones as Double.
            JSONObject obj = parseJsonObject(data);
            callbackId = obj.getString("callbackId");
            String callbackLine = "callback: " + callbackId + " Z";
            String thread = Thread.currentThread().getName();
            String methodName = obj.getString("methodname");
            JSONArray argsArray = obj.getJSONArray("arguments");
            // The method name and the arguments array go to SqlManager unchanged, together with a
            // callback tied to this request's id.
            SqlManager.instance.execute(methodName, argsArray, new SqlCallback(callbackId));
        } catch (OutOfMemoryError e) {
            // Created with zero permits and given only to the DelayedRelease below. acquire
            // therefore blocks until that DelayedRelease releases a permit or the thread is
            // interrupted.
            Semaphore shieldSemophore = new Semaphore(0);
            AnalyticsLogger.logSharePublishWithFlags(
                    callbackId,
                    false,
                    false,
                    "sqlExec");
            // The wait is handed to the shared thread pool through DelayedRelease, which receives
            // this bridge and the semaphore.
            Blue.getThreadPool().execute(new DelayedRelease(
                    this,
                    shieldSemophore));

            try {
                shieldSemophore.acquire(1);
            } catch (InterruptedException ee) {
            }

            // The same error is rethrown after the wait, so the task still ends with the
            // OutOfMemoryError.
            throw e;
        } catch (IOException | JSONException ee) {
        }
    })).start();
    }

    /**
     * Announces the finished upgrade three ways. It sends a local broadcast with action
     * DatabaseUpgradeService.upgradeComplete and extra infra=true, sets the pending flag in
     * AccountMigrationHelper, and posts a sticky UpgradeProgressEvent at 100 so subscribers
     * registering after this call still receive it.
     */
    public void notifyUpgradeComplete() {
        Intent intent = new Intent();
        intent.putExtra("infra", true);
        intent.setAction("DatabaseUpgradeService.upgradeComplete");
        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
        AccountMigrationHelper.setInfraMigrationPending(true);
        EventBus.getDefault().postSticky(new UpgradeProgressEvent(100, true));
    }

    @JavascriptInterface
    public void getEmailBody(String data) {
        String logLine = "getEmailBody: " + data;
        new ThreadedSocketOperation(data) {
            @Override
            public Object processRequest(JSONObject obj, String thread) throws Exception {
                // getString throws when messageId is absent, so a request without it fails before
                // any file is read.
                String messageId = obj.getString("messageId");

                // The body is stored under the message id in the BODIES area. A null result is
                // turned into FileNotFoundException, so a missing body shows up as an exception
                // rather than a null answer.
                String message = Codec.readFile(messageId, Codec.BODIES);

                if (message == null) {
                    throw new FileNotFoundException("file doesn't exist");
                }

                return message;
            }
        };
    }

    @JavascriptInterface
    public void getAttachment(String data) {
        String logLine = "getAttachment: " + data;
        new ThreadedSocketOperation(data) {
            @Override
            public Object processRequest(JSONObject obj, String thread) throws Exception {
                String messageId = obj.getString("messageId");
                String relId = obj.getString("relId");

                // Attachments are keyed by messageId and relId joined with a dot; for example, m42
                // and 3 give m42.3. saveAttachment builds its key the same way.
                String file = messageId + "." + relId;
                String attachment = Codec.readFile(file, Codec.ATTACHMENTS);

                if (attachment == null) {
                    throw new FileNotFoundException("file doesn't exist");
                }

                return attachment;
            }
        };
    }

    @JavascriptInterface
    public void getFileByPath(String data) {
        String logLine = "getFileByPath: " + data;
        new ThreadedSocketOperation(data) {
            @Override
            public Object processRequest(JSONObject obj, String thread) throws Exception {
                // Unlike the two readers above, the request supplies the path itself rather than a
                // key built from ids.
                String path = obj.getString("path");

                String f = Codec.readFileByPath(path);

                if (f == null) {
                    throw new FileNotFoundException("file dosen't exist");
                }

                return f;
            }
        };
    }

    @JavascriptInterface
    public void getMigrationFile(String data) {
        String logLine = "getMigrationFile: " + data;
        new ThreadedSocketOperation(data) {
            @Override
            public Object processRequest(JSONObject obj, String thread) throws Exception {
                String path = obj.getString("path");

                // Reads through the migration-specific reader; a null result is reported by
                // exception exactly as in getFileByPath.
                String f = Codec.readMigrationFile(path);

                if (f == null) {
                    throw new FileNotFoundException("file dosen't exist");
                }

                return f;
            }
        };
    }

    @JavascriptInterface
    public void removeEmailBody(String data) {
        String logLine = "removeEmailBody: " + data;
        new ThreadedSocketOperation(data) {
            @Override
            public Object processRequest(JSONObject obj, String thread) {
                // A missing messageId does not throw here, because optString passes an empty key
                // to deleteFile.
                Codec.deleteFile(obj.optString("messageId"), Codec.BODIES);
                return null;
            }
        };
    }

    @JavascriptInterface
    public void saveEmailBody(String data) {
        String logLine = "saveEmailBody: " + data;
        new ThreadedSocketOperation(data) {
            @Override
            public Object processRequest(JSONObject obj, String thread) throws Exception {
                // optString gives an empty key instead of throwing when messageId is absent.
                String messageId = obj.optString("messageId");

                // Body and headers are handled independently: either may be null or absent, and
                // the other is still written.
                if (!obj.isNull("contentBlob")) {
                    String contentBlob = InfraUtils.getStringValue(obj, "contentBlob");
                    // A blob containing the ignoreMe_dm2_migration marker is not written, so any
                    // body already stored under this id stays as it was.
                    if (!contentBlob.contains("ignoreMe_dm2_migration")) {
                        Codec.writeFile(messageId, contentBlob, Codec.BODIES);
                    }
                }

                if (!obj.isNull("headers")) {
                    Codec.writeFile(messageId, obj.optString("headers"), Codec.HEADERS);
                }

                return null;
            }
        };
    }

    @JavascriptInterface
    public void copyEmailFile(String data) {
        // Builds the AttachmentDownloader on a background thread, so any work its constructor does
        // stays off the JavaScript thread. Nothing is returned to the caller.
        AsyncTasks.runInBackground(() -> {
            new AttachmentDownloader(this, data);
        });
    }

    @JavascriptInterface
    public void saveAttachment(String data) {
        String logLine = "saveAttachment: " + data;
        new ThreadedSocketOperation(data) {
            @Override
            public Object processRequest(JSONObject obj, String thread) throws Exception {
                String messageId = obj.getString("messageId");
                String relId = obj.getString("relId");
                String contentBlob = obj.getString("base64");
                // The base64 field is decoded with Base64.DEFAULT first. The request's fileName
                // and the messageId.relId key are both passed to Codec.saveAttachment.
                String attachmentPath = Codec.saveAttachment(obj.getString("fileName"), messageId + "." + relId, Base64.decode(contentBlob, Base64.DEFAULT), Codec.ATTACHMENTS);
                // The answer has the shape {"address":{"fullPath":path}}, where path is the value
                // Codec.saveAttachment returned.
                JSONObject fileAttachment = new JSONObject();
                fileAttachment.put("address", new JSONObject());
                fileAttachment.getJSONObject("address").put("fullPath", attachmentPath);
                return fileAttachment;
            }
        };
    }

    @JavascriptInterface
    public void deleteSystemFile(String data) {
        String logLine = "deleteSystemFile: " + data;
        new ThreadedSocketOperation(data) {

            @Override
            public Object processRequest(JSONObject obj, String thread) throws Exception {
                String avatarPath = obj.getString("data");
                return null;
            }
        };
    }

    @JavascriptInterface
    public void saveSystemFile(String data) {
        String logLine = "saveSystemFile: " + data;
        new ThreadedSocketOperation(data) {

            @Override
            public Object processRequest(JSONObject obj, String thread) throws Exception {
                String base64 = obj.getString("data");

                if (StringUtils.isEmpty(base64)) {
                    throw new Exception("base64 data is missing");
                }

                // Expects a data URL such as data:image/png;base64,AAAA. Splitting on ";base64,"
                // gives data:image/png as mimeType and AAAA as the content. Without the separator
                // the split has one element, and reading index 1 throws.
                String[] base64Split = base64.split(";base64,", 0);
                String mimeType = base64Split[0];
                String base64content = base64Split[1];

                if (StringUtils.isEmpty(mimeType) || StringUtils.isEmpty(base64content)) {
                    throw new Exception("base64 is missing mimeType or content");
                }

                // The file id is the digits after "0." in a random double; for example, 0.8314
                // gives 8314. With the subtype png taken from data:image/png, the file name
                // becomes 8314.png.
                Double random = Math.random();
                String fileId = random.toString().substring(2);

                String fileType = mimeType.split("/")[1];
                String fileName = fileId + "." + fileType;

                byte[] content = Base64.decode(base64content, Base64.DEFAULT);
                // Written into the infraAvatars area, and whatever writeBytes returns becomes the
                // answer to the request.
                return Codec.writeBytes(fileName, content, "infraAvatars");
            }
        };
    }

    /**
     * Returns synchronously to JavaScript. When Blue.getAppInfo yields a value, the InfraAppInfo
     * is marked as migrated and that value is returned. When it yields null or throws, the default
     * InfraAppInfo's toString is returned instead, and a throw is also reported to analytics.
     */
    @JavascriptInterface
    public String getAppInfo() {
        AnalyticsLogger.reportInfraInitAppInfo();
        InfraAppInfo appInfo = new InfraAppInfo();
        String result = null;

        try {
            result = Blue.getAppInfo();
            if (result != null) {
                appInfo.completeMigration();
            }
        } catch (Exception e) {
            AnalyticsLogger.logDm2MigrationDevicePassedCreateFailed(e);
        }

        String logLine = "getAppInfo: " + result;

        return result != null ? result : appInfo.toString();
    }

    @JavascriptInterface
    public void getConnectivityState(final String x) {
        String logLine = "getConnectivityState: " + x;
        AsyncTasks.runInBackground(() -> {
            // The argument is not read. The current network type is looked up here and pushed to
            // the page through InfraBridge rather than returned.
            ConnectivityMonitor.NetworkType connectionType = ConnectivityMonitor.getConnectionType(AppContext.getContext());
            InfraBridge.setNetworkConnectivity(ConnectivityMonitor.connectionTypeName(connectionType));
        });
    }

    @JavascriptInterface
    public void saveAttachmentAs(String data) {
        String logLine = "saveAttachmentAs: " + data;
    }

    @JavascriptInterface
    public void eventReceived(final String data) {
        String logLine = "eventReceived: " + data;
        try {
            // Malformed JSON, or an exception from any listener, lands in the catch below and ends
            // delivery for this event, so listeners after a failing one are not called.
            JSONObject o = new JSONObject(data);
            String appletName = o.optString("appletName");
            JSONObject payload = o.optJSONObject("payload");
            String event = payload != null ? payload.optString("event") : null;
            final AppletListener.AppletType type;
            // Only "calendar" and "kanbanTagUpdate" map to specific types. Any other or missing
            // appletName becomes OTHER, so OTHER listeners receive events from every unrecognised
            // applet.
            if ("calendar".equals(appletName)) {
                type = AppletListener.AppletType.CALENDAR;
            } else if ("kanbanTagUpdate".equals(appletName)) {
                type = AppletListener.AppletType.KANBAN;
            } else {
                type = AppletListener.AppletType.OTHER;
            }
            for (AppletListener listener: listeners) {
                if (listener.getAppletType() == type) {
                    listener.onAppletEvent(event);
                }
            }
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void setConfigData(String x) {
        JSONObject obj;
        try {
            String logLine = "setConfigData: " + x;
            obj = new JSONObject(x);

            // Only userRegUser is read. Its id goes into Blue at once (optInt gives 0 when id is
            // missing), and the whole Blue state is then saved on the thread pool, where commit
            // writes synchronously on that pool thread.
            JSONObject userObj = obj.optJSONObject("userRegUser");
            if (userObj != null) {
                Blue.setUserId(userObj.optInt("id"));

                Blue.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences.Editor editor =
                                BluePreferences.getPreferences(AppContext.getAppContext())
                                        .getSharedPreferences()
                                        .edit();
                        Blue.save(editor);
                        editor.commit();
                    }
                });
            }

        } catch (JSONException e) {
        }
    }

    @JavascriptInterface
    public void newMessagesArrived(final String data) {
        // Runs on the shared executor after any handler already queued. Accounts with
        // notifications disabled are left alone. Otherwise pseudo-push is started if it is not
        // already running, and a notification check is scheduled for each key in newMessages.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String logLine = "newMessagesArrived: " + data;
                    JSONObject obj = new JSONObject(data);
                    String accountId = obj.optString("accountId");
                    MailAccount account = InfraUtils.getAccount(accountId);

                    if (account.isNotificationEnabled()) {
                        if (!account.isPushRunning()) {
                            PseudoPushManager.getInstance().start(AppContext.getContext(), account);
                        }

                        JSONArray messages = obj.getJSONArray("newMessages");

                        for (int i = 0; i < messages.length(); i++) {
                            // Each newMessages entry must be a JSON string for this cast to
                            // succeed.
                            String key = (String) messages.get(i);
                            MailController.scheduleNotificationCheck(account, key);
                        }
                    }

                } catch (JSONException e) {
                }
            }
        });

    }

    @JavascriptInterface
    public void writeInfraLog(final String data, final String source) {
        AsyncTasks.runInBackground(() -> {
            // The log name is built from source, so source sync writes under infra_logs_sync.
            // source is also passed on as the second argument.
            FileLogger.getInstance().log("infra_logs_" + source, source, data);
        });
    }

    @JavascriptInterface
    public long getSessionTs() {
        return Blue.getAnalyticsHelper().getSessionTimestamp();
    }

    /**
     * May be called at any time: the previous timer is cancelled so only the new schedule runs.
     * InfraBridge.logInfraTasks runs immediately and then every frequencyInMs; for example, 5000
     * gives runs at 0, 5 and 10 seconds. Timer rejects a period of zero or less with
     * IllegalArgumentException.
     */
    @JavascriptInterface
    public void startLogTasksActivity(final int frequencyInMs) {
        // cancel task timer if it exists
        if (logTimer != null) {
            logTimer.cancel();
        }

        // start task timer
        logTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                InfraBridge.logInfraTasks();
            }
        };
        // Fixed-rate scheduling measures from the start time. If one run is late, the following
        // runs come sooner so the average interval stays at frequencyInMs.
        logTimer.scheduleAtFixedRate(timerTask, 0, frequencyInMs);
    }

    @JavascriptInterface
    public void stopLogTasksActivity() {
        // Clearing the field lets a later start skip the cancel. A second stop call finds null and
        // does nothing.
        if (logTimer != null) {
            logTimer.cancel();
            logTimer = null;
        }
    }

    @JavascriptInterface
    public void sendHTTPS(String data) {
        String logLine = "sendHTTPS: " + data;
        new ThreadedSocketOperation(data) {
            @Override
            public Object processRequest(JSONObject obj, String thread) throws Exception {
                // The whole request object goes to HttpRequestHandler, and whatever it returns
                // becomes this operation's answer.
                return HttpRequestHandler.executeRequest(obj);
            }
        };
    }

    @JavascriptInterface
    public void tcpConnect(String x) {
        String logLine = "tcpConnect: " + x;

        new ThreadedSocketOperation(x, true) {
            @Override
            public Object processRequest(JSONObject obj, String thread) throws Exception {
                // socketId names the connection for later tcpSend, tcpUpgradeToSecure and tcpClose
                // calls. ssl and no_cert are read with getBoolean, so a request lacking either
                // fails before connect is called.
                SocketRegistry.connect(
                        obj.getString("socketId"),
                        obj.getString("host"),
                        obj.getInt("port"),
                        obj.getBoolean("ssl"),
                        obj.getBoolean("no_cert"));

                return null;
            }

        };
    }

    @JavascriptInterface
    public void tcpUpgradeToSecure(String data) {
        String logLine = "upgradeToSecure: " + data;
        try {
            JSONObject obj = new JSONObject(data);
            String socketId = obj.getString("socketId");

            // The TLS upgrade is queued on the executor ThreadedSocketOperation returns for this
            // socketId rather than run here. A malformed request or a missing socketId is ignored.
            ThreadedSocketOperation.getExecutor(socketId).execute(() -> {
                SocketRegistry.startTls(socketId);
            });
        } catch (JSONException e) {
            // do nothing
        }
    }

    @JavascriptInterface
    public void tcpClose(String data) {
        String logLine = "tcpClose: " + data;
        try {
            JSONObject obj = new JSONObject(data);
            String socketId = obj.getString("socketId");

            // Closing goes through the same per-socketId executor lookup as tcpUpgradeToSecure. A
            // malformed request is ignored in the same way.
            ThreadedSocketOperation.getExecutor(socketId).execute(() ->
                    SocketRegistry.disconnect(socketId)
            );
        } catch (JSONException e) {
            // do nothing
        }
    }

    @JavascriptInterface
    public void tcpSend(String x) {
        String logLine = "tcpSend: " + x;

        new ThreadedSocketOperation(x, true) {
            @Override
            public Object processRequest(JSONObject obj, String thread) throws Exception {
                final String socketId = obj.getString("socketId");
                final String base64data = obj.getString("base64data");
                // The payload is decoded only to build this text line; SocketRegistry.update
                // receives the original base64 string.
                String sendLine = "tcpSend: [" + socketId + "] " + new String(Base64.decode(
                        base64data,
                        Base64.DEFAULT));

                SocketRegistry.update(socketId, base64data);
                return null;
            }

        };
    }

    @JavascriptInterface
    public void updateCalendarAccountStatus(String data) {
        String logLine = "updateCalendarAccountStatus: " + data;
        // The raw string is passed on without parsing; CalendarWebController interprets it.
        CalendarWebController.getInstance().handleAccountStatus(data);
    }

    @JavascriptInterface
    public void onWebReady(String result) {
        // Every call applies the log level and marks the loader ready. The result, however, is
        // stored and reported only the first time a result other than "undefined" arrives while
        // nothing is stored yet.
        AnalyticsLogger.getInstance(AppContext.getContext()).setLogLevel(Blue.calculateLogLevel());
        FileLogger.getInstance().log("APP_LOGGER", "NATIVE", "onWebReady");

        String logLine = "onWebReady" + result;
        WebViewHost.getInstance().getLoader().setReady(true);

        if (StringUtils.isEmpty(Blue.getOnWebReadyResult()) &&
                !result.equals("undefined")) {
            Blue.setOnWebReadyResult(result);
            AnalyticsLogger.reportOnWebReadyResponse(result);
        }
    }

    /** The page's answer to a waitForPromise call of the app. */
    @JavascriptInterface
    public void resolvePromise(int id, int status, String result, String error) {
        WebViewHost.getInstance().getLoader().deliverResponse(id, status, result, error);
    }

    @JavascriptInterface
    public void onRTMReady(String result, String newResult) {
        FileLogger.getInstance().log("APP_LOGGER", "NATIVE", "onRTMReady");

        String logLine = "onRTMReady" + result;
        String newLogLine = "onRTMReady" + newResult;

        // Stored and reported only while no earlier result is kept. result is preferred, and
        // newResult is used when result is empty; for example, ("", "ok") stores ok. If both are
        // empty the stored value stays empty, so a later call is handled again.
        if (StringUtils.isEmpty(Blue.getOnRTMReadyResult())) {
            if (StringUtils.isEmpty(result)) {
                result = newResult;
            }
            AnalyticsLogger.reportRtmReadyResponse(result);
            Blue.setOnRTMReadyResult(result);
        }
    }

    @JavascriptInterface
    public void ACCOUNT_CHANGED(final String x) {
        Logger2.log("ACCOUNT_CHANGED %s", x);
    }

    @JavascriptInterface
    public void LOCAL_NOTIFICATION_RECEIVE(final String data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String logLine = "LOCAL_NOTIFICATION_RECEIVE: " + data;

                    // The payload becomes an InfraLocalNotification. Its id, guid, subject, sender
                    // and snippet fill a MessageRecord built locally in the account's default
                    // folder, which is then handed to notifyAccount.
                    InfraLocalNotification notification = gson.fromJson(data, InfraLocalNotification.class);

                    MailAccount account = InfraUtils.getAccount(notification.accountId);
                    LocalStore.FolderEntry flag = account
                            .getRemoteStoreQuiet()
                            .getFolderByKey(account.getDefaultFolderId());
                    LocalStore.MessageRecord reference = account.getRemoteStoreQuiet().new MessageRecord(new MessageBase(), notification.id, flag);
                    reference.setGid(notification.guid);
                    reference.setMessageId(notification.id);
                    reference.setSubject(notification.subject);
                    reference.setFrom(new Address(notification.address,
                            notification.author));
                    reference.setHeader("snippet", notification.snippet);

                    MailController.SyncOptions options = new MailController.SyncOptions();
                    options.fromInfra = true;
                    // False only when the notification mode is PEOPLE and the notification is a
                    // service one. Every other combination passes true; for example, PEOPLE mode
                    // with a non-service notification gives true.
                    boolean notifyNotInPeopleCentricMode =
                            !(NotificationModeSettings.Filter.PEOPLE == Blue.getNotificationMode() && notification.isService);
                    MailController.getInstance(AppContext.getContext()).notifyAccount(
                            AppContext.getContext(),
                            account,
                            reference,
                            notification.unreadMessageCount,
                            false,
                            options,
                            notifyNotInPeopleCentricMode);

                    FileLogger.getInstance().log("infra_logs_infra", "LOCAL_NOTIFICATION_RECEIVED", notification + "," + account.getEmail());
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public void RESET_WORKER(final String data) {
        // The reload is posted to the main looper because @JavascriptInterface calls arrive on a
        // background thread, while WebView calls must be made on the UI thread. The data argument
        // is not used.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebViewHost.getInstance().reload2();
            }
        });
    }

    @JavascriptInterface
    public void RESET_HEARTBEAT(final String data) {
        String logLine = "RESET_HEARTBEAT: " + data;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clears the send state of the default conversation view, then asks the status
                    // bar to redraw. postInvalidate is used because this runs on the executor
                    // thread, and the null check covers a bar that does not exist.
                    ConversationListStore.getDefaultView().setSendState(null);

                    final FrameLayout management = StatusBarView.getInstance();

                    if (management != null) {
                        management.postInvalidate();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public void OUTBOX_HEARTBEAT(final String data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String logLine = "OUTBOX_HEARTBEAT: " + data;

                    OutboxHeartbeat heartbeat = gson.fromJson(data, OutboxHeartbeat.class);
                    // Heartbeats not started by the user change nothing here, so background sends
                    // leave the send state and the status bar untouched.
                    if (!heartbeat.userInitiated) {
                        return;
                    }

                    ConversationListStore.getDefaultView().setSendState(heartbeat.status);

                    final FrameLayout management = StatusBarView.getInstance();

                    if (management != null) {
                        management.postInvalidate();
                    }

                    // A failed user-initiated send also raises an account error, carrying the
                    // heartbeat's error and its permanent flag.
                    if (heartbeat.userInitiated && "failed".equals(heartbeat.status)) {
                        MailAccount account = InfraUtils.getAccount(heartbeat.accountId);
                        MailController.getInstance(AppContext.getAppContext())
                                .notifyAccountError(account, heartbeat.getError(), heartbeat.permanent);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public void USERNAME_UPDATE(final String data) {
        String logLine = "USERNAME_UPDATE: " + data;

        try {
            JSONObject obj = new JSONObject(data);
            // Both username and email are required. If either is missing, getString throws and
            // nothing is saved.
            MagicSyncComponent.saveUsername(
                    obj.getString("username"),
                    obj.getString("email"));

            String message = obj.toString();
        } catch (Exception e) {
        }
    }


    @JavascriptInterface
    public void FOLDER_LIST_VIEW(final String data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileLogger.getInstance().log("APP_LOGGER", "NATIVE", "FOLDER_LIST_VIEW");
                    String logLine = "FOLDER_LIST_VIEW: " + data;

                    FolderListView folderList = gson.fromJson(data, FolderListView.class);
                    MailAccount account = BluePreferences.getInstance().getAccount(folderList.accountId);

                    // With a known account, the folder list replaces both the remote store's
                    // folders and the account's list before messages are loaded. Each non-null
                    // folder's count is then pushed to every MailController listener. An unknown
                    // accountId skips all of this, but the list listeners below still run.
                    if (account != null) {
                        account.getRemoteStoreQuiet().setFolders(folderList.items);
                        account.setFolderList(folderList.items);
                        MailController.getInstance(AppContext.getContext()).loadFolderMessages(account,false,null);
                        for (InfraFolder folder : folderList.items) {
                            if (folder != null) {
                                int count = folder.getCount();
                                for (MessagingListener l : MailController
                                        .getInstance(AppContext.getAppContext())
                                        .getListeners()) {
                                    l.onFolderCountChanged(account,
                                            folder.getIdentifierName(),
                                            count);
                                }
                            }
                        }
                    }

                    // A listener whose onFolderClick returns true is taken off
                    // FolderListView.listeners; one returning false stays for the next folder
                    // list.
                    for (ListEventListener listener : FolderListView.listeners) {
                        if (listener.onFolderClick(folderList)) {
                            FolderListView.listeners.remove(listener);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public void MESSAGE_LIST_VIEW_EVENT(final String data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String logLine = "MESSAGE_LIST_VIEW_EVENT: " + data;
                try {
                    MessageListView mLV2 = gson.fromJson(data, MessageListView.class);
                    MailController.getInstance(AppContext.getContext()).logUi("default", "MESSAGE_LIST_VIEW_EVENT conv: %s", new Object[]{mLV2.convId});
                    // Views for the DRAFT context are dropped before the cache or analytics see
                    // them.
                    if (mLV2.uiContextId.equals("DRAFT")) {
                        return;
                    }
                    // Each message gets the list's shared membersData before the cache receives
                    // the view.
                    for (InfraMessage message : mLV2.items) {
                        message.conversationMemberData = mLV2.membersData;
                    }
                    // One cache per uiContextId, created on first use and updated with each later
                    // view for that context.
                    MessageListCache.getOrCreate(mLV2.uiContextId).onListViewUpdated(mLV2);
                    AnalyticsLogger.logMessageListViewEvent(
                            mLV2.convId,
                            mLV2.ids,
                            mLV2.items.length,
                            mLV2.conversation.date);
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public void CONTACT_LIST_UPDATED(final String data) {
        AsyncTasks.runInBackground(() -> {
            String logLine = "CONTACT_LIST_UPDATED: " + data;

            try {
                JSONObject obj = new JSONObject(data);
                // Only the account field is used, and it selects which account the contacts
                // controller works with. optString gives an empty id when the field is absent.
                String accountId = obj.optString("account");
                ContactsWebController.getInstance().selectAccount(accountId);
            } catch (Exception e) {
            }
        });
    }

    @JavascriptInterface
    public void migrationDataStored(final String data) {
        String logLine = "migrationDataStored" + data;
        // Also called directly from ACCOUNTS_LOADED, not only from JavaScript.
        AccountMigrationHelper.markInfraMigratedDm2();
        AnalyticsLogger.logDm2MigrationInfraStoredData();
    }

    @JavascriptInterface
    public void localFilesMigrationCallback(final String data) {
        String logLine = "localFilesMigrationCallback" + data;
        // The pending flag is set on every call. The completion broadcast goes out only while a
        // migration is marked in progress, which ACCOUNTS_LOADED sets.
        AccountMigrationHelper.setInfraMigrationPending(true);
        if (AccountMigrationHelper.isMigrationInProgress()) {
            notifyUpgradeComplete();
        }
    }

    @JavascriptInterface
    public void migrationFinishedCallback(final String data) {
        String logLine = "migrationFinishedCallback" + data;
        // The isRunning check means only the call that switches the exporter to running reports
        // readiness; later calls do nothing.
        if (!LocalMessageExporter.isRunning()) {
            LocalMessageExporter.setRunning(true);
            AnalyticsLogger.reportDm2MigrationInfraReady();
        }
    }

    @JavascriptInterface
    public void ACCOUNTS_LOADED(final String x) {
        Logger2.log("ACCOUNTS_LOADED %s", x);

        // The migration decisions run on a background thread, while onBridgeReady at the end runs
        // right away. The bridge is therefore reported ready before these decisions finish.
        AsyncTasks.runInBackground(() -> {
            FileLogger.getInstance().log("APP_LOGGER", "NATIVE", "ACCOUNTS_LOADED");

            try {
                String data = "ACCOUNTS_LOADED: " + x;

                // When checkAndMarkInfraMigration returns true, everything below is skipped,
                // including setting the in-progress flag.
                if (AccountMigrationHelper.checkAndMarkInfraMigration()) {
                    return;
                }
                // clientMigrationPending is set before the thread is started, so a later
                // ACCOUNTS_LOADED that sees it true does not start a second local-message handler.
                if (!AccountMigrationHelper.isInfraMigrationPending() &&
                        !AccountMigrationHelper.clientMigrationPending) {
                    AccountMigrationHelper.clientMigrationPending = true;

                    Handler mainHandler = new Handler(Looper.getMainLooper());


                    mainHandler.post(() -> {
                        // The thread is started from the main looper at maximum priority. It
                        // builds the accounts JSON from preferences and hands it to InfraBridge.
                        Thread accountsMigrationThreadStream = new Thread(() -> {
                            InfraBridge.handleDM2LocalMessages(AccountMigrationHelper.buildAccountsJson(BluePreferences.getPreferences(AppContext.getContext())));
                        });
                        accountsMigrationThreadStream.setPriority(Thread.MAX_PRIORITY);
                        accountsMigrationThreadStream.start();
                    });
                }
                // Set even when the branch above did nothing, so a later
                // localFilesMigrationCallback will broadcast completion.
                AccountMigrationHelper.setMigrationInProgress(true);
                // With infra migration pending and no migration recorded from flags, the
                // stored-data marker and the completion broadcast are both triggered here
                // directly.
                if (AccountMigrationHelper.isInfraMigrationPending() && !AccountMigrationHelper.isMigratedFromFlags()) {
                    migrationDataStored(x);
                    notifyUpgradeComplete();
                }
            } catch (Exception e) {
            }
        });

        InfraBridge.onBridgeReady();
    }

    @JavascriptInterface
    public void RULES_UPDATED(final String data) {
        try {
            // Rules are reloaded for the email named in the payload. A malformed payload or a
            // missing email returns without reloading.
            JSONObject dataJson = new JSONObject(data);
            String email = dataJson.getString("email");

            FilterRuleRegistry.loadRules(email);
        } catch (JSONException ex) {
            return;
        }
    }

    @JavascriptInterface
    public void UPDATE_FOLDER_MAPPING(final String data) {
        String logLine = "UPDATE_FOLDER_MAPPING: " + data;

        try {
            JSONObject obj = new JSONObject(data);

            String accountId = obj.getString("accountId");
            AbstractAccount account = BluePreferences.getInstance().getAccount(accountId);

            if (account != null) {
                // Each folder role is updated only when its key is present; for example,
                // {"accountId":"a1","sent":"Sent Items"} changes only the sent folder and keeps
                // the others. An unknown accountId changes nothing.
                if (obj.has("junk"))
                    account.setSpamFolderName(obj.getString("junk"));

                if (obj.has("sent"))
                    account.setSentFolderName(obj.getString("sent"));

                if (obj.has("drafts"))
                    account.setDraftsFolderName(obj.getString("drafts"));

                if (obj.has("trash"))
                    account.setTrashFolderName(obj.getString("trash"));

                if (obj.has("archive"))
                    account.setArchiveFolderName(obj.getString("archive"));
            }
        } catch (Exception ex) {
            String errorLine = "UPDATE_FOLDER_MAPPING CAUGHT EXCEPTION: " + ex.getMessage();
        }
    }

    @JavascriptInterface
    public void GAL_CONTACTS_UPDATE(final String data) {
        String logLine = "GAL_CONTACTS_UPDATE: " + data;
        // The static field is read into a local once, so the null check and the call use the same
        // listener even if the field changes in between.
        ContactSuggestionAdapter.ResultListener callback = queryContactsCallback;
        if (callback != null) {
            callback.onResult(data);
        }
    }

    @JavascriptInterface
    public void GET_CONVERSATION_LIST_VIEW(final String data) {
        FileLogger.getInstance().log(
                "APP_LOGGER",
                "NATIVE",
                "GET_CONVERSATION_LIST_VIEW");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String logLine = "GET_CONVERSATION_LIST_VIEW: " + data;

                    ConversationListView view = gson.fromJson(data, ConversationListView.class);
                    // The account counts as ready once the default context has items or its sync
                    // state is synced, so an empty but synced inbox still qualifies.
                    if (view.uiContextId.equals("default") &&
                            (view.items.length > 0 || view.tocMeta.syncState.equals("synced")))
                    {
                        InfraBridge.notifyAccountReady(view.getAccountId());
                    }
                    // A default-context view of a folder whose id ends in .0 or .inbox, such as
                    // acc1.inbox, is kept as the account's inbox view. saved_filtered_conversation
                    // views are kept as the saved filter view, and other contexts skip this step.
                    if (view.uiContextId.equals("default") && (view.folderId.endsWith(".0") || view.folderId.endsWith(".inbox"))) {
                        MailAccount account =
                                BluePreferences.getInstance().getAccount(view.getAccountId());
                        if (account != null) {
                            account.setInboxView(view);
                        }
                    } else if (view.uiContextId.equals("saved_filtered_conversation")) {
                        MailAccount account =
                                BluePreferences.getInstance().getAccount(view.getAccountId());
                        if (account != null) {
                            account.setSavedFilterView(view);
                        }
                    }
                    String syncStateLine = "GET_CONVERSATION_LIST_VIEW syncState: " + view.tocMeta.syncState;

                    Logger2.log("COntextID IS %s", view.uiContextId);
                    // Every context's view, including those handled above, is pushed to its
                    // ConversationListStore entry before the status bar redraws.
                    ConversationListStore.getView(view.uiContextId).updateListView(view, false);

                    final FrameLayout management = StatusBarView.getInstance();
                    if (management != null) {
                        management.postInvalidate();
                    }
                    // A listener whose onConversationClick returns true is taken off
                    // ConversationListView.listeners; one returning false stays for the next view.
                    for (ListEventListener listener : ConversationListView.listeners) {
                        if (listener.onConversationClick(view)) {
                            ConversationListView.listeners.remove(listener);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public void KEEP_ALIVE(String x) {
        try {
            // Only records a heartbeat line, and any logging failure is swallowed so this call
            // never throws.
            FileLogger.getInstance().log("infra_logs_infra", "KEEP_ALIVE", "ALIVE");
        } catch (Exception ignored) {

        }
    }

    @JavascriptInterface
    public void REMINDERS_UPDATE(String x) {
        try {
            String logLine = "REMINDERS_UPDATE: " + x;
            JSONObject obj = new JSONObject(x);
            // All four fields are required, and any missing one ends the call through the
            // JSONException catch before a reminder is scheduled.
            Long timestamp = obj.getLong("reminderTime");
            String eventId = obj.getString("id");
            String subject = obj.getString("subject");
            String accountId = obj.getString("accountId");

            MailAccount account = InfraUtils.findAccount(accountId);

            // The event id is passed for both of the id arguments, and the account is turned into
            // its key through AccountCacheManager.
            ScheduleSendAlarmReceiver.scheduleReminder(
                    timestamp,
                    AccountCacheManager.getInstance().getAccountKey(account),
                    subject,
                    eventId,
                    eventId,
                    AppContext.getContext());

        } catch (JSONException ex) {
        }
    }

    @JavascriptInterface
    public void MAGIC_SYNC_DEVICE_UNLINKED(String x) {
        String logLine = "MAGIC_SYNC_DEVICE_UNLINKED: " + x;

        try {
            String data = "MAGIC_SYNC_DEVICE_UNLINKED: " + x;
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void MAGIC_SYNC_MERGE_DONE(String x) {
        String logLine = "MAGIC_SYNC_MERGE_DONE: " + x;

        try {
            // Records the successful sync and then posts a non-sticky SyncFlag(true), so only
            // subscribers registered at that moment receive it.
            Blue.setWasSuccessfulMagicSync(true);
            SyncFlag b = new SyncFlag(true);
            EventBus.getDefault().post(b);
            String s = "MAGIC_SYNC_MERGE_DONE: " + x;
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void CREATE_ACCOUNT_SUCCESS(String x) {
        Logger2.log("CreateAccountResponse is %s", x);
    }

    @JavascriptInterface
    public int getBuild() {
        return Blue.getBuild();
    }

    @JavascriptInterface
    public void ACCOUNT_UPDATE_LIST_EVENT(final String data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String logLine = "ACCOUNT_UPDATE_LIST_EVENT: " + data;

                    // The incoming array is treated as the full account list. Unknown ids create
                    // accounts, known ones are updated, every one is saved, and any existing
                    // account whose uuid is not in the set is deleted. An empty array therefore
                    // deletes every account.
                    InfraAccount[] accounts = gson.fromJson(data, InfraAccount[].class);
                    Set<String> incomingAccounts = new HashSet<String>();
                    BluePreferences preferences = BluePreferences.getInstance();

                    boolean shouldNotify = false;
                    boolean shouldFire = false;

                    for (InfraAccount item : accounts) {
                        MailAccount account = preferences.getAccount(item.id);
                        if (account == null) {
                            shouldNotify = true;
                            shouldFire = true;
                            account = BluePreferences.getInstance().createAccount(item);
                            account.setIsNew(true);
                            ShortcutHelper.addShortcut(AppContext.getContext(), account);
                        } else {
                            account.updateFromInfra(item);
                        }

                        account.save(BluePreferences.getInstance());

                        // The set holds uuids, compared against existing accounts by uuid below,
                        // while the lookup above uses item.id. A duplicate entry finds the account
                        // created earlier in this loop and updates it.
                        incomingAccounts.add(account.getUuid());
                    }

                    // delete any accounts that aren't in the provided list
                    MailAccount[] existingAccounts = preferences.getAccountArray();
                    for (MailAccount figmentAccount : existingAccounts) {
                        if (!incomingAccounts.contains(figmentAccount.getUuid())) {
                            preferences.deleteAccount(figmentAccount);
                            shouldNotify = true;
                        }
                    }

                    // A refresh is requested when an account was created or deleted; updates alone
                    // do not trigger one. For example, incoming [A, B] with stored [A, C] creates
                    // B, deletes C, requests a refresh and posts DisplayFlag(true).
                    if (shouldNotify) {
                        ConversationListStore.requestRefresh();
                    }

                    // Posted on every successful run, with a flag that is true only when at least
                    // one account was created.
                    DisplayFlag displayFlag = new DisplayFlag(shouldFire);
                    EventBus.getDefault().post(displayFlag);
                } catch (Exception e) {
                }
            }
        });
    }

}
