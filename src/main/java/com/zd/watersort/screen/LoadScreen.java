/*
 * Shows the loading scene with a looping animation, starts asset loading, and moves to the home
 * screen when loading ends. show builds the UI, reads saved data and queues the assets. Each
 * render call advances loading and grows the progress bar toward the loaded fraction. The screen
 * switch waits until loading reports done and the bar has caught up, and it is posted so that it
 * runs once, outside the current render call.
 */
package com.zd.watersort.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zd.watersort.GameConfig;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.CocosStartUtil;
import com.zd.watersort.util.ColorUtil;
import com.zd.watersort.util.ContainerPositionUtil;
import com.zd.watersort.util.GameData;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.ViewUtil;

public class LoadScreen extends BaseScreen {

    private Actor bg;
    private Group loadGroup;
    private Actor process;
    private Actor process_g;
    private boolean isLoad;

    public LoadScreen(MainGame mainGame) {
        super(mainGame);
    }

    @Override
    public void show() {

        super.show();
        Gdx.input.setCatchBackKey(true);
        getStage().addListener(new ClickListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                return false;
            }
        });

        loadGroup = CocosStartUtil.parseScene(TAG);
        getStage().addActor(loadGroup);
        bg = loadGroup.findActor("bg");
        ViewUtil.center_bg(bg);
        ViewUtil.center(loadGroup.findActor("title"));
        process_g = loadGroup.findActor("probg");
        ViewUtil.center(process_g);
        process = loadGroup.findActor("pro");
        ViewUtil.center(process);
        // The bar starts at the 84 px that render also uses as its base width.
        process.setWidth(84);
        BaseAnimation animation = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/0_loading.json"));
        loadGroup.addActor(animation);
        animation.setPosition(540, 975);
        ViewUtil.center(animation);
        animation.setSkin("default");
        animation.setAnimation(0, "animation", true);


        // Saved data and colour tables are read and the assets are queued here; AssetsUtil.update
        // in render then drives the loading.
        Model.read();
        GameData.read();
        AssetsUtil.load();
        ColorUtil.init();
        ContainerPositionUtil.initB();
        GameConfig.isFirstLoad = true;
    }

    private float progressWidth;
    private float progressCurrentWidth = 84;
    private boolean requestNotification;

    @Override
    public void render(float delta) {
        // update(15) returning true is taken to mean that loading is complete.
        if (AssetsUtil.update(15)) {
            // isLoad makes the switch happen only once. Equality requires the bar to have reached
            // its target, because Math.min clamps the bar exactly to progressWidth.
            if (!isLoad && progressCurrentWidth == progressWidth) {
                isLoad = true;
                // Runs on a later pass of the application loop rather than inside this render
                // call.
                Gdx.app.postRunnable(() -> {
                    AssetsUtil.loadFinished();
                    System.out.println("load asset end : " + (System.currentTimeMillis() - MainGame.time));
                    getMainGame().setScreen(new HomeScreen(getMainGame()));
                    MainGame.launcherListener.showBanner(true);
                });

            }
        }
        process.setWidth(progressCurrentWidth);
        // The target width maps progress 0 to 1 onto 84 to 764 px, and the shown width grows by at
        // most 5 px a frame. At 50% the target is 424, so a bar at 84 needs 68 frames to reach it.
        progressWidth = AssetsUtil.assetManager.getProgress() * 680 + 84;
        progressCurrentWidth = Math.min(progressCurrentWidth + 5, progressWidth);
        // Once the bar passes 400 px, the notification permission request starts on its own
        // thread, and the flag keeps it to a single request.
        if (!requestNotification && progressCurrentWidth > 400) {
            new Thread(() -> MainGame.launcherListener.requestNotificationPermission()).start();
            requestNotification = true;
        }
        super.render(delta);
    }

    private String TAG = "res/load.json";

    @Override
    public void dispose() {
        super.dispose();
    }

}
