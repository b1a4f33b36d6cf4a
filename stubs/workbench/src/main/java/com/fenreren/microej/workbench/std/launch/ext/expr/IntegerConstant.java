// Stand-in for com.fenreren.microej.workbench.std.launch.ext.expr.IntegerConstant of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext.expr;

/**
 * Integer constant.
 */
public class IntegerConstant extends Expression {
	public Integer value;

	public IntegerConstant(Integer value) {
		this.value = value;
	}

	@Override
	public void visitUsing(ExpressionVisitor visitor) {
		visitor.visitIntegerConstant(this);
	}
}
