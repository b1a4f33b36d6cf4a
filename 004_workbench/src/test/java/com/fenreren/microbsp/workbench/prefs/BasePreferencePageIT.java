/*
 * Drives the preference page's GENERATE button on real SWT controls. generate builds the page in a
 * shell and types a classpath into its first Text control. It then fires a Selection event and
 * returns whatever reached System.err meanwhile. One test expects an empty log, and expects the
 * generator class to be defined by the OOClassLoader built for that classpath. The other puts a
 * corrupt class file for the generator on the classpath and expects a ClassFormatError to be
 * logged.
 */
package com.fenreren.microbsp.workbench.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenreren.microbsp.workbench.gen.jpfExtension.OOClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The page's GENERATE button, on the packaged plug-in jar (run after packaging): the jar holds no
 * generator, which must come from jpfExtensionToODTGenerator.jar beside it, as in the workbench.
 */
public class BasePreferencePageIT {

	/**
	 * This is the binary name, which the second test turns into a jar entry path by swapping dots
	 * for slashes.
	 */
	private static final String Generator = "com.fenreren.microbsp.workbench.gen.JPFDatasheetGenerator"; //$NON-NLS-1$

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit creates one test instance per test method, so each test gets its own shell, disposed
	 * in disposeShell.
	 */
	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void disposeShell() {
		shell.dispose();
	}

	/**
	 * Creates the page's controls, sets the field and selects GENERATE.
	 * @return what was logged meanwhile.
	 */
	private String generate(String classpath) {
		BasePreferencePage page = new BasePreferencePage();
		page.createControl(shell);
		// The classpath field is taken to be the first Text control found depth-first.
		find(shell, Text.class, null).setText(classpath);
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Output the button's listener prints lands in log; the finally block restores the real
		// stream even if the listener throws.
		System.setErr(new PrintStream(log, true));
		try {
			find(shell, Button.class, "GENERATE").notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
		} finally {
			System.setErr(err);
		}
		return log.toString();
	}

	private static <T extends Control> T find(Control control, Class<T> type, String text) {
		// A non-null text is compared through a Button cast, so it is only meant for type Button.
		// With null, the first control of the type found depth-first wins.
		if (type.isInstance(control) && (text == null || text.equals(((Button) control).getText()))) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void generateLoadsTheGeneratorThroughTheFieldsClasspath() throws Exception {
		String classpath = folder.newFolder("classes").getPath();
		// The folder is empty, so it offers no class; an empty log means nothing was printed while
		// generating.
		assertEquals("", generate(classpath)); //$NON-NLS-1$
		OOClassLoader loader = OOClassLoader.getNewInstance(classpath, null);
		// Passing initialize false loads the class without running its static initializers.
		// assertSame checks that this loader defined the class, rather than a parent it delegated
		// to.
		assertSame(loader, Class.forName(Generator, false, loader).getClassLoader());
	}

	@Test
	public void aClasspathThatCannotYieldTheGeneratorIsLogged() throws IOException {
		// A broken generator ahead of the one beside the plug-in's jar.
		File jar = folder.newFile("broken.jar");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
			// The entry is com/fenreren/microbsp/workbench/gen/JPFDatasheetGenerator.class. Three
			// bytes are not a class file, so defining it throws ClassFormatError, and the printed
			// trace starts with that class name.
			zip.putNextEntry(new ZipEntry(Generator.replace('.', '/') + ".class")); //$NON-NLS-1$
			zip.write(new byte[] { 1, 2, 3 });
		}
		assertTrue(generate(jar.getPath()).startsWith("java.lang.ClassFormatError")); //$NON-NLS-1$
	}
}
