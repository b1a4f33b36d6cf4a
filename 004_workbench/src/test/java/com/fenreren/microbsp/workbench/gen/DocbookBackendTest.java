/*
 * Checks that the DocBook backend writes well-formed XML when driven by the calls the generator
 * makes. Each test starts inside a first-level title, adds text and styles, stores the file into a
 * temporary folder and parses it with the JDK's DOM parser. Badly nested tags make that parse
 * throw, which ends the test before its assertion runs.
 */
package com.fenreren.microbsp.workbench.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorOptions;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The DocBook datasheet's nesting, through the calls the generator makes: the file is well-formed XML.
 */
public class DocbookBackendTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DocbookBackend backend;

	@Before
	public void initialize() throws BackendException {
		JPFDatasheetGeneratorOptions options = new JPFDatasheetGeneratorOptions();
		options.outputDir = folder.getRoot().getPath();
		backend = new DocbookBackend();
		backend.initialize(options);
		// Every test starts inside a level-1 section, so its level-2 titles nest below this one.
		backend.insertTitle(1, "Category: Memory", null);
	}

	private Document store() throws Exception {
		File file = new File(folder.getRoot(), "ext.xml");
		// storeToFile reports success as a boolean, and the parse that follows is the actual
		// well-formedness check.
		assertTrue(backend.storeToFile(file.getPath()));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	@Test
	public void titleAfterText() throws Exception {
		backend.insertString("Sizes of the memory areas.");
		backend.insertTitle(2, "Option(text): Heap size", null);
		// Text written before a subtitle must end up as the first para's content, closed before
		// the new section opens.
		assertEquals("Sizes of the memory areas.", store().getElementsByTagName("para").item(0).getTextContent());
	}

	@Test
	public void exampleStraightAfterEmphasis() throws Exception {
		// as for the description "<i>Java heap <code>-Dheap</code></i>"
		backend.setCharStyle(JPFDatasheetGenerator.EmphasisCharStyle);
		backend.insertString("Java heap ");
		backend.setCharStyle(JPFDatasheetGenerator.ExampleCharStyle);
		backend.insertString("-Dheap");
		backend.insertParagraphBreak();
		// Emphasis is switched straight to example style with no plain text between them, and the
		// code element must still sit directly in the para.
		assertEquals("para", store().getElementsByTagName("code").item(0).getParentNode().getNodeName());
	}
}
