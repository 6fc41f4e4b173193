/*
 * Creates a script module either through a factory class named by the moduleFactory property,
 * loaded with the given class loader, or through the default module factory when no name is given.
 */
package unnamed;

import java.util.Properties;

public class ConfigurableModuleFactory extends ModuleFactory {
    @Override
    public ScriptModule createModule(Properties props, ClassLoader classLoader) {
        String _moduleFactory = props.getProperty("moduleFactory");
        if (_moduleFactory != null) {
            // The named class is cast to ModuleFactory and needs a public no-argument constructor;
            // load and construction failures become ScriptRuntimeException carrying the class
            // name.
            try {
                return ((ModuleFactory) classLoader.loadClass(_moduleFactory)
                        .newInstance()).createModule(props, classLoader);
            } catch (ClassNotFoundException e) {
                throw new ScriptRuntimeException("Unable to load module factory [" + _moduleFactory + "]", e);
            } catch (InstantiationException e) {
                throw new ScriptRuntimeException("Unable to instantiate module factory [" + _moduleFactory + "]", e);
            } catch (IllegalAccessException e) {
                throw new ScriptRuntimeException("Unable to instantiate module factory [" + _moduleFactory + "]", e);
            }
        } else {
            return DefaultModuleFactory.create(props, classLoader);
        }
    }
}
