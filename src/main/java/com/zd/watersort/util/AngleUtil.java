package com.zd.watersort.util;

/**
 * Tilt of a pouring tube: the angle at which its liquid surface reaches the lip.
 */
public class AngleUtil {
	private static final float UNIT = 85f;
	private static final float WIDTH = 100f;

	/**
	 * Degrees for a tube of the given capacity holding height units; 90 when empty, smaller
	 * the fuller it is.
	 */
	public static float getAimAngle(int capacity, int height) {
		// For example, capacity 4 gives h = 4*85 + 52 = 392.
		float h = capacity * UNIT + 52f;
		float d = height * UNIT;
		if (d <= 0) {
			return 90f;
		}
		float tan;
		// For capacity 4 and height 2: d = 170 < 196, so tan = 392²/(2*170*100) ≈ 4.52, about
		// 77.5°. When full (d = 340): tan = 2*52/100 = 1.04, about 46.1°.
		if (d >= h / 2) {
			// the surface still covers the whole bottom
			tan = 2 * (h - d) / WIDTH;
		} else {
			// the liquid is a wedge in the lower corner
			tan = h * h / (2 * d * WIDTH);
		}
		return (float) Math.toDegrees(Math.atan(tan));
	}
}
