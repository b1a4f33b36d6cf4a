// Stand-in for com.fenreren.microej.workbench.std.launch.ext.expr.DoubleConstant of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext.expr;

/**
 * Floating point constant.
 */
public class DoubleConstant extends Expression {
	public double value;

	public DoubleConstant(double value) {
		this.value = value;
	}

	@Override
	public void visitUsing(ExpressionVisitor visitor) {
		visitor.visitDoubleConstant(this);
	}
}
