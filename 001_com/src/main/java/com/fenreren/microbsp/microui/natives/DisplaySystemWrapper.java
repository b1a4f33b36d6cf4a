package com.fenreren.microbsp.microui.natives;

import com.fenreren.graphics.SMicroUIGraphicsContext;
import com.fenreren.graphics.SMicroUIImage;
import com.fenreren.graphics.GraphicsEngine;
import com.fenreren.graphics.ClipHelper;
import com.fenreren.render.image.ImageRegistry;
import com.fenreren.graphics.image.converter.AlphaConverter;
import com.fenreren.graphics.image.converter.A8Converter;
import com.fenreren.graphics.image.converter.Ac11Converter;
import com.fenreren.graphics.image.converter.Ac22Converter;
import com.fenreren.graphics.image.converter.Ac44Converter;
import com.fenreren.graphics.image.converter.Argb1555Converter;
import com.fenreren.graphics.image.converter.Premultiplied1555Converter;
import com.fenreren.graphics.image.converter.Argb4444Converter;
import com.fenreren.graphics.image.converter.Premultiplied4444Converter;
import com.fenreren.graphics.image.converter.Argb8888Converter;
import com.fenreren.graphics.image.converter.PremultipliedConverter;
import com.fenreren.graphics.image.converter.GrayConverter;
import com.fenreren.graphics.image.converter.FormatConverter;
import com.fenreren.graphics.image.converter.Rgb888Converter;
import com.fenreren.graphics.image.converter.Rgb565Converter;

import ej.microui.display.BufferedImageProvider;
import ej.microui.display.DisplayDrawer;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.MicroUIGraphicsContext;
import ej.microui.display.MicroUIImage;
import ej.microui.display.MicroUIImageFormat;
import ej.microui.display.UIDrawing;
import ej.microui.display.UIImageDrawing;
import ej.microui.event.EventQueue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements LLUIDisplay by keeping per-format registries of drawers, image drawers and buffered
 * image providers, and otherwise delegates to NSystemDisplay and the GraphicsEngine it returns.
 */
public class DisplaySystemWrapper implements LLUIDisplay {

	private static final int eventTypeShift  = 24;
	private static final int displayEventFlag= 8 ;
	static final int keyEventType            = 8 ;
	static final int penEventType            = 9 ;
	static final int flushEventType          = 11;
	static final int timerEventType          = 13;
	static final int renderEventType         = 14;

	private final Map 					uiDrawers				= new HashMap();
	private final Map 					uiImageDrawers 			= new HashMap();
	private final Map 					bufferedImageProviders 	= new HashMap();

	//The following upcalls will usually be performed before the initialization of the display, 
	//so store all the provides in temporary providers, and register them in the display
	//when the display is initialized.
	private final List pendingUIDrawers 			= new ArrayList();
	private final List pendingUIImageDrawers 		= new ArrayList();
	private final List pendingBufferedImageProviders= new ArrayList();
	
	@Override //required by Display interface
	public UIDrawing getUIDrawerSoftware() {
		return NSystemDisplay.getSoftwareDrawer();
	}
	
	@Override //required by Display interface
	public MicroUIGraphicsContext mapMicroUIGraphicsContext(byte[] bytes){
		return NSystemDisplay.mapSMicroUIGraphicsContextWrapper(bytes);
	}

	@Override //required by Display interface
	public MicroUIImage mapMicroUIImage(byte[] bytes){
		return NSystemDisplay.mapSMicroUIImageWrapper(bytes);
	}

	@Override //required by Display interface
	public MicroUIGraphicsContext newMicroUIGraphicsContext(byte[] bytes){
		return NSystemDisplay.IceteaMemoryManager.newMicroUIGraphicsContext(bytes);
	}

	@Override //required by Display interface
	public MicroUIImage newMicroUIImage(byte[] bytes){
		return NSystemDisplay.IceteaMemoryManager.newMicroUIImage(bytes);
	}

	@Override //required by Display interface
	public MicroUIImage getSource(MicroUIImage image){
		return NSystemDisplay.getSource(image);
	}

	@Override //required by Display interface
	public void requestFlush() {
		addDisplayEvent(flushEventType);
	}
	
	@Override //required by Display interface
	public void requestRender() {
		addDisplayEvent(renderEventType);
	}
	
	public static void addDisplayEvent(int eventType) {
		// The display flag is OR-ed into the type before the shift, so flushEventType 11 gives
		// (8|11)=11, and 11<<24 = 0x0B000000; types must fit in the top byte.
		getEventQueue().enqueudEvent((displayEventFlag | eventType) << eventTypeShift);
	}
	
	public static EventQueue getEventQueue() {
		return EventQueue.get();
	}

	@Override //required by Display interface
	public int convertARGBColorToColorToDraw(int color) {
		return getDisplaySystem().argbColorToAvailableColor(color);
	}

	@Override //required by Display interface
	public void convertRegion(MicroUIImage img, int x, int y, int w, int h) {
		final FormatConverter converter;

		// Unknown format codes return without touching the image, so a format with no converter is
		// left unquantized.
		switch (ImageRegistry.fromMicroUIFormat(img.getFormat())) {
		case 2 : converter = new Argb8888Converter ();break;
		case 3 : converter = new Rgb888Converter ();break;
		case 18: converter = new Ac11Converter ();break;
		case 17: converter = new Ac22Converter ();break;
		case 16: converter = new Ac44Converter ();break;
		case 24: converter = new PremultipliedConverter ();break;
		case 8 : converter = new A8Converter ();break;
		case 7 : converter = new AlphaConverter(4);break;
		case 13: converter = new GrayConverter (4);break;
		case 14: converter = new GrayConverter (2);break;
		case 15: converter = new GrayConverter (1);break;
		case 11: converter = new AlphaConverter(2);break;
		case 12: converter = new AlphaConverter(1);break;
		case 0 : converter = new Rgb888Converter ();break;
		case 4 : converter = new Rgb565Converter ();break;
		case 5 : converter = new Argb1555Converter ();break;
		case 6 : converter = new Argb4444Converter ();break;
		case 25: converter = new Premultiplied1555Converter ();break;
		case 26: converter = new Premultiplied4444Converter ();break;
		default: return;
		}

		final int endX = x + w;
		final int endY = y + h;

		final int minX, minY, maxX, maxY;
		// Clamp the region to the image bounds; a negative or oversized region yields an empty
		// loop instead of an out-of-range getRGB.
		minX = Math.max(x, 0);
		minY = Math.max(y, 0);
		maxX = Math.min(endX, img.getWidth());
		maxY = Math.min(endY, img.getHeight());

		// The raw image must be a java.awt BufferedImage, otherwise this cast throws
		// ClassCastException.
		BufferedImage buffer = (BufferedImage) img.getImage().getRAWImage();

		int rgb;
		for (int px = minX; px < maxX; ++px) {
			for (int py = minY; py < maxY; ++py) {
				// round-trip the pixel through the image format
				rgb = converter.fromARGB(buffer.getRGB(px, py));
				rgb = converter.toARGB(rgb);
				buffer.setRGB(px, py, rgb);
			}
		}
	}

	@Override //required by Display interface
	public int blend(int over, int under, int alpha) {
		return ClipHelper.blend(over, under, alpha);
	}

	@Override //required by Display interface
	public int getDisplayPixelDepth(){
		return getDisplaySystem().getNbBitsPerPixel();
	}

	@Override //required by Display interface
	public MicroUIImageFormat getDisplayFormat() {
		//explicit declaration of map getDisplaySystem().getFormat() to MicroUIImageFormat
		return ImageRegistry.toMicroUIFormat(getDisplaySystem().getFormat());
	}

	@Override //required by Display interface
	public boolean isDisplayFormat(MicroUIImageFormat microUIFormat){
		//translate from microUI to the engine's format
		int imageFormat = ImageRegistry.fromMicroUIFormat(microUIFormat);
		//return true if equal to Display format
		return getDisplaySystem().getFormat() == imageFormat;
	}

	@Override //required by Display interface
	public boolean isCustomFormat(MicroUIImageFormat microUIFormat){
		//translate from microUI to the engine's format
		int imageFormat = ImageRegistry.fromMicroUIFormat(microUIFormat);
		return ClipHelper.isCustomFormat(imageFormat);
	}

	public static SMicroUIImage getImage(MicroUIImage image) {
		return ((SMicroUIImageWrapper)image).getSMicroUIImage();
	}

	public static SMicroUIGraphicsContext getGraphicsContext(MicroUIGraphicsContext gc) {
		return  ((SMicroUIGraphicsContextWrapper)gc).getSMicroUIGraphicsContext();
	}

	public static GraphicsEngine getDisplaySystem() {
		return NSystemDisplay.getDisplaySystem();
	}

	/**
	 * Returns the format of converted {@link MicroUIGraphicsContext} and {@link MicroUIImage}s.
	 * (a {@link MicroUIGraphicsContext} or {@link MicroUIImage} which is converted to a DisplayFormat has the same format as the display.
	 */
	private static MicroUIImageFormat normalizeFormat(MicroUIImageFormat format) {
		//replace format that is a DisplayFormat by MicroUIImageFormat.MICROUI_IMAGE_FORMAT_DISPLAY
		return LLUIDisplay.Instance.isDisplayFormat(format) ? MicroUIImageFormat.MICROUI_IMAGE_FORMAT_DISPLAY : format;
	}

	@Override //required by Display interface
	public void registerUIDrawer(UIDrawing drawer){
		// Before the display system exists, isDisplayFormat cannot be evaluated, so the drawer is
		// queued for registerPendingDrawers instead of being keyed now.
		if(getDisplaySystem() == null){
			pendingUIDrawers.add(drawer);
		}else{
			// A later drawer for the same normalized format replaces the earlier one.
			uiDrawers.put(normalizeFormat(drawer.handledFormat()), drawer);
		}
	}

	@Override //required by Display interface
	public void unregisterUIDrawer(MicroUIImageFormat format){
		uiDrawers.remove(normalizeFormat(format));
	}

	@Override //required by Display interface
	public UIDrawing getUIDrawer(MicroUIGraphicsContext gc){
		return getUIDrawer(gc.getFormat());
	}

	@Override //required by Display interface
	/**For a not registered format, a DisplayDrawer is created for the display format, the fallbackUIDrawer is used otherwise */
	public UIDrawing getUIDrawer(MicroUIImageFormat microUIFormat){
		// Lookup order: registered drawer, then a lazily created DisplayDrawer for the display
		// format, else the shared software fallback.
		UIDrawing uiDrawer = getRegisteredUIDrawer(microUIFormat);
		if(uiDrawer!=null){
			return uiDrawer;
		}
	
		//convert DisplayImageformat into DisplayFormat if isDisplaySystemFormat
		MicroUIImageFormat normalizedFormat = normalizeFormat(microUIFormat);
		if(normalizedFormat == MicroUIImageFormat.MICROUI_IMAGE_FORMAT_DISPLAY){
			uiDrawer = new DisplayDrawer();
			// Cached so later calls for the display format return the same DisplayDrawer instead
			// of creating a new one each time.
			uiDrawers.put(MicroUIImageFormat.MICROUI_IMAGE_FORMAT_DISPLAY, uiDrawer);
			return uiDrawer;
		}else{
			return fallbackUIDrawer;
		}
	}

	

	public UIDrawing getRegisteredUIDrawer(MicroUIImageFormat microUIFormat){
		//convert DisplayImageformat into DisplayFormat if isDisplaySystemFormat
		return (UIDrawing) uiDrawers.get(normalizeFormat(microUIFormat));
	}

	@Override //required by Display interface
	public void registerUIImageDrawer(UIImageDrawing drawer){
		if(getDisplaySystem() == null){
			pendingUIImageDrawers.add(drawer);
		}else{
			uiImageDrawers.put(normalizeFormat(drawer.handledFormat()), drawer);
		}
	}

	@Override //required by Display interface
	/**Unregister UiImageDrawer */
	public void unregisterUIImageDrawer(MicroUIImageFormat microUIImageFormat){
		uiImageDrawers.remove(normalizeFormat(microUIImageFormat));
	}

	@Override //required by Display interface
	public UIImageDrawing getUIImageDrawer(MicroUIImage image){
		return getUIImageDrawer(image.getFormat());
	}

	@Override //required by Display interface
	public UIImageDrawing getUIImageDrawer(MicroUIImageFormat format){
		// Non-custom formats are performed by default UIImageDrawer
		if(!LLUIDisplay.Instance.isCustomFormat(format)) {
			return defaultUIImageDrawer;
		}

		UIImageDrawing uiImageDrawer = (UIImageDrawing) uiImageDrawers.get(normalizeFormat(format));
		if(uiImageDrawer != null) {
			return uiImageDrawer;
		}
		
		return fallbackUIImageDrawer;
	}

	@Override //required by Display interface
	public void registerBufferedImageProvider(BufferedImageProvider bufferedImageProvider){
		if(getDisplaySystem() == null){
			pendingBufferedImageProviders.add(bufferedImageProvider);
		}else{
			// A provider is stored under its format and also registered as both UIDrawer and
			// UIImageDrawer, so unregistering must remove all three entries.
			bufferedImageProviders.put(normalizeFormat(bufferedImageProvider.handledFormat()), bufferedImageProvider);
			registerUIDrawer(bufferedImageProvider);
			registerUIImageDrawer(bufferedImageProvider);
		}
	}

	@Override //required by Display interface
	public void unregisterBufferedImageProvider(MicroUIImageFormat microUIImageFormat){
		unregisterUIDrawer(microUIImageFormat);
		unregisterUIImageDrawer(microUIImageFormat);
		bufferedImageProviders.remove(normalizeFormat(microUIImageFormat));
	}

	@Override
	public BufferedImageProvider getBufferedImageProvider(MicroUIImageFormat format) {
		return (BufferedImageProvider) bufferedImageProviders.get(normalizeFormat(format));
	}
	
	//==========================================================================
	// Registering of pending drawers
	//==========================================================================
	
	/** 
	 * Registers the drawers (UIDrawers & UIImageDrawers) and buffered image providers
	 * stored while the display system was not available.
	 */
	void registerPendingDrawers() {
		Iterator itUIDrawers = pendingUIDrawers.iterator();
		while (itUIDrawers.hasNext()) {
			registerUIDrawer((UIDrawing) itUIDrawers.next());
		}
		Iterator itImageDrawers = pendingUIImageDrawers.iterator();
		while (itImageDrawers.hasNext()) {
			registerUIImageDrawer((UIImageDrawing) itImageDrawers.next());
		}
		// Providers are registered last, so for the same format they replace drawers registered
		// from the earlier lists.
		Iterator itBufferImageProviders = pendingBufferedImageProviders.iterator();
		while (itBufferImageProviders.hasNext()) {
			registerBufferedImageProvider((BufferedImageProvider) itBufferImageProviders.next());
		}
	}
	
	//==========================================================================
	// Default drawers
	//==========================================================================
	
	/**Drawers used when no drawer is registered for a format */
	private static final UIDrawing fallbackUIDrawer      = new SoftwareDrawer();
	private static final UIImageDrawing fallbackUIImageDrawer = new UIImageDrawing() {
		@Override
		public MicroUIImageFormat handledFormat() {
			return LLUIDisplay.Instance.getDisplayFormat();
		}
	};
	private static final UIImageDrawing defaultUIImageDrawer = new UIImageDrawing() {
		@Override
		public MicroUIImageFormat handledFormat() {
			return LLUIDisplay.Instance.getDisplayFormat();
		}
	};
}
