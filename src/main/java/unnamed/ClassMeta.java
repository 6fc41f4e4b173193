package unnamed;

/**
 * What the runtime keeps about a class that methods are looked up on: the class itself.
 */
public class ClassMeta {
    public final Class<?> theClass;

    public ClassMeta(Class<?> theClass) {
        this.theClass = theClass;
    }

    public Class<?> getTheClass() {
        return theClass;
    }

    public boolean isInstance(Object object) {
        return theClass.isInstance(object);
    }

    @Override
    public String toString() {
        return "ClassMeta[" + theClass.getName() + "]";
    }
}
