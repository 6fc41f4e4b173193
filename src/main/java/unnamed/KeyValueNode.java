/*
 * Expression node pairing a key expression with a value expression. copy deep-copies both children
 * through the copier and carries over position and metadata. accept dispatches to the emitter's
 * visitKeyValueNode, and toString appends key and value to the base text.
 */
package unnamed;

public class KeyValueNode extends Expression {
    public Expression key;
    public Expression value;

    public KeyValueNode(Expression key, Expression value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public Expression copy(ExpressionCopier copier) {
        KeyValueNode node = new KeyValueNode(copier.copy(key), copier.copy(value));
        node.copyPositionFrom(this);
        node.copyMetadataFrom(this);
        return node;
    }

    public Expression getKey() {
        return key;
    }

    public Expression getValue() {
        return value;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(super.toString());
        buffer.append("(key: ");
        buffer.append(key);
        buffer.append(", value: ");
        buffer.append(value);
        buffer.append(")");
        return buffer.toString();
    }

    @Override
    public void accept(Emitter emitter) {
        emitter.visitKeyValueNode(this);
    }
}
