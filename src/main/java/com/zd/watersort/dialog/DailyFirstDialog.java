/*
 * Shows the first daily-challenge dialog from a layout file, centring the background, a looping
 * flower animation, the close button and the actors "f1" and "f2" through ViewUtil. After 0.1 s a
 * one-shot purple border is drawn on the close button. Closing removes the dialog and starts
 * DailyScreen's container entrance, so DailyScreen.instance must exist by then.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.screen.DailyScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.ViewUtil;

public class DailyFirstDialog extends BaseDialog {
    public static DailyFirstDialog instance;

    public Image bg;

    public DailyFirstDialog() {
        // The previous instance is not removed; the field is simply overwritten.
        instance = this;
        init();
    }

    protected void init() {
        TAG = "res/daily_first.json";
        super.init();

        group.clearActions();
        group.setColor(1, 1, 1, 1);
        group.setY(0);
        bg = group.findActor("bg");
        ViewUtil.center_bg(bg);

        // Deferred by 0.1 s so the border is placed at the close button's centre after
        // ViewUtil.center(closeButton) below has run.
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
        flower.setAnimation(0, "idle", true);
        flower.setPosition(540, 960);
        ViewUtil.center(flower);

        ViewUtil.center(closeButton);

        ViewUtil.center(group.findActor("f1"));
        ViewUtil.center(group.findActor("f2"));

        closeButton.addListener(new ButtonListener(true, ButtonListener.scaleBig) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                instance.remove();
                DailyScreen.instance.initContainerIn();
            }
        });
    }
}
