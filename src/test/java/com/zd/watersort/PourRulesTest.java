package com.zd.watersort;

import com.badlogic.gdx.math.Vector2;
import com.zd.watersort.actor.ContainerActor;
import com.zd.watersort.bean.ShopData;
import com.zd.watersort.bean.SpLevelPosition;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.Model;
import org.junit.Test;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The pouring rules, played through taps on the main screen's tubes, and the CSV data loaders. */
public class PourRulesTest extends GameTest {

	/**
	 * Set by startLevel, after the game has started.
	 */
	private HomeScreen home;

	private void startLevel(int level) {
		prefs.putInteger("level", level);
		startGame();
		waitSeconds(1.5f);
		home = HomeScreen.instance;
	}

	private ContainerActor tube(int index) {
		return home.containerActors[index];
	}

	/** A tube's blocks, bottom first: colour x size, "?" when hidden. */
	private String blocks(int index) {
		return tube(index).containerData.colorStack.stream()
				.map(block -> block.color + "x" + block.size + (block.type == 1 ? "?" : ""))
				.collect(Collectors.joining(" "));
	}

	private String board() {
		return IntStream.range(0, home.containerActors.length).mapToObj(this::blocks).collect(Collectors.joining(" | "));
	}

	private void pour(int from, int to) {
		tap(tube(from));
		tap(tube(to));
		waitSeconds(1.5f);
	}

	/** A tap, then the time a lift or a put-down takes. */
	private void tapAndSettle(int index) {
		tap(tube(index));
		waitSeconds(0.5f);
	}

	/** Only the given tube is lifted (state and place), or none. */
	private void assertLifted(int lifted) {
		// Only tubes 0 to 4 are checked. A lifted tube has state 1 and sits 84 above initY, and -1
		// means no tube is lifted.
		for (int i = 0; i < 5; i++) {
			assertEquals("tube " + i, i == lifted ? 1 : 0, tube(i).state);
			assertEquals("tube " + i, tube(i).initY + (i == lifted ? 84 : 0), tube(i).getY(), 0.01f);
		}
		assertEquals(lifted >= 0, home.hasContainerReady);
	}

	@Test
	public void aPourGoesOntoTheSameColourAndMovesOnlyWhatFits() {
		// tubes of 4: 1x3 | 0x2 1x1 | 0x2
		startLevel(1);
		pour(0, 1);
		assertEquals("1x2", blocks(0));
		assertEquals("0x2 1x2", blocks(1));
		// Tube 1 holds 3 of 4, so only 1 of the 3 blocks fits, and the step records size 1.
		assertEquals(1, home.pourSteps.getLast().colorBlock.size);
		// Tube 0 now has room for 2, and tube 1's top is 1x2, so tube 0 fills to 1x4 and is
		// finished.
		pour(1, 0);
		assertEquals("1x4", blocks(0));
		assertEquals("0x2", blocks(1));
		assertEquals(1, Model.bottlesSovled);
		// a finished tube is not lifted
		tap(tube(0));
		assertEquals(0, tube(0).state);
		assertFalse(home.hasContainerReady);
	}

	@Test
	public void aRefusedPourLiftsTheTappedTubeInstead() {
		// tubes of 4: 2x1 10x2 8x1 | 8x1 2x2 8x1 | 10x2 8x1 2x1 | empty | empty
		startLevel(3);
		String start = board();
		// the same colour on a full tube
		tapAndSettle(1);
		tapAndSettle(0);
		assertLifted(0);
		// another colour
		tapAndSettle(2);
		assertLifted(2);
		// a lifted tube tapped again goes down
		tapAndSettle(2);
		assertLifted(-1);
		// an empty tube has nothing to pour
		tapAndSettle(3);
		tapAndSettle(0);
		assertLifted(0);
		assertTrue(home.pourSteps.isEmpty());
		assertEquals(start, board());
	}

	@Test
	public void aHiddenBlockShowsWhenItComesToTheTop() {
		// tube 0: 8x1? 0x2? 2x1; tube 6 empty
		startLevel(8);
		// The mask on layer 1 belongs to the hidden 0x2. Taking 2x1 off exposes it, and only 8x1
		// on layer 0 stays hidden.
		assertNotNull(tube(0).liquidLayer[1].findActor("questionMask0"));
		pour(0, 6);
		assertEquals("8x1? 0x2", blocks(0));
		assertEquals("2x1", blocks(6));
		assertNull(tube(0).liquidLayer[1].findActor("questionMask0"));
		assertNotNull(tube(0).liquidLayer[0].findActor("questionMask0"));
	}

	@Test
	public void theWinComesAtTheLastPourWithTheAssistTubeFullAtItsLargestSize() {
		// tubes of 4: 2x1 10x2 8x1 | 8x1 2x2 8x1 | 10x2 8x1 2x1 | empty | empty, assist tube 5
		prefs.putInteger("addContainers", 4);
		startLevel(3);
		// Four stock tubes are spent on "add", taking the assist tube to capacity 4.
		for (int i = 0; i < 4; i++) tap(find("add"));
		assertEquals(4, tube(5).containerData.capacity);
		int[][] moves = {{0, 5}, {1, 5}, {2, 3}, {2, 5}, {1, 3}, {1, 5}, {0, 2}};
		for (int[] move : moves) {
			pour(move[0], move[1]);
			// None of the first seven pours ends the level.
			assertEquals(3, Model.level);
		}
		assertEquals("8x4", blocks(5));
		tap(tube(0));
		tap(tube(3));
		// The level advances as soon as the final pour's second tap lands, without waiting for the
		// animation.
		assertEquals(4, Model.level);
	}

	@Test
	public void theCsvLoadersReadEveryRowInOrderWithItsColumns() {
		startGame();
		// shop: 10 backgrounds, 12 bottles, 9 colours, each list in file order
		assertEquals(10, AssetsUtil.shopDatas[0].size());
		assertEquals(12, AssetsUtil.shopDatas[1].size());
		assertEquals(9, AssetsUtil.shopDatas[2].size());
		for (int type = 0; type < 3; type++) {
			for (int i = 0; i < AssetsUtil.shopDatas[type].size(); i++) {
				ShopData data = AssetsUtil.shopDatas[type].get(i);
				// The id is type * 100 + position in the file, so the second colour is 201.
				assertEquals(type * 100 + i, data.id);
				assertEquals(type, data.type);
				assertEquals(i, data.typeID);
			}
		}
		ShopData gem = AssetsUtil.shopDatas[0].get(1), video = AssetsUtil.shopDatas[2].get(1);
		// A gem item (cost type 1) costs "300" and a video item (cost type 2) costs "2". Prices
		// are kept as strings.
		assertEquals(1, gem.costType);
		assertEquals("300", gem.costPrice);
		assertEquals(2, video.costType);
		assertEquals("2", video.costPrice);
		// colour orders: 9 rows of 10
		assertEquals(9, AssetsUtil.shopConfig.size());
		assertArrayEquals(new int[]{0, 5, 10, 3, 8, 1, 6, 11, 4, 9}, AssetsUtil.shopConfig.get(0).colorSort);
		assertArrayEquals(new int[]{8, 1, 6, 11, 4, 9, 2, 7, 0, 5}, AssetsUtil.shopConfig.get(8).colorSort);
		// bonus layouts: one row a type, x;y pairs
		AssetsUtil.loadSpLevelPosition();
		assertEquals(5, AssetsUtil.spLevelPositions.size());
		SpLevelPosition third = AssetsUtil.spLevelPositions.get(2);
		assertEquals(3, third.id);
		assertEquals(5, third.containerNum);
		assertEquals(5, third.position.size());
		// Positions are read as x;y pairs in row order.
		assertEquals(new Vector2(55, 534), third.position.get(0));
		assertEquals(new Vector2(735, 534), third.position.get(4));
		assertEquals(8, third.assistType);
		assertEquals(new Vector2(905, 534), third.assistPosition);
		assertEquals(3, third.popupID);
	}
}
