package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of the tree that is not itself an expression: a loop, a pair, a key and its value, a
 * wrapped statement. It carries a source position and metadata; accept hands it to an Emitter.
 */
public abstract class AbstractNode {
    public int lineNumber = -1;
    public int columnNumber = -1;
    public Map<Object, Object> metadata;

    /**
     * Hands the node to the emitter's method for its kind. Nodes override this or acceptVisitor.
     */
    public void accept(Emitter emitter) {
        acceptVisitor(emitter);
    }

    public void acceptVisitor(Emitter emitter) {
        throw new UnsupportedOperationException("no emitter method for " + getClass().getSimpleName());
    }

    public void copyPositionFrom(AbstractNode other) {
        this.lineNumber = other.lineNumber;
        this.columnNumber = other.columnNumber;
    }

    public Object getMetadata(Object key) {
        return metadata == null ? null : metadata.get(key);
    }

    public void putMetadata(Object key, Object value) {
        if (metadata == null) {
            metadata = new LinkedHashMap<>();
        }
        metadata.put(key, value);
    }
}
