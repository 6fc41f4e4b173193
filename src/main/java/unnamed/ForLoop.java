/*
 * A syntax-tree node for a for loop. It holds a loop variable, a condition, a body and an
 * increment statement that can be set later. accept hands the node to the emitter's visitForLoop,
 * so code generation lives in the emitter.
 */
package unnamed;

public class ForLoop extends AbstractNode {

    public Expression condition;
    public AbstractNode body;
    public ParamSignature variable;
    /**
     * Not set by the constructor, so it stays null until setIncrement is called.
     */
    public Statement increment;

    /**
     * A single shared int-typed signature. Every use refers to the same instance.
     */
    public static final ParamSignature DUMMY_PARAMETER = new ParamSignature(JavaTypes.INT_TYPE, "forLoopDummyParameter");
    
    public ForLoop( ParamSignature variable, Expression condition, AbstractNode body ) {
        this.variable = variable;
        this.condition = condition;
        this.body = body;
    }


    public Expression getCondition() {
        return condition;
    }

    public AbstractNode getBody() {
        return body;
    }
    
    public ParamSignature getVariable()
    {
        return variable;
    }

    public Statement getIncrement()
    {
        return increment;
    }
    
    /**
     * Requires a non-null variable, otherwise this throws NullPointerException.
     */
    public ExpressionType getVariableType()
    {
        return variable.getType();
    }
    
    public void setCondition( Expression cond )
    {
        condition = cond;
    }
    
    public void setIncrement(Statement statement)
    {
        increment = statement;
    }        
    
    @Override
    public void accept(Emitter emitter)
    {
        // Double dispatch: the emitter chooses how a for loop is written.
        emitter.visitForLoop( this );
    }
}
