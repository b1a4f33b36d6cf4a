/*
 * Builds a workbench preference page, backed by the plugin's preference store, with a text field
 * for an OO path list plus Browse and Generate buttons. Browse puts a chosen directory into the
 * field. Generate passes the field's text to OOClassLoader.getNewInstance and asks the resulting
 * loader for a datasheet generator. The listeners and performOk use the field, which exists only
 * after createContents has run.
 */
package com.fenreren.microbsp.workbench.prefs;

import com.fenreren.microbsp.workbench.Activator;
import com.fenreren.microbsp.workbench.gen.jpfExtension.OOClassLoader;
import com.fenreren.microej.workbench.CommonMessages;
import com.fenreren.microej.workbench.std.tools.SWTToolBox;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class BasePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private Text ooClasspath;

	public BasePreferencePage() {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	protected Control createContents(Composite parent) {
		Font font = parent.getFont();

		// Create the top level composite for the page
		Composite result = new Composite(parent, SWT.NONE);
		GridLayout topLayout = new GridLayout();
		result.setLayout(topLayout);
		
		Group grp = new Group(result, SWT.NONE);
		grp.setText("OO HOME"); //$NON-NLS-1$
		grp.setLayout(new GridLayout());
		grp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label t = new Label(grp, SWT.NONE);
		t.setText("DIRECTORY"); //$NON-NLS-1$
		
		// creates installation location
		Composite installLocationComposite = new Composite(grp, SWT.NONE);
		// Two columns: the text field and Browse share the first row, and Generate wraps to the
		// first cell of the second row. Zero margin width lines the row up with the group's label.
		GridLayout installLocationLayout = new GridLayout(2, false);
		installLocationLayout.marginWidth = 0;
		installLocationComposite.setLayout(installLocationLayout);
		installLocationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		installLocationComposite.setFont(font);
		
		// class path text field
		ooClasspath = new Text(installLocationComposite, SWT.SINGLE | SWT.BORDER);
		ooClasspath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ooClasspath.setFont(font);
		ooClasspath.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				
			}
		});
		// browse button
		Button browseButton = SWTToolBox.createPushButton(installLocationComposite, CommonMessages.Message_Browse, null);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setMessage("SelectOOHOMELocation"); //$NON-NLS-1$
				String newPath = dialog.open();
				// open returns null when the dialog is cancelled, which leaves the field
				// unchanged.
				if (newPath != null) {
					ooClasspath.setText(newPath);
				}
			}
		});
		
		Button generateButton = SWTToolBox.createPushButton(installLocationComposite, "GENERATE", null); //$NON-NLS-1$
		generateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getClass here is the anonymous listener's class, so its loader becomes the
				// parent; an unchanged text reuses the cached loader.
				OOClassLoader loader = OOClassLoader.getNewInstance(ooClasspath.getText(), getClass().getClassLoader());
				// If no loader could be built, null is passed on; Class.forName then searches the
				// bootstrap loader, and the callee logs the failure.
				OOClassLoader.newDatasheetGeneratorInstance(loader);
			}
		});

		return result;
	}
	
	public boolean performOk() {
		ooClasspath.getText();
		// Returning true accepts the page so the preference dialog may close.
		return true;
	}

	public void init(IWorkbench workbench) {
	}

}
