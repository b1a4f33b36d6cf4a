package com.fenreren.graphics.scanline;

/**
 * Moves an EdgeEntry along its edge, one line up at a time, and gives the pixels the edge covers
 * on each line: those whose centre the edge passes within half a line (at least the pixel
 * nearest to it), clamped to the edge's end points.
 */
public class EdgeStepper {

	private static final int ONE = 1 << 16;
	private static final int HALF = ONE >> 1;

	/**
	 * Sets the edge from (x1, y1) to (x2, y2) on its first line, y1, which is greater than y2.
	 * joinX is where the edge goes on from on that line: x1, or the far end of the horizontal
	 * edge leading to it, which the edge then covers on that line.
	 */
	public static void init(final EdgeEntry edge, final int x1, final int y1, final int x2,
			final int y2, final int joinX) {
		// The state starts one below the line count, so an edge one line tall is on its last line
		// from the start.
		edge.setInt(0, y1 - y2 - 1);
		edge.setInt(4, x1);
		edge.setInt(8, x2);
		edge.setInt(12, y1 - y2);
		edge.setInt(16, 0);
		// Stored in 16.16, like the current x at 24.
		edge.setInt(32, joinX << 16);
		update(edge);
		// The first line's span is widened to reach joinX, so it also covers the horizontal edge
		// joined there.
		edge.setInt(20, Math.min(edge.getInt(20), joinX));
		edge.setInt(28, Math.max(edge.getInt(28), joinX));
	}

	/**
	 * Moves the edge to the next line, y - 1.
	 */
	public static void step(final EdgeEntry edge) {
		edge.setInt(0, edge.getInt(0) - 1);
		edge.setInt(16, edge.getInt(16) + 1);
		update(edge);
	}

	private static void update(final EdgeEntry edge) {
		final int x1 = edge.getInt(4);
		final int x2 = edge.getInt(8);
		final long lines = edge.getInt(12);
		final long dx = (long) (x2 - x1) << 16;
		// x is x1 + dx * stepped / lines in 16.16, computed in long so the product cannot
		// overflow; e.g. x1 0, x2 10, 4 lines, step 1 give 2.5 (163840).
		final int x = (int) (((long) x1 << 16) + ((dx * edge.getInt(16)) / lines));
		// half of the x distance the edge runs along one line
		final int half = (int) (Math.abs(dx) / (lines << 1));
		// Both ends round up and the right one then drops one pixel, so a span ending exactly on a
		// pixel boundary does not take the next pixel.
		int left = (x - half + ONE - 1) >> 16;
		int right = ((x + half + ONE - 1) >> 16) - 1;
		if (left > right) {
			// An empty span, as on a steep edge, falls back to the pixel nearest x.
			left = right = (x + HALF) >> 16;
		}
		// The span is clamped so it never leaves the edge's x range.
		edge.setInt(20, Math.max(left, Math.min(x1, x2)));
		edge.setInt(24, x);
		edge.setInt(28, Math.min(right, Math.max(x1, x2)));
	}
}
