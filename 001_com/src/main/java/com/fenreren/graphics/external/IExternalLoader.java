package com.fenreren.graphics.external;

import com.fenreren.graphics.font.GlyphDescriptor;
import com.fenreren.graphics.ExternalImageSource;
import runtime.core.MemoryRange;

/**
 * Loads images and fonts that live outside the application's resources. The platform registers one with
 * {@link runtime.core.Indirections} under the key "IExternalLoaderIndirection".
 */
public interface IExternalLoader {

	int loadImage(ExternalImageSource source, MemoryRange image, boolean b, boolean flipYAxis);

	int loadFont(ExternalImageSource source, MemoryRange font);

	MemoryRange getFontHeader(int location, boolean provideImageCorruptedIfInvalid);

	/**
	 * @return the external glyph's id, or a negative value when the glyph is not available
	 */
	int resolveGlyph(GlyphDescriptor descriptor, int glyphIndex);

	/**
	 * Reads size bytes at offset of the external resource into the buffer.
	 */
	void load(int externalId, int offset, int size);

	/**
	 * GlyphRenderer reads from the buffer's start after each load, so every load replaces what the
	 * one before put there.
	 */
	MemoryRange getBuffer();

	/**
	 * @return 0 when the bytes were copied
	 */
	int copy(int externalId, int offset, int size, MemoryRange destination);

	/**
	 * GlyphRenderer calls this only after a copy that did not return 0.
	 */
	void release(int externalId);
}
