package unnamed;

/**
 * A base expression followed by a modifier. For example, base "a" with suffix text ".b" renders as
 * "(a.b)".
 */
public class CompoundExpression extends Ea0 {

  /**
   * The object to which the expression applies.
   */
  public Ea0 base;

  /**
   * The requested modifier.
   */
  public Modifier suffix;

  public CompoundExpression(Ea0 base, Modifier suffix) {
    this.suffix = suffix;
    this.base = base;
  }

  /**
   * Only the base is resolved, and the suffix instance is shared. Position and metadata are
   * carried over from this node.
   */
  @Override
  public Ea0 substitute(ExpressionContext context) {
    CompoundExpression cx = new CompoundExpression(context.resolve(base), suffix);
    cx.copyPositionFrom(this);
    cx.copyMetadataFrom(this);
    return cx;
  }

  /**
   * Retrieves the object to which the expression applies.
   *
   * @return the base.
   */
  public Ea0 getBase() {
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
  public ExpressionType getExpressionType() {
    // The suffix never changes the reported type.
    return base.getExpressionType();
  }

  @Override
  public String render() {
    return ("(" + base.render() + suffix.getText()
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
