/*
 * Mutable holder of one public long timestamp, with no behavior.
 */
package unnamed;

public class SyncTimestamp  {

    public long timestamp;
}
