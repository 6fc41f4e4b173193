package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the expression tree. It carries a type, a source position and metadata; copy rebuilds
 * it through an ExpressionCopier, accept hands it to an Emitter, and describe gives its text.
 */
public abstract class Expression {
    public ExpressionType type = JavaTypes.DEFAULT;
    public int lineNumber = -1;
    public int columnNumber = -1;
    public int lastLineNumber = -1;
    public int lastColumnNumber = -1;
    public Map<Object, Object> metadata;

    public abstract Expression copy(ExpressionCopier copier);

    public abstract void accept(Emitter emitter);

    public ExpressionType getType() {
        return type;
    }

    public void setType(ExpressionType type) {
        this.type = type;
    }

    /**
     * Copies every element through the copier into a new list; the given list is left as it is.
     */
    public List<Expression> copyAll(List<? extends Expression> expressions, ExpressionCopier copier) {
        List<Expression> list = new ArrayList<>(expressions.size());
        for (Expression expression : expressions) {
            list.add(copier.copy(expression));
        }
        return list;
    }

    public void copyPositionFrom(Expression other) {
        this.lineNumber = other.lineNumber;
        this.columnNumber = other.columnNumber;
        this.lastLineNumber = other.lastLineNumber;
        this.lastColumnNumber = other.lastColumnNumber;
    }

    /**
     * The copy gets its own map, so later changes to either node's metadata stay apart.
     */
    public void copyMetadataFrom(Expression other) {
        if (other.metadata == null) {
            this.metadata = null;
        } else {
            this.metadata = new LinkedHashMap<>(other.metadata);
        }
    }

    public String describe() {
        return "<" + getClass().getSimpleName() + ">";
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}
