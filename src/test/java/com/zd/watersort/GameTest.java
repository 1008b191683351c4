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
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
		prefsFile = Files.createTempFile("watersort", ".prefs").toFile();
		prefsFile.delete();
		prefs = new HeadlessPreferences(new HeadlessFiles().absolute(prefsFile.getPath()));
		Gdx.files = new HeadlessFiles();
		Gdx.audio = new MockAudio();
		Gdx.input = mock(Input.class);
		Gdx.app = mock(Application.class);
		when(Gdx.app.getPreferences(anyString())).thenReturn(prefs);
		when(Gdx.app.getType()).thenReturn(Application.ApplicationType.HeadlessDesktop);
		doAnswer(call -> {
			posted.add(call.getArgument(0));
			return null;
		}).when(Gdx.app).postRunnable(any());
		Gdx.graphics = mock(Graphics.class);
		when(Gdx.graphics.getWidth()).thenReturn(540);
		when(Gdx.graphics.getHeight()).thenReturn(960);
		when(Gdx.graphics.getBackBufferWidth()).thenReturn(540);
		when(Gdx.graphics.getBackBufferHeight()).thenReturn(960);
		when(Gdx.graphics.getDeltaTime()).thenReturn(1 / 30f);
		Gdx.gl = Gdx.gl20 = mock(GL20.class);
		// Shaders and programs report success, so batches can be built.
		when(Gdx.gl.glCreateShader(anyInt())).thenReturn(1);
		when(Gdx.gl.glCreateProgram()).thenReturn(1);
		doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(Gdx.gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(Gdx.gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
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
		for (int i = 0; i < 2000 && !(game.getScreen() instanceof HomeScreen); i++) {
			frame();
		}
	}

	/** One frame: the runnables posted since the last one, then the current screen. */
	protected void frame() {
		Array<Runnable> run = new Array<>(posted);
		posted.clear();
		for (Runnable runnable : run) runnable.run();
		game.render();
	}

	protected void waitSeconds(float seconds) {
		for (float t = 0; t < seconds; t += 1 / 30f) frame();
	}

	protected Stage stage() {
		return ((BaseScreen) game.getScreen()).getStage();
	}

	/** A finger put down and lifted on the actor's centre, through the stage's input handling. */
	protected void tap(Actor actor) {
		Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		Stage stage = actor.getStage();
		stage.stageToScreenCoordinates(point);
		stage.touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
		stage.touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
	}

	/**
	 * The shortest list of pours (from, to) that sorts the tubes, by the game's rule: the top block
	 * goes onto an empty tube or the same colour, as much as fits; a tube is done when empty or full
	 * of one block.
	 */
	protected static List<int[]> solve(List<Container> tubes) {
		Map<String, List<int[]>> seen = new HashMap<>();
		ArrayDeque<int[][][]> queue = new ArrayDeque<>();
		int[][][] start = new int[tubes.size()][][];
		for (int i = 0; i < start.length; i++) {
			start[i] = tubes.get(i).colorStack.stream().map(b -> new int[]{b.color, b.size}).toArray(int[][]::new);
		}
		seen.put(Arrays.deepToString(start), new ArrayList<>());
		queue.add(start);
		while (!queue.isEmpty()) {
			int[][][] state = queue.poll();
			List<int[]> path = seen.get(Arrays.deepToString(state));
			boolean done = true;
			for (int i = 0; i < state.length; i++) {
				done &= state[i].length == 0 || state[i].length == 1 && state[i][0][1] == tubes.get(i).capacity;
			}
			if (done) return path;
			for (int from = 0; from < state.length; from++) {
				for (int to = 0; to < state.length; to++) {
					int[][] a = state[from], b = state[to];
					int room = tubes.get(to).capacity - Arrays.stream(b).mapToInt(x -> x[1]).sum();
					if (from == to || a.length == 0 || room <= 0 || b.length > 0 && b[b.length - 1][0] != a[a.length - 1][0]) continue;
					int[][][] next = new int[state.length][][];
					for (int k = 0; k < state.length; k++) next[k] = Arrays.stream(state[k]).map(int[]::clone).toArray(int[][]::new);
					int[] top = next[from][a.length - 1];
					int moved = Math.min(top[1], room);
					top[1] -= moved;
					if (top[1] == 0) next[from] = Arrays.copyOf(next[from], a.length - 1);
					if (b.length > 0) next[to][b.length - 1][1] += moved;
					else next[to] = new int[][]{{top[0], moved}};
					String key = Arrays.deepToString(next);
					if (!seen.containsKey(key)) {
						List<int[]> longer = new ArrayList<>(path);
						longer.add(new int[]{from, to});
						seen.put(key, longer);
						queue.add(next);
					}
				}
			}
		}
		throw new AssertionError("no solution");
	}

	protected <T extends Actor> T find(String name) {
		return stage().getRoot().findActor(name);
	}
}
