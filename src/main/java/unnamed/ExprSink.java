package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects statements in the order they are added.
 */
public class ExprSink {
    public final List<StatementNode> statements = new ArrayList<>();

    public void addStatement(StatementNode statement) {
        statements.add(statement);
    }

    public List<StatementNode> getStatements() {
        return statements;
    }
}
