package com.fenreren.vm.heap;

import com.fenreren.microbsp.microui.natives.SMicroUIGraphicsContextWrapper;
import com.fenreren.microbsp.microui.natives.SMicroUIImageWrapper;

import ej.microui.display.MicroUIGraphicsContext;
import ej.microui.display.MicroUIImage;

/**
 * Maps the VM's arrays for the display: the arrays a wrapper stops mapping are given back, and the host gets
 * contexts and images of its own over an array.
 */
public class MemoryManager {

	/**
	 * The VM and the natives share one JVM, so its arrays never move: neither the platform state nor the shared
	 * wrappers need remapping.
	 *
	 * @param platformState         the VM's platform state
	 * @param synchronizedWrappers  the wrappers the natives share
	 */
	public MemoryManager(char[] platformState, SMicroUIImageWrapper[] synchronizedWrappers) {
	}

	/**
	 * Gives back an array a wrapper mapped until now.
	 */
	public void release(byte[] previouslyMapped) {
		// Loads are counted, so the array leaves the engine's memory only once it has been
		// released as often as it was loaded.
		NativeImageLoader.release(previouslyMapped);
	}

	/**
	 * @return a graphics context of the caller's own (not shared with the natives) over the array
	 */
	public MicroUIGraphicsContext newMicroUIGraphicsContext(byte[] gc) {
		// A fresh wrapper on each call, mapped before it is returned, so no two callers share one.
		SMicroUIGraphicsContextWrapper wrapper = new SMicroUIGraphicsContextWrapper();
		wrapper.map(gc);
		return wrapper;
	}

	/**
	 * @return an image of the caller's own (not shared with the natives) over the array
	 */
	public MicroUIImage newMicroUIImage(byte[] image) {
		SMicroUIImageWrapper wrapper = new SMicroUIImageWrapper();
		wrapper.map(image);
		return wrapper;
	}
}
