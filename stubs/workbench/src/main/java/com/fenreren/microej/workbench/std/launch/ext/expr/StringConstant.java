// Stand-in for com.fenreren.microej.workbench.std.launch.ext.expr.StringConstant of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext.expr;

/**
 * String constant.
 */
public class StringConstant extends Expression {
	public String value;

	public StringConstant(String value) {
		this.value = value;
	}

	@Override
	public void visitUsing(ExpressionVisitor visitor) {
		visitor.visitStringConstant(this);
	}
}
