package com.fenreren.microbsp.microui.natives;

/**
 * Wrapper of the display's front buffer. It maps a copy of the display's graphics context made by the natives, not
 * a VM array, so the VM has no content to refresh or flush for it.
 */
public class FrontBufferImageWrapper extends SMicroUIImageWrapper {

	@Override
	protected boolean isImmortal(byte[] array) {
		// The front buffer copy is not a VM array, so it is never immortal.
		return false;
	}

	@Override
	public void flush() {
		// not a VM array: nothing to flush
	}
}
