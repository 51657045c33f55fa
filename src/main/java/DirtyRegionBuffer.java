/*
 * Keeps an off-screen image 208 pixels wide and a list of up to 30 dirty rectangles, and uses them
 * to repaint only what changed. markDirty clips, merges and stores rectangles as groups of four
 * ints. markCells turns those rectangles into marks on a 26-by-26 grid of 8-pixel cells in
 * shownGrid. paintDirty repaints each rectangle and empties the list, while paintChanged redraws
 * the marked board cells with their shadow strips and then clears the marks. All state is static
 * and shared, and markDirty records nothing until createBuffer has set a size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirtyRegionBuffer
{
    /**
     * Stays 0 until createBuffer runs; markDirty tests this and bufferHeight to ignore rectangles
     * before a buffer exists.
     */
    private static int bufferWidth;
    
    private static int bufferHeight;
    
    /**
     * Number of rectangles currently held in dirtyRects, at most dirtyRects.length / 4, which is
     * 30.
     */
    private static int dirtyCount;
    
    /**
     * Rectangle k occupies entries 4k to 4k + 3 as x, y, width and height.
     */
    private static int[] dirtyRects;
    
    /**
     * Never written in this class, so it stays all false and copying it into shownGrid clears
     * every mark.
     */
    private static boolean[] dirtyGrid;
    
    /**
     * One flag per 8-pixel cell, indexed row * 26 + column. markCells sets the flags, and
     * paintChanged reads them and then clears them.
     */
    private static boolean[] shownGrid;
    
    /**
     * paintOverlay draws into this image through bufferGraphics, and paintDirty copies areas of it
     * back when the background mode is not 0.
     */
    private static Image bufferImage;
    
    public static Graphics bufferGraphics;
    
    static
    {
        // 120 ints hold 30 rectangles of four values; 676 is 26 rows of 26 cells.
        dirtyRects = new int[120];
        dirtyGrid = new boolean[676];
        shownGrid = new boolean[676];
    }
    
    public static void createBuffer(int width, int height)
    {
        // The width argument is ignored. The buffer is always 208 pixels wide, which is 26 cells
        // of 8 pixels and matches the grid width used by markCells.
        bufferWidth = 208;
        bufferHeight = height;
        bufferImage = Image.createImage(208, height);
        bufferGraphics = bufferImage.getGraphics();
    }
    
    /**
     * Drops the image and its graphics but keeps bufferWidth and bufferHeight, so markDirty still
     * records rectangles afterwards.
     */
    public static void releaseBuffer()
    {
        bufferImage = null;
        bufferGraphics = null;
    }
    
    /**
     * Starts a frame by emptying the rectangle list and the cell marks, and then records the whole
     * buffer as one rectangle in slot 0.
     */
    public static void beginFrame()
    {
        dirtyCount = 0;
        System.arraycopy(dirtyGrid,
                         0,
                         shownGrid,
                         0,
                         shownGrid.length);
        markDirty(0, 0, bufferWidth, bufferHeight);
    }
    
    /**
     * Clips the rectangle to the buffer. The result is merged into the first stored rectangle it
     * overlaps enough, or else appended; a full list first collapses to one whole-buffer
     * rectangle.
     */
    public static void markDirty(int x, int y, int width, int height)
    {
        // Before createBuffer both sizes are 0, so nothing is recorded.
        if (bufferWidth == 0 || bufferHeight == 0)
        {
            return;
        }
        // When the list is full, fall back to one rectangle covering the whole buffer
        if (dirtyCount == dirtyRects.length / 4)
        {
            // With dirtyCount at 0, the merge loop below does not run. The whole-buffer rectangle
            // therefore lands in slot 0 and the count becomes 1.
            dirtyCount = 0;
            width = bufferWidth;
            height = bufferHeight;
            x = 0;
            y = 0;
        }
        // The far corners are taken before clipping, so a rectangle starting off the buffer loses
        // only its outside part. For example, x = -4 with width 10 becomes x = 0 with width 6.
        int maxX = x + width;
        int maxY = y + height;
        x = Math.max(0,
                     x);
        y = Math.max(0,
                     y);
        maxX = Math.min(maxX,
                        bufferWidth);
        maxY = Math.min(maxY,
                        bufferHeight);
        width = maxX - x;
        height = maxY - y;
        // An empty rectangle, or one lying wholly outside the buffer, fails this test and is
        // dropped.
        if (x < maxX && y < maxY)
        {
            int i = dirtyCount;
            int k = 0;
            // Merge with the first stored rectangle that overlaps enough
            while (k < dirtyCount)
            {
                int base = k << 2;
                int oldX = dirtyRects[base];
                int oldY = dirtyRects[base + 1];
                int oldWidth = dirtyRects[base + 2];
                int oldHeight = dirtyRects[base + 3];
                int oldMaxX = oldX + oldWidth;
                int oldMaxY = oldY + oldHeight;
                int overlapWidth = (oldMaxX > maxX ? maxX : oldMaxX) - (x < oldX ? oldX : x);
                int overlapHeight = (oldMaxY > maxY ? maxY : oldMaxY) - (y < oldY ? oldY : y);
                // Overlap width plus overlap height must reach a quarter of both rectangles'
                // widths and heights added together. For example, a stored 0,0,16,16 and a new
                // 8,8,16,16 overlap 8 by 8; 8 + 8 >= 64 / 4, so they merge into 0,0,24,24. The
                // merged rectangle is not tested again against the other stored ones.
                if (overlapWidth > 0 && overlapHeight > 0 && overlapWidth + overlapHeight >= (oldWidth + oldHeight + width + height) / 4)
                {
                    i = k;
                    x = x < oldX ? x : oldX;
                    y = y < oldY ? y : oldY;
                    width = (maxX > oldMaxX ? maxX : oldMaxX) - x;
                    height = (maxY > oldMaxY ? maxY : oldMaxY) - y;
                    break;
                }
                k++;
            }
            // i is either the merged slot k or the free slot dirtyCount, and only the free slot
            // increases the count.
            dirtyRects[i << 2] = x;
            dirtyRects[(i << 2) + 1] = y;
            dirtyRects[(i << 2) + 2] = width;
            dirtyRects[(i << 2) + 3] = height;
            if (i == dirtyCount)
            {
                dirtyCount++;
                return;
            }
        }
    }
    
    /**
     * Marks in shownGrid every 8-pixel cell touched by a dirty rectangle.
     */
    public static void markCells()
    {
        for (int i = 0; i < dirtyCount; i++)
        {
            int l = dirtyRects[i << 2];
            int t = dirtyRects[(i << 2) + 1];
            // r and b are exclusive right and bottom pixel edges.
            int r = l + dirtyRects[(i << 2) + 2];
            int b = t + dirtyRects[(i << 2) + 3];
            // Convert pixel bounds to 8-pixel cells of the 26-cell-wide grid
            l = l / 8;
            t = t / 8;
            // Subtracting 1 keeps an edge lying on a cell boundary out of the next cell. For
            // example, x = 0 with width 16 marks cells 0 and 1 only.
            r = (r - 1) / 8;
            // The bottom is clamped to row 25 because the buffer may be taller than the 208-pixel
            // grid. A rectangle lying wholly below pixel 208 marks nothing.
            b = (Math.min(b, 208) - 1) / 8;
            // idx starts at the row's left cell and moves one cell per column. Rectangles are
            // clipped to the 208-pixel width, so r is at most 25 and idx stays within the row.
            for (int y = t; y <= b; y++)
            {
                int idx = y * 26 + l;
                for (int x = l; x <= r; x++)
                {
                    shownGrid[idx] = true;
                    idx++;
                }
            }
        }
    }
    
    /**
     * Repaints every stored rectangle on g and then empties the list.
     */
    public static void paintDirty(Graphics g)
    {
        // n is the offset of rectangle k in dirtyRects, always 4 * k.
        int n = 0;
        int k = 0;
        do
        {
            if (k < dirtyCount)
            {
                // Mode 0 fills each rectangle with black. Any other mode copies the same area of
                // bufferImage to the same place on g, with no transform and anchor 0.
                if (Engine.backgroundMode == 0)
                {
                    g.setColor(0);
                    g.fillRect(dirtyRects[n],
                               dirtyRects[n + 1],
                               dirtyRects[n + 2],
                               dirtyRects[n + 3]);
                }
                else
                {
                    g.drawRegion(bufferImage,
                                 dirtyRects[n],
                                 dirtyRects[n + 1],
                                 dirtyRects[n + 2],
                                 dirtyRects[n + 3],
                                 0,
                                 dirtyRects[n],
                                 dirtyRects[n + 1],
                                 0);
                }
                n += 4;
                k++;
                continue;
            }
            break;
        } while (true);
        // Emptying the list means markCells must run before this call to see this frame's
        // rectangles.
        dirtyCount = 0;
    }
    
    /**
     * Returns false when the cell holds -1 or 24 and true for any other value. paintChanged uses
     * it on neighbour cells to decide which shadow strips to draw.
     */
    private static boolean isPassable(int pos)
    {
        byte obj = Level.cells[pos];
        if (obj == -2)
        {
            // A -2 cell is the second half of a two-cell tile, so its value is read from the cell
            // to its left.
            obj = Level.cells[pos - 1];
        }
        switch (obj)
        {
            case -1:
            case 24:
                return false;
            default:
                break;
        }
        return true;
    }
    
    /**
     * Redraws every cell marked in shownGrid, limited to the rows allowed by GameEngine.state, and
     * then clears all marks.
     */
    public static void paintChanged(Graphics g)
    {
        // Rows above minLineIdx are skipped. Rows at or past maxLineIdx are drawn as frame 306
        // instead of their tile.
        int minLineIdx = 0;
        int maxLineIdx = 26;
        // Limit the painted rows by the board's reveal mode
        switch (GameEngine.state)
        {
            // Rows are 40 progress units each. For example, stageTimer 200 gives row 5.
            case 1:
                minLineIdx = Math.max(0,
                                      GameEngine.stageTimer / 40);
                break;
            case 2:
                maxLineIdx = Math.min(26,
                                      GameEngine.stageTimer / 40);
                break;
        }
        
        // Unmark the two cells of each entry reported by the board
        int k = Level.movingCount;
        while (k < 30)
        {
            int idx = GameEngine.tileCell(k);
            // An entry is skipped when tileCell gives -1 or a cell above row minLineIdx. Otherwise
            // both cells lose their marks and are left unpainted in this call.
            if (idx != -1 && idx >= minLineIdx * 26)
            {
                shownGrid[idx] = false;
                shownGrid[idx + 1] = false;
            }
            k++;
        }
        
        // paint only this frames dirty cells
        for (int i = 0; i < shownGrid.length; i++)
        {
            if (!shownGrid[i])
            {
                continue;
            }
            // y comes from the marked cell before a -2 cell is moved to its left half, while x
            // comes after, so x is the tile's first column.
            int cell = i;
            byte obj = Level.cells[cell];
            int y = cell / 26;
            if (obj == -2)
            {
                obj = Level.cells[--cell];
            }
            int x = cell % 26;
            // Black is set once for all the shadow strips drawn below.
            g.setColor(0);
            if (y < minLineIdx)
            {
                continue;
            }
            else if (obj == -1)
            {
                // An empty cell repaints the strips cast onto its left edge, top-left corner and
                // top edge when isPassable holds for the cell to the left, upper left and above.
                // The x > 0 and y > 0 checks keep those neighbours in the same row and inside the
                // grid.
                if (GameEngine.shadowsEnabled)
                {
                    if ((x > 0) && (isPassable(cell - 1)))
                    {
                        g.fillRect(x * 8,
                                   y * 8 + 2,
                                   2,
                                   6);
                    }
                    if ((x > 0) && (y > 0) && (isPassable(cell - 26 - 1)))
                    {
                        g.fillRect(x * 8,
                                   y * 8,
                                   2,
                                   2);
                    }
                    if ((y > 0) && (isPassable(cell - 26)))
                    {
                        g.fillRect(x * 8 + 2,
                                   y * 8,
                                   6,
                                   2);
                    }
                }
            }
            else
            {
                // In state 1 every painted tile, and in state 2 every tile at or past row
                // maxLineIdx, is drawn as frame 306 without shadows.
                if (GameEngine.state == 1 || y >= maxLineIdx)
                {
                    Sprite.drawFrame(g,
                                      306,
                                      x * 8,
                                      y * 8,
                                      0);
                }
                else
                {
                    if (GameEngine.shadowsEnabled)
                    {
                        // A tile paints the strips it casts onto the cell after it and onto the
                        // row below. These match the strips an empty cell paints on itself, so the
                        // shadow reappears whichever of the two cells is repainted.
                        if (isPassable(cell))
                        {
                            // The check x < 24 keeps cell + 2, the cell just after the two-cell
                            // tile, in the same row. The check y < 25 keeps the +26 lookups in the
                            // grid.
                            if ((x < 24) && (Level.cells[cell + 2] == -1))
                            {
                                g.fillRect((x + 2) * 8,
                                           y * 8 + 2,
                                           2,
                                           6);
                            }
                            // On the last revealed row, y == maxLineIdx - 1, the strips below are
                            // drawn without checking the row beneath.
                            if ((y < 25) && ((y == maxLineIdx - 1) || (Level.cells[cell + 26] == -1)))
                            {
                                g.fillRect(x * 8 + 2,
                                           (y + 1) * 8,
                                           6,
                                           2);
                            }
                            if ((x < 25) && (y < 25) && ((y == maxLineIdx - 1) || (Level.cells[cell + 26 + 1] == -1)))
                            {
                                g.fillRect(x * 8 + 8,
                                           (y + 1) * 8,
                                           8,
                                           2);
                            }
                            if ((x < 24) && (y < 25) && ((y == maxLineIdx - 1) || (Level.cells[cell + 26 + 2] == -1)))
                            {
                                g.fillRect((x + 2) * 8,
                                           (y + 1) * 8,
                                           2,
                                           2);
                            }
                        }
                    }
                    // Tile frames start at 136, so cell value v uses frame v + 136. Afterwards i
                    // is set to cell + 1, so the loop's increment moves past the tile's second
                    // cell. If the marked cell was itself that second half, i returns to it and
                    // the loop moves on.
                    Sprite.drawFrame(g,
                                      obj + 136,
                                      x * 8,
                                      y * 8,
                                      0);
                }
                // The tile spans two cells; skip its second cell
                i = cell + 1;
            }
        }
        // Clears every mark, since dirtyGrid holds none.
        System.arraycopy(dirtyGrid,
                         0,
                         shownGrid,
                         0,
                         shownGrid.length);
    }
    
    /**
     * Draws frame 0 into the off-screen buffer, shifted left by playfieldX and up by 33. This
     * happens only when the background mode is positive, whereas paintDirty copies from the buffer
     * for any non-zero mode.
     */
    public static void paintOverlay()
    {
        if (Engine.backgroundMode > 0)
        {
            Sprite.drawFrame(bufferGraphics,
                              0,
                              -GameEngine.playfieldX,
                              -33,
                              0);
        }
    }
}
