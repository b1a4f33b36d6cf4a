/*
 * Interface through which the engine reads a font's metrics and tables into memory windows,
 * measures runs of characters, and draws one glyph or a run of them, plain or scaled, into a
 * graphics context.
 */
package com.fenreren.graphics;

import com.fenreren.graphics.font.NativeFont;
import runtime.core.MemoryRange;

/**
 * Measures and draws text for the engine.
 */
public interface TextRenderer {

	int writeMetrics(MemoryRange fontData, NativeFont nativeFont);

	int copyByteTable(MemoryRange fontData, MemoryRange destination);

	int copyIntTable(MemoryRange fontData, MemoryRange destination);

	int measureRun(MemoryRange fontData, MemoryRange chars, int length, MemoryRange glyphIndices);

	/**
	 * Unlike the run methods, draws a single character with its own colour, rotation point, angle,
	 * flip and clipping choice.
	 */
	void drawGlyph(GraphicsEngine engine, MemoryRange fontData, char character, SMicroUIGraphicsContext gc, int x,
			int y, int xRotation, int yRotation, float angle, boolean isNearestNeighbor, int color, boolean flipX, boolean clipped);

	void drawRun(GraphicsEngine engine, SMicroUIGraphicsContext gc, MemoryRange fontData, int x, int y,
			MemoryRange chars, int length, int textWidth, MemoryRange glyphIndices);

	/**
	 * Takes drawRun's arguments plus separate horizontal and vertical scale factors.
	 */
	void drawScaledRun(GraphicsEngine engine, SMicroUIGraphicsContext gc, MemoryRange fontData, int x, int y,
			MemoryRange chars, int length, int textWidth, float factorX, float factorY, MemoryRange glyphIndices);
}
