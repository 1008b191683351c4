/*
 * Builds the win dialog from res/win.json with title and gem animations, then waits for continue.
 * flyGemAndClose moves the gem onto the coin icon, bursts a particle there and counts the counter
 * up. After a further 0.9 s it opens a new HomeScreen. Only one instance is kept, because each new
 * dialog first removes the previous one from its stage.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.base.BaseParticle;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.SoundPlayer;
import com.zd.watersort.util.ViewUtil;

/**
 * Win dialog for a bonus level (type 1): shows the 25 gems already added to Model.coin, flies the gem
 * to the counter on continue and returns to the home screen.
 */
public class WinDialog extends BaseDialog {
    /**
     * Replaced by each new dialog, so only the newest one stays on a stage.
     */
    public static WinDialog instance;
    public int type;
    /**
     * Shown as "+25" under the gem, and subtracted from Model.coin to get the counter's starting
     * value.
     */
    public int reward = 25;
    public Group coin;
    public Label coinNum;
    public Group addGem;
    public Image continueBtn;
    BaseAnimation gem;

    public WinDialog(int type) {
        this.type = type;
        if (instance != null) {
            instance.remove();
        }
        instance = this;
        init();
    }

    @Override
    protected void init() {
        TAG = "res/win.json";
        super.init();
        // Cancels BaseDialog's entry fade and rise, so the layout shows at once at full opacity;
        // only the dimming layer still fades in.
        group.clearActions();
        group.setColor(1f, 1f, 1f, 1f);
        group.setY(0);
        ViewUtil.center_bg(group.findActor("bg"));
        SoundPlayer.playLevelFinish();

        BaseAnimation title = new BaseAnimation(AssetsUtil.bonus_title);
        group.addActor(title);
        title.setPosition(540, 1500);
        ViewUtil.center(title);
        title.setSkin("default");
        title.setAnimation(0, "animation", false);

        gem = new BaseAnimation(AssetsUtil.winGem);
        group.addActor(gem);
        gem.setPosition(540, 960);
        ViewUtil.center(gem);
        gem.setSkin("default");
        gem.setAnimation(0, "animation", false);

        addGem = group.findActor("addGem");
        // Uses the gem's y after ViewUtil.center has moved it, so the +reward group sits 320 below
        // the gem's placed position.
        addGem.setY(gem.getY() - 320);
        addGem.setOrigin(Align.center);
        ((Label) addGem.findActor("gemNum")).setText("+" + reward);
        group.findActor("watch").setVisible(false);

        continueBtn = group.findActor("continue");
        continueBtn.setY(440, Align.center);
        ViewUtil.center(continueBtn);
        continueBtn.addListener(new ButtonListener(true, ButtonListener.scaleBig) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                flyGemAndClose();
            }
        });
        // Hidden and untouchable for 1 s plus a 0.33 s fade, so continue cannot be pressed while
        // the dialog is still appearing.
        continueBtn.setColor(1, 1, 1, 0);
        continueBtn.setTouchable(Touchable.disabled);
        continueBtn.addAction(Actions.sequence(Actions.delay(1f), Actions.fadeIn(0.33f), Actions.touchable(Touchable.enabled)));

        coin = group.findActor("coin");
        coinNum = group.findActor("coinNum");
        // The reward is already counted; the counter starts below it and counts up when the gem lands.
        coinNum.setText("" + (Model.coin - reward));
        ViewUtil.top(coin);
    }

    /** Flies the gem to the counter, counts the reward up and goes home. */
    public void flyGemAndClose() {
        // Blocks further taps so that continue cannot start a second flight.
        group.setTouchable(Touchable.disabled);
        Actor icon = coin.findActor("icon");
        // The target is the coin icon's centre, found by adding coin's position to the icon's
        // centre within coin.
        float x = coin.getX() + icon.getX(Align.center);
        float y = coin.getY() + icon.getY(Align.center);
        SoundPlayer.playDiamondFly();
        gem.addAction(Actions.moveTo(x, y, 0.8f, Interpolation.sineIn));
        // The first 0.8 s delay matches the gem's move, so the break sound and burst start when it
        // arrives.
        addAction(Actions.sequence(
                Actions.delay(0.8f),
                Actions.run(() -> {
                    SoundPlayer.playDiamondBreak();
                    gem.remove();
                    BaseParticle particle = new BaseParticle(AssetsUtil.winGemPartile);
                    group.addActor(particle);
                    particle.setPosition(x, y);
                    particle.start();
                    // Counts from Model.coin - reward up to Model.coin over 0.8 s, e.g. 125 to 150
                    // when coin is 150.
                    addGem(Model.coin - reward, Model.coin, coinNum);
                }),
                Actions.delay(0.9f),
                Actions.run(() -> MainGame.instance.setScreen(new HomeScreen(MainGame.instance)))
        ));
    }
}
