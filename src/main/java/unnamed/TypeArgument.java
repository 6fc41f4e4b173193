package unnamed;

/**
 * One argument of a generic type: a type (or type variable), and, for a wildcard, its upper
 * bounds and lower bound.
 */
public class TypeArgument {
    public final ExpressionType type;
    public final ExpressionType[] upperBounds;
    public final ExpressionType lowerBound;
    public boolean wildcard;

    public TypeArgument(ExpressionType type) {
        this(type, null, null);
    }

    public TypeArgument(ExpressionType type, ExpressionType[] upperBounds, ExpressionType lowerBound) {
        this.type = type;
        this.upperBounds = upperBounds;
        this.lowerBound = lowerBound;
    }

    public ExpressionType getType() {
        return type;
    }

    public ExpressionType[] getUpperBounds() {
        return upperBounds;
    }

    public ExpressionType getLowerBound() {
        return lowerBound;
    }

    public boolean isWildcard() {
        return wildcard;
    }

    public void setWildcard(boolean wildcard) {
        this.wildcard = wildcard;
    }

    /**
     * A wildcard is never a type variable, even when its base type is one.
     */
    public boolean isTypeVariable() {
        return !wildcard && type != null && type.isTypeVariable();
    }

    /**
     * The name of the type, which for a type variable is the variable's name ("T").
     */
    public String getName() {
        return type != null ? type.getName() : "?";
    }

    @Override
    public String toString() {
        return getName();
    }
}
