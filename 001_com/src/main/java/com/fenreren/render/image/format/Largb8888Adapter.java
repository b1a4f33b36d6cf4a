package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

/**
 * Format 10, LARGB8888: 8 bits per pixel, the index of an ARGB8888 colour in the image's colour table.
 */
public class Largb8888Adapter extends FormatAdapter
{
	public Largb8888Adapter(ImageFrame imageEntry)
	{
		super(imageEntry);
	}

	@Override
	public void loadData(byte[] raw, boolean littleEndian)
	{
		loadPixels(raw, littleEndian, 8);
	}

	/**
	 * @return the index of the table colour nearest to the given one
	 */
	@Override
	public int convertFromArgb(int argb)
	{
		int[] table = this.imageEntry.getSourceData();
		int nearest = 0;
		long nearestDistance = Long.MAX_VALUE;
		// The search runs downward and ties are taken with <=, so the lowest of equally near
		// indices wins. An empty table returns 0.
		for (int index = table.length; --index >= 0;)
		{
			int color = colorAt(index);
			long distance = 0;
			for (int shift = 0; shift < 32; shift += 8)
			{
				// Squared distance over all four bytes, alpha included. For example, 0xFF000000
				// against 0xFF0A0000 gives 10 × 10 = 100.
				long delta = ((color >>> shift) & 0xFF) - ((argb >>> shift) & 0xFF);
				distance += delta * delta;
			}
			if (distance <= nearestDistance)
			{
				nearest = index;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	@Override
	public void writePixel(int x, int y, int pixel)
	{
		drawPixel(x, y, colorAt(pixel));
	}

	protected int colorAt(int index)
	{
		return this.imageEntry.getSourceData()[index];
	}
}
