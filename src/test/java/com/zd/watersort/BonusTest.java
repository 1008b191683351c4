/*
 * Plays the bonus-level flow end to end through GameTest helpers: saved preferences seed the
 * start, taps drive the buttons and waitSeconds lets the actions run. At classic level 10 the home
 * screen offers bonus level 1. The tests cover winning it, closing the offer, asking before
 * leaving, and starting the next bonus after the app was closed mid-level.
 */
package com.zd.watersort;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zd.watersort.bean.Container;
import com.zd.watersort.dialog.BonusDialog;
import com.zd.watersort.dialog.BonusSkipDialog;
import com.zd.watersort.dialog.WinDialog;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.screen.SpLevelScreen;
import com.zd.watersort.util.Model;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BonusTest extends GameTest {

	/** Classic level 10 offers the first bonus level as the home screen opens. */
	private BonusDialog startAtLevelTen() {
		prefs.putInteger("level", 10);
		startGame();
		waitSeconds(1);
		// The offer must already be on the home stage one second after start.
		assertSame(stage(), BonusDialog.instance.getStage());
		return BonusDialog.instance;
	}

	private SpLevelScreen play() {
		tap(startAtLevelTen().play);
		// The wait lets the screen change to the bonus screen finish before it is read.
		waitSeconds(1.5f);
		return (SpLevelScreen) game.getScreen();
	}

	/** Home at level 10 with no bonus offer over it. */
	private void assertBackHomeWithoutOffer() {
		assertTrue(game.getScreen() instanceof HomeScreen);
		assertEquals("Level 10", ((Label) find("title")).getText().toString());
		// The dialog instance is kept after it closes, so this checks that it is off the stage
		// rather than null.
		assertNotSame(stage(), BonusDialog.instance.getStage());
	}

	@Test
	public void bonusLevelWonOnItsScreenPaysTwentyFiveGemsAndReturnsHome() {
		SpLevelScreen bonus = play();
		assertEquals("1", bonus.levelData.id);
		List<Container> tubes = new ArrayList<>();
		// Only the first containerNum actors hold this level's tubes.
		for (int i = 0; i < bonus.levelData.containerNum; i++) tubes.add(bonus.containerActors[i].containerData);
		sort(bonus.containerActors, tubes);
		// The next bonus level and the 25 gems are saved as soon as the board is sorted, before
		// the win dialog shows.
		assertEquals(2, Model.preferences.getInteger("splevel"));
		assertEquals(25, Model.preferences.getInteger("coin"));
		waitSeconds(4);
		WinDialog win = WinDialog.instance;
		assertSame(stage(), win.getStage());
		assertEquals("+25", ((Label) win.addGem.findActor("gemNum")).getText().toString());
		waitSeconds(1.5f);
		tap(win.continueBtn);
		waitSeconds(2);
		// After continue, the gem counter has counted up to the 25 just won.
		assertEquals("25", win.coinNum.getText().toString());
		assertBackHomeWithoutOffer();
	}

	@Test
	public void closingTheOfferSkipsTheBonusLevel() {
		BonusDialog offer = startAtLevelTen();
		tap(offer.closeButton);
		waitSeconds(1);
		assertNull(offer.getStage());
		// Closing the offer counts as skipping, so the bonus level moves from 1 to 2.
		assertEquals(2, Model.splevel);
		assertBackHomeWithoutOffer();
	}

	@Test
	public void leavingABonusLevelAsksFirstAndYesGoesHomeToTheNextBonus() {
		SpLevelScreen bonus = play();
		tap(find("home"));
		waitSeconds(1);
		BonusSkipDialog ask = BonusSkipDialog.instance;
		tap(ask.closeButton);
		waitSeconds(1);
		assertNull(ask.getStage());
		assertSame(bonus, game.getScreen());
		// Closing the question keeps the bonus screen and bonus level 1.
		assertEquals(1, Model.splevel);

		tap(find("home"));
		waitSeconds(1);
		tap(BonusSkipDialog.instance.yes);
		waitSeconds(1);
		assertEquals(2, Model.splevel);
		assertBackHomeWithoutOffer();
	}

	@Test
	public void aBonusLevelLeftInTheBackgroundLendsNoUndoStepsToTheNextBonus() {
		SpLevelScreen first = play();
		tap(first.containerActors[0]);
		// Pouring tube 0 into tube 3 leaves a step that undo could take back.
		tap(first.containerActors[3]);
		waitSeconds(1.5f);
		// the app goes to the background, saving the board, and is closed
		game.pause();
		game.dispose();
		// the offer is later skipped and classic level 14 offers the second bonus level
		prefs.putInteger("level", 14).putInteger("splevel", 2);
		startGame();
		waitSeconds(1);
		tap(BonusDialog.instance.play);
		waitSeconds(1.5f);
		SpLevelScreen bonus = (SpLevelScreen) game.getScreen();
		assertEquals("2", bonus.levelData.id);
		tap(find("undo"));
		frame();
		assertEquals(7, Model.undos);
		// The undo count stays 7 and tube 3 keeps height 2, so no step saved from the first bonus
		// level is taken back here.
		assertEquals(2, bonus.containerActors[3].containerData.height);
	}
}
