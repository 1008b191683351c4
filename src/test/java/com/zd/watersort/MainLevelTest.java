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
		assertTrue(Arrays.stream(HomeScreen.instance.centerGroup.getChildren().toArray()).anyMatch(actor -> actor instanceof BaseAnimation));
	}

	@Test
	public void winningLevelOneOpensTheWinDialogWhoseButtonStartsLevelTwo() {
		startGame();
		HomeScreen home = HomeScreen.instance;
		waitSeconds(1);
		for (int[] move : solve(home.levelData.containers)) {
			tap(home.containerActors[move[0]]);
			tap(home.containerActors[move[1]]);
			waitSeconds(1.5f);
		}
		assertEquals(2, Model.level);
		assertEquals(2, Model.preferences.getInteger("level"));
		waitSeconds(3);
		assertNotNull(WinNewDialog.instance.getStage());
		waitSeconds(1);
		tap(WinNewDialog.instance.next);
		waitSeconds(1);
		assertEquals("2", HomeScreen.instance.levelData.id);
		assertEquals("Level 2", ((Label) find("title")).getText().toString());
	}
}
