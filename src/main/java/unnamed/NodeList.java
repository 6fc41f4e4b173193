/*
 * An expression node that holds an ordered list of child expressions. Its constructors take zero
 * to three children, a list, or parameter signatures, and it adds visitor and copy support.
 */
package unnamed;

import java.util.List;

public class NodeList extends AbstractNodeList {
  public static final NodeList EMPTY_NODE_LIST = new NodeList();

  public static final Object[] EMPTY_ARRAY = new Object[0];

  public NodeList() {
    super();
  }

  public NodeList(Expression exp) {
    super(exp);
  }

  public NodeList(Expression exp1, Expression exp2) {
    super(exp1, exp2);
  }

  public NodeList(Expression exp1, Expression exp2, Expression exp3) {
    super(exp1, exp2, exp3);
  }

  public NodeList(ParamSignature[] params){
	  // Each parameter signature is wrapped in a NodeWrapper and appended in array order.
	  for (int i = 0; i < params.length; i++) {
		  ParamSignature currentValue = params[i];
	      addNode(new NodeWrapper(currentValue));
	    }
  }
  public NodeList(List<Expression> expressions) {
    super(expressions);
  }
  
  @Override
  public void acceptVisitor(Emitter visitor) {
    visitor.visitNodeList(this);
  }

  @Override
  public Expression cloneWith(ExpressionCopier copier) {
    // The copier copies each child first; source info and metadata are then taken from this node.
    NodeList clone = new NodeList(copyExpressions(getExpressions(), copier));
    clone.copySourceInfo(this);
    clone.copyMetadata(this);
    return clone;
  }
}
