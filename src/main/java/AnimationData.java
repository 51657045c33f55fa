// SKELETON: to be written
public final class AnimationData {
	public static int[][][] frames = new int[6][348][1];
}
