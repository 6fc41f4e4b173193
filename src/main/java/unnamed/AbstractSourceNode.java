package unnamed;

/**
 * A node of the tree that can be written back as source text.
 */
public abstract class AbstractSourceNode extends AbstractNode {
    public abstract String toSource();
}
