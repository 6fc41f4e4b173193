package unnamed;

/**
 * The index operator on an array type: reads one element. Subclasses name the array type and
 * the element's boxed type, read the element, and may build a faster call site for an int index.
 */
public abstract class ArrayAccessMethod {

    public String getName() {
        return "getAt";
    }

    public Class[] getParameterTypes() {
        return new Class[]{Integer.class};
    }

    public abstract TypeInfo getDeclaringType();

    public abstract Class getReturnType();

    public abstract Object invoke(Object receiver, Object[] args);

    public abstract InvocationSite createSite(InvocationSite fallback, ClassMeta receiver, MethodMeta method, Class[] argsTypes,
                                              Object selectionKey, Object[] selector);
}
