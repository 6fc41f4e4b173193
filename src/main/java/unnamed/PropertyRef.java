/*
 * Represents access to a property of an object expression, where the property is itself an
 * expression, usually a name. Four flags qualify the access: starred and optional appear in
 * describe, while reversed and cached are only stored and carried along by copy.
 */
package unnamed;

public class PropertyRef extends Expression {
    public Expression object = null;
    public Expression property = null;
    public boolean starred = false;
    public boolean optional = false;
    public boolean reversed = false;
    public boolean cached = false;

    public PropertyRef(Expression o, String property) {
        // A plain string property is wrapped in a NameExpression, so getPropertyName can later
        // return it.
        this(o, new NameExpression(property), false);
    }

    public PropertyRef(Expression o, Expression property) {
        this(o, property, false);
    }

    public PropertyRef(Expression o, Expression property, boolean isOptional) {
        this.object = o;
        this.property = property;
        this.optional = isOptional;
    }

    @Override
    public Expression copy(ExpressionCopier copier) {
        // Both child expressions pass through the copier. Optional goes in through the constructor
        // and the other three flags through setters, then position and metadata are taken from
        // this node.
        PropertyRef propertyRef = new PropertyRef(copier.copy(this.object), copier.copy(this.property), this.optional);
        propertyRef.setStarred(this.starred);
        propertyRef.setReversed(this.reversed);
        propertyRef.setCached(this.cached);
        propertyRef.copyPositionFrom(this);
        propertyRef.copyMetadataFrom(this);
        return propertyRef;
    }

    /**
     * @return the object
     */
    public Expression getObject() {
        return object;
    }

    /**
     * @return the property
     */
    public Expression getProperty() {
        return property;
    }

    /**
     * @return the property name, or null if the property is not a name
     */
    public String getPropertyName() {
        // Only a NameExpression property yields a name; any other expression, or no property at
        // all, gives null.
        if (property == null) return null;
        if (!(property instanceof NameExpression)) return null;

        return ((NameExpression) property).describe();
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isStarred() {
        return starred;
    }

    /**
     * @param cached the cached to set
     */
    public void setCached(boolean cached) {
        this.cached = cached;
    }

    /**
     * @param object the object to set
     */
    public void setObject(Expression object) {
        this.object = object;
    }

    /**
     * @param starred the starred to set
     */
    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    /**
     * @param reversed the reversed to set
     */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Format.
     *
     */
    @Override
    public String describe() {
        String objName = object.describe();
        String propName = property.describe();
        // Starred adds * and optional adds ? before the dot: object a and property b with both
        // flags set give a*?.b, and with neither flag give a.b.
        return objName + (isStarred() ? "*" : "") + (isOptional() ? "?" : "") + "." + propName;
    }

    @Override
    public String toString() {
        return super.toString() + "[object: " + object + " property: " + property + "]";
    }

    @Override
    public void accept(Emitter visitor) {
        visitor.visitPropertyRef(this);
    }


}
