/*
 * Fits the game's 1080x1920 design layout to the real screen: init fixes one side of a virtual
 * viewport at the design size and stretches the other to the screen's aspect, and the placement
 * methods shift or scale actors along the stretched axis. init must run first, since every other
 * method reads the fields it sets.
 */
package com.zd.watersort.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

public class ViewUtil {
	public static float width;
	public static float height;
	public static float amplificationRatio;
	public static float amplificationRatio_basics;
	public static boolean isView;
	public static boolean isChangeTopPosition;

	public static void init() {
		// 0.5625 is 1080/1920. A 1200x1920 screen (0.625) gives width 1200, height 1920; a
		// 1080x2400 screen (0.45) gives width 1080, height 2400 and amplificationRatio 1.25,
		// capped to 1.15.
		if ((float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight() > 0.5625f) {
			isView = false;
			width = 1920f / Gdx.graphics.getHeight() * Gdx.graphics.getWidth();
			height = 1920f;
			amplificationRatio = 1;
		} else {
			isView = true;
			width = 1080f;
			height = 1080f / Gdx.graphics.getWidth() * Gdx.graphics.getHeight();

			amplificationRatio = height / 1920f;
			amplificationRatio = Math.min(1.15f, amplificationRatio);
		}
		amplificationRatio_basics = amplificationRatio;
		if (isView && !(height < 2000)) {
			isChangeTopPosition = true;
		} else {
			isChangeTopPosition = false;
		}
	}

	public static void top(Actor actor) {
		if (isView) {
			// In the tall example the actor moves up by 480, keeping its distance from the top
			// edge.
			actor.setY(height - 1920f + actor.getY());
		} else {
			actor.setX((actor.getX(Align.center)) * (width / 1080f), Align.center);
		}
	}

	public static void center_bg(Actor actor) {
		if (isView) {
			actor.setScale(height / 1920);
			actor.setY(height / 2f, Align.center);
		} else {
			actor.setScale(width / 1080f);
			actor.setX(width / 2f, Align.center);
		}
	}

	public static void center(Actor actor) {
		if (isView) {
			// The factor equals height / 1920, so a center at 960 moves to 1200 on a 2400-tall
			// view.
			actor.setY(actor.getY(Align.center) * (1080f / Gdx.graphics.getWidth() * Gdx.graphics.getHeight() / 1920f),
					Align.center);
		} else {
			actor.setX(actor.getX(Align.center) * (1920f / Gdx.graphics.getHeight() * Gdx.graphics.getWidth() / 1080f),
					Align.center);
		}
	}

	public static void center_group(Actor actor) {
		if (isView) {
			// Adds half the extra space, 240 in the tall example, so a group laid out for 1920
			// stays centered.
			actor.setY(actor.getY() + (height - 1920f) / 2f);
		} else {
			actor.setX(actor.getX() + (width - 1080f) / 2f);
		}
	}

	public static void bottom(Actor actor) {
		actor.setY((GameData.bannerHeight + 170f), Align.center);
		if (!isView) {
			actor.setX(actor.getX(Align.center) * (1920f / Gdx.graphics.getHeight() * Gdx.graphics.getWidth() / 1080f),
					Align.center);
		}
	}

}
