/*
 * Bridges native display calls to the one LcdDisplayExtended that initAndGetNextGraphicsContextId
 * builds, so that method has to run before any other. Callers pass graphics contexts, images,
 * fonts and buffers as Java arrays. Each call refreshes their content, loads them as MemoryRange
 * views through NativeImageLoader and hands them to the display, then writes results back with
 * flush or flushContent and releases the arrays. The wrapper objects are shared and re-pointed at
 * each incoming array, so most of their uses sit in blocks synchronized on LLUIDisplay.Instance.
 * Fonts are held in a map keyed by an increasing id stored in the font handle, raw resource images
 * of unknown format are cached by path, and one end-of-flush event id waits for the next screen
 * flush.
 */
package com.fenreren.microbsp.microui.natives;

import runtime.core.MemoryRange;
import runtime.core.MemoryReader;

import com.fenreren.graphics.BitUtil;
import com.fenreren.graphics.SMicroUIGraphicsContext;
import com.fenreren.graphics.SMicroUIImage;
import com.fenreren.graphics.font.NativeFont;
import com.fenreren.render.image.ImageRegistry;
import com.fenreren.graphics.image.source.FPImageSource;
import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.graphics.image.source.ResourceImage;
import com.fenreren.hil.HIL;
import com.fenreren.hil.NativeInterface;
import com.fenreren.microbsp.microui.LcdDisplayExtended;
import com.fenreren.microbsp.microui.Startup;
import com.fenreren.startup.StartupSupport;
import com.fenreren.vm.heap.MemoryManager;
import com.fenreren.vm.heap.NativeImageLoader;

import ej.fp.Image;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.MicroUIImage;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

public class NSystemDisplay {
	
	/**
	 * Format value meaning "internal". The load methods turn it into byte -128, which
	 * loadRawImageFromResource treats as an unknown format whose decoded image is then cached by
	 * path.
	 */
	public static final int IMAGE_INTERNAL = -1;

	/**
	 * Offset of the font id inside a font handle.
	 */
	static final int FONT_ID_OFFSET = 0;
	/**
	 * Font id stored in a handle that has no registered font. It is also the start value of
	 * lastFontId, so the first font registered by addInternalFont gets id 0.
	 */
	private static final int INVALID_ID = -1;
	/**
	 * Success code shared by the draw, load and font calls.
	 */
	private static final int NO_ERROR = 0;
	
	/**
	 * Font id to the MemoryRange of the font resource. closeFont stores null rather than removing
	 * the key, so later lookups of a closed id give null.
	 */
	private static HashMap fonts;
	/**
	 * Image id to the ResourceImage made for a raw resource load of unknown format; findCacheEntry
	 * searches it by path.
	 */
	private static HashMap imageEntries;
	
	/**
	 * Last font id handed out. It is pre-incremented and never goes down, so ids are not reused
	 * after closeFont.
	 */
	private static int lastFontId;
	private static SoftwareDrawer softwareDrawer;

	/**
	 * The three wrappers here are single shared instances that the map methods re-point at
	 * whichever array a call passes, so each mapping is valid only until the next map on the same
	 * wrapper.
	 */
	private static SMicroUIImageWrapper imageWrapper;
	private static SMicroUIGraphicsContextWrapper graphicsContextWrapper;
	private static SMicroUIImageWrapper frontBufferWrapper;
		
	private static LcdDisplayExtended displaySystem;
	/**
	 * Built at init with the platform state and the four wrappers that must stay in step with heap
	 * memory.
	 */
	public static MemoryManager IceteaMemoryManager;
	/**
	 * Id of the event to enqueue after the next flushScreen; 0 means none is pending.
	 */
	private static int endOfFlushEvent;
	


	/**
	 * Only the first call, while no display exists yet, does the setup and returns the result of
	 * the display's initialize; later calls return -9. The steps run in a fixed order: maps and
	 * wrappers, then the memory manager built from those wrappers, then startup. The display comes
	 * next, then the back buffer mapped onto frontBuffer, and last the front buffer image
	 * registered with the display's format. The closing flush writes the back buffer context into
	 * frontBuffer.
	 */
	public static int initAndGetNextGraphicsContextId(byte[] frontBuffer, int expectedBufferLength, char[] platformState){
		int retval;
		// displaySystem is set only further down in this branch, so the null test is what keeps a
		// second call from rebuilding the shared state.
		if(getDisplaySystem() == null) {
			imageWrapper = new SMicroUIImageWrapper();
			graphicsContextWrapper = new SMicroUIGraphicsContextWrapper();
			fonts = new HashMap(10);
			imageEntries = new HashMap(10);
			lastFontId = INVALID_ID;
			endOfFlushEvent = 0;
					
			SMicroUIGraphicsContextWrapper backBufferWrapper = new SMicroUIGraphicsContextWrapper();
			frontBufferWrapper = new FrontBufferImageWrapper();
			SMicroUIImageWrapper[] synchronizedWrappers = new SMicroUIImageWrapper[] { backBufferWrapper, frontBufferWrapper, imageWrapper, graphicsContextWrapper };
			IceteaMemoryManager = new MemoryManager(platformState, synchronizedWrappers);
			
			softwareDrawer = new SoftwareDrawer();
			Startup.initialize(true);

			StartupSupport.initialize();
			
			//create display
			displaySystem = createDisplaySystem();
			
			// initialize display resources
			SMicroUIGraphicsContext bitmap = backBufferWrapper.map(frontBuffer);
			// Must come before the front buffer is registered, because registration reads the
			// display's format.
			retval = getDisplaySystem().initialize(bitmap, expectedBufferLength);
			
			//register front buffer
			int frontImageId = ImageRegistry.createFromDisplayBuffer(displaySystem, displaySystem.getFormat());
			// The front buffer handle is mapped on a clone, so it is a separate array from
			// frontBuffer, which the back buffer wrapper maps.
			SMicroUIImage.setImageId(frontBufferWrapper.map(frontBuffer.clone()), frontImageId);
			// The provider asks the display for its front buffer on every call, so the registry
			// entry keeps following the buffer the display currently shows.
			ImageRegistry.getEntry(frontImageId).swapImageProvider(new FPImageSource() {
				@Override
				public Image getFPImage() { return getDisplaySystem().getFrontBuffer();	}}
			);
			
			((DisplaySystemWrapper)LLUIDisplay.Instance).registerPendingDrawers();
			
			//flush the back buffer
			backBufferWrapper.flush();
		} else {
			retval = -9;
		}
		return retval;
	}
	
	/**
	 * Ignores both ids and always reports NO_ERROR.
	 */
	public static int setTraceGroupID(int groupID, int traceGroupID) {
		return NO_ERROR;
	}
	
	/**
	 * Constructs the display system instance.
	 * @return the display system instance.
	 */
	private static LcdDisplayExtended createDisplaySystem() {
		// Reads the arch.endianness system property and accepts "big" or "little" in any case;
		// "Little", for example, gives a little-endian display. A missing property makes
		// toLowerCase throw, which is caught, and it ends in the same RuntimeException as an
		// unknown value. Any exception from the display constructor becomes an
		// IllegalStateException.
		boolean isBigEndian = true;
		boolean isKnownEndianess = false;
		String endianness = System.getProperty("arch.endianness");
		try {
			String lowerCaseEndianness = endianness.toLowerCase(); // May throw a NPE.
			if (lowerCaseEndianness.equals("big")) {
				isBigEndian = true;
				isKnownEndianess = true;
			} else if (lowerCaseEndianness.equals("little")) {
				isBigEndian = false;
				isKnownEndianess = true;
			}
		} catch (Throwable t) {
		}
		if (!isKnownEndianess) {
			throw new RuntimeException("Invalid architecture endianness: ${arch.endianness} = '" + endianness + "'");
		}
		try {
			return new LcdDisplayExtended(isBigEndian);
		} catch (Exception ex) {
			throw new IllegalStateException("Front panel initialization error: invalid front panel XML or missing a widget MicroUIDisplay (required by platform construction)");
		}
	}
	
	/**
	 * This query and the ones below up to getBacklight each lock LLUIDisplay.Instance and delegate
	 * directly to the display.
	 */
	public static int getNbBitsPerPixel() {
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().getNbBitsPerPixel();
		}
	}

	public static boolean isColor() {
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().isColor();
		}
	}
	
	public static int getNumberOfColors() {
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().getNumberOfColors();
		}
	}
	
	public static boolean isDoubleBuffered() {
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().isDoubleBuffered();
		}
	}

	public static boolean hasBacklight() {
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().hasBacklight();
		}
	}

	public static void setContrast(int i) {
		synchronized (LLUIDisplay.Instance) {
			getDisplaySystem().setContrast(i);
		}
	}
	
	public static int getContrast() {
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().getContrast();
		}
	}

	public static void setBacklight (int i) {
		synchronized (LLUIDisplay.Instance) {
			getDisplaySystem().setBacklight(i);
		}
	}

	public static int getBacklight() {
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().getBacklight();
		}
	}
	
	/**
	 * Maps the handle onto the shared image wrapper and lets the display link it. The flush writes
	 * the updated image state back into handlerImage.
	 */
	public static void linkImage(byte[] handlerImage, int bounds, boolean isTransparent) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIImageWrapper image = mapSMicroUIImageWrapper(handlerImage);
			getDisplaySystem().platformLinkImage(image.getSMicroUIImage(), bounds, isTransparent);
			image.flush();
		}
	}	
	
	/**
	 * Returns the display's result only after the context state it filled in has been flushed back
	 * into gc.
	 */
	public static int openOffScreen(int format, int len, byte[] gc, byte width) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphicsContext = mapSMicroUIGraphicsContextWrapper(gc);
			int i = getDisplaySystem().openOffScreen(format, len, width, graphicsContext.getSMicroUIGraphicsContext());
			graphicsContext.flush();
			return i;	
		}
	}
	
	public static void closeOffScreen(byte[] gc) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphicsContext = mapSMicroUIGraphicsContextWrapper(gc);
			// A closed context is skipped, so closing it a second time neither calls the display
			// nor rewrites gc.
			if(!graphicsContext.isClosed()) {
				getDisplaySystem().closeOffScreen(graphicsContext.getSMicroUIGraphicsContext());
				graphicsContext.flush();
			}
		}
	}	
	
	/**
	 * The display flushes first and the context is then rewritten into gc. A pending end-of-flush
	 * event is enqueued once and the slot cleared, so it fires for this flush only.
	 */
	public static void flushScreen(byte[] gc){
		synchronized (LLUIDisplay.Instance) {
			getDisplaySystem().flush();
			SMicroUIGraphicsContextWrapper graphicsContext = mapSMicroUIGraphicsContextWrapper(gc);
			graphicsContext.flush(); //refresh the graphic context
			int pending = endOfFlushEvent;
			// 0 means no end-of-flush event is
			// pending. The event fires once and then the slot is cleared.
			if(pending != 0) { //notify event to inform that flushing finished
				DisplaySystemWrapper.getEventQueue().enqueudEvent(pending);
				endOfFlushEvent = 0;
			}
		}
	}	
	
	/**
	 * Delegates to the display without taking the LLUIDisplay.Instance lock.
	 */
	public static void waitFlush(){
		getDisplaySystem().waitFlush();
	}
	
	/**
	 * Keeps only one pending id. Adding 5 and then 7 before a flush returns 0 and then 5, and only
	 * 7 is enqueued; the swap runs under the lock so it cannot interleave with flushScreen.
	 */
	public static int addEndOfFlushEvent(int id) {
		int previous;
		synchronized (LLUIDisplay.Instance) {
			previous = endOfFlushEvent; 
			endOfFlushEvent = id;
		}
		return previous;
	}
	 
	/**
	 * Returns -6 when the handle has no live font; otherwise it always returns NO_ERROR, even when
	 * drawing is refused or the format is custom. Chars are two bytes, so with a load start of
	 * 1000, offset 3 and len 4 the range spans bytes 1006 to 1013 inclusive. The chars array is
	 * released after the lock is dropped.
	 */
	public static int drawChars(byte[] gc, byte[] fontHandle, int x, int y, char[] chars, int offset, int len, int textWidth, int[] dummy) {
		MemoryRange fontData = findFont(fontHandle);
		if(fontData == null) {
			return -6;
		}
		refreshContent(chars, offset, len);
		MemoryRange data = NativeImageLoader.loadChars(chars);
		int startIndex = data.getStart() + offset * 2;	
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphics = mapSMicroUIGraphicsContextWrapper(gc);
			if (graphics.requestDrawing() && !LLUIDisplay.Instance.isCustomFormat(graphics.getFormat())) {
				getDisplaySystem().drawString(graphics.getSMicroUIGraphicsContext(), fontData, x, y, 
						new MemoryRange(startIndex, startIndex + len * 2 - 1, data),
						len, textWidth, null);
			}
		}
		NativeImageLoader.releaseChars(chars);
		return NO_ERROR;
	}

	/**
	 * Same font check, character range and release as drawChars, with the two angles passed
	 * through to the deformed string drawing.
	 */
	public static int drawDeformedChars(byte[] gc, byte[] fontHandle, int x, int y, char[] chars, int offset, int len, int textWidth, float angleX, float angleY, int[] dummy) {
		MemoryRange fontData = findFont(fontHandle);
		if(fontData == null) {
			return -6;
		}
		refreshContent(chars, offset, len);
		MemoryRange data = NativeImageLoader.loadChars(chars);
		int startIndex = data.getStart() + offset * 2;	
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphics = mapSMicroUIGraphicsContextWrapper(gc);
			if (graphics.requestDrawing() && !LLUIDisplay.Instance.isCustomFormat(graphics.getFormat())) {
				getDisplaySystem().drawDeformedString(graphics.getSMicroUIGraphicsContext(), fontData, x, y, 
						new MemoryRange(startIndex, startIndex + len * 2 - 1, data), 
						len, textWidth, angleX, angleY, null);
			}
		}
		NativeImageLoader.releaseChars(chars);
		return NO_ERROR;
	}
	
	/**
	 * Shares drawRotatedChar with nearestNeighbor false.
	 */
	public static int drawCharWithRotationBil(byte[] gc, byte[] fontHandle, int character, int x, int y, int xc, int yc, float angle, int iFillColor) {
		return drawRotatedChar(fontHandle, character, x, y, gc, xc, yc, angle, iFillColor, false);
	}
	
	/**
	 * Shares drawRotatedChar with nearestNeighbor true.
	 */
	public static int drawCharWithRotationNN(byte[] gc, byte[] fontHandle, int character, int x, int y, int xc, int yc, float angle, int iFillColor) {		
		return drawRotatedChar(fontHandle, character, x, y, gc, xc, yc, angle, iFillColor, true);
	}
	
	private static int drawRotatedChar(byte[] fontHandle, int character, int x, int y, byte[] gc, int xc, int yc, float angle, int iFillColor, boolean nearestNeighbor) {
		MemoryRange fontData = findFont(fontHandle);
		if(fontData == null) {
			return -6;
		}
		// A fill color of 0 or below returns NO_ERROR without locking or drawing.
		if(iFillColor <= 0) {	//if the color is < 0 or == 0 then there is no effect
			return NO_ERROR;
		}
		
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphics = mapSMicroUIGraphicsContextWrapper(gc);	
			if (graphics.requestDrawing() && !LLUIDisplay.Instance.isCustomFormat(graphics.getFormat())) {
				getDisplaySystem().drawCharWithRotation(fontData, (char) character, x, y, graphics.getSMicroUIGraphicsContext(), xc, yc, angle,
					iFillColor, nearestNeighbor, false);
			}
		}
		return NO_ERROR;
	}
	
	/**
	 * The font id is read from the first int of the handle, and the handle is released before the
	 * map lookup. Returns null for INVALID_ID and also for an id that is closed or not in the map;
	 * callers turn null into -6.
	 */
	private static MemoryRange findFont(byte[] rawData) {
		refreshContent(rawData);	
		MemoryRange fontData = NativeImageLoader.load(rawData);
		int fontId = fontData.readInt(fontData.getStart() + FONT_ID_OFFSET);
		NativeImageLoader.release(rawData);
		if(fontId == INVALID_ID) {
			return null;
		}
		return (MemoryRange)fonts.get(fontId);
	}
	
	/**
	 * The points array is refreshed and loaded before the lock and released after it, whether or
	 * not drawing was allowed.
	 */
	public static void drawPolygon(byte[] gc, int[] polygon, int nPoints) {
		refreshContent(polygon);
		MemoryRange polygonData = NativeImageLoader.load(polygon);
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphics = mapSMicroUIGraphicsContextWrapper(gc);	
			if (graphics.requestDrawing() && !LLUIDisplay.Instance.isCustomFormat(graphics.getFormat())) {
				getDisplaySystem().drawPolygon(graphics.getSMicroUIGraphicsContext(), polygonData, nPoints);
			}
		}
		NativeImageLoader.release(polygon);
	}
	
	/**
	 * Only the polygon is refreshed; the brush array is loaded as it stands. Both arrays are
	 * released after the lock.
	 */
	public static void fillPolygon(byte[] gc, int[] polygon, int nPoints, byte[] brushImage) {
		refreshContent(polygon);
		MemoryRange brush = NativeImageLoader.load(brushImage);
		MemoryRange polygonData = NativeImageLoader.load(polygon);
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphics = mapSMicroUIGraphicsContextWrapper(gc);	
			if (graphics.requestDrawing() && !LLUIDisplay.Instance.isCustomFormat(graphics.getFormat())) {
				getDisplaySystem().fillPolygon(graphics.getSMicroUIGraphicsContext(), polygonData , nPoints, brush);
			}
		}
		NativeImageLoader.release(brushImage);
		NativeImageLoader.release(polygon);
	}
	
	/**
	 * The context and the image use different shared wrappers, so both mappings hold at once.
	 * Drawing needs an open image and non-custom formats on both sides.
	 */
	public static void drawDeformedImage(byte[] gc, byte[] image, int[] deformation, byte[] brush){
		refreshContent(deformation);
		MemoryRange deform = NativeImageLoader.load(deformation);
		MemoryRange deformationBrush = NativeImageLoader.load(brush);
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphics = mapSMicroUIGraphicsContextWrapper(gc);	
			SMicroUIImageWrapper icon = mapSMicroUIImageWrapper(image);	
			if (graphics.requestDrawing() && !icon.isClosed() &&
					!LLUIDisplay.Instance.isCustomFormat(graphics.getFormat()) && !LLUIDisplay.Instance.isCustomFormat(icon.getFormat())) {
				getDisplaySystem().drawDeformedImage(graphics.getSMicroUIGraphicsContext(), icon.getSMicroUIImage(), deform , deformationBrush);
			} 
		}
		NativeImageLoader.release(deformation);
		NativeImageLoader.release(brush);
	}
	
	/**
	 * Returns 0 when reading is refused. getSource may swap in the front buffer wrapper, so an LCD
	 * read can come from the displayed buffer.
	 */
	public static int readPixel(byte[] image, int x, int y) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIImageWrapper wrapper = mapSMicroUIImageWrapper(image);
			int pixel = 0;
			if(wrapper.requestReading()) {
				wrapper = getSource(wrapper);
				pixel = wrapper.readPixel(x, y);
			}
			return pixel;
		}
	}	
	
	/**
	 * The display writes into destination through its loaded start address. flushContent then
	 * copies that memory back into the Java array, and it runs even when reading was refused.
	 */
	public static void getARGB(byte[] image, int[] destination, int offset_dest, int stride, int x, int y, int width, int height) {
		MemoryRange destinationData = NativeImageLoader.load(destination);
		synchronized (LLUIDisplay.Instance) {
			SMicroUIImageWrapper wrapper = mapSMicroUIImageWrapper(image);
			if(wrapper.requestReading() && !LLUIDisplay.Instance.isCustomFormat(wrapper.getFormat())) {
				wrapper = getSource(wrapper);
				getDisplaySystem().getARGB(wrapper.getSMicroUIImage(), 
											destinationData.getStart(), 
											offset_dest, 
											stride, 
											x, 
											y, 
											width, 
											height);
			}
		}
		// Flush destination content.
		flushContent(destination);
		NativeImageLoader.release(destination);
	}

	/**
	 * Converts a color into the display's form under the lock.
	 */
	public static int getDisplayColor(int color) {
		synchronized (LLUIDisplay.Instance) {
			return getDisplaySystem().getDisplayColor(color);
		}
	}
	
	/**
	 * Each clip method changes the context and marks it changed. Only a context that is the LCD
	 * also tells the display about the new clip.
	 */
	public static void resetClip(byte[] gc) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphics = mapSMicroUIGraphicsContextWrapper(gc);
			SMicroUIGraphicsContext bitmap = graphics.getSMicroUIGraphicsContext();
			SMicroUIGraphicsContext.resetClip(bitmap);
			SMicroUIGraphicsContext.notifyContextChanged(bitmap);
			if(graphics.isLCD()) {
				getDisplaySystem().notifyNewClip();
			}
		}
	}
	
	public static void setClip(byte[] gc, int x, int y, int width, int height) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphics = mapSMicroUIGraphicsContextWrapper(gc);
			SMicroUIGraphicsContext bitmap = graphics.getSMicroUIGraphicsContext();
			// clipToImage replaces the clip with the given rectangle, while intersectClip below
			// uses clipToSurface.
			SMicroUIGraphicsContext.clipToImage(bitmap, x, y, width, height);
			SMicroUIGraphicsContext.notifyContextChanged(bitmap);
			if(graphics.isLCD()) {
				getDisplaySystem().notifyNewClip();
			}
		}
	}

	/**
	 * The display is notified for any context here, not only the LCD, unlike the clip methods.
	 */
	public static void notifyDrawingRegion(byte[] gc) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphics = mapSMicroUIGraphicsContextWrapper(gc);
			getDisplaySystem().notifyDrawingRegion();
			SMicroUIGraphicsContext bitmap = graphics.getSMicroUIGraphicsContext();
			SMicroUIGraphicsContext.notifyContextChanged(bitmap);
		}
	}
	
	public static void intersectClip(byte[] gc, int x, int y, int width, int height) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphics = mapSMicroUIGraphicsContextWrapper(gc);
			SMicroUIGraphicsContext bitmap = graphics.getSMicroUIGraphicsContext();
			SMicroUIGraphicsContext.clipToSurface(bitmap, x, y, width, height);
			SMicroUIGraphicsContext.notifyContextChanged(bitmap);
			if(graphics.isLCD()) {
				getDisplaySystem().notifyNewClip();
			}
		}
	}
	
	/**
	 * The wrapper itself sets the color, with no separate notifyContextChanged call as the other
	 * setters make.
	 */
	public static void setForegroundColor(byte[] gc, int color) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphics = mapSMicroUIGraphicsContextWrapper(gc);
			graphics.setMicroUIColor(color);
		}
	}
	
	public static void setBackgroundColor(byte[] gc, int color, boolean alpha) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphics = mapSMicroUIGraphicsContextWrapper(gc);
			SMicroUIGraphicsContext bitmap = graphics.getSMicroUIGraphicsContext();
			SMicroUIGraphicsContext.setBackgroundColor(bitmap, color, alpha);
			SMicroUIGraphicsContext.notifyContextChanged(bitmap);
		}
	}
	
	public static void setEllipsis(byte[] gc, int width) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphics = mapSMicroUIGraphicsContextWrapper(gc);
			SMicroUIGraphicsContext bitmap = graphics.getSMicroUIGraphicsContext();	
			SMicroUIGraphicsContext.setEllipsisWidth(bitmap, width);
			SMicroUIGraphicsContext.notifyContextChanged(bitmap);
		}
	}
	
	/**
	 * Reads the drawing log flags of the mapped context and clears them in one locked step.
	 */
	public static int getAndClearDrawingLogFlags(byte[] gc) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphics = mapSMicroUIGraphicsContextWrapper(gc);
			return graphics.getAndClearDrawingLogFlags();
		}
	}
	
	/**
	 * Views len bytes from offset through the MemoryReader. Unlike the char ranges, the end here
	 * is start + offset + len, not minus one. A raw load is tried first, and only a result of -3
	 * falls back to decoding with loadImage. Either way the image state is flushed into image
	 * before the array is released.
	 */
	public static int loadImageFromBytes(byte[] imageBytes, int offset, int len, int format, byte[] image) {
		refreshContent(imageBytes, offset, len);
		int start = NativeImageLoader.load(imageBytes).getStart();
		MemoryRange data = new MemoryRange(start + offset, start + offset + len, MemoryReader.getInstance());
		// IMAGE_INTERNAL maps to -128; any other format is narrowed to a byte.
		byte imageFormat = (format == IMAGE_INTERNAL) ? (byte)-128 : (byte)format;
		int retval;
	    synchronized (LLUIDisplay.Instance) {
	        SMicroUIImageWrapper wrapper = mapSMicroUIImageWrapper(image); 
	        retval = getDisplaySystem().loadRAWImage(data, len, false, true, imageFormat, wrapper.getSMicroUIImage());
	        if(retval == -3) {
	        	retval = getDisplaySystem().loadImage(data, len, imageFormat, wrapper.getSMicroUIImage());
	        }
	        wrapper.flush();	        
	        NativeImageLoader.release(imageBytes);
	    }
		return retval;
	}
	
	/**
	 * The path is built from the first len bytes with the platform default charset. useName picks
	 * the decoding path (true) or the raw path (false); unused1 and hasHeader are ignored.
	 */
	public static int loadImageFromPath(byte[] pathBytes, int len, boolean useName, boolean unused1, boolean hasHeader, int format, byte[] handlerImage) {
		refreshContent(pathBytes, 0, len);
		String path = new String(pathBytes, 0, len);
		byte imageFormat = (format == IMAGE_INTERNAL) ? (byte)-128 : (byte)format;
		return useName == false ? loadRawImageFromResource(path, imageFormat, handlerImage) : 
				loadImageFromResource(path, imageFormat, handlerImage);
	}
	
	/**
	 * With an unknown format (-128) a cached entry for the same path is copied into handlerImage
	 * and 0 returned, without reading the resource again. A missing resource gives -4, and a null
	 * handle returns 0 once the resource is found.
	 */
	private static int loadRawImageFromResource(String path, byte format, byte[] handlerImage) {
		if(-128 == format) {
			ResourceImage entry = findCacheEntry(path);
			if(entry != null) {
				if(handlerImage != null) {
					synchronized(LLUIDisplay.Instance) {
						entry.copyContentTo(handlerImage);
						flushContent(handlerImage);			
					}
				}
				return 0;
			}
		}
		
		byte[] imageRawData = HIL.getInstance().getResourceContent(path);
		if (imageRawData == null) {
			return -4;
		} else if (handlerImage == null) {
			return 0;
		}

		MemoryRange imageData = NativeImageLoader.load(imageRawData);
		int retval;		
		synchronized(LLUIDisplay.Instance) {
			SMicroUIImageWrapper image = mapSMicroUIImageWrapper(handlerImage);
			boolean imageFormatKnown = -128 != format;
			// imageFormatKnown tells the raw loader whether to trust the format byte or work it
			// out from the data.
			retval =  getDisplaySystem().loadRAWImage(imageData, imageRawData.length, false, imageFormatKnown, format, image.getSMicroUIImage());				
			if(retval >= 0 && !imageFormatKnown) {
				//cache the loaded image so that later loads of the same path reuse it
				int imageId = SMicroUIImage.getImageId(image.getSMicroUIImage());
				// The registry entry's provider is swapped for a ResourceImage, so the image is
				// served from the cached resource and findCacheEntry can find it by path.
				ImageFrame imageEntry = ImageRegistry.getEntry(imageId);
				ResourceImage provider = new ResourceImage(path, handlerImage, imageEntry.getImage());
				imageEntry.swapImageProvider(provider);
				imageEntries.put(imageId, provider);
			}
			image.flush();
		}
		// The resource array is released after the lock, on success and on failure.
		NativeImageLoader.release(imageRawData);
		return retval;
	}
	
	/**
	 * Always decodes with loadImage and caches nothing, so each call reads the resource again. It
	 * returns -4 when the resource is missing and 0 for a null handle.
	 */
	private static int loadImageFromResource(String path, byte format, byte[] handlerImage) {
		byte[] imageRawData = HIL.getInstance().getResourceContent(path); 
		if (imageRawData == null) {
			return -4;
		} else if (handlerImage == null) {
			return 0;
		}
		
		MemoryRange imageData = NativeImageLoader.load(imageRawData);
		int retval;
		synchronized (LLUIDisplay.Instance) {
			SMicroUIImageWrapper wrapper = mapSMicroUIImageWrapper(handlerImage); 
			retval = getDisplaySystem().loadImage(imageData, imageRawData.length, format, wrapper.getSMicroUIImage());
			wrapper.flush();
		}
		NativeImageLoader.release(imageRawData);
		return retval;
	}

	public static int loadImageFromMIS(InputStream stream, int size, int[] imageParams, byte[] image) {
		throw new RuntimeException();
	}

	/**
	 * src is mapped through the graphics context wrapper and dest through the image wrapper, so
	 * the two shared objects hold both mappings at once. A closed side returns NO_ERROR without
	 * converting or flushing.
	 */
	public static int convertImage(byte[] src, int x, int y, int width, int height, byte format, byte[] dest) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIImageWrapper srcWrapper = mapSMicroUIGraphicsContextWrapper(src);
			SMicroUIImageWrapper destWrapper = mapSMicroUIImageWrapper(dest);
			if(srcWrapper.isClosed() || destWrapper.isClosed()) {
				return NO_ERROR;
			}
			int retval = getDisplaySystem().convertImage(srcWrapper.getSMicroUIImage(), x, y, width, height, format, destWrapper.getSMicroUIImage());
			srcWrapper.flush();
			destWrapper.flush();
			return retval;
		}
	}
	
	/**
	 * A closed context reports false without asking the display.
	 */
	public static boolean isTransparent(byte[] gc) {
		synchronized (LLUIDisplay.Instance) {
			SMicroUIGraphicsContextWrapper graphics = mapSMicroUIGraphicsContextWrapper(gc);	
			if(graphics.isClosed()) {
				return false;
			} else {
				return getDisplaySystem().isTransparent(graphics.getSMicroUIGraphicsContext());
			}
		}
	}
	
	/**
	 * The path takes len - 1 bytes, leaving out the last byte of the handle. A missing resource
	 * gives -4. On success the font gets id ++lastFontId, that id is written at FONT_ID_OFFSET of
	 * handlerData and flushed back, and romFont stays loaded because the map keeps its range. On
	 * failure romFont is released. handlerData is released in both cases.
	 */
	public static int addInternalFont(byte[] handlerFont, int len, byte[] handlerData) {
		refreshContent(handlerFont, 0, len);
		String resourcePath = new String(handlerFont, 0, len - 1);
		byte[] romFont = HIL.getInstance().getResourceContent(resourcePath);
		if(romFont == null) {
			return -4;
		}
		MemoryRange romData = NativeImageLoader.load(romFont);
		MemoryRange dataParam = NativeImageLoader.load(handlerData);
		int retval;
		synchronized (LLUIDisplay.Instance) {
			retval = getDisplaySystem().fillFontData(romData, new NativeFont(dataParam.getStart()));
		}
		if (retval == NO_ERROR) {
			fonts.put(++lastFontId, romData);
			dataParam.writeInt(dataParam.getStart() + FONT_ID_OFFSET, lastFontId);
			flushContent(handlerData);
		} else {
			NativeImageLoader.release(romFont);
		}
		NativeImageLoader.release(handlerData);
		return retval;
	}

	/**
	 * Always 0; the lock adds only ordering with the other calls.
	 */
	public static int getExternalFontHeaderSize() {
		synchronized (LLUIDisplay.Instance) {
			return 0;
		}
	}

	/**
	 * runtime is ignored. Storing null makes findFont return null for this id, so the draw calls
	 * then answer -6.
	 */
	public static void closeFont(int fontId, boolean runtime) {
		synchronized (LLUIDisplay.Instance) {
			fonts.put(fontId, null);
		}
	}

	/**
	 * The font range is looked up before the lock. The descriptor is filled in memory, flushed
	 * back into handlerDescriptor, and the display's height is returned.
	 */
	public static int getFontDescriptor(int fontId, byte[] handlerDescriptor, boolean setFlags) {
		MemoryRange fontData = (MemoryRange)fonts.get(fontId);
		synchronized (LLUIDisplay.Instance) {
			MemoryRange descriptorData = NativeImageLoader.load(handlerDescriptor);
			int height = getDisplaySystem().getFontDescriptor(fontData, descriptorData);
			flushContent(handlerDescriptor);
			NativeImageLoader.release(handlerDescriptor);
			return height;
		}
	}
	
	/**
	 * After the display fills the ids, every entry of fontIds, not just the first size entries, is
	 * put into native order before flushing. It returns size, the count the display reported.
	 */
	public static int getFontIdentifiers(byte[] fontHandle, int[] fontIds) {
		MemoryRange data = findFont(fontHandle);
		if(data == null) {
			return -6;
		}
		synchronized (LLUIDisplay.Instance) {
			MemoryRange fontIdsData = NativeImageLoader.load(fontIds);
			int size = getDisplaySystem().getFontIdentifiers(data, fontIdsData);
			for(int index = fontIds.length; --index >= 0;) {
				fontIds[index] = BitUtil.toNativeOrder(fontIds[index]);
			}
			flushContent(fontIds);
			NativeImageLoader.release(fontIds);
			return size;
		}
	}
	
	/**
	 * Uses the same two-bytes-per-char range as drawChars and returns the display's width; the pos
	 * argument is not used.
	 */
	public static int charsWidth(byte[] fontHandle, char[] str, int offset, int length, int[] pos) {
		MemoryRange fontData = findFont(fontHandle);
		if(fontData == null) {
			return -6;
		}
		refreshContent(str, offset, length);
		MemoryRange strData = NativeImageLoader.loadChars(str);
		int startIndex = strData.getStart() + offset * 2;	
		synchronized (LLUIDisplay.Instance) {
			int size = getDisplaySystem().stringWidth(fontData,
									 new MemoryRange(startIndex, 
											startIndex + length * 2 - 1, 
									 		strData), 
									 length, null);
			NativeImageLoader.releaseChars(str);
			return size;
		}
	}

	public static LcdDisplayExtended getDisplaySystem() {
		return displaySystem;
	}
	
	public static boolean refreshContent(byte[] context) {
		return refreshContent(context, 0, context.length);
	}
	
	/**
	 * Picks the immortal or the ordinary refresh depending on where the array lives, and returns
	 * that choice so a caller can hand it to the matching flushContent overload.
	 */
	public static boolean refreshContent(byte[] context, int startIndex, int length) {
		NativeInterface nativeInterface = HIL.getInstance();
		boolean isImmortal = nativeInterface.isImmortal(context);
		if(isImmortal) {
			nativeInterface.refreshImmortalContent(context, startIndex, length);
		} else {
			nativeInterface.refreshContent(context, startIndex, length);
		}
		return isImmortal;
	}
	
	public static boolean refreshContent(char[] context) {
		return refreshContent(context, 0, context.length);
	}
	
	public static boolean refreshContent(char[] context, int startIndex, int length) {
		NativeInterface nativeInterface = HIL.getInstance();
		boolean isImmortal = nativeInterface.isImmortal(context);
		if(isImmortal) {
			nativeInterface.refreshImmortalContent(context, startIndex, length);
		} else {
			nativeInterface.refreshContent(context, startIndex, length);
		}
		return isImmortal;
	}
	
	/**
	 * Unlike the byte and char overloads, the int version always refreshes the whole array.
	 */
	public static boolean refreshContent(int[] context) {
		NativeInterface nativeInterface = HIL.getInstance();
		boolean isImmortal = nativeInterface.isImmortal(context);
		if(isImmortal) {
			nativeInterface.refreshImmortalContent(context);
		} else {
			nativeInterface.refreshContent(context);
		}
		return isImmortal;
	}
	
	/**
	 * The one-argument forms ask HIL whether the array is immortal; the boolean forms let a caller
	 * reuse the answer from refreshContent.
	 */
	public static void flushContent(int[] context) {
		flushContent(context, HIL.getInstance().isImmortal(context));
	}
	
	public static void flushContent(int[] context, boolean isImmortal) {
		NativeInterface nativeInterface = HIL.getInstance();
		if(isImmortal) {
			nativeInterface.flushImmortalContent(context);
		} else {
			nativeInterface.flushContent(context);
		}
	}
	
	public static void flushContent(byte[] context) {
		flushContent(context, HIL.getInstance().isImmortal(context));
	}
	
	public static void flushContent(byte[] context, boolean isImmortal) {
		NativeInterface nativeInterface = HIL.getInstance();
		if(isImmortal) {
			nativeInterface.flushImmortalContent(context);
		} else {
			nativeInterface.flushContent(context);
		}
	}
	
	/**
	 * Ignores gc and returns the shared wrapper as last mapped.
	 */
	public static SMicroUIGraphicsContextWrapper getSMicroUIGraphicsContextWrapper(byte[] gc) {
		return graphicsContextWrapper;
	}
	
	/**
	 * Re-points the shared wrapper at gc, replacing the previous mapping; callers do this inside
	 * the LLUIDisplay.Instance lock.
	 */
	public static SMicroUIGraphicsContextWrapper mapSMicroUIGraphicsContextWrapper(byte[] gc) {
		graphicsContextWrapper.map(gc);
		return graphicsContextWrapper;
	}
	
	/**
	 * Only the shared wrapper's current context is written back; a change to any other context
	 * does nothing here.
	 */
	public static void notifySMicroUIGraphicsContextChanged(SMicroUIGraphicsContext graphicContext) {
		//flush the cached wrapper when it maps the changed graphic context
		if(graphicsContextWrapper.getSMicroUIGraphicsContext() == graphicContext) {
			graphicsContextWrapper.flush();
		}
	}
	
	public static SMicroUIImageWrapper mapSMicroUIImageWrapper(byte[] image) {
		imageWrapper.map(image);
		return imageWrapper;
	}
	
	/**
	 * An LCD image is served from the front buffer wrapper only when the display reads from its
	 * front buffer and the two buffers differ. In every other case the argument itself is cast and
	 * returned, so it must be an SMicroUIImageWrapper.
	 */
	public static SMicroUIImageWrapper getSource(MicroUIImage image) {
		if (image.isLCD()) {
			LcdDisplayExtended display = getDisplaySystem();
			if (display.readInFrontBuffer() && display.getBackBuffer() != display.getFrontBuffer()) {
				return frontBufferWrapper;
			}
		}
		return (SMicroUIImageWrapper)image;
	}
	
	public static SoftwareDrawer getSoftwareDrawer() {
		return softwareDrawer;
	}
	

	/**
	 * Linear scan returning the first entry that matches the path, in HashMap order; null when
	 * none matches.
	 */
	private static ResourceImage findCacheEntry(String path) {
		for(Iterator iter = imageEntries.values().iterator(); iter.hasNext();) {
			ResourceImage entry = (ResourceImage)iter.next();
			if(entry.matchesResource(path)) {
				return entry;
			}
		}
		return null;
	}
}
