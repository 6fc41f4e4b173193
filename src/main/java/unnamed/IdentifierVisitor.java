package unnamed;

public interface IdentifierVisitor extends Visitor {
    /**
     * Receives each identifier as a plain string, not as a node.
     */
    public void visitIdentifier(String s);
}
