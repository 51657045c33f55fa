/*
 * Turns pointer presses, drags and releases on a canvas into key events and button callbacks. Each
 * handler first halves the screen coordinates and stores them as the pointer position. It then
 * tests them against the panel, overlay, menu and cheat areas, sending key codes through
 * keyPressed and keyReleased. Buttons added with addButton are kept in a table keyed by id, copied
 * into buttonRects for hit tests, and reported through onPointerHit and onButtonTap. A press sets
 * the drag anchor, drags send arrow keys per step from it, and a release replays the last drag,
 * fires taps and releases held keys.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * Subclasses receive pointer hits and button taps through the two abstract methods.
 */
public abstract class TouchCanvas
    extends Canvas
{
    /** Mode flag for drag handling. */
    protected static final int MODE_DRAG = 4;
    
    /** Mode flag for release handling. */
    protected static final int MODE_RELEASED = 2;
    
    /** Mode flag for press handling. */
    protected static final int MODE_PRESSED = 1;
    
    /** Tap mode. */
    private int mode = TouchCanvas.MODE_PRESSED | TouchCanvas.MODE_DRAG | TouchCanvas.MODE_RELEASED;
    
    /** The tap time. */
    private long lastTapTime = -1;
    
    /** Tells if a double tap was detected. */
    private boolean tapPending = false;
    
    /** Buttons. */
    private Hashtable buttons = new Hashtable();
    
    /** Enables horizontal repeat. */
    private boolean repeatHorizontal = false;
    
    /** Enables vertical repeat. */
    private boolean repeatVertical = false;
    
    /** Divisor of the screen size that gives the drag step. */
    private int cellSize = 10;
    
    /** A boolean that enables multiple selection. */
    private boolean multiSelect = false;
    
    /** The last button being selected. */
    private Button selected;
    
    /** Counter. */
    private static int counter = 0;
    
    /** The button rectangles. */
    private int[][] buttonRects;
    
    /** The shared instance. */
    private static TouchCanvas instance = null;
    
    /** The dragged cursor Y. */
    private int pointerY = -1;
    
    /** The dragged cursor X. */
    private int pointerX = -1;
    
    /** X coordinate where the last drag step started. */
    private int anchorX = -1;
    
    /** Y coordinate where the last drag step started. */
    private int anchorY = -1;
    
    /** Buttons being touched. */
    private Button[] hitButtons = new Button[64];
    
    /** Count. */
    private int hitCount = 0;
    
    static
    {
        // Creates the shared instance once, during class initialisation; createButton binds its
        // buttons to it. GameCanvas must be a concrete subclass, since the field's type is this
        // abstract class.
        if (null == TouchCanvas.instance)
            TouchCanvas.instance = new GameCanvas();
    }
    
    /**
     * Action to be executed.
     * 
     * @param x int.
     * 
     * @param y int.
     */
    abstract void onPointerHit(final int x, final int y);
    
    /**
     * Action to be executed.
     * 
     * @param b button.
     */
    abstract void onButtonTap(Button b);
    
    /**
     * Handles a pointer press.
     * 
     * @param x x coordinate.
     * @param y y coordinate.
     */
    protected final void pointerPressed(final int x, final int y)
    {
        // All hit tests use halved coordinates. Doubling with xc << 1 gives back the even screen
        // coordinate for comparisons with canvasWidth.
        int xc = x>>1;
        int yc = y>>1;
        
        long now = 0;
        // Every pointer event is ignored while GameControl.drawingLoading is set.
        if (GameControl.drawingLoading) return;
        
        // Check for double tap
        if ((now = System.currentTimeMillis()) > 0 && now - this.lastTapTime < 500)
        {
            // A press within 500 ms of the last recorded tap counts as a double tap. lastTapTime
            // becomes -1 so that the next press cannot pair with this one, since now - (-1) is far
            // above 500.
            this.lastTapTime = -1;
            this.tapPending = true;
            try
            {
                if (GameControl.currentState == 2)
                {
                    if (!((Overlay.type == 1 && Overlay.visible) || (Overlay.type == 2 && Overlay.visible)))
                    {
                        // In state 2 with no overlay shown, a double tap inside the panel box,
                        // three rows tall, acts as the 5 key.
                        if (xc >= GameEngine.panelX && xc <= GameEngine.panelX + GameEngine.panelWidth
                            && yc >= GameEngine.panelY && yc <= GameEngine.panelY + GameEngine.panelRowHeight * 3)
                        {
                            this.keyPressed(Canvas.KEY_NUM5);
                        }
                    }
                }
            }
            catch (Exception er)
            {
            }
        }
        // The pointer and the drag anchor both start at the press point, and pointerDragged
        // measures its steps from the anchor.
        this.pointerX = this.anchorX = xc;
        this.pointerY = this.anchorY = yc;
        System.currentTimeMillis();
        // mode starts with all three flags set, and nothing in this class changes it, so this
        // branch always runs.
        if ((this.mode & TouchCanvas.MODE_PRESSED) == TouchCanvas.MODE_PRESSED)
        {
            Button b;
            if (this.multiSelect)
            {
                // In multi-select mode onPointerHit runs once per button under the pointer, each
                // time with the same coordinates. Otherwise it runs once if any button is hit.
                this.findButton(xc, yc);
                for (int button = 0; button < this.hitCount; button++)
                {
                    this.onPointerHit(xc,
                                      yc);
                }
            }
            else if ((b = this.currentButton()) != null)
            {
                this.onPointerHit(xc,
                                  yc);
            }
        }
        // This call runs on every press, in addition to any calls made above.
        this.onPointerHit(xc,
                          yc);
        // Remember the tap time unless this tap completed a double tap
        if (!this.tapPending)
        {
            // After a double tap lastTapTime stays -1; otherwise it records this press for the
            // next double-tap test.
            this.lastTapTime = System.currentTimeMillis();
        }
        this.tapPending = false;
        
        // Cheats
        if (GameControl.cheatsEnabled)
        {
            // Each cheat area is 25 by 25 in halved coordinates, which is 50 by 50 screen pixels,
            // at the top-left or top-right corner.
            if (xc <= 25 && yc <= 25)
            {
                if (Menu.state == 13)
                {
                    Menu.cheatToggle = !Menu.cheatToggle;
                    Menu.applyState();
                }
                else
                {
                    if (GameControl.currentState == 2)
                    {
                        // The scan covers the 676 grid cells plus Level.movingCount further
                        // entries. Each cell holding 13 with parameter 4096 is passed to
                        // GameEngine.dropHiddenBonus and then set to -1.
                        for (int i = 0; i < 676 + Level.movingCount; i++)
                        {
                            if (Level.cells[i] == 13 && Level.cellParams[i] == 4096)
                            {
                                GameEngine.dropHiddenBonus(i);
                                GameEngine.setCell(i, -1);
                            }
                        }
                    }
                }
            }
            else if (xc >= (this.getWidth() >> 1) - 25 && yc <= 25)
            {
                // The top-right corner sets breakableLeft to 0.
                if (GameControl.currentState == 2)
                {
                    GameEngine.breakableLeft = 0;
                }
            }
        }
        
        // Any exception thrown in this block is swallowed, so the movement keys below are still
        // handled.
        try
        {
            // For a type 1 overlay, a tap on its first button rectangle sends the 5 key.
            // Rectangles are x, y, width and height, tested with inclusive edges.
            if (Overlay.type == 1 && Overlay.visible)
            {
                if (xc >= Engine.confirmButtonRects[0][0] && xc <= Engine.confirmButtonRects[0][0] + Engine.confirmButtonRects[0][2]
                    && yc >= Engine.confirmButtonRects[0][1] && yc <= Engine.confirmButtonRects[0][1] + Engine.confirmButtonRects[0][3])
                {
                    this.keyPressed(Canvas.KEY_NUM5);
                }
            }
            if (Overlay.type == 2 && Overlay.visible)
            {
                if (xc >= Engine.choiceButtonRects[0][0] && xc <= Engine.choiceButtonRects[0][0] + Engine.choiceButtonRects[0][2]
                    && yc >= Engine.choiceButtonRects[0][1] && yc <= Engine.choiceButtonRects[0][1] + Engine.choiceButtonRects[0][3])
                {
                    // A type 2 overlay needs two taps: a tap on a choice selects it, and a tap on
                    // the choice already selected sends the 5 key.
                    if (Overlay.selection == 0)
                    {
                        this.keyPressed(Canvas.KEY_NUM5);
                    }
                    else
                    {
                        Overlay.selection = 0;
                    }
                }
                else if (xc >= Engine.choiceButtonRects[1][0] && xc <= Engine.choiceButtonRects[1][0] + Engine.choiceButtonRects[1][2]
                         && yc >= Engine.choiceButtonRects[1][1] && yc <= Engine.choiceButtonRects[1][1] + Engine.choiceButtonRects[1][3])
                {
                    if (Overlay.selection == 1)
                    {
                        this.keyPressed(Canvas.KEY_NUM5);
                    }
                    else
                    {
                        Overlay.selection = 1;
                    }
                }
            }
        }
        catch (Exception er)
        {}
        
        try
        {
            if (GameControl.currentState == 2)
            {
                // While either overlay is shown the press ends here, so no movement key is sent.
                if ((Overlay.type == 1 && Overlay.visible) || (Overlay.type == 2 && Overlay.visible))
                {
                    return;
                }
                
                // xc << 1 restores an even screen coordinate; a press in the left half sends 4 and
                // one in the right half sends 6. For example, with canvasWidth 240, x = 119 gives
                // xc 59, and 118 is below 120, so 4 is sent.
                if (xc << 1 < GameControl.canvasWidth / 2)
                {
                    this.keyPressed(Canvas.KEY_NUM4);
                }
                else if (xc << 1 >= GameControl.canvasWidth / 2)
                {
                    this.keyPressed(Canvas.KEY_NUM6);
                }
            }
        }
        catch (Exception er)
        {
        }
    }
    
    /**
     * Handles a pointer drag.
     * 
     * @param x x coordinate.
     * @param y y coordinate.
     */
    public final void pointerDragged(final int x, final int y)
    {
        int xc = x>>1;
        int yc = y>>1;
        if (GameControl.drawingLoading) return;
        
        // Only pointerX and pointerY follow the drag; the anchors move only when a step sends a
        // key.
        this.pointerX = xc;
        this.pointerY = yc;
        
        if ((this.mode & TouchCanvas.MODE_DRAG) == TouchCanvas.MODE_DRAG)
        {
            
            // The lookup also updates selected when a button is hit, and in multi-select mode it
            // refreshes hitButtons and hitCount.
            Button b = null;
            
            if (this.multiSelect)
            {
                b = findButton(xc, yc);
            }
            else
            {
                b = currentButton();
            }
            
            // Step sizes are screen size divided by cellSize but are compared with halved
            // coordinates. A 240-pixel canvas gives a step of 24, which is 48 screen pixels.
            final int stepX = this.getWidth() / this.cellSize;
            final int stepY = this.getHeight() / this.cellSize;
            // Each step sends one press of the arrow's key code and moves the anchor to the
            // current point, so a long drag sends one key per step. These keys are released only
            // in pointerReleased.
            if (this.repeatHorizontal)
            {
                if ((xc - this.anchorX) < -stepX)
                {
                    this.keyPressed(this.getKeyCode(LEFT));
                    this.anchorX = xc;
                }
                else if ((xc - this.anchorX) > stepX)
                {
                    this.keyPressed(this.getKeyCode(RIGHT));
                    this.anchorX = xc;
                }
            }
            if (this.repeatVertical)
            {
                if ((yc - this.anchorY) < -stepY)
                {
                    this.keyPressed(this.getKeyCode(UP));
                    this.anchorY = yc;
                }
                else if ((yc - this.anchorY) > stepY)
                {
                    this.keyPressed(this.getKeyCode(DOWN));
                    this.anchorY = yc;
                }
            }
        }
        try
        {
            // While a type 1 overlay is shown, vertical drags send up and down with the same step
            // size, whether or not vertical repeat is on. The block above has already moved
            // anchorY when it sent a key, so the same movement does not send a second key here.
            if (Overlay.type == 1 && Overlay.visible)
            {
                if ((yc - this.anchorY) < -(this.getHeight() / this.cellSize))
                {
                    this.keyPressed(this.getKeyCode(Canvas.UP));
                    this.anchorY = yc;
                }
                else if ((yc - this.anchorY) > this.getHeight() / this.cellSize)
                {
                    this.keyPressed(this.getKeyCode(Canvas.DOWN));
                    this.anchorY = yc;
                }
            }
        }
        catch (Exception er)
        {
        }
    }
    
    /**
     * Handles a pointer release.
     * 
     * @param x x coordinate.
     * @param y y coordinate.
     */
    public final void pointerReleased(final int x, final int y)
    {
        int xc = x>>1;
        int yc = y>>1;

        if (GameControl.drawingLoading) return;
        
        this.pointerX = xc;
        this.pointerY = yc;
        
        // The final position is first replayed through pointerDragged. Doubling xc and yc gives
        // back the same halved values there, so any last drag step is sent before the tap.
        if ((this.mode & TouchCanvas.MODE_RELEASED) == TouchCanvas.MODE_RELEASED)
        {
            
            // Process the final drag position
            this.pointerDragged(xc << 1, yc << 1);
            
            Button b = null;
            // A tap is reported for each button under the release point in multi-select mode, or
            // else for the single current button.
            if (this.multiSelect)
            {
                findButton(xc, yc);
                for (int i = 0; i < this.hitCount; i++)
                {
                    onButtonTap(this.hitButtons[i]);
                }
            }
            else
            {
                // Tap event.
                if ((b = this.currentButton()) != null)
                {
                    this.onButtonTap(b);
                }
            }
            // Setting the pointer to -1 makes currentButton return null until the next press,
            // because findButton rejects negative coordinates.
            this.pointerX = this.pointerY = -1;
            
            // Both arrow keys of each enabled axis are released, whichever of them the drag
            // pressed.
            if (this.repeatHorizontal)
            {
                this.keyReleased(this.getKeyCode(LEFT));
                this.keyReleased(this.getKeyCode(RIGHT));
            }
            
            if (this.repeatVertical)
            {
                this.keyReleased(this.getKeyCode(UP));
                this.keyReleased(this.getKeyCode(DOWN));
            }
        }
        
        // onButtonTap receives null on every release, after any real taps.
        this.onButtonTap(null);
        
        try
        {
            // In menu state 103 any release sends the 5 key.
            if (Menu.state == 103)
            {
                this.keyPressed(Canvas.KEY_NUM5);
            }
            if (Engine.menuVisible)
            {
                if (!((Overlay.type == 1 && Overlay.visible) || (Overlay.type == 2 && Overlay.visible)))
                {
                    for (int i = 0; i < Engine.menuItemCount; i++)
                    {
                        if (xc >= Engine.menuItemRects[i][0] && xc <= Engine.menuItemRects[i][0] + Engine.menuItemRects[i][2]
                            && yc >= Engine.menuItemRects[i][1] && yc <= Engine.menuItemRects[i][1] + Engine.menuItemRects[i][3])
                        {
                            // Row i maps to item (i + firstVisibleIndex) % itemCount; for example,
                            // firstVisibleIndex 5 and itemCount 6 make row 2 item 1. A tap on the
                            // selected item sends 5, and a tap on another item only selects it.
                            if (Menu.selectedIndex == (i + Menu.firstVisibleIndex) % Menu.itemCount)
                            {
                                this.keyPressed(Canvas.KEY_NUM5);
                            }
                            else
                            {
                                Menu.selectedIndex = (i + Menu.firstVisibleIndex) % Menu.itemCount;
                            }
                        }
                    }
                    
                    // A tap on the first scroll rectangle sends 2, and a tap on the second sends
                    // 8.
                    if (xc >= Engine.scrollButtonRects[0][0] && xc <= Engine.scrollButtonRects[0][0] + Engine.scrollButtonRects[0][2]
                        && yc >= Engine.scrollButtonRects[0][1] && yc <= Engine.scrollButtonRects[0][1] + Engine.scrollButtonRects[0][3])
                    {
                        this.keyPressed(Canvas.KEY_NUM2);
                    }
                    else if (xc >= Engine.scrollButtonRects[1][0] && xc <= Engine.scrollButtonRects[1][0] + Engine.scrollButtonRects[1][2]
                             && yc >= Engine.scrollButtonRects[1][1] && yc <= Engine.scrollButtonRects[1][1] + Engine.scrollButtonRects[1][3])
                    {
                        this.keyPressed(Canvas.KEY_NUM8);
                    }
                }
            }
        }
        catch (Exception er)
        {}
        
        try
        {
            if (GameControl.currentState == 2)
            {
                if ((Overlay.type == 1 && Overlay.visible) || (Overlay.type == 2 && Overlay.visible))
                {
                    return;
                }
                
                // The key released is chosen from the release position, not the press position,
                // using the same halves test as pointerPressed.
                if (xc << 1 < GameControl.canvasWidth / 2)
                {
                    this.keyReleased(Canvas.KEY_NUM4);
                }
                else if (xc << 1 >= GameControl.canvasWidth / 2)
                {
                    this.keyReleased(Canvas.KEY_NUM6);
                }
            }
        }
        catch (Exception er)
        {
        }
    }
    
    /**
     * Add new button to touchpanel.
     * 
     * @param x coordinate.
     * @param y coordinate.
     * @param width button width.
     * @param height button height.
     * @param object unused.
     * @return the new button.
     */
    public final Button addButton(final int x,
                                  final int y,
                                  final int width,
                                  final int height,
                                  final Object object)
    {
        // The table is created again here if it was set to null.
        if (this.buttons == null)
        {
            this.buttons = new Hashtable();
        }
        
        Button b = new Button(this,
                              x,
                              y,
                              width,
                              height);
        // Buttons are keyed by their id as a string, so a second button with the same id replaces
        // the first in the table.
        this.buttons.put("" + b.id,
                         b);
        // The whole rectangle array is rebuilt on every add.
        rebuildButtonRects();
        
        return b;
    }
    
    /**
     * Creates a button on the shared instance at a fixed position and size.
     * 
     * @param x x coordinate.
     * @param y unused.
     * @param width unused.
     * @param height unused.
     * @param object unused.
     * @return the new button.
     */
    public static final Button createButton(final int x,
                                            final int y,
                                            final int width,
                                            final int height,
                                            final Object object)
    {
        // Only x comes from the arguments; y is fixed at 290 and the size at 30 by 30. Unlike
        // addButton, this method neither stores the button in the table nor rebuilds the
        // rectangles.
        Button b = new Button(TouchCanvas.instance,
                              x,
                              290,
                              30,
                              30);
        return b;
    }
    
    /**
     * Gets the current button.
     * 
     * @return button.
     */
    private Button currentButton()
    {
        // Looks up the button at the last stored pointer position.
        return this.findButton(this.pointerX,
                               this.pointerY);
    }
    
    /**
     * Finds a button.
     * 
     * @param x coordinate.
     * @param y coordinate.
     * @return button.
     */
    private Button findButton(final int x, final int y)
    {
        // Are the coordinates in an invisible zone
        if (x < 0 || y < 0 || x > this.getWidth() || y > 348)
            return null;
        
        // Does this panel contain any buttons ?
        if (this.buttonRects == null)
            return null;
        
        // In single-select mode the last selected button is tested first, using its own fields, so
        // it stays selected while the pointer remains inside it, even where buttons overlap. When
        // it misses, its id is skipped in the scan. The limits above accept y up to 348 and x up
        // to the full canvas width.
        int invalidButton = -1;
        // First check the last selected button
        if (!this.multiSelect && this.selected != null)
        {
            Button selected = this.selected;
            if (isInside(x, y, selected.x, selected.y, selected.width, selected.height))
            {
                return this.selected;
            }
            invalidButton = selected.id;
        }
        
        int hitCounter = 0;
        int[][] buttonRects = this.buttonRects;
        int l = buttonRects.length;
        int currentX;
        int currentY;
        // Iterate thru the rects and find a matching button
        for (int r = 0; r < l; r++)
        {
            if (buttonRects[r][0] == invalidButton)
                continue;
            currentX = buttonRects[r][1];
            currentY = buttonRects[r][2];
            // Edges are exclusive here, as in isInside. Rectangles come in Hashtable key order,
            // which is not defined by insertion order, so among overlapping buttons the one found
            // first does not follow the order of the addButton calls.
            if (x > currentX && x < currentX + buttonRects[r][3]
                    && y > currentY && y < currentY + buttonRects[r][4])
            {
                // Each rectangle holds the button id, so the button is fetched back from the table
                // by the same string key.
                this.selected = (Button) this.buttons.get(buttonRects[r][0]
                                                          + "");
                if (!this.multiSelect)
                    return this.selected;
                this.hitButtons[hitCounter++] = this.selected;
            }
        }
        this.hitCount = hitCounter;
        // In multi-select mode this is the first hit of this call, if there was one. hitButtons is
        // written only in multi-select mode, and multiSelect never goes back to false, so in
        // single-select mode a miss returns null.
        return this.hitButtons[0];
    }
    
    /**
     * @param x coordinate.
     * @param y coordinate.
     * @param buttonX int.
     * @param buttonY int.
     * @param buttonWidth int.
     * @param buttonHeight int.
     * @return boolean.
     */
    private static boolean isInside(final int x,
                                    final int y,
                                    final int buttonX,
                                    final int buttonY,
                                    final int buttonWidth,
                                    final int buttonHeight)
    {
        if (x > buttonX && x < buttonX + buttonWidth
            && y > buttonY && y < buttonY + buttonHeight)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Rebuild the button rectangles.
     */
    private void rebuildButtonRects()
    {
        // buttonRects is sized to the table and filled in its key order. Each button's rect array
        // is allocated once and then refilled with id, x, y, width and height, the layout
        // findButton reads by index, so the rectangles show the fields as they were at this
        // rebuild.
        this.buttonRects = new int[this.buttons.size()][];
        int counter = 0;
        
        final Enumeration elements = this.buttons.keys();
        while (elements.hasMoreElements())
        {
            final String key = (String) elements.nextElement();
            final Button b = (Button) this.buttons.get(key);
            if (b.rect == null)
            {
                b.rect = new int[5];
            }
            b.rect[0] = b.id;
            b.rect[1] = b.x;
            b.rect[2] = b.y;
            b.rect[3] = b.width;
            b.rect[4] = b.height;
            this.buttonRects[counter++] = b.rect;
        }
    }
    
    /**
     * @return the counter
     */
    static int counter()
    {
        // Static, so one count is shared by every instance.
        return TouchCanvas.counter;
    }
    
    /**
     * Next counter.
     */
    static int nextCounter()
    {
        // Post-increment returns the current value and then adds one, so the first call gives 0.
        return counter++;
    }
    
    /**
     * Enables repeat horizontal.
     * 
     * @param repeatHorizontal a Boolean.
     */
    public final void setRepeatHorizontal(final boolean repeatHorizontal)
    {
        this.repeatHorizontal = repeatHorizontal;
    }
    
    /**
     * Enable repeat vertical.
     * 
     * @param repeatVertical a Boolean.
     */
    public final void setRepeatVertical(final boolean repeatVertical)
    {
        this.repeatVertical = repeatVertical;
    }
    
    /**
     * Enables multiple selection.
     * 
     * @param b not used.
     */
    public final void enableMultiSelect(final boolean b)
    {
        // The argument is ignored: multi-select is always switched on, and nothing in this class
        // switches it off.
        this.multiSelect = true;
    }
}
