package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A one-shot gate for threads waiting on a result: await() blocks until signal() is called once,
 * and every later await() returns at once.
 */
public class Waiter {
    private final CountDownLatch latch = new CountDownLatch(1);

    public void await() throws InterruptedException {
        latch.await();
    }

    /**
     * Returns false when the time ran out before signal() was called.
     */
    public boolean await(long time, TimeUnit unit) throws InterruptedException {
        return latch.await(time, unit);
    }

    public void signal() {
        latch.countDown();
    }
}
