/*
 * Holds the image byte array mapped last and the high-level image object built from it. map stores
 * the new array and releases the one it replaces. It records whether the new array is immortal,
 * loads its image data and builds the object through createSMicroUIImage, a hook that subclasses
 * override. Every getter reads from that object, so all of them depend on a prior map call.
 */
package com.fenreren.microbsp.microui.natives;

import runtime.core.MemoryRange;

import com.fenreren.graphics.ClipHelper;
import com.fenreren.graphics.SMicroUIImage;
import com.fenreren.graphics.GraphicsEngine;
import com.fenreren.vm.heap.NativeImageLoader;
import com.fenreren.render.image.ImageRegistry;

import ej.fp.Image;
import ej.microui.display.MicroUIImage;
import ej.microui.display.MicroUIImageFormat;

/**
 * Mapping of MicroUIImage location to high level SMicroUIImage object.
 */
public class SMicroUIImageWrapper implements MicroUIImage {

	/**
	 * byte[] location of the MicroUIImage. 
	 */
	private byte[] imageBytes;

	/**
	 * SMicroUIImage object to get image properties. 
	 */
	private SMicroUIImage sMicroUIImage;

	private boolean immortal;

	public SMicroUIImage map(byte[] array) {
		// The old array is kept aside so it can be released after the new one is stored; on the
		// first mapping there is none to release.
		byte[] oldArray = this.imageBytes;
		this.imageBytes = array;
		if (oldArray != null) {
			NSystemDisplay.IceteaMemoryManager.release(oldArray);
		}
		// The result is kept for flush, which passes it back with the array.
		this.immortal = isImmortal(array);
		MemoryRange imageData = NativeImageLoader.load(array);
		// Subclasses override this hook to build a different kind of object from the same data.
		sMicroUIImage = createSMicroUIImage(imageData);
		return getSMicroUIImage();
	}

	protected boolean isImmortal(byte[] array) {
		// Returns whatever refreshContent reports for this array.
		return NSystemDisplay.refreshContent(array);
	}

	SMicroUIImage createSMicroUIImage(MemoryRange imageData) {
		return GraphicsEngine.getSMicroUIImage(imageData);
	}

	@Override
	public Image getImage() {
		// The image is found in the registry by the id stored in the mapped object.
		return ImageRegistry.getImage(getId());
	}

	@Override
	public Image getImage(int angle) {
		// Takes the frame for the given angle from the registry entry of this id.
		return ImageRegistry.getEntry(getId()).getFrameImage(angle);
	}

	@Override
	public boolean isLCD() {
		return ClipHelper.isLCD(this.sMicroUIImage);
	}

	@Override
	public boolean isClosed() {
		return ClipHelper.isClosed(this.sMicroUIImage);
	}

	/**
	 * return the currently mapped SMicroUIImage object.
	 * @return SMicroUIImage.
	 */
	public SMicroUIImage getSMicroUIImage() {
		return sMicroUIImage;
	}

	/**
	 * Flushes the content of the mapped byte[] through {@link NSystemDisplay}.
	 */
	public void flush() {
		NSystemDisplay.flushContent(imageBytes, immortal);
	}

	public int getId() {
		return SMicroUIImage.getImageId(this.sMicroUIImage);
	}

	@Override
	public int getWidth() {
		return SMicroUIImage.getWidth(this.sMicroUIImage);
	}

	@Override
	public int getHeight() {
		return SMicroUIImage.getHeight(this.sMicroUIImage);
	}

	@Override
	public MicroUIImageFormat getFormat() {
		return ImageRegistry.toMicroUIFormat(SMicroUIImage.getFormat(this.sMicroUIImage));
	}

	public byte[] getArray() {
		return imageBytes;
	}

	@Override
	public int readPixel(int x, int y) {
		return ClipHelper.readPixel(this.sMicroUIImage, x, y);
	}

	@Override
	public boolean requestReading() {
		// The display asks the display system for permission to read; any other image only needs
		// to be open.
		if (isLCD()) {
			return NSystemDisplay.getDisplaySystem().requestReading();
		} else {
			// Not the display: only check whether the image is closed.
			return !isClosed();
		}
	}

}
