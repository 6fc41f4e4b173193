/*
 * Makes threads named gcm-task#1, gcm-task#2 and so on, each with priority 4. The counter is an
 * AtomicInteger, so threads made from different threads at once still get distinct numbers.
 */
package unnamed;

import com.google.android.gms.gcm.GcmTaskService;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link java.util.concurrent.ThreadFactory} that produces numbered threads with a priority of 4.
 */
public final class GcmThreadFactory implements ThreadFactory {

    public final AtomicInteger threadCounter;

    public GcmThreadFactory(GcmTaskService gcmTaskService) {
        threadCounter = new AtomicInteger(1);
    }

    @Override
    public final Thread newThread(Runnable r) {
        int threadId = threadCounter.getAndIncrement();
        String threadName = new StringBuilder(20).append("gcm-task#").append(threadId).toString();
        Thread thread = new Thread(r, threadName);
        thread.setPriority(4);
        return thread;
    }
}
