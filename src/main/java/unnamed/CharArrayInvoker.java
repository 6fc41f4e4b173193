/*
 * Reads one char element from a char[] receiver and returns it boxed as a Character, either
 * through invoke or through a call site built by createSite. When the first selector value is an
 * Integer, createSite returns a CharArrayGetter that indexes the array directly. Otherwise it
 * falls back to a generic unchecked site.
 */
package unnamed;

public class CharArrayInvoker extends ArrayAccessMethod {
    public static final TypeInfo CHAR_ARRAY_TYPE = TypeCache.forClass(char[].class);

    public CharArrayInvoker() {
    }

    @Override
    public final TypeInfo getDeclaringType() {
        return CHAR_ARRAY_TYPE;
    }

    @Override
    public Class getReturnType() {
        return Character.class;
    }

    @Override
    public Object invoke(Object obj, Object[] args) {
        char[] cs = (char[]) obj;
        // The Integer argument is first passed through ArrayMethodSupport.normalizeIndex with the
        // array length, and the result is used as the index.
        return cs[ArrayMethodSupport.normalizeIndex((Integer) args[0], cs.length)];
    }

    @Override
    public InvocationSite createSite(InvocationSite fallback, ClassMeta receiver, MethodMeta ecd, Class[] argsTypes, Object selectionKey, Object[] selector) {
        if (!(selector[0] instanceof Integer)) {
            return DirectMethodSite.createUncheckedSite(fallback, receiver, ecd, argsTypes, selector);
        } else {
            return new CharArrayGetter(fallback, receiver, ecd, argsTypes);
        }
    }

    public static class CharArrayGetter extends DirectMethodSite {
        public CharArrayGetter(InvocationSite fallback, ClassMeta receiver, MethodMeta ecd, Class[] argsTypes) {
            super(fallback, receiver, ecd, argsTypes);
        }

        @Override
        public Object call(Object array, Object index) throws Throwable {
            // If the receiver is another type, the index is not an Integer or the receiver class
            // check fails, the call goes to the generic superclass call.
            if (array instanceof char[] && index instanceof Integer && this.checkReceiverClass()) {
                char[] cs = (char[]) array;
                return cs[ArrayMethodSupport.normalizeIndex((Integer) index, cs.length)];
            } else {
                return super.call(array, index);
            }
        }
    }
}
