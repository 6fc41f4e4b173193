package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The expression types of Java classes, made once per name and shared.
 */
public class JavaTypes {
    public static final Map<String, ExpressionType> TYPES = new HashMap<>();

    public static final ExpressionType OBJECT = forClass(Object.class);
    /** The type of an expression whose type is not known; it stands for Object. */
    public static final ExpressionType DEFAULT = new ExpressionType("java.lang.Object");
    public static final ExpressionType INT_TYPE = forClass(int.class);
    public static final ExpressionType BOOLEAN_TYPE = forClass(boolean.class);

    /**
     * The type named name; a name not seen before gets a new class type under Object.
     */
    public static synchronized ExpressionType forName(String name) {
        ExpressionType type = TYPES.get(name);
        if (type == null) {
            type = new ExpressionType(name, "java.lang.Object".equals(name) ? null : OBJECT);
            TYPES.put(name, type);
        }
        return type;
    }

    /**
     * The type of cls with its superclass, interfaces and, for an array, its component type.
     */
    public static synchronized ExpressionType forClass(Class<?> cls) {
        ExpressionType type = TYPES.get(cls.getName());
        if (type != null) return type;
        if (cls.isArray()) {
            type = forClass(cls.getComponentType()).toArrayType();
        } else {
            ExpressionType superclass = cls.getSuperclass() == null ? null : forClass(cls.getSuperclass());
            Class<?>[] ifaces = cls.getInterfaces();
            ExpressionType[] interfaces = new ExpressionType[ifaces.length];
            for (int i = 0; i < ifaces.length; i++) {
                interfaces[i] = forClass(ifaces[i]);
            }
            type = new ExpressionType(cls.getName(), superclass, interfaces);
            type.primitive = cls.isPrimitive();
        }
        TYPES.put(cls.getName(), type);
        return type;
    }

    /**
     * The boxed type of a primitive type, for example int gives java.lang.Integer; any other type
     * comes back as it is.
     */
    public static ExpressionType of(ExpressionType type) {
        if (!type.primitive) return type;
        switch (type.getName()) {
            case "int": return forClass(Integer.class);
            case "long": return forClass(Long.class);
            case "short": return forClass(Short.class);
            case "byte": return forClass(Byte.class);
            case "char": return forClass(Character.class);
            case "boolean": return forClass(Boolean.class);
            case "float": return forClass(Float.class);
            case "double": return forClass(Double.class);
            default: return forClass(Void.class);
        }
    }
}
