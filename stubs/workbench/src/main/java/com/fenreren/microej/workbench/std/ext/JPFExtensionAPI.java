// Stand-in for com.fenreren.microej.workbench.std.ext.JPFExtensionAPI of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.ext;

import com.fenreren.microej.workbench.std.launch.ext.JPFExtensionRoot;

/**
 * The launch extension an extension library contributes.
 */
public interface JPFExtensionAPI {

	JPFExtensionRoot getExtensionTab();
}
