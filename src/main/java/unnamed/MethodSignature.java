package unnamed;

/**
 * A method's signature: name, modifier bits, return type, parameters, the exceptions it throws
 * and its annotations.
 */
public class MethodSignature {
    public final String name;
    public final int modifiers;
    public final ExpressionType returnType;
    public final ParamSignature[] parameters;
    public final ExpressionType[] exceptions;
    public final AnnotationNode[] annotations;

    public MethodSignature(String name, int modifiers, ExpressionType returnType, ParamSignature[] parameters,
                           ExpressionType[] exceptions, AnnotationNode[] annotations) {
        this.name = name;
        this.modifiers = modifiers;
        this.returnType = returnType;
        this.parameters = parameters;
        this.exceptions = exceptions;
        this.annotations = annotations;
    }

    public String getName() {
        return name;
    }

    public int getModifiers() {
        return modifiers;
    }

    public ExpressionType getReturnType() {
        return returnType;
    }

    public ParamSignature[] getParameters() {
        return parameters;
    }

    public ExpressionType[] getThrows() {
        return exceptions;
    }

    public AnnotationNode[] getAnnotations() {
        return annotations;
    }
}
