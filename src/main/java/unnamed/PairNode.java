/*
 * A node that pairs a wrapped expression with a following node. Only the left side has a setter.
 * Emitters are sent to their pair-node handler.
 */
package unnamed;

public class PairNode extends AbstractNode {

  public WrappedExpression left;
  public AbstractNode right;

  public PairNode(final WrappedExpression left, final AbstractNode right) {
    this.left = left;
    this.right = right;
  }

  public WrappedExpression getLeft() {
    return this.left;
  }

  public AbstractNode getRight() {
    return this.right;
  }

  public void setLeft(final WrappedExpression value) {
    this.left = value;
  }

  @Override
  public void accept(final Emitter emitter) {
    emitter.emitPairNode(this);
  }

}
