package unnamed;

/**
 * What the runtime keeps about a class it dispatches on: the class itself and its name.
 */
public class TypeInfo {
    public final Class theClass;

    public TypeInfo(Class theClass) {
        this.theClass = theClass;
    }

    public Class getTheClass() {
        return theClass;
    }

    public String getName() {
        return theClass.getName();
    }

    public boolean isArray() {
        return theClass.isArray();
    }

    public boolean isAssignableFrom(Class other) {
        return other != null && theClass.isAssignableFrom(other);
    }

    @Override
    public String toString() {
        return "TypeInfo[" + theClass.getName() + "]";
    }
}
