// Stand-in for com.fenreren.microej.workbench.std.launch.application.MicroEJLaunchSelectedConfiguration of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.application;

import com.fenreren.microej.workbench.std.filesystem.nodes.LaunchScript;
import com.fenreren.microej.workbench.std.launch.ext.expr.IntegerConstant;
import com.fenreren.microej.workbench.std.launch.ext.expr.VMConfiguration;
import com.fenreren.microej.workbench.std.launch.tabs.SelectedConfiguration;

/**
 * An application launch: on the simulator when s3 is set, else on the default VM, with a script.
 */
public class MicroEJLaunchSelectedConfiguration extends SelectedConfiguration {
	public boolean s3;
	private LaunchScript script;

	public void connectScript(LaunchScript script) {
		this.script = script;
	}

	@Override
	public String getScriptName() {
		return script == null ? null : script.getName();
	}

	@Override
	public IntegerConstant getVMConfiguration() {
		return s3 ? VMConfiguration.S3 : VMConfiguration.VMDefault;
	}
}
