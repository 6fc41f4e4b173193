package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The module factory used when the properties name none: the module is described by the
 * properties themselves, moduleName and moduleVersion (both required) and the comma separated
 * class lists extensionClasses and staticExtensionClasses, loaded through the class loader.
 */
public class DefaultModuleFactory extends ModuleFactory {

    /**
     * A module made from properties: its name, version and the classes that carry its methods.
     */
    public static class PropertiesModule extends ScriptModule {
        public final List<Class<?>> instanceClasses;
        public final List<Class<?>> staticClasses;

        public PropertiesModule(String name, String version, List<Class<?>> instanceClasses, List<Class<?>> staticClasses) {
            super(name, version);
            this.instanceClasses = instanceClasses;
            this.staticClasses = staticClasses;
        }

        public List<Class<?>> getInstanceClasses() {
            return instanceClasses;
        }

        public List<Class<?>> getStaticClasses() {
            return staticClasses;
        }
    }

    @Override
    public ScriptModule createModule(Properties props, ClassLoader classLoader) {
        return create(props, classLoader);
    }

    public static ScriptModule create(Properties props, ClassLoader classLoader) {
        String name = props.getProperty("moduleName");
        String version = props.getProperty("moduleVersion");
        if (name == null) {
            throw new ScriptRuntimeException("Module file has no moduleName property");
        }
        if (version == null) {
            throw new ScriptRuntimeException("Module file has no moduleVersion property");
        }
        return new PropertiesModule(name, version,
                loadClasses(props.getProperty("extensionClasses"), classLoader),
                loadClasses(props.getProperty("staticExtensionClasses"), classLoader));
    }

    /**
     * The classes named in a comma separated list; blank entries are skipped, an unknown class
     * fails the module.
     */
    public static List<Class<?>> loadClasses(String names, ClassLoader classLoader) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        if (names == null) {
            return classes;
        }
        for (String name : names.split(",")) {
            String className = name.trim();
            if (className.length() == 0) {
                continue;
            }
            try {
                classes.add(classLoader.loadClass(className));
            } catch (ClassNotFoundException e) {
                throw new ScriptRuntimeException("Unable to load module class [" + className + "]", e);
            }
        }
        return classes;
    }
}
