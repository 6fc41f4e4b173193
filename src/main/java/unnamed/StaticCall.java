package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A call of a static method that generated code makes: the owner's internal name, the method's
 * name and its descriptor, found by reflection.
 */
public class StaticCall {
    public final String owner;
    public final String name;
    public final String descriptor;

    public StaticCall(String owner, String name, String descriptor) {
        this.owner = owner;
        this.name = name;
        this.descriptor = descriptor;
    }

    /**
     * The first static method of the class with the given name; none throws
     * IllegalArgumentException.
     */
    public static StaticCall forMethod(Class<?> owner, String name) {
        for (Method method : owner.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())) {
                return new StaticCall(internalName(owner), name, descriptor(method));
            }
        }
        throw new IllegalArgumentException("no static method " + name + " in " + owner.getName());
    }

    public static String internalName(Class<?> type) {
        return type.getName().replace('.', '/');
    }

    public static String descriptor(Method method) {
        StringBuilder builder = new StringBuilder("(");
        for (Class<?> parameter : method.getParameterTypes()) {
            builder.append(typeDescriptor(parameter));
        }
        return builder.append(')').append(typeDescriptor(method.getReturnType())).toString();
    }

    public static String typeDescriptor(Class<?> type) {
        if (type.isArray()) {
            return "[" + typeDescriptor(type.getComponentType());
        }
        if (type == Void.TYPE) return "V";
        if (type == Boolean.TYPE) return "Z";
        if (type == Byte.TYPE) return "B";
        if (type == Character.TYPE) return "C";
        if (type == Short.TYPE) return "S";
        if (type == Integer.TYPE) return "I";
        if (type == Long.TYPE) return "J";
        if (type == Float.TYPE) return "F";
        if (type == Double.TYPE) return "D";
        return "L" + internalName(type) + ";";
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
