/*
 * Checks a fresh start and the first win: with no level saved the game opens on level 1 with an
 * animated guide hand, and winning it saves level 2 and shows the win dialog, whose next button
 * loads level 2's file and title.
 */
package com.zd.watersort;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.dialog.WinNewDialog;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.Model;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainLevelTest extends GameTest {

	@Test
	public void startShowsLevelOneWithTheGuideHand() {
		startGame();
		assertTrue(game.getScreen() instanceof HomeScreen);
		assertEquals("Level 1", ((Label) find("title")).getText().toString());
		// The guide hand is found as a BaseAnimation among centerGroup's children.
		assertTrue(Arrays.stream(HomeScreen.instance.centerGroup.getChildren().toArray()).anyMatch(actor -> actor instanceof BaseAnimation));
	}

	@Test
	public void winningLevelOneOpensTheWinDialogWhoseButtonStartsLevelTwo() {
		startGame();
		winLevel();
		assertEquals(2, Model.level);
		assertEquals(2, Model.preferences.getInteger("level"));
		// A non-null stage means the win dialog is showing.
		assertNotNull(WinNewDialog.instance.getStage());
		tap(WinNewDialog.instance.next);
		waitSeconds(1);
		assertEquals("2", HomeScreen.instance.levelData.id);
		assertEquals("Level 2", ((Label) find("title")).getText().toString());
	}
}
