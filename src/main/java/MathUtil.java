/**
 * Integer trigonometry: angles in degrees, values scaled by 1024.
 */
public final class MathUtil {

	private static final int[] SINES = new int[91];

	static {
		for (int i = 0; i <= 90; i++) {
			SINES[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 1024 + 0.5);
		}
	}

	public static int sin(int degrees) {
		degrees = (degrees % 360 + 360) % 360;
		if (degrees <= 90) {
			return SINES[degrees];
		} else if (degrees <= 180) {
			return SINES[180 - degrees];
		} else if (degrees <= 270) {
			return -SINES[degrees - 180];
		}
		return -SINES[360 - degrees];
	}

	public static int cos(int degrees) {
		return sin(degrees + 90);
	}

	/**
	 * @param value is a cosine scaled by 1024.
	 * @return the angle from 0 to 180 whose cosine is closest to it.
	 */
	public static int acos(int value) {
		int angle = 0;
		while (angle < 180 && cos(angle) > value) {
			angle++;
		}
		return angle;
	}

	public static int sqrt(int value) {
		int root = 0;
		for (int bit = 1 << 15; bit > 0; bit >>= 1) {
			int next = root | bit;
			if (next <= value / next) {
				root = next;
			}
		}
		return root;
	}
}
