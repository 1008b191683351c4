/*
 * Shows the bonus-level offer popup and lets the player start it or skip it. The constructor
 * removes any open copy through the static instance, logs the show and builds the view in init.
 * init loads the level file for the current Model.splevel to choose the bottle picture and adds
 * the background and button-border animations. It wires play to open SpLevelScreen, while close
 * advances Model.splevel and dismisses the dialog.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.bean.LevelData;
import com.zd.watersort.screen.SpLevelScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.GameData;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.ViewUtil;

public class BonusDialog extends BaseDialog {
    /**
     * Points at the most recently built dialog; the close handler removes the dialog through it.
     */
    public static BonusDialog instance;

    public Group play;

    public Image icon;

    public BonusDialog() {
        if (null != instance) {
            instance.remove();
        }
        instance = this;
        MainGame.firebaseCounter.popup_show("bonus_level");
        init();
    }

    @Override
    protected void init() {
        // The layout resource is named before super.init() so the base setup can load it.
        TAG="res/bonus.json";
        super.init();

        play=group.findActor("play");
        play.addListener(new ButtonListener(true,ButtonListener.scaleSmall){
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Touch is disabled first so a second tap cannot create another screen.
                BonusDialog.this.group.setTouchable(Touchable.disabled);
                MainGame.firebaseCounter.popup_click("bonus_play");
                ViewUtil.amplificationRatio = 1.15f;
                MainGame.instance.setScreen(new SpLevelScreen(MainGame.instance));
            }
        });

        icon=group.findActor("icon");

        // levels above 200 cycle through files 4..200
        String levelName="";
        if (Model.splevel<=200){
            levelName+=Model.splevel;
        }else {
            // Example: splevel 201 gives 4, 397 gives 200, and 398 wraps back to 4, since 197
            // files cover 4 to 200.
            levelName+=(4+(Model.splevel-201)%197)+"";
        }

        Json json = new Json(JsonWriter.OutputType.json);
        LevelData levelData = json.fromJson(LevelData.class, Gdx.files.internal("spLevel/"+levelName));
        // type is 1-based, so type 1 reads entry 0 of spLevelPositions; its popupID picks the
        // bonus_bottle region.
        TextureRegion region = AssetsUtil.atlas.findRegion("bonus_bottle"+AssetsUtil.spLevelPositions.get(levelData.type-1).popupID);
        // The centre is saved before setSize so that the resized icon goes back on the same centre
        // point.
        float x = icon.getX(Align.center);
        float y = icon.getY(Align.center);
        icon.setDrawable(new TextureRegionDrawable(region));
        icon.setSize(region.getRegionWidth(),region.getRegionHeight());
        icon.setPosition(x, y, Align.center);

        BaseAnimation baseAnimation = new BaseAnimation(AssetsUtil.dialogBG);
        group.addActor(baseAnimation);
        baseAnimation.setSkin("default");
        baseAnimation.setAnimation(0, "animation", true);
        baseAnimation.setPosition(540, 1680);
        // One above the bg actor's z index draws the glow directly over the background.
        baseAnimation.setZIndex(group.findActor("bg").getZIndex()+1);

        // The border effect is added after 0.1 seconds, centred on play, and plays once because
        // its loop flag is false.
        addAction(Actions.sequence(Actions.delay(0.1f),Actions.run(()->{
            BaseAnimation baseAnimation1 = new BaseAnimation(AssetsUtil.btnBorder);
            group.addActor(baseAnimation1);
            baseAnimation1.setSkin("default");
            baseAnimation1.setAnimation(0, "Purple__small", false);
            baseAnimation1.setPosition(play.getX(Align.center), play.getY(Align.center));
        })));

        closeButton.addListener(new ButtonListener(true,ButtonListener.scaleSmall){
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                MainGame.firebaseCounter.logEvent("bonus_skip",""+Model.splevel);
                // Skipping moves on to the next special level and clears the restart flag.
                Model.splevel++;

                GameData.splevelIsRestart=false;
                MainGame.firebaseCounter.popup_click("bonus_skip");
                MainGame.firebaseCounter.level_exit("bonus", "theme_bg"+(Model.bgID+1), "theme_bottle"+(Model.containerID+1), "theme_color"+(Model.colorID+1), "skip");
                exitAction(Actions.run(()->{
                    instance.remove();
                }));
            }
        });
    }
}
