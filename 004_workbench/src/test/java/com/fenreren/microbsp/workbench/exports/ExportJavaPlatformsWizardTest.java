package com.fenreren.microbsp.workbench.exports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The wizard as the workbench opens it.
 */
public class ExportJavaPlatformsWizardTest {

	@Test
	public void titlesComeFromExportMessagesAndTheSettingsSectionIsKept() {
		Shell shell = new Shell(Display.getDefault());
		try {
			ExportJavaPlatformsWizard wizard = new ExportJavaPlatformsWizard();
			// Only the selection is given; the workbench argument is null, as the runner also
			// does.
			wizard.init(null, StructuredSelection.EMPTY);
			wizard.addPages();
			// As a wizard dialog does: each page must give its control.
			wizard.createPageControls(shell);
			assertEquals("Export Java Platforms", wizard.getWindowTitle()); //$NON-NLS-1$
			assertEquals("Export Java Platforms", wizard.getStartingPage().getTitle()); //$NON-NLS-1$
			// A second wizard gets the very same settings section, so what one opening stores the
			// next one sees.
			assertSame(wizard.getDialogSettings(), new ExportJavaPlatformsWizard().getDialogSettings());
		} finally {
			// Disposed in finally so a failed assertion does not leave the shell open.
			shell.dispose();
		}
	}
}
