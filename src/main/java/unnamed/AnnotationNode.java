package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An annotation in the tree: its type and its member values by name, in the order they were
 * given.
 */
public class AnnotationNode {
    public final ExpressionType type;
    public final Map<String, Expression> members = new LinkedHashMap<>();

    public AnnotationNode(ExpressionType type) {
        this.type = type;
    }

    public ExpressionType getType() {
        return type;
    }

    public Map<String, Expression> getMembers() {
        return members;
    }

    public Expression getMember(String name) {
        return members.get(name);
    }

    public void addMember(String name, Expression value) {
        members.put(name, value);
    }
}
