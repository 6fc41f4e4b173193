package unnamed;

/**
 * A named, typed member that a LoopExpression refers to.
 */
public class LoopDefinition {
    public final String name;
    public final ExpressionType type;

    public LoopDefinition(String name, ExpressionType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ExpressionType getType() {
        return type;
    }
}
