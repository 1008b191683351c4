/*
 * Drives the main level screen end to end through taps, frames and timed waits, then checks the
 * tubes, the pour history and the saved preferences. Each test seeds preferences, starts the game,
 * lets the level settle for about a second and a half, and reads HomeScreen.instance, whose actor
 * array ends with the assist tube. The two board helpers turn either the level file's containers
 * or the live actors into one string, so a saved or restored board can be compared whole. The
 * static switches that the debug and level-version tests change are put back after every test.
 */
package com.zd.watersort;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.zd.watersort.actor.AssistContinerActor;
import com.zd.watersort.actor.ContainerActor;
import com.zd.watersort.actor.DeBugGroup;
import com.zd.watersort.bean.ColorBlock;
import com.zd.watersort.bean.Container;
import com.zd.watersort.screen.DailyScreen;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.Model;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main-level jobs: play, resume, undo, the assist tube, restart and the debug win. */
public class MainJobsTest extends GameTest {

	@After
	public void resetSwitches() {
		// GameConfig fields are static and outlive a test, so without this reset a later test
		// would start in debug mode or with the second set of level files.
		GameConfig.isDeBug = false;
		GameConfig.levelVersion = "1";
	}

	/** The tubes as text, bottom block first, "?" for a hidden block. */
	private static String board(List<Container> tubes) {
		StringBuilder text = new StringBuilder();
		for (Container tube : tubes) {
			// Each tube is written as its capacity, a colon, its blocks and then " | ", so a tube
			// of 4 holding colour 1 three deep gives "4: 1x3 | ".
			text.append(tube.capacity).append(':');
			for (ColorBlock block : tube.colorStack) {
				text.append(' ').append(block.color).append('x').append(block.size).append(block.type == 1 ? "?" : "");
			}
			text.append(" | ");
		}
		return text.toString();
	}

	private static String board(ContainerActor... tubes) {
		// Null slots are dropped, so a whole actor array or a single actor can be passed.
		return board(Arrays.stream(tubes).filter(Objects::nonNull).map(tube -> tube.containerData).toList());
	}

	private void pour(int from, int to) {
		// The first tap lifts the source tube and the second picks the target.
		tap(HomeScreen.instance.containerActors[from]);
		tap(HomeScreen.instance.containerActors[to]);
		// The wait lets the pour play out before anything reads the tubes.
		waitSeconds(1.5f);
	}

	@Test
	public void winningAGiftLevelFinishesEveryColourAndGivesATubeAndFiveUndos() {
		prefs.putInteger("level", 6);
		startGame();
		waitSeconds(1.5f);
		HomeScreen home = HomeScreen.instance;
		sort(home.containerActors, home.levelData.containers);
		// five colours, five finished tubes
		assertEquals(5, Model.bottlesSovled);
		// Winning level 6 saves level 7 as the next level to play.
		assertEquals(7, Model.preferences.getInteger("level"));
		// The gift adds one tube and five undos to the stock, so the saved counts read 3 and 12.
		assertEquals(3, Model.preferences.getInteger("addContainers"));
		assertEquals(12, Model.preferences.getInteger("undos"));
		// No restart happened in this level, so the win counts as a first try.
		assertEquals(1, Model.preferences.getInteger("firstTryWin"));
	}

	@Test
	public void aLevelInProgressComesBackAfterLeavingTheGameAndAfterTheDailyScreen() {
		prefs.putInteger("level", 11);
		prefs.putBoolean("isFirstDaily", false);
		startGame();
		waitSeconds(1.5f);
		// both tops of colour 7 into an empty tube, and the assist tube taken
		pour(0, 7);
		pour(1, 7);
		tap(HomeScreen.instance.assistContinerActor);
		String board = board(HomeScreen.instance.containerActors);
		String steps = HomeScreen.instance.pourSteps.toString();
		// Taking the assist tube is not a pour, so the history still holds two steps.
		assertEquals(2, HomeScreen.instance.pourSteps.size());

		// the window is closed and the game started again
		game.pause();
		game.dispose();
		startGame();
		assertEquals(board, board(HomeScreen.instance.containerActors));
		assertEquals(steps, HomeScreen.instance.pourSteps.toString());
		// The assist tube is still in use after the restart.
		assertTrue(HomeScreen.instance.assistContinerActor.isUse);

		// the restored history undoes the last pour, then the player goes to the daily screen and back
		waitSeconds(1.5f);
		// This undo runs against the history read back from the save.
		tap(find("undo"));
		assertEquals(1, HomeScreen.instance.pourSteps.size());
		board = board(HomeScreen.instance.containerActors);
		steps = HomeScreen.instance.pourSteps.toString();
		tap(find("daily"));
		// One frame lets the screen switch take effect before getScreen is checked.
		frame();
		assertTrue(game.getScreen() instanceof DailyScreen);
		waitSeconds(1);
		tap(find("home"));
		frame();
		assertTrue(game.getScreen() instanceof HomeScreen);
		assertEquals(board, board(HomeScreen.instance.containerActors));
		assertEquals(steps, HomeScreen.instance.pourSteps.toString());
	}

	@Test
	public void aSaveOfAnotherLevelVersionIsDroppedWithItsHistory() {
		prefs.putInteger("level", 3);
		startGame();
		waitSeconds(1.5f);
		int[] move = solve(HomeScreen.instance.levelData.containers).get(0);
		pour(move[0], move[1]);
		game.pause();
		game.dispose();
		// a new build with new level files
		GameConfig.levelVersion = "2";
		startGame();
		waitSeconds(1.5f);
		HomeScreen home = HomeScreen.instance;
		// The expected board is the untouched level file plus the empty assist tube of capacity 1
		// at the end of the actor array.
		String start = board(home.levelData.containers) + "1: | ";
		assertEquals(start, board(home.containerActors));
		assertTrue(home.pourSteps.isEmpty());
		// With an empty history the undo leaves the board as it is.
		tap(find("undo"));
		assertEquals(start, board(home.containerActors));
	}

	@Test
	public void undoPutsThePourBackAndWithNoUndoLeftAVideoGivesFiveMore() {
		prefs.putInteger("level", 3);
		// One undo is in stock, so the second undo below takes the count to zero.
		prefs.putInteger("undos", 1);
		startGame();
		waitSeconds(1.5f);
		HomeScreen home = HomeScreen.instance;
		String start = board(home.containerActors);
		// an undo with nothing to undo is not spent
		tap(find("undo"));
		assertEquals(1, Model.undos);
		int[] move = solve(home.levelData.containers).get(0);
		pour(move[0], move[1]);
		// This undo is spent, taking the count from 1 to 0.
		tap(find("undo"));
		assertEquals(start, board(home.containerActors));
		assertTrue(home.pourSteps.isEmpty());
		assertEquals(0, Model.undos);

		pour(move[0], move[1]);
		String poured = board(home.containerActors);
		// a finger that slides a little on the button's video badge still presses it
		Vector2 badge = stage().stageToScreenCoordinates(find("undo").localToStageCoordinates(new Vector2(140, 140)));
		stage().touchDown((int) badge.x, (int) badge.y, 0, Input.Buttons.LEFT);
		// The one-pixel drag between down and up checks that a slight slide still counts as a
		// press.
		stage().touchDragged((int) badge.x + 1, (int) badge.y, 0);
		stage().touchUp((int) badge.x + 1, (int) badge.y, 0, Input.Buttons.LEFT);
		frame();
		// With no undos left the press plays a video that grants five and undoes nothing, so the
		// board still shows the pour.
		assertEquals(5, Model.undos);
		assertEquals(poured, board(home.containerActors));
		tap(find("undo"));
		assertEquals(start, board(home.containerActors));
		// Five from the video minus the undo just used.
		assertEquals(4, Model.undos);
	}

	@Test
	public void theAssistTubeIsUnlockedFromStockThenGrownByVideosUntilFull() {
		prefs.putInteger("level", 3);
		// One tube is in stock, so the first tap below needs no video.
		prefs.putInteger("addContainers", 1);
		startGame();
		waitSeconds(1.5f);
		HomeScreen home = HomeScreen.instance;
		AssistContinerActor assist = home.assistContinerActor;
		assertFalse(assist.isUse);
		// a tap on the dashed tube spends the one in stock
		tap(assist);
		assertTrue(assist.isUse);
		assertEquals(0, Model.addContainers);
		// A newly unlocked tube starts with capacity 1.
		assertEquals(1, assist.containerData.capacity);
		// none left: each tap on the button is a video that grows the tube by one
		for (int capacity = 2; capacity <= 4; capacity++) {
			tap(find("add"));
			frame();
			assertEquals(capacity, assist.containerData.capacity);
		}
		// At capacity 4 the add button is swapped for its grey form.
		assertFalse(find("add").isVisible());
		assertTrue(find("grey_add").isVisible());
		// the tube takes a pour: the top block of tube 0 (size 1)
		pour(0, 5);
		assertEquals("4: 8x1 | ", board(assist));
	}

	@Test
	public void restartPutsTheLevelFileBackAndItsWinIsNoFirstTry() {
		prefs.putInteger("level", 3);
		startGame();
		waitSeconds(1.5f);
		HomeScreen home = HomeScreen.instance;
		int[] move = solve(home.levelData.containers).get(0);
		pour(move[0], move[1]);
		// The assist tube is taken so the restart can be seen to put it back.
		tap(home.assistContinerActor);
		tap(find("restart"));
		waitSeconds(1.5f);
		// Restart reloads the level file and returns the assist tube to unused with capacity 1.
		assertEquals(board(home.levelData.containers) + "1: | ", board(home.containerActors));
		assertTrue(home.pourSteps.isEmpty());
		assertFalse(home.assistContinerActor.isUse);
		assertEquals(1, home.assistContinerActor.containerData.capacity);

		sort(home.containerActors, home.levelData.containers);
		assertEquals(4, Model.preferences.getInteger("level"));
		assertEquals(1, Model.preferences.getInteger("levelComplete"));
		// The earlier restart means this win is not a first try, while levelComplete still counts
		// it.
		assertEquals(0, Model.preferences.getInteger("firstTryWin"));
	}

	@Test
	public void inADebugStartTheDebugLabelWinsTheLevel() {
		GameConfig.isDeBug = true;
		startGame();
		waitSeconds(1.5f);
		Actor label = null;
		// The label is searched two levels down: root children that are groups, then their
		// children.
		for (Actor actor : HomeScreen.instance.getStage().getRoot().getChildren()) {
			if (actor instanceof Group) {
				for (Actor child : ((Group) actor).getChildren()) {
					if (child instanceof DeBugGroup) label = child;
				}
			}
		}
		tap(label);
		// No level was seeded, so the game starts at 1 and the debug win saves 2.
		assertEquals(2, Model.preferences.getInteger("level"));
	}
}
