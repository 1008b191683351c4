/*
 * Shows a five-star rating popup built from res/rate.json, and creating one removes whichever rate
 * dialog the static instance held before. Each star's listener lights stars 1 through its own
 * number on press and, on release, logs the star chosen and plays the exit action. For 4 or 5
 * stars it also sets Model.isClickRate and calls the launcher's rate hook. A timed action on the
 * group blocks input while an intro animation is added and started.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.LClickListener;
import com.zd.watersort.util.Model;

public class RateDialog extends BaseDialog {
    public static RateDialog instance;

    /**
     * init runs last, after instance points at this dialog, because the close lambdas call
     * instance.remove().
     */
    public RateDialog() {
        if (instance != null) instance.remove();
        instance = this;
        MainGame.firebaseCounter.popup_show("rate");
        init();
    }

    @Override
    protected void init() {
        this.TAG = "res/rate.json";
        super.init();

        // Stars are looked up by the names star1 to star5. Each starts at alpha 0, so the rating
        // is drawn only by alpha.
        for (int i = 1; i < 6; i++) {
            final int finalI = i;
            Image star = group.findActor("star" + finalI);
            star.setColor(1, 1, 1, 0);
            star.addListener(new LClickListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    // Lighting is cumulative: releasing on star3 sets star1, star2 and star3 to
                    // alpha 1 before the dialog exits.
                    for (int j = 1; j <= finalI; j++) {
                        group.findActor("star" + j).setColor(1, 1, 1, 1);
                    }
                    // Only 4 or 5 stars reach the rate hook. Star 3 just logs rate_star_3 and
                    // closes.
                    if (finalI >= 4) {
                        Model.isClickRate = true;
                        MainGame.launcherListener.rate();
                    }
                    MainGame.firebaseCounter.popup_click("rate_star_" + finalI);
                    exitAction(Actions.run(() -> instance.remove()));
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // When isTouched is false on release, the stars lit in touchDownEffect go back
                    // to alpha 0.
                    if (!isTouched) {
                        for (int j = 1; j <= finalI; j++) {
                            group.findActor("star" + j).setColor(1, 1, 1, 0);
                        }
                    }
                    super.touchUp(event, x, y, pointer, button);
                }

                @Override
                public void touchDownEffect() {
                    super.touchDownEffect();
                    for (int j = 1; j <= finalI; j++) {
                        group.findActor("star" + j).setColor(1, 1, 1, 1);
                    }
                }
            });
        }

        // Input stays off for 0.45 + 0.83 = 1.28 s. The animation is added at (540, 1060) after
        // 0.45 s and plays once without looping, and taps register only after the further 0.83 s.
        group.addAction(Actions.sequence(Actions.touchable(Touchable.disabled), Actions.delay(0.45f), Actions.run(() -> {
            BaseAnimation animation = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/rate.json"));
            animation.setSkin("default");
            group.addActor(animation);
            animation.setPosition(540, 1060);
            animation.setAnimation(0, "animation", false);
        }), Actions.delay(0.83f), Actions.touchable(Touchable.enabled)));

        closeButton.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Closing this way logs no click event, unlike a star choice.
                exitAction(Actions.run(() -> instance.remove()));
            }
        });
    }
}
