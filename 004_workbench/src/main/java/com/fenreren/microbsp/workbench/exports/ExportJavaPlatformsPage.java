/*
 * Wizard page that shows only its title from ExportMessages over an empty composite.
 */
package com.fenreren.microbsp.workbench.exports;

import java.io.File;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ExportJavaPlatformsPage extends WizardPage implements IWizardPage {
	
	public File source;
	
	/**
	 * page constructor
	 */
	public ExportJavaPlatformsPage() {
		super("ImportJavaPlatformsPage", ExportMessages.Message_ExportJPF_title, null); //$NON-NLS-1$
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent){
		// client area
		initializeDialogUnits(parent);
		// JFace reads the control set here through getControl to place the page in the wizard
		// dialog.
		setControl(new Composite(parent, SWT.NONE));
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}
}
