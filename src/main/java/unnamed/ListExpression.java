/*
 * Represents a list expression made of a head type, item expressions and an optional list of
 * alternative expressions. The constructor derives the node's type from the head and the number of
 * alternatives, then checks element types at runtime. copy rebuilds the node through the same
 * constructor, so the checks and the type derivation run again on the copied children.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ListExpression extends Expression {

  public List<Expression> alternatives;

  public ListExpression(ExpressionType head, List<Expression> items,
                        List<Expression> alternatives) {
    super.setType(skipChildren(head, alternatives));
    if (items == null)
      items = Collections.emptyList();
    this.head = head;
    this.items = items;
    this.alternatives = alternatives;

    for (Object item : items)
      if (item != null && !(item instanceof Expression))
        throw new ClassCastException("Item: " + item + " is not an Expression");

    if (alternatives != null) {
      for (Object item : alternatives) {
        if (!(item instanceof Expression))
          throw new ClassCastException("Item: " + item + " is not an Expression");
      }
    }
  }

  public ListExpression(ExpressionType head, List<Expression> items) {
    this(head, items, null);
  }

  /* Skip head and alternative subtypes */
  public static ExpressionType skipChildren(ExpressionType head, List<Expression> alternatives) {
    // Wraps head once, then once more for each alternative after the first. For example, 3
    // alternatives apply toArrayType three times, while null, empty or single-element alternatives
    // apply it once.
    ExpressionType type = head.toArrayType();
      if (alternatives == null) return type;
    int len = alternatives.size();
    for (int i = 1; i < len; i++)
          type = type.toArrayType();
      return type;
  }

  @Override
  public Expression copy(ExpressionCopier copier) {
    List<Expression> items2 = copyAll(items, copier);
    List<Expression> altnatives2 = alternatives != null ? copyAll(this.alternatives, copier) : null;

    Expression copy = new ListExpression(head, items2, altnatives2);
    copy.copyPositionFrom(this);
    copy.copyMetadataFrom(this);
    return copy;
  }

  public ExpressionType getHead() {
    return head;
  }

  public Expression getItem(int i) {
    return items.get(i);
  }

  public List<Expression> getItems() {
    return items;
  }

  public List<Expression> getAlternatives() {
    return alternatives;
  }

  @Override
  public String describe() {
    StringBuilder str = new StringBuilder("[");
    boolean firstItem = true;
    for (Expression item : items) {
      if (firstItem)
        firstItem = false;
      else str.append(", ");
      str.append(item.describe());
    }
    str.append(']');
    return str.toString();
  }

  @Override
  public String toString() {
    return super.toString() + items;
  }

  @Override
  public void accept(Emitter emitter) {
      emitter.emitList(this);
  }

  public ExpressionType head;
  public List<Expression> items;
}
