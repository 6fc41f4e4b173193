package unnamed;

/**
 * An enum with no constants, so it cannot be instantiated and only holds static helpers.
 */
public enum ClassUtils {
    ;

    /**
     * Given a parent class and an instance, returns the class in the instance's
     * hierarchy whose direct superclass is the parent, or null if there is none.
     */
    public static Class<?> findDirectSubclass(Class<?> parentClass, Object instance) {
        Class<?> firstSubClass = null;
        Class<?> nextSubClass;

        // Compares the instance itself with Object.class, not its class.
        if (instance == null || instance == Object.class) {
            return null;
        }

        if (parentClass != null && parentClass.isInterface()) {
            // interfaces are not superclasses
            return null;
        }
        firstSubClass = instance.getClass();
        while (true) {
            nextSubClass = firstSubClass.getSuperclass();
            // A null parent stops at the root class, so Object.class is returned.
            if (nextSubClass == parentClass) {
                break;
            }
            // For example, Integer 5 with parent Number gives Integer.class. An instance whose
            // class is the parent itself gives null.
            if (nextSubClass == null) {
                // top of the hierarchy reached without finding the parent
                return null;
            }
            // not what we want, go up the chain
            firstSubClass = nextSubClass;
        }
        return firstSubClass;
    }
}
