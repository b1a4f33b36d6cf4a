// Stand-in for com.fenreren.microej.workbench.std.launch.ext.expr.ComboMatchingIndexes of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext.expr;

import com.fenreren.microej.workbench.std.launch.ext.ComboOption;

/**
 * Test that a combo's selection is one of the given item indexes.
 */
public class ComboMatchingIndexes extends Expression {
	public ComboOption option;
	public int[] matchingIndexes;

	public ComboMatchingIndexes(ComboOption option, int[] matchingIndexes) {
		this.option = option;
		this.matchingIndexes = matchingIndexes;
	}

	@Override
	public void visitUsing(ExpressionVisitor visitor) {
		visitor.visitComboMatchingIndexes(this);
	}
}
