package unnamed;

/**
 * The modifier flags of a member, with the bit values of java.lang.reflect.Modifier.
 */
public class ModifierSet {
    public final int flags;

    public ModifierSet(int flags) {
        this.flags = flags;
    }

    public boolean isStatic() {
        return java.lang.reflect.Modifier.isStatic(flags);
    }
}
