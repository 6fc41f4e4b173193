/*
 * Syntax node pairing a key expression with a value node; both can be replaced, and visiting hands
 * the whole pair to visitKeyValuePair rather than visiting key or value.
 */
package unnamed;

public class KeyValuePair extends AbstractNode {
    public Expression key;
    public AbstractNode value;

    public KeyValuePair(Expression key, AbstractNode value) {
        this.key = key;
        this.value = value;
    }

    public AbstractNode getValue() {
        return value;
    }

    public Expression getKey() {
        return key;
    }

    public void setValue(AbstractNode value) {
        this.value = value;
    }

    public void setKey(Expression key) {
        this.key = key;
    }

    @Override
    public void accept(Emitter visitor) {
        visitor.visitKeyValuePair(this);
    }
}
