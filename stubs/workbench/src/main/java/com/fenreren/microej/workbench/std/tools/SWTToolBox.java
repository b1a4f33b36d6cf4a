// Stand-in for com.fenreren.microej.workbench.std.tools.SWTToolBox of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.tools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * SWT helpers.
 */
public class SWTToolBox {

	/**
	 * @param image the button's image, or null.
	 */
	public static Button createPushButton(Composite parent, String label, Image image) {
		Button button = new Button(parent, SWT.PUSH);
		button.setFont(parent.getFont());
		button.setText(label);
		if (image != null) {
			button.setImage(image);
		}
		return button;
	}
}
