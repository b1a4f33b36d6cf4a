/*
 * Runs JPFExtensionTask in OpenOffice format through the Ant API and inspects the produced .odt.
 * content.xml is read from the zip to check heading levels, a reference mark with the
 * cross-reference that names it, and the screenshot frame's width. Two further tests make the task
 * throw, once with an ooHome holding no office and once with an unwritable output. Every test then
 * requires that no soffice process is left running. run records the output directory in a field
 * before executing, so the checks after a caught error can still look there.
 */
package com.fenreren.microbsp.workbench.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.tools.ant.Project;
import org.eclipse.swt.SWTException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The datasheet job in OpenOffice format, through the LibreOffice installed in /usr/lib/libreoffice.
 */
public class OpenOfficeDatasheetTest {

	/**
	 * A checkbox and a text enabled by it, so the datasheet needs a reference mark and a reference
	 * to it.
	 */
	private static final String Library = "<extension><page name=\"Memory\">"
			+ "<checkbox id=\"immortal\" label=\"Use immortal\" initial=\"false\"/>"
			+ "<text label=\"Immortal size\" initial=\"\"><enable><checked ref=\"immortal\"/></enable></text>"
			+ "</page></extension>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File output;

	private void run(String ooHome, File output) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), Library.getBytes(StandardCharsets.UTF_8));
		// This is set before execute, so a test that catches the task's error still knows where
		// output was meant to go.
		this.output = output;
		JPFExtensionTask task = new JPFExtensionTask();
		Project project = new Project();
		project.init();
		task.setProject(project);
		task.createExtensionClasspath().setLocation(file);
		task.setOutputDir(output.getPath());
		task.setOutputName("ext.odt");
		task.setOutputFormat("OpenOffice");
		task.setOOHome(ooHome);
		task.execute();
	}

	/**
	 * @return whether an office process is still running, after waiting up to 10 s for it to end.
	 */
	private static boolean officeRunning() throws InterruptedException {
		// 100 polls of 100 ms make the 10 s. A process whose command cannot be read counts as an
		// empty string, not as an office.
		for (int i = 0; i < 100; i++) {
			if (ProcessHandle.allProcesses().noneMatch(p -> p.info().command().orElse("").contains("soffice"))) {
				return false;
			}
			Thread.sleep(100);
		}
		return true;
	}

	@Test
	public void openOfficeDatasheet() throws Exception {
		run("/usr/lib/libreoffice", folder.newFolder());
		String content;
		try (ZipFile odt = new ZipFile(new File(output, "ext.odt"))) {
			// content.xml holds the document body of the ODF package.
			content = new String(odt.getInputStream(odt.getEntry("content.xml")).readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(content.contains("<text:h text:style-name=\"Heading_20_1\" text:outline-level=\"1\">Category: Memory"));
		assertTrue(content.contains("<text:h text:style-name=\"Heading_20_2\" text:outline-level=\"2\">Option(text): Immortal size"));
		// The generated mark name is captured so the next assertion can require a reference-ref
		// naming that same mark.
		Matcher mark = Pattern.compile("Option\\(checkbox\\): Use immortal<text:reference-mark text:name=\"([^\"]+)\"/>")
				.matcher(content);
		assertTrue(mark.find());
		assertTrue(content.contains("<text:reference-ref text:reference-format=\"chapter\" text:ref-name=\"" + mark.group(1)
				+ "\"/>"));
		// The screenshot, embedded at its own size (96 pixels an inch): below maxImageWidth, it is not scaled.
		Matcher picture = Pattern.compile("<draw:frame [^>]*svg:width=\"([0-9.]+)in\"[^>]*><draw:image "
				+ "xlink:href=\"Pictures/[^\"]+\\.png\"").matcher(content);
		assertTrue(picture.find());
		int pixels = ImageIO.read(new File(output, "images/img1.png")).getWidth();
		// Example: a 480-pixel-wide screenshot must give svg:width 5.0in, within 0.01 in.
		assertEquals(pixels / 96.0, Double.parseDouble(picture.group(1)), 0.01);
		// The office the task started must have been terminated once the task returned.
		assertFalse(officeRunning());
	}

	@Test
	public void noOfficeInOOHome() throws Exception {
		try {
			// An empty folder as ooHome, so no UNO class can be found there.
			run(folder.newFolder().getPath(), folder.newFolder());
			fail();
		} catch (NoClassDefFoundError e) {
			// The UNO classes come from ooHome alone, never from the plug-in's classpath.
			assertTrue(e.getMessage(), e.getMessage().startsWith("com/sun/star/"));
		}
		// output is the second new folder, recorded by run before execute.
		assertFalse(new File(output, "ext.odt").exists());
		assertFalse(officeRunning());
	}

	@Test
	public void generationFails() throws Exception {
		try {
			// A file as output directory: the first screenshot cannot be written, once the office runs.
			run("/usr/lib/libreoffice", folder.newFile());
			fail();
		} catch (SWTException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("images/img1.png"));
		}
		assertFalse(officeRunning());
	}
}
