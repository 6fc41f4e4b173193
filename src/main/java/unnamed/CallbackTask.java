/*
 * Abstract Part that carries a settable CompositeBody callback; subclasses implement execute,
 * which may throw MessagingException.
 */
package unnamed;

public abstract class CallbackTask implements Part{
    public CompositeBody callback;

    public CompositeBody getCallback() {
        return callback;
    }

    public void setCallback(CompositeBody callback) {
        this.callback = callback;
    }

    public abstract void execute() throws MessagingException;
}
