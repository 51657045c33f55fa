import javax.microedition.lcdui.Graphics;

/**
 * An animated sprite of the board (AnimationData). It plays animation once, then loops
 * nextAnimation; -1 hides it. left, right, top and height() bound the current frame, relative
 * to x, y.
 */
public final class Sprite {
	public int x, y, left, right, top;
	public int animation = -1, nextAnimation = -1, frame, elapsed;
	public int[] frameDurations = new int[1];
	private int bottom;
	/** The placeholder palette: a 32 x 8 stripe of each colour, one under the other. */
	private static OrientedImage palette;

	public int height() {
		return bottom - top;
	}

	/**
	 * Plays start once, then loops next (next -1: hides when start ends). A start of -1 goes
	 * straight to next; the animation already playing goes on.
	 */
	public void setAnimation(int start, int next) {
		if (start == -1)
			start = next;
		nextAnimation = next;
		if (start != animation) {
			animation = start;
			elapsed = 0;
			if (start != -1)
				setFrame(0);
		}
	}

	public void update(int ms) {
		if (animation == -1)
			return;
		elapsed += ms;
		while (elapsed >= frameDurations[frame]) {
			elapsed -= frameDurations[frame];
			int next = frame + 1;
			if (next == frameDurations.length) {
				next = 0;
				if ((animation = nextAnimation) == -1)
					return;
			}
			setFrame(next);
		}
	}

	private void setFrame(int f) {
		int[][][] t = AnimationData.frames;
		frame = f;
		frameDurations = t[5][animation];
		left = top = Integer.MAX_VALUE;
		right = bottom = Integer.MIN_VALUE;
		for (int i = f; i < t[0][animation].length; i += frameDurations.length) {
			left = Math.min(left, t[0][animation][i]);
			top = Math.min(top, t[1][animation][i]);
			right = Math.max(right, t[0][animation][i] + t[2][animation][i]);
			bottom = Math.max(bottom, t[1][animation][i] + t[3][animation][i]);
		}
	}

	/**
	 * Draws the sprite, or with shadow only its shadow (black, 2 px down and right); with mark
	 * the rect it covers, shadow included, is restored from the backdrop next frame.
	 */
	public void draw(Graphics g, boolean shadow, boolean mark) {
		if (animation == -1)
			return;
		if (!shadow)
			paint(g, animation, x, y, frame, -1);
		else if (GameEngine.shadowsEnabled)
			paint(g, animation, x + 2, y + 2, frame, 0);
		if (mark)
			DirtyRegionBuffer.markDirty(x + left, y + top, right - left + 2, bottom - top + 2);
	}

	public boolean isActive() {
		return animation != -1;
	}

	public void hide() {
		animation = nextAnimation = -1;
	}

	public static void drawFrame(Graphics g, int animation, int x, int y, int frame) {
		paint(g, animation, x, y, frame, -1);
	}

	/** Draws the rects of a frame from the palette's stripes, in their colours or in colour. */
	private static void paint(Graphics g, int a, int x, int y, int frame, int colour) {
		if (palette == null) {
			palette = new OrientedImage(Resources.readBytes(100));
			Resources.releaseChunk(100);
		}
		int[][][] t = AnimationData.frames;
		for (int i = frame; i < t[0][a].length; i += t[5][a].length) {
			int c = colour < 0 ? t[4][a][i] : colour;
			for (int dy = 0; dy < t[3][a][i]; dy += 8)
				for (int dx = 0; dx < t[2][a][i]; dx += 32)
					palette.drawRegion(g, 0, c << 3, Math.min(32, t[2][a][i] - dx), Math.min(8, t[3][a][i] - dy),
							x + t[0][a][i] + dx, y + t[1][a][i] + dy, Graphics.LEFT | Graphics.TOP);
		}
	}
}
