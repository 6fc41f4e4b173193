/*
 * Expression node that wraps another expression under a given type and carries a root flag. It is
 * set through create or setRoot, copied across by copy, and dispatched to an Emitter via
 * visitRoot.
 */
package unnamed;

public class RootNode extends Expression {
    public final Expression wrapped;
    public boolean root = false;

    /**
     * Delegates to the three-argument constructor, and the root flag keeps its field default of
     * false.
     */
    public RootNode(ExpressionType type, Expression wrapped) {
        this(type, wrapped, false);
    }

    /**
     * The factory to use when the node must be marked as root, since the constructors leave the
     * flag false.
     */
    public static RootNode create(ExpressionType type, Expression body) {
        RootNode rootNode = new RootNode(type, body);
        rootNode.setRoot(true);
        return rootNode;
    }

    @Override
    public void setType(ExpressionType newType) {
        super.setType(newType);
    }

    @Override
    public Expression copy(ExpressionCopier copier) {
        // The wrapped expression is copied through the copier, while position, root flag and
        // metadata are copied from this node onto the new one.
        RootNode rootNode = new RootNode(getType(), copier.copy(wrapped));
        rootNode.copyPositionFrom(this);
        rootNode.setRoot(isRoot());
        rootNode.copyMetadataFrom(this);
        return rootNode;
    }

    public Expression getWrapped() {
        return wrapped;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean isRoot) {
        this.root = isRoot;
    }

    @Override
    public String describe() {
        // With type T and a wrapped expression described as x, this yields "(T) x".
        return "(" + getType() + ") " + wrapped.describe();
    }

    @Override
    public String toString() {
        return super.toString() + "[(" + getType().getName() + ") " + wrapped + "]";
    }

    @Override
    public void accept(Emitter emitter) {
        emitter.visitRoot(this);
    }

    public RootNode(ExpressionType type, Expression wrapped, boolean isRoot) {
        super.setType(type);
        this.wrapped = wrapped;

    }
}
