// Stand-in for com.fenreren.microej.workbench.std.launch.ext.JPFExtensionTabNode of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

import com.fenreren.microej.workbench.std.launch.ext.expr.Expression;

/**
 * A node of the page tree. Nodes keep identity equality: expressions refer to the very nodes of the
 * tree.
 */
public abstract class JPFExtensionTabNode {
	/**
	 * Description of the node, or null.
	 */
	public XHTMLDescription description;

	/**
	 * Condition under which the node is enabled, or null when it is always enabled.
	 */
	public Expression enableCondition;

	public abstract void visitUsing(JPFExtensionTabVisitor visitor);
}
