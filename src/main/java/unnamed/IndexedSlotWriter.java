/*
 * Bytecode expression whose generation asks the operand-stack writer to store a value of this
 * expression's type into slot index, then calls remove(1); the visitor argument is not used.
 */
package unnamed;

public class IndexedSlotWriter
    extends BytecodeExpr {
    public int index;
    public OperandStack writer;

    public IndexedSlotWriter(final ExpressionType type, final int index, OperandStack writer) {
        super(type);
        this.index = index;
        this.writer = writer;
    }

    @Override
    public void generate(final BytecodeVisitor evaluation_context) {
        writer.store(getType(), index);
        writer.remove(1);
    }

    public int getIndex() {
        return index;
    }
}
