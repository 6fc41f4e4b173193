/*
 * Holds one boolean flag, set when built and read through isEnabled.
 */
package unnamed;

public class DisplayFlag {
    public boolean enabled;

    public DisplayFlag (boolean enabled){
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
