/*
 * Drives a JavaScript engine hosted in a WebView from Java: each static method either formats a
 * script string or builds a BridgeCall or QueuedBridgeCall message, then hands it to the WebView
 * loader. Fire-and-forget calls go through evaluate or dispatch, which hold scripts in
 * pendingScripts until onBridgeReady sets bridgeReady and replays the queue in insertion order.
 * Blocking calls go through evaluateAndWait or dispatchAndWait, which register a callback id, wrap
 * the script in waitForPromise and park the caller on a semaphore until the engine answers.
 * Several mail actions first edit the open conversation list so the screen changes before the
 * engine confirms. The readiness flags, the queue and the listener lists are static state shared
 * by every caller.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.belroria.blue.Blue;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.base.model.premium.PremiumManager;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraAttachment;
import com.belroria.blue.infra.models.InfraItem;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.infra.models.LaterBoardDTOs;
import com.belroria.blue.infra.models.MessageListView;
import com.belroria.blue.infra.models.NotificationSettings;
import com.belroria.blue.infra.models.Tidbit;
import com.belroria.blue.infra.models.UserDetails;
import com.belroria.blue.webview.AddAccountComponent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfraBridge {
    /**
     * Volatile so that a thread calling evaluate or dispatch sees the value onBridgeReady writes.
     * Once true, scripts skip pendingScripts and go straight to the loader; only resetReadyFlags
     * sets it back to false.
     */
    public static volatile boolean bridgeReady;
    /**
     * Set by the first notifyAccountReady call; waitForUiReady blocks callers until then, and
     * resetReadyFlags clears it.
     */
    public static volatile boolean uiReady;
    /**
     * Filter of the last openFolder call on the "default" folder path; a later openFolder with a
     * null filter reuses it.
     */
    public static String lastFilter;
    // Scripts queued until the bridge reports ready
    public static List<String> pendingScripts = Collections.synchronizedList(new ArrayList<>());
    /**
     * Accounts already announced to accountListeners, so notifyAccountReady calls those listeners
     * at most once per account jid until an entry is removed.
     */
    public static volatile Map<String, Boolean> readyAccounts = new HashMap<>();
    public static Map<String, Boolean> flagStore = new HashMap<>();
    /**
     * Gson instance that turns NotificationSettings and manual account configs into JSON text
     * placed straight into scripts.
     */
    public static Gson jsonMapper = new Gson();
    /**
     * Listeners whose onListClosed runs when onBridgeReady first sees the bridge as not ready;
     * waitForBridgeReady adds one each time it has to wait, and this class only ever adds to the
     * list.
     */
    public static final List<ListEventListener> readyListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Listeners whose onListRefresh runs when notifyAccountReady first flips uiReady;
     * waitForUiReady adds one each time it has to wait.
     */
    public static final List<ListEventListener> uiReadyListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Listeners told, through onSearchQuery, the jid of each account the first time
     * notifyAccountReady reports it.
     */
    public static final List<ListEventListener> accountListeners = Collections.synchronizedList(new ArrayList<>());

    /**
     * Actions placed in the action field of abstractionLayer.editFolder by createFolder,
     * renameFolder and deleteFolder.
     */
    public enum FolderAction {
        CREATE,
        EDIT,
        DELETE;

        @Override
        public String toString() {
            // Each constant returns its own name, the same text Enum.name gives, so the default
            // branch is not reached by these three constants.
            switch (this) {
                case CREATE:
                    return "CREATE";
                case EDIT:
                    return "EDIT";
                case DELETE:
                    return "DELETE";
                default:
                    return super.toString();
            }
        }
    }

    public static void updateDevice() {
        // Passes an empty options object, so the engine gets no device fields from this side.
        evaluate("window.UserReg.updateDevice({})");
    }

    public static void setDeviceToken(String token) {
        // The CallArgs value is concatenated right after the function name, so its string form has
        // to supply the call's argument list for this to be a call.
        evaluate("UserReg.setDeviceToken" + new CallArgs(token));
    }

    public static void notifyAppBackground() {
        // No arguments are attached; like every dispatch, this waits in pendingScripts if the
        // bridge is not ready yet.
        BridgeCall message = new BridgeCall("appDidGoToBackground", null);
        dispatch(message);
    }

    public static void notifyAppForeground() {
        BridgeCall message = new BridgeCall("appDidGoToForeground", null);
        dispatch(message);
    }

    /**
     * Turns each address array into a JSON array through InfraUtils.addressToJson and sends one
     * {to, cc, bcc} object. Every array must be non-null; pass an empty array for no recipients,
     * which gives an empty list for that field.
     */
    public static void setDraftRecipients(String draftId, Address[] to, Address[] cc, Address[] bcc) {
        JSONObject tos = new JSONObject();
        JSONArray toArray = new JSONArray();
        JSONArray ccArray = new JSONArray();
        JSONArray bccArray = new JSONArray();
        try {
            for (Address a : to) {
                toArray.put(InfraUtils.addressToJson(a));
            }
            for (Address a2 : cc) {
                ccArray.put(InfraUtils.addressToJson(a2));
            }
            for (Address a22 : bcc) {
                bccArray.put(InfraUtils.addressToJson(a22));
            }
            tos.put("to", toArray);
            tos.put("cc", ccArray);
            tos.put("bcc", bccArray);
        } catch (JSONException e) {
        }
        // The draft id goes into single quotes as given, while tos is written in by
        // JSONObject.toString as an object literal.
        evaluate(String.format("abstractionBridge.setDraftRecipients('%s', %s)", new Object[]{draftId, tos}));
    }

    public static void setDraftContent(String compositionPath, String body) {
        // The body goes through escapeJavaScript so quotes, backslashes and newlines survive
        // inside the single-quoted literal; the composition path is inserted as given.
        evaluate(String.format("abstractionBridge.setDraftContent('%s', '%s')", new Object[]{compositionPath, StringEscapeUtils.escapeJavaScript(body)}));
    }

    public static void addDraftHeader(String compositionPath, String headerName, String headerValue) {
        // Both the header name and the value are escaped for a single-quoted JavaScript literal.
        evaluate(String.format("MobileBridge.addDraftHeader('%s', '%s', '%s')", new Object[]{compositionPath, StringEscapeUtils.escapeJavaScript(headerName), StringEscapeUtils.escapeJavaScript(headerValue)}));
    }

    public static void setDraftSubject(String compositionPath, String subject) {
        evaluate(String.format("abstractionBridge.setDraftSubject('%s', '%s')", new Object[]{compositionPath, StringEscapeUtils.escapeJavaScript(subject)}));
    }

    public static void composeSaveDraft(String draftId) {
        evaluate(String.format("abstractionBridge.composeSaveDraft('%s')", new Object[]{draftId}));
    }

    public static void resendDraft(String draftId) {
        // A queued message whose argument is the bare draft id rather than a CallArgs list.
        BridgeMessage message = new QueuedBridgeCall("resendDraft", draftId);
        dispatch(message);
    }

    public static void composeSendDraft(String draftId) {
        evaluate(String.format("abstractionBridge.composeSendDraft('%s')", new Object[]{draftId}));
    }

    public static void setClientSettings() {
        evaluate("MailAPI.setClientSettings()");
    }

    public static void addCompositionAttachment(String draftId, InfraAttachment attachment) {
        // Builds the attachment as an object literal: name, type and local address are escaped
        // strings, and sizeEstimate is written as a bare number under blobMeta.size.
        evaluate(String.format("abstractionLayer.addCompositionAttachment('%s', {'name': '%s', 'type': '%s', 'localAddress': '%s', 'blobMeta': {'size': %s}});", new Object[]{draftId, StringEscapeUtils.escapeJavaScript(attachment.name), StringEscapeUtils.escapeJavaScript(attachment.type), StringEscapeUtils.escapeJavaScript(attachment.localAddress), Long.valueOf(attachment.sizeEstimate)}));
    }

    public static void removeCompositionAttachment(String compositionPath, String attachmentId) {
        evaluate(String.format("abstractionLayer.removeCompositionAttachment('%s', '%s');", new Object[]{compositionPath, attachmentId}));
    }

    public static void setDontAppendSentMessages(String accountJid, boolean dontAppend) {
        // %b writes true or false with no quotes, so the engine receives a real boolean.
        evaluate(String.format("abstractionLayer.setDontAppendSentMessages('%s', %b)", new Object[]{accountJid, Boolean.valueOf(dontAppend)}));
    }

    public static void downloadMessageAttachment(String accountJid, long seq, String attachmentId) {
        // The argument list is the account, the sequence number, a one-element array holding the
        // attachment id, and the literal "force".
        BridgeMessage message = new QueuedBridgeCall("downloadMessageAttachment", new CallArgs(accountJid, Long.valueOf(seq), new String[]{attachmentId}, "force"));
        dispatch(message);
    }

    public static void abortDraftSend(long seq) {
        // The sequence number ends up inside a quoted string wrapped in parentheses, so for seq 42
        // the engine receives the string '(42)'.
        evaluate(String.format("MobileBridge.abortDraftSend('(%s)')", new Object[]{Long.valueOf(seq)}));
    }

    /**
     * Blocks until the engine answers; only status 200 yields the converted HTML, and any other
     * status gives null.
     */
    public static String plainTextToHtml(String text) {
        ApiResponse2 response = evaluateAndWait(String.format("abstractionLayer.plainTextToHtml('%s')", new Object[]{StringEscapeUtils.escapeJavaScript(text)}));
        return response.statusCode == 200 ? response.body : null;
    }

    /**
     * Each Boolean is written with %s, so a null argument appears as the JavaScript null. Returns
     * the success field of the answer, or false when the body cannot be parsed as a JSON object or
     * lacks a boolean success field.
     */
    public static boolean modifyServiceSettings(Boolean introAccepted, Boolean forceHighlightActive, Boolean forcePremium) {
        try {
            ApiResponse2 response = evaluateAndWait(String.format("abstractionBridge.modifyServiceSettingsPromise(%s, %s, %s)", new Object[]{introAccepted, forceHighlightActive, forcePremium}));
            return new JSONObject(response.body).getBoolean("success");
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The Base64 payload is forwarded unchanged. sendScript skips the ready check, so socket
     * events reach the engine even while other scripts are still queued.
     */
    public static void onTcpData(String socketId, String base64data) {
        String str = "onTcpData: [" + socketId + "] " + new String(Base64.decode(base64data, 0));
        sendScript(String.format("abstractionBridge.onTcpData({socketId: '%s'}, '%s')", new Object[]{socketId, base64data}));
    }

    public static void onTcpEnd(String socketId) {
        String str = "onTcpEnd: [" + socketId + "] ";
        // Sent directly through sendScript, like every socket event, with only the socket id.
        sendScript(String.format("abstractionBridge.onTcpEnd({socketId: '%s'})", new Object[]{socketId}));
    }

    public static void onTcpError(String socketId, Exception e) {
        String str = "onTcpError: [" + socketId + "] " + e;
        // The error text is the exception's class name and message followed by the current network
        // diagnostics from UiUtils.
        sendScript(String.format("abstractionBridge.onTcpError({socketId: '%s'}, '%s')", new Object[]{socketId, e.getClass().getSimpleName() + ": " + e.getMessage() + " " + UiUtils.getNetworkDiagnostics()}));
    }

    public static void onTcpErrorWithReason(String socketId, Exception e, UiUtils.ConnectionInfo reason) {
        // Same script as onTcpError, except the diagnostics come from the given ConnectionInfo
        // rather than from the current network.
        sendScript(String.format("abstractionBridge.onTcpError({socketId: '%s'}, '%s')", new Object[]{socketId, e.getClass().getSimpleName() + ": " + e.getMessage() + " " + UiUtils.getConnectionDiagnostics(reason)}));
    }

    public static void logInfraTasks() {
        evaluate("abstractionLayer.logInfraTasks();");
    }

    /**
     * Goes through sendScript, so the script is not held back when the bridge is not ready.
     */
    public static void sendRawScript(String script) {
        sendScript(script);
    }

    /**
     * Evaluates at once on the loader with no check of bridgeReady; a script sent before the
     * engine is ready is not queued.
     */
    public static void sendScript(final String script) {
        WebViewHost.getInstance().getLoader().evaluateScript(script);
    }

    /**
     * Runs its body only on the transition to ready; repeat calls do nothing until resetReadyFlags
     * clears the flag.
     */
    public static void onBridgeReady() {
        if (!bridgeReady) {
            // Holding the same lock that evaluate and dispatch use means no caller can add to the
            // queue between the flag change, the replay and the clear.
            synchronized (pendingScripts) {
                // Set before the replay so that the evaluate calls below take the direct path
                // instead of putting each script back into the list being read.
                bridgeReady = true;
                for (String s : pendingScripts) {
                    evaluate(s);
                }
                // Clearing after the replay empties the queue, so a later reset and ready cycle
                // does not run these scripts a second time.
                pendingScripts.clear();
            }
            // Wakes callers blocked in waitForBridgeReady and any other ready listener.
            for (ListEventListener listener : readyListeners) {
                listener.onListClosed();
            }
            // Pushes the current sync and download settings; with bridgeReady now true this goes
            // straight to the loader.
            pushConfigToBridge();
        }
    }

    /**
     * After this, evaluate and dispatch queue again and the next onBridgeReady replays the queue
     * and pushes config once more. readyAccounts is left as it is.
     */
    public static void resetReadyFlags() {
        uiReady = false;
        bridgeReady = false;
    }

    /**
     * The fast path reads the volatile flag without locking. The slow path checks again under the
     * lock: if onBridgeReady finished in between, the script runs directly rather than being added
     * to a queue that has already been drained.
     */
    public static void evaluate(final String script) {
        if (bridgeReady) {
            WebViewHost.getInstance().getLoader().evaluateScript(script);
        } else {
            synchronized (pendingScripts) {
                if (!bridgeReady) {
                    pendingScripts.add(script);
                    return;
                }
            }
            // Reached only when the flag turned true between the first check and taking the lock.
            WebViewHost.getInstance().getLoader().evaluateScript(script);
        }
    }

    public static ApiResponse2 evaluateAndWait(final String script) {
        // Blocking call with plain waitForPromise wrapping; see evaluateAndWaitMode.
        return evaluateAndWaitMode(script, false);
    }

    /**
     * Registers a listener that fills a shared ApiResponse2 and releases a semaphore, then blocks
     * the calling thread until that listener runs. The script goes to the loader even if the
     * bridge is not ready, because evaluateWithCallback does not queue when a listener is given.
     */
    public static ApiResponse2 evaluateAndWaitMode(final String script, final boolean useStringifiedArgs) {
        // Zero permits, so acquire blocks until the response listener releases one.
        final Semaphore datalock = new Semaphore(0);
        final ApiResponse2 response = new ApiResponse2();
        evaluateWithCallback(script, useStringifiedArgs, new HttpClient2.ResponseListener() {
            @Override
            public void onResponse(int status, String result, String error) {
                response.statusCode = status;
                response.body = result;
                response.error = error;
                datalock.release();
            }
        });
        try {
            // If the wait is interrupted, the response is returned as it stands, which may mean
            // none of its fields were filled.
            datalock.acquire(1);
        } catch (InterruptedException e) {
        }
        return response;
    }

    /**
     * A null listener falls back to evaluate and its queue. Otherwise the wrapper is registered
     * with the loader for a numeric callback id, and the script is wrapped as the first argument
     * of waitForPromise or waitForPromiseStringified, so it must be a JavaScript expression and
     * not a statement list.
     */
    public static void evaluateWithCallback(String script, boolean useStringifiedArgs, final HttpClient2.ResponseListener listener) {
        if (listener == null) {
            evaluate(script);
            return;
        }
        WebViewJsBridge bridge = WebViewHost.getInstance().getLoader();
        final HttpClient2.ResponseListener br = new HttpClient2.ResponseListener() {
            @Override
            public void onResponse(int status, String result, String error) {
                // Builds a log line from the status and either the error or the result, then
                // forwards all three values unchanged to the caller's listener.
                if (error != null) {
                    String str = "response: status: " + status + " error: " + error;
                } else {
                    String str2 = "response: status: " + status + " result: " + result;
                }
                listener.onResponse(status, result, error);
            }
        };
        // The id is what the engine's answer carries back, so the loader can route it to this
        // wrapper.
        int callbackId = bridge.getCallbackId(br);
        if (useStringifiedArgs) {
            bridge.evaluateScript(String.format("waitForPromiseStringified(%s, %s)", new Object[]{script, Integer.valueOf(callbackId)}));
        } else {
            bridge.evaluateScript(String.format("waitForPromise(%s, %s)", new Object[]{script, Integer.valueOf(callbackId)}));
        }
    }

    /**
     * Same queuing rules as evaluate, applied to the message's string form, which is computed once
     * before the checks.
     */
    public static void dispatch(final BridgeMessage message) {
        String script = message.toString();
        if (bridgeReady) {
            WebViewHost.getInstance().getLoader().evaluateScript(script);
        } else {
            synchronized (pendingScripts) {
                if (!bridgeReady) {
                    pendingScripts.add(script);
                    return;
                }
            }
            WebViewHost.getInstance().getLoader().evaluateScript(script);
        }
    }

    /**
     * Like evaluateWithCallback, but always wraps with waitForPromise and never queues when a
     * listener is given.
     */
    public static void dispatchWithCallback(BridgeMessage message, final HttpClient2.ResponseListener listener) {
        if (listener == null) {
            dispatch(message);
            return;
        }
        String script = message.toString();
        WebViewJsBridge bridge = WebViewHost.getInstance().getLoader();
        final HttpClient2.ResponseListener br = new HttpClient2.ResponseListener() {
            @Override
            public void onResponse(int status, String result, String error) {
                if (error != null) {
                    String str = "response: status: " + status + " error: " + error;
                } else {
                    String str2 = "response: status: " + status + " result: " + result;
                }
                listener.onResponse(status, result, error);
            }
        };
        // The callback id is fetched inside the format call, so the wrapper is registered before
        // the script is evaluated.
        bridge.evaluateScript(String.format("waitForPromise(%s, %s)", new Object[]{script, Integer.valueOf(bridge.getCallbackId(br))}));
    }

    /**
     * Blocking counterpart of dispatch, built like evaluateAndWaitMode: the listener fills the
     * response and releases the semaphore the caller waits on.
     */
    public static ApiResponse2 dispatchAndWait(BridgeMessage message) {
        final Semaphore datalock = new Semaphore(0);
        final ApiResponse2 response = new ApiResponse2();
        dispatchWithCallback(message, new HttpClient2.ResponseListener() {
            @Override
            public void onResponse(int status, String result, String error) {
                response.statusCode = status;
                response.body = result;
                response.error = error;
                datalock.release();
            }
        });
        try {
            datalock.acquire(1);
        } catch (InterruptedException e) {
        }
        return response;
    }

    /**
     * Runs the request, a JSON object, through the bridge's HTTP layer and waits for its answer.
     */
    public static ApiResponse2 sendRequest(String request) {
        // The request text is written in without quotes, so it has to be a valid JavaScript object
        // literal.
        return evaluateAndWait(String.format("abstractionLayer.sendRequest(%s)", new Object[]{request}));
    }

    public static ApiResponse2 getAutoConfig(String emailAddress) {
        // Uses the stringified wait mode, and the email is escaped for a single-quoted literal.
        return evaluateAndWaitMode(String.format("window.abstractionLayer.getAutoConfig('%s')", new Object[]{StringEscapeUtils.escapeJavaScript(emailAddress)}), true);
    }

    public static ApiResponse2 validatePort(JSONObject autoConfig, boolean isSend) {
        // The autoConfig object and the send flag form the argument list, and the caller blocks
        // for the engine's answer.
        return dispatchAndWait(new BridgeCall("validatePort", new CallArgs(autoConfig, Boolean.valueOf(isSend))));
    }

    public static ApiResponse2 validateUsername(String username) {
        // The username is inserted into a single-quoted field without escaping.
        return evaluateAndWait(String.format("abstractionLayer.validateUsername({username: '%s'})", new Object[]{username}));
    }

    public static ApiResponse2 verifyUsername(String category, String username, int port) {
        // The int is placed in the uid field as a quoted string, so for 993 the engine sees
        // uid:'993'.
        return evaluateAndWait(String.format("abstractionLayer.verifyUsername({category: '%s', email: '%s', uid:'%d'})", new Object[]{category, username, Integer.valueOf(port)}));
    }

    public static ApiResponse2 verifyUsernameAndEmail(String username, String emailAddress) {
        // Same engine function as verifyUsername, but with username and emailAddress fields
        // instead of category, email and uid.
        return evaluateAndWait(String.format("abstractionLayer.verifyUsername({username: '%s', emailAddress:'%s'})", new Object[]{username, emailAddress}));
    }

    public static void createOrUpdateRule(String accountKey, String alias, String criterion, String address, String localFolder) {
        // Arguments map to fields by position, not by name: alias fills ruleType, criterion fills
        // sourceFolder, address fills destFolder and localFolder fills ruleAddress.
        evaluate(String.format("abstractionLayer.createOrUpdateRule({accountJid: '%s', ruleType: '%s', sourceFolder: '%s', destFolder: '%s', ruleAddress: '%s'})", new Object[]{accountKey, alias, criterion, address, localFolder}));
    }

    public static void deleteRule(String accountKey, String alias, String criterion, String address, String localFolder) {
        // Uses the same positional field mapping as createOrUpdateRule.
        evaluate(String.format("abstractionLayer.deleteRule({accountJid: '%s', ruleType: '%s', sourceFolder: '%s', destFolder: '%s', ruleAddress: '%s'})", new Object[]{accountKey, alias, criterion, address, localFolder}));
    }

    public static ApiResponse2 getAllRulesForAccount(String accountKey) {
        // Blocks until the engine returns the rule list for the account.
        return evaluateAndWait(String.format("abstractionLayer.getAllRulesForAccount('%s')", new Object[]{accountKey}));
    }

    public static void setInfraLogLevelDebug() {
        evaluate("abstractionLayer.setInfraLogLevelDebug();");
    }

    public static void setInfraLogLevelNone() {
        evaluate("abstractionLayer.setInfraLogLevelNone();");
    }

    public static void setNetworkConnectivity(String conn) {
        // The connectivity text is placed inside quotes as given.
        evaluate(String.format("abstractionLayer.setNetworkConnectivity('%s')", new Object[]{conn}));
    }

    public static void setNetworkState(boolean isOnline, boolean isWifi) {
        String str = "setNetworkState isOnline: " + isOnline + " isWifi: " + isWifi;
        // Connectivity code: 0 when offline, whatever isWifi says; 1 when online without Wi-Fi; 2
        // when online on Wi-Fi. For example, online and not on Wi-Fi gives 1.
        int connectivity = isOnline ? isWifi ? 2 : 1 : 0;
        evaluate(String.format("abstractionLayer.setNetworkState({isOnline: %s, connectivity: %s})", new Object[]{Boolean.valueOf(isOnline), Integer.valueOf(connectivity)}));
    }

    public static void setAppInForegroundState(boolean isForeground) {
        // The boolean is inside quotes, so the engine receives the string 'true' or 'false' rather
        // than a boolean.
        evaluate(String.format("abstractionLayer.setIsAppInForegroundState('%b')", new Object[]{Boolean.valueOf(isForeground)}));
    }

    public static void handleDM2LocalMessages(String accountJid) {
        // Waits for the engine to finish but discards the answer.
        evaluateAndWait(String.format("abstractionLayer.handleDM2LocalMessages('%s')", new Object[]{accountJid}));
    }

    public static void syncFolderList(String accountKey) {
        dispatch(new BridgeCall("syncFolderList", new CallArgs(accountKey)));
    }

    public static void handlePushNotification(JSONObject mailData, int accountId) {
        // mailData is written in as an object literal and accountId as a bare number.
        evaluate(String.format("abstractionLayer.handlePushNotification({data : { mail: %s, accountId: %s}});", new Object[]{mailData, Integer.valueOf(accountId)}));
    }

    /**
     * A null filter reuses lastFilter, and only opening the "default" path stores a filter. For
     * example, opening "default" with "unread" stores it, and a later call for another path with a
     * null filter also uses "unread" without changing the stored value. If both are null, the
     * filter sent is null.
     */
    public static void openFolder(String accountKey, String filter, String folderPath, int limit) {
        if (filter == null) {
            filter = lastFilter;
        }
        if ("default".equals(folderPath)) {
            lastFilter = filter;
        }
        dispatch(new BridgeCall("openFolder", new CallArgs(accountKey, Integer.valueOf(limit), new FormattedString("{filter: %s }", filter), folderPath)));
    }

    public static void removeItemsFromListView(String[] messageIds) {
        // Only a list that is open has items to update; with none, the engine's action is enough.
        ConversationListView view = ConversationListStore.getView("default").getListView();
        if (view == null) {
            return;
        }
        // Membership checks below use exact whole ids, while refreshThreads gets only the thread
        // part of each id.
        HashSet<String> seqs = new HashSet<>();
        HashSet<String> threadIds = new HashSet<>();
        for (String seq : messageIds) {
            // The thread id is the text before the first dot, so "t12.3" gives "t12"; an id with
            // no dot is used whole.
            threadIds.add(seq.split("\\.")[0]);
            seqs.add(seq);
        }
        List<String> ids = new ArrayList<>();
        List<InfraItem> items = new ArrayList<>();
        // Keeps every item whose id was not removed and rebuilds ids from the kept items, so the
        // two arrays stay the same length and in the same order.
        for (InfraItem item : view.items) {
            if (!seqs.contains(item.id)) {
                ids.add(item.id);
                items.add(item);
            }
        }
        // Copying into a Conversation array needs every kept item to be a Conversation.
        view.items = items.toArray(new Conversation[items.size()]);
        view.ids = ids.toArray(new String[ids.size()]);
        // Lets the affected threads recompute before the view is pushed back to its store.
        InfraUtils.refreshThreads(view, threadIds);
        // Looks up the store by the view's own uiContextId, so the update goes to the context that
        // owns this view.
        ConversationListStore.getView(view.uiContextId).updateListView(view, true);
    }

    public static ApiResponse2 loadMore(String uiContextId, int pagination, String folderPath) {
        // Blocks until the engine has loaded the next page for the given list context.
        return dispatchAndWait(new BridgeCall("loadMore", new CallArgs(uiContextId, Integer.valueOf(pagination), folderPath)));
    }

    public static String dmShareEmail(String subject, String body) {
        // Returns the answer body whatever the status code is.
        return dispatchAndWait(new BridgeCall("dmShareEmail", new CallArgs(subject, body))).body;
    }

    /**
     * Mirrors a flag change in the open list: SEEN sets hasUnread to the opposite of isSet and
     * marks each tidbit read; any other flag sets hasStarred and each tidbit's starred mark.
     * applyFlag only calls this with SEEN or FLAGGED, so the other branch means FLAGGED there.
     */
    public static void applyFlagLocally(String[] messageIds, MessageFlag flag, boolean isSet) {
        // Only a list that is open has items to update; with none, the engine's action is enough.
        ConversationListView view = ConversationListStore.getView("default").getListView();
        if (view == null) {
            return;
        }
        HashSet<String> seqSet = new HashSet<>();
        HashSet<String> threadIds = new HashSet<>();
        for (String seq : messageIds) {
            threadIds.add(seq.split("\\.")[0]);
            seqSet.add(seq);
        }
        for (Conversation item : view.items) {
            if (seqSet.contains(item.id)) {
                if (flag == MessageFlag.SEEN) {
                    item.hasUnread = !isSet;
                } else {
                    item.hasStarred = isSet;
                }
                for (Tidbit tidbit : item.getTidbits()) {
                    if (flag == MessageFlag.SEEN) {
                        tidbit.isRead = isSet;
                    } else {
                        tidbit.isStarred = isSet;
                    }
                }
            }
        }
        InfraUtils.refreshThreads(view, threadIds);
        ConversationListStore.getView(view.uiContextId).updateListView(view, true);
    }

    public static void applyFlagToIds(Long[] tokens, MessageFlag flag, boolean setFlag, boolean updateCache) {
        // Each numeric token is turned back into its string message id through StringIdTable,
        // keeping the same order.
        String[] ids = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            ids[i] = StringIdTable.instance.getString(tokens[i]);
        }
        applyFlag(ids, flag, setFlag, updateCache);
    }

    /**
     * Only SEEN and FLAGGED do anything; any other flag is ignored, with neither a local nor a
     * remote change. The open list is updated before the engine message is sent, so the screen
     * changes first.
     */
    public static void applyFlag(String[] messageIds, MessageFlag flag, boolean setFlag, boolean updateCache) {
        if (flag == MessageFlag.SEEN || flag == MessageFlag.FLAGGED) {
            JSONArray operationParams = new JSONArray(Arrays.asList(messageIds));
            // SEEN becomes the setItemsRead operation and FLAGGED becomes setItemsStarred.
            String flagType = flag == MessageFlag.SEEN ? "setItemsRead" : "setItemsStarred";
            applyFlagLocally(messageIds, flag, setFlag);
            dispatch(new BridgeCall("setFlag", new CallArgs(new FormattedString("{messageIds: %s, flag: '%s', isSet: %s, updateCache: %s}", operationParams, flagType, Boolean.valueOf(setFlag), Boolean.valueOf(updateCache)))));
        }
    }

    public static void modifyAccount(String accountKey, String folder, String displayName) {
        // The folder argument is sent as the account description, and both strings are escaped.
        evaluate(String.format("abstractionLayer.modifyAccount('%s', {description: '%s', identityMod: {displayName: '%s'}})", new Object[]{accountKey, StringEscapeUtils.escapeJavaScript(folder), StringEscapeUtils.escapeJavaScript(displayName)}));
    }

    public static void modifyAccountWithCredentials(String accountKey, JSONObject serverConfig, boolean includeCreds) {
        // The server config object is written in as a literal, next to the withCredentials option.
        evaluate(String.format("abstractionLayer.modifyAccount('%s', %s, {withCredentials: %s})", new Object[]{accountKey, serverConfig, Boolean.valueOf(includeCreds)}));
    }

    public static void modifyAccountNotifications(MailAccount account, boolean includeCreds) {
        // Notification settings are built from the account and turned into JSON by Gson.
        evaluate(String.format("abstractionLayer.modifyAccount('%s', {notificationSettings: %s}, {withCredentials: %s})", new Object[]{account.getAccountJid(), jsonMapper.toJson(new NotificationSettings(account)), Boolean.valueOf(includeCreds)}));
    }

    public static void modifyAccountRemovalPolicy(String accountJid, int removalPolicy) {
        // The removal policy is written as a bare number.
        evaluate(String.format("abstractionLayer.modifyAccount('%s', {removalPolicy: %s})", new Object[]{accountJid, Integer.valueOf(removalPolicy)}));
    }

    public static void updateManualAccount(String accountKey, AddAccountComponent.ManualAccountConfig config) {
        // The manual account config is turned into JSON by Gson and passed as the second argument.
        evaluate(String.format("window.MobileBridge.updateManualAccount('%s', %s)", new Object[]{accountKey, jsonMapper.toJson(config)}));
    }

    /**
     * The uid is the user id, followed by "::" and the mapped feature value when a feature code is
     * given; for user 7 and a feature mapped to X it is "7::X". Returns null only if building the
     * params object throws.
     */
    public static ApiResponse2 encodeUidToBase64(String featureCode) {
        ApiResponse2 response = null;
        try {
            JSONObject params = new JSONObject();
            String uid = String.valueOf(Blue.getBlueUserId());
            if (featureCode != null) {
                uid = uid + "::" + PremiumManager.mapFeatureToServerEnum(featureCode);
            }
            params.put("uid", uid);
            // The applet is looked up by the numeric user id in app[...], and the call blocks
            // until the engine answers.
            response = evaluateAndWait(String.format("app[%d].umg_applet.encodeUidToBase64(%s)", new Object[]{Integer.valueOf(Blue.getBlueUserId()), params}));
        } catch (JSONException e) {
            AnalyticsLogger.reportJsonParseError(e);
        }
        return response;
    }

    @SuppressLint({"DefaultLocale"})
    public static ApiResponse2 unlinkDevice(int userId, int unlinkId) {
        // The unlink id is sent as a quoted string, for example '5' for 5.
        return evaluateAndWait(String.format("app[%d].umg_applet.unlinkDevice({callbackId: true, unlinkUid: '%d'})", new Object[]{Integer.valueOf(userId), Integer.valueOf(unlinkId)}));
    }

    @SuppressLint({"DefaultLocale"})
    public static ApiResponse2 requestJoinDevices(int userId, String username, String sessionToken) {
        // Username and code go into single quotes without escaping, and the call blocks until the
        // engine answers.
        return evaluateAndWait(String.format("app[%d].umg_applet.requestJoinDevices({callbackId: true, username: '%s', code: '%s'})", new Object[]{Integer.valueOf(userId), username, sessionToken}));
    }

    @SuppressLint({"DefaultLocale"})
    public static ApiResponse2 requestSyncDevices(int userId, String username) {
        // Same form as requestJoinDevices, but without a code field.
        return evaluateAndWait(String.format("app[%d].umg_applet.requestSyncDevices({callbackId: true, username: '%s'})", new Object[]{Integer.valueOf(userId), username}));
    }

    /**
     * Uses a fast path when the conversation is in the list store, has no attachments and has no
     * related conversations: it builds the message list locally, publishes it to MessageListCache,
     * sends openConversation on the thread pool and returns null at once. Otherwise it blocks on
     * the engine. Callers must treat a null result as a conversation already shown from cache.
     */
    public static ApiResponse2 openConversation(String convId) {
        final String onlyConversationId = InfraUtils.toConversationId(convId);
        Conversation conversation = ConversationListStore.findConversation(onlyConversationId);
        MessageListView detailedListView = null;
        // The condition holds exactly when the conversation exists, has no attachments and its
        // relatedConvs is null or empty.
        if (!(conversation == null || conversation.hasAttachments || !(conversation.relatedConvs == null || conversation.relatedConvs.length == 0))) {
            detailedListView = InfraUtils.createMessageListView(conversation);
        }
        if (detailedListView != null) {
            MessageListCache.getOrCreate(detailedListView.uiContextId).onListViewUpdated(detailedListView);
            // Sent on a pool thread so the caller returns at once while the engine still learns
            // the conversation was opened.
            Blue.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    InfraBridge.dispatch(new BridgeCall("openConversation", new CallArgs(onlyConversationId)));
                }
            });
            return null;
        }
        return dispatchAndWait(new BridgeCall("openConversation", new CallArgs(onlyConversationId)));
    }

    public static ApiResponse2 showShouldHighlight(String analyticsSource, boolean introAccepted, boolean highlightSeen, long highlightFirstShownAt, long highlightLastShownAt) {
        // If building the params throws, the error is reported and the call is still made with
        // whatever fields were already set.
        JSONObject params = new JSONObject();
        try {
            params.put("callbackId", true);
            params.put("intro_accepted", introAccepted);
            params.put("highlight_shown", highlightSeen);
            params.put("highlight_first_shown_at", highlightFirstShownAt);
            params.put("highlight_last_shown_at", highlightLastShownAt);
            params.put("is_premium_country", Blue.isGemCountryCodeAllowedBasic());
            params.put("source", analyticsSource);
        } catch (JSONException e) {
            AnalyticsLogger.reportJsonParseError(e);
        }
        return evaluateAndWait(String.format("app[%d].umg_applet.showShouldHighlight(%s)", new Object[]{Integer.valueOf(Blue.getBlueUserId()), params}));
    }

    public static void clusterSetItemsRead(String accountId, long cluster_id, String folderName, String messageSeq) {
        // The cluster methods each use their own argument order; here it is folder name, cluster
        // id, account and message sequence.
        dispatch(new QueuedBridgeCall("clusterSetItemsRead", new CallArgs(folderName, Long.valueOf(cluster_id), accountId, messageSeq)));
    }

    public static void clusterSetItemsUnread(String accountId, long cluster_id, String folderName, String messageSeq) {
        dispatch(new QueuedBridgeCall("clusterSetItemsUnread", new CallArgs(folderName, Long.valueOf(cluster_id), accountId, messageSeq)));
    }

    public static void clusterDeleteAll(long cluster_id, String accountId) {
        // The account comes before the cluster id here, while clusterMoveAll puts the cluster id
        // first.
        dispatch(new QueuedBridgeCall("clusterDeleteAll", new CallArgs(accountId, Long.valueOf(cluster_id))));
    }

    public static void clusterMoveAll(long cluster_id, String accountId, String folderName) {
        dispatch(new QueuedBridgeCall("clusterMoveAll", new CallArgs(Long.valueOf(cluster_id), accountId, folderName)));
    }

    public static void clusterMoveAllWithFolders(String accountId, long cluster_id, String newFolderPath, String newFolderName, String currentFolderName) {
        // Sent under the same clusterMoveAll name as the three-argument form, with five arguments:
        // cluster id, new path, current folder name, account and new folder name.
        dispatch(new QueuedBridgeCall("clusterMoveAll", new CallArgs(Long.valueOf(cluster_id), newFolderPath, currentFolderName, accountId, newFolderName)));
    }

    public static void clusterArchiveAll(long cluster_id, String accountId) {
        // Argument order is account, then cluster id, the same as clusterDeleteAll.
        dispatch(new QueuedBridgeCall("clusterArchiveAll", new CallArgs(accountId, Long.valueOf(cluster_id))));
    }

    /**
     * Account listeners run only the first time a jid is reported. uiReady flips on the first call
     * for any account, so uiReady listeners run once per reset cycle.
     */
    public static void notifyAccountReady(String accountJid) {
        if (!Boolean.TRUE.equals(readyAccounts.get(accountJid))) {
            readyAccounts.put(accountJid, Boolean.TRUE);
            for (ListEventListener l : accountListeners) {
                l.onSearchQuery(accountJid);
            }
        }
        if (!uiReady) {
            uiReady = true;
            for (ListEventListener l2 : uiReadyListeners) {
                l2.onListRefresh();
            }
        }
    }

    public static ApiResponse2 getAllContactsForAccount(String accountId) {
        // Blocks for the engine's answer through the message's own sendAndWait.
        return new BridgeCall("getAllContactsForAccount", new CallArgs(accountId)).sendAndWait();
    }

    public static ApiResponse2 getDynamicJidForEmail(String emailAddress) {
        // The email is inserted into single quotes without escaping.
        return evaluateAndWait(String.format("baseAgent.getDynamicJidForEmail('%s')", new Object[]{emailAddress}));
    }

    public static ApiResponse2 getMyAccountJidFromEmail(String emailAddress) {
        return evaluateAndWait(String.format("baseAgent.getMyAccountJidFromEmail('%s')", new Object[]{emailAddress}));
    }

    public static ApiResponse2 getAllGroupsForAccount(String accountId) {
        return new BridgeCall("getAllGroupsForAccount", new CallArgs(accountId)).sendAndWait();
    }

    public static ApiResponse2 updateGroup(JSONObject group) {
        // Each contact-group call writes the given JSON object in as a literal and blocks for the
        // answer.
        return evaluateAndWait(String.format("baseAgent.updateGroup(%s)", new Object[]{group}));
    }

    public static ApiResponse2 createGroup(JSONObject group) {
        return evaluateAndWait(String.format("baseAgent.createGroup(%s)", new Object[]{group}));
    }

    public static ApiResponse2 searchContactList(JSONObject query) {
        return evaluateAndWait(String.format("baseAgent.searchContactList(%s)", new Object[]{query}));
    }

    public static ApiResponse2 removeGroupMember(JSONObject member) {
        return evaluateAndWait(String.format("baseAgent.removeMember(%s)", new Object[]{member}));
    }

    public static ApiResponse2 addMembers(JSONObject member) {
        return evaluateAndWait(String.format("baseAgent.addMembers(%s)", new Object[]{member}));
    }

    public static ApiResponse2 leaveGroup(JSONObject group) {
        return evaluateAndWait(String.format("baseAgent.leaveGroup(%s)", new Object[]{group}));
    }

    public static ApiResponse2 setGroupOwners(JSONObject members) {
        return evaluateAndWait(String.format("baseAgent.setGroupOwners(%s)", new Object[]{members}));
    }

    public static ApiResponse2 setGroupPublisher(JSONObject setPublisher) {
        return evaluateAndWait(String.format("baseAgent.setGroupPublisher(%s)", new Object[]{setPublisher}));
    }

    public static ApiResponse2 addPhonebookContacts(JSONArray contacts) {
        return evaluateAndWait(String.format("baseAgent.addPhonebookContacts(%s)", new Object[]{contacts}));
    }

    public static ApiResponse2 createContact(String accountJid, String contact) {
        // The account jid selects the applet entry, and the contact text is written in as an
        // object expression for the content field.
        return evaluateAndWait(String.format("app['%s'].contact_list_applet['createContact']({callbackId: true, content: %s})", new Object[]{accountJid, contact}));
    }

    public static ApiResponse2 updateContact(String accountJid, String contact) {
        return evaluateAndWait(String.format("app['%s'].contact_list_applet['updateContact']({callbackId: true, content: %s})", new Object[]{accountJid, contact}));
    }

    public static ApiResponse2 deleteContact(String accountJid, String contact) {
        return evaluateAndWait(String.format("app['%s'].contact_list_applet['deleteContact']({callbackId: true, content: %s})", new Object[]{accountJid, contact}));
    }

    public static ApiResponse2 addPurchase(int userId, String params) {
        // The params text is spread into the argument object next to callbackId, so it has to be a
        // JavaScript object literal.
        return evaluateAndWait(String.format("app[%d].umg_applet.addPurchase({callbackId: true, ...%s})", new Object[]{Integer.valueOf(userId), params}));
    }

    public static ApiResponse2 sendRtmMessage(String message) {
        return evaluateAndWait(String.format("baseAgent.sendRtmMessage(%s)", new Object[]{message}));
    }

    public static ApiResponse2 getCalendars(String accountKey) {
        return evaluateAndWait(String.format("inf_apps.get.calendar.getCalendars('%s')", new Object[]{accountKey}));
    }

    public static ApiResponse2 getEventsForAllAccounts(long startStamp, long endStamp) {
        // The two time stamps are written as bare numbers.
        return evaluateAndWait(String.format("inf_apps.get.calendar.getEventsForAllAccounts(%s, %s)", new Object[]{Long.valueOf(startStamp), Long.valueOf(endStamp)}));
    }

    public static ApiResponse2 getEvents(String accountKey, long startStamp, long endStamp) {
        return evaluateAndWait(String.format("inf_apps.get.calendar.getEvents('%s', %s, %s)", new Object[]{accountKey, Long.valueOf(startStamp), Long.valueOf(endStamp)}));
    }

    public static ApiResponse2 getEventsForCalendar(String accountKey, String calendarId, long startStamp, long endStamp) {
        // Unlike updateCalendarEvent, the calendar id is written without quotes, so it has to
        // already be a JavaScript literal.
        return evaluateAndWait(String.format("inf_apps.get.calendar.getEventsForCalendar('%s', %s, %s, %s)", new Object[]{accountKey, calendarId, Long.valueOf(startStamp), Long.valueOf(endStamp)}));
    }

    public static ApiResponse2 deleteCalendarEvent(String accountKey, String eventId) {
        return evaluateAndWait(String.format("inf_apps.get.calendar.deleteEvent('%s', '%s')", new Object[]{accountKey, eventId}));
    }

    public static ApiResponse2 updateCalendarEvent(String accountKey, String calendarId, String event) {
        // The event text is written in as an expression; the account key and calendar id are
        // quoted.
        return evaluateAndWait(String.format("inf_apps.get.calendar.updateEvent('%s', '%s', %s)", new Object[]{accountKey, calendarId, event}));
    }

    public static ApiResponse2 sendInviteReply(String accountKey, String invite, String reply, String from, String to) {
        // Fills seven slots: the account key twice, in the first and third positions, then the
        // invite, reply, sender and recipient, all escaped, with the literal undefined last.
        return evaluateAndWait(String.format("inf_apps.get.calendar.sendInviteReply('%s', '%s', '%s', '%s', '%s', '%s', %s)", new Object[]{StringEscapeUtils.escapeJavaScript(accountKey), StringEscapeUtils.escapeJavaScript(invite), StringEscapeUtils.escapeJavaScript(accountKey), StringEscapeUtils.escapeJavaScript(reply), StringEscapeUtils.escapeJavaScript(from), StringEscapeUtils.escapeJavaScript(to), "undefined"}));
    }

    public static ApiResponse2 syncCalendarAccount(String accountKey) {
        return evaluateAndWait(String.format("inf_apps.get.calendar.syncAccount('%s')", new Object[]{accountKey}));
    }

    public static ApiResponse2 addCalendarEvent(String accountKey, String calendarId, String event) {
        return evaluateAndWait(String.format("inf_apps.get.calendar.addEvent('%s', '%s', %s)", new Object[]{accountKey, calendarId, event}));
    }

    public static ApiResponse2 parseMeetingRequest(String message) {
        return evaluateAndWait(String.format("inf_apps.get.calendar.parseMeetingRequest(%s)", new Object[]{message}));
    }

    public static ApiResponse2 sendInviteReplyPlain(String accountKey, String invite, String reply, String from, String to) {
        // Same slots as sendInviteReply, but the invite goes in unquoted as an expression and no
        // string is escaped.
        return evaluateAndWait(String.format("inf_apps.get.calendar.sendInviteReply('%s', %s, '%s', '%s', '%s', '%s', %s)", new Object[]{accountKey, invite, accountKey, reply, from, to, "undefined"}));
    }

    public static ApiResponse2 parseIcs(String icsLines) {
        // The ICS text is escaped and passed as the ics field of an object.
        return evaluateAndWait(String.format("inf_apps.get.calendar.parseIcs({ics: '%s'})", new Object[]{StringEscapeUtils.escapeJavaScript(icsLines)}));
    }

    /**
     * Lowercases the special folder name and renames "spam" to "junk", so "Spam" gives "junk" and
     * "Trash" gives "trash". The folder is given to the engine by its getId value.
     */
    public static void designateSpecialFolder(MailAccount account, String specialFolder, String folderName) {
        String type = specialFolder.toLowerCase();
        evaluate(String.format("abstractionLayer.designateSpecialFolder('%s', '%s')", new Object[]{"spam".equals(type) ? "junk" : type, InfraUtils.getFolder(account, folderName).getId()}));
    }

    public static void changeFolderSubscriptions(String[] subs) {
        // The subscription list is written as a JSON array literal.
        evaluate(String.format("abstractionLayer.changeFolderSubscriptions(%s)", new Object[]{new JSONArray(Arrays.asList(subs))}));
    }

    public static void changeDraftSender(String compositionPath, String jid, String alias, String accountAddress) {
        // Queued like every dispatch until the bridge is ready.
        dispatch(new BridgeCall("changeDraftSender", new CallArgs(compositionPath, jid, alias, accountAddress)));
    }

    /**
     * The listener's onSyncCompleted runs on any answer, whatever its status or error. The folder
     * is identified by getId, while deleteFolder and renameFolder use getInfraFolderId.
     */
    public static void deleteAllFromFolder(final MailAccount account, String folderName, final MessagingListener listener) {
        LocalStore.FolderEntry folder = InfraUtils.getFolder(account, folderName);
        dispatchWithCallback(new QueuedBridgeCall("deleteAllFromFolder", new CallArgs(folder.getId())), new HttpClient2.ResponseListener() {
            @Override
            public void onResponse(int status, String result, String error) {
                listener.onSyncCompleted(account);
            }
        });
    }

    public static ApiResponse2 getAllSyncSettings() {
        // Blocks until the engine returns every sync setting.
        return evaluateAndWait("baseAgent.getAllSyncSettings()");
    }

    public static ApiResponse2 deleteFolder(MailAccount account, String folderName) {
        LocalStore.FolderEntry folder = InfraUtils.getFolder(account, folderName);
        // Sends editFolder with the DELETE action and the folder's infra id, and blocks for the
        // result.
        return evaluateAndWait(String.format("abstractionLayer.editFolder('%s', { action: '%s', folderId: '%s'})", new Object[]{account.getAccountJid(), FolderAction.DELETE.toString(), folder.getInfraFolderId()}));
    }

    public static ApiResponse2 renameFolder(MailAccount account, String folderName, String newName) {
        LocalStore.FolderEntry folder = InfraUtils.getFolder(account, folderName);
        // The new name is escaped, and the folder is identified by its infra id.
        return evaluateAndWait(String.format("abstractionLayer.editFolder('%s', { action: '%s', folderId: '%s', newName: '%s'})", new Object[]{account.getAccountJid(), FolderAction.EDIT.toString(), folder.getInfraFolderId(), StringEscapeUtils.escapeJavaScript(newName)}));
    }

    public static ApiResponse2 createFolder(String accountJid, String newName) {
        // The new name is used as the path of the folder to create.
        return evaluateAndWait(String.format("abstractionLayer.editFolder('%s', { action: '%s', path: '%s'})", new Object[]{accountJid, FolderAction.CREATE.toString(), StringEscapeUtils.escapeJavaScript(newName)}));
    }

    public static ApiResponse2 unsubscribeFromNewsletter(String accountKey, String subscriptionId) {
        // Both ids are inserted into single quotes as given.
        return evaluateAndWait(String.format("abstractionLayer.unsubscribeFromNewsletter('%s', '%s')", new Object[]{accountKey, subscriptionId}));
    }

    /**
     * Removes the items from the open list before queuing the engine action, so they disappear
     * from the screen at once.
     */
    public static void trashMessages(String[] messageIds, String folderPath) {
        JSONArray operationParams = new JSONArray(Arrays.asList(messageIds));
        removeItemsFromListView(messageIds);
        dispatch(new QueuedBridgeCall("trash", new CallArgs(operationParams, folderPath)));
    }

    public static void archiveMessages(String[] messageIds, String folderPath) {
        JSONArray operationParams = new JSONArray(Arrays.asList(messageIds));
        removeItemsFromListView(messageIds);
        dispatch(new QueuedBridgeCall("archive", new CallArgs(operationParams, folderPath)));
    }

    public static ApiResponse2 archiveMessagesAndWait(String[] messageIds, String[] threadIds, String folderPath) {
        // Blocks for the engine's answer and does not touch the open list, unlike archiveMessages.
        return new BridgeCall("archiveMessages", new CallArgs(messageIds, threadIds, folderPath)).sendAndWait();
    }

    public static void moveMessages(String[] messageIds, String sourceFolder, String destFolder) {
        JSONArray operationParams = new JSONArray(Arrays.asList(messageIds));
        removeItemsFromListView(messageIds);
        dispatch(new QueuedBridgeCall("move", new CallArgs(operationParams, sourceFolder, destFolder)));
    }

    public static void moveToFolder(String[] messageIds, String destFolder) {
        // Passes a null source folder through moveMessages.
        moveMessages(messageIds, null, destFolder);
    }

    public static void copyToFolder(String[] messageIds, String destFolder) {
        JSONArray operationParams = new JSONArray(Arrays.asList(messageIds));
        // Leaves the open list unchanged, since copies keep their originals in place.
        dispatch(new QueuedBridgeCall("copy", new CallArgs(operationParams, destFolder)));
    }

    public static void copyThread(long threadId, String destFolder) {
        // The thread is identified by its string key from StringIdTable.
        dispatch(new QueuedBridgeCall("copyThread", new CallArgs(StringIdTable.instance.getString(threadId), destFolder)));
    }

    public static void moveThread(long threadId, String destFolder) {
        String threadKey = StringIdTable.instance.getString(threadId);
        // Removes the thread from the open list before the engine moves it.
        removeItemsFromListView(new String[]{threadKey});
        dispatch(new QueuedBridgeCall("moveThread", new CallArgs(threadKey, destFolder)));
    }

    public static void moveThreadBetweenFolders(long threadId, String sourceFolder, String destFolder) {
        String threadKey = StringIdTable.instance.getString(threadId);
        removeItemsFromListView(new String[]{threadKey});
        // Same message name as moveThread, with the source folder added after the destination.
        dispatch(new QueuedBridgeCall("moveThread", new CallArgs(threadKey, destFolder, sourceFolder)));
    }

    public static void moveThreadFromUnified(String accountJid, long threadId, String sourceFolder, String sourceFolderType, String destFolder) {
        String threadKey = StringIdTable.instance.getString(threadId);
        removeItemsFromListView(new String[]{threadKey});
        // Argument order is account, thread key, source folder, source folder type and
        // destination.
        dispatch(new QueuedBridgeCall("moveThreadFromUnified", new CallArgs(accountJid, threadKey, sourceFolder, sourceFolderType, destFolder)));
    }

    /**
     * A null readAt marks the messages unread; any value marks them read.
     */
    public static void setReadState(String[] messageIds, Long readAt) {
        // The cache is always updated, and applyFlag sends this as setItemsRead.
        applyFlag(messageIds, MessageFlag.SEEN, readAt != null, true);
    }

    /**
     * Sends the flagged state the controller holds for the message.
     */
    public static void updateFlagged(long messageId) {
        // The message id goes through applyFlagToIds, so it is turned into its string id before
        // being sent, and the cache is always updated.
        boolean flagged = MailController.getInstance(AppContext.get()).isFlagged(messageId);
        applyFlagToIds(new Long[]{Long.valueOf(messageId)}, MessageFlag.FLAGGED, flagged, true);
    }

    public static void syncAccount(String folderId) {
        // The single argument, named folderId, is sent as the message's only argument.
        dispatch(new QueuedBridgeCall("syncAccount", new CallArgs(folderId)));
    }

    public static ApiResponse2 fetchFolder(String accountJid, String folderName) {
        // The folder name is escaped, and the call blocks for the engine's answer.
        return evaluateAndWait(String.format("abstractionLayer.fetchFolder('%s', '%s')", new Object[]{accountJid, StringEscapeUtils.escapeJavaScript(folderName)}));
    }

    public static void markFolderRead(String accountJid, String folderName, String folderId, String folderType) {
        // markFolderRead and markFolderUnread send the same four arguments in the same order under
        // different names.
        dispatch(new QueuedBridgeCall("markFolderRead", new CallArgs(accountJid, folderName, folderId, folderType)));
    }

    public static void markFolderUnread(String accountJid, String folderName, String folderId, String folderType) {
        dispatch(new QueuedBridgeCall("markFolderUnread", new CallArgs(accountJid, folderName, folderId, folderType)));
    }

    public static void deleteDraft(String draftId) {
        // The draft is removed from the open list before the engine deletes it.
        removeItemsFromListView(new String[]{draftId});
        dispatch(new QueuedBridgeCall("deleteDraft", new CallArgs(draftId)));
    }

    public static ApiResponse2 replyToInvitation(String accountKey, String invitationId, String status, String messageId, String appName) {
        // Every argument is escaped for single-quoted literals, and the call blocks for the
        // answer.
        return evaluateAndWait(String.format("abstractionLayer.replyToInvitation('%s', '%s', '%s', '%s', '%s')", new Object[]{StringEscapeUtils.escapeJavaScript(accountKey), StringEscapeUtils.escapeJavaScript(invitationId), StringEscapeUtils.escapeJavaScript(status), StringEscapeUtils.escapeJavaScript(messageId), StringEscapeUtils.escapeJavaScript(appName)}));
    }

    public static ApiResponse2 respondToIcs(String accountKey, String icsContent, String action, String eventId, String appName) {
        // The ICS content is escaped and wrapped as the ics field of an object.
        return evaluateAndWait(String.format("inf_apps.get.calendar.respondToIcs('%s', {ics: '%s'}, '%s', '%s', '%s')", new Object[]{StringEscapeUtils.escapeJavaScript(accountKey), StringEscapeUtils.escapeJavaScript(icsContent), StringEscapeUtils.escapeJavaScript(action), StringEscapeUtils.escapeJavaScript(eventId), StringEscapeUtils.escapeJavaScript(appName)}));
    }

    /**
     * dailyStartTime is included only when it is positive, so 0 leaves the key out. If building
     * the params throws, the call is still made with the fields already set.
     */
    public static ApiResponse2 checkGemAccess(String countryCode, boolean isPremium, int dailyCount, long startTime, long dailyStartTime) {
        JSONObject params = new JSONObject();
        try {
            params.put("countryCode", countryCode);
            params.put("isPremium", isPremium);
            params.put("dailyCount", dailyCount);
            params.put("startTime", startTime);
            params.put("callbackId", true);
            if (dailyStartTime > 0) {
                params.put("dailyStartTime", dailyStartTime);
            }
        } catch (JSONException e) {
            AnalyticsLogger.reportJsonParseError(e);
        }
        String str = "checkGemAccess: " + String.format("app[%d].umg_applet.checkGemAccess(%s)", new Object[]{Integer.valueOf(Blue.getBlueUserId()), params});
        return evaluateAndWait(String.format("app[%d].umg_applet.checkGemAccess(%s)", new Object[]{Integer.valueOf(Blue.getBlueUserId()), params}));
    }

    public static void pullToRefresh(String folderId) {
        // Fire-and-forget form; pullToRefreshQueued sends the same message and blocks for its
        // answer.
        dispatch(new QueuedBridgeCall("pullToRefresh", new CallArgs(folderId)));
    }

    public static ApiResponse2 pullToRefreshQueued(String folderId) {
        String str = "pullToRefresh: " + folderId;
        return dispatchAndWait(new QueuedBridgeCall("pullToRefresh", new CallArgs(folderId)));
    }

    public static void releaseListView(String uiContextId) {
        // Queued like every dispatch, with the UI context id as the only argument.
        dispatch(new QueuedBridgeCall("releaseListView", new CallArgs(uiContextId)));
    }

    /**
     * Sends the sync day counts, the download size key, the Wi-Fi download flag and the log file
     * flag to the engine. log_file_enabled is formatted with %b inside quotes, so a null Boolean
     * is sent as 'false'.
     */
    public static void pushConfigToBridge() {
        int easDaysToSync = Blue.getEasDaysToSyncInternal();
        int otherDaysToSync = Blue.getOtherDaysToSyncInternal();
        int daysToSync = Blue.getDaysToSyncInternal();
        String autoDownloadSize = autoDownloadSizeValue();
        Boolean logFilesEnabled = Blue.isLogFilesEnabled();
        evaluate(String.format("abstractionBridge.modifyConfig({data:{eas_days_to_sync: %s, other_days_to_sync: %s, days_to_sync: %s, auto_download_size: '%s', auto_download_on_wifi: %s, log_file_enabled: '%b'}})", new Object[]{Integer.valueOf(easDaysToSync), Integer.valueOf(otherDaysToSync), Integer.valueOf(daysToSync), autoDownloadSize, Boolean.valueOf(Blue.isAutoDownloadOnWiFi()), logFilesEnabled}));
    }

    /**
     * Replies to an engine operation by op_id. A result is included when non-null, and an error is
     * included with status 400. With neither, only op_id is sent. It goes through sendScript, so
     * it is not queued, and if building the JSON throws, nothing is sent.
     */
    public static void respondToInfra(String opId, Object result, Object error) {
        try {
            JSONObject response = new JSONObject();
            response.put("op_id", opId);
            if (result != null) {
                response.put("result", result);
            }
            if (error != null) {
                response.put("error", error);
                response.put("status", 400);
            }
            String str = "[op_id:" + opId + "] " + response;
            sendScript(String.format("window.receiveResponseToInfraFromMobile(%s)", new Object[]{response}));
        } catch (JSONException e) {
        }
    }

    /**
     * Maps the byte size to a settings key, so 500000 gives "value_512_kb". Any value not listed
     * falls back to "value_50_kb".
     */
    public static String autoDownloadSizeValue() {
        switch (Blue.getAutoDownloadMessagesSize()) {
            case 100000:
                return "value_100_kb";
            case 200000:
                return "value_200_kb";
            case 500000:
                return "value_512_kb";
            case 1000000:
                return "value_1_mb";
            default:
                return "value_50_kb";
        }
    }

    public static void downloadMessageBody(String messageId) {
        // Queued message carrying only the message id.
        BridgeMessage message = new QueuedBridgeCall("downloadMessageBody", new CallArgs(messageId));
        dispatch(message);
    }

    public static void downloadAllDMAttachments(String messageId) {
        // Blocks until the engine finishes and discards the answer.
        dispatchAndWait(new BridgeCall("downloadAllDMAttachments", new CallArgs(messageId)));
    }

    public static ApiResponse2 deleteAccount(String accountJid) {
        return new BridgeCall("deleteAccount", new CallArgs(accountJid)).sendAndWait();
    }

    public static ApiResponse2 getDeviceSid() {
        // Reads the sid field from the device JSON kept in the engine's localStorage.
        return evaluateAndWait("JSON.parse(localStorage.device).sid");
    }

    /**
     * Adds a release-on-ready listener, then checks the flag again before blocking: if
     * onBridgeReady ran before the listener was added, no release would come, and the second check
     * skips the wait. The listener stays in readyListeners afterwards.
     */
    public static void waitForBridgeReady() {
        if (!bridgeReady) {
            final Semaphore sem = new Semaphore(0);
            readyListeners.add(new ListEventListener() {
                @Override
                public void onListClosed() {
                    sem.release();
                }
            });
            try {
                if (!bridgeReady) {
                    sem.acquire(1);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Blocks until notifyAccountReady flips uiReady and runs the uiReady listeners. An interrupt
     * ends the wait early without any error reaching the caller.
     */
    public static void waitForUiReady() {
        if (!uiReady) {
            final Semaphore sem = new Semaphore(0);
            uiReadyListeners.add(new ListEventListener() {
                @Override
                public void onListRefresh() {
                    sem.release();
                }
            });
            try {
                sem.acquire(1);
            } catch (InterruptedException e) {
            }
        }
    }

    public static Conversation[] getClusterTopConvs(String cluster_id, long maxCount) {
        // Blocks for the top conversations of a cluster. A 200 answer is parsed with Gson into a
        // Conversation array, and any other status gives an empty array.
        ApiResponse2 response = evaluateAndWait(String.format("abstractionLayer.getClusterTopConvs('%s', %s)", new Object[]{cluster_id, Long.valueOf(maxCount)}));
        if (response.statusCode == 200) {
            return JsBridge2.gson.fromJson(response.body, Conversation[].class);
        }
        return new Conversation[0];
    }

    public static ApiResponse2 setSpecialFolderDefault(String[] accountIds, Long blueMessageFolderType) {
        // No folders and no service, so the DTO gets null for both.
        return setSpecialFolder(accountIds, blueMessageFolderType, null, null);
    }

    public static ApiResponse2 setSpecialFolder(String[] accountIds, Long blueMessageFolderType, JSONArray folders, String service) {
        // The service is wrapped in a SpecialFolderDataDTO only when it is given; otherwise that
        // field is null.
        LaterBoardDTOs.SetSpecialFolderDataDTO data = new LaterBoardDTOs.SetSpecialFolderDataDTO(blueMessageFolderType, folders,
                service == null ? null : new LaterBoardDTOs.SpecialFolderDataDTO(service));
        return new BridgeCall("setSpecialFolder", new CallArgs(accountIds, data)).sendAndWait();
    }

    public static ApiResponse2 setTaskTag(LaterBoardDTOs.SetTaskTagDTO data) {
        return new BridgeCall("setTaskTag", data).sendAndWait();
    }

    public static ApiResponse2 createTag(LaterBoardDTOs.CreateTagDTO data) {
        // Sent under the same setTaskTag message name as setTaskTag, with a CreateTagDTO as the
        // payload.
        return new BridgeCall("setTaskTag", data).sendAndWait();
    }

    public static ApiResponse2 getTagsOrder(String accountId) {
        // If putting the account id throws, the error is dropped and an empty object is sent.
        JSONObject data = new JSONObject();
        try {
            data.put("accountId", accountId);
        } catch (JSONException e) {
        }
        return dispatchAndWait(new BridgeCall("getTagsOrder", data));
    }

    public static ApiResponse2 deleteTaskColumn(LaterBoardDTOs.DeleteTagDTO data) {
        // The DTO is the whole payload, and the call blocks for the answer.
        return new BridgeCall("deleteTaskColumn", data).sendAndWait();
    }

    public static ApiResponse2 modifyTaskColumn(LaterBoardDTOs.RenameColumnDTO data) {
        return new BridgeCall("modifyTaskColumn", data).sendAndWait();
    }

    public static ApiResponse2 addAccount(String account, String category, String options) {
        // The account and options are written in as expressions, and only the category is quoted.
        return evaluateAndWait(String.format("window.abstractionBridge.ialAddAccount(%s, '%s', %s)", new Object[]{account, category, options}));
    }

    public static ApiResponse2 queryContacts(String query, String accountKey) {
        // The engine gets the account key first and the escaped query second, the reverse of this
        // method's parameter order.
        return evaluateAndWait(String.format("abstractionLayer.queryContacts('%s', '%s')", new Object[]{accountKey, StringEscapeUtils.escapeJavaScript(query)}));
    }

    public static ApiResponse2 authenticateAccount(String accountKey, UserDetails details) {
        return new BridgeCall("authenticateAccount", new CallArgs(accountKey, details)).sendAndWait();
    }

    // A changed password is sent the same way as a new sign-in: the account is authenticated anew
    public static ApiResponse2 updatePassword(String accountKey, UserDetails details) {
        return authenticateAccount(accountKey, details);
    }

    // Replaces the characters between startIndex and endIndex of the HTML with the text wrapped in line breaks
    public static ApiResponse2 replaceHtmlRange(String htmlContent, String text, int startIndex, int endIndex) {
        // For content "abcdef", text "X", start 2 and end 4, the result is "ab<br>X<br>ef"; the
        // slicing is done by the engine on the escaped strings.
        return evaluateAndWait(String.format("new Promise(resolve => {const htmlContent = '%s';\nconst text = '%s';\nconst startIndex = %d;\nconst endIndex = %d;\n const before = htmlContent.slice(0, startIndex);\nconst after = htmlContent.slice(endIndex);\nconst newText = \"<br>\" + text + \"<br>\";\nresolve(before + newText + after);\n }) ", new Object[]{StringEscapeUtils.escapeJavaScript(htmlContent), StringEscapeUtils.escapeJavaScript(text), Integer.valueOf(startIndex), Integer.valueOf(endIndex)}));
    }

    /**
     * Turns the compose action into engine params, with noComposer always true. REPLY and
     * REPLY_ALL both use the reply command, with mode sender or all. Attachments are added only
     * for a forward with includeAttachments. Returns the result object of a 200 answer as an
     * InfraMessage, or null for any other status, a missing result or a parse failure.
     */
    public static InfraMessage beginMessageComposition(String accountKey, String referenceId, MessageCompose.Action action, boolean includeAttachments, boolean downloadDraftAttachments) {
        JSONObject params = new JSONObject();
        try {
            params.put("noComposer", true);
            switch (action) {
                case COMPOSE:
                // SEND_AGAIN shares the blank command with COMPOSE.
                case SEND_AGAIN:
                    params.put("command", "blank");
                    break;
                case REPLY:
                    params.put("command", "reply");
                    params.put("mode", "sender");
                    break;
                case REPLY_ALL:
                    params.put("command", "reply");
                    params.put("mode", "all");
                    break;
                case FORWARD:
                    params.put("command", "forward");
                    if (includeAttachments) {
                        params.put("includeAttachments", true);
                    }
                    break;
                case EDIT_DRAFT:
                    params.put("command", "edit");
                    params.put("downloadDraftAttachments", downloadDraftAttachments);
                    break;
                case BLANK_REPLY:
                    params.put("command", "new");
                    break;
                // Any other action sends only noComposer, with no command.
                default:
                    break;
            }
        } catch (JSONException e) {
        }
        ApiResponse2 response = evaluateAndWait(String.format("abstractionLayer.beginMessageComposition('%s', '%s', %s)", new Object[]{accountKey, referenceId, params}));
        if (response.statusCode == 200) {
            try {
                // optJSONObject gives null when result is missing or is not an object, and that
                // leads to the null return below.
                JSONObject result = new JSONObject(response.body).optJSONObject("result");
                if (result != null) {
                    return JsBridge2.gson.fromJson(result.toString(), InfraMessage.class);
                }
            } catch (JSONException e) {
            }
        }
        return null;
    }
}
