/*
 * An expression node holding a single replaceable child expression, passed to visitors as a
 * wrapper node.
 */
package unnamed;

public class WrapperNode extends AbstractNode {
  public Expression child;

  public WrapperNode(Expression child) {
    this.child = child;
  }

  public Expression getChild() {
    return child;
  }

  public void setChild(Expression e) {
    child = e;
  }

  @Override
  public void acceptVisitor(Emitter visitor) {
    visitor.visitWrapperNode(this);
  }
}
