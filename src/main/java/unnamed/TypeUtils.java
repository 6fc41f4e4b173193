/*
 * Rewrites generic type descriptions by substituting type-variable bindings held in maps from
 * names to types. resolveType and resolveFully replace variables, falling back to
 * JavaTypes.OBJECT, and resolveFully also rebuilds type arguments recursively;
 * resolveMethodSignature applies it to a whole signature. bindTypeArguments and
 * collectVariablesInto build such maps from a parameterized type, and unifyTypes walks supertypes
 * to re-express a type as one of its ancestors. Changed arguments are set on copies made through
 * withArguments or copy.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Utilities for resolving generic types.
 */
public class TypeUtils {

    /**
     * Builds a wildcard type argument with the given upper bounds.
     */
    public static TypeArgument createWildcard(ExpressionType... upperBoundInterfaces) {
        // The type named "?" carries the upper bounds with a null lower bound; setWildcard marks
        // it so isWildcard checks, such as the one in resolveFully, treat it as a wildcard.
        final TypeArgument result = new TypeArgument(JavaTypes.forName("?"), upperBoundInterfaces, null);
        result.setWildcard(true);
        return result;
    }

    /**
     * Resolves the provided type against the given generics. Array types are resolved by their
     * component type; unresolved type variables become {@link JavaTypes#OBJECT}.
     */
    public static ExpressionType resolveType(Map<String, ExpressionType> generics, final ExpressionType type) {
        // Arrays are unwrapped recursively, so T[][] with {T->String} becomes String[][].
        if (type.isArray()) {
            // resolve the component type and repackage as array type again
            ExpressionType named = resolveType(generics, type.getComponentType());
            return named.toArrayType();
        }
        ExpressionType actual = type;
        // The variable's name is read from the first type argument, not from the type itself; a
        // missing binding gives null, handled below.
        if (type.isTypeVariable()) {
            actual = generics.get(type.getTypeArguments()[0].getName());
        }
        // An unbound variable becomes Object; a non-variable type is returned as is, with its own
        // arguments left unresolved.
        if (actual == null) {
            actual = JavaTypes.OBJECT;
        }
        return actual;
    }

    /**
     * Resolves the given argument to its type in the given generics.
     */
    public static ExpressionType resolveArgument(Map<String, ExpressionType> generics,
            TypeArgument argument) {
        ExpressionType result;
        // Only type-variable arguments are looked up: T with {T->Integer} gives Integer, while an
        // unbound T or a concrete argument falls back to argument.getType().
        if (argument.isTypeVariable()) {
            result = generics.get(argument.getName());
        } else {
            result = null;
        }

        if (result == null) {
            result = argument.getType();
        }
        return result;
    }

    /**
     * Resolves types in the provided methodSignature and returns a new one with
     * resolved parameter as well as return types.
     */
    public static MethodSignature resolveMethodSignature(Map<String, ExpressionType> generics, MethodSignature methodSignature) {
        // The return type and each parameter type go through resolveFully, so a nested List<T>
        // becomes List<String> under {T->String}.
        final ExpressionType returnType = resolveFully(generics, methodSignature.getReturnType());
        final ParamSignature[] parameterTypes = methodSignature.getParameters();
        final ParamSignature[] newParameterTypes = new ParamSignature[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            final ParamSignature param = parameterTypes[i];
            // Only the type changes; the parameter's name and modifiers are kept.
            newParameterTypes[i] = new ParamSignature(resolveFully(generics, param.getType()), param.getName(), param.getModifiers());
        }
        return new MethodSignature(methodSignature.getName(), methodSignature.getModifiers(), returnType,
                newParameterTypes, methodSignature.getThrows(), methodSignature.getAnnotations());
    }

    /**
     * Resolves the provided type against the generics map but also resolves
     * contained generics in generic type params.
     */
    public static ExpressionType resolveFully(Map<String, ExpressionType> generics, ExpressionType type) {
        if (type.isArray()) {
            // resolve the component type and repackage as array type again
            final ExpressionType named = resolveFully(generics, type.getComponentType());
            return named.toArrayType();
        }
        ExpressionType actual = type;
        if (type.isTypeVariable()) {
            actual = generics.get(type.getTypeArguments()[0].getName());
        }
        if (actual == null) {
            actual = JavaTypes.OBJECT;
        }
        // The top-level type is resolved as in resolveType; its arguments are then rebuilt one by
        // one.
        TypeArgument[] arguments = actual.getTypeArguments();
        // When the type has no arguments, this empty array reaches withTypeArguments, which
        // ignores empty arrays, so the copy keeps its original arguments.
        TypeArgument[] newArguments = new TypeArgument[0];

        if (arguments != null) {
            final int length = arguments.length;
            newArguments = new TypeArgument[length];
            for (int i = 0; i < length; i++) {
                final TypeArgument original = arguments[i];
                // A variable argument becomes its binding or Object, so Map<K,V> with {K->String}
                // becomes Map<String,Object>.
                if (original.isTypeVariable()) {
                    if (generics.get(original.getName()) != null) {
                        newArguments[i] = new TypeArgument(generics.get(original.getName()));
                    } else {
                        newArguments[i] = new TypeArgument(JavaTypes.OBJECT);
                    }
                } else if (original.isWildcard()) {

                    // Wildcard bounds are resolved recursively, while the wildcard's own base type
                    // is kept.
                    ExpressionType lowerBound = original.getLowerBound();
                    ExpressionType[] upperBounds = null;
                    if (lowerBound != null) {
                        lowerBound = resolveFully(generics, lowerBound);
                    }

                    ExpressionType[] originalUpperBounds = original.getUpperBounds();
                    if (originalUpperBounds != null) {
                        upperBounds = new ExpressionType[originalUpperBounds.length];
                        for (int j = 0; j < originalUpperBounds.length; j++) {
                            upperBounds[j] = resolveFully(generics, originalUpperBounds[j]);
                        }
                    }

                    TypeArgument nArgument = new TypeArgument(original.getType(), upperBounds, lowerBound);

                    // The new argument must be flagged again, or later isWildcard checks would
                    // miss it.
                    nArgument.setWildcard(true);

                    newArguments[i] = nArgument;
                } else {
                    // Concrete arguments are resolved and then descended into, so nested generics
                    // such as List<Map<K,V>> are rewritten too.
                    newArguments[i] = new TypeArgument(resolveFully(generics,
                            resolveArgument(generics,original)));
                }
            }
        }

        // Returns a copy carrying the new arguments rather than changing actual.
        return TypeUtils.withArguments(actual, newArguments);
    }

    /**
     * Creates a new map that binds the type parameters of the declaration of the given type
     * to its type arguments, resolved against the given bindings.
     */
    public static Map<String, ExpressionType> bindTypeArguments(ExpressionType givenType,
            Map<String, ExpressionType> bindings) {

        // Works on a copy so the caller's map is untouched; these entries survive only when the
        // declaration has no type parameters.
        final Map<String, ExpressionType> transitiveBindings = new HashMap<String, ExpressionType>(bindings);
        final TypeArgument[] arguments = givenType.getTypeArguments();
        if (arguments != null) {
            final int length = arguments.length;
            final ExpressionType[] types = new ExpressionType[length];
            for (int i = 0; i < length; i++) {
                final TypeArgument tv = arguments[i];
                // Each argument is resolved against the incoming bindings before they are cleared
                // below.
                types[i] = TypeUtils.resolveArgument(transitiveBindings, tv);
            }
            final TypeArgument[] parameterTypeArguments = givenType.getDeclaration().getTypeArguments();
            if (parameterTypeArguments != null) {

                // Rebinds by position to the declaration's parameter names: ArrayList<T> with
                // {T->String} and declaration ArrayList<E> yields {E->String}.
                transitiveBindings.clear();
                for (int i = 0; i < length; i++) {
                    final TypeArgument tv = parameterTypeArguments[i];
                    final ExpressionType superClassTypeVarBindingType = types[i];
                    transitiveBindings.put(tv.getName(), superClassTypeVarBindingType);
                }
            }

        }
        return transitiveBindings;
    }

    /**
     * Same as collectVariablesInto, but fills a fresh map.
     */
    public static Map<String, TypeArgument> collectTypeVariables(ExpressionType type) {
        final HashMap<String, TypeArgument> result = new HashMap<String, TypeArgument>();
        collectVariablesInto(type, result);
        return result;
    }

    public static void collectVariablesInto(ExpressionType rawBuilder,
            Map<String, TypeArgument> dest) {
        // Null, non-class, non-generic and argument-less types add nothing; arrays are searched
        // through their component type.
        if (rawBuilder == null) {
            return;
        }
        if (rawBuilder.isArray()) {
            collectVariablesInto(rawBuilder.getComponentType(), dest);
            return;
        }
        if (!rawBuilder.isClass()|| !rawBuilder.isGeneric()) {
            return;
        }
        TypeArgument[] typeVariables = rawBuilder.getTypeArguments();
        if ((typeVariables == null) || (typeVariables.length == 0)) {
            return;
        }
        // The declaration's parameters supply the names; without them the type's own arguments
        // serve as both names and values.
        TypeArgument[] parameterTypeArguments = rawBuilder.getDeclaration().getTypeArguments();
        if (parameterTypeArguments == null) {
            parameterTypeArguments = typeVariables;
        }
        for (int i = 0; i < parameterTypeArguments.length; i++) {
            final TypeArgument tv = parameterTypeArguments[i];
            if (tv.isTypeVariable()) {
                final String key = tv.getName();
                // The first binding for a name wins, so deeper recursion cannot overwrite it.
                if (!dest.containsKey(key)) {
                    final TypeArgument arg = typeVariables[i];
                    dest.put(key, arg);
                    // Recursing into bounds and concrete arguments collects nested names:
                    // Map<String, List<Integer>> gives K->String, V->List<Integer> and then
                    // E->Integer.
                    if (arg.isWildcard()) {
                        // lower bound
                        ExpressionType supa = arg.getLowerBound();
                        if (supa != null) {
                            collectVariablesInto(supa, dest);
                        }

                        // upper bounds
                        ExpressionType[] bounds = arg.getUpperBounds();
                        if (bounds != null) {
                            for (ExpressionType bhound : bounds) {
                                collectVariablesInto(bhound, dest);
                            }
                        }
                    } else if (!arg.isTypeVariable()) {
                        collectVariablesInto(arg.getType(), dest);
                    }
                }
            }
        }
    }

    public static ExpressionType typeOfClass(Class<?> definition) {
        // Passing no arguments leaves the class type's own arguments on the returned copy.
        return TypeUtils.withArguments(JavaTypes.forClass(definition));
    }

    /**
     * Apply type arguments to a copy of the type node.
     */
    public static ExpressionType withTypeArguments(final  ExpressionType type, final TypeArgument... arguments) {
        final ExpressionType newClone;
        {
            // The copy lets callers change arguments without affecting the shared input node.
            newClone = TypeUtils.cloneType( type);
        }
        // A null or empty array leaves the copy's existing arguments in place.
        if (arguments != null && arguments.length > 0) {
            newClone.setTypeArguments(arguments);
        }
        return newClone;
    }

    public static ExpressionType withArguments(ExpressionType type, TypeArgument... arguments) {
        if (type.isArray()) {
            // Arguments apply to the innermost component type, which is then wrapped back into an
            // array.
            return withArguments(type.getComponentType(), arguments).toArrayType();
        } else {
            TypeArgument[] localArguments = new TypeArgument[0];

            if (arguments != null) {
                int length = arguments.length;
                TypeArgument[] args = new TypeArgument[length];
                // The arguments are copied into a separate array, so later writes to the caller's
                // array do not reach the node.
                System.arraycopy(arguments, 0, args, 0, length);

                localArguments = args;
            }

            return withTypeArguments(type, localArguments);
        }
    }

    public static ExpressionType cloneType(ExpressionType type) {
        // withTypeArguments makes its copies through this method.
        return type.copy();
    }

    /**
     * Unifies two types: finds the ancestor of {@code type} that matches {@code other} and
     * returns a copy of {@code other} with the ancestor's type arguments, where type variables
     * are replaced by the arguments collected from {@code type}.
     */
    public static ExpressionType unifyTypes(ExpressionType type, ExpressionType other) {
        ExpressionType ancestorNode;
        // Only when both are arrays are the components unified; a single array falls through to
        // the ordinary search.
        if (type.isArray() && other.isArray()) {
            ancestorNode = unifyTypes(
                    type.getComponentType(),
                    other.getComponentType());
            return ancestorNode.toArrayType();
        }
        ancestorNode = null;
        // Even after a match, the Object check below still runs first.
        if (type.equals(other)) {
            // the trivial case
            ancestorNode = type;
        }
        // When the target is Object with a leading type-variable argument, the result comes from
        // JavaTypes.of(type) with no substitution.
        if (JavaTypes.OBJECT.equals(other) && other.isClass() && other.getTypeArguments() != null) {
            final TypeArgument[] arguments = other.getTypeArguments();
            if(arguments[0].isTypeVariable()) {
                return JavaTypes.of(type);
            }
        }

        if (ancestorNode == null) {
            // The first interface equal to other becomes the ancestor; an interface that is only a
            // subtype of other is unified first, and that result is then unified with other, one
            // level per call.
            for (ExpressionType interfacez : type.getInterfaces()) {
                if (interfacez.equals(other)) {
                    ancestorNode = interfacez;
                    break;
                } else if (interfacez.isSubtypeOf(other)) {
                    return unifyTypes(unifyTypes(type, interfacez), other);
                }
            }
        }
        // not related through the interfaces, try the superclass
        if(ancestorNode== null && type.getSuperclass()!=null){
            // With no match so far, the search climbs to the superclass; only a type without one
            // is used as its own ancestor.
            return unifyTypes(type.getSuperclass(), other);
        }else if (ancestorNode == null) {
            ancestorNode = type;
        }
        Map<String, TypeArgument> firstTypeVariables = new HashMap<String, TypeArgument>();
        // Bindings come from the original type, keyed by its declaration's parameter names.
        collectVariablesInto(type, firstTypeVariables);
        ExpressionType combo = other.copy();


        TypeArgument[] arguments = ancestorNode.getTypeArguments();
        // An ancestor without arguments returns other itself, not a copy.
        if (arguments == null) {
            return other;
        }
        TypeArgument[] cargs = new TypeArgument[arguments.length];
        // Each ancestor argument that is a collected variable is replaced: for ArrayList<String>
        // declared as ArrayList<E>, an interface List<E> becomes List<String>.
        for (int i = 0 ; i < arguments.length ; i++) {
            TypeArgument a = arguments[i];
            cargs[i] = a;
            if (a.isTypeVariable()) {
                String name = a.getName();
                if (firstTypeVariables.containsKey(name)) {
                    TypeArgument realType = firstTypeVariables.get(name);
                    cargs[i] = realType;
                }
            }
        }

        // The arguments are set on the copy, so other is left unchanged.
        combo.setTypeArguments(cargs);

        return combo;
    }

}
