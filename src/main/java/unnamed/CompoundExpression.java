package unnamed;

/**
 * A base expression followed by a modifier. For example, base "a" with suffix text ".b" renders as
 * "(a.b)".
 */
public class CompoundExpression extends Expression {

  /**
   * The object to which the expression applies.
   */
  public Expression base;

  /**
   * The requested modifier.
   */
  public Modifier suffix;

  public CompoundExpression(Expression base, Modifier suffix) {
    this.suffix = suffix;
    this.base = base;
  }

  /**
   * Only the base is resolved, and the suffix instance is shared. Position and metadata are
   * carried over from this node.
   */
  @Override
  public Expression copy(ExpressionCopier context) {
    CompoundExpression cx = new CompoundExpression(context.copy(base), suffix);
    cx.copyPositionFrom(this);
    cx.copyMetadataFrom(this);
    return cx;
  }

  /**
   * Retrieves the object to which the expression applies.
   *
   * @return the base.
   */
  public Expression getBase() {
    return base;
  }

  public Modifier getSuffix() {
    return suffix;
  }

  /**
   * Returns the type of the base expression.
   *
   * @return the type of the base expression.
   */
  @Override
  public ExpressionType getType() {
    // The suffix never changes the reported type.
    return base.getType();
  }

  @Override
  public String describe() {
    return ("(" + base.describe() + suffix.getText()
        + ")");
  }

  @Override
  public String toString() {
    return (super.toString() + "[" + base + suffix
        + "]");
  }

  @Override
  public void accept(Emitter emitter) {
    emitter.visitCompoundExpression(this);
  }
}
