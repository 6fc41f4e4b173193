/*
 * Debounces account notifications by keeping one ScheduledAction per account uuid. Each action
 * waits five seconds on its own single-thread executor, then calls MailController.notifyAccount
 * with whatever parameters it holds at that moment. While the wait is in progress, the running
 * flag keeps a second task from being queued. When the task ends, it drops its map entry and shuts
 * its executor down under the shared lock.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds at most one pending action per account (by its uuid, which it has before the engine gives
 * it an id). Calls within the 5 second wait replace its
 * parameters, so the last call's values are used.
 */
public class DelayedActionScheduler {

    public static final DelayedActionScheduler INSTANCE = new DelayedActionScheduler();

    /**
     * Guarded by lock. An entry lives from the first schedule call until its task finishes.
     */
    public Map<String, ScheduledAction> pending = new HashMap<>();
    public final Object lock = new Object();

    public static DelayedActionScheduler getInstance() {
        return INSTANCE;
    }

    public void schedule(int requestFlags, boolean flag, MailController.SyncOptions listener, MessageItem messageItem, MailAccount mailAccount) {
        ScheduledAction action;
        synchronized (lock) {
            final String accountId = mailAccount.getUuid();
            action = pending.get(accountId);
            if (action != null) {
                action.setRequestFlags(requestFlags);
                action.setFlag(flag);
                action.setListener(listener);
                action.setRequestType(messageItem);
            } else {
                action = new ScheduledAction(requestFlags, flag, listener, messageItem, mailAccount);
                pending.put(accountId, action);
            }
            // Called for new and existing actions alike. On an action whose task is still waiting,
            // start returns at once, so calls at 0 s and 3 s produce one notification near 5 s
            // carrying the second call's values.
            action.start();
        }
    }

    public class ScheduledAction {

        public int requestFlags;
        public boolean flag;
        public MailController.SyncOptions listener;
        public MessageItem requestType;
        public MailAccount request;

        public ExecutorService executor = Executors.newSingleThreadExecutor();
        public AtomicBoolean running = new AtomicBoolean(false);

        public ScheduledAction(int requestFlags, boolean flag, MailController.SyncOptions listener, MessageItem requestType, MailAccount request) {
            this.requestFlags = requestFlags;
            this.flag = flag;
            this.listener = listener;
            this.requestType = requestType;
            this.request = request;
        }

        public final void start() {
            // compareAndSet lets only the caller that flips running from false to true submit the
            // task.
            if (!running.compareAndSet(false, true)) {
                return;
            }
            executor.execute(task);
        }

        public Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt skips the notification, but the cleanup below still runs.
                    Thread.sleep(5000);
                    MailController.getInstance(AppContext.getContext()).notifyAccount(AppContext.getContext(), request, requestType, requestFlags, flag, listener, true);
                } catch (InterruptedException ignored) {
                }
                running.set(false);
                // running is cleared before taking lock, so a schedule call that gets the lock
                // first restarts the action on the same executor. This check then sees true and
                // keeps both the map entry and the executor.
                synchronized (lock) {
                    if (!running.get()) {
                        pending.remove(request.getUuid());
                        executor.shutdown();
                    }
                }
            }
        };

        public void setRequestType(MessageItem requestType) {
            this.requestType = requestType;
        }

        public void setRequestFlags(int requestFlags) {
            this.requestFlags = requestFlags;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public void setListener(MailController.SyncOptions listener) {
            this.listener = listener;
        }
    }
}
