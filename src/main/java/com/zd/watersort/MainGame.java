package com.zd.watersort;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.zd.watersort.dialog.CollectGemDialog;
import com.zd.watersort.dialog.CollectGiftDialog;
import com.zd.watersort.dialog.DailyWinDialog;
import com.zd.watersort.dialog.ThemeDialog;
import com.zd.watersort.screen.DailyScreen;
import com.zd.watersort.screen.EditorScreen;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.screen.LoadScreen;
import com.zd.watersort.screen.SpEditorScreen;
import com.zd.watersort.screen.SpLevelScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.ViewUtil;

/**
 * The game: loads the saved state and assets and opens the first screen. The launcher hands in its
 * services and reports finished videos and purchases through videoReward and purchased.
 */
public class MainGame extends Game {
	/**
	 * This is set in create(), not in the constructor, so it is null until the backend calls
	 * create.
	 */
	public static MainGame instance;
	public static long time;
	public static LauncherListener launcherListener;
	public static FirebaseCounter firebaseCounter;

	/** "editor" and "speditor" open the desktop level editors, anything else the game. */
	private final String start;

	public MainGame(LauncherListener launcherListener, FirebaseCounter firebaseCounter, String start) {
		MainGame.launcherListener = launcherListener;
		MainGame.firebaseCounter = firebaseCounter;
		this.start = start;
	}

	@Override
	public void create() {
		instance = this;
		time = System.currentTimeMillis();
		// BaseScreen reads ViewUtil.width and height, so these run before the first setScreen.
		ViewUtil.init();
		AssetsUtil.init();
		Model.init();
		// start must not be null, because a switch on a null String throws. The desktop launcher
		// passes "" for the game.
		switch (start) {
			case "editor" -> setScreen(new EditorScreen(this));
			case "speditor" -> setScreen(new SpEditorScreen(this));
			default -> setScreen(new LoadScreen(this));
		}
	}

	/** Settings, shop choices and spent items are otherwise stored only at the next win. */
	@Override
	public void pause() {
		super.pause();
		Model.write();
	}

	@Override
	public void dispose() {
		super.dispose();
		// This runs after super.dispose, which hides the current screen.
		AssetsUtil.dispose();
	}

	/** The rewarded video named by GameConfig.videoAim was watched. */
	public void videoReward() {
		// postRunnable runs the grant on the render thread between frames, whatever thread the
		// launcher calls from.
		Gdx.app.postRunnable(() -> {
			String aim = GameConfig.videoAim;
			switch (aim) {
				case "addContainer_level" -> HomeScreen.instance.addContainerSuccess();
				case "addContainer_daily" -> DailyScreen.instance.addContainerSuccess();
				case "addContainer_sp" -> SpLevelScreen.instance.addContainerSuccess();
				case "undo_level", "undo_daily", "undo_sp" -> Model.undos += 5;
				case "adGem" -> ThemeDialog.instance.adSuccesAddGem();
				case "collectGem" -> CollectGemDialog.instance.collectDouble();
				case "collectGift" -> CollectGiftDialog.instance.collectDouble();
				// With dailySmallLevel 4 this flies (4 - 1) * 5 = 15 gems.
				case "dailyWin" -> DailyWinDialog.instance.flyGemAndCloseDialog((Model.dailySmallLevel - 1) * 5);
				default -> {
					// The watch count is stored under the aim itself as key and is flushed at
					// once; for example, 2 becomes 3.
					if (aim.endsWith("_videoNum")) {
						Model.preferences.putInteger(aim, Model.preferences.getInteger(aim, 0) + 1).flush();
						ThemeDialog.instance.paySuccess();
					}
				}
			}
		});
	}

	/** The product passed to LauncherListener.billing was bought. */
	public void purchased(int id) {
		Gdx.app.postRunnable(() -> {
			// 401 is the no-ads product. For the others, an id of 205 marks havePurchased[2][5].
			if (id == 401) {
				Model.noads = true;
			} else {
				// ThemeDialog bills backgrounds as id, bottles as id + 100 and colours as id + 200.
				Model.havePurchased[id / 100][id % 100] = true;
			}
			// The purchase is written at once instead of waiting for the next win.
			Model.write();
			// If the shop dialog is no longer on a stage, the purchase is only stored.
			if (ThemeDialog.instance != null && ThemeDialog.instance.getStage() != null) {
				ThemeDialog.instance.paySuccess();
			}
		});
	}
}
