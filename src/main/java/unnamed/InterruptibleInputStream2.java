package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.LogFactory;

public abstract class InterruptibleInputStream2 extends InputStream implements Checksummable {
    public abstract InputStream getWrapped();

    /**
     * Returns true iff the wrapped Stream finished properly, determined by how it implements {@link Checksummable}.
     *
     * @return false, if the wrapped stream does not have a cheap way to determine this information, or if it did not
     *         finish yet.
     */
    @Override
    @Deprecated
    public final boolean isChecksummed() {
        InputStream wrapped = getWrapped();
        return wrapped instanceof Checksummable && ((Checksummable) wrapped).isChecksummed();
    }

    /**
     * If the thread was interrupted, this clears the interrupt flag, lets the subclass clean up,
     * then throws InvalidResult. An IOException from the cleanup is only logged at debug level.
     */
    public final void checkInterrupt() {
        if (Thread.interrupted()) {
            try {
                onInterrupt();
            } catch (IOException ioe) {
                LogFactory.getLog(getClass()).debug("FYI", ioe);
            }

            throw new InvalidResult();
        }
    }

    /**
     * The default does nothing.
     */
    public void onInterrupt() throws IOException {}
}
