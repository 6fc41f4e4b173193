package unnamed;

import java.lang.reflect.Method;

/**
 * An object whose properties a script reads by name: getProperty calls the public getter of the
 * property (getName or isName) on this object.
 */
public class PropertyObject {
    public final Object owner;

    /** owner is the object this one belongs to, or null. */
    public PropertyObject(Object owner) {
        this.owner = owner;
    }

    public Object getProperty(String name) {
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String getter : new String[]{"get" + suffix, "is" + suffix}) {
            try {
                Method method = getClass().getMethod(getter);
                return method.invoke(this);
            } catch (NoSuchMethodException e) {
                // try the next form
            } catch (ReflectiveOperationException e) {
                throw new ScriptRuntimeException("Cannot read property " + name, e);
            }
        }
        throw new ScriptRuntimeException("No such property: " + name);
    }
}
