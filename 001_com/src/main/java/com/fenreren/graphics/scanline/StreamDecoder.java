package com.fenreren.graphics.scanline;

import runtime.core.MemoryRange;
import runtime.core.MemoryReader;

import com.fenreren.graphics.SMicroUIGraphicsContext;
import com.fenreren.graphics.GraphicsEngine;
import com.fenreren.graphics.polygon.PolygonWorkspace;

/**
 * Fills a polygon, given as a list of points, with a scanline algorithm.
 */
public class StreamDecoder {

	/**
	 * Half of UPPER_BIAS, 50000, is the tolerance above an edge's x; LOWER_BIAS is the tolerance
	 * below it.
	 */
	public static final int UPPER_BIAS = 100000;
	private static final int LOWER_BIAS = 50000;

	/**
	 * Fills the polygon whose points are stored in the given memory.
	 * @param ge the graphics engine drawing the horizontal lines
	 * @param sd the destination
	 * @param fd the memory holding the points as x/y pairs of words
	 * @param length the number of words of the points
	 * @param fb the workspace created by createWorkspace
	 */
	public static void decodeBlock(GraphicsEngine ge, SMicroUIGraphicsContext sd, MemoryRange fd, int length, PolygonWorkspace fb) {

		// The count of words becomes a count of points; a single leftover word is ignored.
		length = length >> 1;
		if (length == 0) return;

		int nbsTrailerCons = fb.getInt(4);
		int consBase = fb.getInt(16);
		int nConsRecs = -1;

		//-------------------------------------------------------------------
		// PASS 1 : collect the edges, the point with the greater y first
		//-------------------------------------------------------------------
		int pointsBase = fd.getStart();
		int maxY;
		// Word 1 is the y of the first point.
		int minY = maxY = readWord(pointsBase, 1);
		// Points are walked from the last to the first, so each edge joins a point to the one
		// after it.
		int pointIndex = length << 1;
		int i = length;
		while (--i >= 0) {
			int nextIndex = pointIndex;
			if (pointIndex == length << 1) {
				// the last point is joined to the first one
				nextIndex = 0;
			}
			int y1 = readWord(pointsBase, pointIndex - 1);
			int x1 = readWord(pointsBase, pointIndex - 2);
			int x2 = readWord(pointsBase, nextIndex);
			int y2 = readWord(pointsBase, nextIndex + 1);
			pointIndex -= 2;
			// the point the edge starts from, and the way to its neighbour off this edge
			int start = y2 > y1 ? i + 1 : i;
			int away = y2 > y1 ? 1 : -1;
			if (minY > y1) minY = y1;
			if (maxY < y1) maxY = y1;
			// Endpoints are swapped so y1 is always the greater y, the line on which the edge
			// starts.
			if (y2 > y1) {
				int xtemp = x1;
				int ytemp = y1;
				x1 = x2;
				y1 = y2;
				x2 = xtemp;
				y2 = ytemp;
			}
			// horizontal edges are discarded
			if (y1 - y2 != 0) {
				// nConsRecs ends as the index of the last kept edge, -1 when every edge is
				// horizontal.
				nConsRecs++;
				// Where the outline comes down to the start along a horizontal edge, from an edge
				// that ends there, this edge goes on from that edge's end.
				int joinX = x1;
				int along = Math.floorMod(start + away, length);
				if (readWord(pointsBase, 2 * along + 1) == y1
						&& readWord(pointsBase, 2 * Math.floorMod(start + 2 * away, length) + 1) > y1) {
					joinX = readWord(pointsBase, 2 * along);
				}
				EdgeStepper.init(entryAt(nbsTrailerCons, nConsRecs), x1, y1, x2, y2, joinX);
				// The start y is stored beside the edge pointer so both can be sorted together.
				writeWord(consBase, nConsRecs, y1);
			}
		}

		//-------------------------------------------------------------------
		// PASS 2 : sort the edges by their greater y
		//-------------------------------------------------------------------
		sortPairs(consBase, 0, nConsRecs, nbsTrailerCons);

		//-------------------------------------------------------------------
		// PASS 3: Scanline algorithm
		//-------------------------------------------------------------------

		int nbsTrailerSpoke = fb.getInt(8);
		int spokeBasePos = fb.getInt(12);
		int nSpokes = -1;

		// Scan lines run from maxY down to minY; for ys 2 and 5 that is 4 lines.
		int lines = maxY - minY + 1;

		while (--lines >= 0) {
			int y = lines + minY; // for each scan line
			int nRedoneSpokes = nSpokes + 1;
			while (--nRedoneSpokes >= 0) {

				// move the active edge to the current line
				EdgeEntry ct = entryAt(nbsTrailerSpoke, nRedoneSpokes);
				// The state is read before stepping: a negative value removes the edge, 0 means it
				// may end here.
				int isToDelete = ct.getState();
				EdgeStepper.step(ct);

				if (isToDelete >= 0) {
					int xtemp = ct.getInt(24);
					writeWord(spokeBasePos, nRedoneSpokes, xtemp);

					if (isToDelete == 0) {
						// look for an edge starting near the same x on this line, or going on
						// from this edge's end
						int xbig = xtemp + UPPER_BIAS/2;
						// For x 100, the window for a matching new edge is -49900 to 50100.
						int xlow = xtemp - LOWER_BIAS;

						// Only edges starting on this line are checked, from the end of the sorted
						// list.
						for (int cons = nConsRecs; cons >= 0 && readWord(consBase, cons) == y; cons--) {
							EdgeEntry next = entryAt(nbsTrailerCons, cons);
							int xKeep = next.getInt(24);
							if ((xKeep >= xlow && xKeep <= xbig) || next.getInt(32) == xtemp) {
								// An edge ending where another goes on is dropped so the shared
								// vertex is not counted twice.
								isToDelete--;
								break;
							}
						}
					}
				}

				if (isToDelete < 0) {
					// delete
					if (nRedoneSpokes == nSpokes) {
						// Removing the last entry only clears its pointer.
						writeWord(nbsTrailerSpoke, nRedoneSpokes, 0);
					} else {
						// shift the following entries down by one
						writeEntry(nbsTrailerSpoke, nRedoneSpokes + 1, nbsTrailerSpoke, nRedoneSpokes, nSpokes - nRedoneSpokes);
						writeEntry(spokeBasePos, nRedoneSpokes + 1, spokeBasePos, nRedoneSpokes, nSpokes - nRedoneSpokes);
					}
					nSpokes--;
				}
			}

			// activate the edges starting on this line
			for (; nConsRecs >= 0 && readWord(consBase, nConsRecs) == y; nConsRecs--) {
				int entryValue = readIndex(nbsTrailerCons, nConsRecs);
				EdgeEntry r1 = new EdgeEntry(entryValue);
				nSpokes++;
				writeWord(nbsTrailerSpoke, nSpokes, entryValue);
				writeWord(spokeBasePos, nSpokes, r1.getInt(24));
			}

			// -------------------------------------------------------------------
			// PASS 4 : sort the active edges by x
			// -------------------------------------------------------------------
			sortPairs(spokeBasePos, 0, nSpokes, nbsTrailerSpoke);

			// fill between each pair of active edges
			for (int spoke = nSpokes; --spoke >= 0; spoke--) {
				EdgeEntry ct1 = entryAt(nbsTrailerSpoke, spoke);
				EdgeEntry ct2 = entryAt(nbsTrailerSpoke, spoke + 1);

				int left1 = ct1.getInt(20);
				int left2 = ct2.getInt(20);
				// The span covers the widest left and right reach of both edges on this line.
				int minX = left1 > left2 ? left2 : left1;
				int right1 = ct1.getInt(28);
				int right2 = ct2.getInt(28);
				int maxX = right1 > right2 ? right1 : right2;

				ge.drawHLineAlgorithm(sd, minX, maxX, y, true);
			}
		}
	}

	/**
	 * numEntries words are copied; the two ranges overlap when shifting down by one.
	 */
	private static void writeEntry(int srcTableStart, int srcIndex, int dstTableStart, int dstIndex, int numEntries) {
		final MemoryReader reader = MemoryReader.getInstance();
		final int srcOffset = offsetOf(srcTableStart, srcIndex);
		final int dstOffset = offsetOf(dstTableStart, dstIndex);
		final int bytesToCopy = toByteOffset(numEntries);
		reader.copy(srcOffset, dstOffset, bytesToCopy);
	}

	private static EdgeEntry entryAt(int tableStart, int i) {
		final int entryPassVal = readIndex(tableStart, i);
		return new EdgeEntry(entryPassVal);
	}

	private static int readIndex(int tableStart, int i) {
		return readWord(tableStart, i);
	}

	private static int offsetOf(int tableStart, int index) {
		return tableStart + toByteOffset(index);
	}

	private static int toByteOffset(int index) {
		// Each table entry is a 4 byte word.
		return index << 2;
	}

	private static int readWord(int tableStart, int index) {
		final int readOffset = offsetOf(tableStart, index);
		return MemoryReader.getInstance().readInt(readOffset);
	}

	private static void writeWord(int tableStart, int index, int value) {
		final int writeOffset = offsetOf(tableStart, index);
		MemoryReader.getInstance().writeInt(writeOffset, value);
	}


	/**
	 * The pairs in L2begin follow the swaps of L1begin so each key keeps its pointer; an empty or
	 * single entry range is left untouched.
	 */
	private static void sortPairs(final int L1begin, final int L1offset, final int lastIndex, final int L2begin) {
		/* a bubble sort of the words [L1offset, lastIndex]
		 * of the table at L1begin. The words of the table
		 * at L2begin get the same swaps.
		 */

		final MemoryReader reader = MemoryReader.getInstance();
		int maxCompare = lastIndex + 1;

		while (--maxCompare > L1offset) {
			int index = L1offset - 1;
			while (++index < maxCompare) {
				final int currentEntryOffset = offsetOf(L1begin, index);
				final int nextEntryOffset = offsetOf(L1begin, index + 1);
				if (reader.readInt(currentEntryOffset) > reader.readInt(nextEntryOffset)) {

					int a1 = reader.readInt(currentEntryOffset);
					reader.writeInt(currentEntryOffset, reader.readInt(nextEntryOffset));
					reader.writeInt(nextEntryOffset, a1);

					int a2 = offsetOf(L2begin, index);
					int b2 = offsetOf(L2begin, index + 1);

					int a3 = reader.readInt(a2);
					reader.writeInt(a2, reader.readInt(b2));
					reader.writeInt(b2, a3);
				}
			}
		}
	}

	// the workspace is laid out in the memory given by fd
	public static PolygonWorkspace createWorkspace(int length, MemoryRange fd) {

		int addrLeft = fd.getStart();

		// Layout: two blocks of 40 byte edge records, then four word tables, each sized by length.
		int edgeEntries = addrLeft;
		int spokeEntries = edgeEntries + 40 * length;
		int edgeTable = spokeEntries + 40 * length;
		int spokeTable = edgeTable + length * 4;
		int edgeYTable = spokeTable + length * 4;
		int spokeXTable = edgeYTable + length * 4;

		// The workspace is built with the end address of the last table.
		PolygonWorkspace workspace = new PolygonWorkspace(spokeXTable + length * 4);

		workspace.setInt(4, edgeTable);
		workspace.setInt(8, spokeTable);
		workspace.setInt(12, spokeXTable);
		workspace.setInt(16, edgeYTable);
		workspace.setInt(0, length);

		// The records and the y and x tables are zeroed; the pointer tables are filled below.
		int maxInit = edgeEntries + 40 * length;
		while (--maxInit >= edgeEntries) MemoryReader.getInstance().writeByte(maxInit, (byte) 0);

		maxInit = spokeEntries + 40 * length;
		while (--maxInit >= spokeEntries) MemoryReader.getInstance().writeByte(maxInit, (byte) 0);

		maxInit = edgeYTable + 4 * length;
		while (--maxInit >= edgeYTable) MemoryReader.getInstance().writeByte(maxInit, (byte) 0);

		maxInit = spokeXTable + 4 * length;
		while (--maxInit >= spokeXTable) MemoryReader.getInstance().writeByte(maxInit, (byte) 0);

		// each word of the pointer tables refers to its 40 bytes entry
		int bakInit = length;
		int offBasic = edgeEntries;
		int offEntries = spokeEntries;
		int edgeOff = edgeTable;
		int spokeOff = spokeTable;
		// Entry n of each pointer table holds the address of the nth 40 byte record.
		while (--bakInit >= 0) {
			MemoryReader.getInstance().writeInt(edgeOff, offBasic);
			MemoryReader.getInstance().writeInt(spokeOff, offEntries);
			offBasic += 40;
			offEntries += 40;
			edgeOff += 4;
			spokeOff += 4;
		}
		return workspace;
	}

}
