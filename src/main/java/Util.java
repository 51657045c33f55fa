import java.util.Random;

import javax.microedition.midlet.MIDlet;

/**
 * Small helpers: application properties, random numbers and sleeping.
 */
public final class Util {

	private static final Random random = new Random();

	/**
	 * @return the JAD or manifest property, or null when it is not set.
	 */
	public static String getProperty(MIDlet midlet, String key) {
		return midlet == null ? null : midlet.getAppProperty(key);
	}

	/**
	 * @return a number from 0 to n - 1.
	 */
	public static int random(int n) {
		return random.nextInt(n);
	}

	/**
	 * @return a number from a to b - 1.
	 */
	public static int random(int a, int b) {
		return a + random(b - a);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
