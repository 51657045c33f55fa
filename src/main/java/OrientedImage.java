import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The class implements the graphic element
 * to be used for displaying graphics.
 */
public final class OrientedImage {

    /**
     * Returns the width of this <code>Image</code>, in pixels.
     * @return the width of this <code>Image</code>, in pixels
     **/
    public final int getWidth() {
        return width;
    }

    /**
     * Returns the height of this <code>Image</code>, in pixels.
     * @return the height of this <code>Image</code>, in pixels
     **/
    public final int getHeight() {
        return height;
    }

    /**
     * Creates an <code>Image</code> by byte array.
     * @param  payload byte array
     */
    protected OrientedImage(final byte[] payload) {
        // A null payload fails at payload.length, and undecodable bytes make createImage throw.
        image = Image.createImage(
            payload, 0, payload.length);
        width = image.getWidth();
        height = image.getHeight();
        if (!noPixelData) {
            if (orientedPixels == null) {
                orientedPixels = new int[8][];
            }
            // One ARGB int is stored per pixel, in row-major order with a row length equal to
            // width.
            orientedPixels[0] = new int[width * height];
            image.getRGB(
                    orientedPixels[0], 0, width, 0, 0, width, height);
            // magenta key color becomes fully transparent
            for (int i = 0; i < orientedPixels[0].length; i++) {
                // The mask ignores the alpha byte, so a key-colored pixel matches at any alpha.
                // Writing 0 also clears the alpha.
                if ((orientedPixels[0][i] & 0xffffff) == 16711935) {
                    orientedPixels[0][i] = 0;
                }
            }
            // The base sizes stay the source size for every orientation. They stay 0 when
            // noPixelData is set.
            baseWidth = width;
            baseHeight = height;
        }
        derived = false;
    }

    /**
     * Creates the sub-<code>Image</code> of specified image.
     * @param source some image
     * @param x area X of left top point
     * @param y area Y of left top point
     * @param width region width
     * @param height region height
     */
    protected OrientedImage(
            final OrientedImage source, final int x,
            final int y, final int width, final int height) {
        this.width = width;
        this.height = height;
        if (orientedPixels == null) {
            orientedPixels = new int[8][];
        }
        // The pixel array is shared by reference with the source. Slots 1-7 start empty and are
        // built separately for this instance. A source made under noPixelData has none.
        if (source.orientedPixels != null)
            orientedPixels[0] = source.orientedPixels[0];
        // The region is kept relative to the whole image that the pixels and the base sizes
        // belong to.
        offsetX = source.offsetX + x;
        offsetY = source.offsetY + y;
        baseWidth = source.baseWidth;
        baseHeight = source.baseHeight;
        image = source.image;
        // This flag sends drawAnchored through drawRegion, so only the width by height region is
        // drawn.
        derived = true;
    }

    /**
     * Image wrapped.
     */
    private Image image;

    /**
     * Flag for images created as a region of another image.
     */
    private boolean derived = false;

    /**
     * Oriented pixels array.
     */
    private int[][] orientedPixels;
    /**
     * Base image parameters.
     */
    public int width, height;
    private int baseWidth, baseHeight, offsetX, offsetY;

    /**
     * Current orientation.
     */
    private int orientation;

    /**
     * Sets the orientation of this <code>Image</code>.
     *
     * @param ori the desired orientation: [ 0-7 ]
     **/
    public final void setOrientation(final int ori) {
        // The orientation is stored even without pixel data. An ori outside 0-7 throws
        // ArrayIndexOutOfBoundsException when pixel data exists.
        orientation = ori;
        if ((orientedPixels!= null) && (orientedPixels[0] != null)) {
            generateOrientation(ori);
        }
    }

    /**
     * Generates the specified orientation.
     * Orientation 0 is the source pixels; 1-3 keep the width as row
     * length, 4-7 store the image transposed.
     * @param orientation desired [ 0-7 ]
     */
    private void generateOrientation(final int orientation) {
        // A slot that is already filled is kept, so each orientation is built at most once per
        // instance. Every slot has the same length as slot 0.
        if (orientedPixels[orientation] == null) {
            switch (orientation) {
                case 0:
                    break;

                case 1:
                    orientedPixels[1] =
                        new int[orientedPixels[0].length];
                    for (int x = 0; x < baseWidth; x++)
                        for (int y = 0; y < baseHeight; y++) {
                            // Row y is taken from source row baseHeight-1-y, which flips the image
                            // vertically.
                            orientedPixels[1]
                                [x + y * baseWidth] =
                                orientedPixels[0]
                                    [(baseHeight - 1 - y) * baseWidth + x];
                        }
                    break;

                case 2:
                    orientedPixels[2] =
                        new int[orientedPixels[0].length];
                    for (int y = 0; y < baseHeight; y++) {
                        for (int x = 0; x < baseWidth; x++) {
                            // Each row is reversed, which mirrors the image horizontally.
                            orientedPixels[2]
                                [x + y * baseWidth] =
                                orientedPixels[0]
                                    [y * baseWidth + baseWidth - 1 - x];
                        }
                    }
                    break;

                case 3:
                    orientedPixels[3] =
                        new int[orientedPixels[0].length];
                    for (int x = 0; x < baseWidth; x++)
                        for (int y = 0; y < baseHeight; y++) {
                            // Both axes are reversed, which turns the image half a turn.
                            orientedPixels[3]
                                [x + y * baseWidth] =
                                orientedPixels[0]
                                    [(baseHeight - 1 - y) * baseWidth + baseWidth - 1 - x];
                        }
                    break;

                case 4:
                    orientedPixels[4] =
                        new int[orientedPixels[0].length];
                    for (int x = 0; x < baseWidth; x++)
                        for (int y = 0; y < baseHeight; y++) {
                            // With y' = baseHeight-1-y this is a plain transpose: source column x
                            // becomes row x. For example, with a 3x2 source, the pixel at index 2
                            // (x 2, y 0) moves to index 4.
                            orientedPixels[4]
                                [(baseHeight - 1 - y) + x * baseHeight] =
                                orientedPixels[0]
                                    [(baseHeight - 1 - y) * baseWidth + x];
                        }
                    break;

                case 5:
                    orientedPixels[5] =
                        new int[orientedPixels[0].length];
                    for (int x = 0; x < baseWidth; x++)
                        for (int y = 0; y < baseHeight; y++) {
                            // This rotates a quarter turn clockwise: the bottom pixel of source
                            // column x becomes the first pixel of row x.
                            orientedPixels[5]
                                [x * baseHeight + y] =
                                orientedPixels[0]
                                    [(baseHeight - 1 - y) * baseWidth + x];
                        }
                    break;

                case 6:
                    orientedPixels[6] =
                        new int[orientedPixels[0].length];
                    for (int x = 0; x < baseWidth; x++)
                        for (int y = 0; y < baseHeight; y++) {
                            // This rotates a quarter turn counterclockwise: the rightmost source
                            // column becomes row 0.
                            orientedPixels[6]
                                [x * baseHeight + y] =
                                orientedPixels[0]
                                    [y * baseWidth + baseWidth - 1 - x];
                        }
                    break;

                case 7:
                    orientedPixels[7] =
                        new int[orientedPixels[0].length];
                    for (int x = 0; x < baseWidth; x++)
                        for (int y = 0; y < baseHeight; y++) {
                            // This is the anti-transpose: source (W-1-x, H-1-c) lands at row x,
                            // column c.
                            orientedPixels[7]
                                [x * baseHeight + (baseHeight - 1 - y)] =
                                orientedPixels[0]
                                    [y * baseWidth + baseWidth - 1 - x];
                        }
            }
        }
    }

    /**
     * Draws an image to graphics using specified coordinates.
     * @param to <code>Graphics</code> context
     * @param x coordinate of placing to <code>Graphics</code>
     * @param y coordinate of placing to <code>Graphics</code>
     */
    public final void draw(final Graphics to, final int x, final int y) {
        drawAnchored(to, x, y,
             Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws an image under anchor.
     * @param to <code>Graphics</code> context
     * @param x coordinate of placing to <code>Graphics</code>
     * @param y coordinate of placing to <code>Graphics</code>
     * @param placing anchor of the image
     */
    public final void drawAnchored(
          final Graphics to, final int x,
              final int y, final int placing) {
        // A plain image with orientation 0 is drawn whole with drawImage. Every other case goes
        // through the region path, which honors width, height and orientation.
        if (derived || (orientation != 0)) {
            drawRegion(to,
                    offsetX, offsetY, width, height, x, y, placing);
        } else {
            to.drawImage(image, x, y, placing);
        }
    }

    /**
     * Draws a part of an image to graphics using
     * specified coordinates.
     * @param g <code>Graphics</code> context
     * @param x0 region X coordinate to draw from
     * @param y0 region Y coordinate to draw from
     * @param w region width
     * @param h region height
     * @param placingX x coordinate of placing to <code>Graphics</code>
     * @param placingY y coordinate of placing to <code>Graphics</code>
     * @param placing anchor of the region
     */
    public final void drawRegion(
            final Graphics g,
            final int x0, final int y0, int w, int h,
            final int placingX, final int placingY, final int placing) {
        try {
            // performs "placing" of rect view
            int placingRectX = placingX;
            int placingRectY = placingY;
            // Quarter turns show the region h wide and w tall, so the anchor uses the swapped sizes.
            final int regionW = w, regionH = h;
            if (orientation > 3) {
                w = regionH;
                h = regionW;
            }
            // Anchor combinations not listed here, such as BASELINE, leave the rectangle at the
            // top left. h >> 1 rounds down, so h 5 moves it up by 2.
            switch (placing) {
                case Graphics.VCENTER | Graphics.LEFT:
                    // Y center left
                    placingRectY -= (h >> 1);
                    break;
                case Graphics.VCENTER | Graphics.RIGHT:
                    // Y center right
                    placingRectX -= w;
                    placingRectY -= (h >> 1);
                    break;
                case Graphics.TOP | Graphics.LEFT:
                    // top left
                    // placingX and placingY are copied
                    break;
                case Graphics.BOTTOM | Graphics.LEFT:
                    // bottom
                    placingRectY -= h;
                    break;
                case Graphics.TOP | Graphics.HCENTER:
                    // X center, top
                    placingRectX -= w >> 1;
                    break;
                case Graphics.TOP | Graphics.RIGHT:
                    // right top
                    placingRectX -= w;
                    break;
                case Graphics.HCENTER | Graphics.VCENTER:
                    // X center and Y center
                    placingRectX -= w >> 1;
                    placingRectY -= (h >> 1);
                    break;
                case Graphics.BOTTOM | Graphics.HCENTER:
                    // X center - bottom
                    placingRectX -= w >> 1;
                    placingRectY -= h;
                    break;
                case Graphics.BOTTOM | Graphics.RIGHT:
                    // right bottom
                    placingRectX -= w;
                    placingRectY -= h;
            }
            w = regionW;
            h = regionH;

            // sets the orientation and draws
            if (orientation == 0) {
                // unrotated image:
                // draw using clipping
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                // The clip becomes the part of the target rectangle that lies inside the current
                // clip, so drawing the whole image shows only the region.
                int visibleX
                          = Math.max(placingRectX, clipX);
                int visibleY
                          = Math.max(placingRectY, clipY);
                int visibleWidth
                          = Math.min(
                            (placingRectX + w) - visibleX,
                         (clipX + clipWidth) - visibleX);
                int visibleHeight
                          = Math.min(
                            (placingRectY + h) - visibleY,
                         (clipY + clipHeight) - visibleY);
                // in a first iteration sets the necessary clip
                g.setClip(
                      visibleX, visibleY,
                            visibleWidth, visibleHeight);
                // in a second iteration clip the necessary clip
                g.clipRect(
                      visibleX, visibleY,
                            visibleWidth, visibleHeight);
                // The image is shifted by -x0, -y0 so that region point (x0, y0) lands on the
                // placed rectangle. Anchor 0 is treated as TOP|LEFT.
                g.drawImage(image, placingRectX - x0,
                           placingRectY - y0, 0);
                // restores the clip
                g.setClip(clipX, clipY,
                             clipWidth, clipHeight);
                g.clipRect(clipX, clipY,
                              clipWidth, clipHeight);
            } else {
                // oriented image:
                // draw the oriented pixels
                int pixelsToSkip = 0;
                // prepare stride
                if (orientation > 3) {
                    // Orientations 4-7 are stored transposed, so their rows are baseHeight pixels
                    // long.
                    stride = baseHeight;
                } else {
                    stride = baseWidth;
                }
                // generate the orientation if missing
                if (orientedPixels[orientation] == null) {
                    generateOrientation(orientation);
                }
                // draw oriented pixels
                switch (orientation) {
                    case 0:
                        pixelsToSkip = x0 + y0 * baseWidth;
                        break;

                    case 1:
                        // x0, y0, w and h are in unrotated source coordinates, and each case finds
                        // where that rectangle's top-left corner moved to in the oriented array.
                        // For example, with baseHeight 10, y0 2 and h 3, source rows 2 to 4 become
                        // flipped rows 5 to 7, so the start row is 10 - 2 - 3 = 5.
                        pixelsToSkip
                                = x0 + (baseHeight - y0 - h) * baseWidth;
                        break;

                    case 2:
                        pixelsToSkip
                                = baseWidth - x0 - w + y0 * baseWidth;
                        break;

                    case 3:
                        pixelsToSkip
                                = baseWidth - x0 - w
                                    + (baseHeight - y0 - h) * baseWidth;
                        break;

                    case 4:
                        // In transposed arrays a source column is a row of baseHeight pixels, so
                        // x0 selects the row and y0 the position within it.
                        pixelsToSkip
                                = y0 + x0 * baseHeight;
                        break;

                    case 5:
                        // Source rows y0 to y0+h-1 become columns baseHeight-1-y0 down to
                        // baseHeight-h-y0, and the smaller of these is the start column.
                        pixelsToSkip
                                = (baseHeight - h - y0) + x0 * baseHeight;
                        break;

                    case 6:
                        pixelsToSkip
                                = (baseWidth - x0 - w) * baseHeight
                                    + y0;
                        break;

                    case 7:
                        pixelsToSkip
                                = (baseWidth - x0 - w) * baseHeight
                                    + (baseHeight - y0 - h);
                        break;

                    default:
                        break;
                }
                try {
                    // ensure correct placing for transposed orientations
                    int scanlength;
                    if (orientation > 3) {
                        // swaps rects sizes
                        scanlength = w;
                        // The region is w wide in the source but h wide once transposed, so the
                        // sizes are swapped before drawRGB.
                        w = h;
                        h = scanlength;
                    }
                    // pixels begin and stride are ready: draw RGB
                    scanlength = stride;
                    int x = placingRectX;
                    int y = placingRectY;
                    int translateX = g.getTranslateX();
                    int translateY = g.getTranslateY();
                    if ((translateX != 0) || (translateY != 0)) {
                        // drawRGB runs with the translation reset to zero, and the coordinates are
                        // shifted by the same amount so the pixels land in the same place. The
                        // translation is put back afterwards.
                        g.translate(-translateX, -translateY);
                        // upgrade all
                        x += translateX;
                        y += translateY;
                    }
                    // Alpha is processed, so the key-color pixels cleared to 0 in the
                    // constructor show through.
                    g.drawRGB(orientedPixels[orientation], pixelsToSkip, scanlength,
                            x, y, w, h, true);
                    if ((translateX != 0) || (translateY != 0)) {
                        g.translate(translateX, translateY);
                    }
                } catch (Exception se) {
                    // drawing errors are ignored
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * When true, no pixel data is kept for newly created images.
     */
    public static boolean noPixelData = false;

    /**
     * Row length of the oriented pixels last drawn.
     */
    private int stride;
}
