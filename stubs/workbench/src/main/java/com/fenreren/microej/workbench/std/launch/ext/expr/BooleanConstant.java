// Stand-in for com.fenreren.microej.workbench.std.launch.ext.expr.BooleanConstant of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext.expr;

/**
 * Boolean constant.
 */
public class BooleanConstant extends Expression {
	public boolean value;

	public BooleanConstant(boolean value) {
		this.value = value;
	}

	@Override
	public void visitUsing(ExpressionVisitor visitor) {
		visitor.visitBooleanConstant(this);
	}
}
