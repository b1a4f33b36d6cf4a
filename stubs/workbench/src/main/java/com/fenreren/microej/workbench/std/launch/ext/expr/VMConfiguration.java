// Stand-in for com.fenreren.microej.workbench.std.launch.ext.expr.VMConfiguration of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext.expr;

/**
 * Test that the current configuration executes on the given VM, one of the constants here.
 */
public class VMConfiguration extends Expression {
	public static final IntegerConstant S3 = new IntegerConstant(0);
	public static final IntegerConstant VMDefault = new IntegerConstant(1);
	public static final IntegerConstant VMMNT = new IntegerConstant(2);
	public static final IntegerConstant VMCSL = new IntegerConstant(3);
	public static final IntegerConstant VMDBG = new IntegerConstant(4);

	public IntegerConstant vmConfig;

	public VMConfiguration(IntegerConstant vmConfig) {
		this.vmConfig = vmConfig;
	}

	@Override
	public void visitUsing(ExpressionVisitor visitor) {
		visitor.visitVMConfiguration(this);
	}
}
