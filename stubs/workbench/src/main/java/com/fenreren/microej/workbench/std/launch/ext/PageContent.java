// Stand-in for com.fenreren.microej.workbench.std.launch.ext.PageContent of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * An element of a page: an option or a group.
 */
public abstract class PageContent extends JPFExtensionTabNode {
}
