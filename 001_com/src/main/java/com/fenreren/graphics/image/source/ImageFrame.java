/*
 * Holds one image frame: its format, index, an enable flag, a buffer handle and an optional colour
 * table, with the pixels coming from a swappable image source. The constructor wraps the given
 * image, and getImage asks the current source on each call, so swapImageProvider changes what
 * later calls return.
 */
package com.fenreren.graphics.image.source;

import com.fenreren.graphics.BufferRegistry;
import com.fenreren.render.image.ImageRegistry;

import ej.fp.Image;

public class ImageFrame {
	public final int frameIndex;
	private FPImageSource imageProvider;
	private int handle;
	private boolean enabled;
	private int[] sourceData;
	public final byte format;
	
	public ImageFrame(Image image, byte format, int frameIndex) {
		this.imageProvider = new WrappedImage(image);
		this.frameIndex = frameIndex;
		this.format = format;
		// -1 marks that no buffer handle is held; releaseHandle releases only a held one and
		// resets it, so calling it twice does nothing more.
		this.handle = -1;
		// Frames whose format has an alpha channel start disabled.
		this.enabled = ImageRegistry.hasAlphaChannel(format) == false;
	}
	
	public void setHandle(int handle) {
		this.handle = handle;
	}
	
	public void releaseHandle() {
		if(this.handle != -1) {
			BufferRegistry.release(this.handle);
			this.handle = -1;
		}
	}
	
	/**
	 * Keeps the colour table read with the image, for the format adapter that loads its pixels.
	 */
	public void setSourceData(int[] sourceData) {
		this.sourceData = sourceData;
	}
	
	public int[] getSourceData() {
		return this.sourceData;
	}
	
	public Image getImage() {
		return this.imageProvider.getFPImage();
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public Image getFrameImage(int frameNumber) {
		return getImage();
	}
	
	/**
	 * Returns the previous source so the caller can keep using its image.
	 */
	public FPImageSource swapImageProvider(FPImageSource newImageProvider) {
		final FPImageSource oldImageProvider = this.imageProvider;
		this.imageProvider = newImageProvider;
		return oldImageProvider;
	}
	
}
