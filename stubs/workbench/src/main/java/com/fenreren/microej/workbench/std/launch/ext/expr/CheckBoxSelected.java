// Stand-in for com.fenreren.microej.workbench.std.launch.ext.expr.CheckBoxSelected of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext.expr;

import com.fenreren.microej.workbench.std.launch.ext.CheckBoxOption;

/**
 * Test that a check box is checked.
 */
public class CheckBoxSelected extends Expression {
	public CheckBoxOption option;

	public CheckBoxSelected(CheckBoxOption option) {
		this.option = option;
	}

	@Override
	public void visitUsing(ExpressionVisitor visitor) {
		visitor.visitCheckBoxSelected(this);
	}
}
