/*
 * Waits two seconds on the thread that runs it, then releases one permit of the given semaphore.
 */
package unnamed;

import java.util.concurrent.Semaphore;

/* Releases the semaphore after a two-second delay. */
public class DelayedRelease implements Runnable {
    public final Semaphore doneSignal;

    public DelayedRelease(JsBridge2 supercall, Semaphore semaphore) {
        doneSignal = semaphore;
    }

    @Override
    public void run() {
        try {
            // An interrupt during the sleep skips the release entirely.
            Thread.sleep(2000);
            doneSignal.release();
        }
        catch (InterruptedException e) {
        }
    }
}
