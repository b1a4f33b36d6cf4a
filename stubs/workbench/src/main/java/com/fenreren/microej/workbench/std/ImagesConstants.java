// Stand-in for com.fenreren.microej.workbench.std.ImagesConstants of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The plug-in's images, found beside this class.
 */
public class ImagesConstants {

	public static ImageDescriptor getImageDescriptor(String name) {
		return ImageDescriptor.createFromFile(ImagesConstants.class, name);
	}
}
