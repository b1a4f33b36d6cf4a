// Stand-in for com.fenreren.microej.workbench.std.launch.ext.expr.UnaryExpression of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext.expr;

/**
 * Unary expression: operator 1 is !.
 */
public class UnaryExpression extends Expression {
	public int operator;
	public Expression subExpression;

	public UnaryExpression(int operator, Expression subExpression) {
		this.operator = operator;
		this.subExpression = subExpression;
	}

	@Override
	public void visitUsing(ExpressionVisitor visitor) {
		visitor.visitUnaryExpression(this);
	}
}
