/*
 * Keeps a static table that maps int image ids to image entries, and translates among byte format
 * codes, MicroUI image formats and the adapters that read or write pixels in each format. Every
 * way of adding an image ends in createEntry, which takes the next id and registers the entry:
 * decoding bytes, wrapping the display's drawing buffer or a given image, or making a blank one.
 * Later calls look the entry up by that id to read pixels, attach a handle, link a MicroUI image
 * or set the modified flag, and disposeImage releases the handle and drops the entry. Format code
 * 0 stands for the display's own format, which is resolved from the engine's bits per pixel.
 */
package com.fenreren.render.image;

import com.fenreren.graphics.image.source.FormatUtils;
import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.graphics.image.source.ImageReader;
import com.fenreren.graphics.image.source.SubImageEntry;
import com.fenreren.render.image.display.LargeFormatAdapter;
import com.fenreren.render.image.display.SmallFormatAdapter;
import com.fenreren.render.image.format.AlphaAdapter;
import com.fenreren.render.image.format.Ac22Adapter;
import com.fenreren.render.image.format.Ac11Adapter;
import com.fenreren.render.image.format.Ac44Adapter;
import com.fenreren.render.image.format.Argb1555Adapter;
import com.fenreren.render.image.format.Rgb565Adapter;
import com.fenreren.render.image.format.Rgb888Adapter;
import com.fenreren.render.image.format.BitFieldAdapter;
import com.fenreren.render.image.format.InternalAdapter;
import com.fenreren.render.image.format.InternalAlphaAdapter;
import com.fenreren.render.image.format.Largb8888Adapter;
import com.fenreren.render.image.format.Lrgb888Adapter;
import com.fenreren.render.image.format.Argb4444Adapter;
import com.fenreren.render.image.format.GrayAdapter;
import com.fenreren.render.image.format.Premultiplied1555Adapter;
import com.fenreren.render.image.format.Premultiplied4444Adapter;
import com.fenreren.render.image.format.PremultipliedAdapter;
import com.fenreren.render.image.format.Argb8888Adapter;
import com.fenreren.graphics.SMicroUIImage;
import com.fenreren.graphics.BitUtil;
import com.fenreren.engine.AbstractGraphicsEngine;
import runtime.core.MemoryRange;
import com.fenreren.microbsp.microui.CustomBufferedImage;
import com.fenreren.microbsp.microui.LcdDisplayExtended;
import com.fenreren.microbsp.microui.Tools;

import ej.fp.FrontPanel;
import ej.fp.Image;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.MicroUIImageFormat;
import ej.microui.display.UIImageDrawing;

import java.util.Hashtable;

public class ImageRegistry
{
	/**
	 * Keys are the autoboxed ids from createEntry. Looking up an id that was never created, or was
	 * disposed, gives null, so callers that then use the entry throw NullPointerException.
	 */
	private static final Hashtable images = new Hashtable(10);

	/**
	 * Only ever incremented, so a disposed id never comes back. createEntry advances it before it
	 * checks the format, so a rejected format still uses up an id.
	 */
	private static int nextImageId = 0;

	/**
	 * Casts the engine to the display type and registers the Image returned by getDrawingBuffer
	 * under the given format. Returns the entry's frameIndex, the same value getImageId gives.
	 */
	public static int createFromDisplayBuffer(AbstractGraphicsEngine g, byte format)
	{
		LcdDisplayExtended display = asLcdDisplay(g);
		Image lcdImage = display.getDrawingBuffer();
		return createEntry(lcdImage, format).frameIndex;
	}

	/**
	 * Takes one of two paths, chosen by FormatUtils.isSpecialFormat. Ordinary formats get a blank
	 * front-panel image that the format's adapter fills from the raw bytes. Special formats are
	 * decoded by the MicroUI drawer for that format and wrapped in a CustomBufferedImage. Returns
	 * the new id, or -1 when the drawer returns null.
	 */
	public static int decodeImage(AbstractGraphicsEngine g, byte[] imageData, boolean littleEndian)
	{
		ImageReader imageReader = new ImageReader(imageData, littleEndian);
		char W = imageReader.getWidth();
		char H = imageReader.getHeight();
		byte format = imageReader.getFormat();

		ImageFrame imageEntry;
		if (!FormatUtils.isSpecialFormat(format))
		{
			// The entry is registered here, before loadData runs, so the id already exists while
			// the pixels are being filled.
			imageEntry = createNewImage(W, H, format);
			imageEntry.setSourceData(imageReader.getSourceData());

			// createAdapter throws RuntimeException for codes it has no adapter for; that
			// exception leaves decodeImage with the blank entry already in the table.
			FormatAdapter adapter = createAdapter(g, imageEntry, format);
			adapter.loadData(imageData, littleEndian);
		}
		else
		{
			/* it's a system format, let's use what the microui already proposes */
			MicroUIImageFormat microuiFormat = toMicroUIFormat(format);
            UIImageDrawing uiImageDrawing = LLUIDisplay.Instance.getUIImageDrawer(microuiFormat);

			// The second argument is the 16-bit value read at byte offset 8 of imageData, in the
			// same byte order as the rest of the data.
			Object decoded =  uiImageDrawing.decode(imageData, Tools.get16(imageData, 8, littleEndian), W, H, littleEndian);
			// No entry has been created on this path yet, so a failed decode uses up no id.
			if (decoded == null)
			{
				return -1;
			}
			// The wrapper keeps the drawer's handledFormat, while the entry records the original
			// byte code.
			Image monetImage = new CustomBufferedImage(W, H, uiImageDrawing.handledFormat(), decoded);
			imageEntry = createEntry(monetImage, format);
		}
		return getImageId(imageEntry);
	}

	/**
	 * Throws NullPointerException for an unknown or disposed id, because getEntry then returns
	 * null.
	 */
	public static Image getImage(int imageId)
	{
		ImageFrame imageEntry = getEntry(imageId);
		return imageEntry.getImage();
	}

	public static Image getSubImage(int imageId, int frameIndex)
	{
		ImageFrame entry = getEntry(imageId);
		return entry.getFrameImage(frameIndex);
	}

	public static int getImageId(ImageFrame entry)
	{
		return entry.frameIndex;
	}

	/**
	 * Returns null when the id is not in the table.
	 */
	public static ImageFrame getEntry(int imageId)
	{
		return (ImageFrame)images.get(imageId);
	}

	private static void removeEntry(int imageId)
	{
		images.remove(imageId);
	}

	/**
	 * Registers a new blank front-panel image of the given size and format and returns its id,
	 * without loading any pixels.
	 */
	public static int createImageId(int width, int height, byte imageFormat)
	{
		return getImageId(createNewImage(width, height, imageFormat));
	}

	/**
	 * Stores imageHandle on the entry before it picks the accessor, so the handle is set even when
	 * the format is then rejected. Codes 1, 9, 10 and 23, which createAdapter accepts, reach the
	 * default case here and throw. Code 0 defers to the display's bits per pixel through
	 * createDefaultAdapter.
	 */
	public static ColorConverter createPixelAccessor(AbstractGraphicsEngine graphicsEngine, int id, byte imageFormat, int imageHandle)
	{
		ImageFrame imageEntry = getEntry(id);
		imageEntry.setHandle(imageHandle);
		switch(imageFormat) {
		case 2:
			return new Argb8888Adapter(imageEntry);
		case 6:
			return new Argb4444Adapter(imageEntry);
		case 24:
			return new PremultipliedAdapter(imageEntry);
		case 5:
			return new Argb1555Adapter(imageEntry);
		case 16:
			return new Ac44Adapter(imageEntry);
		case 17:
			return new Ac22Adapter(imageEntry);
		case 18:
			return new Ac11Adapter(imageEntry);
		case 3:
			return new Rgb888Adapter(imageEntry);
		case 8:
			return new AlphaAdapter(imageEntry);
		case 4:
			return new Rgb565Adapter(imageEntry);
		case 12: // A1
			return new BitFieldAdapter(imageEntry, 1);
		case 11: // A2
			return new BitFieldAdapter(imageEntry, 2);
		case 7: // A4
			return new BitFieldAdapter(imageEntry, 4);
		case 15: // C1
			return new GrayAdapter(imageEntry, 1);
		case 14: // C2
			return new GrayAdapter(imageEntry, 2);
		case 13: // C4
			return new GrayAdapter(imageEntry, 4);
		case 0:
			// createDefaultAdapter returns a FormatAdapter, so this cast holds only if the chosen
			// adapter also implements ColorConverter; otherwise it throws ClassCastException.
			return (ColorConverter)createDefaultAdapter(graphicsEngine, imageEntry);
		case 25:
			return new Premultiplied1555Adapter(imageEntry);
		case 26:
			return new Premultiplied4444Adapter(imageEntry);
		default:
			// imageFormat is widened to int with its sign, so a code of -8 is printed as
			// 0xfffffff8.
			throw new RuntimeException("not ready yet: 0x" + Integer.toHexString(imageFormat));
		}
	}

	/**
	 * Reads through the entry's Image directly, without any format adapter.
	 */
	public static int readPixel(int imageId, int x, int y)
	{
		return getImage(imageId).readPixel(x, y);
	}

	/**
	 * Releases the handle before it removes the entry. An unknown id throws NullPointerException
	 * before anything is removed.
	 */
	public static void disposeImage(int imageId)
	{
		getEntry(imageId).releaseHandle();
		removeEntry(imageId);
	}

	/**
	 * The handle recorded on the entry is the start of the memory range.
	 */
	public static int createFromImage(Image image, byte format, MemoryRange entry)
	{
		ImageFrame imageEntry = createEntry(image, format);
		imageEntry.setHandle(entry.getStart());
		return getImageId(imageEntry);
	}

	public static void linkImage(SMicroUIImage image, int imageId, boolean toFrontBuffer)
	{
		ImageFrame imageEntry = getEntry(imageId);
		// Width and height come from the entry's Image, and the width is passed a second time as
		// the following argument, along with the entry's format code.
		SMicroUIImage.setUp(image, imageId, imageEntry.getImage().getWidth(),
				imageEntry.getImage().getHeight(), imageEntry.getImage().getWidth(),
				imageEntry.format, toFrontBuffer);
	}

	/**
	 * Passes c0 to ARGB and back before writing, so what gets written is the adapter's own
	 * encoding of c0. With a 5-6-5 DisplayColorConverter, c0 0x1F800 becomes 0xFFFF0000 and then
	 * 0xF800, so bits above the fields are dropped.
	 */
	public static void writePixel(ColorConverter adapter, int x, int y, int c0)
	{
		int color8888 = adapter.convertToArgb(c0);
		int converted = adapter.convertFromArgb(color8888);
		adapter.writePixel(x, y, converted);
	}

	/***** FAST PATH MANAGEMENT *****/

	public static boolean isSupported()
	{
		// readDefaultPixel chooses its value by this check, while readSelectedPixel uses
		// isFastPathEnabled instead.
		return BitUtil.isFastPathSupported();
	}

	public static boolean isFastPathEnabled()
	{
		return BitUtil.isFastPathEnabled();
	}

	public static int readDefaultPixel(int x, int y)
	{
		return select(isSupported(), x, y);
	}

	/**
	 * Returns x when fastPath is true and y otherwise; neither is used as a coordinate here, so
	 * select(true, 3, 7) is 3.
	 */
	public static int select(boolean fastPath, int x, int y)
	{
		if (fastPath)
		{
			return x;
		}
		else
		{
			return y;
		}
	}

	public static int readSelectedPixel(int x, int y)
	{
		return select(isFastPathEnabled(), x, y);
	}

	/***** CHECKERS *****/

	public static boolean isModified(int imageId)
	{
		// The modified state is the entry's enabled flag. markModified only ever sets it to true,
		// and nothing in this class clears it.
		return getEntry(imageId).isEnabled();
	}

	public static void markModified(int imageId)
	{
		getEntry(imageId).setEnabled(true);
	}

	/**
	 * The format code is read from the entry's format field.
	 */
	public static byte getFormat(int imageId)
	{
		return getEntry(imageId).format;
	}

	/**
	 * Makes the converter between ARGB and the colours of the display.
	 *
	 * @param format the display's pixel format
	 * @param bitsPerPixel the bits of one pixel of that format
	 * @param paletteId -1: the display has no colour table
	 */
	public static ColorConverter createColorConverter(LcdDisplayExtended display, int format, int bitsPerPixel, int paletteId)
	{
		// Named codes get fixed field sizes. For any other code the depth decides: a monochrome
		// display, or fewer than 8 bits, gives grey levels of min(bits, 8). A colour display of 8,
		// 12, 15 or 16 bits gets 3-3-2, 4-4-4, 5-5-5 or 5-6-5, and any other depth gets 8-8-8. For
		// example, code 0 on a 24-bit colour display gives 8-8-8, and on a monochrome 16-bit
		// display it gives 8 grey bits.
		switch (format)
		{
		case 2: // ARGB8888: the display shows no transparency
		case 3: // RGB888
			return new DisplayColorConverter(display, 8, 8, 8);
		case 4: // RGB565
			return new DisplayColorConverter(display, 5, 6, 5);
		case 5: // ARGB1555
			return new DisplayColorConverter(display, 5, 5, 5);
		case 6: // ARGB4444
			return new DisplayColorConverter(display, 4, 4, 4);
		case 13: // C4
		case 14: // C2
		case 15: // C1
			// These take the grey depth from bitsPerPixel rather than from the code, so the
			// caller's depth must match C1, C2 or C4.
			return new DisplayColorConverter(display, bitsPerPixel);
		default: // the display's own format, known by its depth
			if (!display.isColor() || (bitsPerPixel < 8))
			{
				return new DisplayColorConverter(display, Math.min(bitsPerPixel, 8));
			}
			switch (bitsPerPixel)
			{
			case 8:
				return new DisplayColorConverter(display, 3, 3, 2);
			case 12:
				return new DisplayColorConverter(display, 4, 4, 4);
			case 15:
				return new DisplayColorConverter(display, 5, 5, 5);
			case 16:
				return new DisplayColorConverter(display, 5, 6, 5);
			default:
				return new DisplayColorConverter(display, 8, 8, 8);
			}
		}
	}

	/**
	 * The colours of the display: red, green and blue fields of the given sizes, or grey levels. Every colour
	 * of the display is opaque.
	 */
	private static class DisplayColorConverter implements ColorConverter
	{
		private final LcdDisplayExtended display;
		/**
		 * The fields are packed with no gaps and no alpha: red in the highest bits, then green,
		 * then blue in the lowest.
		 */
		private final int redBits;
		private final int greenBits;
		private final int blueBits;
		/** the bits of a grey level, 0 for a colour display */
		private final int greyBits;

		DisplayColorConverter(LcdDisplayExtended display, int redBits, int greenBits, int blueBits)
		{
			this.display = display;
			this.redBits = redBits;
			this.greenBits = greenBits;
			this.blueBits = blueBits;
			this.greyBits = 0;
		}

		DisplayColorConverter(LcdDisplayExtended display, int greyBits)
		{
			this.display = display;
			this.redBits = 0;
			this.greenBits = 0;
			this.blueBits = 0;
			this.greyBits = greyBits;
		}

		public int convertFromArgb(int argb)
		{
			// Alpha is ignored. For grey it keeps the top greyBits of a weighted luminance: pure
			// green gives 255 * 587 / 1000 = 149, and with 4 bits 149 >> 4 = 9. For colour each
			// channel keeps its top bits, so white in 5-6-5 becomes 0xFFFF.
			int red = (argb >> 16) & 0xFF;
			int green = (argb >> 8) & 0xFF;
			int blue = argb & 0xFF;
			if (this.greyBits > 0)
			{
				int luminance = (red * 299 + green * 587 + blue * 114) / 1000;
				return luminance >> (8 - this.greyBits);
			}
			return ((red >> (8 - this.redBits)) << (this.greenBits + this.blueBits))
					| ((green >> (8 - this.greenBits)) << this.blueBits) | (blue >> (8 - this.blueBits));
		}

		public int convertToArgb(int color)
		{
			// Alpha is always 0xFF. expand masks each field to its width, so stray higher bits in
			// color are ignored.
			if (this.greyBits > 0)
			{
				int grey = expand(color, this.greyBits);
				return 0xFF000000 | (grey << 16) | (grey << 8) | grey;
			}
			int red = expand(color >> (this.greenBits + this.blueBits), this.redBits);
			int green = expand(color >> this.blueBits, this.greenBits);
			int blue = expand(color, this.blueBits);
			return 0xFF000000 | (red << 16) | (green << 8) | blue;
		}

		/**
		 * Draws the pixel into the display's drawing buffer.
		 */
		public void writePixel(int x, int y, int color)
		{
			// Writes ARGB into the display's drawing buffer, not into any image entry.
			this.display.getDrawingBuffer().drawPixel(x, y, convertToArgb(color));
		}

		/**
		 * @return the low bits of value, scaled to 0..255
		 */
		private static int expand(int value, int bits)
		{
			// Scales with rounding so that 0 maps to 0 and the top value maps to 255. For 5 bits,
			// 16 gives (16 * 255 + 15) / 31 = 132 and 31 gives 255. An 8-bit value comes back
			// unchanged.
			int max = (1 << bits) - 1;
			return ((value & max) * 255 + max / 2) / max;
		}
	}

	/***** UTILITIES *****/

	public static int convertToDisplayColor(AbstractGraphicsEngine engine, int color)
	{
		LcdDisplayExtended display = asLcdDisplay(engine);
		// Converts the colour to the display's format and back, so the result is the ARGB value
		// the engine reports for that display colour.
		return engine.availableColorToARGBColor(display.convertARGBColorToDisplayColor(color));
	}

	private static LcdDisplayExtended asLcdDisplay(AbstractGraphicsEngine engine)
	{
		// Throws ClassCastException for an engine that is not an LcdDisplayExtended.
		return (LcdDisplayExtended)engine;
	}

	private static FormatAdapter createDefaultAdapter(AbstractGraphicsEngine engine, ImageFrame entry)
	{
		int bitsPerPixel = engine.getNbBitsPerPixel();
		// At 4 bits per pixel or fewer the small adapter is used, so 4 gives the small one and 8
		// the large one.
		if (bitsPerPixel <= 4)
		{
			return new SmallFormatAdapter(asLcdDisplay(engine), entry, bitsPerPixel);
		}
		return new LargeFormatAdapter(asLcdDisplay(engine), entry, bitsPerPixel);
	}

	public static FormatAdapter createAdapter(AbstractGraphicsEngine engine, ImageFrame imageEntry, byte imageFormat)
	{
		// Accepts more codes than createPixelAccessor does: 1, 9, 10 and 23 too. The custom codes
		// -1 to -8 and -128 throw with "no meaning", and other unlisted codes, such as 19 to 22,
		// throw with "not ready yet".
		switch (imageFormat)
		{
		case 8:
			return new AlphaAdapter(imageEntry);
		case 23:
			return new InternalAlphaAdapter(imageEntry);
		case 2:
			return new Argb8888Adapter(imageEntry);
		case 17:
			return new Ac22Adapter(imageEntry);
		case 18:
			return new Ac11Adapter(imageEntry);
		case 16:
			return new Ac44Adapter(imageEntry);
		case 3:
			return new Rgb888Adapter(imageEntry);
		case 4:
			return new Rgb565Adapter(imageEntry);
		case 5:
			return new Argb1555Adapter(imageEntry);
		case 6:
			return new Argb4444Adapter(imageEntry);
		case 24:
			return new PremultipliedAdapter(imageEntry);
		case 25:
			return new Premultiplied1555Adapter(imageEntry);
		case 26:
			return new Premultiplied4444Adapter(imageEntry);
		case 1:
			return new InternalAdapter(imageEntry);
		case 0:
			return createDefaultAdapter(engine, imageEntry);
		case 9:
			return new Lrgb888Adapter(imageEntry);
		case 10:
			return new Largb8888Adapter(imageEntry);
		case 12: // 1 bpp
			return new BitFieldAdapter(imageEntry, 1);
		case 11: // A2
			return new BitFieldAdapter(imageEntry, 2);
		case 7: // A4
			return new BitFieldAdapter(imageEntry, 4);
		case 15: // C1
			return new GrayAdapter(imageEntry, 1);
		case 14: // C2
			return new GrayAdapter(imageEntry, 2);
		case 13: // C4
			return new GrayAdapter(imageEntry, 4);
		case -128:
		case -8:
		case -7:
		case -6:
		case -5:
		case -4:
		case -3:
		case -2:
		case -1:
			throw new RuntimeException("no meaning: 0x" + Integer.toHexString(imageFormat));
		default:
			throw new RuntimeException("not ready yet: 0x" + Integer.toHexString(imageFormat));
		}
	}

	private static ImageFrame createNewImage(int width, int height, byte format)
	{
		int argb = 0;
		boolean withAlpha = hasAlphaChannel(format);
		// Every pixel starts as ARGB 0, and withAlpha tells the front panel whether the image has
		// an alpha channel.
		Image anImage = FrontPanel.getFrontPanel().newImage(width, height, argb, withAlpha);
		return createEntry(anImage, format);
	}

	public static boolean hasAlphaChannel(byte jmiFormat)
	{
		// Only the display format, C1, C2, C4, RGB888 and RGB565 count as opaque; every other code
		// reports alpha, including unknown and negative ones.
		switch (jmiFormat)
		{
		case 0: // Display format
		case 13: // C4
		case 15: // C1
		case 14: // C2
		case 3: // RGB888
		case 4: // RGB565
			return false;
		default:
			return true;
		}
	}

	private static ImageFrame createEntry(Image image, byte imageFormat)
	{
		// Post-increment, so the first entry gets 0 and the next gets 1.
		int imageId = nextImageId++;
		ImageFrame result;
		// Codes 7, 8, 11, 12 and 23 become a SubImageEntry. Codes 19 to 22 and -128 are rejected
		// after the id has been taken. Every other code, including the negative custom ones,
		// becomes a plain ImageFrame.
		switch (imageFormat)
		{
		default:
			result = new ImageFrame(image, imageFormat, imageId);
			break;
		case 7:
		case 8:
		case 11:
		case 12:
		case 23:
			result = new SubImageEntry(image, imageFormat, imageId);
			break;
		case 22:
		case 20:
		case 21:
		case 19:
		case -128:
			throw new IllegalArgumentException();
		}
		// Stored under imageId, the key that getEntry looks up.
		images.put(imageId, result);
		return result;
	}

	public static MicroUIImageFormat toMicroUIFormat(byte imageFormat)
	{
		// Codes 1 and 23 both map to INTERNAL, and fromMicroUIFormat maps INTERNAL back to 1, so
		// code 23 comes back as 1. Codes -1 to -8 map to CUSTOM_0 to CUSTOM_7.
		switch (imageFormat)
		{
		case 0:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_DISPLAY;

		case 2:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_ARGB8888;
		case 5:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_ARGB1555;
		case 24:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_ARGB8888_PRE;
		case 25:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_ARGB1555_PRE;
		case 26:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_ARGB4444_PRE;
		case 6:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_ARGB4444;
		case 3:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_RGB888;
		case 4:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_RGB565;
		case 8:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_A8;
		case 23:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_INTERNAL;
		case 12:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_A1;
		case 11:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_A2;
		case 7:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_A4;
		case 16:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_AC44;
		case 17 /* AC22 */:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_AC22;
		case 18 /* AC11 */:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_AC11;
		case 9 /* LRGB888 */:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_LRGB888;
		case 10 /* LARGB8888 */:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_LARGB8888;
		case 15:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_C1;
		case 14 /* C2 */:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_C2;
		case 13 /* C4 */:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_C4;

		case -1:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_CUSTOM_0;
		case -2:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_CUSTOM_1;
		case -3:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_CUSTOM_2;
		case -4:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_CUSTOM_3;
		case -5:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_CUSTOM_4;
		case -6:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_CUSTOM_5;
		case -7:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_CUSTOM_6;
		case -8:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_CUSTOM_7;

		case 1:
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_INTERNAL;
		}
		// Reached only for codes with no case, such as 19 to 22 or -128, because every case
		// returns.
		throw new RuntimeException("invalid format: " + imageFormat);
	}

	public static byte fromMicroUIFormat(MicroUIImageFormat uiFormat)
	{
		// Inverse of toMicroUIFormat apart from INTERNAL; a null uiFormat makes the switch throw
		// NullPointerException.
		switch (uiFormat)
		{
		case MICROUI_IMAGE_FORMAT_DISPLAY:
			return 0;
		case MICROUI_IMAGE_FORMAT_ARGB8888:
			return 2;
		case MICROUI_IMAGE_FORMAT_ARGB1555:
			return 5;
		case MICROUI_IMAGE_FORMAT_ARGB4444:
			return 6;
		case MICROUI_IMAGE_FORMAT_ARGB8888_PRE:
			return 24;
		case MICROUI_IMAGE_FORMAT_ARGB1555_PRE:
			return 25;
		case MICROUI_IMAGE_FORMAT_ARGB4444_PRE:
			return 26;
		case MICROUI_IMAGE_FORMAT_RGB888:
			return 3;
		case MICROUI_IMAGE_FORMAT_RGB565:
			return 4;
		case MICROUI_IMAGE_FORMAT_A1:
			return 12;
		case MICROUI_IMAGE_FORMAT_A2:
			return 11;
		case MICROUI_IMAGE_FORMAT_A4:
			return 7;
		case MICROUI_IMAGE_FORMAT_A8:
			return 8;
		case MICROUI_IMAGE_FORMAT_AC11:
			return 18;
		case MICROUI_IMAGE_FORMAT_AC22:
			return 17;
		case MICROUI_IMAGE_FORMAT_AC44:
			return 16;
		case MICROUI_IMAGE_FORMAT_LARGB8888:
			return 10;
		case MICROUI_IMAGE_FORMAT_LRGB888:
			return 9;
		case MICROUI_IMAGE_FORMAT_C1:
			return 15;
		case MICROUI_IMAGE_FORMAT_C2:
			return 14;
		case MICROUI_IMAGE_FORMAT_C4:
			return 13;

		case MICROUI_IMAGE_FORMAT_CUSTOM_0:
			return -1;
		case MICROUI_IMAGE_FORMAT_CUSTOM_1:
			return -2;
		case MICROUI_IMAGE_FORMAT_CUSTOM_2:
			return -3;
		case MICROUI_IMAGE_FORMAT_CUSTOM_3:
			return -4;
		case MICROUI_IMAGE_FORMAT_CUSTOM_4:
			return -5;
		case MICROUI_IMAGE_FORMAT_CUSTOM_5:
			return -6;
		case MICROUI_IMAGE_FORMAT_CUSTOM_6:
			return -7;
		case MICROUI_IMAGE_FORMAT_CUSTOM_7:
			return -8;

		case MICROUI_IMAGE_FORMAT_INTERNAL:
			return 1;
		}
		throw new RuntimeException("invalid format: " + uiFormat);
	}

}
