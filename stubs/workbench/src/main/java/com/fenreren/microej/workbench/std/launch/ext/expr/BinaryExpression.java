// Stand-in for com.fenreren.microej.workbench.std.launch.ext.expr.BinaryExpression of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext.expr;

/**
 * Binary expression: operator 1 is ==, 2 !=, 3 && and 4 ||.
 */
public class BinaryExpression extends Expression {
	public int operator;
	public Expression left;
	public Expression right;

	public BinaryExpression(int operator, Expression left, Expression right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	@Override
	public void visitUsing(ExpressionVisitor visitor) {
		visitor.visitBinaryExpression(this);
	}
}
