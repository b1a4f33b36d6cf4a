/*
 * Builds a DocBook XML document in memory from a stream of insert and style calls, then writes it
 * out. Boolean flags record which of para, emphasis and code are open, so each opens on first need
 * and closes before any block element. currentSectionLevel tracks nested sections, which each new
 * title closes down to its own level. initialize must run first, and storeToFile closes every open
 * element and the root before writing UTF-8.
 */
package com.fenreren.microbsp.workbench.gen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.regex.Pattern;

public class DocbookBackend implements Backend {

	/**
	 * Open-element flags; emphasis and code are only opened after a para is opened, so closing the
	 * para closes them first.
	 */
	private boolean paraIsOpen=false;
	private boolean emphasisIsOpen=false;
	private boolean codeIsOpen=false;
	/**
	 * Level of the innermost open section; 0 before any title.
	 */
	private int currentSectionLevel=0;
	private static final boolean DEBUG=false;
	private StringBuilder contentForDebug;
	private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
						"<inclusion\n"+
						"\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"+
						"\txmlns=\"http://docbook.org/ns/docbook\"\n"+
						"\txmlns:idoc=\"http://xml.fenreren.com/ns/1.0/idoc\"\n"+
						"\txmlns:xl=\"http://www.w3.org/1999/xlink\"\n"+
						"\txsi:schemaLocation=\"http://docbook.org/ns/docbook http://web.labs/idoc-1.0/docbook.xsd\">\n";

	private StringBuilder xmlContent;
	private File outputDir;
	/**
	 * Shallowest section level that storeToFile still closes at the end.
	 */
	private int titleLevel;
	
	
	/**
	 * Must precede all other calls: the buffer is null until here and starts with the header,
	 * which opens the inclusion root. The directory is the base for image paths.
	 */
	public void initialize(String directory, int titleLevel) throws BackendException {
		outputDir=new File(directory);
		xmlContent = new StringBuilder(HEADER);
		this.titleLevel=titleLevel;
	}

	public void close() {
	}

	public boolean storeToFile(String fileName){
		// The para closes first so its end tag lands inside the enclosing section, then sections
		// down to titleLevel, then the root.
		ensureParaIsClosed();
		ensureSectionIsClosed(titleLevel);
		xmlContent.append("</inclusion>\n");
		String content = xmlContent.toString();
		File file=new File(fileName);
		try {
			writeFile(file, content);
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	public void insertString(String str) {
		ensureParaIsOpen();
		xmlContent.append(asEncodedString(str));
		storeForDebug("String", str);
	}
	
	/**
	 * The post-decrement compares before decrementing, so the loop closes currentSectionLevel -
	 * level + 1 sections. With level 3 open and level 2 requested, it tests 3 and 2, appends two
	 * tags and leaves the counter at 0, which insertTitle then overwrites.
	 */
	private void ensureSectionIsClosed(int level) {
		while(currentSectionLevel-->=level) {
			xmlContent.append("</section>\n");
		}
	}

	private void ensureParaIsOpen() {
		if(!paraIsOpen) {
			xmlContent.append("<para>");
			paraIsOpen=true;
		}
	}
	
	private void ensureParaIsClosed() {
		// Inline elements close first so they stay nested inside the para.
		ensureEmphasisIsClosed();
		ensureCodeIsClosed();
		if(paraIsOpen) {
			xmlContent.append("</para>\n");
			paraIsOpen=false;
		}
	}
	private void ensureEmphasisIsOpen() {
		if(!emphasisIsOpen) {
			xmlContent.append("<emphasis>");
			emphasisIsOpen=true;
		}
		
	}
	
	private void ensureEmphasisIsClosed() {
		if(emphasisIsOpen) {
			xmlContent.append("</emphasis>");
			emphasisIsOpen=false;
		}
	}

	private void ensureCodeIsOpen() {
		if(!codeIsOpen) {
			xmlContent.append("<code>");
			codeIsOpen=true;
		}
		
	}
	
	private void ensureCodeIsClosed() {
		if(codeIsOpen) {
			xmlContent.append("</code>");
			codeIsOpen=false;
		}
	}
	

	public void insertUserField(String str) {
		storeForDebug("UserField", str);

	}

	public void insertImage(String str, int maxWidth) {
		// A figure is block-level, so any open paragraph is closed before it.
		ensureParaIsClosed();
		xmlContent.append("<informalfigure><mediaobject><imageobject><idoc:image-path width=\"");
		xmlContent.append(100);
		xmlContent.append("%\">");
		xmlContent.append(relativeToOutputDir(str));
		xmlContent.append("</idoc:image-path></imageobject></mediaobject></informalfigure>\n");
		storeForDebug("Image", str);
	}
	
	/**
	 * Example: output dir /a/b and target /a/c/img.png split into ['', a, b] and ['', a, c,
	 * img.png]. The common prefix ends at index 2, one ../ is added for b, then c/img.png/ is
	 * trimmed to ../c/img.png. Resolution failures surface as an unchecked exception.
	 */
	private String relativeToOutputDir(String filename) {
		File target = new File(filename);
		
		// Convert both to a canonized form - full path, symlinks resolved, there is no . and .. - and split it into elements
		String[] outputDirElements, targetElements;
		try 
		{
			outputDirElements = outputDir.getCanonicalPath().split(Pattern.quote(File.separator));
			targetElements = target.getCanonicalPath().split(Pattern.quote(File.separator));
		}
		catch(IOException e) {
			throw new RuntimeException("Failed to generate relative path", e);
		}
		// Find where the common part of the paths ends
		// We always assume that the filseystem root is common for the given files,
		// since we can't make a relative path otherwise
		int index=0;
		while (index<targetElements.length && index<outputDirElements.length && targetElements[index].equals(outputDirElements[index])) 
		{
			index++;
		}
		// Now generate ../ according to the depth from output dir
		StringBuilder result = new StringBuilder();
		if(index!=outputDirElements.length) 
		{
			for(int i=index;i<outputDirElements.length;i++) 	
			{
				// Parent steps use a forward slash, as the target elements below do.
				result.append("../");
			}		
		}
		// ..and add the remaining target elements
		for (;index<targetElements.length;index++) 
		{
			result.append(targetElements[index]+"/");
		}
		// ...and unless the target path ends with a separator, delete the trailing /
		if(!(target.getPath().endsWith("/")||target.getPath().endsWith("\\"))) 
		{
			result.delete(result.length()-1, result.length());
		}
		return result.toString();
	}

	public void insertNodeReference(String text, String markName) {
		ensureParaIsOpen();
		// The second argument is the target id, the same value insertTitle writes as a section's
		// xml:id.
		xmlContent.append("<xref linkend=\"");
		xmlContent.append(markName);
		xmlContent.append("\" xrefstyle=\"select: quotedtitle\" />");
		storeForDebug("NodeReference", markName);
	}

	public void insertHardSpace() {
		ensureParaIsOpen();
		xmlContent.append("&#xA0;");
		storeForDebug("HardSpace", "");

	}

	public void insertParagraphBreak() {
		ensureParaIsClosed();
		storeForDebug("ParagraphBreak", "");
	}

	public void insertImageCentered(String str, int maxWidth) {
		insertImage(str, maxWidth);
	}

	public void setCharStyle(String styleName) {
		// Unrecognised style names leave open inline elements unchanged.
		if("Default".equals(styleName)) {
			ensureEmphasisIsClosed();
			ensureCodeIsClosed();
		} else if("Emphasis".equals(styleName)) {
			// A style replaces the one before it, so emphasis and code never nest.
			ensureCodeIsClosed();
			ensureParaIsOpen();
			ensureEmphasisIsOpen(); 
		} else if("Example".equals(styleName)) {
			ensureEmphasisIsClosed();
			ensureParaIsOpen();
			ensureCodeIsOpen(); 
		}
		storeForDebug("CharStyle", styleName);
	}

	public void insertTitle(int level, String titleStr, String markName) {
		ensureParaIsClosed();
		// Closes every section at this level or deeper, so a level 2 title after a level 3 one
		// ends both before opening the new section.
		ensureSectionIsClosed(level);
		xmlContent.append("<section");
		currentSectionLevel=level;
		// Without a mark name the section gets no id and cannot be an xref target.
		if (markName!=null) {
			xmlContent.append(" xml:id=\""+markName+"\"");
		}
		xmlContent.append(">\n");
		xmlContent.append("<title>");
		xmlContent.append(asEncodedString(titleStr));
		xmlContent.append("</title>\n");
		storeForDebug("Title", level+":"+titleStr);
	}

	public void setListStyle(int listLevel) {
		storeForDebug("ListStyle", listLevel+"");

	}

	public void setNumberingStyle(int numberingLevel) {
		storeForDebug("NumberingStyle", numberingLevel+"");		
	}

	public void setDefaultParagraphStyle() {
		storeForDebug("DefaultParagraphStyle", "");	
	}

	private void storeForDebug(String type, String str) {
	}
	
	/**
	 * Replaces only <, & and >, which is enough for element text; quotes pass through unchanged.
	 * Example: a<b & c becomes a&lt;b &amp; c.
	 */
	private static String asEncodedString(String input) {
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<input.length();i++)
		{
			char ch=input.charAt(i);
			switch (ch) {
			case '<':
				sb.append("&lt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	private static void writeFile(File file, String contents) throws IOException {
		// The header declares UTF-8, so the file is written in UTF-8.
		Writer fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			fileWriter.write(contents);
		} finally {
			fileWriter.close();
		}
	}
}
