/*
 * Expression node holding one inner expression, with its type set to JavaTypes.DEFAULT on
 * construction. describe delegates to the inner node, copy copies it through the copier and
 * carries over position and metadata, and accept passes the wrapper itself to emitWrapped.
 */
package unnamed;

public class WrappedExpression
  extends Expression
{
  public final Expression wrapped;
  
  public WrappedExpression(Expression wrapped)
  {
    this.wrapped = wrapped;
    setType(JavaTypes.DEFAULT);
  }
  
  @Override
  public Expression copy(ExpressionCopier copier)
  {
    WrappedExpression result = new WrappedExpression(copier.copy(this.wrapped));
    result.copyPositionFrom(this);
    result.copyMetadataFrom(this);
    return result;
  }
  
  public Expression getWrapped()
  {
    return this.wrapped;
  }
  
  @Override
  public String describe()
  {
    return this.wrapped.describe();
  }
  
  @Override
  public void accept(Emitter emitter)
  {
    emitter.emitWrapped(this);
  }
}
