package com.fenreren.microbsp.workbench;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The plug-in. It holds its preference store and dialog settings itself, so that it also works
 * outside an OSGi runtime (in a plain Ant run), where getDefault() creates it.
 */
public class Activator implements BundleActivator {

	private static Activator plugin;

	/**
	 * The bundle's context while the plug-in is started by OSGi, else null.
	 */
	private BundleContext context;

	private final PreferenceStore preferenceStore = new PreferenceStore();

	private final DialogSettings dialogSettings = new DialogSettings("Workbench"); //$NON-NLS-1$

	public Activator() {
		// Each new instance becomes the default; getDefault depends on this to keep the one it
		// creates.
		plugin = this;
	}

	@Override
	public void start(BundleContext context) {
		this.context = context;
	}

	@Override
	public void stop(BundleContext context) {
		// Cleared so that log falls back to the standard error once stopped.
		this.context = null;
	}

	/**
	 * @return the plug-in instance, created on first use outside OSGi.
	 */
	public static Activator getDefault() {
		if (plugin == null) {
			new Activator();
		}
		return plugin;
	}

	public IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}

	public IDialogSettings getDialogSettings() {
		return dialogSettings;
	}

	public static void log(Throwable e) {
		log(e.toString(), e);
	}

	public static void log(String message) {
		log(message, null);
	}

	/**
	 * Logs to the platform log when started by OSGi, else to the standard error.
	 */
	private static void log(String message, Throwable e) {
		// Through getDefault, so logging also works before any instance exists.
		BundleContext context = getDefault().context;
		if (context == null) {
			System.err.println(message);
			if (e != null) {
				e.printStackTrace();
			}
			return;
		}
		Platform.getLog(context.getBundle()).log(
				new Status(IStatus.ERROR, context.getBundle().getSymbolicName(), message, e));
	}
}
