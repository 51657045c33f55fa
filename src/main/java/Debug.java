/**
 * Log lines on the console; the last one is kept as the trace.
 */
public final class Debug {

	private static String trace = "";

	/**
	 * @param msg is the line to log.
	 * @param always logs even when the line repeats the last one.
	 */
	public static void log(String msg, boolean always) {
		if (always || !msg.equals(trace)) {
			System.out.println(msg);
		}
		trace = msg;
	}

	public static String getTrace() {
		return trace;
	}
}
