/*
 * Answers each FirebaseCounter call by printing one console line, "event", the event name and the
 * arguments in brackets; logEvent uses its caller's name, the others a fixed one.
 */
package com.zd.watersort.desktop;

import com.zd.watersort.FirebaseCounter;

import java.util.Arrays;

/**
 * Stand-in for the phone's analytics service: prints each event and its values.
 */
public class DesktopFirebaseCounter implements FirebaseCounter {
	private void print(String event, Object... values) {
		System.out.println("event " + event + " " + Arrays.toString(values));
	}

	@Override
	public void popup_show(String popup) {
		print("popup_show", popup);
	}

	@Override
	public void popup_click(String button) {
		print("popup_click", button);
	}

	@Override
	public void level_start(String mode, String bg, String bottle, String color, String entry) {
		print("level_start", mode, bg, bottle, color, entry);
	}

	@Override
	public void level_exit(String mode, String bg, String bottle, String color, String reason) {
		print("level_exit", mode, bg, bottle, color, reason);
	}

	@Override
	public void logEvent(String event, String value) {
		print(event, value);
	}

	@Override
	public void restart(String mode, int pourSteps, int finishedTubes) {
		print("restart", mode, pourSteps, finishedTubes);
	}

	@Override
	public void item_used(String mode, String item) {
		print("item_used", mode, item);
	}

	@Override
	public void classic_restart(String level, int pourSteps, int finishedTubes) {
		print("classic_restart", level, pourSteps, finishedTubes);
	}

	@Override
	public void bonus_restart(String level, int pourSteps, int finishedTubes) {
		print("bonus_restart", level, pourSteps, finishedTubes);
	}

	@Override
	public void daily_restart(String level, int pourSteps, int finishedTubes) {
		print("daily_restart", level, pourSteps, finishedTubes);
	}

	@Override
	public void classic_tube_used(String level, int pourSteps, int finishedTubes) {
		print("classic_tube_used", level, pourSteps, finishedTubes);
	}

	@Override
	public void bonus_tube_used(String level, int pourSteps, int finishedTubes) {
		print("bonus_tube_used", level, pourSteps, finishedTubes);
	}

	@Override
	public void daily_tube_used(String level, int pourSteps, int finishedTubes) {
		print("daily_tube_used", level, pourSteps, finishedTubes);
	}
}
