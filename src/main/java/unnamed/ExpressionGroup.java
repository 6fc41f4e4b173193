/*
 * Holds a list of expressions with its own ExpressionRegistry. copy builds a new group from the
 * children copied through the copier and carries over position and metadata but not the registry.
 * describe joins the children's descriptions in parentheses.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of expressions, described as "(first; second; ...)".
 */
public class ExpressionGroup extends AbstractNodeList {

    /**
     * A fresh registry is created for each instance, including copies.
     */
    public ExpressionRegistry registry = new ExpressionRegistry();

    public ExpressionGroup(List<Expression> terms) {
        super(terms);
    }

    public ExpressionGroup() {
        this(new ArrayList<>(3));
    }

    @Override
    public Expression copy(ExpressionCopier filter) {
        ExpressionGroup outExp = new ExpressionGroup(copyAll(getExpressions(), filter));

        outExp.copyPositionFrom(this);
        outExp.copyMetadataFrom(this);

        return outExp;
    }

    @Override
    public Expression cloneWith(ExpressionCopier copier) {
        return copy(copier);
    }

    @Override
    public void acceptVisitor(Emitter visitor) {
        // Both visit entry points end in emitter.visit(this).
        accept(visitor);
    }

    public ExpressionRegistry getRegistry() {
        return registry;
    }

    @Override
    public String describe() {
        // Separators go only between items, for example "(a; b)"; an empty group gives "()".
        StringBuilder sb = new StringBuilder("(");
        boolean first = true;
        for (Expression e : getExpressions()) {
            if (first) {
                first = false;
            } else {
                sb.append("; ");
            }
            sb.append(e.describe());
        }
        sb.append(")");

        return sb.toString();
    }

    @Override
    public void accept(Emitter emitter) {
        emitter.visit(this);
    }
}
