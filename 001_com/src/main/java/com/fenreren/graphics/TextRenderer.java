package com.fenreren.graphics;

import com.fenreren.graphics.font.NativeFont;
import runtime.core.MemoryRange;

/**
 * Measures and draws text for the engine.
 */
public interface TextRenderer {

	int writeMetrics(MemoryRange fontData, NativeFont nativeFont);

	int measureHorizontal(MemoryRange fontData, MemoryRange data);

	int measureVertical(MemoryRange fontData, MemoryRange data);

	int measureRun(MemoryRange fontData, MemoryRange data, int length, MemoryRange fontData2);

	void drawGlyph(GraphicsEngine engine, MemoryRange fontData, char character, SMicroUIGraphicsContext bitmap, int startIndex,
			int endIndex, int offset, int extent, float x, boolean y, int params, boolean flag, boolean flag2);

	void drawRun(GraphicsEngine engine, SMicroUIGraphicsContext bitmap, MemoryRange fontData, int startIndex, int endIndex,
			MemoryRange fontData2, int args, int textWidth, MemoryRange fontData3);

	void drawScaledRun(GraphicsEngine engine, SMicroUIGraphicsContext bitmap, MemoryRange fontData, int startIndex, int endIndex,
			MemoryRange fontData2, int args, int textWidth, float x, float y, MemoryRange fontData3);
}
