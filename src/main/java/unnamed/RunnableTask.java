/*
 * Runnable whose run method does nothing when invoked.
 */
package unnamed;

public class RunnableTask implements Runnable {

    @Override
    public void run() {
    }
}
