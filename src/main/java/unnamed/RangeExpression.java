/*
 * Expression node for a range between a start expression and an end expression, marked inclusive
 * or exclusive. It can copy itself, render itself as text and dispatch to an emitter.
 */
package unnamed;

public class RangeExpression extends Expression {

  private Expression start;
  private Expression end;
  private boolean inclusive;

  public RangeExpression(Expression start, Expression end, boolean inclusive) {
    super();
    this.start = start;
    this.end = end;
    this.inclusive = inclusive;
  }

  @Override
  public Expression copy(ExpressionCopier copier) {
    RangeExpression copy = new RangeExpression(
        copier.copy(start), copier.copy(end), inclusive);
    // The copier copies both ends, and the copy also takes this node's position and metadata.
    copy.copyPositionFrom(this);
    copy.copyMetadataFrom(this);
    return copy;
  }

  public Expression getStart() {
    return start;
  }

  public Expression getEnd() {
    return end;
  }

  public boolean isInclusive() {
    return inclusive;
  }

  @Override
  public String describe() {
    // Inclusive gives "(a..b)" and exclusive gives "(a..<b)", with each end described in turn.
    return "(" + start.describe() + (isInclusive() ? ".." : "..<") + end.describe() + ")";
  }

  @Override
  public void accept(Emitter emitter) {
    emitter.visitRange(this);
  }
}
