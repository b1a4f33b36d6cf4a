/*
 * Wraps a caller-supplied raw image object, with its width, height and MicroUI format, behind the
 * front panel Image interface. The constructor fixes all four values, and the getters hand back
 * the dimensions and the raw object exactly as they were given.
 */
package com.fenreren.microbsp.microui;

import ej.fp.Image;
import ej.microui.display.MicroUIImageFormat;

public class CustomBufferedImage implements Image {
	private final int width;
	private final int height;
	private final MicroUIImageFormat format;
	/**
	 * Opaque to this class: no method looks inside it, and getRAWImage returns this same
	 * reference.
	 */
	private final Object rawImage;
	
	/**
	 * Values are stored without checks, so zero or negative sizes and a null raw image pass
	 * straight through to the getters.
	 */
	public CustomBufferedImage(int width, int height, MicroUIImageFormat format, Object rawImage){
		this.width = width;
		this.height = height;
		this.format = format;
		this.rawImage = rawImage;
	}
	
	@Override
	public int getWidth() {
		// Reports the constructor value, not a size measured from rawImage.
		return this.width;
	}

	@Override
	public int getHeight() {
		return this.height;
	}

	public void getPixels(int[] pixels) {
		
	}

	@Override
	public Object getRAWImage() {
		return rawImage;
	}

	@Override
	public int readPixel(int x, int y) {
		return 0;
	}

	@Override
	public void drawPixel(int x, int y, int color) {
		
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2, int color) {
		
	}

	public void drawRectangle(int x, int y, int width, int height, int color) {
		
	}

	@Override
	public void fillRectangle(int x, int y, int width, int height, int color) {
		
	}

	public void fillTransparentRectangle(int x, int y, int width, int height, int color) {
		
	}

	public void fillOval(int x, int y, int width, int height, int color) {
		
	}

	public void drawString(String string, int x, int y, int textColor, int backgroundColor) {
		
	}

	public void drawImage(Image image, int sourceX, int sourceY, int sourceWidth, int sourceHeight, int destX, int destY,
			int destWidth, int destHeight) {
		
	}

	public void drawTransparentImage(Image image, byte alpha, int sourceX, int sourceY, int sourceWidth, int sourceHeight,
			int destX, int destY, int destWidth, int destHeight) {
		
	}

	@Override
	public void crop(Image image) {
		
	}

	@Override
	public void setPixels(int[] pixels) {
		
	}

	public void setTransparentMode(boolean transparent) {
		
	}

	public Image getTransparentImage(byte alpha) {
		return null;
	}

	@Override
	public void dispose() {
		
	}

}
