/*
 * Base for visitors that build generated text in the shared buffer sb; toString returns what has
 * been built, and reset starts over with an empty buffer.
 */
package com.fenreren.microbsp.workbench.gen;

import com.fenreren.microej.workbench.std.launch.ext.JPFExtensionTabVisitor;

public abstract class AbstractJPFExtensionNodeToStringGenerator implements JPFExtensionTabVisitor {
	
	/** Buffer holding the generated text. */
	public StringBuffer sb;

	public AbstractJPFExtensionNodeToStringGenerator() {
		reset();
	}
	
	/**
	 * Discards the generated text.
	 */
	public void reset(){
		sb = new StringBuffer();
	}
	
	@Override
	public String toString() {
		return sb.toString();
	}
}
