/*
 * Property site that reads a reflected field directly when no category is active and the receiver
 * is a ScriptFunction whose meta class is the same object this site was built with; every other
 * receiver is handled by a fallback site created for it.
 */
package unnamed;

import java.lang.reflect.Field;

public class MetaPropertyGetter extends AbstractPropertySite {
    public final ScriptScope metaClass;
    public final Field field;

    public MetaPropertyGetter(PropertySite propertyTypeDescriptor, ScriptScope metaClass, FieldInfo researcher) {
        super(propertyTypeDescriptor);
        this.metaClass = metaClass;
        this.field = researcher.field;
    }

    @Override
    public final Object getProperty(Object object) throws Throwable {
        if (!CategoryState.isActive()) {
            if (object instanceof ScriptFunction) {
                if (((ScriptFunction) object).getMetaClass() == metaClass) {
                    return readField(object);
                }
            }
        }

        return createFallbackSite(object).getProperty(object);
    }


    @Override
    public final Object readField(Object receiver) {
        // IllegalAccessException becomes a ScriptRuntimeException naming the property from the
        // parent's name field.
        try {
            return field.get(receiver);
        } catch (IllegalAccessException e) {
            throw new ScriptRuntimeException("Cannot get the property '" + name + "'.", e);
        }
    }

    @Override
    public final PropertySite getterFor(Object receiver) {
        // Returns this site when the direct-read conditions hold, so the caller can reuse it;
        // otherwise it returns a fallback site for the receiver.
        if (!CategoryState.isActive()) {
            if (receiver instanceof ScriptFunction) {
                if (((ScriptFunction) receiver).getMetaClass() == metaClass) {
                    return this;
                }
            }
        }

        return createFallbackSite(receiver);
    }
}
