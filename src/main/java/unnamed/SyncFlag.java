/*
 * Holds one boolean flag, set when built and read through isEnabled.
 */
package unnamed;

public class SyncFlag {
    public boolean enabled;

    public SyncFlag (boolean enabled){
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
