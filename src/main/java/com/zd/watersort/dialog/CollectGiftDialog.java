/*
 * Shows a gift-box reward from a layout file: the box plays animation "2" then loops "3", with a
 * watch-video button and a continue button that fade in on the same timers as the gem dialog.
 * Continue exits straight back to WinNewDialog with no count-up. The watch button sets
 * GameConfig.videoAim to "collectGift" and requests an ad; collectDouble grants one extra
 * container and five undos, saves, plays "4" and exits after 2 s. The static instance holds the
 * newest dialog; building one removes the previous one.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.zd.watersort.GameConfig;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.SoundPlayer;

public class CollectGiftDialog extends BaseDialog {
    /**
     * Most recently built dialog; the constructor removes the old one, and the exit callbacks
     * remove whatever this field holds.
     */
    public static CollectGiftDialog instance;
    public BaseAnimation winGift;
    public Group continueBtn;
    public BaseAnimation continueAni;
    public BaseAnimation watchAni;
    public Image watchBtn;
    public CollectGiftDialog() {
        if (instance != null) {
            instance.remove();
        }
        instance = this;
        init();
    }

    protected void init() {
        // TAG is assigned before super.init() is called; the actors looked up below are used only
        // after that call.
        TAG = "res/newWin/collect_gift.json";
        super.init();

        // Drops any actions already on the group and resets it to fully opaque at y 0.
        group.clearActions();
        group.setColor(1, 1, 1, 1);
        group.setY(0);

        layer.setVisible(false);

        // 礼盒
        winGift = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/newWin/lihe.json"));
        group.addActor(winGift);
        winGift.setPosition(540, 960);
        winGift.setSkin("default");
        winGift.setAnimation(0, "2", false);
        // The delay equals the length of "2", so the looping "3" follows the one-shot opening
        // without a gap.
        winGift.addAction(Actions.sequence(
                Actions.delay(winGift.getAnimationDuration("2")),
                Actions.run(() -> winGift.setAnimation(0, "3", true))));

        // 播放奖励音效
        addAction(Actions.sequence(
                Actions.delay(1.9f),
                Actions.run(SoundPlayer::playReward)));

        // 视频
        watchBtn = group.findActor("watch");
        // Release sets the video target to "collectGift" and requests an ad; the sweep overlay
        // hides while pressed.
        watchBtn.addListener(new ButtonListener(true, ButtonListener.scaleBig) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                GameConfig.videoAim = "collectGift";
                MainGame.launcherListener.showVideoAds();

            }

            @Override
            public void touchDownEffect() {
                super.touchDownEffect();
                watchAni.setVisible(false);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                watchAni.setVisible(true);
            }
        });

        // After 1 s: pop to 1.05 in 0.17 s, settle to 1 in 0.3 s, fade in over 0.33 s, and only
        // then accept taps.
        watchBtn.setScale(0.95f);
        watchBtn.setColor(1, 1, 1, 0);
        watchBtn.setTouchable(Touchable.disabled);
        watchBtn.addAction(Actions.sequence(
                Actions.delay(1),
                Actions.parallel(
                        Actions.sequence(
                                Actions.scaleTo(1.05f, 1.05f, 0.17f, Interpolation.sine),
                                Actions.scaleTo(1f, 1f, 0.5f * 0.6f, Interpolation.sine)
                        ),
                        Actions.fadeIn(0.33f)),
                Actions.touchable(Touchable.enabled)));
        watchBtn.setVisible(true);

        // Never-ending action (returns false) that keeps the sweep's colour and scale equal to the
        // watch button's each frame.
        watchAni = new BaseAnimation(AssetsUtil.sweep);
        group.addActor(watchAni);
        watchAni.setPosition(watchBtn.getX(Align.center), watchBtn.getY(Align.center));
        watchAni.setSkin("default");
        watchAni.setAnimation(0, "animation", true);
        watchAni.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                watchAni.setColor(watchBtn.getColor());
                watchAni.setScale(watchBtn.getScaleX());
                return false;
            }
        });

        // One-shot "blue_big" border at the watch button from the 1 s mark, following the button's
        // fade and scale.
        addAction(Actions.sequence(
                Actions.delay(1),
                Actions.run(() -> {
                    BaseAnimation baseAnimation = new BaseAnimation(AssetsUtil.btnBorder);
                    group.addActor(baseAnimation);
                    baseAnimation.setSkin("default");
                    baseAnimation.setAnimation(0, "blue_big", false);
                    baseAnimation.setPosition(watchBtn.getX(Align.center), watchBtn.getY(Align.center));
                    baseAnimation.addAction(new Action() {
                        @Override
                        public boolean act(float deltaTime) {
                            baseAnimation.setColor(watchBtn.getColor());
                            baseAnimation.setScale(watchBtn.getScaleX());
                            return false;
                        }
                    });
                })
        ));

        // 继续按钮
        continueBtn = group.findActor("continue");

        // Sweep overlay for the continue button, synced the same way.
        continueAni = new BaseAnimation(AssetsUtil.sweep);
        group.addActor(continueAni);
        continueAni.setPosition(continueBtn.getX(Align.center), continueBtn.getY(Align.center));
        continueAni.setSkin("default");
        continueAni.setAnimation(0, "animation", true);
        continueAni.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                continueAni.setColor(continueBtn.getColor());
                continueAni.setScale(continueBtn.getScaleX());
                return false;
            }
        });

        continueBtn.addListener(new ButtonListener(true, ButtonListener.scaleBig) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Continue closes without granting anything; the callback needs
                // WinNewDialog.instance to be set.
                exitAction(Actions.run(() -> {
                    instance.remove();
                    WinNewDialog.instance.fadeIn();
                }));
            }

            @Override
            public void touchDownEffect() {
                super.touchDownEffect();
                continueAni.setVisible(false);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                continueAni.setVisible(true);
            }
        });
        // Continue appears at 2 s and only accepts taps once faded in.
        continueBtn.setColor(1, 1, 1, 0);
        continueBtn.setTouchable(Touchable.disabled);
        continueBtn.addAction(Actions.sequence(
                Actions.delay(2),
                Actions.fadeIn(0.33f),
                Actions.touchable(Touchable.enabled)));
    }

    public void collectDouble() {
        // Disables input, then credits the reward and saves it before the "4" animation plays, so
        // the grant does not wait on the animation.
        group.setTouchable(Touchable.disabled);
        addAction(Actions.sequence(
                Actions.delay(0.9f),
                Actions.run(SoundPlayer::playDouble)
        ));

        Model.addContainers += 1;
        Model.undos += 5;
        Model.write();

        winGift.setAnimation(0, "4", false);
        // Exit runs 2 s after "4" starts, returning to WinNewDialog as the continue button does.
        addAction(Actions.sequence(
                Actions.delay(2f),
                Actions.run(() -> {
                    exitAction(Actions.run(() -> {
                        instance.remove();
                        WinNewDialog.instance.fadeIn();
                    }));
                })
        ));
    }
}
