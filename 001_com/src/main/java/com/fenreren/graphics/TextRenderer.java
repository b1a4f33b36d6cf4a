package com.fenreren.graphics;

import com.fenreren.graphics.font.NativeFont;
import runtime.core.FontData;

/**
 * Measures and draws text for the engine.
 */
public interface TextRenderer {

	int writeMetrics(FontData fontData, NativeFont nativeFont);

	int measureHorizontal(FontData fontData, FontData data);

	int measureVertical(FontData fontData, FontData data);

	int measureRun(FontData fontData, FontData data, int length, FontData fontData2);

	void drawGlyph(GraphicsEngine engine, FontData fontData, char character, SMicroUIGraphicsContext bitmap, int startIndex,
			int endIndex, int offset, int extent, float x, boolean y, int params, boolean flag, boolean flag2);

	void drawRun(GraphicsEngine engine, SMicroUIGraphicsContext bitmap, FontData fontData, int startIndex, int endIndex,
			FontData fontData2, int args, int textWidth, FontData fontData3);

	void drawScaledRun(GraphicsEngine engine, SMicroUIGraphicsContext bitmap, FontData fontData, int startIndex, int endIndex,
			FontData fontData2, int args, int textWidth, float x, float y, FontData fontData3);
}
