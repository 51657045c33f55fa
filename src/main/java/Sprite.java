import javax.microedition.lcdui.Graphics;
// SKELETON: to be written
public final class Sprite {
	public int x, y, left, right, top;
	public int animation = -1, nextAnimation = -1, frame, elapsed;
	public int[] frameDurations = new int[1];
	public int height() { return 0; }
	public void setAnimation(int start, int next) { animation = start; nextAnimation = next; }
	public void update(int ms) { }
	public void draw(Graphics g, boolean shadow, boolean mark) { }
	public boolean isActive() { return animation != -1; }
	public void hide() { animation = nextAnimation = -1; }
	public static void drawFrame(Graphics g, int animation, int x, int y, int frame) { }
}
