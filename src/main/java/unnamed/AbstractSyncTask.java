/*
 * Declares a result-handler subclass that must supply prepare and readiness-check hooks.
 */
package unnamed;

public abstract class AbstractSyncTask extends ActivityResultHandler {

    public abstract void prepare();

    public abstract boolean isReady();

}
