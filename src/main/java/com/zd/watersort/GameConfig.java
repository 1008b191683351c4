package com.zd.watersort;

/**
 * Switches fixed for this build and the tags the screens set before calling the launcher.
 */
public class GameConfig {
	/** Name of the Preferences file that Model reads and writes. */
	public static final String DATA_NAME = "watersort";
	/** Saves of a level in progress are dropped when this changes. */
	public static String levelVersion = "1";
	public static String versionName = "1.0";
	/** The "b" tube-complete effect instead of the full skeleton and particle. */
	public static boolean bVersion = false;
	/** Plays the idle hint on the add-tube button. */
	public static boolean guideVersion = true;
	/** Set by the desktop launcher's "debug" argument: the debug label on the play screens. */
	public static boolean isDeBug = false;
	public static boolean isFirstLoad;
	/** Names the reward of the next rewarded video; MainGame.videoReward grants it. */
	public static String videoAim = "";
	/**
	 * Tag of the next interstitial, read through LauncherListener.showFullScreenAd. It is static,
	 * so it keeps its last value until a screen sets it again.
	 */
	public static String interstitialAim = "";
	public static String dailyShowDate = "";
}
