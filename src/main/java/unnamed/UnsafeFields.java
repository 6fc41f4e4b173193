package unnamed;

import java.lang.reflect.Field;

/**
 * Reads and writes an object's field by its offset, as the message schemas keep them, through the
 * runtime's Unsafe.
 */
public final class UnsafeFields {
    public static final sun.misc.Unsafe UNSAFE = loadUnsafe();

    private UnsafeFields() {
    }

    private static sun.misc.Unsafe loadUnsafe() {
        try {
            Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (sun.misc.Unsafe) field.get(null);
        } catch (Exception e) {
            throw new IllegalStateException("Unsafe is not available", e);
        }
    }

    public static long objectFieldOffset(Field field) {
        return UNSAFE.objectFieldOffset(field);
    }

    public static Object getObject(Object target, long offset) {
        return UNSAFE.getObject(target, offset);
    }

    public static void putObject(Object target, long offset, Object value) {
        UNSAFE.putObject(target, offset, value);
    }
}
