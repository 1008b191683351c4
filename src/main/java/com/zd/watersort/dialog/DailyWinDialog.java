/*
 * Shows the win screen after a daily level: a flower animation for the current
 * Model.dailySmallLevel, a gem reward of (dailySmallLevel - 1) * 5, a coin counter and a continue
 * button, plus a watch-video button on level 4 only. init() builds every actor up front and
 * schedules when each appears with timed actions, and no button can be touched until its fade-in
 * ends. Continue calls flyGemAndCloseDialog, which flies a gem into the coin icon, counts the
 * balance up, then restarts the daily game or goes home. The coin label starts at Model.coin minus
 * the reward, so Model.coin is read as already holding it.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.zd.watersort.GameConfig;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.screen.DailyScreen;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.SoundPlayer;
import com.zd.watersort.util.ViewUtil;

public class DailyWinDialog extends BaseDialog {
    /**
     * Set by the constructor to the newest dialog; the close steps in flyGemAndCloseDialog remove
     * the dialog through it.
     */
    public static DailyWinDialog instance;
    public Group coin;
    public Label coinNum;
    public Image bg;
    public Image continueBtn, watchBtn;
    public BaseAnimation continueAni;
    public BaseAnimation watchAni;
    /**
     * Delay before continue and the coin panel fade in: 3.84 on level 4 so they follow the watch
     * button (shown at 2.84), 2.84 otherwise.
     */
    public float continueShowTime = 3.84f;
    BaseAnimation flygem;
    public Group addGem;
    BaseAnimation flowers;

    public DailyWinDialog() {
        instance = this;
        init();
    }


    @Override
    protected void init() {
        // TAG names this dialog's layout and is set before super.init(), after which group holds
        // the actors looked up below.
        TAG = "res/win.json";
        super.init();
        // Drops any actions already on group and pins it fully opaque at Y 0, so only the timed
        // steps scheduled here animate the dialog.
        group.clearActions();
        group.setColor(1f, 1f, 1f, 1f);
        group.setY(0);
        bg = group.findActor("bg");
        ViewUtil.center_bg(bg);
        flowers = new BaseAnimation(AssetsUtil.flowers);
        group.addActor(flowers);
        flowers.setSkin("default");
        // The animation name is the level minus one, e.g. level 4 plays "3" once, and the action
        // below switches to the looping "3_idle" when it ends.
        flowers.setAnimation(0, "" + (Model.dailySmallLevel - 1), false);
        flowers.setPosition(540, 960);
        flowers.addAction(Actions.sequence(
                Actions.delay(flowers.getAnimationDuration("" + (Model.dailySmallLevel - 1))),
                Actions.run(() -> {
                    flowers.setAnimation(0, (Model.dailySmallLevel - 1) + "_idle", true);
                })
        ));
        ViewUtil.center(flowers);


        // Sound and haptics follow the flower animation: pour at 0.67s, vibration at 2.0s, blossom
        // at 2.27s.
        addAction(Actions.sequence(
                Actions.delay(0.67f),
                Actions.run(() -> SoundPlayer.playPourFlower()),
                Actions.delay(1.33f),
                Actions.run(() -> MainGame.launcherListener.vibrate(new long[]{0, 25, 15, 50, 15, 75}, -1)),
                Actions.delay(0.27f),
                Actions.run(() -> SoundPlayer.playFlowerBlossom())
        ));

        addGem = group.findActor("addGem");
        // The reward badge sits 320 below the flowers and stays invisible at 0.3 scale until 1.8s,
        // then fades in while overshooting to 1.08 and settling at 1.
        addGem.setY(flowers.getY() - 320);
        if (!ViewUtil.isView) addGem.setX(ViewUtil.width / 2f, Align.center);
        addGem.setOrigin(Align.center);
        addGem.setColor(1, 1, 1, 0);
        addGem.setScale(0.3f);
        addGem.addAction(Actions.sequence(
                Actions.delay(1.8f),
                Actions.parallel(
                        Actions.fadeIn(0.1f),
                        Actions.sequence(
                                Actions.scaleTo(1.08f, 1.08f, 0.2f, Interpolation.sine),
                                Actions.scaleTo(1f, 1f, 0.27f, Interpolation.sine)
                        )
                )
        ));
        ((Label) addGem.findActor("gemNum")).setText("+" + (Model.dailySmallLevel - 1) * 5);

        watchBtn = group.findActor("watch");
        ViewUtil.center(watchBtn);
        // Tapping watch tags the request with videoAim "dailyWin" before asking for an ad; the
        // sweep shine hides while the button is held and returns on release.
        watchBtn.addListener(new ButtonListener(true, ButtonListener.scaleBig) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                GameConfig.videoAim = "dailyWin";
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

        watchBtn.setScale(0.95f);
        watchBtn.setColor(1, 1, 1, 0);
        // Touch stays off until the 2.84s delay and the 0.33s fade-in finish, so a tap cannot land
        // on an invisible button.
        watchBtn.setTouchable(Touchable.disabled);
        watchBtn.addAction(
                Actions.sequence(
                        Actions.delay(2.84f),
                        Actions.parallel(
                                Actions.sequence(
                                        Actions.scaleTo(1.05f, 1.05f, 0.17f, Interpolation.sine),
                                        Actions.scaleTo(1f, 1f, 0.3f, Interpolation.sine)
                                ),
                                Actions.fadeIn(0.33f)
                        ),
                        Actions.touchable(Touchable.enabled)
                )
        );

        // Only level 4 offers the video; other levels hide the watch button and bring continue
        // forward to 2.84s.
        if (Model.dailySmallLevel == 4) {
            continueShowTime = 3.84f;
            watchBtn.setVisible(true);
            watchAni = new BaseAnimation(AssetsUtil.sweep);
            group.addActor(watchAni);
            watchAni.setPosition(watchBtn.getX(Align.center), watchBtn.getY(Align.center));
            watchAni.setSkin("default");
            watchAni.setAnimation(0, "animation", true);
            // Returns false so it never finishes; every frame it copies the button's color and
            // scale, keeping the shine in step with the button's fade and pop.
            watchAni.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    watchAni.setColor(watchBtn.getColor());
                    watchAni.setScale(watchBtn.getScaleX());
                    return false;
                }
            });

            // The border animation is created only at 2.84s, when the watch button starts to
            // appear, and follows the button the same per-frame way as the shine.
            addAction(
                    Actions.sequence(
                            Actions.delay(2.84f),
                            Actions.run(() -> {
                                BaseAnimation border = new BaseAnimation(AssetsUtil.btnBorder);
                                group.addActor(border);
                                border.setSkin("default");
                                border.setAnimation(0, "blue_big", false);
                                border.setPosition(watchBtn.getX(Align.center), watchBtn.getY(Align.center));
                                border.addAction(new Action() {
                                    @Override
                                    public boolean act(float delta) {
                                        border.setColor(watchBtn.getColor());
                                        border.setScale(watchBtn.getScaleX());
                                        return false;
                                    }
                                });
                            })
                    )
            );

        } else {
            continueShowTime = 2.84f;
            watchBtn.setVisible(false);
        }

        continueBtn = group.findActor("continue");
        // True only in the else branch above, which assigns this exact literal; without the watch
        // button, continue moves up to Y 440.
        if (continueShowTime == 2.84f) {
            continueBtn.setY(440, Align.center);
        }
        ViewUtil.center(continueBtn);
        continueAni = new BaseAnimation(AssetsUtil.sweep);
        group.addActor(continueAni);
        continueAni.setPosition(continueBtn.getX(Align.center), continueBtn.getY(Align.center));
        continueAni.setSkin("default");
        continueAni.setAnimation(0, "animation", true);
        // Same never-ending per-frame sync as the watch shine, so the continue shine fades in with
        // its button.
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
                // A plain continue adds no extra coins; the level reward is assumed to be in
                // Model.coin already.
                flyGemAndCloseDialog(0);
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
        continueBtn.setColor(1, 1, 1, 0);
        continueBtn.setTouchable(Touchable.disabled);
        continueBtn.addAction(
                Actions.sequence(
                        Actions.delay(continueShowTime),
                        Actions.fadeIn(0.33f),
                        Actions.touchable(Touchable.enabled)
                )
        );

        coin = group.findActor("coin");
        coinNum = group.findActor("coinNum");
        // Shows the balance before the reward, e.g. Model.coin 100 at level 4 shows 85, so the
        // count-up in flyGemAndCloseDialog can run from 85 to 100.
        coinNum.setText("" + (Model.coin - (Model.dailySmallLevel - 1) * 5));
        ViewUtil.top(coin);
        coin.setScale(0.95f);
        coin.setColor(1, 1, 1, 0);
        // The coin panel pops in with the continue button, using the same delay.
        coin.addAction(
                Actions.sequence(
                        Actions.delay(continueShowTime),
                        Actions.parallel(
                                Actions.sequence(
                                        Actions.scaleTo(1.05f, 1.05f, 0.17f, Interpolation.sine),
                                        Actions.scaleTo(1f, 1f, 0.3f, Interpolation.sine)
                                ),
                                Actions.fadeIn(0.3f)
                        )
                )
        );
    }

    /**
     * Adds extraCoins coins, flies a gem from the flowers to the coin icon, counts the total up,
     * then moves on to the next level or back home.
     */
    public void flyGemAndCloseDialog(int extraCoins) {
        // extraCoins is added at once, so the count-up target Model.coin already includes it while
        // its start value subtracts it back out.
        Model.coin += extraCoins;
        // Turns off touch for the whole dialog, so a second tap cannot start another fly and
        // close.
        group.setTouchable(Touchable.disabled);
        addAction(Actions.sequence(
                Actions.run(() -> {
                    SoundPlayer.playDiamondFly();
                    if (ViewUtil.isView) {
                        // Vertical gap between the gem's authored end point and the coin icon;
                        // e.g. coin center Y 1800 with flowers at Y 960 gives 1800 - 1920 + 155 -
                        // 0 + 120 = 155.
                        float dis = coin.getY(Align.center) - 1920 + 155 - (flowers.getY() - 960) + 120;
                        AssetsUtil.reLoadGemFly();
                        flygem = new BaseAnimation(AssetsUtil.gem);
                        Skeleton skeleton = flygem.getSkeleton();
                        // Shifts the bones named star... up by dis, so their resting spots match
                        // the moved end of the flight.
                        for (Bone bone : skeleton.getBones()) {
                            if (bone.getData().getName().startsWith("star")) {
                                bone.setY(bone.getY() + dis);
                            }
                        }
                        // findAnimation returns the animation kept in the skeleton data, so these
                        // frame edits change that shared data and not only this skeleton.
                        Animation animation = skeleton.getData().findAnimation("gem1");
                        Array<Animation.Timeline> timelines = animation.getTimelines();
                        for (int i = 0; i < timelines.size; i++) {
                            Animation.Timeline timeline = timelines.get(i);
                            // ScaleTimeline is a subclass of TranslateTimeline in the Spine
                            // runtime, so it is excluded here to leave scaling frames alone.
                            if (timeline instanceof Animation.TranslateTimeline) {
                                if (!(timeline instanceof Animation.ScaleTimeline)) {
                                    float[] frames = ((Animation.TranslateTimeline) timeline).getFrames();
                                    // Translate frames are stored as time, x, y per key, so more
                                    // than three values means more than one key, and the last
                                    // value is the final key's y.
                                    if (frames.length > 3) {
                                        frames[frames.length - 1] += dis;
                                    }
                                }
                            }

                        }

                        flygem.setSkin("default");
                        group.addActor(flygem);
                        flygem.setAnimation(0, "gem1", false);
                        // The actor is placed dis below the icon center, so the raised final key
                        // makes the gem land on the icon.
                        flygem.setPosition(coin.getX()+coin.findActor("icon").getX(Align.center), coin.getY()+coin.findActor("icon").getY(Align.center)-dis);
                    } else {
                        // Landscape case: the gap is horizontal, e.g. coin center X 1000 with
                        // flowers at X 540 gives 1000 - 890 - 0 = 110, and the vertical offset is
                        // a fixed 120.
                        float dis = coin.getX(Align.center) - 890 - (flowers.getX() - 540);
                        AssetsUtil.reLoadGemFly();
                        flygem = new BaseAnimation(AssetsUtil.gem);
                        Skeleton skeleton = flygem.getSkeleton();
                        for (Bone bone : skeleton.getBones()) {
                            if (bone.getData().getName().startsWith("star")) {
                                bone.setX(bone.getX() + dis);
                                bone.setY(bone.getY() + 120);
                            }
                        }
                        Animation animation = skeleton.getData().findAnimation("gem1");
                        Array<Animation.Timeline> timelines = animation.getTimelines();
                        for (int i = 0; i < timelines.size; i++) {
                            Animation.Timeline timeline = timelines.get(i);
                            if (timeline instanceof Animation.TranslateTimeline) {
                                if (!(timeline instanceof Animation.ScaleTimeline)) {
                                    float[] frames = ((Animation.TranslateTimeline) timeline).getFrames();
                                    if (frames.length > 3) {
                                        // The second-to-last value is the final key's x, moved by
                                        // dis, and the last is its y, raised by the fixed 120.
                                        frames[frames.length - 2] += dis;
                                        frames[frames.length - 1] += 120;
                                    }
                                }
                            }

                        }

                        flygem.setSkin("default");
                        group.addActor(flygem);
                        flygem.setAnimation(0, "gem1", false);
                        // Offset by -dis and -120 from the icon center, matching the frame edits
                        // above, so the flight ends on the icon.
                        flygem.setPosition(coin.getX() + coin.findActor("icon").getX(Align.center) - dis, coin.getY() + coin.findActor("icon").getY(Align.center) - 120);
                    }
                }),
                Actions.delay(0.8f),
                Actions.run(() -> {
                    SoundPlayer.playDiamondBreak();
                    // Counts from the balance before both the level reward and extraCoins up to the
                    // current total, starting just as the gem lands at 0.8s.
                    addGem(Model.coin - (Model.dailySmallLevel - 1) * 5 - extraCoins, Model.coin, coinNum); }),
                Actions.delay(0.9f),
                Actions.run(() -> {
                    // Levels 1 to 5 restart the daily game under the dialog and then run the
                    // dialog's exit; a higher level replaces the screen with HomeScreen without
                    // running that exit.
                    if (Model.dailySmallLevel <= 5) {
                        DailyScreen.instance.restartGame();
                        exitAction(Actions.run(() -> instance.remove()));
                    }else {
                        MainGame.instance.setScreen(new HomeScreen(MainGame.instance));
                    }
                })
        ));
    }


}
