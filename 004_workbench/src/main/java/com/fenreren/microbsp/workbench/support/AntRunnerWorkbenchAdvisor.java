package com.fenreren.microbsp.workbench.support;

import com.fenreren.microbsp.workbench.Activator;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Once the workbench has started, runs Ant with the application's arguments on a thread of its
 * own, so that the UI thread keeps dispatching events (the datasheet's screenshots need them), then
 * closes the workbench.
 */
public class AntRunnerWorkbenchAdvisor extends WorkbenchAdvisor {

	/**
	 * The application's arguments (a String[]), as AntRunner takes them: build file, targets,
	 * properties.
	 */
	private final Object arguments;

	public AntRunnerWorkbenchAdvisor(Object arguments) {
		this.arguments = arguments;
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return null;
	}

	@Override
	public void postStartup() {
		final Display display = PlatformUI.getWorkbench().getDisplay();
		// Ant runs here and not on the UI thread, which keeps dispatching events while it runs.
		new Thread("Ant runner") { //$NON-NLS-1$
			@Override
			public void run() {
				try {
					// Failures of any kind are logged so that the close in finally is still
					// reached.
					new AntRunner().run(arguments);
				} catch (Throwable e) {
					Activator.log(e);
				} finally {
					// The close is queued on the UI thread whether Ant finished or failed.
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							PlatformUI.getWorkbench().close();
						}
					});
				}
			}
		}.start();
	}
}
