// Stand-in for com.fenreren.microej.workbench.std.launch.ext.expr.ExpressionVisitor of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext.expr;

/**
 * Visitor over enable condition expressions.
 */
public interface ExpressionVisitor {

	void visitBinaryExpression(BinaryExpression node);

	void visitBooleanConstant(BooleanConstant node);

	void visitCheckBoxSelected(CheckBoxSelected node);

	void visitComboMatchingIndexes(ComboMatchingIndexes node);

	void visitDoubleConstant(DoubleConstant node);

	void visitEnabledNode(EnabledNode node);

	void visitIntegerConstant(IntegerConstant node);

	void visitScriptConfiguration(ScriptConfiguration node);

	void visitStringConstant(StringConstant node);

	void visitUnaryExpression(UnaryExpression node);

	void visitVMConfiguration(VMConfiguration node);
}
