/*
 * Supplies int-specific opcodes and short instruction sequences to the BinaryOperationWriter base.
 * Getters return entries of fixed opcode tables by index, and the emit methods write through the
 * InstructionWriter of the shared BytecodeContext. emitRangeCheck and emitSimpleBranch take a
 * simulate flag: when it is true they only report whether the opcode is handled, and when it is
 * false they also write code and update the operand-stack model. Input and output types are both
 * int, and the two handles point at FeatureChecks' intArrayGet and intArraySet.
 */
package unnamed;

public class IntArrayAccessNode extends BinaryOperationWriter {

    public static final StaticCall getterHandle = StaticCall
            .forMethod(FeatureChecks.class, "intArrayGet");
    public static final StaticCall setterHandle = StaticCall
            .forMethod(FeatureChecks.class, "intArraySet");
    // IF_ICMPEQ, IF_ICMPNE, IF_ICMPEQ, IF_ICMPNE, IF_ICMPGE, IF_ICMPGT, IF_ICMPLE, IF_ICMPLT
    public static final int[] boundsCheckOpcodes = new int[]{
            159, 160, 159, 160, 162, 163, 164, 161
    };
    // IADD, ISUB, IMUL, IDIV, IDIV, IREM
    public static final int[] storeOpcodes = new int[]{
            96, 100, 104, 108, 108, 112
    };
    // IOR, IAND, IXOR
    public static final int[] branchOpcodes = new int[]{
            128, 126, 130
    };
    // ISHL, ISHR, IUSHR
    public static final int[] cmpOpcodes = new int[]{
            120, 122, 124
    };
    public BytecodeContext codeGen;

    public IntArrayAccessNode(BytecodeContext codeGen) {
        super(codeGen);
        this.codeGen = codeGen;
    }

    @Override
    public void emitDup(InstructionWriter code) {
        code.insn(92);
    }

    @Override
    public StaticCall getGetterHandle() {
        return getterHandle;
    }

    @Override
    public StaticCall getSetterHandle() {
        return setterHandle;
    }

    /**
     * The tables are indexed with no bounds check: branchOpcodes and cmpOpcodes accept 0 to 2 and
     * storeOpcodes 0 to 5; any larger index throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getBranchOpcode(int index) {
        return branchOpcodes[index];
    }

    @Override
    public ExpressionType getInputType() {
        return JavaTypes.INT_TYPE;
    }

    @Override
    public ExpressionType getOutputType() {
        return JavaTypes.INT_TYPE;
    }

    @Override
    public int getCmpOpcode(int index) {
        return cmpOpcodes[index];
    }

    @Override
    public int getStoreOpcode(int index) {
        return storeOpcodes[index];
    }

    @Override
    public void emitPop(InstructionWriter code) {
        code.insn(88);
    }

    /**
     * Writes opcode 4 and then 100, which the storeOpcodes table labels ISUB; emitAdd does the
     * same with 96, labelled IADD.
     */
    @Override
    public void emitSubtract(InstructionWriter code) {
        code.insn(4);
        code.insn(100);
    }

    @Override
    public void emitAdd(InstructionWriter code) {
        code.insn(4);
        code.insn(96);
    }

    /**
     * Handles only opcode 128, which the branchOpcodes table labels IOR; any other opcode returns
     * false. With simulate true nothing is written but true is still returned, so a caller can ask
     * first and emit later.
     */
    @Override
    public boolean emitRangeCheck(int opcode, boolean simulate) {
        if (opcode != 128) {
            return false;
        }
        if (!simulate) {
            InstructionWriter code = this.codeGen.getInstructions();
            code.insn(92);
            JumpTarget label1 = new JumpTarget();
            code.jump(162, label1);
            code.insn(88);
            code.insn(2);
            JumpTarget label2 = new JumpTarget();
            code.jump(167, label2);
            code.placeLabel(label1);
            JumpTarget label3 = new JumpTarget();
            code.jump(160, label3);
            code.insn(3);
            code.jump(167, label2);
            code.placeLabel(label3);
            code.insn(4);
            this.codeGen.getOperandStack().replace(JavaTypes.INT_TYPE, 2);
        }
        return true;
    }

    @Override
    public boolean emitSimpleBranch(int opcode, boolean simulate) {
        int cmpMode = opcode - 120;
        if (cmpMode < 0 || cmpMode > 7) {
            return false;
        }
        if (!simulate) {
            InstructionWriter code = this.codeGen.getInstructions();
            OperandStack ops = this.codeGen.getOperandStack();
            int v = boundsCheckOpcodes[cmpMode];
            JumpTarget in = new JumpTarget();
            code.jump(v, in);
            code.insn(4);
            JumpTarget out = new JumpTarget();
            code.jump(167, out);
            code.placeLabel(in);
            code.insn(3);
            code.placeLabel(out);
            ops.replace(JavaTypes.BOOLEAN_TYPE, 2);
        }
        return true;
    }

    @Override
    public int getStackEffect() {
        return -1;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
