package unnamed;

import java.util.Properties;

/**
 * Makes the script module that the given properties describe, loading its classes through the
 * given class loader.
 */
public abstract class ModuleFactory {
    public abstract ScriptModule createModule(Properties props, ClassLoader classLoader);
}
