/**
 * The animation table. Each frame of an animation draws one or more flat colour rects (parts):
 * frames[0..3][anim] hold their x and y offsets from the sprite's position, widths and heights,
 * frames[4][anim] their colours (stripes of the palette image, res/100: 0..63 the colour cube
 * r * 16 + g * 4 + b of levels 0, 85, 170, 255, then 64 + theme * 4 + variant the backdrops), and
 * frames[5][anim] the duration in ms of each frame, so its length is the frame count. Part p of
 * frame f is at index p * count + f.
 */
public final class AnimationData {
	public static int[][][] frames = new int[6][348][0];

	static {
		// Tiles 136 + kind (16 x 8, top left at the cell) and their hit flashes 3 + 2 * kind.
		int[] brick = { 0x300, 0x320, 0x330, 0x030, 0x023, 0x303 };
		int[] tile = { 0x300, 0x320, 0x330, 0x030, 0x023, 0x303, 0x222, 0x111, 0x111, 0x111, 0x111,
				0x111, 0x111, 0x322, 0x222, 0x022, 0x022, 0x022, 0x022, 0x222, 0x310, 0x012, 0x013,
				0x320, 0x103, 0x210, 0x222, 0x222, 0x222, 0x222, 0x001 };
		for (int k = 0; k < 31; k++) {
			// The multiplier (23) and portal (24) tiles are animated.
			add(136 + k, 0, 0, 16, 8, tile[k], k == 23 ? 0x333 : 0x213, k == 23 || k == 24 ? 2 : 1, 250);
			add(3 + 2 * k, 0, 0, 16, 8, 0x333, tile[k], 2, 60);
		}
		for (int k = 0; k < 6; k++)
			add(143 + k, 4, 2, 8, 4, brick[k], 0, 1, 250); // ball colour changers 7..12
		add(150, 3, 2, 10, 4, 0x111, 0, 1, 250); // 14 hard
		add(151, 0, 0, 16, 2, 0x333, 0, 1, 250); // 15..18 break from the marked side
		add(152, 0, 6, 16, 2, 0x333, 0, 1, 250);
		add(153, 0, 0, 3, 8, 0x333, 0, 1, 250);
		add(154, 13, 0, 3, 8, 0x333, 0, 1, 250);
		add(156, 6, 2, 4, 4, 0x330, 0, 1, 250); // 20 explosive
		add(158, 6, 2, 4, 4, 0x333, 0, 1, 250); // 22 switch
		add(161, 6, 2, 4, 4, 0x300, 0, 1, 250); // 25 chain bomb
		add(121, 0, 0, 16, 8, 0x333, 0x222, 2, 50); // hard hit
		add(311, 0, 0, 16, 8, 0x333, 0x320, 4, 60); // multiplier brick hit
		add(347, 0, 0, 16, 8, 0x333, 0x222, 2, 60); // blink
		add(306, 0, 0, 16, 8, 0x112, 0, 1, 1000); // covered tile
		add(307, 0, 0, 16, 8, 0x333, 0x213, 2, 100); // open portal

		// Paddles: centred on x, top at y (bottom at y for the mirrored companion).
		for (int c = 0; c < 3; c++) {
			int y = c == 2 ? -8 : 0;
			int colour = c == 0 ? 0x123 : 0x132;
			for (int i = 0; i < 3; i++) {
				int w = 40 + 8 * i;
				add(66 + 4 * i + 14 * c, -w / 2, y, w, 8, colour, 0, 1, 1000);
				add(68 + 4 * i + 14 * c, -w / 2, y, w, 8, 0x333, colour, 2, 60); // bounce
			}
			add(78 + 14 * c, -24, y, 48, 8, 0x300, 0x100, 8, 100); // lose life
			add(265 + 2 * c, -32, -6, 64, 20, 0x300, 0x100, 4, 60); // shrink
			add(266 + 2 * c, -32, -6, 64, 20, 0x030, 0x010, 4, 60); // grow
		}
		add(122, -24, 0, 48, 8, 0x333, 0x123, 6, 80); // appear
		add(124, -24, -8, 48, 8, 0x333, 0x132, 6, 80);
		add(128, -24, 0, 48, 8, 0x033, 0x333, 6, 100); // leave
		add(130, -24, 0, 48, 8, 0x330, 0x333, 6, 100);
		add(313, -24, 0, 48, 8, 0x033, 0x333, 6, 100);
		add(314, -24, -8, 48, 8, 0x033, 0x333, 6, 100);
		add(299, -32, -6, 64, 20, 0x213, 0, 1, 1000); // magnet, sticky, magnet ending
		add(300, -32, -6, 64, 20, 0x131, 0, 1, 1000);
		add(310, -32, -6, 64, 20, 0x213, 0x000, 2, 150);
		add(287, -2, -22, 4, 8, 0x311, 0, 1, 1000); // cannons, 16 px below y
		add(289, -2, -22, 4, 8, 0x333, 0x311, 3, 80);
		add(291, -2, -22, 4, 8, 0x333, 0x311, 2, 60);
		add(293, -3, -24, 6, 10, 0x222, 0, 1, 1000);
		add(295, -3, -24, 6, 10, 0x333, 0x222, 3, 80);
		add(297, -3, -24, 6, 10, 0x333, 0x222, 2, 60);

		// Balls 179 + 6 * type (8 x 8 centred; +2 appears, +4 bounces), trails 167 + type.
		int[] ball = { 0x333, 0x112, 0x230, 0x300, 0x320, 0x330, 0x030, 0x023, 0x303, 0x321, 0x210, 0x213 };
		for (int t = 0; t < 12; t++) {
			add(179 + 6 * t, -4, -4, 8, 8, ball[t], 0, 1, 1000);
			add(181 + 6 * t, -4, -4, 8, 8, 0x333, ball[t], 4, 80);
			add(183 + 6 * t, -4, -4, 8, 8, 0x333, ball[t], 2, 40);
			add(167 + t, -2, -2, 4, 4, ball[t], 0x111, 2, 120);
		}
		// Shots 251 and missiles 258 (+2 appear, +4 hit, +6 trail).
		add(251, -1, -3, 2, 6, 0x311, 0, 1, 1000);
		add(253, -1, -3, 2, 6, 0x333, 0x311, 2, 40);
		add(255, -3, -3, 6, 6, 0x333, 0x330, 3, 50);
		add(257, -1, -1, 2, 2, 0x311, 0x100, 2, 100);
		add(258, -2, -4, 4, 8, 0x333, 0, 1, 1000);
		add(260, -2, -4, 4, 8, 0x320, 0x333, 2, 40);
		add(262, -8, -8, 16, 16, 0x330, 0x320, 4, 60);
		add(264, -2, -2, 4, 4, 0x320, 0x100, 2, 100);

		// Capsules 271 + kind (centred) and their catch 315 + 2 * kind (319 also cancels one).
		int[] capsule = { 0x030, 0x300, 0x311, 0x131, 0x132, 0x322, 0x013, 0x230, 0x321, 0x213,
				0x033, 0x303, 0x330, 0x122, 0x222, 0x320 };
		for (int k = 0; k < 16; k++) {
			add(271 + k, -6, -3, 12, 6, 0x333, 0, 1, 1000);
			add(271 + k, -5, -2, 10, 4, capsule[k], 0, 1, 1000);
			add(315 + 2 * k, -8, -4, 16, 8, 0x333, capsule[k], 3, 60);
		}

		// Effects: explosions, aim dot, multipliers 302..305 (centred on a tile), top shield.
		add(117, -24, -16, 48, 32, 0x330, 0x320, 4, 80);
		add(119, -24, -8, 48, 16, 0x320, 0x310, 4, 80);
		add(301, -1, -1, 2, 2, 0x333, 0, 1, 1000);
		int[] multiplier = { 0x333, 0x330, 0x320, 0x310 };
		for (int m = 0; m < 4; m++)
			add(302 + m, -8, -4, 32, 16, multiplier[m], 0x222, 6, 100);
		add(309, 0, 0, 208, 2, 0x200, 0, 1, 1000);

		// Shield bar (bottom line at y) and its posts (titleBar, screen x 16 and 216).
		add(109, 8, -5, 192, 5, 0x023, 0, 1, 1000);
		add(111, 8, -5, 192, 5, 0x333, 0x023, 4, 60);
		add(113, 8, -5, 192, 5, 0x033, 0, 1, 1000);
		add(115, 8, -5, 192, 5, 0x333, 0x033, 3, 60);
		for (int x = 16; x < 240; x += 200) {
			add(126, x, -9, 8, 9, 0x111, 0, 1, 1000);
			add(127, x, -9, 8, 9, 0x033, 0, 1, 1000);
		}

		// Backdrop (colour set by Ui.loadTheme), the frame around the playfield, and the pulse of
		// lights in the frame's side bars, which ends in the frame's colour.
		add(0, 0, 0, 240, 320, 0, 0, 1, 1000);
		add(1, 0, 0, 240, 33, 0x111, 0, 1, 1000);
		add(1, 0, 33, 16, 287, 0x111, 0, 1, 1000);
		add(1, 224, 33, 16, 287, 0x111, 0, 1, 1000);
		int[] pulse = { 0x333, 0x330, 0x320, 0x111, 0x333, 0x033, 0x023, 0x111 };
		for (int i = 0; i < 4; i++) {
			add(132 + i, 4, 40, 8, 273, pulse[2 * i], pulse[2 * i + 1], 2, 100);
			add(132 + i, 228, 40, 8, 273, pulse[2 * i], pulse[2 * i + 1], 2, 100);
		}
	}

	/**
	 * Adds a part to animation a: a w x h rect at x, y in count frames of ms each, alternately
	 * in colours c1 and c2 (0xRGB, each digit 0..3).
	 */
	private static void add(int a, int x, int y, int w, int h, int c1, int c2, int count, int ms) {
		int old = frames[0][a].length;
		frames[5][a] = new int[count];
		for (int k = 0; k < 5; k++) {
			int[] grown = new int[old + count];
			System.arraycopy(frames[k][a], 0, grown, 0, old);
			frames[k][a] = grown;
		}
		for (int f = 0; f < count; f++) {
			int c = f % 2 == 0 ? c1 : c2;
			frames[0][a][old + f] = x;
			frames[1][a][old + f] = y;
			frames[2][a][old + f] = w;
			frames[3][a][old + f] = h;
			frames[4][a][old + f] = (c >> 4 & 48) | (c >> 2 & 12) | (c & 3);
			frames[5][a][f] = ms;
		}
	}
}
