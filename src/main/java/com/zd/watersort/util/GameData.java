package com.zd.watersort.util;

/**
 * State of the current run that is not saved: restart and guide flags and the timings of a pour.
 */
public class GameData {
	public static int uiClickVibrateTime = 20;
	public static float fullParticleOffset = 0;
	public static float bannerHeight = 0;

	public static boolean levelIsRestart;
	public static boolean splevelIsRestart;
	public static boolean dailyIsRestart;

	public static boolean isShowLevelGuide_main;
	public static boolean isShowLevelGuide_daily;
	public static boolean isShowLevelGuide_special;
	public static boolean isShowRate;
	/** The no-ads offer is made once a run (WinNewDialog). */
	public static boolean isShowNoads;
	/** True while a dialog is on the current screen's stage (BaseScreen.render keeps it). */
	public static boolean isShowingDiaLog;

	/** Starts a run: no level counts as restarted and no guide, rate or no-ads dialog was shown yet. */
	public static void read() {
		// Only the run flags are reset; the vibration time, offsets and banner height keep their
		// values.
		levelIsRestart = splevelIsRestart = dailyIsRestart = false;
		isShowLevelGuide_main = isShowLevelGuide_daily = isShowLevelGuide_special = false;
		isShowRate = isShowNoads = false;
		isShowingDiaLog = false;
	}

	/** Seconds a block of size units takes to pour; 0.4 s for one unit. */
	public static float getPourOutTime(int size) {
		// For example, 4 units take 0.3 + 0.4 = 0.7 s.
		return 0.3f + 0.1f * size;
	}

	/** Bonus tubes hold up to 8 units, so each unit pours a little faster. */
	public static float getPourOutTimeSP(int size) {
		// 8 units take 0.96 s here, against 1.1 s with getPourOutTime.
		return 0.32f + 0.08f * size;
	}
}
