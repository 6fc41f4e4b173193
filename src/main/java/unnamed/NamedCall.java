/*
 * Expression node for a call identified by an owner type and a name, with one arguments
 * expression; it supports copying, text description and visitor dispatch.
 */
package unnamed;

public class NamedCall extends Expression {

    public ExpressionType owner;

    public String name;

    public Expression arguments;

    public NamedCall(ExpressionType owner, String name,
                     Expression arguments) {
        this.owner = owner;
        this.name = name;
        this.arguments = arguments;
    }

    /**
     * Copies the arguments through the substitutor but passes on the same owner and name, then
     * carries over the source position and metadata.
     */
    @Override
    public Expression copy(ExpressionCopier substitutor) {
        NamedCall result = new NamedCall(getOwner(), name, substitutor.copy(arguments));
        result.copyPositionFrom(this);
        result.copyMetadataFrom(this);
        return result;
    }

    public Expression getArguments() {
        return arguments;
    }

    public String getName() {
        return name;
    }

    public ExpressionType getOwner() {
        return owner;
    }

    /**
     * Joins the owner's name, a dot, the call name and the arguments' own description with no
     * separator.
     */
    @Override
    public String describe() {
        return getOwner().getName() + "." + name + arguments.describe();
    }

    @Override
    public String toString() {
        return super.toString() + "[" + getOwner().getName() + "#" + name + " arguments: " + arguments + "]";
    }

    @Override
    public void accept(Emitter emitter) {
        emitter.visitNamedCall(this);
    }
}
