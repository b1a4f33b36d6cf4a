package com.fenreren.microbsp.examples.datasheet;

import java.io.File;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.eclipse.swt.widgets.Display;

/**
 * Plays the workbench's part for the datasheet task, and no more: the SWT display dispatches
 * events on the main thread while the Ant build runs on another thread; exits when the build ends,
 * with 1 if it failed.
 */
public class AntRunner {

	/**
	 * Both flags are written by the Ant thread and read by the main loop, hence volatile.
	 */
	private static volatile boolean ended;
	private static volatile boolean failed;

	/**
	 * @param args the build file (default: build.xml)
	 */
	public static void main(String[] args) {
		final Display display = new Display();
		final File buildFile = new File(args.length > 0 ? args[0] : "build.xml");
		new Thread("Ant") {
			@Override
			public void run() {
				Project project = new Project();
				DefaultLogger logger = new DefaultLogger();
				logger.setOutputPrintStream(System.out);
				logger.setErrorPrintStream(System.err);
				logger.setMessageOutputLevel(Project.MSG_INFO);
				project.addBuildListener(logger);
				Throwable error = null;
				try {
					// Fired before init so the logger sees the whole build; the finally block
					// always fires the end, with the error if any.
					project.fireBuildStarted();
					project.init();
					ProjectHelper.configureProject(project, buildFile);
					project.executeTarget(project.getDefaultTarget());
				} catch (Throwable e) {
					error = e;
				} finally {
					project.fireBuildFinished(error);
					// Set before ended, so once the main loop sees ended it also sees the right
					// failed value.
					failed = error != null;
					ended = true;
					// Wakes display.sleep() so the loop rechecks ended; without it the main thread
					// could sleep until some other event.
					display.wake();
				}
			}
		}.start();
		while (!ended) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
		System.exit(failed ? 1 : 0);
	}
}
