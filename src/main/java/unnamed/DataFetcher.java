package unnamed;

/**
 * Follows one load of a folder's messages for the message list: prepare() starts it for an
 * account, and the controller's load-more callbacks end it and tell whether more can be loaded.
 */
public class DataFetcher extends MessagingListener {
    public MailAccount account;
    public boolean loading;
    public boolean noMoreToSync;
    public int lastCount;

    /** A new load of the account's folder starts: nothing is known about it yet. */
    public void prepare(MailAccount account) {
        this.account = account;
        this.loading = true;
        this.noMoreToSync = false;
        this.lastCount = 0;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Whether the server may hold more messages than the last load brought. */
    public boolean hasMore() {
        return !noMoreToSync;
    }

    @Override
    public void setNoMoreToSync(boolean noMoreToSync) {
        this.noMoreToSync = noMoreToSync;
    }

    @Override
    public void onLoadMoreDone(int count, boolean noMore, MailAccount.FilterType filterType) {
        lastCount = count;
        loading = false;
    }

    @Override
    public void onLoadMoreFinished(boolean success, boolean hasMore) {
        loading = false;
        if (success) {
            noMoreToSync = !hasMore;
        }
    }

    @Override
    public void onSyncFailed(MailAccount account, String folder, String message, MailController.SyncOptions syncOptions) {
        loading = false;
    }
}
