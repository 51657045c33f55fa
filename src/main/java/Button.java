/**
 * A touch button of a TouchCanvas.
 */
public final class Button {

	/**
	 * Taken from TouchCanvas.nextCounter() at construction and final, so it never changes
	 * afterwards.
	 */
	public final int id;
	public int x;
	public int y;
	public int width;
	public int height;
	public int[] rect;

	/**
	 * Stores the position and size as given; rect is left null here.
	 */
	public Button(TouchCanvas canvas, int x, int y, int width, int height) {
		this.id = TouchCanvas.nextCounter();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
