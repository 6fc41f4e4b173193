/*
 * Holds one public mutable flag, set to true on creation.
 */
package unnamed;

public class FlagHolder2 {
    public boolean enabled = true;
}
