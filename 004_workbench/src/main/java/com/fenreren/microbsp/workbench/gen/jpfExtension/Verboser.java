/*
 * Prints generation progress and warnings to a stream; classpath output is gated by level, while
 * warnings print at any level.
 */
package com.fenreren.microbsp.workbench.gen.jpfExtension;

import java.io.PrintStream;

public class Verboser {
	/**
	 * Output stream
	 */
	public PrintStream out;

	/**
	 * Verbose level
	 */
	public int level;

	public Verboser(PrintStream out, int level) {
		this.out = out;
		this.level = level;
	}

	public void computedClasspath(String[] classpath) {
		if (level < 1) {
			return;
		}
		out.println("Classpath = ");
		// The index starts at -1 and is incremented before each test, so it visits 0 through
		// length-1.
		for (int i = -1, nbFiles = classpath.length; ++i < nbFiles; /**/) {
			out.println("-> " + classpath[i]);
		}

	}

	private void warning() {
		out.println("WARNING:");
		out.print("\t");
	}

	public void screenshotTimeout(long maxScreenshotDelay) {
		warning();
		// Integer division drops the fraction: a delay of 2500 prints 2.
		out.println("Screenshot timeout occured (after " + maxScreenshotDelay / 1000 + "s.");
	}
}
