/*
 * Part of the stand-in for the app's mail engine page (see EnginePage): its store of accounts,
 * folders, conversations and messages, the calls that work on them, and the events the page sends
 * about them, in the JSON shapes of the app's infra models.
 */
package com.belroria.blue.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.Address;
import unnamed.Body;
import unnamed.Part;
import unnamed.ItemList;
import unnamed.MessageItem;
import unnamed.MimeMessage;
import unnamed.MimeUtility;

public class MailStore {
    public static final String[] SPECIAL_FOLDERS = {"inbox", "sent", "drafts", "archive", "junk", "trash"};

    public static class Account {
        public String id;
        public String email;
        public String name;
        public String password;
        public String refreshToken;
        public String protocol;
        public final List<Folder> folders = new ArrayList<>();
        public final List<JSONObject> rules = new ArrayList<>();
        public int nextFolder;
        public int nextConversation;
        public int nextMessage;
    }

    public static class Folder {
        public String id;
        public String name;
        public String type;
        /** When the page last tried to sync the folder with the server. */
        public long lastAttemptedSyncAt;
    }

    public static class Message {
        public String id;
        public String convId;
        public String accountId;
        public String folderId;
        public String subject = "";
        public String body = "";
        public JSONObject from;
        public JSONArray to = new JSONArray();
        public JSONArray cc = new JSONArray();
        public JSONArray bcc = new JSONArray();
        public JSONArray attachments = new JSONArray();
        public long date;
        public boolean read;
        public boolean starred;
        public long specialFolder = -1;
        public String tag;
        public String listUnsubscribe;
    }

    /** A list the app opened: which folder, under which filter, how many conversations. */
    public static class View {
        public String folderId;
        public JSONObject filter;
        public int limit;
    }

    /** Work that waits for the app's answer to a native call, by the call's op_id. */
    public interface Answer {
        void take(JSONObject result) throws JSONException;
    }

    public final Map<String, Answer> pending = new HashMap<>();
    public int nextOp;
    public final EnginePage page;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final Map<String, View> views = new HashMap<>();
    /** The people view's senders (lower-case addresses): a sender's cluster id is its place here plus one. */
    public final List<String> senders = new ArrayList<>();
    /** What the app told the engine about the device: push token, foreground, network, settings. */
    public final Map<String, Object> device = new HashMap<>();
    /** What the page's socket client heard on each socket, by socket id: the data, then "<end>" once it closed. */
    public final Map<String, StringBuilder> sockets = new HashMap<>();
    public int nextAccount;

    public MailStore(EnginePage page) {
        this.page = page;
    }

    // ---- the page's start ----

    public synchronized void boot() {
        page.callApp("onWebReady", "{}");
        page.callApp("ACCOUNTS_LOADED", accountsJson().toString());
        reportAccounts();
    }

    public synchronized void reportAccounts() {
        page.callApp("ACCOUNT_UPDATE_LIST_EVENT", accountsJson().toString());
        for (Account account : accounts.values()) {
            page.callApp("FOLDER_LIST_VIEW", folderListJson(account).toString());
        }
    }

    // ---- calls ----

    public synchronized Object call(String name, JSONArray a) throws Exception {
        switch (name) {
            case "ialAddAccount": {
                JSONObject options = a.optJSONObject(2);
                JSONObject incoming = options == null ? null : options.optJSONObject("incoming");
                return addAccount(a.optJSONObject(0), incoming == null ? "imap" : incoming.optString("type", "imap"));
            }
            case "authenticateAccount":
                return authenticate(account(a.optString(0)), a.optJSONObject(1));
            case "updateManualAccount":
                return authenticate(account(a.optString(0)), a.optJSONObject(1));
            case "getAutoConfig":
                return autoConfig(a.optString(0));
            case "deleteAccount":
                accounts.remove(account(a.optString(0)).id);
                reportAccounts();
                return success(true);
            case "modifyAccount": {
                Account account = account(a.optString(0));
                JSONObject mod = a.optJSONObject(1);
                JSONObject identity = mod == null ? null : mod.optJSONObject("identityMod");
                if (identity != null && identity.has("displayName")) {
                    account.name = identity.optString("displayName");
                    reportAccounts();
                }
                return success(true);
            }
            case "syncFolderList":
                page.callApp("FOLDER_LIST_VIEW", folderListJson(account(a.optString(0))).toString());
                return null;
            case "openFolder": {
                View view = new View();
                view.folderId = a.optString(0);
                view.limit = a.optInt(1, 50);
                JSONObject filter = a.optJSONObject(2);
                Object inner = filter == null ? null : filter.opt("filter");
                view.filter = inner instanceof JSONObject ? (JSONObject) inner
                        : inner instanceof String ? new JSONObject((String) inner) : new JSONObject();
                views.put(a.optString(3, "default"), view);
                sendView(a.optString(3, "default"));
                return null;
            }
            case "loadMore": {
                View view = views.get(a.optString(2, "default"));
                if (view == null) {
                    throw new IllegalStateException("no such list");
                }
                view.limit = Math.max(view.limit, a.optInt(1));
                JSONObject meta = sendView(a.optString(2, "default"));
                return meta;
            }
            case "pullToRefresh": {
                // The page syncs the folder, then reports the lists and the folder's sync time: the
                // sync is attempted after it was asked for, so it is stamped later than the call came.
                Folder folder = folderById(a.optString(0));
                folder.lastAttemptedSyncAt = System.currentTimeMillis() + 1;
                refreshViews();
                page.callApp("FOLDER_LIST_VIEW", folderListJson(account(accountOf(folder.id))).toString());
                return success(true);
            }
            case "fetchFolder":
            case "syncAccount":
                refreshViews();
                return success(true);
            case "releaseListView":
                views.remove(a.optString(0));
                return null;
            case "openConversation":
                return sendConversation(a.optString(0));
            case "downloadMessageBody": {
                Message message = message(a.optString(0));
                JSONObject body = new JSONObject().put("messageId", message.id).put("contentBlob", message.body);
                page.callApp("saveEmailBody", new JSONObject().put("op_id", String.valueOf(nextOp++)).put("content", body).toString());
                sendConversation(message.convId);
                return null;
            }
            case "downloadMessageAttachment": {
                final Message message = message(a.optString(0));
                JSONArray relIds = a.optJSONArray(2);
                for (int i = 0; i < message.attachments.length(); i++) {
                    final JSONObject attachment = message.attachments.getJSONObject(i);
                    if (relIds == null || relIds.toString().contains("\"" + attachment.optString("relId") + "\"")) {
                        String opId = String.valueOf(nextOp++);
                        pending.put(opId, answer -> {
                            JSONObject address = answer.optJSONObject("address");
                            attachment.put("localAddress", address == null ? null : address.optString("fullPath"));
                            sendConversation(message.convId);
                        });
                        JSONObject content = new JSONObject().put("messageId", message.id)
                                .put("relId", attachment.optString("relId")).put("fileName", attachment.optString("name"))
                                .put("base64", attachment.optString("base64"));
                        page.callApp("saveAttachment", new JSONObject().put("op_id", opId).put("content", content).toString());
                    }
                }
                return null;
            }
            case "receiveResponseToInfraFromMobile": {
                JSONObject response = a.getJSONObject(0);
                Answer answer = pending.remove(response.optString("op_id"));
                if (answer != null && response.has("result")) {
                    answer.take(response.optJSONObject("result"));
                }
                return null;
            }
            case "setFlag": {
                JSONObject op = a.getJSONObject(0);
                boolean read = "setItemsRead".equals(op.optString("flag"));
                for (Message m : select(op.getJSONArray("messageIds"))) {
                    if (read) {
                        m.read = op.optBoolean("isSet");
                    } else {
                        m.starred = op.optBoolean("isSet");
                    }
                }
                changed();
                return null;
            }
            case "markFolderRead":
            case "markFolderUnread":
                for (Message m : messages) {
                    if (m.folderId.equals(a.optString(2))) {
                        m.read = name.equals("markFolderRead");
                    }
                }
                changed();
                return null;
            case "archive":
            case "archiveMessages":
                moveTo(select(a.getJSONArray(0)), "archive");
                return success(true);
            case "trash":
                for (Message m : select(a.getJSONArray(0))) {
                    if (m.folderId.equals(special(accounts.get(m.accountId), "trash").id)) {
                        messages.remove(m);
                    }
                }
                moveTo(select(a.getJSONArray(0)), "trash");
                return null;
            case "deleteDraft":
                messages.removeAll(select(new JSONArray().put(a.optString(0))));
                changed();
                return null;
            case "move":
            case "moveThread":
            case "moveThreadFromUnified": {
                boolean unified = name.equals("moveThreadFromUnified");
                Object ids = unified ? a.opt(1) : a.opt(0);
                List<Message> selected = select(ids instanceof JSONArray ? (JSONArray) ids : new JSONArray().put(ids));
                String dest = unified ? a.optString(4) : name.equals("move") ? a.optString(2) : a.optString(1);
                for (Message m : selected) {
                    m.folderId = folder(accounts.get(m.accountId), dest).id;
                }
                changed();
                return null;
            }
            case "copy":
                for (Message m : select(a.getJSONArray(0))) {
                    Message copy = copyOf(m, folder(accounts.get(m.accountId), a.optString(1)).id);
                    messages.add(copy);
                }
                changed();
                return null;
            case "setSpecialFolder": {
                JSONObject data = a.optJSONObject(1);
                JSONObject tag = data == null ? null : data.optJSONObject("specialFolderData");
                // A default snooze (a time, no column) goes in the board column its time falls in.
                long endOfToday = java.time.LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
                for (Message m : select(a.getJSONArray(0))) {
                    m.specialFolder = data == null ? -1 : data.optLong("specialFolder", -1);
                    m.tag = tag != null ? tag.optString("service", tag.optString("tag"))
                            : m.specialFolder <= 0 ? null : m.specialFolder < endOfToday ? "today" : "later";
                }
                changed();
                return success(true);
            }
            case "deleteAllFromFolder": {
                List<Message> gone = new ArrayList<>();
                for (Message m : messages) {
                    if (m.folderId.equals(a.optString(0))) {
                        gone.add(m);
                    }
                }
                messages.removeAll(gone);
                changed();
                return success(true);
            }
            case "editFolder":
                return editFolder(account(a.optString(0)), a.getJSONObject(1));
            case "designateSpecialFolder": {
                Folder folder = folderById(a.optString(1));
                Account account = accounts.get(accountOf(folder.id));
                Folder old = special(account, a.optString(0));
                if (old != null) {
                    old.type = "normal";
                }
                folder.type = a.optString(0);
                page.callApp("FOLDER_LIST_VIEW", folderListJson(account).toString());
                return null;
            }
            case "beginMessageComposition":
                return new JSONObject().put("result", beginComposition(account(accountOf(a.optString(0))), a.optString(1), a.optJSONObject(2)));
            case "setDraftRecipients": {
                Message draft = message(a.optString(0));
                JSONObject to = a.getJSONObject(1);
                draft.to = to.optJSONArray("to");
                draft.cc = to.optJSONArray("cc");
                draft.bcc = to.optJSONArray("bcc");
                return null;
            }
            case "setDraftSubject":
                message(a.optString(0)).subject = a.optString(1);
                return null;
            case "setDraftContent":
                message(a.optString(0)).body = a.optString(1);
                return null;
            case "addCompositionAttachment": {
                Message draft = message(a.optString(0));
                JSONObject attachment = a.getJSONObject(1);
                attachment.put("relId", String.valueOf(draft.attachments.length() + 1));
                draft.attachments.put(attachment);
                return null;
            }
            case "removeCompositionAttachment": {
                Message draft = message(a.optString(0));
                JSONArray kept = new JSONArray();
                for (int i = 0; i < draft.attachments.length(); i++) {
                    if (!a.optString(1).equals(draft.attachments.getJSONObject(i).optString("relId"))) {
                        kept.put(draft.attachments.get(i));
                    }
                }
                draft.attachments = kept;
                return null;
            }
            case "composeSaveDraft":
                message(a.optString(0)).date = System.currentTimeMillis();
                changed();
                return null;
            case "composeSendDraft":
            case "resendDraft":
                send(message(a.optString(0)));
                return success(true);
            case "replyToInvitation": {
                Account account = account(a.optString(0));
                Message invitation = message(a.optString(3));
                Message reply = new Message();
                reply.from = new JSONObject().put("address", account.email).put("name", account.name);
                reply.to.put(invitation.from);
                String status = a.optString(2);
                reply.subject = status.substring(0, 1).toUpperCase(Locale.US) + status.substring(1) + ": " + invitation.subject;
                reply.body = account.email + " has " + status + " the invitation.";
                file(account, reply, "drafts");
                send(reply);
                return success(true);
            }
            case "dmShareEmail": {
                // The shared copy is kept where the app can reach it, and its address is the link.
                Message m = message(latest(a.optString(0).replace("BLUE_LOCAL:", "")));
                java.io.File shared = new java.io.File(page.getContext().getFilesDir(), "shared/" + m.id + ".html");
                shared.getParentFile().mkdirs();
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(shared)) {
                    out.write(("<h1>" + m.subject + "</h1>" + m.body).getBytes(StandardCharsets.UTF_8));
                }
                return android.net.Uri.fromFile(shared).toString();
            }
            case "queryContacts":
                return new JSONObject().put("result", new JSONObject().put("data", contacts(a.optString(1), a.optString(0))));
            case "getAllRulesForAccount":
                return new JSONArray(account(a.optString(0)).rules);
            case "createOrUpdateRule":
            case "deleteRule": {
                JSONObject rule = a.getJSONObject(0);
                Account account = account(rule.optString("accountJid"));
                for (JSONObject old : new ArrayList<>(account.rules)) {
                    if (old.getJSONObject("payload").optString("ruleAddress").equalsIgnoreCase(rule.optString("ruleAddress"))) {
                        account.rules.remove(old);
                    }
                }
                if (name.equals("createOrUpdateRule")) {
                    account.rules.add(new JSONObject().put("payload", rule).put("created_at", System.currentTimeMillis()));
                }
                page.callApp("RULES_UPDATED", new JSONObject().put("email", account.email).toString());
                return success(true);
            }
            case "unsubscribeFromNewsletter": {
                boolean found = false;
                for (Message m : messages) {
                    if (a.optString(1).equals(m.listUnsubscribe)) {
                        m.listUnsubscribe = null;
                        found = true;
                    }
                }
                // The page answers with the status of each unsubscribe request it sent.
                return new JSONArray().put(new JSONObject().put("status", found ? "sent" : "failed"));
            }
            case "onTcpData":
            case "onTcpEnd":
                sockets.computeIfAbsent(a.getJSONObject(0).getString("socketId"), k -> new StringBuilder()).append(name.equals("onTcpEnd")
                        ? "<end>" : new String(android.util.Base64.decode(a.getString(1), android.util.Base64.DEFAULT), StandardCharsets.UTF_8));
                return null;
            case "handlePushNotification":
            case "appDidGoToForeground":
            case "appDidGoToBackground":
            case "setNetworkState":
            case "setNetworkConnectivity":
            case "setIsAppInForegroundState":
            case "setDeviceToken":
            case "modifyConfig":
                device.put(name, a.length() > 0 ? a.get(0) : Boolean.TRUE);
                if (name.equals("handlePushNotification")) {
                    refreshViews();
                }
                return null;
            default:
                return EnginePage.UNHANDLED;
        }
    }

    // ---- accounts ----

    public Account account(String id) {
        Account account = accounts.get(id);
        if (account == null) {
            for (Account a : accounts.values()) {
                if (a.email.equalsIgnoreCase(id)) {
                    return a;
                }
            }
            throw new IllegalArgumentException("no such account: " + id);
        }
        return account;
    }

    public Object addAccount(JSONObject request, String protocol) throws JSONException {
        String email = request.optString("emailAddress", request.optString("username"));
        if (!email.contains("@")) {
            return success(false).put("error", "invalid address");
        }
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                return authenticate(a, request);
            }
        }
        Account account = new Account();
        account.id = String.valueOf(nextAccount++);
        account.email = email;
        account.name = request.optString("displayName", email.substring(0, email.indexOf('@')));
        account.password = request.optString("password", null);
        account.refreshToken = request.optString("refreshToken", null);
        account.protocol = protocol.toLowerCase(Locale.US);
        for (String type : SPECIAL_FOLDERS) {
            Folder folder = new Folder();
            folder.id = account.id + "." + account.nextFolder++;
            folder.type = type;
            folder.name = type.substring(0, 1).toUpperCase(Locale.US) + type.substring(1);
            account.folders.add(folder);
        }
        accounts.put(account.id, account);
        page.callApp("CREATE_ACCOUNT_SUCCESS", new JSONObject().put("accountId", account.id).put("emailAddress", email).toString());
        reportAccounts();
        return success(true).put("accountId", account.id);
    }

    /** A sign-in: the password (or token) the account was made with is the only one taken. */
    public JSONObject authenticate(Account account, JSONObject details) throws JSONException {
        boolean ok = details != null && (account.password != null
                ? account.password.equals(details.optString("password"))
                : account.refreshToken != null && account.refreshToken.equals(details.optString("refreshToken")));
        return ok ? success(true).put("accountId", account.id) : success(false).put("error", "authentication failed");
    }

    public JSONObject autoConfig(String email) throws JSONException {
        int at = email.indexOf('@');
        if (at < 1 || at == email.length() - 1) {
            return success(false).put("error", "invalid address");
        }
        String domain = email.substring(at + 1).toLowerCase(Locale.US);
        return success(true).put("domain", domain)
                .put("incoming", new JSONObject().put("type", "imap").put("hostname", "imap." + domain).put("port", 993).put("socketType", "SSL"))
                .put("outgoing", new JSONObject().put("type", "smtp").put("hostname", "smtp." + domain).put("port", 465).put("socketType", "SSL"));
    }

    public JSONArray accountsJson() {
        JSONArray list = new JSONArray();
        try {
            for (Account a : accounts.values()) {
                JSONObject credentials = new JSONObject().put("username", a.email).put("oauth", a.refreshToken != null);
                list.put(new JSONObject().put("id", a.id).put("name", a.name).put("emailAddress", a.email)
                        .put("provider", a.refreshToken != null ? "gmail" : a.protocol).put("protocol", a.protocol)
                        .put("problems", new JSONArray())
                        .put("_wireRep", new JSONObject().put("credentials", credentials)
                                .put("userRegAccount", new JSONObject().put("id", Integer.parseInt(a.id) + 1))));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    // ---- folders ----

    public static String accountOf(String id) {
        int dot = id.indexOf('.');
        return dot < 0 ? id : id.substring(0, dot);
    }

    public Folder special(Account account, String type) {
        for (Folder f : account.folders) {
            if (type.equals(f.type)) {
                return f;
            }
        }
        return null;
    }

    public Folder folderById(String id) {
        for (Account account : accounts.values()) {
            for (Folder f : account.folders) {
                if (f.id.equals(id)) {
                    return f;
                }
            }
        }
        throw new IllegalArgumentException("no such folder: " + id);
    }

    /** The account's folder named by id, name or kind. */
    public Folder folder(Account account, String key) {
        for (Folder f : account.folders) {
            if (f.id.equals(key) || f.name.equalsIgnoreCase(key) || key.equals(f.type)) {
                return f;
            }
        }
        throw new IllegalArgumentException("no such folder: " + key);
    }

    public JSONObject folderListJson(Account account) {
        try {
            JSONArray items = new JSONArray();
            for (Folder f : account.folders) {
                int unread = 0;
                int total = 0;
                for (Message m : messages) {
                    if (m.folderId.equals(f.id)) {
                        total++;
                        unread += m.read ? 0 : 1;
                    }
                }
                items.put(new JSONObject().put("id", f.id).put("name", f.name).put("path", f.name).put("type", f.type)
                        .put("unreadCount", unread).put("totalCount", total).put("lastAttemptedSyncAt", f.lastAttemptedSyncAt));
            }
            return new JSONObject().put("accountId", account.id).put("items", items);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject editFolder(Account account, JSONObject edit) throws JSONException {
        String action = edit.optString("action");
        if (edit.optString(action.equals("CREATE") ? "path" : "newName", "-").trim().isEmpty()) {
            throw new IllegalArgumentException("a folder needs a name");
        }
        if (action.equals("CREATE")) {
            Folder folder = new Folder();
            folder.id = account.id + "." + account.nextFolder++;
            folder.name = edit.optString("path");
            folder.type = "normal";
            account.folders.add(folder);
        } else {
            Folder folder = folderById(edit.optString("folderId"));
            if (action.equals("EDIT")) {
                folder.name = edit.optString("newName");
            } else if (!folder.type.equals("normal")) {
                throw new IllegalArgumentException("a special folder stays");
            } else {
                account.folders.remove(folder);
                for (Message m : messages) {
                    if (m.folderId.equals(folder.id)) {
                        m.folderId = special(account, "trash").id;
                    }
                }
            }
        }
        page.callApp("FOLDER_LIST_VIEW", folderListJson(account).toString());
        return success(true);
    }

    // ---- messages ----

    public Message message(String id) {
        for (Message m : messages) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        throw new IllegalArgumentException("no such message: " + id);
    }

    /** The messages named by message or conversation ids. */
    public List<Message> select(JSONArray ids) {
        List<Message> selected = new ArrayList<>();
        for (Message m : messages) {
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.optString(i);
                if (m.id.equals(id) || m.convId.equals(id)) {
                    selected.add(m);
                    break;
                }
            }
        }
        return selected;
    }

    public void moveTo(List<Message> selected, String type) {
        for (Message m : selected) {
            m.folderId = special(accounts.get(m.accountId), type).id;
        }
        changed();
    }

    public Message copyOf(Message m, String folderId) {
        Account account = accounts.get(m.accountId);
        Message copy = new Message();
        copy.accountId = m.accountId;
        copy.convId = m.convId;
        copy.id = m.convId + "." + account.nextMessage++;
        copy.folderId = folderId;
        copy.subject = m.subject;
        copy.body = m.body;
        copy.from = m.from;
        copy.to = m.to;
        copy.cc = m.cc;
        copy.bcc = m.bcc;
        copy.attachments = m.attachments;
        copy.date = m.date;
        copy.read = m.read;
        return copy;
    }

    public static String baseSubject(String subject) {
        String s = subject == null ? "" : subject.trim();
        while (s.matches("(?i)^(re|fwd?|aw|wg):.*")) {
            s = s.substring(s.indexOf(':') + 1).trim();
        }
        return s.toLowerCase(Locale.US);
    }

    /** Files a new message in the account: in a conversation with the same subject, or a new one. */
    public Message file(Account account, Message m, String folderType) {
        m.accountId = account.id;
        for (Message other : messages) {
            if (other.accountId.equals(account.id) && baseSubject(other.subject).equals(baseSubject(m.subject))) {
                m.convId = other.convId;
                break;
            }
        }
        if (m.convId == null) {
            m.convId = account.id + "." + account.nextConversation++;
        }
        m.id = m.convId + "." + account.nextMessage++;
        m.folderId = special(account, folderType).id;
        messages.add(m);
        return m;
    }

    public static JSONObject contact(Address address) throws JSONException {
        return new JSONObject().put("address", address.getAddress()).put("name", address.getPersonal() == null ? "" : address.getPersonal());
    }

    public static JSONArray contacts(Address[] addresses) throws JSONException {
        JSONArray list = new JSONArray();
        for (Address a : addresses == null ? new Address[0] : addresses) {
            list.put(contact(a));
        }
        return list;
    }

    public synchronized boolean deliver(String raw, String toAddress) {
        Account account = null;
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(toAddress)) {
                account = a;
            }
        }
        if (account == null) {
            return false;
        }
        try {
            MimeMessage mime = new MimeMessage(new ByteArrayInputStream(raw.getBytes(StandardCharsets.UTF_8)));
            Message m = new Message();
            m.subject = mime.getDecodedSubject();
            Address[] from = mime.getFromAddresses();
            m.from = from != null && from.length > 0 ? contact(from[0]) : new JSONObject().put("address", "").put("name", "");
            m.to = contacts(mime.getRecipientAddresses(MessageItem.RecipientType.TO));
            m.cc = contacts(mime.getRecipientAddresses(MessageItem.RecipientType.CC));
            Date date = mime.getParsedDate();
            m.date = date != null ? date.getTime() : System.currentTimeMillis();
            Part html = MimeUtility.findFirstPartByMimeType(mime, "text/html");
            Part part = html != null ? html : MimeUtility.findFirstPartByMimeType(mime, "text/plain");
            String text = MimeUtility.getTextFromPart(part != null ? part : mime);
            m.body = text == null ? "" : text;
            addAttachments(m, mime);
            m.listUnsubscribe = mime.getHeaderValue("List-Unsubscribe");
            receive(account, m);
            return true;
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable message", e);
        }
    }

    /** The parts of a delivered message that carry a file name are its attachments. */
    public void addAttachments(Message m, Part part) throws Exception {
        Body body = part.getBody();
        if (body instanceof ItemList) {
            for (int i = 0; i < ((ItemList) body).size(); i++) {
                addAttachments(m, ((ItemList) body).getItem(i));
            }
            return;
        }
        String[] disposition = part.getHeaders("Content-Disposition");
        String name = disposition != null && disposition.length > 0
                ? MimeUtility.getHeaderParameter(MimeUtility.unfold(disposition[0]), "filename") : null;
        if (name == null) {
            name = MimeUtility.getHeaderParameter(part.getContentType(), "name");
        }
        if (name == null && part.getContentType().toLowerCase(Locale.US).startsWith("text/calendar")) {
            name = "invite.ics";
        }
        if (name == null || body == null) {
            return;
        }
        byte[] data;
        try (java.io.InputStream in = body.getInputStream()) {
            data = org.apache.commons.io.IOUtils.toByteArray(in);
        }
        m.attachments.put(new JSONObject().put("relId", String.valueOf(m.attachments.length() + 1)).put("name", name)
                .put("type", part.getContentType().split(";")[0].trim()).put("disposition", "attachment")
                .put("sizeEstimate", data.length).put("base64", android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP)));
    }

    /** A message arrives in the account: its rules may send it elsewhere, then the app is told. */
    public void receive(Account account, Message m) throws JSONException {
        String folderType = "inbox";
        String sender = m.from.optString("address").toLowerCase(Locale.US);
        Message filed = file(account, m, folderType);
        for (JSONObject rule : account.rules) {
            JSONObject payload = rule.getJSONObject("payload");
            String address = payload.optString("ruleAddress").toLowerCase(Locale.US);
            boolean byAddress = payload.optString("ruleType").equalsIgnoreCase("address");
            if (byAddress ? sender.equals(address) : sender.endsWith("@" + address)) {
                filed.folderId = folder(account, payload.optString("destFolder")).id;
            }
        }
        changed();
        String inbox = special(account, "inbox").id;
        if (filed.folderId.equals(inbox)) {
            int unread = 0;
            for (Message other : messages) {
                unread += other.folderId.equals(inbox) && !other.read ? 1 : 0;
            }
            page.callApp("LOCAL_NOTIFICATION_RECEIVE", new JSONObject().put("accountId", account.id).put("id", filed.id)
                    .put("guid", filed.id).put("subject", filed.subject).put("address", filed.from.optString("address"))
                    .put("author", filed.from.optString("name")).put("snippet", snippet(filed))
                    .put("unreadMessageCount", unread).put("isService", false).toString());
            page.callApp("newMessagesArrived", new JSONObject().put("accountId", account.id)
                    .put("newMessages", new JSONArray().put(filed.id)).toString());
        }
    }

    public JSONObject beginComposition(Account account, String referenceId, JSONObject params) throws JSONException {
        String command = params == null ? "blank" : params.optString("command", "blank");
        Message draft = new Message();
        draft.from = new JSONObject().put("address", account.email).put("name", account.name);
        draft.read = true;
        draft.date = System.currentTimeMillis();
        Message source = null;
        if (!command.equals("blank") && !command.equals("new") && referenceId != null && !referenceId.isEmpty()) {
            source = message(latest(referenceId));
        }
        if (source != null && command.equals("edit")) {
            return messageJson(source);
        }
        if (source != null && command.equals("reply")) {
            draft.subject = source.subject.matches("(?i)^re:.*") ? source.subject : "Re: " + source.subject;
            draft.to.put(source.from);
            if ("all".equals(params.optString("mode"))) {
                for (JSONArray list : new JSONArray[]{source.to, source.cc}) {
                    for (int i = 0; i < list.length(); i++) {
                        if (!list.getJSONObject(i).optString("address").equalsIgnoreCase(account.email)) {
                            draft.cc.put(list.get(i));
                        }
                    }
                }
            }
        } else if (source != null && command.equals("forward")) {
            draft.subject = "Fwd: " + source.subject;
            if (params.optBoolean("includeAttachments")) {
                draft.attachments = new JSONArray(source.attachments.toString());
            }
        }
        if (source != null) {
            draft.body = "<br><blockquote>" + source.from.optString("address") + " wrote:<br>" + source.body + "</blockquote>";
        }
        return messageJson(file(account, draft, "drafts"));
    }

    /** The newest message of a conversation, or the message itself. */
    public String latest(String id) {
        Message newest = null;
        for (Message m : messages) {
            if ((m.id.equals(id) || m.convId.equals(id)) && (newest == null || m.date >= newest.date)) {
                newest = m;
            }
        }
        return newest == null ? id : newest.id;
    }

    /** Sends a draft: it goes to the sender's Sent folder and to each stand-in account it is addressed to. */
    public void send(Message draft) throws JSONException {
        Account sender = accounts.get(draft.accountId);
        if (draft.to == null || draft.to.length() == 0) {
            throw new IllegalArgumentException("no recipients");
        }
        draft.folderId = special(sender, "sent").id;
        draft.read = true;
        draft.date = System.currentTimeMillis();
        for (JSONArray list : new JSONArray[]{draft.to, draft.cc, draft.bcc}) {
            for (int i = 0; list != null && i < list.length(); i++) {
                for (Account a : new ArrayList<>(accounts.values())) {
                    if (a.email.equalsIgnoreCase(list.getJSONObject(i).optString("address"))) {
                        Message copy = copyOf(draft, null);
                        copy.convId = null;
                        copy.read = false;
                        copy.bcc = new JSONArray();
                        receive(a, copy);
                    }
                }
            }
        }
        changed();
    }

    /** The people of the mail and the contacts kept for the account whose name or address holds the query. */
    public JSONArray contacts(String query, String accountId) throws JSONException {
        Map<String, JSONObject> found = new LinkedHashMap<>();
        String q = query.toLowerCase(Locale.US);
        for (Message m : messages) {
            List<JSONObject> people = new ArrayList<>();
            people.add(m.from);
            for (JSONArray list : new JSONArray[]{m.to, m.cc}) {
                for (int i = 0; list != null && i < list.length(); i++) {
                    people.add(list.getJSONObject(i));
                }
            }
            for (JSONObject p : people) {
                String address = p.optString("address");
                if (!address.isEmpty() && (address.toLowerCase(Locale.US).contains(q) || p.optString("name").toLowerCase(Locale.US).contains(q))) {
                    found.put(address.toLowerCase(Locale.US), new JSONObject().put("address", address).put("name", p.optString("name")));
                }
            }
        }
        for (JSONObject c : AppletCalls.contacts) {
            String address = c.optString("email");
            if (!address.isEmpty() && accountId.equals(c.optString("owner"))
                    && (address.toLowerCase(Locale.US).contains(q) || c.optString("name").toLowerCase(Locale.US).contains(q))) {
                found.put(address.toLowerCase(Locale.US), new JSONObject().put("address", address).put("name", c.optString("name")));
            }
        }
        return new JSONArray(found.values());
    }

    // ---- views ----

    /** After a change: the open lists and the folder counts are sent again. */
    public void changed() {
        refreshViews();
        for (Account account : accounts.values()) {
            page.callApp("FOLDER_LIST_VIEW", folderListJson(account).toString());
        }
    }

    public void refreshViews() {
        for (String name : new ArrayList<>(views.keySet())) {
            try {
                sendView(name);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public boolean inView(Message m, View view) {
        if (view.folderId.startsWith("unified")) {
            Account account = accounts.get(m.accountId);
            String type = view.folderId.substring(view.folderId.indexOf('.') + 1);
            Folder folder = special(account, type);
            if (folder == null || !m.folderId.equals(folder.id)) {
                return false;
            }
        } else if (!m.folderId.equals(view.folderId)) {
            return false;
        }
        // A snoozed mail is out of its folder until its time; a list that asks for snoozed mail shows it.
        if (m.specialFolder > System.currentTimeMillis() && !view.filter.has("specialFolder")) {
            return false;
        }
        // A cluster's list (opened from the people view) holds its sender's mail.
        int cluster = view.filter.optInt("clusterId", -1);
        if (cluster > 0 && !senders.get(cluster - 1).equals(m.from.optString("address").toLowerCase(Locale.US))) {
            return false;
        }
        String show = view.filter.optString("viewableMessages", "all");
        String search = view.filter.optString("search", "").toLowerCase(Locale.US);
        if (show.equals("unread") && m.read || show.equals("flagged") && !m.starred
                || show.equals("attachments") && m.attachments.length() == 0) {
            return false;
        }
        return search.isEmpty() || (m.subject + " " + m.body + " " + m.from).toLowerCase(Locale.US).contains(search);
    }

    /** Sends the list the app opened under this name; returns its meta data. */
    public JSONObject sendView(String name) throws JSONException {
        View view = views.get(name);
        // The people view lists senders: a row holds one sender's messages of the folder.
        boolean people = view.filter.optBoolean("peopleView");
        Map<String, List<Message>> byConversation = new LinkedHashMap<>();
        List<Message> sorted = new ArrayList<>(messages);
        java.util.Collections.reverse(sorted);
        sorted.sort((x, y) -> Long.compare(y.date, x.date));
        for (Message m : sorted) {
            if (inView(m, view)) {
                String key = people ? m.from.optString("address").toLowerCase(Locale.US) : m.convId;
                byConversation.computeIfAbsent(key, k -> new ArrayList<>()).add(m);
            }
        }
        JSONArray ids = new JSONArray();
        JSONArray items = new JSONArray();
        for (Map.Entry<String, List<Message>> entry : byConversation.entrySet()) {
            List<Message> conversation = entry.getValue();
            if (items.length() >= view.limit) {
                break;
            }
            JSONObject c = conversationJson(conversation);
            if (people) {
                if (!senders.contains(entry.getKey())) {
                    senders.add(entry.getKey());
                }
                int unread = 0;
                for (Message m : conversation) {
                    unread += m.read ? 0 : 1;
                }
                // A sender's row is the cluster of the sender's messages, under the newest one's id.
                c.put("id", conversation.get(0).id).put("clusterId", senders.indexOf(entry.getKey()) + 1).put("isVisibleInPeopleView", true)
                        .put("clusterData", new JSONObject().put("isClustered", true)
                                .put("messageCount", conversation.size()).put("unreadCount", unread));
            }
            ids.put(c.getString("id"));
            items.put(c);
        }
        JSONObject meta = new JSONObject().put("syncState", "synced").put("visibleCount", items.length())
                .put("lastSuccessfulSyncAt", System.currentTimeMillis()).put("isRecentlySynced", true)
                .put("noMoreToSync", items.length() >= byConversation.size());
        JSONObject json = new JSONObject().put("uiContextId", name).put("folderId", view.folderId).put("filter", view.filter)
                .put("ids", ids).put("items", items).put("tocMeta", meta);
        page.callApp("GET_CONVERSATION_LIST_VIEW", json.toString());
        return meta;
    }

    /** A conversation as its list row: its messages newest first. */
    public JSONObject conversationJson(List<Message> conversation) throws JSONException {
        Message newest = conversation.get(0);
        JSONArray tidbits = new JSONArray();
        Map<String, JSONObject> members = new LinkedHashMap<>();
        boolean unread = false;
        boolean starred = false;
        boolean attachments = false;
        for (Message m : conversation) {
            tidbits.put(new JSONObject().put("id", m.id).put("author", m.from).put("date", m.date)
                    .put("snippet", snippet(m)).put("isRead", m.read).put("isStarred", m.starred));
            members.put(m.from.optString("address"), m.from);
            unread |= !m.read;
            starred |= m.starred;
            attachments |= m.attachments.length() > 0;
        }
        JSONObject c = new JSONObject().put("id", newest.convId).put("accountId", newest.accountId)
                .put("folderId", newest.folderId).put("subject", newest.subject).put("date", newest.date)
                .put("snippet", snippet(newest)).put("tidbits", tidbits)
                .put("conversationMemberData", new JSONArray(members.values()))
                .put("hasUnread", unread).put("hasStarred", starred).put("hasAttachments", attachments)
                .put("specialFolder", newest.specialFolder);
        if (newest.tag != null) {
            c.put("specialFolderData", new JSONObject().put("tag", newest.tag));
        }
        return c;
    }

    public static String snippet(Message m) {
        String text = m.body.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        return text.length() > 100 ? text.substring(0, 100) : text;
    }

    public JSONObject messageJson(Message m) throws JSONException {
        return new JSONObject().put("id", m.id).put("convId", m.convId).put("_folderId", m.folderId)
                .put("accountId", m.accountId).put("subject", m.subject).put("date", m.date).put("from", m.from)
                .put("to", m.to).put("cc", m.cc).put("isRead", m.read).put("isStarred", m.starred)
                .put("snippet", snippet(m)).put("iframeContent", m.body).put("bodyIsDownloaded", true)
                .put("attachments", m.attachments).put("listUnsubscribe", m.listUnsubscribe);
    }

    /** Sends the conversation's messages, newest first, as the list the reader waits for. */
    public JSONObject sendConversation(String convId) throws JSONException {
        List<Message> conversation = new ArrayList<>();
        for (Message m : messages) {
            if (m.convId.equals(convId)) {
                conversation.add(m);
            }
        }
        if (conversation.isEmpty()) {
            throw new IllegalArgumentException("no such conversation: " + convId);
        }
        conversation.sort((x, y) -> Long.compare(y.date, x.date));
        JSONArray ids = new JSONArray();
        JSONArray items = new JSONArray();
        for (Message m : conversation) {
            ids.put(m.id);
            items.put(messageJson(m));
        }
        JSONObject conversationRow = conversationJson(conversation);
        JSONObject json = new JSONObject().put("uiContextId", convId).put("accountId", conversation.get(0).accountId)
                .put("convId", convId).put("conversation", conversationRow).put("ids", ids).put("items", items)
                .put("membersData", conversationRow.getJSONArray("conversationMemberData"));
        page.callApp("MESSAGE_LIST_VIEW_EVENT", json.toString());
        return json;
    }

    public static JSONObject success(boolean success) {
        try {
            return new JSONObject().put("success", success);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
