// Stand-in for com.fenreren.microej.workbench.std.launch.ext.expr.Expression of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext.expr;

/**
 * An enable condition, or a part of one.
 */
public abstract class Expression {

	public abstract void visitUsing(ExpressionVisitor visitor);
}
