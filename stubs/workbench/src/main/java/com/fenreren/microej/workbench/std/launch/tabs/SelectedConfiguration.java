// Stand-in for com.fenreren.microej.workbench.std.launch.tabs.SelectedConfiguration of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.tabs;

import com.fenreren.microej.workbench.std.launch.ext.expr.IntegerConstant;

/**
 * The launch configuration that enable conditions are evaluated against. This one has no script
 * and no VM.
 */
public class SelectedConfiguration {

	/**
	 * @return the name of the launch script, or null.
	 */
	public String getScriptName() {
		return null;
	}

	/**
	 * @return the VM the launch executes on, one of the VMConfiguration constants, or null.
	 */
	public IntegerConstant getVMConfiguration() {
		return null;
	}
}
