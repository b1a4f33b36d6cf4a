package com.fenreren.microbsp.workbench.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The datasheet job, as a build file runs it: the JPFDatasheet task over an extension library.
 */
public class JPFExtensionTaskTest {

	private static final String Library = "<extension><page name=\"Memory\">"
			+ "<text id=\"heap\" label=\"Heap size\" initial=\"65536\"><description><![CDATA[The <i>Java heap</i>,"
			+ " see <code>-Dheap</code>:<ul><li>small</li><li>large</li></ul>]]></description></text>"
			+ "<group label=\"Immortal\"><checkbox id=\"immortal\" label=\"Use immortal\" initial=\"false\"/>"
			+ "<text label=\"Immortal size\" initial=\"\"><enable><checked ref=\"immortal\"/></enable></text></group>"
			+ "<combo label=\"Mode\" initial=\"1\"><item>fast</item><item>slow</item></combo>"
			+ "</page></extension>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File output;

	private String run(String format, String outputName, String library) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), library.getBytes(StandardCharsets.UTF_8));
		output = folder.newFolder();
		JPFExtensionTask task = new JPFExtensionTask();
		Project project = new Project();
		project.init();
		task.setProject(project);
		task.createExtensionClasspath().setLocation(file);
		task.setOutputDir(output.getPath());
		task.setOutputName(outputName);
		task.setOutputFormat(format);
		task.execute();
		return new String(Files.readAllBytes(new File(output, outputName).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void docbookDatasheet() throws IOException {
		String xml = run("Docbook", "ext.xml", Library);
		for (String title : new String[] { "Category: Memory", "Option(text): Heap size", "Group: Immortal",
				"Option(checkbox): Use immortal", "Option(text): Immortal size", "Option(combo): Mode" }) {
			assertTrue(title, xml.contains("<title>" + title + "</title>"));
		}
		assertTrue(xml.contains("<para><emphasis>Default value</emphasis>: <code>65536</code></para>"));
		assertTrue(xml.contains("<para><emphasis>Default value</emphasis>: <code>(empty)</code></para>"));
		assertTrue(xml.contains("<para><emphasis>Default value</emphasis>: <code>slow</code></para>\n"
				+ "<para><emphasis>Available values</emphasis>: </para>\n"
				+ "<para><code>fast</code></para>\n<para><code>slow</code></para>"));
		Matcher checkBox = Pattern.compile("<section xml:id=\"([^\"]+)\">\n<title>Option\\(checkbox\\)").matcher(xml);
		assertTrue(checkBox.find());
		assertTrue(xml.contains("<para><emphasis>Enable condition</emphasis>: <code><xref linkend=\"" + checkBox.group(1)
				+ "\" xrefstyle=\"select: quotedtitle\" /> true</code></para>"));
		assertTrue(xml.contains("<para><emphasis>Description</emphasis>: The <emphasis>Java heap</emphasis>, see "
				+ "<code>-Dheap</code>:</para>\n<para>small</para>\n<para>large</para>"));
		assertTrue(xml.contains("<idoc:image-path width=\"100%\">images/img1.png</idoc:image-path>"));
		assertTrue(new File(output, "images/img1.png").isFile());
	}

	@Test
	public void reStructuredTextDatasheet() throws IOException {
		String rst = run("ReStructuredText", "ext.rst", Library);
		assertTrue(rst.startsWith("Category: Memory\n################\n"));
		assertTrue(rst.contains("\nOption(text): Heap size\n***********************\n"));
		assertTrue(rst.contains("\nGroup: Immortal\n***************\n"));
		assertTrue(rst.contains("\nOption(checkbox): Use immortal\n==============================\n"));
		assertTrue(rst.contains("\nOption(combo): Mode\n*******************\n"));
		assertTrue(rst.contains("\n*Default value*: ``65536``\n"));
		assertTrue(rst.contains("\n*Default value*: ``(empty)``\n"));
		assertTrue(rst.contains("\n*Default value*: ``slow``\n\n*Available values*:\n\n\n``fast``\n\n``slow``\n"));
		assertTrue(rst.contains("\n*Enable condition*: ``[Use immortal] true``\n"));
		assertTrue(rst.contains("\n*Description*: The *Java heap*, see ``-Dheap``:\n\n\nsmall\n\n\nlarge\n"));
		assertTrue(rst.contains("\n.. figure:: images/img1.png\n"));
		assertTrue(new File(output, "images/img1.png").isFile());
	}

	@Test
	public void nonAsciiDescription() throws IOException {
		// the tests run with ISO-8859-1 as the platform's charset (pom.xml)
		String xml = run("Docbook", "ext.xml", Library.replace("heap</i>", "heap</i> (m\u00e9moire)"));
		assertTrue(xml.contains("<para><emphasis>Description</emphasis>: The <emphasis>Java heap</emphasis> (m\u00e9moire),"));
	}

	@Test
	public void descriptionNotWellFormed() throws IOException {
		notWellFormed("see <code><b>", "line 1, column 44");
		// only the first line carries the <html> that wraps the description
		notWellFormed("see\n<code><b>", "line 2, column 18");
	}

	private void notWellFormed(String fault, String position) throws IOException {
		try {
			run("Docbook", "ext.xml", Library.replace("see <code>", fault));
			fail();
		} catch (RuntimeException e) {
			assertEquals("Description is not well-formed XHTML at " + position + ": The element type \"b\" must be"
					+ " terminated by the matching end-tag \"</b>\".", e.getMessage());
		}
	}

	@Test(expected = BuildException.class)
	public void notAnExtensionLibrary() throws IOException {
		run("Docbook", "ext.xml", "PK\u0003\u0004 not an extension library");
	}
}
