package unnamed;

/**
 * A statement of the tree: a node that is run for its effect, such as a loop's increment or an
 * expression standing on its own.
 */
public abstract class Statement extends AbstractNode {
}
