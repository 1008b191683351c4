/*
 * Checks the rewards that follow a win, a bonus or daily screen, or a purchase. The win tests seed
 * a level, win it, tap the reward dialog's video or continue button, and check Model and the saved
 * preferences; they then wait for that dialog to leave the stage and for the win dialog's group to
 * show again. A second tap during a reward shows that it is paid once. A purchase is checked in
 * two steps: the billing call alone grants nothing, while MainGame.purchased grants the item.
 */
package com.zd.watersort;

import com.zd.watersort.dialog.BonusDialog;
import com.zd.watersort.dialog.CollectGemDialog;
import com.zd.watersort.dialog.CollectGiftDialog;
import com.zd.watersort.dialog.WinNewDialog;
import com.zd.watersort.screen.DailyScreen;
import com.zd.watersort.screen.SpLevelScreen;
import com.zd.watersort.util.Model;
import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rewards granted by a watched video or a reported purchase, through MainGame's hooks. */
public class RewardTest extends GameTest {

	@Test
	public void aVideoDoublesTheGemsOfLevel16() {
		prefs.putInteger("level", 16);
		startGame();
		winLevel();
		// Winning level 16 pays 200 gems.
		assertEquals(200, Model.coin);
		tap(CollectGemDialog.instance.watchBtn);
		frame();
		// while the doubled gems show, the buttons take no more taps
		tap(CollectGemDialog.instance.watchBtn);
		tap(CollectGemDialog.instance.continueBtn);
		frame();
		// The video doubles 200 to 400, both in Model and in preferences.
		assertEquals(400, Model.coin);
		assertEquals(400, Model.preferences.getInteger("coin"));
		// The wait lets the counter reach its final text and the dialog close.
		waitSeconds(4);
		assertEquals("400", CollectGemDialog.instance.coinNum.getText().toString());
		assertNull(CollectGemDialog.instance.getStage());
		assertTrue(WinNewDialog.instance.group.isVisible());
	}

	@Test
	public void aVideoDoublesTheGiftOfLevel6() {
		prefs.putInteger("level", 6);
		startGame();
		winLevel();
		// the win dialog, and its next button, are hidden under the gift dialog
		assertFalse(WinNewDialog.instance.group.isVisible());
		assertEquals(3, Model.addContainers);
		assertEquals(12, Model.undos);
		tap(CollectGiftDialog.instance.watchBtn);
		frame();
		// The second tap must not pay again.
		tap(CollectGiftDialog.instance.watchBtn);
		frame();
		// Doubling the gift adds another tube and five more undos, taking 3 to 4 and 12 to 17.
		assertEquals(4, Model.addContainers);
		assertEquals(17, Model.undos);
		assertEquals(17, Model.preferences.getInteger("undos"));
		waitSeconds(3);
		assertNull(CollectGiftDialog.instance.getStage());
		assertTrue(WinNewDialog.instance.group.isVisible());
	}

	@Test
	public void continueKeepsTheSingleGemRewardAndReturnsToTheWinDialog() {
		prefs.putInteger("level", 16);
		startGame();
		winLevel();
		tap(CollectGemDialog.instance.continueBtn);
		waitSeconds(3);
		assertEquals(200, Model.coin);
		assertEquals("200", CollectGemDialog.instance.coinNum.getText().toString());
		assertNull(CollectGemDialog.instance.getStage());
		assertTrue(WinNewDialog.instance.group.isVisible());
	}

	@Test
	public void aVideoForATubeUnlocksTheAssistTubeOnTheDailyAndBonusScreens() {
		prefs.putInteger("level", 10);
		// No tube is in stock, so the add button goes through a video.
		prefs.putInteger("addContainers", 0);
		startGame();
		waitSeconds(1);
		// At level 10 the bonus offer opens, and its play button enters SpLevelScreen.
		tap(BonusDialog.instance.play);
		waitSeconds(2);
		tap(find("add"));
		frame();
		assertTrue(SpLevelScreen.instance.assistContinerActor.isUse);
		// Paid by video, the stock stays at 0.
		assertEquals(0, Model.addContainers);

		game.dispose();
		prefs.putInteger("level", 11);
		prefs.putBoolean("isFirstDaily", false);
		startGame();
		waitSeconds(1);
		tap(find("daily"));
		waitSeconds(2);
		tap(find("add"));
		frame();
		assertTrue(DailyScreen.instance.assistContinerActor.isUse);
		assertEquals(0, Model.addContainers);
	}

	@Test
	public void billingPaysNothingButAReportedPurchaseOwnsTheThemeItem() {
		prefs.putInteger("level", 4);
		startGame();
		MainGame.launcherListener.billing(102);
		waitSeconds(0.5f);
		// Item 102 is type 1, number 2, since shop ids are type * 100 + number.
		assertFalse(Model.havePurchased[1][2]);
		assertFalse(Model.noads);

		// Only the reported purchase marks the item owned and saves type1_number2; noads stays
		// false because this is a theme item.
		game.purchased(102);
		frame();
		assertTrue(Model.havePurchased[1][2]);
		assertTrue(Model.preferences.getBoolean("type1_number2"));
		assertFalse(Model.noads);
	}
}
