/*
 * Property object that answers the "method" property from its own field and leaves every other
 * name to PropertyObject's lookup.
 */
package unnamed;

public class MethodProxy extends PropertyObject {

    public String method;

    @Override
    public Object getProperty(String name) {
        if ("method".equals(name)) {
            return getMethod();
        } else {
            return super.getProperty(name);
        }
    }

    public String getMethod() {
        return method;
    }

    protected MethodProxy() {
        super(null);
    }
}
