package unnamed;

/**
 * Visits the nodes of an expression tree; each node's accept calls the method for its own kind.
 */
public interface Emitter {
    void visit(NamedExpression expression);

    void visit(ExpressionGroup expression);

    void visit(WrappedTypeNode expression);

    void emitBinary(BinaryExpression expression);

    void emitBinaryNode(BinaryNode expression);

    void emitList(ListExpression expression);

    void emitPairNode(PairNode node);

    void emitWrapped(WrappedExpression expression);

    void emitWrapper(WrapperExpression expression);

    void visitCompoundExpression(CompoundExpression expression);

    void visitForLoop(ForLoop loop);

    void visitKeyValueNode(KeyValueNode expression);

    void visitKeyValuePair(KeyValuePair pair);

    void visitNamedCall(NamedCall expression);

    void visitNodeList(NodeList expression);

    void visitPropertyRef(PropertyRef expression);

    void visitRange(RangeExpression expression);

    void visitRoot(RootNode expression);

    void visitStar(StarExpression expression);

    void visitWrapperNode(WrapperNode node);

    void visitLoopExpression(LoopExpression expression);

    void visitLoopCall(LoopCall expression);

    void visitName(NameExpression expression);

    void visitNodeWrapper(NodeWrapper expression);

    void visitConstant(ConstantExpr expression);
}
