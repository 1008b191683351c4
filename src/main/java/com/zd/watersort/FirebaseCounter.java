/*
 * Declares the analytics calls the game makes for popups, level starts and exits, restarts, used
 * items and extra tubes. Each launcher supplies an implementation through MainGame's constructor.
 */
package com.zd.watersort;

/**
 * Analytics events the game reports.
 */
public interface FirebaseCounter {
	void popup_show(String popup);

	void popup_click(String button);

	void level_start(String mode, String bg, String bottle, String color, String entry);

	void level_exit(String mode, String bg, String bottle, String color, String reason);

	void logEvent(String event, String value);

	/**
	 * restart takes the mode. The classic, bonus and daily variants below take the level instead,
	 * along with the pour count and the number of finished tubes.
	 */
	void restart(String mode, int pourSteps, int finishedTubes);

	void item_used(String mode, String item);

	void classic_restart(String level, int pourSteps, int finishedTubes);

	void bonus_restart(String level, int pourSteps, int finishedTubes);

	void daily_restart(String level, int pourSteps, int finishedTubes);

	void classic_tube_used(String level, int pourSteps, int finishedTubes);

	void bonus_tube_used(String level, int pourSteps, int finishedTubes);

	void daily_tube_used(String level, int pourSteps, int finishedTubes);
}
