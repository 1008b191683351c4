package com.zd.watersort.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.zd.watersort.MainGame;
import com.zd.watersort.util.GameData;
import com.zd.watersort.util.ViewUtil;

/**
 * A screen with its own stage in the design space of ViewUtil (1080 wide or 1920 high). The batch is
 * a PolygonSpriteBatch so that Spine meshes can be drawn.
 */
public class BaseScreen implements Screen {
	private final MainGame mainGame;
	private final Stage stage;

	public BaseScreen(MainGame mainGame) {
		this.mainGame = mainGame;
		// StretchViewport fills the window without keeping the aspect ratio.
		stage = new Stage(new StretchViewport(ViewUtil.width, ViewUtil.height), new PolygonSpriteBatch());
	}

	public Stage getStage() {
		return stage;
	}

	public MainGame getMainGame() {
		return mainGame;
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
		stage.draw();
		// This is recomputed after every frame's draw. Only the stage's direct children are
		// checked for a BaseDialog.
		boolean dialog = false;
		for (Actor actor : stage.getActors()) {
			dialog |= actor instanceof BaseDialog;
		}
		GameData.isShowingDiaLog = dialog;
	}

	@Override
	public void resize(int width, int height) {
		// true centres the camera, so (0, 0) is the bottom-left of the design space.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void pause() {
		onPause();
	}

	/** Reached when the app goes to the background; the play screens save their level here. */
	public void onPause() {
	}

	@Override
	public void resume() {
	}

	/** Screens are switched from inside the old stage's input handling, so it is disposed later. */
	@Override
	public void hide() {
		Gdx.app.postRunnable(this::dispose);
	}

	@Override
	public void dispose() {
		stage.dispose();
	}
}
