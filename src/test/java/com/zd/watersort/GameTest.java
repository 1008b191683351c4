package com.zd.watersort;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zd.watersort.base.BaseScreen;
import com.zd.watersort.bean.Container;
import com.zd.watersort.desktop.DesktopFirebaseCounter;
import com.zd.watersort.desktop.DesktopLauncherListener;
import com.zd.watersort.screen.HomeScreen;
import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Runs the game on the test thread without a display: a mocked GL20 and a 540x960 window, saved
 * preferences in a temporary folder, and frames stepped by hand at 30 per second.
 */
public abstract class GameTest {
	protected MainGame game;
	protected final Array<Runnable> posted = new Array<>();
	protected File prefsFile;
	/** The saved preferences; a test may put values before startGame, as an earlier run would have. */
	protected HeadlessPreferences prefs;

	@Before
	public void startApp() throws Exception {
		GdxNativesLoader.load();
		// Deleting the new temp file leaves a unique, nonexistent path, so preferences start empty
		// apart from what the test puts.
		prefsFile = Files.createTempFile("watersort", ".prefs").toFile();
		prefsFile.delete();
		prefs = new HeadlessPreferences(new HeadlessFiles().absolute(prefsFile.getPath()));
		Gdx.files = new HeadlessFiles();
		Gdx.audio = new MockAudio();
		Gdx.input = mock(Input.class);
		Gdx.app = mock(Application.class);
		// Every preferences name returns this one store.
		when(Gdx.app.getPreferences(anyString())).thenReturn(prefs);
		when(Gdx.app.getType()).thenReturn(Application.ApplicationType.HeadlessDesktop);
		// Posted runnables are queued instead of run at once; frame() runs them on the test
		// thread.
		doAnswer(call -> {
			posted.add(call.getArgument(0));
			return null;
		}).when(Gdx.app).postRunnable(any());
		Gdx.graphics = mock(Graphics.class);
		when(Gdx.graphics.getWidth()).thenReturn(540);
		when(Gdx.graphics.getHeight()).thenReturn(960);
		when(Gdx.graphics.getBackBufferWidth()).thenReturn(540);
		when(Gdx.graphics.getBackBufferHeight()).thenReturn(960);
		// A fixed delta of 1/30 s makes waitSeconds(1) step about 30 frames.
		when(Gdx.graphics.getDeltaTime()).thenReturn(1 / 30f);
		Gdx.gl = Gdx.gl20 = mock(GL20.class);
		// Shaders and programs report success, so batches can be built.
		when(Gdx.gl.glCreateShader(anyInt())).thenReturn(1);
		when(Gdx.gl.glCreateProgram()).thenReturn(1);
		// Writing 1 at index 0 of the status buffer reports a compiled shader or linked program.
		doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(Gdx.gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(Gdx.gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		// Saved games live in the working directory; deleting them stops a test from resuming one
		// left by an earlier test.
		new File("mainGameContinue").delete();
		new File("dailyGameContinue").delete();
		new File("spGameContinue").delete();
	}

	@After
	public void stopApp() {
		if (game != null) game.dispose();
		prefsFile.delete();
	}

	/** Starts the game as the desktop launcher does and waits for the home screen. */
	protected void startGame() {
		game = new MainGame(new DesktopLauncherListener(), new DesktopFirebaseCounter(), "");
		game.create();
		game.resize(540, 960);
		// Capped at 2000 frames, about 67 seconds of game time, so a home screen that never comes
		// cannot hang the run.
		for (int i = 0; i < 2000 && !(game.getScreen() instanceof HomeScreen); i++) {
			frame();
		}
	}

	/** One frame: the runnables posted since the last one, then the current screen. */
	protected void frame() {
		// The queue is copied and cleared first, so runnables posted while these run wait for the
		// next frame and the array is not changed while it is iterated.
		Array<Runnable> run = new Array<>(posted);
		posted.clear();
		for (Runnable runnable : run) runnable.run();
		game.render();
	}

	protected void waitSeconds(float seconds) {
		// Each step adds 1/30, so waitSeconds(1.5f) steps about 45 frames.
		for (float t = 0; t < seconds; t += 1 / 30f) frame();
	}

	protected Stage stage() {
		return ((BaseScreen) game.getScreen()).getStage();
	}

	/** A finger put down and lifted on the actor's centre, through the stage's input handling. */
	protected void tap(Actor actor) {
		Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		Stage stage = actor.getStage();
		// Stage.touchDown takes screen coordinates, whose y axis points down, so the stage point
		// is converted first.
		stage.stageToScreenCoordinates(point);
		// Down and up come in the same frame with pointer 0, as a quick tap.
		stage.touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
		stage.touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
	}

	/**
	 * Pours (from, to) that sort the tubes by the game's rule, found depth first: the top block goes
	 * onto an empty tube or the same colour, as much as fits; a tube is done when empty or full of one
	 * block.
	 */
	protected static List<int[]> solve(List<Container> tubes) {
		int[][][] board = new int[tubes.size()][][];
		int[] capacity = new int[board.length];
		for (int i = 0; i < board.length; i++) {
			board[i] = tubes.get(i).colorStack.stream().map(b -> new int[]{b.color, b.size}).toArray(int[][]::new);
			capacity[i] = tubes.get(i).capacity;
		}
		List<int[]> moves = new ArrayList<>();
		if (!search(board, capacity, new HashSet<>(), moves)) throw new AssertionError("no solution");
		return moves;
	}

	private static boolean search(int[][][] board, int[] capacity, Set<String> seen, List<int[]> moves) {
		boolean done = true;
		for (int i = 0; i < board.length; i++) {
			done &= board[i].length == 0 || board[i].length == 1 && board[i][0][1] == capacity[i];
		}
		if (done) return true;
		// A board already in seen is treated as a failure, even if reached by another path. This
		// stops cycles of pours back and forth.
		if (!seen.add(Arrays.deepToString(board))) return false;
		for (int from = 0; from < board.length; from++) {
			for (int to = 0; to < board.length; to++) {
				int[][] a = board[from], b = board[to];
				// The free room is the capacity minus the units already held, summed over all
				// blocks.
				int room = capacity[to] - Arrays.stream(b).mapToInt(x -> x[1]).sum();
				// a finished tube ignores taps; a lone block gains nothing in an empty tube
				if (from == to || a.length == 0 || room <= 0 || b.length > 0 && b[b.length - 1][0] != a[a.length - 1][0]
						|| a.length == 1 && (b.length == 0 || a[0][1] == capacity[from])) continue;
				int[][][] next = new int[board.length][][];
				// Deep copy, so backtracking leaves this level's board untouched.
				for (int k = 0; k < board.length; k++) next[k] = Arrays.stream(board[k]).map(int[]::clone).toArray(int[][]::new);
				int[] top = next[from][a.length - 1];
				// As much as fits moves: a top block of 3 with room 1 moves 1 and leaves 2 behind.
				int moved = Math.min(top[1], room);
				top[1] -= moved;
				if (top[1] == 0) next[from] = Arrays.copyOf(next[from], a.length - 1);
				// On a matching top the block grows; an empty tube gets a new block of the moved
				// size.
				if (b.length > 0) next[to][b.length - 1][1] += moved;
				else next[to] = new int[][]{{top[0], moved}};
				moves.add(new int[]{from, to});
				if (search(next, capacity, seen, moves)) return true;
				// Undo the move recorded above before trying the next pour.
				moves.remove(moves.size() - 1);
			}
		}
		return false;
	}

	/** Taps the pours that sort the tubes, each after the last one has ended, as a player would. */
	protected void sort(Actor[] actors, List<Container> tubes) {
		for (int[] move : solve(tubes)) {
			tap(actors[move[0]]);
			tap(actors[move[1]]);
			// Each pour is left to finish before the next tap.
			waitSeconds(1.5f);
		}
	}

	/** Wins HomeScreen's level by tapping its tubes, then waits for the win dialog and what it opens. */
	protected void winLevel() {
		waitSeconds(2);
		sort(HomeScreen.instance.containerActors, HomeScreen.instance.levelData.containers);
		waitSeconds(7);
	}

	protected <T extends Actor> T find(String name) {
		return stage().getRoot().findActor(name);
	}
}
