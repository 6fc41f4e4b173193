/*
 * Wraps an annotation node as a constant expression typed with the annotation's own type; visiting
 * it visits each member value first, then the constant itself through the parent.
 */
package unnamed;

public class AnnotationConstantExpr
    extends ConstantExpr {
    public AnnotationConstantExpr(final AnnotationNode value) {
        super(value);
        setType(value.getType());
    }

    @Override
    public String toString() {
        return "AnnotationConstantExpression[" + getValue() + "]";
    }

    @Override
    public void accept(final Emitter visitor) {
        for (final Expression annotationMemberValue : ((AnnotationNode) getValue()).getMembers().values()) {
            annotationMemberValue.accept(visitor);
        }
        super.accept(visitor);
    }
}
