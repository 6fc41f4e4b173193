package unnamed;

/**
 * A member of a class as the expression builders see it: its name, its raw modifier flags and,
 * when known, those flags as a set.
 */
public class MemberInfo {
    public final String name;
    public final int modifiers;
    public final ModifierSet modifierSet;

    public MemberInfo(String name, int modifiers, ModifierSet modifierSet) {
        this.name = name;
        this.modifiers = modifiers;
        this.modifierSet = modifierSet;
    }

    public String getName() {
        return name;
    }

    public int getModifiers() {
        return modifiers;
    }

    public ModifierSet getModifierSet() {
        return modifierSet;
    }
}
