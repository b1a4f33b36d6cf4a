/*
 * Wizard that hosts one ExportJavaPlatformsPage and keeps its dialog settings in a named section
 * of the plug-in's settings. The workbench calls init to set the window title and banner image,
 * then addPages builds the page. performFinish returns true with no further work, which lets the
 * wizard close.
 */
package com.fenreren.microbsp.workbench.exports;

import com.fenreren.microbsp.workbench.Activator;
import com.fenreren.microej.workbench.std.ImagesConstants;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ExportJavaPlatformsWizard extends Wizard implements IImportWizard {
	
	private static final String EXPORT_JAVA_PLATFORMS_SECTION = "EXPORT_JAVA_PLATFORMS_SECTION"; //$NON-NLS-1$	
	private ExportJavaPlatformsPage mainPage;
	
	
	
	/**
	 * Default constructor
	 */
	public ExportJavaPlatformsWizard() {
		IDialogSettings workbenchSettings = Activator.getDefault().getDialogSettings();

		/*
		 * get/create the Import/Export wizard section of the workbench
		 * settings
		 */
		IDialogSettings wizardSettings = workbenchSettings.getSection(EXPORT_JAVA_PLATFORMS_SECTION);
		// An existing section is reused so values saved by earlier runs are kept; a new section is
		// created only on first use.
		if (wizardSettings == null)
			wizardSettings = workbenchSettings.addNewSection(EXPORT_JAVA_PLATFORMS_SECTION);
		setDialogSettings(wizardSettings);
	}
	
	
	@Override
	public void addPages() {
		super.addPages();
		
		this.mainPage = new ExportJavaPlatformsPage();
		addPage(this.mainPage);
	}

	@Override
	public boolean performFinish() {
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(ExportMessages.Message_ExportJPF_title);
		setDefaultPageImageDescriptor(ImagesConstants.getImageDescriptor("jpfWizard.png")); //$NON-NLS-1$
	}

}
