/*
 * Shows a daily-challenge completion screen from a layout file, centring the background, a looping
 * flower animation, the close button and the actor "f1" through ViewUtil. After 0.1 s a one-shot
 * purple border is drawn on the close button. Closing disables input and switches the game to a
 * new HomeScreen.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.ViewUtil;

public class DailyCompleteDialog extends BaseDialog {
    public static DailyCompleteDialog instance;

    public Image bg;

    public DailyCompleteDialog() {
        // Unlike the collect dialogs, no earlier instance is removed here; the field is just
        // overwritten.
        instance = this;
        init();
    }

    protected void init() {
        TAG = "res/daily_complete.json";
        super.init();

        group.clearActions();
        group.setColor(1, 1, 1, 1);
        group.setY(0);
        bg = group.findActor("bg");
        ViewUtil.center_bg(bg);

        // Deferred by 0.1 s, so the border reads the close button's centre after
        // ViewUtil.center(closeButton) below has moved it.
        addAction(Actions.sequence(
                Actions.delay(0.1f),
                Actions.run(() -> {
                    BaseAnimation baseAnimation = new BaseAnimation(AssetsUtil.btnBorder);
                    group.addActor(baseAnimation);
                    baseAnimation.setSkin("default");
                    baseAnimation.setAnimation(0, "Purple__big", false);
                    baseAnimation.setPosition(closeButton.getX(Align.center), closeButton.getY(Align.center));
                })));

        BaseAnimation flower = new BaseAnimation(AssetsUtil.flowers);
        group.addActor(flower);
        flower.setSkin("default");
        flower.setAnimation(0, "5_idle", true);
        flower.setPosition(540, 960);
        ViewUtil.center(flower);

        ViewUtil.center(closeButton);

        ViewUtil.center(group.findActor("f1"));

        closeButton.addListener(new ButtonListener(true, ButtonListener.scaleBig) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Input is cut before the screen change so further taps during the switch are
                // ignored.
                instance.setTouchable(Touchable.disabled);
                MainGame.instance.setScreen(new HomeScreen(MainGame.instance));
            }
        });
    }
}
