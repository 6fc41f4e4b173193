package unnamed;

import java.math.BigInteger;

/**
 * Number type handler that accepts the integral classes as matching types but accepts only
 * BigInteger instances as matching values.
 */
public class IntegralTypeHandler extends NumberTypeHandler {
    public IntegralTypeHandler(Class integralClass, TypeInfo handler) {
        super(integralClass, handler);
    }

    @Override
    public boolean matchesType(Class c) {
        // A null class counts as a match, and BigInteger subclasses pass through isAssignableFrom;
        // an Integer or Long value still fails matchesValue.
        if (c == null || c == Integer.class || c == Short.class || c == Byte.class ||
                c == BigInteger.class || c == Long.class || c == int.class || c == short
                .class || c == byte.class || c == long.class ||
                BigInteger.class.isAssignableFrom(c)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean matchesValue(Object o) {
        return o instanceof BigInteger;
    }
}
