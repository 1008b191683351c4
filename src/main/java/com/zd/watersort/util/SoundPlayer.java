/*
 * Plays the game's sound effects and background loop from assets already loaded into
 * AssetsUtil.assetManager, with vibration on some events. Each effect method vibrates first where
 * it does, then returns if Model.isSound is off or the file is not loaded, and otherwise hands the
 * play call to a background thread, so effects start off the caller's thread in the order they
 * were requested. playPour keeps the last pour's size and side in static fields to choose between
 * side-specific and duplicate clips.
 */
package com.zd.watersort.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.zd.watersort.MainGame;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SoundPlayer {

	/**
	 * Read and written only by playPour; with lastSize it starts as false and 0, so a first
	 * playPour(0, false) already counts as a repeat.
	 */
	public static boolean lastDirection;
	public static int lastSize;
	/**
	 * One worker thread runs the submitted play calls one after another; the Sound itself is
	 * looked up on the caller's thread before submitting.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void playBottleDown(boolean isDown) {
		// The vibration comes before the sound check, so it happens even with sound turned off.
		MainGame.launcherListener.vibrate(GameData.uiClickVibrateTime);

		if (!Model.isSound)
			return;
		String fileName;
		if (isDown) {
			fileName = "sound/bottle_down.ogg";
		} else {
			fileName = "sound/bottom_up.ogg";
		}
		if (!AssetsUtil.assetManager.isLoaded(fileName)) {
			return;
		}
		Sound sound = AssetsUtil.assetManager.get(fileName);
		// Both bottle clips play at volume 0.2.
		executor.submit(() -> sound.play(0.2f));
	}

	public static void playColorFinish() {
		// Vibrates with a fixed pattern whether or not sound is on.
		MainGame.launcherListener.vibrate(new long[]{0, 15, 10, 20, 10, 25}, -1);
		if (!Model.isSound)
			return;
		if (!AssetsUtil.assetManager.isLoaded("sound/color_finish.ogg")) {
			return;
		}
		Sound sound = AssetsUtil.assetManager.get("sound/color_finish.ogg");
		executor.submit(() -> sound.play());
	}

	public static void playDiamondFly() {
		if (!Model.isSound)
			return;
		if (!AssetsUtil.assetManager.isLoaded("sound/diamond_fly.ogg")) {
			return;
		}
		Sound sound = AssetsUtil.assetManager.get("sound/diamond_fly.ogg");
		executor.submit(() -> sound.play());
	}

	public static void playFlowerBlossom() {
		if (!Model.isSound)
			return;
		if (!AssetsUtil.assetManager.isLoaded("sound/flower_blossom.ogg")) {
			return;
		}
		Sound sound = AssetsUtil.assetManager.get("sound/flower_blossom.ogg");
		executor.submit(() -> sound.play());
	}

	public static void playLevelFinish() {
		if (!Model.isSound)
			return;
		if (!AssetsUtil.assetManager.isLoaded("sound/level_finish.ogg")) {
			return;
		}
		Sound sound = AssetsUtil.assetManager.get("sound/level_finish.ogg");
		executor.submit(() -> sound.play());
	}

	/**
	 * Example: playPour(2, true) stores 2 and true and plays pour_s2_left.ogg; a second
	 * playPour(2, true) matches, sets lastSize to -1 and plays pour_s2_duplicate.ogg; a third
	 * matches nothing and plays the left clip again.
	 */
	public static void playPour(int size, boolean isLeft) {
		MainGame.launcherListener.vibrate(25L);
		if (!Model.isSound)
			return;
		String fileName;
		// Sizes below 4, including 0 or negatives, go into the name unchanged, such as
		// pour_s0_left.ogg, which plays only if such an asset is loaded.
		if (size < 4) {
			if (size == lastSize && lastDirection == isLeft) {
				// No size is -1, so the next call cannot match and duplicate clips never play
				// twice in a row.
				lastSize = -1;
				fileName = "sound/pour_s" + size + "_duplicate.ogg";
			} else {
				lastSize = size;
				lastDirection = isLeft;
				fileName = "sound/pour_s" + size + (isLeft ? "_left" : "_right") + ".ogg";
			}
		} else {
			// lastSize is stored as 4 below, so any two sizes of 4 or more in a row are a repeat.
			if (lastSize == 4 && lastDirection == isLeft) {
				lastSize = -1;
				fileName = "sound/pour_s4+_duplicate.ogg";
			} else {
				lastSize = 4;
				lastDirection = isLeft;
				fileName = "sound/pour_s4+" + (isLeft ? "_left" : "_right") + ".ogg";
			}
		}
		if (!AssetsUtil.assetManager.isLoaded(fileName)) {
			return;
		}
		Sound sound = AssetsUtil.assetManager.get(fileName);
		executor.submit(() -> sound.play());
	}

	public static void playButton() {
		if (!Model.isSound)
			return;
		if (!AssetsUtil.assetManager.isLoaded("sound/ui_button.ogg")) {
			return;
		}
		Sound sound = AssetsUtil.assetManager.get("sound/ui_button.ogg");
		// Button clicks play at half volume.
		executor.submit(() -> sound.play(0.5f));
	}

	public static void playBannerHardLevel() {
		if (!Model.isSound)
			return;
		if (!AssetsUtil.assetManager.isLoaded("sound/banner_hardlevel.ogg")) {
			return;
		}
		Sound sound = AssetsUtil.assetManager.get("sound/banner_hardlevel.ogg");
		executor.submit(() -> sound.play());
	}

	public static void playBannerWin() {
		if (!Model.isSound)
			return;
		if (!AssetsUtil.assetManager.isLoaded("sound/banner_win.ogg")) {
			return;
		}
		Sound sound = AssetsUtil.assetManager.get("sound/banner_win.ogg");
		executor.submit(() -> sound.play());
	}

	public static void playDiamondBreak() {
		if (!Model.isSound)
			return;
		if (!AssetsUtil.assetManager.isLoaded("sound/diamond_break.ogg")) {
			return;
		}
		Sound sound = AssetsUtil.assetManager.get("sound/diamond_break.ogg");
		executor.submit(() -> sound.play());
	}

	public static void playPourFlower() {
		if (!Model.isSound)
			return;
		if (!AssetsUtil.assetManager.isLoaded("sound/pour_flower.ogg")) {
			return;
		}
		Sound sound = AssetsUtil.assetManager.get("sound/pour_flower.ogg");
		executor.submit(() -> sound.play());
	}

	public static void playDouble() {
		if (!Model.isSound)
			return;
		if (!AssetsUtil.assetManager.isLoaded("sound/double.ogg")) {
			return;
		}
		Sound sound = AssetsUtil.assetManager.get("sound/double.ogg");
		executor.submit(() -> sound.play());
	}

	public static void playVictory() {
		if (!Model.isSound)
			return;
		if (!AssetsUtil.assetManager.isLoaded("sound/victory.ogg")) {
			return;
		}
		Sound sound = AssetsUtil.assetManager.get("sound/victory.ogg");
		executor.submit(() -> sound.play());
	}

	public static void playReward() {
		if (!Model.isSound)
			return;
		if (!AssetsUtil.assetManager.isLoaded("sound/reward.ogg")) {
			return;
		}
		Sound sound = AssetsUtil.assetManager.get("sound/reward.ogg");
		executor.submit(() -> sound.play());
	}

	/**
	 * Unlike the effects, this ignores Model.isSound and logs an error rather than staying silent
	 * when the file is not loaded; each call starts one more looping instance.
	 */
	public static void playTroMusic() {
		if (!AssetsUtil.assetManager.isLoaded("sound/bgMusic.ogg")) {
			Gdx.app.error("myk", "ziyuan weijiazai !");
			return;
		}
		Sound sound = AssetsUtil.assetManager.get("sound/bgMusic.ogg");
		// One looping instance, started at once on this thread.
		sound.loop();
	}

	public static void stopTroMusic() {
		if (!AssetsUtil.assetManager.isLoaded("sound/bgMusic.ogg")) {
			return;
		}
		Sound sound = AssetsUtil.assetManager.get("sound/bgMusic.ogg");
		// Sound.stop() stops every instance of this sound, so all loops started by playTroMusic
		// end together.
		sound.stop();
	}

	public static void playSoundBtnSfx() {
	}

}
