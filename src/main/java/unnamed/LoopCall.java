package unnamed;

/**
 * A call of method on target with arguments, for example target.method(a, b).
 */
public class LoopCall extends Expression {
    public Expression target;
    public Expression method;
    public Expression arguments;

    public LoopCall(Expression target, Expression method, Expression arguments) {
        this.target = target;
        this.method = method;
        this.arguments = arguments;
    }

    public Expression getTarget() {
        return target;
    }

    public Expression getMethod() {
        return method;
    }

    public Expression getArguments() {
        return arguments;
    }

    @Override
    public Expression copy(ExpressionCopier copier) {
        LoopCall copy = new LoopCall(copier.copy(target), copier.copy(method), copier.copy(arguments));
        copy.copyPositionFrom(this);
        copy.copyMetadataFrom(this);
        return copy;
    }

    @Override
    public String describe() {
        return target.describe() + "." + method.describe() + arguments.describe();
    }

    @Override
    public void accept(Emitter emitter) {
        emitter.visitLoopCall(this);
    }
}
