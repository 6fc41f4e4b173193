package com.belroria.blue.infra;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.infra.models.InfraFolder;
import com.belroria.blue.infra.models.InfraItem;
import com.belroria.blue.infra.models.InfraListView;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.infra.models.MessageListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

import unnamed.Address;
import unnamed.ConversationData;
import unnamed.ConversationListCursor;
import unnamed.ConversationListStore;
import unnamed.LocalStore;
import unnamed.MailAccount;
import unnamed.MessageListCache;

/**
 * Helpers over the ids and models of the infra layer.
 *
 * Ids: a folder id is "accountId.folder" (for example "7.0" or "7.inbox"), so the account id is
 * the part before the first dot. A conversation id is "accountId.conv" and a message id
 * "accountId.conv.msg", so the conversation id is the part before the second dot. A local uid is an infra id behind the prefix "BLUE_LOCAL:".
 */
public final class InfraUtils {
    public static final String LOCAL_PREFIX = "BLUE_LOCAL:";

    private InfraUtils() {
    }

    // ---- ids ----

    /** The infra id of a local uid: the uid without the local prefix. */
    public static String toInfraId(String uid) {
        if (uid != null && uid.startsWith(LOCAL_PREFIX)) {
            return uid.substring(LOCAL_PREFIX.length());
        }
        return uid;
    }

    /** The conversation part of an id: its first two parts, the account and the conversation. */
    public static String toConversationId(String id) {
        if (id == null) {
            return null;
        }
        String infraId = toInfraId(id);
        int dot = infraId.indexOf('.', infraId.indexOf('.') + 1);
        return dot < 0 ? infraId : infraId.substring(0, dot);
    }

    /** The key a conversation store files an item id under: its conversation id. */
    public static String toLocalId(String id) {
        return toConversationId(id);
    }

    /** The account part of a folder or item id: everything before the first dot. */
    public static String getAccountId(String id) {
        if (id == null) {
            return null;
        }
        String infraId = toInfraId(id);
        int dot = infraId.indexOf('.');
        return dot < 0 ? infraId : infraId.substring(0, dot);
    }

    // ---- accounts ----

    public static MailAccount getAccount(String accountId) {
        return BluePreferences.getInstance().getAccount(accountId);
    }

    /** Like getAccount, but null for a null id. */
    public static MailAccount findAccount(String accountId) {
        return accountId == null ? null : getAccount(accountId);
    }

    /** The account of a local uid or infra message id. */
    public static MailAccount getAccountFor(String uid) {
        return findAccount(getAccountId(uid));
    }

    public static MailAccount getAccountForMessage(String messageId) {
        InfraMessage message = MessageListCache.findMessage(toInfraId(messageId));
        if (message != null && message.accountId != null) {
            return findAccount(message.accountId);
        }
        return getAccountFor(messageId);
    }

    public static MailAccount getFolderAccount(String folderId) {
        return findAccount(getAccountId(folderId));
    }

    /**
     * The account that joins all accounts; it is made when there are several accounts and none
     * joins them yet. Null with fewer than two accounts.
     */
    public static MailAccount getUnifiedAccount() {
        if (BluePreferences.getInstance().getAccounts().size() < 2) {
            return null;
        }
        if (BluePreferences.getInstance().getUnifiedAccount() == null) {
            BluePreferences.getInstance().setUnifiedAccount(InfraAccount.makeUnifiedAccount());
        }
        return BluePreferences.getInstance().getUnifiedAccount();
    }

    /** The key of the account's inbox: "unified.inbox" for the unified account, else its inbox's id. */
    public static String getInboxFolderId(MailAccount account) {
        if (account.isUnifiedAccount()) {
            return InfraAccount.UNIFIED_ID + ".inbox";
        }
        LocalStore store = account.getRemoteStoreQuiet();
        LocalStore.FolderEntry inbox = store == null ? null : store.findFolder(account.getInboxFolderName());
        return inbox != null && inbox.getFolderId() != null ? inbox.getFolderId() : account.getUuid() + ".0";
    }

    public static MailAccount getUnifiedInboxAccount() {
        return getUnifiedAccount();
    }

    /** The first account that is not the unified one, or the unified one when it is alone. */
    public static MailAccount getDefaultAccount() {
        MailAccount unified = null;
        for (MailAccount account : BluePreferences.getInstance().getAccounts()) {
            if (!account.isUnifiedAccount()) {
                return account;
            }
            unified = account;
        }
        return unified;
    }

    /** True when the address is the account's own (case does not matter). */
    public static boolean isAccountAddress(MailAccount account, String address) {
        return account != null && address != null && account.getEmail() != null
                && address.trim().equalsIgnoreCase(account.getEmail().trim());
    }

    // ---- stores and folders ----

    /** The account's store, or null when there is no account or it cannot be made. */
    public static LocalStore getStore(MailAccount account) {
        return account == null ? null : account.getRemoteStoreQuiet();
    }

    public static LocalStore getLocalStore(MailAccount account) {
        return getStore(account);
    }

    /** The store of the account that holds the folder. */
    public static LocalStore getFolderOperations(String folderId) {
        return getStore(getFolderAccount(folderId));
    }

    /** The folder of the account with the given name (never null, see LocalStore.findFolderByName). */
    public static LocalStore.FolderEntry getFolder(MailAccount account, String folderName) {
        LocalStore store = getStore(account);
        return store == null ? null : store.findFolderByName(folderName);
    }

    /** The folder with the given infra folder id, or null. */
    public static LocalStore.FolderEntry getFolder(String folderId) {
        LocalStore store = getFolderOperations(folderId);
        return store == null ? null : store.foldersById.get(folderId);
    }

    /** The folder that holds the message with the given id, or null when it is not known. */
    public static LocalStore.FolderEntry getFolderForMessage(String messageId) {
        String folderId = getFolderIdOf(messageId);
        return folderId == null ? null : getFolder(folderId);
    }

    /** The infra folder id of a message or conversation, from the caches, or null. */
    private static String getFolderIdOf(String id) {
        String infraId = toInfraId(id);
        InfraMessage message = MessageListCache.findMessage(infraId);
        if (message != null && message._folderId != null) {
            return message._folderId;
        }
        Conversation conversation = ConversationListStore.findConversation(toConversationId(infraId));
        return conversation == null ? null : conversation.folderId;
    }

    /** The identifier name of the account folder with the given name or infra id, or null. */
    public static String resolveFolderName(MailAccount account, String name) {
        LocalStore store = getStore(account);
        if (store == null || name == null) {
            return null;
        }
        LocalStore.FolderEntry byId = store.foldersById.get(name);
        if (byId != null && byId.getInfraFolder() != null) {
            return byId.getInfraFolder().getIdentifierName();
        }
        LocalStore.FolderEntry byName = store.foldersByName.get(name);
        return byName == null ? null : byName.getName();
    }

    /** True when the folder with this infra id is one of the account's special folders. */
    public static boolean isSpecialFolder(String folderId) {
        LocalStore.FolderEntry folder = folderId == null ? null : getFolder(folderId);
        InfraFolder infraFolder = folder == null ? null : folder.getInfraFolder();
        return infraFolder != null && infraFolder.type != null && infraFolder.type != InfraFolder.FolderType.normal;
    }

    /** True when the named folder of the account is a folder of the infra layer. */
    public static boolean isInfraFolder(MailAccount account, String folderName) {
        LocalStore.FolderEntry folder = getFolder(account, folderName);
        return folder != null && folder.getInfraFolder() != null;
    }

    /** True when the message is in an outbox, or the named folder of its account is one. */
    public static boolean isOutbox(String uid, String folderName) {
        LocalStore.FolderEntry folder = getFolderForMessage(uid);
        if (folder == null && folderName != null) {
            folder = getFolder(getAccountFor(uid), folderName);
        }
        return folder != null && folder.isOutbox();
    }

    /** True when the message is a draft: it has draft info, or its folder is the drafts folder. */
    public static boolean isDraft(String uid, String folderName) {
        InfraMessage message = MessageListCache.findMessage(toInfraId(uid));
        if (message != null && message.draftInfo != null) {
            return true;
        }
        LocalStore.FolderEntry folder = getFolderForMessage(uid);
        if (folder == null && folderName != null) {
            folder = getFolder(getAccountFor(uid), folderName);
        }
        return folder != null && folder.isDrafts();
    }

    /** True when sending the draft failed. */
    public static boolean isSendFailed(String uid, String folderName) {
        InfraMessage message = MessageListCache.findMessage(toInfraId(uid));
        return message != null && message.draftInfo != null && message.draftInfo.sendProblems != null
                && "error".equals(message.draftInfo.sendProblems.state);
    }

    // ---- cursors ----

    /**
     * The item at the cursor's position. The cursor is a ConversationListCursor, possibly
     * wrapped; any other cursor gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromCursor(Cursor cursor) {
        Cursor inner = cursor;
        while (inner instanceof CursorWrapper && !(inner instanceof ConversationListCursor)) {
            inner = ((CursorWrapper) inner).getWrappedCursor();
        }
        if (inner instanceof ConversationListCursor) {
            ConversationListCursor listCursor = (ConversationListCursor) inner;
            if (listCursor.items != null && listCursor.getPosition() >= 0 && listCursor.getPosition() < listCursor.items.length) {
                return (T) listCursor.getCurrentItem();
            }
        }
        return null;
    }

    /** The engine's list that a list cursor stands for, wherever the cursor is positioned; null for another cursor. */
    public static InfraListView listViewOf(Cursor cursor) {
        Cursor inner = cursor;
        while (inner instanceof CursorWrapper && !(inner instanceof ConversationListCursor)) {
            inner = ((CursorWrapper) inner).getWrappedCursor();
        }
        return inner instanceof ConversationListCursor ? ((ConversationListCursor) inner).getListView() : null;
    }

    public static InfraItem itemFromCursor(Cursor cursor) {
        return fromCursor(cursor);
    }

    public static Conversation toConversation(Cursor cursor) {
        InfraItem item = fromCursor(cursor);
        return item instanceof Conversation ? (Conversation) item : null;
    }

    public static ConversationData toConversationData(Cursor cursor) {
        return new ConversationData(cursor);
    }

    // ---- views ----

    /**
     * A message list view made from the conversation alone, for showing it before the infra layer
     * sends the full one. Null when the conversation is null.
     */
    public static MessageListView createMessageListView(Conversation conversation) {
        if (conversation == null) {
            return null;
        }
        MessageListView view = new MessageListView();
        view.uiContextId = conversation.id;
        view.convId = conversation.id;
        view.accountId = conversation.accountId != null ? conversation.accountId : getAccountId(conversation.id);
        view.conversation = conversation;
        view.membersData = conversation.conversationMemberData;
        InfraMessage message = new InfraMessage();
        message.id = conversation.getTidbit() != null ? conversation.getTidbit().id : conversation.id;
        message.convId = conversation.id;
        message._folderId = conversation.folderId;
        message.accountId = view.accountId;
        message.subject = conversation.subject;
        message.snippet = conversation.snippet;
        message.date = conversation.date;
        message.isRead = !conversation.hasUnread;
        message.isStarred = conversation.hasStarred;
        message.attachments = conversation.attachments;
        message.conversationMemberData = conversation.conversationMemberData;
        if (conversation.getTidbit() != null) {
            message.from = conversation.getTidbit().author;
        }
        view.items = new InfraMessage[]{InfraMessage.normalize(message)};
        view.ids = new String[]{message.id};
        return view;
    }

    /**
     * Brings the summary flags of the given conversations in line with their tidbits: a
     * conversation has unread mail while any tidbit is unread, and is starred while any is.
     */
    public static void refreshThreads(ConversationListView view, Set<String> threadIds) {
        if (view == null || view.items == null) {
            return;
        }
        for (Conversation conversation : view.items) {
            if (conversation == null || !threadIds.contains(toConversationId(conversation.id))) {
                continue;
            }
            if (conversation.getTidbits().length == 0) {
                continue;
            }
            boolean unread = false;
            boolean starred = false;
            for (com.belroria.blue.infra.models.Tidbit tidbit : conversation.getTidbits()) {
                unread |= !tidbit.isRead;
                starred |= tidbit.isStarred;
            }
            conversation.hasUnread = unread;
            conversation.hasStarred = starred;
            if (conversation.clusterData != null) {
                int count = 0;
                for (com.belroria.blue.infra.models.Tidbit tidbit : conversation.getTidbits()) {
                    if (!tidbit.isRead) {
                        count++;
                    }
                }
                conversation.clusterData.unreadCount = count;
            }
        }
    }

    // ---- json ----

    /** The string under the key, or null when the key is missing or null. */
    public static String getStringValue(JSONObject obj, String key) {
        if (obj == null || key == null || obj.isNull(key)) {
            return null;
        }
        Object value = obj.opt(key);
        return value == null ? null : value.toString();
    }

    /** An address as the infra layer reads it: {"address": ..., "name": ...}. */
    public static JSONObject addressToJson(Address address) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("address", address.getAddress());
        String name = address.getDisplayName();
        json.put("name", name == null ? "" : name);
        return json;
    }
}
