package com.fenreren.microbsp.microui.natives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenreren.hil.NativeInterface;
import com.fenreren.microbsp.microui.DisplayHarness;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fonts through the natives, on fonts built by {@link FontFile}.
 */
public class TextTest {

	/**
	 * Glyph rows from top to bottom, split by '/', with '1' a set pixel; A is 4 wide and 5 high.
	 */
	private static final String A = "1111/1001/1111/1001/1001", B = "11/11", EURO = "111/100/111";

	private static byte[] gc;

	private static Path folder;

	/** what addInternalFont answered last */
	private static int result;

	@BeforeClass
	public static void start() throws Exception {
		gc = DisplayHarness.start();
		folder = Files.createTempDirectory("fonts");
		// addFont writes its fonts in this folder and names them to addInternalFont as "/name".
		System.setProperty(NativeInterface.RESOURCES_PROPERTY, folder.toString());
	}

	private static TreeMap<Integer, String> glyphs(Object... codeAndRows) {
		TreeMap<Integer, String> map = new TreeMap<>();
		for (int i = 0; i < codeAndRows.length; i += 2) {
			map.put((Integer) codeAndRows[i], (String) codeAndRows[i + 1]);
		}
		return map;
	}

	/** 1 bit per pixel, height 8, baseline 6: A (4x5), B (2x2) and the euro sign (3x3). */
	private static byte[] plainFont() {
		return FontFile.build(1, 0, 8, 6, glyphs((int) 'A', A, (int) 'B', B, 0x20AC, EURO));
	}

	/** @return the font handle, or null when addInternalFont answers an error, kept in {@link #result} */
	private static byte[] addFont(String name, byte[] font) throws Exception {
		if (font != null) {
			Files.write(folder.resolve(name), font);
		}
		// The path is passed NUL-terminated, and the length given counts the terminator.
		byte[] path = ("/" + name + "\0").getBytes();
		// Filled by the native: identifier at 0, flags at 4, the two counts at 6 and 7, height at
		// 8 and baseline at 10, as the first test reads them.
		byte[] handle = new byte[12];
		result = NSystemDisplay.addInternalFont(path, path.length, handle);
		return result == 0 ? handle : null;
	}

	private static int drawChars(byte[] font, String text, int x, int y, int width) {
		return NSystemDisplay.drawChars(gc, font, x, y, text.toCharArray(), 0, text.length(), width, null);
	}

	private static void clear(int color) {
		NSystemDisplay.setForegroundColor(gc, 0);
		// Fills the whole screen with colour 0, then leaves the given colour set for the drawing
		// that follows.
		DisplayHarness.draw(gc, (drawer, g) -> drawer.fillRectangle(g, 0, 0, DisplayHarness.WIDTH - 1, DisplayHarness.HEIGHT - 1));
		NSystemDisplay.setForegroundColor(gc, color);
	}

	/** Checks the flushed frame: the glyph's set pixels in the colour (give or take 1 by channel), the others black. */
	private static void assertGlyph(String rows, int x, int y, int color) {
		String[] lines = rows.split("/");
		for (int j = 0; j < lines.length; j++) {
			for (int i = 0; i < lines[j].length(); i++) {
				int expected = lines[j].charAt(i) == '1' ? color : 0;
				int actual = DisplayHarness.pixel(x + i, y + j);
				for (int shift = 0; shift < 24; shift += 8) {
					// Each channel is compared on its own with a tolerance of 1, so a channel off
					// by one still passes.
					assertEquals("(" + (x + i) + "," + (y + j) + ")", expected >> shift & 255, actual >> shift & 255, 1);
				}
			}
		}
	}

	@Test
	public void addedFontAnswersItsHandleAndDescriptor() throws Exception {
		byte[] handle = addFont("plain.font", plainFont());
		ByteBuffer h = ByteBuffer.wrap(handle);
		int id = h.getInt(0);
		assertEquals(FontFile.FLAGS, h.getChar(4));
		assertEquals(FontFile.INTS.length, h.get(6));
		assertEquals(FontFile.BYTES.length, h.get(7));
		assertEquals(8, h.getChar(8));
		assertEquals(6, h.getChar(10));

		byte[] descriptor = new byte[FontFile.BYTES.length];
		assertEquals(0, NSystemDisplay.getFontDescriptor(id, descriptor, false));
		assertArrayEquals(FontFile.BYTES, descriptor);

		byte[] mono = addFont("mono.font", FontFile.build(1, FontFile.MONOSPACE, 8, 6, glyphs((int) 'B', B)));
		// Each added font takes the next identifier.
		assertEquals(id + 1, ByteBuffer.wrap(mono).getInt(0));
		// The monospace flag adds 256 to the flags of the handle.
		assertEquals(FontFile.FLAGS | 256, ByteBuffer.wrap(mono).getChar(4));
	}

	@Test
	public void fontIdentifiersReachTheArrayInThePlatformOrder() throws Exception {
		int[] identifiers = new int[FontFile.INTS.length];
		assertEquals(0, NSystemDisplay.getFontIdentifiers(addFont("i.font", plainFont()), identifiers));
		assertArrayEquals(FontFile.INTS, identifiers);
	}

	@Test
	public void charsWidthAddsAdvancesSpacesAndTabs() throws Exception {
		// Offset 1 and length 6 leave out both x, so "AB A\t€" is measured: 5 + 3 + space + 5 +
		// tab + 4.
		char[] text = "xAB A\t\u20ACx".toCharArray();
		// advance = glyph width + 1
		assertEquals(5 + 3 + FontFile.SPACE + 5 + FontFile.TAB + 4, NSystemDisplay.charsWidth(addFont("w.font", plainFont()), text, 1, 6, null));
		byte[] mono = addFont("wm.font", FontFile.build(1, FontFile.MONOSPACE, 8, 6, glyphs((int) 'A', A, (int) 'B', B)));
		// In a monospace font A, B and the space each advance FIXED, and the tab advances 4 times
		// FIXED.
		assertEquals(3 * FontFile.FIXED + FontFile.FIXED + 4 * FontFile.FIXED, NSystemDisplay.charsWidth(mono, "AB A\t".toCharArray(), 0, 5, null));
	}

	@Test
	public void drawCharsPutsGlyphsOnTheBaselineAndDotsWhenTooLong() throws Exception {
		byte[] font = addFont("d.font", plainFont());
		clear(0xFF0000);
		assertEquals(0, drawChars(font, "AB\u20AC", 10, 20, 0));
		NSystemDisplay.flushScreen(gc);
		// glyph bottoms on the baseline (y + 6), each at the pen, pen moved by the advance
		assertGlyph(A + "/0000", 10, 21, 0xFF0000);
		// B's pen is 10 + 5 = 15 and its 2 rows are 24 and 25; the euro's pen is 15 + 3 = 18, rows
		// 23 to 25.
		assertGlyph("00/00/00/" + B + "/00", 15, 21, 0xFF0000);
		assertGlyph(EURO, 18, 23, 0xFF0000);
		// Flag 16 stays clear when every character has a glyph.
		assertEquals(0, NSystemDisplay.getAndClearDrawingLogFlags(gc) & 16);

		// ellipsis width 20 from x 10: 7 pixels are kept for the dots, so two A are drawn, then the dots on the
		// row above the baseline
		clear(0x00FF00);
		NSystemDisplay.setEllipsis(gc, 20);
		String text = "AAAAAAAA";
		drawChars(font, text, 10, 20, NSystemDisplay.charsWidth(font, text.toCharArray(), 0, text.length(), null));
		NSystemDisplay.setEllipsis(gc, 0);
		NSystemDisplay.flushScreen(gc);
		assertGlyph(A, 10, 21, 0x00FF00);
		assertGlyph(A, 15, 21, 0x00FF00);
		// The dots fall at x 21, 23 and 25 on row 25, and the columns after them up to 29 stay
		// black.
		assertGlyph("00000000000/00000000000/00000000000/00000000000/00101010000", 19, 21, 0x00FF00);
	}

	@Test
	public void dotsWhenTooLongAndTheWidthIsUnknown() throws Exception {
		byte[] font = addFont("u.font", plainFont());
		clear(0x00FF00);
		NSystemDisplay.setEllipsis(gc, 20);
		// width 0 (not known): the same two A and dots as with the known width above
		drawChars(font, "AAAAAAAA", 10, 20, 0);
		NSystemDisplay.setEllipsis(gc, 0);
		NSystemDisplay.flushScreen(gc);
		assertGlyph(A, 15, 21, 0x00FF00);
		assertGlyph("00000000000/00000000000/00000000000/00000000000/00101010000", 19, 21, 0x00FF00);
	}

	@Test
	public void partialPixelsOfWideFontsAreBlended() throws Exception {
		// 2 bits per pixel with wide metrics and indices, since the code point 0x1F600 is beyond
		// 16 bits.
		byte[] font = addFont("aa.font", FontFile.build(2, FontFile.WIDE_METRICS | FontFile.WIDE_INDICES, 4, 3, glyphs(0x1F600, "32/13")));
		clear(0xFF0000);
		// a surrogate pair: one code point
		assertEquals(0, drawChars(font, new String(Character.toChars(0x1F600)), 30, 30, 0));
		NSystemDisplay.flushScreen(gc);
		// Level n of 3 gives n/3 of the red over black: 3 is 0xFF, 2 is 0xAA (170), 1 is 0x55
		// (85), 0 leaves black.
		assertEquals(0xFF0000, DisplayHarness.pixel(30, 31));
		assertEquals(0xAA0000, DisplayHarness.pixel(31, 31));
		assertEquals(0x550000, DisplayHarness.pixel(30, 32));
		assertEquals(0xFF0000, DisplayHarness.pixel(31, 32));
		assertEquals(0, DisplayHarness.pixel(32, 32));
	}

	@Test
	public void deformedAndRotatedCharsAreDrawnAtTheTransformedPlace() throws Exception {
		byte[] font = addFont("r.font", plainFont());
		clear(0x0000FF);
		// twice as wide and high: B's 2x2 pixels 4 rows below the top (baseline 6) become 4x4, 8 rows below
		assertEquals(0, NSystemDisplay.drawDeformedChars(gc, font, 10, 10, new char[] { 'B' }, 0, 1, 0, 2f, 2f, null));
		// B at (50, 54), turned by a quarter (counter-clockwise) around (50, 50) then by a half around (30, 30)
		assertEquals(0, NSystemDisplay.drawCharWithRotationNN(gc, font, 'B', 50, 50, 50, 50, 90, 0x00FF00));
		assertEquals(0, NSystemDisplay.drawCharWithRotationBil(gc, font, 'B', 30, 30, 30, 30, 180, 0xFF0000));
		NSystemDisplay.flushScreen(gc);
		assertGlyph("000000/011110/011110/011110/011110/000000", 9, 17, 0x0000FF);
		// The turned B covers x 54 and 55 on rows 48 and 49, and its unturned place (50, 54) stays
		// black.
		assertGlyph("0000/0110/0110/0000", 53, 47, 0x00FF00);
		// After the half turn the B covers x 28 and 29 on rows 24 and 25.
		assertGlyph("0000/0110/0110/0000", 27, 23, 0xFF0000);
		assertEquals(0, DisplayHarness.pixel(50, 54));
	}

	@Test
	public void twiceAsWideCharsKeepTheirScaledAdvanceForTheDots() throws Exception {
		byte[] font = addFont("s.font", plainFont());
		clear(0xFF0000);
		// ellipsis width 35 from x 10: A is 8 wide, 10 apart, so two fit with the 7 pixels of the dots
		NSystemDisplay.setEllipsis(gc, 35);
		char[] text = "AAAAAAAA".toCharArray();
		NSystemDisplay.drawDeformedChars(gc, font, 10, 20, text, 0, text.length, 40, 2f, 1f, null);
		NSystemDisplay.setEllipsis(gc, 0);
		NSystemDisplay.flushScreen(gc);
		// The second A's top row covers x 20 to 27, at pen 10 + 10, and x 28 and 29 stay black.
		assertGlyph("1111111100", 20, 21, 0xFF0000);
		// The dots follow at x 31, 33 and 35 on row 25.
		assertGlyph("00000000/00000000/00000000/00000000/01010100", 30, 21, 0xFF0000);
	}

	@Test
	public void unknownClosedOrMissingFontsAndMissingCharactersAreReported() throws Exception {
		byte[] font = addFont("e.font", plainFont());
		char[] text = { 'A' };
		// Identifiers that no added font has are answered with -6.
		assertEquals(-6, NSystemDisplay.charsWidth(new byte[] { -1, -1, -1, -1 }, text, 0, 1, null));
		assertEquals(-6, NSystemDisplay.charsWidth(new byte[] { 0, 0, 3, 0 }, text, 0, 1, null));
		// A character with no glyph draws nothing, still answers 0, and raises flag 16.
		assertEquals(0, drawChars(font, "Z", 0, 0, 0));
		assertEquals(16, NSystemDisplay.getAndClearDrawingLogFlags(gc) & 16);

		// After closing, the same handle answers -6 to measuring, drawing and the identifiers.
		NSystemDisplay.closeFont(ByteBuffer.wrap(font).getInt(0), false);
		assertEquals(-6, NSystemDisplay.charsWidth(font, text, 0, 1, null));
		assertEquals(-6, drawChars(font, "A", 0, 0, 0));
		assertEquals(-6, NSystemDisplay.getFontIdentifiers(font, new int[2]));

		// No file gives -4; 64 zero bytes are refused as a font with -3.
		addFont("missing.font", null);
		assertEquals(-4, result);
		addFont("bad.font", new byte[64]);
		assertEquals(-3, result);
	}
}
