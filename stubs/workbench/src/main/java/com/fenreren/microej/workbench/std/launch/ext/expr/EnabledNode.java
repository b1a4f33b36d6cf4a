// Stand-in for com.fenreren.microej.workbench.std.launch.ext.expr.EnabledNode of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext.expr;

import com.fenreren.microej.workbench.std.launch.ext.JPFExtensionTabNode;

/**
 * Test that a node is enabled; an implicit one is added for the enclosing node.
 */
public class EnabledNode extends Expression {
	public JPFExtensionTabNode node;
	private final boolean implicit;

	public EnabledNode(JPFExtensionTabNode node, boolean implicit) {
		this.node = node;
		this.implicit = implicit;
	}

	public boolean isImplicit() {
		return implicit;
	}

	@Override
	public void visitUsing(ExpressionVisitor visitor) {
		visitor.visitEnabledNode(this);
	}
}
