/*
 * An Equinox application entry point that runs the Eclipse workbench with an advisor built from
 * the context's application.args argument and reports a normal exit once the workbench closes.
 */
package com.fenreren.microbsp.workbench.support;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class WorkbenchAntRunner implements IApplication {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app. IApplicationContext)
	 */
	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			Shell shell = new Shell(display, SWT.ON_TOP);
			shell.dispose();
			PlatformUI.createAndRunWorkbench(display, new AntRunnerWorkbenchAdvisor(context
					.getArguments().get("application.args")));
			// createAndRunWorkbench blocks until the workbench shuts down; its return code is
			// ignored, so EXIT_OK is returned in every case that does not throw.
			return IApplication.EXIT_OK;
		} finally {
			// Runs whether the workbench returned or threw, so the display is always released.
			if (display != null) {
				display.dispose();
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	@Override
	public void stop() {
		// Nothing to do
	}
}
