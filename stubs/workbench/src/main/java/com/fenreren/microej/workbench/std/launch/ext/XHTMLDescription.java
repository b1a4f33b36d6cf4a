// Stand-in for com.fenreren.microej.workbench.std.launch.ext.XHTMLDescription of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

import java.util.Hashtable;

/**
 * A description: an XHTML fragment without root element. A link "#id" refers to the node read
 * with that id.
 */
public class XHTMLDescription {
	/**
	 * Nodes by id, filled as extension libraries are read; a later library replaces an equal id.
	 */
	private static final Hashtable<String, JPFExtensionTabNode> References = new Hashtable<String, JPFExtensionTabNode>();

	public String text;

	public XHTMLDescription(String text) {
		this.text = text;
	}

	public static void register(String id, JPFExtensionTabNode node) {
		References.put(id, node);
	}

	/**
	 * @return the node a link refers to, or null when the link names no node.
	 */
	public static JPFExtensionTabNode getReference(String href) {
		if (!href.startsWith("#")) {
			return null;
		}
		return References.get(href.substring(1));
	}

	public void visitUsing(JPFExtensionTabVisitor visitor) {
		visitor.visitXHTMLDescription(this);
	}
}
