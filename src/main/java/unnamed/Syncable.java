/*
 * Extends Body with a sync operation that may fail with MessagingException.
 */
package unnamed;

public interface Syncable extends Body{

    public void sync() throws MessagingException;
}
