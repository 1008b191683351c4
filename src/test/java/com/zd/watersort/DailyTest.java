/*
 * Drives the daily challenge through the real home and daily screens. Each test seeds the saved
 * preferences, starts the game, taps the home screen's daily button, and then plays, closes
 * dialogs, or leaves and comes back. After each step it checks the model fields, the saved
 * preferences and the screen state. Boards are won with the inherited solver, which reads the
 * tubes' container data and taps the matching actors, and the waits give pours and dialogs time to
 * finish. The expected gem totals grow by five per small level won: 5 after level 1, 15 after
 * level 3 and 25 after level 5.
 */
package com.zd.watersort;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zd.watersort.bean.Container;
import com.zd.watersort.dialog.DailyCompleteDialog;
import com.zd.watersort.dialog.DailyFirstDialog;
import com.zd.watersort.dialog.DailyWinDialog;
import com.zd.watersort.screen.DailyScreen;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.Model;
import org.junit.Test;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DailyTest extends GameTest {

	/** Starts at classic level 11, today's daily date already seen, and taps the home screen's daily button. */
	private DailyScreen openDaily(int smallLevel, boolean firstVisit) {
		// These keys must be written before startGame, because the game reads its preferences
		// while it is created.
		prefs.putInteger("level", 11);
		prefs.putInteger("dailySmallLevel", smallLevel);
		prefs.putBoolean("isFirstDaily", firstVisit);
		// Storing today's date keeps the seeded small level in force; the next-day test sets an
		// old date on the model to reach the other case.
		prefs.putString("dailyDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		startGame();
		waitSeconds(1);
		tap(find("daily"));
		waitSeconds(1.5f);
		// The cast holds only if the tap opened the daily screen within the 1.5 seconds; otherwise
		// a ClassCastException ends the test.
		return (DailyScreen) game.getScreen();
	}

	/** Sorts the daily board by tapping its tubes. */
	private void winBoard(DailyScreen daily) {
		List<Container> tubes = new ArrayList<>();
		// Only the first containerNum actors are the board; the actor at index containerNum is the
		// assist tube, so it is left out of the solve.
		for (int i = 0; i < daily.levelData.containerNum; i++) tubes.add(daily.containerActors[i].containerData);
		sort(daily.containerActors, tubes);
	}

	private String title() {
		// The daily title ends with the small level and the day's total, for example "(2/5)".
		return ((Label) find("title")).getText().toString();
	}

	@Test
	public void firstDailyVisitShowsTheIntroAndAWinPaysGemsAndContinuesToTheNextSmallLevel() {
		// A first visit puts the intro dialog on the stage before the board can be played.
		DailyScreen daily = openDaily(1, true);
		assertNotNull(DailyFirstDialog.instance.getStage());
		tap(DailyFirstDialog.instance.closeButton);
		waitSeconds(1.5f);
		assertNull(DailyFirstDialog.instance.getStage());
		assertEquals("1", daily.levelData.id);
		assertTrue(title().endsWith("(1/5)"));

		// One win pays 5 gems, moves both the model and the saved preferences to small level 2,
		// and clears the first-visit flag.
		winBoard(daily);
		assertEquals(2, Model.dailySmallLevel);
		assertEquals(5, Model.coin);
		assertEquals(2, Model.preferences.getInteger("dailySmallLevel"));
		assertEquals(5, Model.preferences.getInteger("coin"));
		assertFalse(Model.preferences.getBoolean("isFirstDaily"));
		// After small level 1 the win dialog hides its video button, unlike after small level 3.
		waitSeconds(4);
		DailyWinDialog win = DailyWinDialog.instance;
		assertNotNull(win.getStage());
		assertFalse(win.watchBtn.isVisible());
		waitSeconds(3.5f);
		// Continue loads small level 2 on the same daily screen instead of going home.
		tap(win.continueBtn);
		waitSeconds(2.5f);
		assertNull(win.getStage());
		assertEquals("2", daily.levelData.id);
		assertTrue(title().endsWith("(2/5)"));
	}

	@Test
	public void dailyAssistTubeUnlocksGrowsToFourAndTakesAndGivesLiquid() {
		DailyScreen daily = openDaily(1, false);
		// a tap on the locked tube spends one of the two stocked tubes and unlocks it at capacity 1
		tap(daily.containerActors[daily.levelData.containerNum]);
		frame();
		assertTrue(daily.assistContinerActor.isUse);
		assertEquals(1, Model.addContainers);
		assertEquals(1, daily.assistContinerActor.containerData.capacity);
		// the add button grows it: once from stock, then twice by a watched video
		for (int i = 0; i < 3; i++) {
			tap(find("add"));
			waitSeconds(0.5f);
		}
		// With stock, growth and video spent, the grey add button replaces the live one.
		assertEquals(0, Model.addContainers);
		assertEquals(4, daily.assistContinerActor.containerData.capacity);
		assertFalse(find("add").isVisible());
		assertTrue(find("grey_add").isVisible());

		// tube 0 holds three of colour 6 on top: they go into the assist tube, then on into empty tube 4
		tap(daily.containerActors[0]);
		tap(daily.containerActors[daily.levelData.containerNum]);
		waitSeconds(1.5f);
		assertEquals(3, daily.assistContinerActor.containerData.height);
		assertEquals(6, daily.assistContinerActor.containerData.colorStack.getLast().color);
		tap(daily.containerActors[daily.levelData.containerNum]);
		tap(daily.containerActors[4]);
		waitSeconds(1.5f);
		assertEquals(0, daily.assistContinerActor.containerData.height);
		assertEquals(3, daily.containerActors[4].containerData.height);
		// Each of the two pours, the one into the assist tube and the one out of it, is one undo
		// step.
		assertEquals(2, daily.pourSteps.size());
	}

	@Test
	public void watchingTheVideoAfterSmallLevelThreePaysItsGemsTwice() {
		// Small level 3 is where the win dialog offers the video; the win alone pays 15.
		DailyScreen daily = openDaily(3, false);
		winBoard(daily);
		assertEquals(15, Model.coin);
		waitSeconds(7.5f);
		DailyWinDialog win = DailyWinDialog.instance;
		assertTrue(win.watchBtn.isVisible());
		// The video pays the same 15 again, and closing the dialog moves on to small level 4.
		tap(win.watchBtn);
		waitSeconds(2.5f);
		assertEquals(30, Model.coin);
		assertNull(win.getStage());
		assertTrue(title().endsWith("(4/5)"));
	}

	@Test
	public void leavingADailyLevelAndComingBackRestoresItsTubesAssistTubeAndUndoHistory() {
		DailyScreen daily = openDaily(1, false);
		// The assist tube's actor sits at index containerNum, just past the board's tubes.
		int assist = daily.levelData.containerNum;
		// The first tap unlocks the assist tube, and the next two pour one unit from tube 0 into
		// it, leaving heights 3 and 1.
		tap(daily.containerActors[assist]);
		tap(daily.containerActors[0]);
		tap(daily.containerActors[assist]);
		waitSeconds(1.5f);
		tap(find("home"));
		waitSeconds(1);
		assertTrue(game.getScreen() instanceof HomeScreen);
		// Going home writes the daily state to dailyGameContinue in the working directory;
		// GameTest deletes that file before each test.
		assertTrue(new File("dailyGameContinue").exists());

		tap(find("daily"));
		waitSeconds(1.5f);
		DailyScreen again = (DailyScreen) game.getScreen();
		assertEquals("1", again.levelData.id);
		assertEquals(3, again.containerActors[0].containerData.height);
		assertTrue(again.assistContinerActor.isUse);
		assertEquals(1, again.assistContinerActor.containerData.height);
		// The restored undo history takes the pour back: tube 0 returns to 4 and the assist tube
		// to 0.
		tap(find("undo"));
		frame();
		assertEquals(4, again.containerActors[0].containerData.height);
		assertEquals(0, again.assistContinerActor.containerData.height);
	}

	@Test
	public void theNextDayOpensItsOwnFirstLevelWithoutYesterdaysUndoSteps() {
		DailyScreen daily = openDaily(1, false);
		tap(daily.containerActors[0]);
		tap(daily.containerActors[4]);
		waitSeconds(1.5f);
		tap(find("home"));
		waitSeconds(1);
		// An old date on the model makes the next open of the daily screen count as a new day.
		Model.dailyDate = "2000-01-01";
		tap(find("daily"));
		waitSeconds(1.5f);
		DailyScreen today = (DailyScreen) game.getScreen();
		// The new day opens level id 6 with tube 4 empty, so the pour made before going home is
		// gone.
		assertEquals("6", today.levelData.id);
		assertEquals(0, today.containerActors[4].containerData.height);
		// nothing was poured today, so undo has nothing to take back
		tap(find("undo"));
		frame();
		// Undos still reads 7 and tube 0 still holds 4, so the tap neither spent an undo nor
		// changed the board.
		assertEquals(7, Model.undos);
		assertEquals(4, today.containerActors[0].containerData.height);
	}

	@Test
	public void afterTheFifthWinTheDailyButtonShowsTheDayComplete() {
		// Small level 5 is the last of five; winning it sets dailySmallLevel to 6, pays 25 and
		// stores dailyComplete as 1.
		DailyScreen daily = openDaily(5, false);
		winBoard(daily);
		assertEquals(6, Model.dailySmallLevel);
		assertEquals(25, Model.coin);
		assertEquals(1, Model.preferences.getInteger("dailyComplete"));
		waitSeconds(7.5f);
		// After the fifth win, continue returns to the home screen rather than loading another
		// level.
		tap(DailyWinDialog.instance.continueBtn);
		waitSeconds(2.5f);
		assertTrue(game.getScreen() instanceof HomeScreen);

		// Once the day is complete, the daily button shows the completion dialog instead of the
		// daily screen, and closing it stays on home.
		tap(find("daily"));
		waitSeconds(1);
		assertNotNull(DailyCompleteDialog.instance.getStage());
		tap(DailyCompleteDialog.instance.closeButton);
		waitSeconds(1);
		assertTrue(game.getScreen() instanceof HomeScreen);
	}
}
