package unnamed;

/**
 * A parameter of a method signature: its type, name and modifier bits.
 */
public class ParamSignature {
    public final ExpressionType type;
    public final String name;
    public final int modifiers;

    public ParamSignature(ExpressionType type, String name, int modifiers) {
        this.type = type;
        this.name = name;
        this.modifiers = modifiers;
    }

    public ParamSignature(ExpressionType type, String name) {
        this(type, name, 0);
    }

    public ExpressionType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getModifiers() {
        return modifiers;
    }
}
