package com.zd.watersort.util;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tube layouts by slot count n (tubes plus the assist, whose slot is last): bottom-left corners
 * of 120x392 tubes in the 1080x1920 design space, and the scale they are drawn at about their
 * centre. Up to 5 slots stand in one row, more in two rows (the upper one holds the extra tube).
 */
public class ContainerPositionUtil {
	public static HashMap<Integer, ArrayList<Vector2>> position;
	public static HashMap<Integer, Float> amplificationAmplitude;

	private static final int MIN_SLOTS = 2;
	private static final int MAX_SLOTS = 15;
	/** Centre y of the tube band; rows sit around it. */
	private static final float CENTER_Y = 896f;

	public static void initB() {
		position = new HashMap<>();
		amplificationAmplitude = new HashMap<>();
		for (int n = MIN_SLOTS; n <= MAX_SLOTS; n++) {
			// For example, 7 slots give 2 rows: 4 on top ((7+1)/2), 3 below.
			int rows = n <= 5 ? 1 : 2;
			int top = (n + 1) / rows;
			int perRow = rows == 1 ? n : top;
			// widest row: a 40 px gap at least between and beside the scaled tubes
			float scale = Math.min(1.15f, 1080f / (perRow * 120f + (perRow + 1) * 40f));
			ArrayList<Vector2> list = new ArrayList<>();
			if (rows == 1) {
				// 196 is half of the 392 tube height, so the tube's centre sits on CENTER_Y.
				addRow(list, n, scale, CENTER_Y - 196f);
			} else {
				// rows apart by a scaled tube plus the 84 px lift and a margin
				float half = (392f * scale + 160f) / 2f;
				// The upper row is added first, so its slots come first in the list.
				addRow(list, top, scale, CENTER_Y + half - 196f);
				addRow(list, n - top, scale, CENTER_Y - half - 196f);
			}
			position.put(n, list);
			amplificationAmplitude.put(n, scale);
		}
	}

	private static void addRow(ArrayList<Vector2> list, int count, float scale, float y) {
		// The step is capped at 1080/count so the row always fits the width; at scale 1.15 it is
		// min(1080/count, 248).
		float step = Math.min(1080f / count, 120f * scale + 110f);
		float left = 540f - step * (count - 1) / 2f;
		for (int i = 0; i < count; i++) {
			// 60 is half the 120 tube width, turning the slot's centre into its left corner.
			list.add(new Vector2(left + step * i - 60f, y));
		}
	}
}
