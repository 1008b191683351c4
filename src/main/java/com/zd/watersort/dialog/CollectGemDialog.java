/*
 * Shows a gem reward built from a layout file: a gem animation, a watch-video button and a
 * continue button that fade in on staggered timers, and a coin bar whose label starts at the
 * balance minus the reward. Continue calls flyGemAndCloseDialog(0); the watch button sets
 * GameConfig.videoAim and asks the launcher for a video ad, and collectDouble credits 200 more
 * coins and runs the same fly with 200. The fly edits the gem animation's keyframes at runtime so
 * its path ends at the coin icon, counts the label up, then exits back to WinNewDialog. The static
 * instance holds the newest dialog; building one removes the previous one.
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
import com.esotericsoftware.spine.SkeletonData;
import com.zd.watersort.GameConfig;
import com.zd.watersort.MainGame;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.SoundPlayer;
import com.zd.watersort.util.ViewUtil;

public class CollectGemDialog extends BaseDialog {
    /**
     * Most recently built dialog; the constructor removes the old one before replacing it, and the
     * exit callbacks remove whatever this field holds.
     */
    public static CollectGemDialog instance;
    public BaseAnimation winGem;
    public Label coinNum;
    public Group coin;
    public Group continueBtn;
    /**
     * Reward amount taken as already credited to Model.coin; the label first shows Model.coin
     * minus this, e.g. 1500 coins shows 1300.
     */
    public int addGemNum = 200;
    public BaseAnimation continueAni;
    public BaseAnimation watchAni;
    public Image watchBtn;
    public CollectGemDialog() {
        if (instance != null) {
            instance.remove();
        }
        instance = this;
        init();
    }

    protected void init() {
        // TAG is assigned before super.init() is called; group, layer and the actors looked up
        // below are used only after that call.
        TAG = "res/newWin/collect_gem.json";
        super.init();

        // Drops any actions already on the group and resets it to fully opaque at y 0.
        group.clearActions();
        group.setColor(1, 1, 1, 1);
        group.setY(0);

        layer.setVisible(false);

        // 宝石动画
        winGem = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/newWin/jiesuan_gem.json"));
        group.addActor(winGem);
        winGem.setPosition(540, 960);
        winGem.setSkin("default");
        winGem.setAnimation(0, "in", false);
        // The delay equals the length of "in", so the looping "show" starts as soon as the
        // one-shot intro ends.
        winGem.addAction(Actions.sequence(
                Actions.delay(winGem.getAnimationDuration("in")),
                Actions.run(() -> winGem.setAnimation(0, "show", true))));

        // 播放奖励音效
        addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.run(SoundPlayer::playReward)));

        // 视频
        watchBtn = group.findActor("watch");
        // Release sets the video target to "collectGem" and requests an ad; the sweep overlay is
        // hidden while pressed and shown again on release.
        watchBtn.addListener(new ButtonListener(true, ButtonListener.scaleBig) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                GameConfig.videoAim = "collectGem";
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

        // Starts at 0.95 scale, transparent and untouchable; after 1 s it pops to 1.05 in 0.17 s
        // and settles to 1 in 0.3 s (0.5 × 0.6) while fading in over 0.33 s, and only then accepts
        // taps, so it cannot be pressed while invisible.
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

        // Sweep effect centred on the watch button; its action copies the button's colour and
        // scale every frame and returns false so it never finishes, keeping the sweep fading and
        // popping in step with the button.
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

        // At the same 1 s mark a one-shot "blue_big" border is added on the watch button,
        // mirroring its colour and scale the same way.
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

        // Same sweep overlay pattern as the watch button, following the continue button's colour
        // and scale.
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

        // Plain continue passes 0 extra coins, so the count starts from Model.coin minus
        // addGemNum.
        continueBtn.addListener(new ButtonListener(true, ButtonListener.scaleBig) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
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
        // Fades in only after 2 s, a second after the watch button, and becomes tappable once
        // fully shown.
        continueBtn.setColor(1, 1, 1, 0);
        continueBtn.setTouchable(Touchable.disabled);
        continueBtn.addAction(Actions.sequence(
                Actions.delay(2),
                Actions.fadeIn(0.33f),
                Actions.touchable(Touchable.enabled)));

        // 金币数量
        coin = group.findActor("coin");
        coinNum = group.findActor("coinNum");
        // E.g. Model.coin 1500 with addGemNum 200 shows "1300" until the count-up runs.
        coinNum.setText(Model.coin - addGemNum + "");
        // Moves the coin bar by half of the screen size beyond the 1080×1920 base: along y when
        // ViewUtil.isView, else along x; e.g. height 2340 shifts it up 210.
        if (ViewUtil.isView) {
            coin.setY(coin.getY() + (ViewUtil.height - 1920) / 2f);
        } else {
            coin.setX(coin.getX() + (ViewUtil.width - 1080) / 2f);
        }

        // The coin bar gets the same pop-and-fade as the watch button, starting at 1.77 s.
        coin.setScale(0.95f);
        coin.setColor(1, 1, 1, 0);
        coin.addAction(Actions.sequence(
                Actions.delay(1.77f),
                Actions.parallel(
                        Actions.sequence(
                                Actions.scaleTo(1.05f, 1.05f, 0.17f, Interpolation.sine),
                                Actions.scaleTo(1, 1, 0.5f * 0.6f, Interpolation.sine)
                        ),
                        Actions.fadeIn(0.3f)
                )));
    }

    /**
     * Flying gem animation, rebuilt on each call to flyGemAndCloseDialog.
     */
    BaseAnimation flygem;

    /**
     * Flies a gem from the dialog centre to the coin icon, counts the coin label up, then exits.
     * extraCoins is the extra amount already added to Model.coin (200 after a double reward, else
     * 0) so the count starts from the value before both rewards.
     */
    public void flyGemAndCloseDialog(int extraCoins) {
        // Disables all input on the group so a second tap cannot start another fly; the timeline
        // is build at 0 s, count at 0.8 s, exit 0.9 s later.
        group.setTouchable(Touchable.disabled);
        addAction(Actions.sequence(
                Actions.run(() -> {
                    SoundPlayer.playDiamondFly();
                    if (ViewUtil.isView) {
                        // Vertical distance from the gem's path end to the coin: coin centre minus
                        // 1765, corrected for any winGem offset from 960, minus 110; e.g. coin
                        // centre 1975 with winGem at 960 gives dy = 100.
                        float dy = coin.getY(Align.center) - 1765 - (winGem.getY() - 960) - 110;

                        // Reloaded before every fly, ahead of the bone and keyframe edits below.
                        AssetsUtil.reLoadGemFly();
                        flygem = new BaseAnimation(AssetsUtil.gem);

                        Skeleton skeleton = flygem.getSkeleton();
                        // Bones whose names start with "star" are moved by dy in the setup pose so
                        // the sparkles appear at the shifted end point.
                        for (Bone b : skeleton.getBones()) {
                            if (b.getData().getName().startsWith("star")) {
                                b.setY(b.getY() + dy);
                            }
                        }

                        SkeletonData skeletonData = skeleton.getData();
                        Animation animation = skeletonData.findAnimation("gem1");
                        Array<Animation.Timeline> timelines = animation.getTimelines();

                        for (int i = 0; i < timelines.size; i++) {
                            Animation.Timeline timeline = timelines.get(i);
                            // ScaleTimeline subclasses TranslateTimeline in this Spine runtime,
                            // hence the second test; only true translate tracks are edited.
                            if (timeline instanceof Animation.TranslateTimeline && ! (timeline instanceof Animation.ScaleTimeline)) {
                                float[] frames = ((Animation.TranslateTimeline) timeline).getFrames();
                                // Frames are stored as time, x, y triples, so the last element is
                                // the final key's y; more than 3 entries means at least two keys,
                                // and only the end key moves.
                                if (frames.length > 3) {
                                    int lastIndex = frames.length - 1; // 最后y轴
                                    frames[lastIndex] += dy;
                                }
                            }
                        }
                        flygem.setSkin("default");
                        group.addActor(flygem);
                        flygem.setAnimation(0, "gem1", false);
                        // The -dy here cancels the +dy added to the final key, so the path still
                        // ends at the icon centre while its start sits dy lower; e.g. dy 100
                        // places the actor 100 below the icon.
                        flygem.setPosition(coin.getX() + coin.findActor("icon").getX(Align.center), coin.getY() + coin.findActor("icon").getY(Align.center) - dy);

                    } else {
                        // Horizontal counterpart: coin centre x minus 890, corrected for any
                        // winGem offset from 540; e.g. coin centre 1100 with winGem at 540 gives
                        // dx = 210.
                        float dx = coin.getX(Align.center) - 890 - (winGem.getX() - 540);

                        AssetsUtil.reLoadGemFly();
                        flygem = new BaseAnimation(AssetsUtil.gem);

                        Skeleton skeleton = flygem.getSkeleton();
                        for (Bone b : skeleton.getBones()) {
                            if (b.getData().getName().startsWith("star")) {
                                // Sparkle bones move by dx and down 110, matching the end-key edit
                                // below.
                                b.setX(b.getX() + dx);
                                b.setY(b.getY() - 110);
                            }
                        }

                        SkeletonData skeletonData = skeleton.getData();
                        Animation animation = skeletonData.findAnimation("gem1");
                        Array<Animation.Timeline> timelines = animation.getTimelines();

                        for (int i = 0; i < timelines.size; i++) {
                            Animation.Timeline timeline = timelines.get(i);
                            if (timeline instanceof Animation.TranslateTimeline && ! (timeline instanceof Animation.ScaleTimeline)) {
                                float[] frames = ((Animation.TranslateTimeline) timeline).getFrames();
                                if (frames.length > 3) {
                                    // With time, x, y triples, length - 2 is the final key's x and
                                    // length - 1 its y; x gains dx and y loses 110.
                                    int lastIndex = frames.length - 2; // 最后x轴
                                    frames[lastIndex] += dx;
                                    frames[lastIndex + 1] -= 110;
                                }
                            }
                        }
                        flygem.setSkin("default");
                        group.addActor(flygem);
                        flygem.setAnimation(0, "gem1", false);
                        // Subtracting dx and adding 110 cancels the end-key edits, so the path
                        // ends at the icon centre as in the vertical case.
                        flygem.setPosition(coin.getX() + coin.findActor("icon").getX(Align.center) - dx, coin.getY() + coin.findActor("icon").getY(Align.center) + 110);
                    }
                }),
                Actions.delay(0.8f),
                Actions.run(() -> {
                    SoundPlayer.playDiamondBreak();
                    // Counts from the balance before both rewards to the current one; e.g. 1400
                    // coins after a double gives 1400 - 200 - 200 = 1000 up to 1400.
                    addGem(Model.coin - addGemNum - extraCoins, Model.coin, coinNum);
                }),
                Actions.delay(0.9f),
                Actions.run(() -> {
                    // The exit callback needs WinNewDialog.instance to be set, since it fades that
                    // dialog back in.
                    exitAction(Actions.run(() -> {
                        instance.remove();
                        WinNewDialog.instance.fadeIn();
                    }));
                })
        ));
    }

    /**
     * Called after a rewarded video: credits 200 more coins at once, plays "show2", then runs the
     * same fly with extraCoins = 200 so the label counts up from the pre-reward balance.
     */
    public void collectDouble() {
        // Input is disabled at once; the double sound plays at 0.9 s and the fly starts at 1.5 s,
        // after "show2" has begun.
        group.setTouchable(Touchable.disabled);
        addAction(Actions.sequence(
                Actions.delay(0.9f),
                Actions.run(SoundPlayer::playDouble)
        ));

        // This 200 must match the 200 passed to flyGemAndCloseDialog below, or the count-up would
        // start from the wrong balance.
        Model.coin += 200;
        Model.write();

        winGem.setAnimation(0, "show2", false);
        addAction(Actions.sequence(
                Actions.delay(1.5f),
                Actions.run(()-> {
                    instance.flyGemAndCloseDialog(200);
                })
        ));
    }
}
