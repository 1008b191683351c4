/*
 * Tutorial popup that reports its display to the analytics counter, then plays a timed entry. The
 * title fades and scales in over 0.3s, the tutorial animation starts at 0.3s and then switches to
 * its looping part, and at about 2.17s the close button fades in and a tap anywhere on the dialog
 * closes it. Before that, taps do nothing because the closing listener is not attached yet.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.LClickListener;

public class GuideDialog extends BaseDialog {
    public static GuideDialog instance;
    public Image title;

    public GuideDialog() {
        // An open earlier guide is removed first, so one is on stage at a time.
        if (instance != null) instance.remove();
        instance = this;
        MainGame.firebaseCounter.popup_show("tutorial");
        init();
    }


    @Override
    protected void init() {
        TAG = "res/guide.json";
        super.init();
        // Clears any actions already on group and resets it to opaque at Y 0, so the title and
        // button steps below control the entry.
        group.clearActions();
        group.setColor(1, 1, 1, 1);
        group.setY(0);
        title = group.findActor("title");
        title.setColor(1, 1, 1, 0);
        // Starts hidden at 0.3 scale; the first step fades it in and grows it to full size in
        // 0.3s.
        title.setScale(0.3f);
        closeButton.setColor(1, 1, 1, 0);


        addAction(
                Actions.sequence(
                        Actions.run(() -> {
                            title.addAction(
                                    Actions.parallel(
                                            Actions.fadeIn(0.3f),
                                            Actions.scaleTo(1f, 1f, 0.3f, Interpolation.sineOut)
                                    )
                            );
                        }),
                        Actions.delay(0.3f),
                        Actions.run(() -> {
                            BaseAnimation dialogAni = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/jiaochen.json"));
                            dialogAni.setSkin("default");
                            dialogAni.setAnimation(0, "animation", false);
                            // Added to the dialog itself, not to group, at the fixed point 540,
                            // 960.
                            addActor(dialogAni);
                            dialogAni.setPosition(540, 960);
                            dialogAni.addAction(
                                    Actions.sequence(
                                            Actions.delay(dialogAni.getAnimationDuration("animation")),
                                            Actions.run(() -> {
                                                dialogAni.setAnimation(0, "animation2", true);
                                            })
                                    )
                            );
                        }),
                        Actions.delay(1.866f),
                        Actions.run(() -> {
                            closeButton.addAction(Actions.fadeIn(0.3f));
                            // The listener goes on the whole dialog, so any tap on it closes, not
                            // only the close button.
                            addListener(new LClickListener() {
                                @Override
                                public void touchUpEffect() {
                                    super.touchUpEffect();
                                    exitAction(
                                            Actions.run(
                                                    () -> instance.remove()
                                            )
                                    );
                                }
                            });

                        })

                )
        );
    }


}
