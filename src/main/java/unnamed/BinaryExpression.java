/*
 * A node in an expression tree that joins two subexpressions with an operator. copy rebuilds each
 * child through the copier, shares the same operator and carries over position and metadata.
 * describe renders readable text, and accept hands the node to the emitter's binary handler.
 */
package unnamed;

public class BinaryExpression extends Expression {
	public Expression left;
	public final Modifier operator;
	public Expression right;

	public BinaryExpression(Expression left, Modifier operator, Expression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	@Override
	public Expression copy(ExpressionCopier copier) {
		// Children go through the copier rather than being reused, so the copy does not share
		// subtrees with the original.
		BinaryExpression copied = new BinaryExpression(copier.copy(left), operator, copier.copy(right));

		copied.copyPositionFrom(this);
		copied.copyMetadataFrom(this);
		return copied;
	}

	public Expression getLeft() {
		return left;
	}

	public Modifier getOperator() {
		return operator;
	}

	public Expression getRight() {
		return right;
	}

	public void setLeft(Expression left) {
		this.left = left;
	}

	public void setRight(Expression right) {
		this.right = right;
	}

	@Override
	public String describe() {
		// precedence 30 is formatted as a subscript: left[right]
		if (operator.getPrecedence() == 30) {
			return left.describe() + "[" + right.describe() + "]";
		}

		// For example, a left of a, a symbol of + and a right of b render as (a + b); nested nodes
		// each add their own parentheses.
		return "(" + left.describe() + " " + operator.getSymbol() + " " + right.describe() + ")";
	}

	@Override
	public String toString() {
		return super.toString() + "[" + left + operator + right + "]";
	}

	@Override
	public void accept(Emitter emitter) {
		emitter.emitBinary(this);
	}
}
