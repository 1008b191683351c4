/*
 * Exercises the desktop level editor, the bonus level editor and the bonus preview screen by
 * tapping their buttons. Mockito intercepts the construction of java.awt.FileDialog, so save, load
 * and show receive a chosen file without opening a window. Each test starts the game in the
 * editor's 960x540 window, builds or loads tubes, and compares them through tubes(), which writes
 * each tube as its blocks from the bottom. Saved files are read back into LevelData with libGDX
 * Json to check what the editor wrote. The preview tests load a level and show it with the layout
 * CSV from the test class path, then pour, undo and restart.
 */
package com.zd.watersort;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Json;
import com.zd.watersort.actor.ContainerActor;
import com.zd.watersort.actor.SpContainerActor;
import com.zd.watersort.bean.Container;
import com.zd.watersort.bean.LevelData;
import com.zd.watersort.desktop.DesktopFirebaseCounter;
import com.zd.watersort.desktop.DesktopLauncherListener;
import com.zd.watersort.screen.EditorScreen;
import com.zd.watersort.screen.SpEditorScreen;
import com.zd.watersort.screen.SpShowScreen;
import com.zd.watersort.util.Model;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.MockedConstruction;

import java.awt.FileDialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

/** The two desktop level editors and the bonus level preview; the file dialogs answer as a user would. */
public class EditorTest extends GameTest {
	/**
	 * Five tubes of capacity 3, 4, 6, 8 and 4, blocks listed from the bottom: two hold colours 1
	 * and 2 mixed, three are empty; the preview adds an empty sixth, the assist tube.
	 */
	private static final String BONUS_LEVEL = "{\"id\":\"b\",\"containerNum\":5,\"type\":1,\"containers\":["
			+ "{\"capacity\":3,\"height\":3,\"colorStack\":[{\"color\":1,\"size\":2},{\"color\":2,\"size\":1}]},"
			+ "{\"capacity\":4,\"height\":4,\"colorStack\":[{\"color\":2,\"size\":3},{\"color\":1,\"size\":1}]},"
			+ "{\"capacity\":6},{\"capacity\":8},{\"capacity\":4}]}";

	/**
	 * A fresh folder per test holds the level files that the mocked dialogs return.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void editorSavesTheTubesItBuiltAndLoadsThemBack() throws Exception {
		startEditor("editor");
		EditorScreen editor = (EditorScreen) game.getScreen();
		// The editor starts with one tube, so add is tapped to make tube 1 before it is painted.
		tap(find("add"));
		paint(editor.color, editor.containerActors[0], 3, 2);
		paint(editor.color, editor.containerActors[0], 5, 1);
		paint(editor.color, editor.containerActors[1], 5, 1);
		// The file's name becomes the saved level id, L7.
		File file = folder.newFile("L7");
		pick(file, find("save"));
		assertEquals("success", editor.resultLabel.getText().toString());
		LevelData saved = new Json().fromJson(LevelData.class, new FileHandle(file));
		assertEquals("L7", saved.id);
		assertEquals(2, saved.containerNum);
		assertEquals(0, saved.type);
		// Tube 0 got two units of colour 3, then one of 5, and these are stored as two blocks from
		// the bottom.
		assertEquals(List.of("3:2 5:1", "5:1"), tubes(saved.containers));

		// a third tube is dropped by the load: added again, it is empty
		tap(find("add"));
		paint(editor.color, editor.containerActors[2], 4, 1);
		pick(file, find("load"));
		tap(find("add"));
		assertEquals(List.of("3:2 5:1", "5:1", ""), tubes(editor.containerActors));

		// restart clears the editor to one empty tube; loading after it restores the two tubes,
		// the colour-use label and the title.
		tap(find("restart"));
		assertEquals(List.of(""), tubes(editor.containerActors));
		pick(file, find("load"));
		frame();
		assertEquals(List.of("3:2 5:1", "5:1"), tubes(editor.containerActors));
		assertEquals("colorUse  3,5,", editor.colorUseLabel.getText().toString());
		assertEquals("Level L7", ((Label) find("title")).getText().toString());
	}

	@Test
	public void mysteryLevelSplitsTheTopUnitOffAndHidesTheBlocksBelow() throws Exception {
		startEditor("editor");
		EditorScreen editor = (EditorScreen) game.getScreen();
		paint(editor.color, editor.containerActors[0], 3, 1);
		paint(editor.color, editor.containerActors[0], 5, 2);
		// Type 1 marks every unit below the top as hidden on save: 3:1 then 5:2 is stored as 3:1?,
		// 5:1?, 5:1, with the top block split into its hidden lower unit and its visible top unit.
		editor.levelType.setText("1");
		File file = folder.newFile("M1");
		pick(file, find("save"));
		LevelData saved = new Json().fromJson(LevelData.class, new FileHandle(file));
		assertEquals(1, saved.type);
		assertEquals(List.of("3:1? 5:1? 5:1"), tubes(saved.containers));
	}

	@Test
	public void aLevelTypeThatIsNoNumberOrABrokenFileChangesNothing() throws Exception {
		startEditor("editor");
		EditorScreen editor = (EditorScreen) game.getScreen();
		paint(editor.color, editor.containerActors[0], 3, 2);
		// A level type that is not a number makes save report error before any file dialog is
		// built, as the empty constructed() list shows.
		editor.levelType.setText("x");
		File file = folder.newFile("broken");
		// The truncated JSON cannot be parsed, and loading it leaves the painted tube as it was.
		Files.writeString(file.toPath(), "{\"containerNum\":");
		try (MockedConstruction<FileDialog> dialogs = dialogsPick(file)) {
			tap(find("save"));
			assertTrue(dialogs.constructed().isEmpty());
		}
		assertEquals("error", editor.resultLabel.getText().toString());
		pick(file, find("load"));
		assertEquals(List.of("3:2"), tubes(editor.containerActors));
	}

	@Test
	public void tubesFillUpToCapacityRemoveTakesFromTheTopAndAddStopsAtFourteen() {
		startEditor("editor");
		EditorScreen editor = (EditorScreen) game.getScreen();
		// Five taps on a tube of capacity 4 store only four units, and colorMap counts four of
		// colour 2.
		paint(editor.color, editor.containerActors[0], 2, 5);
		assertEquals(List.of("2:4"), tubes(editor.containerActors));
		assertEquals(4, (int) editor.colorMap.get(2));
		// With remove on, each tap takes one unit off the top; the fifth tap finds the tube
		// already empty.
		tap(editor.remove);
		for (int i = 0; i < 5; i++) tap(editor.containerActors[0]);
		assertEquals(List.of(""), tubes(editor.containerActors));
		assertEquals("", editor.colorUse);
		// Fifteen taps leave fourteen tubes, so the last tap added nothing.
		for (int i = 0; i < 15; i++) tap(find("add"));
		assertEquals(14, editor.containerActors.length);
	}

	@Test
	public void bonusLevelBuiltInTheEditorShowsAtTheCsvPositionsAndCanBeWon() throws Exception {
		startEditor("speditor");
		SpEditorScreen editor = (SpEditorScreen) game.getScreen();
		// the four bottle images add tubes of 3, 4, 6 and 8
		for (int select : new int[]{0, 1, 2, 3, 1}) tap(editor.containerSelect[select]);
		paint(editor.color, editor.containerActors[0], 1, 2);
		paint(editor.color, editor.containerActors[0], 2, 1);
		paint(editor.color, editor.containerActors[1], 2, 3);
		paint(editor.color, editor.containerActors[1], 1, 1);
		paint(editor.color, editor.containerActors[2], 3, 6);
		paint(editor.color, editor.containerActors[3], 4, 8);
		editor.levelType.setText("1");
		File file = folder.newFile("sp1");
		pick(file, find("save"));
		// Saving stores the chosen file's absolute path in SpEditorScreen.showFileName.
		assertEquals(file.getAbsolutePath(), SpEditorScreen.showFileName);
		// a sixth tube is dropped by loading the file: added again, it is empty
		tap(editor.containerSelect[1]);
		paint(editor.color, editor.containerActors[5], 5, 1);
		pick(file, find("load"));
		tap(editor.containerSelect[1]);
		assertEquals("", tubes(editor.containerActors).get(5));

		// Shown from the saved file: the five built tubes plus an empty sixth.
		SpShowScreen show = showWithCsvPositions();
		assertEquals(List.of("1:2 2:1", "2:3 1:1", "3:6", "4:8", "", ""), tubes(show.containerActors));
		// limit(5) leaves out the sixth tube.
		assertEquals(List.of(3, 4, 6, 8, 4), Arrays.stream(show.containerActors).limit(5).map(tube -> tube.containerData.capacity).toList());
		// row 1 of csv/special_level_type.csv: tubes 170 apart from (55,704), the assist tube at (905,704)
		for (int i = 0; i < 6; i++) {
			assertEquals(new Vector2(55 + 170 * i, 704), new Vector2(show.containerActors[i].getX(), show.containerActors[i].getY()));
		}
		// The moves are found on the level's containers and tapped on the matching actors, one
		// pour at a time.
		List<int[]> moves = solve(show.levelData.containers);
		for (int[] move : moves) {
			tap(show.containerActors[move[0]]);
			tap(show.containerActors[move[1]]);
			waitSeconds(1.5f);
		}
		// Sorted before comparing, since which tube ends up holding which colour depends on the
		// solver's moves.
		assertEquals(List.of("", "", "1:3", "2:4", "3:6", "4:8"), tubes(show.containerActors).stream().sorted().toList());
		// won: the buttons take no touches until the level starts again from its file
		tap(find("undo"));
		// The undo tap changed nothing: the step list still holds one entry per pour.
		assertEquals(moves.size(), show.pourSteps.size());
		// Without any further tap, after 2.5 seconds the board is back to its loaded state and the
		// steps are cleared.
		waitSeconds(2.5f);
		assertEquals(List.of("1:2 2:1", "2:3 1:1", "3:6", "4:8", "", ""), tubes(show.containerActors));
		assertTrue(show.pourSteps.isEmpty());
		// The set button leads back to the bonus editor.
		tap(find("set"));
		frame();
		assertTrue(game.getScreen() instanceof SpEditorScreen);
	}

	@Test
	public void showUndoesAPourAndRestartReadsTheFileAgain() throws Exception {
		SpShowScreen show = showLevel(BONUS_LEVEL);
		// Tube 0's top unit of colour 2 goes into tube 4, empty with capacity 4.
		tap(show.containerActors[0]);
		tap(show.containerActors[4]);
		waitSeconds(1.5f);
		assertEquals(List.of("1:2", "2:3 1:1", "", "", "2:1", ""), tubes(show.containerActors));
		// Undo takes effect without a wait and restores both tubes.
		tap(find("undo"));
		assertEquals(List.of("1:2 2:1", "2:3 1:1", "", "", "", ""), tubes(show.containerActors));
		tap(show.containerActors[0]);
		tap(show.containerActors[4]);
		waitSeconds(1.5f);
		// restart reads the level again from its file and clears the undo steps.
		tap(find("restart"));
		assertEquals(List.of("1:2 2:1", "2:3 1:1", "", "", "", ""), tubes(show.containerActors));
		assertTrue(show.pourSteps.isEmpty());
		// a tube picked before the restart is put down: the next tap pours nothing
		tap(show.containerActors[0]);
		tap(find("restart"));
		tap(show.containerActors[4]);
		waitSeconds(1.5f);
		assertEquals(List.of("1:2 2:1", "2:3 1:1", "", "", "", ""), tubes(show.containerActors));
	}

	@Test
	public void aPourKeepsTheBlocksBelowTheNewTopHidden() throws Exception {
		// Tube 0 holds colours 1 and 2 hidden under a visible 3, with one unit of room.
		SpShowScreen show = showLevel("{\"id\":\"h\",\"containerNum\":5,\"type\":1,\"containers\":["
				+ "{\"capacity\":4,\"height\":3,\"colorStack\":[{\"color\":1,\"size\":1,\"type\":1},{\"color\":2,\"size\":1,\"type\":1},{\"color\":3,\"size\":1}]},"
				+ "{\"capacity\":4},{\"capacity\":4},{\"capacity\":4},{\"capacity\":4}]}");
		tap(show.containerActors[0]);
		tap(show.containerActors[4]);
		waitSeconds(1.5f);
		// Pouring the 3 away leaves 2:1 as the new top and visible, while 1:1 below it stays
		// hidden.
		assertEquals(List.of("1:1? 2:1", "", "", "", "3:1", ""), tubes(show.containerActors));
		// The hidden block is drawn with a child named questionMask0 in the tube's first liquid
		// layer.
		assertNotNull(show.containerActors[0].liquidLayer[0].findActor("questionMask0"));
	}

	@Test
	public void showOpensTheAssistTubeFreeAndGrowsItUpToItsSize() throws Exception {
		SpShowScreen show = showLevel(BONUS_LEVEL);
		// The stock is noted so the test can show the preview spends none of it.
		int stock = Model.addContainers;
		// Six taps on add open the assist tube and grow it, but its capacity stops at 4.
		for (int i = 0; i < 6; i++) tap(find("add"));
		assertTrue(show.isUseAddContainer);
		assertEquals(4, show.assistContinerActor.containerData.capacity);
		assertEquals(stock, Model.addContainers);
		tap(show.containerActors[0]);
		// The top 2:1 of tube 0 goes into the assist tube, listed sixth by tubes().
		tap(show.assistContinerActor);
		waitSeconds(1.5f);
		assertEquals("2:1", tubes(show.containerActors).get(5));
	}

	/** Starts the game as the launcher does with the argument "editor" or "speditor", in its 960x540 window. */
	private void startEditor(String start) {
		// The editors use a 960x540 window rather than the 540x960 from GameTest, so the mocks are
		// stubbed again before the game is built.
		when(Gdx.graphics.getWidth()).thenReturn(960);
		when(Gdx.graphics.getHeight()).thenReturn(540);
		when(Gdx.graphics.getBackBufferWidth()).thenReturn(960);
		when(Gdx.graphics.getBackBufferHeight()).thenReturn(540);
		// The third argument chooses the starting screen, as the launcher's argument does.
		game = new MainGame(new DesktopLauncherListener(), new DesktopFirebaseCounter(), start);
		game.create();
		game.resize(960, 540);
		frame();
	}

	/** Loads the level file in the bonus editor and shows it, as a player would. */
	private SpShowScreen showLevel(String json) throws Exception {
		// newFile without a name creates a file with a unique name in the folder.
		File file = folder.newFile();
		Files.writeString(file.toPath(), json);
		startEditor("speditor");
		pick(file, find("load"));
		return showWithCsvPositions();
	}

	/** The bonus editor's show button, with the layout file the game ships picked in its dialog. */
	private SpShowScreen showWithCsvPositions() throws Exception {
		// The CSV is found on the test class path; turning its URI into a File only works while
		// the resource is a plain file, not inside a jar.
		pick(new File(getClass().getResource("/csv/special_level_type.csv").toURI()), find("add"));
		frame();
		return (SpShowScreen) game.getScreen();
	}

	/** While open, every file dialog answers with the file, as if the user had picked it. */
	private static MockedConstruction<FileDialog> dialogsPick(File file) {
		// Every FileDialog built while the returned scope is open is a mock that answers with the
		// file's name and parent directory; closing the scope restores the real constructor.
		return mockConstruction(FileDialog.class, (dialog, context) -> {
			when(dialog.getFile()).thenReturn(file.getName());
			when(dialog.getDirectory()).thenReturn(file.getParent());
		});
	}

	private void pick(File file, Actor button) {
		// The try closes the scope right after the tap, so any later dialog is the real one again.
		try (MockedConstruction<FileDialog> dialogs = dialogsPick(file)) {
			tap(button);
		}
	}

	/** Taps the colour's swatch, then the tube once per unit. */
	private void paint(Image[] swatches, Actor tube, int color, int units) {
		// The swatch at index color selects that colour for the taps that follow.
		tap(swatches[color]);
		for (int i = 0; i < units; i++) tap(tube);
	}

	/** Each tube as its blocks from the bottom, "colour:size", hidden ones marked "?": e.g. "3:2? 5:1". */
	private static List<String> tubes(List<Container> tubes) {
		// Each block is written as colour:size, and a block of type 1 gets a trailing ?, so a
		// comparison checks both the colours and the hidden marks.
		return tubes.stream().map(tube -> tube.colorStack.stream()
				.map(block -> block.color + ":" + block.size + (block.type == 1 ? "?" : ""))
				.collect(Collectors.joining(" "))).toList();
	}

	private static List<String> tubes(SpContainerActor[] actors) {
		return tubes(Arrays.stream(actors).map(actor -> actor.containerData).toList());
	}

	/**
	 * The same conversion for the main editor's actors, through each one's containerData.
	 */
	private static List<String> tubes(ContainerActor[] actors) {
		return tubes(Arrays.stream(actors).map(actor -> actor.containerData).toList());
	}
}
