package unnamed;

import android.app.Activity;

/**
 * The message list's listener on the mail controller, bound to the activity that shows the list.
 * It turns the controller's sync and load callbacks into the hooks that the list overrides, and
 * keeps the counts of the running sync (completed of total) for the list's progress bar.
 */
public class MessageListListener extends MessagingListener {
    public Activity activity;
    public int total;
    public int progress;

    /** The activity that shows the list now (set when the list resumes). */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Unbinds the activity when the list pauses; another activity bound since stays. */
    public void detach(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public int getTotal() {
        return total;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Loads the folder again from the given position, this listener hearing the progress; the
     * counts start over from there. Given sync options are used as they are.
     */
    public void loadFolder(MailAccount account, String folder, int start, MailController.SyncOptions syncOptions) {
        progress = start;
        total = 0;
        if (account == null || folder == null) {
            return;
        }
        MailController controller = MailController.getInstance(activity != null ? activity : AppContext.getContext());
        if (syncOptions != null) {
            controller.loadFolderInitial(account, folder, this, null, syncOptions);
        } else {
            controller.loadFolder(account, folder, this, null, start);
        }
    }

    @Override
    public void onMessageDownloaded(MailAccount account, String folder, boolean syncNeeded,
                                    MailController.SyncOptions syncOptions) {
        progress = 0;
        total = 0;
        onSyncBegin(account, folder, syncNeeded, syncOptions);
    }

    @Override
    public void onMessagesCounted(MailAccount account, String folder, int completed, int total) {
        this.progress = completed;
        this.total = total;
    }

    @Override
    public void onMessageRangeFetched(MailAccount account, String folder, int total, int start,
                                      boolean done, MailController.SyncOptions syncOptions) {
        onSyncProgress(account, folder, start, total, done, syncOptions);
    }

    @Override
    public void onMessageFetchEnd(MailAccount account, String folder, String message,
                                  MailController.SyncOptions syncOptions) {
        onSyncFinished(account, folder, message, syncOptions);
    }

    @Override
    public void onMessageFetchStart(MailAccount account, String folder, String errorMessage,
                                    MailController.SyncOptions syncOptions) {
        onSyncError(account, folder, errorMessage, syncOptions);
    }

    @Override
    public void onSyncFailed(MailAccount account, String folder, String message, MailController.SyncOptions syncOptions) {
        onSyncError(account, folder, message, syncOptions);
    }

    @Override
    public void onAccountChanged(int cmd, boolean performGlobalRefresh, MailAccount.FilterType filterType) {
        onPageRequested(cmd, performGlobalRefresh, filterType);
    }

    @Override
    public void onLoadMessageFailed(MailAccount account, String folder, String uid, Throwable t) {
        onFetchError(account, folder, uid, t);
    }

    @Override
    public void onLoadMessageHeadersAvailable(MailAccount account, String folder, String uid, MessageItem message) {
        onMessageFetched(account, folder, uid, message);
    }

    @Override
    public void onMessageUpdated(MailAccount account, String folder, MessageItem message) {
        onMessageUpdated(account, message);
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        onConnectionChanged(connected, false);
    }

    @Override
    public void onDataChanged() {
        onFolderReady();
    }

    /*
     * Hooks for the list. The sync hooks keep the counts; the others do nothing here.
     */
    public void onOpenActive() {
    }

    public void onPageRequested(int pageDirection, boolean forceAll, MailAccount.FilterType filterType) {
    }

    public void onLoadingChanged(boolean isLoading) {
    }

    public void onSyncBegin(MailAccount account, String folder, boolean refreshAll, MailController.SyncOptions syncOptions) {
        progress = 0;
        total = 0;
    }

    /** The sync of the folder is done: completed of total, so the bar shows it full. */
    public void onSyncProgress(MailAccount account, String folder, int completed, int total, boolean progress,
                               MailController.SyncOptions syncOptions) {
        this.progress = completed;
        this.total = total;
    }

    public void onSyncFinished(MailAccount account, String folder, String eventLabel, MailController.SyncOptions syncOptions) {
        progress = total;
    }

    public void onSyncError(MailAccount account, String folder, String errorMessage, MailController.SyncOptions syncOptions) {
        progress = 0;
        total = 0;
    }

    public void onFolderReady() {
    }

    public void onPositionChanged(MailAccount account, String folder, int position) {
    }

    public void onMessageUpdated(MailAccount account, MessageItem message) {
    }

    public void onFetchError(MailAccount account, String folder, String uid, Throwable e) {
    }

    public void onMessageFetched(MailAccount account, String folder, String uid, MessageItem message) {
    }

    public void onConnectionChanged(boolean connected, boolean inSync) {
    }
}
