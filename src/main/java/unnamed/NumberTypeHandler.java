package unnamed;

/**
 * Handles one kind of number type: tells whether a class or a value is of its kind. The class it
 * was made for and the type information it works with are kept.
 */
public abstract class NumberTypeHandler {
    public final Class numberClass;
    public final TypeInfo typeInfo;

    public NumberTypeHandler(Class numberClass, TypeInfo typeInfo) {
        this.numberClass = numberClass;
        this.typeInfo = typeInfo;
    }

    public abstract boolean matchesType(Class c);

    public abstract boolean matchesValue(Object o);
}
