package unnamed;

/**
 * An expression standing for a parameter of a signature: it reads the parameter by its name and
 * has the parameter's type.
 */
public class NodeWrapper extends Expression {
    public final ParamSignature parameter;

    public NodeWrapper(ParamSignature parameter) {
        this.parameter = parameter;
        if (parameter != null && parameter.getType() != null) {
            setType(parameter.getType());
        }
    }

    public ParamSignature getParameter() {
        return parameter;
    }

    public String getName() {
        return parameter == null ? null : parameter.getName();
    }

    /**
     * A parameter holds no child nodes, so the copy is the same node.
     */
    @Override
    public Expression copy(ExpressionCopier copier) {
        return this;
    }

    @Override
    public void accept(Emitter emitter) {
        emitter.visitNodeWrapper(this);
    }

    @Override
    public String describe() {
        return getName();
    }
}
