/*
 * Exercises the settings dialog: the sound and vibration switches and how they persist, the
 * tutorial replay, the statistics page and the grey vibration button shown without a vibrator.
 * openSettings waits for the home screen, taps the set button and checks that the dialog is on the
 * stage. For the sound test, Gdx.audio is swapped for a Mockito mock before the game starts, so
 * every sound it hands out is one mock whose play and loop calls plays can count.
 */
package com.zd.watersort;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.zd.watersort.dialog.GuideDialog;
import com.zd.watersort.dialog.SetDialog;
import com.zd.watersort.dialog.StatisticDialog;
import com.zd.watersort.dialog.WinNewDialog;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.Model;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

public class SettingsTest extends GameTest {

	@Test
	public void soundAndVibrationSwitchesAreKeptAfterARestart() {
		prefs.putInteger("level", 3);
		startGame();
		SetDialog set = openSettings();
		// Tapping the shown on-button turns sound off, and tapping the off-button turns vibration
		// on.
		tap(set.sound);
		tap(set.vibration_off);
		assertFalse(Model.isSound);
		assertTrue(Model.isVibration);

		// The window is closed (MainGame.pause writes Model), and a new process starts with the defaults.
		game.pause();
		game.dispose();
		Model.isSound = true;
		Model.isVibration = false;
		startGame();
		// These values come back from preferences, not from the defaults just set.
		assertFalse(Model.isSound);
		assertTrue(Model.isVibration);
		set = openSettings();
		// Each switch is a pair of buttons, and only the one matching the state is visible.
		assertTrue(set.sound_off.isVisible());
		assertFalse(set.sound.isVisible());
		assertTrue(set.vibration.isVisible());
		assertFalse(set.vibration_off.isVisible());
	}

	@Test
	public void soundOffSilencesTheGameAndTurningItOnIsHeard() throws InterruptedException {
		Sound sound = mock(Sound.class);
		// RETURNS_MOCKS makes the other Audio calls return mocks instead of null.
		Gdx.audio = mock(Audio.class, RETURNS_MOCKS);
		when(Gdx.audio.newSound(any())).thenReturn(sound);
		prefs.putInteger("level", 3);
		startGame();
		waitSeconds(1);
		SetDialog set = openSettings();
		// Drops the sounds played while starting and opening the dialog, so only later plays
		// count.
		clearInvocations(sound);
		tap(set.sound);
		tap(set.closeButton);
		waitSeconds(0.5f);
		// A tube tap that would otherwise make a sound.
		tap(HomeScreen.instance.containerActors[0]);
		waitSeconds(0.5f);
		set = openSettings();
		assertEquals(0, plays(sound));

		tap(set.sound_off);
		assertTrue(Model.isSound);
		// Turning sound back on is itself heard.
		assertTrue(plays(sound) > 0);
	}

	@Test
	public void withoutAVibratorOnlyTheGreyVibrationButtonShows() {
		startGame();
		// The spy is in place before the dialog is built, so the new SetDialog sees no vibrator.
		MainGame.launcherListener = spy(MainGame.launcherListener);
		doReturn(false).when(MainGame.launcherListener).hasVibrate();
		SetDialog set = new SetDialog();
		stage().addActor(set);
		assertFalse(set.vibration.isVisible());
		assertFalse(set.vibration_off.isVisible());
		assertTrue(set.group.findActor("vibration_gray").isVisible());
	}

	@Test
	public void tutorialReplayClosesOnATapOnlyAfterItsAnimation() {
		prefs.putInteger("level", 3);
		startGame();
		SetDialog set = openSettings();
		tap(set.tutorial);
		waitSeconds(0.5f);
		GuideDialog guide = GuideDialog.instance;
		// The tutorial button closes the settings dialog and opens the guide.
		assertNull(set.getStage());
		assertSame(stage(), guide.getStage());
		// A close tap half a second in is ignored while the animation runs.
		tap(guide.closeButton);
		waitSeconds(0.5f);
		assertSame(stage(), guide.getStage());

		// After two more seconds the animation is over and the tap closes the guide.
		waitSeconds(2);
		tap(guide.closeButton);
		waitSeconds(0.5f);
		assertNull(guide.getStage());
	}

	@Test
	public void statisticsCountAWinOnTopOfTheSavedNumbers() {
		String[] keys = {"allLevelComplete", "bottlesSovled", "firstTryWin", "levelComplete", "dailyComplete", "flowersWatered"};
		// Seeds 10, 20, 30, 40, 50 and 60 in key order.
		for (int i = 0; i < keys.length; i++) prefs.putInteger(keys[i], 10 * (i + 1));
		prefs.putInteger("level", 3);
		startGame();
		winLevel();
		tap(WinNewDialog.instance.next);
		waitSeconds(1);

		SetDialog set = openSettings();
		tap(set.statistics);
		waitSeconds(0.5f);
		assertSame(stage(), StatisticDialog.instance.getStage());
		// level 3 has three colours, so three tubes are completed
		int[] expected = {11, 23, 31, 41, 50, 60};
		for (int i = 0; i < 6; i++) {
			assertEquals(keys[i], "" + expected[i], StatisticDialog.instance.label[i].getText().toString());
		}
	}

	private SetDialog openSettings() {
		waitSeconds(1);
		tap(find("set"));
		waitSeconds(0.5f);
		assertSame(stage(), SetDialog.instance.getStage());
		return SetDialog.instance;
	}

	/** Sounds started so far (they play on SoundPlayer's own thread). */
	private static long plays(Sound sound) throws InterruptedException {
		// The pause gives that thread time to make its calls before they are counted.
		Thread.sleep(300);
		// String.matches needs the whole method name to match, so only play and loop calls count,
		// not a stop.
		return mockingDetails(sound).getInvocations().stream().filter(call -> call.getMethod().getName().matches("play|loop")).count();
	}
}
