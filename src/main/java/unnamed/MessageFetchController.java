/*
 * Buffers message events for one MessageReference until a delegate listener can take them. Each
 * callback stores the account, folder, message id and result or error in fields, sets one bit in
 * pendingFlags, then calls dispatchPending. dispatchPending forwards only when a delegate is set
 * and reports pending work, replaying each set bit in a fixed order with the latest stored values
 * and clearing it. Events that arrive before setDelegate stay queued as bits for a later
 * dispatchPending call, and repeated events of one kind collapse into a single call.
 */
package unnamed;

import android.app.Application;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageReference;

/**
 * Listener that records message events for a MessageReference and forwards
 * them to a delegate listener once the delegate is ready.
 */
public class MessageFetchController extends MessagingListener {
    public final MessageReference messageReference;
    public String messageId;
    public MessagingListener delegate;
    public MailAccount account;
    public Throwable error;
    public String folderName;
    /**
     * Only the most recent result is kept; if another event arrives before dispatch, the earlier
     * event is delivered with the newer result.
     */
    public MessageItem lastResult;
    public final Application application;
    /**
     * Bit set of undelivered events, one bit per FLAG_ constant; the values are distinct powers of
     * two, so they combine with OR.
     */
    public int pendingFlags = 0;
    /**
     * Each flag maps to one callback: FLAG_DOWNLOADED to onMessageMarkedUnread, FLAG_DECRYPTED to
     * onMessageCopied, FLAG_FAILED to onSyncError, FLAG_PROCESSED to onMessageFlagged,
     * FLAG_RENDERED to onMessageMarkedRead, FLAG_SIZED to onMessageDeleted, FLAG_PARTIAL to
     * onFolderExpunged.
     */
    public static int FLAG_DOWNLOADED = 1;
    public static int FLAG_DECRYPTED = 2;
    public static int FLAG_FAILED = 4;
    public static int FLAG_PROCESSED = 8;
    public static int FLAG_RENDERED = 16;
    public static int FLAG_SIZED = 32;
    public static int FLAG_PARTIAL = 64;

    /** Forwards any pending events to the delegate, if it is set and has pending work. */
    public boolean dispatchPending() {
        // The replay order is fixed by these lines, not by arrival: sized, processed, partial,
        // downloaded, decrypted, rendered, then failed. Example: pendingFlags 5 (downloaded and
        // failed) yields onMessageMarkedUnread, then onSyncError, leaving 0.
        if ((delegate != null) && (delegate.hasPendingWork())) {
            if (hasFlag(FLAG_SIZED)) { delegate.onMessageDeleted(getAccount(), getFolder(), getMessageId(), getResult()); clearFlag(FLAG_SIZED); }
            if (hasFlag(FLAG_PROCESSED)) { delegate.onMessageFlagged(getAccount(), getFolder(), getMessageId(), getResult()); clearFlag(FLAG_PROCESSED); }
            if (hasFlag(FLAG_PARTIAL)) { delegate.onFolderExpunged(getAccount(), getFolder(), getMessageId()); clearFlag(FLAG_PARTIAL); }
            if (hasFlag(FLAG_DOWNLOADED)) { delegate.onMessageMarkedUnread(getAccount(), getFolder(), getMessageId(), getResult()); clearFlag(FLAG_DOWNLOADED); }
            if (hasFlag(FLAG_DECRYPTED)) { delegate.onMessageCopied(getAccount(), getFolder(), getMessageId(), getResult()); clearFlag(FLAG_DECRYPTED); }
            if (hasFlag(FLAG_RENDERED)) { delegate.onMessageMarkedRead(getAccount(), getFolder(), getMessageId(), getResult()); clearFlag(FLAG_RENDERED); }
            if (hasFlag(FLAG_FAILED))  { delegate.onSyncError(getAccount(), getFolder(), getMessageId(), getError()); clearFlag(FLAG_FAILED); }
            // Returns true whenever the delegate was ready, even if no flag was set.
            return true;
        }
        return false;
    }

    /**
     * Constructs a new controller for the given application and
     * messageReference; the account is looked up from the reference.
     * @param application the application
     * @param messageReference the message to fetch
     */
    public MessageFetchController(Application application, MessageReference messageReference) {
        this.application = application;
        this.messageReference = messageReference;
        // The account is resolved now from the reference's accountUuid; later callbacks overwrite
        // it with the account they receive.
        this.account = BluePreferences.getInstance(application).getAccount(this.messageReference.accountUuid);
    }

    public MailAccount getAccount() { return account; }
    public String getFolder() { return folderName; }
    public MessageItem getResult() { return lastResult; }
    public Throwable getError() { return error; }
    public String getMessageId() { return messageId; }
    /**
     * Tests that every bit of flag is set; with a single FLAG_ constant this is a plain bit test.
     */
    public boolean hasFlag(final int flag) { return (pendingFlags & flag) == flag; }
    
    /**
     * Request the message referenced by messageReference from the
     * MailController, with this object as listener.
     */
    public void requestMessage() {
        // Passes this as the listener, so the load's results come back through the overridden
        // callbacks below.
        MailController.getInstance(application).loadMessageFull(account, messageReference.folderName, messageReference.uid, messageReference.flag, this);
    }

    public final void setFlag(final int flag) { pendingFlags = pendingFlags | flag; }
    /**
     * Clearing after each forward keeps a later dispatchPending from repeating the event.
     */
    public final void clearFlag(final int flag) { pendingFlags = pendingFlags & ~flag; }
    public void setDelegate(final MessagingListener delegate) { this.delegate = delegate; }

    @Override
    public void onMessageCopied(final MailAccount account, final String folder, final String messageId, final MessageItem result) {
        lastResult = result;
        this.account = account;
        folderName = folder;
        this.messageId = messageId;
        setFlag(FLAG_DECRYPTED);
        // Dispatch happens at once when the delegate is ready; otherwise the flag waits for a
        // later callback or an explicit dispatchPending.
        dispatchPending();
    }

    @Override
    public void onMessageDeleted(final MailAccount account, final String folder, final String messageId, final MessageItem result) {
        lastResult = result;
        this.account = account;
        folderName = folder;
        this.messageId = messageId;
        setFlag(FLAG_SIZED);
        dispatchPending();
    }

    @Override
    public void onSyncError(final MailAccount account, final String folder, final String messageId, final Throwable e) {
        this.account = account;
        folderName = folder;
        this.messageId = messageId;
        error = e;
        setFlag(FLAG_FAILED);
        dispatchPending();
    }

    @Override
    public void onMessageMarkedRead(final MailAccount account, final String folder, final String messageId, final MessageItem result) {
        lastResult = result;
        this.account = account;
        folderName = folder;
        this.messageId = messageId;
        setFlag(FLAG_RENDERED);
        dispatchPending();
    }

    @Override
    public void onMessageMarkedUnread(final MailAccount account, final String folder, final String messageId, final MessageItem result) {
        lastResult = result;
        this.account = account;
        folderName = folder;
        this.messageId = messageId;
        setFlag(FLAG_DOWNLOADED);
        dispatchPending();
    }

    @Override
    public void onMessageFlagged(final MailAccount account, final String folder, final String messageId, final MessageItem result) {
        lastResult = result;
        this.account = account;
        folderName = folder;
        this.messageId = messageId;
        setFlag(FLAG_PROCESSED);
        dispatchPending();
    }

    @Override
    public void onFolderExpunged(final MailAccount account, final String folder, final String messageId) {
        this.account = account;
        folderName = folder;
        this.messageId = messageId;
        setFlag(FLAG_PARTIAL);
        dispatchPending();
    }
}
