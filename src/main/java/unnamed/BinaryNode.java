/*
 * A PropertyRef expression node. Its copy is rebuilt from copied object and property expressions
 * and keeps the position, starred flag and metadata. Emitters are sent to their binary-node
 * handler.
 */
package unnamed;

public class BinaryNode extends PropertyRef {

  public BinaryNode(final Expression object, final Expression property,
      final boolean calc) {
    super(object, property, calc);
  }

  @Override
  public Expression copy(final ExpressionCopier copier) {
    final BinaryNode copy = new BinaryNode(copier.copy(getObject()), copier.copy(getProperty()),
        isOptional());
    copy.copyPositionFrom(this);
    copy.setStarred(isStarred());
    copy.copyMetadataFrom(this);
    return copy;
  }

  @Override
  public void accept(final Emitter emitter) {
    emitter.emitBinaryNode(this);
  }

}
