/*
 * Tracks which parts of a 26-by-20 grid of 4-pixel cells need redrawing, as a list of up to 30
 * pixel rectangles plus a per-cell mask. Callers mark rectangles with markDirty, markTilesDirty
 * projects them onto the mask, clearDirtyRects fills them black and empties the list, and
 * repaintTiles redraws the marked cells and clears the mask. All state is static and shared.
 * markDirty ignores input while either area dimension is zero, so setArea must run first.
 */
import javax.microedition.lcdui.Graphics;

public final class DirtyRegions {

	private static final int MAX_RECTS = 30;

	private static int areaWidth;

	private static int areaHeight;

	private static int dirtyCount;

	/**
	 * Four ints per rectangle in x, y, width, height order, so rectangle n starts at index n << 2.
	 */
	private static int[] dirtyRects = new int[MAX_RECTS << 2];

	/**
	 * Never written, so it stays all false and clears dirtyMask in one arraycopy.
	 */
	private static boolean[] cleanMask = new boolean[520];

	private static boolean[] dirtyMask = new boolean[520];

	public DirtyRegions() {
	}

	public static void setArea(final int width, final int height) {
		areaWidth = 104;
		areaHeight = height;
	}

	public static void reset() {
		dirtyCount = 0;
		System.arraycopy(cleanMask, 0, dirtyMask, 0, dirtyMask.length);
		markDirty(0, 0, areaWidth, areaHeight);
	}

	public static void markDirty(int x, int y, int width, int height) {
		if (areaWidth != 0 && areaHeight != 0) {
			// A full list becomes one rectangle covering the whole area instead of dropping input.
			if (dirtyCount == MAX_RECTS) {
				dirtyCount = 0;
				x = 0;
				y = 0;
				width = areaWidth;
				height = areaHeight;
			}
			int x2 = x + width;
			int y2 = y + height;
			// Example: x=-3 and width=10 become x=0, x2=7, width=7. A rectangle wholly outside the
			// area leaves x >= x2 and is ignored.
			x = Math.max(0, x);
			y = Math.max(0, y);
			x2 = Math.min(x2, areaWidth);
			y2 = Math.min(y2, areaHeight);
			width = x2 - x;
			height = y2 - y;
			if (x < x2 && y < y2) {
				int i = dirtyCount;
				// merge with an existing rectangle that overlaps it enough
				for (int n = 0; n < dirtyCount; n += 1) {
					final int i2 = n << 2;
					final int rx = dirtyRects[i2];
					final int ry = dirtyRects[i2 + 1];
					final int rws = dirtyRects[i2 + 2];
					final int rhs = dirtyRects[i2 + 3];
					final int r2x = rx + rws;
					final int r2y = ry + rhs;
					final int ow = Math.min(x2, r2x) - Math.max(x, rx);
					final int oh = Math.min(y2, r2y) - Math.max(y, ry);
					// Merges when overlap width plus overlap height reaches a quarter of both
					// rectangles' summed sides. Example: 0,0,10,10 and 5,5,10,10 overlap 5+5=10 >=
					// 40>>2, giving 0,0,15,15. Only the first match merges, and the grown slot is
					// not rechecked against the others.
					if (ow > 0 && oh > 0 && ow + oh >= (rws + rhs + width + height)
							>> 2) {
						i = n;
						x = Math.min(x, rx);
						y = Math.min(y, ry);
						width = Math.max(x2, r2x) - x;
						height = Math.max(y2, r2y) - y;
						break;
					}
				}
				dirtyRects[i << 2] = x;
				dirtyRects[(i << 2) + 1] = y;
				dirtyRects[(i << 2) + 2] = width;
				dirtyRects[(i << 2) + 3] = height;
				// i still equals dirtyCount only when no merge happened.
				if (i == dirtyCount)
					dirtyCount += 1;
			}
		}
	}

	public static void markTilesDirty() {
		for (int n = 0; n < dirtyCount; n += 1) {
			final int x = dirtyRects[n << 2];
			final int y = dirtyRects[(n << 2) + 1];
			final int x2 = x + dirtyRects[(n << 2) + 2];
			final int y2 = y + dirtyRects[(n << 2) + 3];
			// Example: x=6, width=5 gives x2=11 and columns 1 to 2. Rows stop at pixel 80, the
			// mask's 20 rows.
			final int gx0 = x / 4;
			final int gy0 = y / 4;
			final int gx1 = (x2 - 1) / 4;
			final int gy1 = (Math.min(y2, 80) - 1) / 4;
			for (int j = gy0; j <= gy1; j += 1) {
				int i = j * 26 + gx0;
				for (int k = gx0; k <= gx1; k += 1) {
					dirtyMask[i] = true;
					i += 1;
				}
			}
		}
	}

	public static void clearDirtyRects(final Graphics g) {
		int i = 0;
		for (int n = 0; n < dirtyCount; n += 1) {
			g.setColor(0);
			g.fillRect(dirtyRects[i], dirtyRects[i + 1], dirtyRects[i + 2],
					dirtyRects[i + 3]);
			i += 4;
		}
		dirtyCount = 0;
	}

	public static void repaintTiles(final Graphics g) {
		int startY = 0;
		int endY = 20;
		switch (GameEngine.state) {
		case 1:
			// In state 1, timer 200 gives startY 5, so rows 0 to 4 are skipped. In state 2, rows
			// from stageTimer/40 down draw frame 288 instead of their tile.
			startY = Math.max(0, GameEngine.stageTimer / 40);
			break;
		case 2:
			endY = Math.min(20, GameEngine.stageTimer / 40);
			break;
		}
		for (int n = 0; n < 30; n += 1) {
			final int i = GameEngine.tileCell(n);
			// Each cell returned by tileCell, and the cell to its right, stays undrawn if it lies
			// on or below row startY; -1 means no cell.
			if (i != -1 && i >= startY * 26) {
				dirtyMask[i] = false;
				dirtyMask[i + 1] = false;
			}
		}
		for (int n = 0; n < dirtyMask.length; n += 1)
			if (dirtyMask[n]) {
				int i = n;
				byte b = Level.cells[i];
				final int gy = i / 26;
				// -2 marks the right half of a two-cell tile
				if (b == -2)
					b = Level.cells[i -= 1];
				final int gx = i % 26;
				g.setColor(0);
				if (gy >= startY && b != -1) {
					if (GameEngine.state == 1 || gy >= endY)
						Sprite.drawFrame(g, 288, gx * 4,
								gy * 4, 0);
					else
						Sprite.drawFrame(g, b + 120, gx
								* 4, gy * 4, 0);
					// Resuming from i+1, the loop's increment then also skips the cell right of
					// the drawn tile.
					n = i + 1;
				}
			}
		System.arraycopy(cleanMask, 0, dirtyMask, 0, dirtyMask.length);
	}

}
