/*
 * Checks the game's dialogs on the running game. It covers the rating and no-ads offers that
 * follow a win, the wait for a video that never loads, and that each dialog leaves the stage
 * through its close button. It also checks that a layout loaded through the asset manager builds
 * the same actor tree as a direct parse. Where calls must be verified, the launcher listener is
 * replaced after startGame by a Mockito spy that still runs the desktop code. Dialogs are reached
 * through their static instance fields, or built directly and added to the current screen's stage.
 */
package com.zd.watersort;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.dialog.BonusDialog;
import com.zd.watersort.dialog.BonusSkipDialog;
import com.zd.watersort.dialog.BuyThemeDialog;
import com.zd.watersort.dialog.DailyFirstDialog;
import com.zd.watersort.dialog.GetThemeDialog;
import com.zd.watersort.dialog.GuideDialog;
import com.zd.watersort.dialog.NoVideoDialog;
import com.zd.watersort.dialog.NoadsDialog;
import com.zd.watersort.dialog.RateDialog;
import com.zd.watersort.dialog.SetDialog;
import com.zd.watersort.dialog.StatisticDialog;
import com.zd.watersort.dialog.ThemeDialog;
import com.zd.watersort.dialog.VideoLoadDialog;
import com.zd.watersort.screen.DailyScreen;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.CocosStartUtil;
import com.zd.watersort.util.ManagerUIEditor;
import com.zd.watersort.util.ManagerUILoader;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.ViewUtil;
import com.zd.watersort.util.plist.PlistAtlas;
import org.junit.Test;

import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

public class DialogsTest extends GameTest {

	@Test
	public void fiveStarsAfterTheWinOfLevelFiveOpenTheRating() {
		// Seeding level 5 makes the win below the win of level 5, after which the rating dialog is
		// on the stage.
		prefs.putInteger("level", 5);
		startGame();
		// The spy wraps the listener that startGame installed and is stored back into MainGame, so
		// the game's own calls reach it.
		LauncherListener launcher = MainGame.launcherListener = spy(MainGame.launcherListener);
		winLevel();
		RateDialog rate = RateDialog.instance;
		assertSame(stage(), rate.getStage());
		tap(rate.group.findActor("star5"));
		waitSeconds(0.5f);
		assertTrue(Model.isClickRate);
		verify(launcher).rate();
		assertNull(rate.getStage());
	}

	@Test
	public void onlyFourStarsOrMoreOpenTheRating() {
		startGame();
		LauncherListener launcher = MainGame.launcherListener = spy(MainGame.launcherListener);
		// showRate opens the dialog directly, without a win.
		HomeScreen.instance.showRate();
		waitSeconds(1.5f);
		// Three stars close the dialog without calling rate or setting isClickRate.
		tap(RateDialog.instance.group.findActor("star3"));
		waitSeconds(0.5f);
		assertNull(RateDialog.instance.getStage());
		assertFalse(Model.isClickRate);
		verify(launcher, never()).rate();

		HomeScreen.instance.showRate();
		waitSeconds(1.5f);
		// No wait follows this tap, so the rate call and the flag must happen within the touch
		// handling itself.
		tap(RateDialog.instance.group.findActor("star4"));
		assertTrue(Model.isClickRate);
		verify(launcher).rate();
	}

	@Test
	public void removingAdsIsBilledAndOnlyAReportedPurchaseRemovesThem() {
		// With isClickRate already true, the win of level 7 brings up the no-ads dialog.
		prefs.putInteger("level", 7);
		prefs.putBoolean("isClickRate", true);
		startGame();
		LauncherListener launcher = MainGame.launcherListener = spy(MainGame.launcherListener);
		winLevel();
		NoadsDialog noads = NoadsDialog.instance;
		assertSame(stage(), noads.getStage());
		tap(noads.buy);
		waitSeconds(0.5f);
		// Buying only asks the launcher to bill product 401; noads stays false until a purchase is
		// reported.
		verify(launcher).billing(401);
		assertFalse(Model.noads);

		// The reported purchase turns noads on, in the model and in the saved preferences, after
		// one frame.
		MainGame.instance.purchased(401);
		frame();
		assertTrue(Model.noads);
		assertTrue(Model.preferences.getBoolean("noads"));
	}

	@Test
	public void undoWithoutAVideoWaitsThenSaysNoVideoAndGrantsNothing() {
		prefs.putInteger("level", 3);
		prefs.putInteger("undos", 0);
		// The property is set only around startGame and cleared in finally, so it cannot reach
		// later tests even if the start throws.
		System.setProperty("watersort.novideo", "true");
		try {
			startGame();
		} finally {
			System.clearProperty("watersort.novideo");
		}
		waitSeconds(1);
		// With zero undos, the undo button opens the video load dialog.
		tap(find("undo"));
		frame();
		VideoLoadDialog load = VideoLoadDialog.instance;
		assertSame(stage(), load.getStage());
		// The load dialog is still up after 4 seconds and gone after 5.5, replaced by the no-video
		// dialog, and the undo count stays 0.
		waitSeconds(4);
		assertNotNull(load.getStage());
		waitSeconds(1.5f);
		assertNull(load.getStage());
		assertSame(stage(), NoVideoDialog.instance.getStage());
		assertEquals(0, Model.undos);
	}

	/**
	 * Left out: VideoLoadDialog (close disabled), WinNewDialog, WinDialog, DailyWinDialog (no close),
	 * CollectGemDialog, CollectGiftDialog (close goes on to the win dialog), DailyCompleteDialog (close
	 * goes home).
	 */
	@Test
	public void everyDialogClosesThroughItsCloseButton() {
		// level 14 offers the second bonus level and shows the daily button
		prefs.putInteger("level", 14);
		startGame();
		// The bonus dialog is already on the stage after start and is closed before the others are
		// built.
		closes(BonusDialog.instance);
		// Each supplier builds a new dialog, which is added to the home stage and centred before
		// its close button is tested.
		List<Supplier<BaseDialog>> dialogs = List.of(SetDialog::new, GuideDialog::new, StatisticDialog::new,
				RateDialog::new, NoadsDialog::new, NoVideoDialog::new, BuyThemeDialog::new, BonusSkipDialog::new,
				ThemeDialog::new, () -> new GetThemeDialog(1, 2, null));
		for (Supplier<BaseDialog> open : dialogs) {
			BaseDialog dialog = open.get();
			stage().addActor(dialog);
			ViewUtil.center_group(dialog);
			closes(dialog);
		}

		// With all dialogs closed, the daily button opens the daily screen, where the intro dialog
		// must close the same way.
		tap(find("daily"));
		frame();
		assertTrue(game.getScreen() instanceof DailyScreen);
		closes(DailyFirstDialog.instance);
	}

	@Test
	public void winLayoutLoadedThroughTheAssetManagerBuildsTheSameGroupAsParseScene() {
		// init sets up AssetsUtil.assetManager; dispose in finally releases it even when an
		// assertion fails.
		AssetsUtil.init();
		try {
			AssetManager manager = AssetsUtil.assetManager;
			// The parameter gives the resource folder the layout's paths are resolved against and
			// the manager that loads them.
			manager.load("res/newWin/win.json", ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("res/", manager));
			manager.finishLoading();
			// Loading the layout also loaded res/ui.plist as a dependency.
			assertTrue(manager.isLoaded("res/ui.plist", PlistAtlas.class));
			Group loaded = manager.get("res/newWin/win.json", ManagerUIEditor.class).createGroup();
			Group parsed = CocosStartUtil.parseScene("res/newWin/win.json");
			assertNotNull(loaded.findActor("next"));
			assertSameTree(parsed, loaded);
		} finally {
			AssetsUtil.dispose();
		}
	}

	/**
	 * The dialog must be on the current stage, gets 2.5 seconds before its close button is tapped,
	 * and must be off the stage half a second later; its class name labels any failure.
	 */
	private void closes(BaseDialog dialog) {
		assertSame(dialog.getClass().getSimpleName(), stage(), dialog.getStage());
		waitSeconds(2.5f);
		tap(dialog.closeButton);
		waitSeconds(0.5f);
		assertNull(dialog.getClass().getSimpleName(), dialog.getStage());
	}

	private static void assertSameTree(Actor expected, Actor actual) {
		assertEquals(expected.getName(), actual.getName());
		assertEquals(expected.getClass(), actual.getClass());
		String where = expected.getName() + " " + expected.getClass().getSimpleName();
		// Positions and sizes must match exactly, with a delta of 0.
		assertEquals(where, expected.getX(), actual.getX(), 0);
		assertEquals(where, expected.getY(), actual.getY(), 0);
		assertEquals(where, expected.getWidth(), actual.getWidth(), 0);
		assertEquals(where, expected.getHeight(), actual.getHeight(), 0);
		if (expected instanceof Group group) {
			// Children are compared pairwise in order, so a reordered child fails even when the
			// set is the same; the cast fails if actual is no Group.
			assertEquals(where, group.getChildren().size, ((Group) actual).getChildren().size);
			for (int i = 0; i < group.getChildren().size; i++) {
				assertSameTree(group.getChild(i), ((Group) actual).getChild(i));
			}
		}
	}
}
