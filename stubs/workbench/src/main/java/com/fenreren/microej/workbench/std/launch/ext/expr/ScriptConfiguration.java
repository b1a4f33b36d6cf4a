// Stand-in for com.fenreren.microej.workbench.std.launch.ext.expr.ScriptConfiguration of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext.expr;

/**
 * Name of the launch script of the current configuration.
 */
public class ScriptConfiguration extends Expression {

	public ScriptConfiguration() {
	}

	@Override
	public void visitUsing(ExpressionVisitor visitor) {
		visitor.visitScriptConfiguration(this);
	}
}
