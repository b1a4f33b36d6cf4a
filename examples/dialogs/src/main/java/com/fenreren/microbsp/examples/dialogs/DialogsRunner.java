package com.fenreren.microbsp.examples.dialogs;

import com.fenreren.microbsp.workbench.exports.ExportJavaPlatformsWizard;
import com.fenreren.microbsp.workbench.prefs.BasePreferencePage;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Plays the workbench's part for the preference page and the export wizard, and no more: creates
 * the display, opens the wizard (after init) in a wizard dialog and the page in a preference
 * dialog, side by side, and dispatches events until both are closed. Both dialogs are modal: the
 * preference dialog, opened last, takes the input until it is closed.
 */
public class DialogsRunner {

	public static void main(String[] args) {
		final Display display = new Display();

		ExportJavaPlatformsWizard wizard = new ExportJavaPlatformsWizard();
		wizard.init(null, StructuredSelection.EMPTY);
		WizardDialog wizardDialog = new WizardDialog(null, wizard);
		// Not blocking lets open() return so the second dialog can be opened; the loop below
		// dispatches events instead.
		wizardDialog.setBlockOnOpen(false);
		wizardDialog.open();
		wizardDialog.getShell().setLocation(0, 0);

		BasePreferencePage page = new BasePreferencePage();
		// No workbench is given, as with the wizard.
		page.init(null);
		// The workbench titles the page with its name in plugin.xml.
		page.setTitle("JPF Datasheet"); //$NON-NLS-1$
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode("com.fenreren.microbsp.workbench.prefs.BasePreferencePage", page)); //$NON-NLS-1$
		PreferenceDialog preferences = new PreferenceDialog(null, manager);
		preferences.setBlockOnOpen(false);
		preferences.open();
		// Placed right of the wizard, at the wizard's width.
		preferences.getShell().setLocation(wizardDialog.getShell().getSize().x, 0);

		// A dialog's shell is null once it is closed, so the loop runs until both are closed.
		while (preferences.getShell() != null || wizardDialog.getShell() != null) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
}
