package unnamed;

/**
 * A worker that keeps one account in sync in the background (MailController keeps one per
 * account and stops it when the account's syncing ends).
 */
public interface SyncWorker {

    void stop();
}
