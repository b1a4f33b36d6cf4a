/*
 * Supplies the image of a named resource through a soft reference. When the reference is cleared
 * or its raw image is gone, it decodes the resource again into a temporary offscreen and keeps the
 * result. The constructor keeps its own copy of the given bytes, which copyContentTo copies back
 * out.
 */
package com.fenreren.graphics.image.source;

import runtime.core.MemoryRange;

import com.fenreren.graphics.GraphicsEngine;
import com.fenreren.graphics.SMicroUIImage;
import com.fenreren.render.image.ImageRegistry;
import com.fenreren.hil.HIL;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.vm.heap.NativeImageLoader;

import ej.fp.Image;

import java.lang.ref.SoftReference;

public class ResourceImage implements FPImageSource {
	
	private final byte[] content;
	private final String resourceName;
	private SoftReference imageRef;
	
	public ResourceImage(String resourceName, byte[] content, Image resourceImage) {
		super();
		this.resourceName = resourceName;
		this.imageRef = new SoftReference(resourceImage);
		final int length = content.length;
		this.content = new byte[length];
		System.arraycopy(content, 0, this.content, 0, length);
	}
	
	public boolean matchesResource(String resourceName) {
		return resourceName.equals(this.resourceName);
	}
	
	public void copyContentTo(byte[] dstBuffer) {
		// Copies dstBuffer.length bytes, so a buffer longer than the stored content makes
		// arraycopy throw IndexOutOfBoundsException.
		final int length = dstBuffer.length;
		System.arraycopy(this.content, 0, dstBuffer, 0, length);
	}
	
	// impl of FPImageSource
	
	public Image getFPImage() {
		Image resourceImage = (Image) this.imageRef.get();
		if((resourceImage == null) || (resourceImage.getRAWImage() == null)) {
			// the image has been collected: load the resource again
			byte[] scratchBuffer = new byte[this.content.length];
			// A scratch buffer the size of the content backs the temporary offscreen that receives
			// the decoded resource.
			SMicroUIImage resourceOffscreen = GraphicsEngine.getSMicroUIImage(NativeImageLoader.load(scratchBuffer));
			
			byte[] resourceBuffer = HIL.getInstance().getResourceContent(this.resourceName);
			MemoryRange resourceData = NativeImageLoader.load(resourceBuffer);
			NSystemDisplay.getDisplaySystem().loadRAWImage(resourceData, resourceBuffer.length, false, true, (byte) -128, resourceOffscreen);
			// Swapping null into the offscreen's registry entry takes its image out before the
			// offscreen is closed and both buffers are released.
			resourceImage = ImageRegistry.getEntry(SMicroUIImage.getImageId(resourceOffscreen)).swapImageProvider(null).getFPImage();
			this.imageRef = new SoftReference(resourceImage);
			NSystemDisplay.getDisplaySystem().closeOffScreen(resourceOffscreen);
			NativeImageLoader.release(scratchBuffer);
			NativeImageLoader.release(resourceBuffer);
		}
		
		return resourceImage;
	}
}
