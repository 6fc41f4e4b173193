package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An expression made of a list of expressions (the arguments of a call, the items of a list).
 * Subclasses say how they are copied (cloneWith) and visited (acceptVisitor).
 */
public abstract class AbstractNodeList extends Expression {
    public final List<Expression> expressions;

    public AbstractNodeList() {
        expressions = new ArrayList<>();
    }

    public AbstractNodeList(Expression... expressions) {
        this.expressions = new ArrayList<>(expressions.length);
        for (Expression expression : expressions) {
            addNode(expression);
        }
    }

    public AbstractNodeList(List<Expression> expressions) {
        this.expressions = expressions;
    }

    public AbstractNodeList addNode(Expression expression) {
        expressions.add(expression);
        return this;
    }

    public List<Expression> getExpressions() {
        return expressions;
    }

    public Expression getExpression(int index) {
        return expressions.get(index);
    }

    public int size() {
        return expressions.size();
    }

    public abstract Expression cloneWith(ExpressionCopier copier);

    public abstract void acceptVisitor(Emitter visitor);

    @Override
    public Expression copy(ExpressionCopier copier) {
        return cloneWith(copier);
    }

    @Override
    public void accept(Emitter emitter) {
        acceptVisitor(emitter);
    }

    public List<Expression> copyExpressions(List<? extends Expression> list, ExpressionCopier copier) {
        return copyAll(list, copier);
    }

    public void copySourceInfo(Expression other) {
        copyPositionFrom(other);
    }

    public void copyMetadata(Expression other) {
        copyMetadataFrom(other);
    }
}
