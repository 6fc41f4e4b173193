/*
 * A base listener whose every callback has an empty body, except hasPendingWork, which returns
 * false. A subclass overrides only the events it handles and inherits silent defaults for the
 * rest. The callbacks cover bootstrap and shutdown, accounts, folders, message fetches and
 * changes, search, polling, sync, sending and loading more.
 */
package unnamed;

import android.content.Context;

/**
 * Listener with empty callbacks; subclasses override the events they need.
 */
public class MessagingListener {
    public void onBootstrap() {
    }

    /**
     * The start and end callbacks are independent no-ops, so overriding one never requires
     * overriding its pair.
     */
    public void onSendPendingStart(MailAccount account, String folder) {
    }

    public void onSendPendingEnd(MailAccount account, String folder) {
    }

    public void onListFoldersStart(MailAccount account) {
    }

    public void onListFoldersEnd(MailAccount account) {
    }

    /**
     * Unless overridden, this reports that nothing is pending.
     */
    public boolean hasPendingWork() {
        return false;
    }

    public void onSearchStart(MailAccount account) {
    }

    public void onSearchEnd(MailAccount account) {
    }

    public void onPollStart(MailAccount account) {
    }

    public void onShutdown(){
    }

    /**
     * cmd and filterType are passed through unchanged. The default ignores them.
     */
    public void onAccountChanged(int cmd, boolean performGlobalRefresh, MailAccount.FilterType filterType) {
    }

    public void onConnectivityChanged(boolean connected) {
    }

    public void onFolderRefreshed(MailAccount account, String folder, boolean dirty) {
    }

    public void onMessageFetchStart(MailAccount account, String folder, String uid,
                                    MailController.SyncOptions syncOptions) {
    }

    /**
     * total, start and done describe one fetched range. The default does nothing with them.
     */
    public void onMessageRangeFetched(MailAccount account, String folder, int total, int start,
                                      boolean done, MailController.SyncOptions syncOptions) {
    }

    public void onMessageFetchEnd(MailAccount account, String folder, String message,
                                  MailController.SyncOptions syncOptions) {
    }

    public void onMessagesCounted(MailAccount account, String folder, int unreadBeforeDownload, int downloadedCount) {
    }

    public void onMessageUnhidden(MailAccount account, String folder, MessageItem message) {
    }

    public void onMessageDownloaded(MailAccount account, String folder, boolean syncNeeded,
                                    MailController.SyncOptions syncOptions) {
    }

    public void onMessageStateChanged(BaseAccount op,
                                      PendingChange hasNow) {
    }

    public void onSyncCompleted(MailAccount account) {
    }

    public void onSettingsChanged(boolean restartPushers, boolean exporting) {
    }

    public void onFolderCreated(boolean sync, String name, String folderPath) {

    }

    public void onFolderDeleted(boolean syncNeeded, String deletedFolder, String extraInformation) {

    }

    public void onFolderRenamed(boolean sync, String oldName, String newName, String newFolderPath) {
    }

    /** The server answered a folder fetch: success, the folder's name and the error text if any. */
    public void onFolderFetched(boolean success, String name, String error) {
    }

    /** A draft was opened for composing: the uid of the message it came from and the draft's uid. */
    public void onMessageCreated(MailAccount account, String folder, String sourceUid, String newUid) {
    }

    public void onUnreadCountChanged(MailAccount account, String folder, int unreadCount) {
    }

    public void onAttachmentsUpdated(MailAccount account, LocalStore[] folders) {
    }

    public void onFolderCleared(MailAccount account, String folder) {
    }

    public void onSendStart(MailAccount account) {
    }

    public void onAccountReset(MailAccount account) {
    }

    /**
     * The error, action and flag callbacks share the account, message, part and state arguments.
     * Each default ignores all of them.
     */
    public void onMessageError(MailAccount account, MessageItem message,
                               Part httpMessage, Object mState, String errorMessage) {
    }

    public void onMessageAction(MailAccount account, MessageItem message,
                                Part httpMessage, Object state) {
    }

    public void onMessageFlagChanged(MailAccount account, MessageItem message,
                                     Part httpMessage, Object state, boolean write) {
    }

    public void onMessageMoved(MailAccount account, MessageItem message) {
    }

    public void onMessageCopied(MailAccount account, String srcFolder, String destFolder,
                                MessageItem message) {
    }

    public void onMessageDeleted(MailAccount account, String folder, String message,
                                 MessageItem messageItem) {
    }

    public void onSyncError(MailAccount account, String folder, String message, Throwable e) {
    }

    public void onMessageMarkedRead(MailAccount account, String folder, String message,
                                    MessageItem messageItem) {
    }

    public void onMessageMarkedUnread(MailAccount account, String folder, String message,
                                      MessageItem messageItem) {
    }

    public void onMessageFlagged(MailAccount account, String folder, String messageUid,
                                 MessageItem messageItem) {
    }

    public void onFolderExpunged(MailAccount account, String folder, String messageUid) {
    }

    public void onMessageHidden(MailAccount account, String folder, MessageItem message) {
    }

    public void onMessageLabelled(MailAccount account, String folder, String message,
                                  String tagName) {
    }

    /**
     * The enable and disable callbacks receive a Context, so an override can reach resources
     * without holding its own.
     */
    public void onAccountEnabled(Context context, MailAccount waitingAccount) {
    }

    public void onAccountDisabled(Context context, MailAccount waitingAccount) {
    }
    /*
     * Loading a message, a folder list or more of a folder. A listener overrides what it shows.
     */
    public void onLoadMessageStarted(MailAccount account, String folder, String uid) {
    }

    public void onLoadMessageHeadersAvailable(MailAccount account, String folder, String uid, MessageItem message) {
    }

    public void onLoadMessageFailed(MailAccount account, String folder, String uid, Throwable t) {
    }

    public void onMessageUpdated(MailAccount account, String folder, MessageItem message) {
    }

    public void onMessageDiscarded(MailAccount account, MessageItem message) {
    }

    public void onDataChanged() {
    }

    public void onCheckMailStarted(Context context, MailAccount account) {
    }

    public void onCheckMailFinished(Context context, MailAccount account) {
    }

    public void onFolderListLoadStarted(MailAccount account) {
    }

    public void onFolderListLoaded(MailAccount account, LocalStore[] folders) {
    }

    public void onFolderListLoadFailed(MailAccount account, String message) {
    }

    public void onFolderListLoadFinished(MailAccount account) {
    }

    public void onFolderCountChanged(MailAccount account, String folder, int count) {
    }

    public void onSyncFailed(MailAccount account, String folder, String message, MailController.SyncOptions syncOptions) {
    }

    public void onLoadMoreFinished(boolean success, boolean hasMore) {
    }

    /**
     * Also takes the filter type, like onAccountChanged, so an override can tell which filtered
     * list finished loading.
     */
    public void onLoadMoreDone(int count, boolean noMore, MailAccount.FilterType filterType) {
    }

    /** Told when the server reports that the folder has nothing more to sync. */
    public void setNoMoreToSync(boolean noMoreToSync) {
    }
}
