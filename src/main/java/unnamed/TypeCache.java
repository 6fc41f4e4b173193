package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * One TypeInfo per class, made the first time the class is asked for.
 */
public final class TypeCache {
    public static final ConcurrentMap<Class, TypeInfo> CACHE = new ConcurrentHashMap<>();

    private TypeCache() {
    }

    public static TypeInfo forClass(Class type) {
        TypeInfo info = CACHE.get(type);
        if (info == null) {
            TypeInfo created = new TypeInfo(type);
            info = CACHE.putIfAbsent(type, created);
            if (info == null) {
                info = created;
            }
        }
        return info;
    }
}
