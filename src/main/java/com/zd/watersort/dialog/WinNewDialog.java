package com.zd.watersort.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.base.BaseParticleTwo;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.GameData;
import com.zd.watersort.util.ManagerUIEditor;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.SoundPlayer;
import com.zd.watersort.util.ViewUtil;

/**
 * Win dialog for a main level, opened by HomeScreen.win once the rewards are counted. It plays the
 * celebration, opens the gem or gift dialog of a reward level (they come back through fadeIn), and
 * its next button starts the next level.
 */
public class WinNewDialog extends BaseDialog {
    public static WinNewDialog instance;
    /** The level just won. */
    public int level;
    public Group next;

    /**
     * Only one win dialog lives at a time: a dialog still on the stage is removed and instance
     * always points at the newest.
     */
    public WinNewDialog() {
        if (instance != null) {
            instance.remove();
        }
        instance = this;
        init();
    }

    /** Built from the layout preloaded by AssetsUtil.load(). */
    @Override
    protected Group createGroup() {
        return AssetsUtil.assetManager.get(TAG, ManagerUIEditor.class).createGroup();
    }

    @Override
    protected void init() {
        TAG = "res/newWin/win.json";
        super.init();
        // Model.level already points at the next level when this runs, so the level won is one
        // less.
        level = Model.level - 1;
        ViewUtil.center_bg(group.findActor("bg"));
        Label title = group.findActor("title");
        title.setText("Level " + level);
        ViewUtil.top(title);
        SoundPlayer.playVictory();

        BaseAnimation victory = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/newWin/victory.json"));
        group.addActor(victory);
        victory.setPosition(540, 1200);
        ViewUtil.center(victory);
        victory.setSkin("default");
        victory.setAnimation(0, "animation", false);

        BaseParticleTwo ribbons = new BaseParticleTwo(AssetsUtil.loadParticleEffectAndReturn("particle/winCaidai/luo_caidai"));
        group.addActor(ribbons);
        ribbons.setPosition(540, 1920);
        ViewUtil.top(ribbons);
        ribbons.start();

        next = group.findActor("next");
        ViewUtil.center(next);
        BaseAnimation glow = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/newWin/jindu_glow.json"));
        group.addActor(glow);
        glow.setPosition(next.getX(Align.center), next.getY(Align.center));
        glow.setSkin("default");
        glow.setAnimation(0, "animation", true);
        next.addListener(new ButtonListener(true, ButtonListener.scaleBig) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Runs after the exit animation: removes this dialog, then starts the next level,
                // then checks for a bonus level.
                exitAction(Actions.run(() -> {
                    instance.remove();
                    HomeScreen.instance.restartGame();
                    HomeScreen.instance.checkSpLevel();
                }));
            }
        });
        // The reward dialog or offer follows the celebration; next waits for it too.
        next.setTouchable(Touchable.disabled);
        // The one-second delay lets the celebration play before a reward dialog covers it and
        // before next can be tapped.
        addAction(Actions.sequence(Actions.delay(1f), Actions.run(() -> {
            next.setTouchable(Touchable.enabled);
            // Gem levels are multiples of 16; gift levels are 6, 14, 22, … (6 mod 8). The two sets
            // never meet, so the order of the checks only matters for readability.
            if (level % 16 == 0) {
                HomeScreen.instance.showCollectGem();
            } else if (level == 6 || (level > 6 && (level - 6) % 8 == 0)) {
                HomeScreen.instance.showCollectGift();
                // Hidden while the gift dialog shows; fadeIn brings it back. The gem path leaves
                // it visible.
                group.setVisible(false);
            } else {
                offer();
            }
        })));
    }

    /** Shows the dialog again when a gem or gift dialog closes. */
    public void fadeIn() {
        group.setVisible(true);
        // Alpha is set to 0 first so the fade always starts from transparent.
        group.getColor().a = 0;
        group.addAction(Actions.fadeIn(0.3f));
        offer();
    }

    /**
     * The rate dialog once a run from level 5 on, else the no-ads offer once a run after a win that
     * showed an interstitial (HomeScreen.win shows one above level 6).
     */
    private void offer() {
        // The rate dialog comes first; the no-ads offer only comes on a later win, and only while
        // no rate dialog is due.
        if (level >= 5 && !GameData.isShowRate && !Model.isClickRate) {
            HomeScreen.instance.showRate();
        } else if (level >= 6 && !Model.noads && !GameData.isShowNoads) {
            // Set before the dialog is made so the offer cannot appear twice in one run.
            GameData.isShowNoads = true;
            NoadsDialog dialog = new NoadsDialog();
            getStage().addActor(dialog);
            ViewUtil.center_group(dialog);
        }
    }
}
