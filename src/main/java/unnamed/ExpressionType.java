package unnamed;

import java.util.Arrays;

/**
 * A type in the expression tree: a class with its superclass and interfaces, an array of a
 * component type, or a type variable. A parameterised use is a copy that carries type arguments and
 * points back at its declaration.
 */
public class ExpressionType {
    public final String name;
    public ExpressionType superclass;
    public ExpressionType[] interfaces = new ExpressionType[0];
    public ExpressionType componentType;
    public ExpressionType declaration;
    public TypeArgument[] typeArguments;
    public boolean typeVariable;
    public boolean primitive;

    public ExpressionType(String name) {
        this.name = name;
    }

    public ExpressionType(String name, ExpressionType superclass, ExpressionType... interfaces) {
        this.name = name;
        this.superclass = superclass;
        this.interfaces = interfaces == null ? new ExpressionType[0] : interfaces;
    }

    public String getName() {
        return name;
    }

    public ExpressionType getSuperclass() {
        return superclass;
    }

    public ExpressionType[] getInterfaces() {
        return interfaces;
    }

    public boolean isArray() {
        return componentType != null;
    }

    public ExpressionType getComponentType() {
        return componentType;
    }

    /**
     * An array type whose elements are this type, for example String gives String[].
     */
    public ExpressionType toArrayType() {
        ExpressionType array = new ExpressionType(name + "[]", JavaTypes.OBJECT);
        array.componentType = this;
        return array;
    }

    public boolean isTypeVariable() {
        return typeVariable;
    }

    /**
     * A plain class or interface: neither an array, a primitive nor a type variable.
     */
    public boolean isClass() {
        return !isArray() && !primitive && !typeVariable;
    }

    /**
     * True when this use or its declaration has type arguments.
     */
    public boolean isGeneric() {
        if (typeArguments != null && typeArguments.length > 0) return true;
        ExpressionType decl = getDeclaration();
        return decl != this && decl.typeArguments != null && decl.typeArguments.length > 0;
    }

    public TypeArgument[] getTypeArguments() {
        return typeArguments;
    }

    public void setTypeArguments(TypeArgument[] typeArguments) {
        this.typeArguments = typeArguments;
    }

    /**
     * The declaration this type was copied from, or the type itself when it is one.
     */
    public ExpressionType getDeclaration() {
        return declaration != null ? declaration : this;
    }

    /**
     * A new type with the same name, hierarchy and flags, its own copy of the type arguments and
     * this type's declaration.
     */
    public ExpressionType copy() {
        ExpressionType copy = new ExpressionType(name, superclass, interfaces);
        copy.componentType = componentType;
        copy.typeVariable = typeVariable;
        copy.primitive = primitive;
        copy.declaration = getDeclaration();
        copy.typeArguments = typeArguments == null ? null : Arrays.copyOf(typeArguments, typeArguments.length);
        return copy;
    }

    /**
     * True when other is this type, or a superclass or interface of it at any depth.
     */
    public boolean isSubtypeOf(ExpressionType other) {
        if (other == null) return false;
        if (equals(other)) return true;
        for (ExpressionType iface : interfaces) {
            if (iface.isSubtypeOf(other)) return true;
        }
        return superclass != null && superclass.isSubtypeOf(other);
    }

    /**
     * Types are equal by name; type arguments do not count, as with the declared class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExpressionType)) return false;
        return name.equals(((ExpressionType) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        if (typeArguments == null || typeArguments.length == 0) return name;
        return name + Arrays.toString(typeArguments).replace('[', '<').replace(']', '>');
    }
}
