package com.zd.watersort.util;

import com.badlogic.gdx.graphics.Color;

/**
 * Liquid colours: color[theme][colour], 9 colour themes of the same 12 colours. Theme 0 is the
 * plain palette; every other theme blends it a little toward its own tint.
 */
public class ColorUtil {
	public static Color[][] color;
	/** Tint of a hidden block before it is revealed. */
	public static Color questionMark;

	// red, orange, yellow, lime, green, cyan, blue, purple, pink, brown, grey, cream
	private static final int[] BASE = {0xE53935, 0xFB8C00, 0xFDD835, 0x9CCC65, 0x2E7D32, 0x4DD0E1,
			0x1E4FC8, 0x8E24AA, 0xF48FB1, 0x795548, 0x8A8A8A, 0xFFF3C4};
	private static final int[] TINT = {0x000000, 0xFFFFFF, 0x101030, 0xFFD54F, 0x2962FF, 0xFF4081,
			0x00C853, 0xC2A060, 0x311B92};

	public static void init() {
		// Sized by the arrays: 9 themes by 12 colours.
		color = new Color[TINT.length][BASE.length];
		for (int t = 0; t < TINT.length; t++) {
			// Color takes RGBA8888, so the RGB value is shifted up 8 bits with an opaque alpha.
			Color tint = new Color(TINT[t] << 8 | 0xFF);
			for (int i = 0; i < BASE.length; i++) {
				// Theme 0 keeps the base colour. Other themes move 25% toward their tint; for
				// example, red's r of 0.898 moves toward white to about 0.923.
				color[t][i] = new Color(BASE[i] << 8 | 0xFF).lerp(tint, t == 0 ? 0 : 0.25f);
			}
		}
		questionMark = new Color(0x4A4A4AFF);
	}
}
