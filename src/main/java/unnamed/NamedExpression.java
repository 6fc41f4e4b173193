/*
 * An expression whose name is its type's name. An emitter visits it directly, and copying returns
 * this same instance instead of a new one.
 */
package unnamed;

public class NamedExpression extends Expression {

  public NamedExpression(ExpressionType dataType) {
    super.setType(dataType);
  }

  public String getName() {
    return this.getType().getName();
  }

  @Override
  public String toString() {
    return super.toString() + "[type: " + getType().getName() + "]";
  }

  @Override
  public void accept(Emitter emitter) {
    emitter.visit(this);
  }


  @Override
  public Expression copy(ExpressionCopier visitor) {
    return this;
  }


}
