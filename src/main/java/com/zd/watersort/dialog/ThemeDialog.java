/*
 * Runs the theme shop: a dialog built from the "res/shop.json" layout with three tabbed,
 * horizontally scrolling lists of backgrounds (10), bottles (12) and colour sets (9), plus a gem
 * counter and a reward-gem button. Tapping an owned unit writes the new id into Model and
 * refreshes the backdrop or the three sample bottles, here and on HomeScreen. Tapping an unowned
 * unit spends gems at once, or starts a rewarded video or a billing request and parks the
 * follow-up in listener until paySuccess() runs it. init() builds the parts in a fixed order
 * because the entry animation touches actors made by each earlier step.
 */
package com.zd.watersort.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.zd.watersort.GameConfig;
import com.zd.watersort.MainGame;
import com.zd.watersort.actor.ContainerActor;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseDialog;
import com.zd.watersort.bean.ColorBlock;
import com.zd.watersort.bean.Container;
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.CocosStartUtil;
import com.zd.watersort.util.GameData;
import com.zd.watersort.util.LClickListener;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.PaySuccessListener;
import com.zd.watersort.util.SoundPlayer;
import com.zd.watersort.util.ViewUtil;

import java.util.LinkedList;

/**
 * A scene2d dialog whose parts are looked up by name in the parsed layout; the public fields let
 * other screens and dialogs reach the live shop through instance.
 */
public class ThemeDialog extends BaseDialog {

    /**
     * Assigned in the constructor before init(), so it points at the shop built most recently;
     * initContainerOut removes the dialog through it.
     */
    public static ThemeDialog instance; //主题对话框单例对象


    public Image bg; //背景
    public Group title; //标题
    public Group coin; //显示货币
    public Group slider; //滑动条
    public Image sliderPro; //滑动条进度
    public Group adCoin; //广告挣钻石按钮
    public Label coinNum; //显示货币数量
    public Group nextVideo; //下个视频时间

    public Group adCoinPlay;   //广告游玩按钮
    public Group adCoinTime;   //广告时间
    /**
     * Set by each purchase branch just before GetThemeDialog opens, so useSelect can mark that
     * unit as chosen afterwards.
     */
    public Group payUnit; //付款单元
    public Group noenough; //钻石不足提示
    public Group currGroup; //当前显示的组
    public Group bgGroup; //背景组
    public Group containerGroup; //瓶子组
    public Group colorGroup;    //颜色组
    public Table bgTable; //滚动区域的背景表格
    public ScrollPane bgScrollPane; //背景滚动面板
    public Actor bgSelect; //背景选项卡
    public Actor selectBg; //选项卡的选中底图
    /**
     * Centre x that the tab highlight glides toward: 160 for backgrounds, 480 for bottles, 800 for
     * colours.
     */
    public float aimX = 160; //目标位置
    public Actor containerSelect; //瓶子选项卡
    public Actor colorSelect; //颜色选项卡
    public Actor currSelect; //当前选项卡
    public Table containerTable; //瓶子表格
    public Table colorTable; //颜色表格
    public ScrollPane containerScrollPane; //瓶子滚动面板
    public ScrollPane colorScrollPane; //颜色滚动面板
    public ScrollPane currScrollPane; //当前滚动面板
    public Group bottomGroup; //底部面板
    public Image themeBg; //主题背景
    /**
     * The pending follow-up for a video or billing purchase; only the newest tap's listener is
     * kept, and paySuccess() runs it once and clears it.
     */
    public PaySuccessListener listener; //支付成功回调
    /**
     * Rebuilt by initDemonstration(), which removes the three old actors first so repeated theme
     * changes do not stack bottles.
     */
    public ContainerActor[] demonstration; //三个展示容器

    /**
     * Each remains null when the stored Model id matches no unit built in that tab, which is why
     * the tap handlers check for null before hiding the old marker.
     */
    public Group bgSelectUnit; //已选择的单元
    public Group containerSelectUnit; //已选择的单元
    public Group colorSelectUnit; //已选择的单元

    public BaseAnimation rotateGem; //转动的钻石
    /**
     * Records which animation rotateGem is playing, so the per-frame timer calls setAnimation only
     * when the state flips and does not restart the loop on every frame.
     */
    public boolean isRotate; //是否旋转
    BaseAnimation flygem; //获得钻石的飞行动画
    /**
     * True for the 2 seconds of the free first-gem flight (0.8 s delay plus 1.2 s); the ad button
     * ignores taps during this time.
     */
    boolean isInFirstFlyGem = false; //是否正在引导飞行钻石过程中

    /**
     * Stores the static instance before init() so that the close handler can remove this dialog,
     * and reports a "shop" popup event before any layout is built.
     */
    public ThemeDialog() {
        instance = this;

        MainGame.firebaseCounter.popup_show("shop");

        init(); //初始化主题对话框
    }

    @Override
    protected void init() {
        // TAG is set before super.init() runs, so anything in the base init that reads it gets
        // this dialog's layout path.
        TAG = "res/shop.json";
        super.init();
        // Clears leftover actions and forces full opacity at y 0, so the group starts at rest and
        // only the part animations added in initContainerIn play.
        group.clearActions();
        group.setColor(1f, 1f, 1f, 1f);
        group.setY(0);
        bg = group.findActor("bg"); //获取背景图片
        ViewUtil.center_bg(bg); //居中背景图片
        // Called only once bg has been looked up; before that flushBg has nothing to draw on.
        flushBg();

        // The order matters: initContainerIn, called last, moves coin and adCoin (from
        // initAdCoin), bottomGroup (from initTitle) and the demonstration bottles, so all of them
        // must exist by then.
        initAdCoin(); //初始化广告获取钻石
        initTitle(); //初始化主题

        initDemonstration();
        ViewUtil.top(closeButton); //顶置关闭按钮
        // Closing uses the same exit path as every other route out of this dialog: remove it, then
        // replay the home screen's entry animation.
        closeButton.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                initContainerOut(); //初始化隐藏对话框动作
            }
        });

        // Must stay after every init step above because it reads and offsets actors that those
        // steps create.
        initContainerIn(); //初始化移入动画
    }

    /**
     * Model.bgID is 0-based while the files are numbered from 1, so bgID 2 loads "bg/bg3.png"; the
     * null check skips the call when no bg actor has been found.
     */
    public void flushBg() {
        if (bg != null) {
            bg.setDrawable(new TextureRegionDrawable(AssetsUtil.loadImageAndReturn("bg/bg" + (Model.bgID + 1) + ".png")));
        }
    }

    //初始化移入动画
    private void initContainerIn() {
        // Both top items start 200 px too high and invisible, then move -220 and +20 over 0.5 s;
        // the net change is -200, so they settle back at their layout spot after dipping 20 px
        // below it.
        closeButton.setY(closeButton.getY() + 200); //关闭按钮先偏移一段距离，以便后面的移动动画
        coin.setY(coin.getY() + 200); //货币显示先偏移一段距离，以便后面的移动动画
        closeButton.setColor(1, 1, 1, 0); //透明为零，以便后面的渐变动画
        coin.setColor(1, 1, 1, 0); //透明为零，以便后面的渐变动画
        //关闭按钮和货币显示移入，同时产生轻微的回弹效果
        closeButton.addAction(Actions.sequence(Actions.delay(0.03f), Actions.parallel(Actions.fadeIn(0.1f), Actions.sequence(Actions.moveBy(0, -220, 0.23f, Interpolation.sine), Actions.moveBy(0, 20, 0.27f, Interpolation.sine)))));
        coin.addAction(Actions.sequence(Actions.delay(0.03f), Actions.parallel(Actions.fadeIn(0.1f), Actions.sequence(Actions.moveBy(0, -220, 0.23f, Interpolation.sine), Actions.moveBy(0, 20, 0.27f, Interpolation.sine)))));

        //底部组件下移一段距离
        bottomGroup.setY(bottomGroup.getY() - 600);
        // The bottom panel starts 600 px low and moves +620 and then -20, which is a net of +600,
        // so it returns to its layout height after rising 20 px past it.
        bottomGroup.setColor(1, 1, 1, 0); //透明为零
        //添加渐变和移动动画
        bottomGroup.addAction(Actions.sequence(Actions.delay(0.03f), Actions.parallel(Actions.fadeIn(0.1f), Actions.sequence(Actions.moveBy(0, 620, 0.23f, Interpolation.sine), Actions.moveBy(0, -20, 0.27f, Interpolation.sine)))));

        //示例瓶子渐显，原点设为中心
        for (int i = 0; i < demonstration.length; i++) {
            // A centre origin lets later scale effects on the sample bottles grow from their
            // middle; here they only fade in, starting 0.1 s after the panels begin.
            demonstration[i].setOrigin(Align.center);
            demonstration[i].setColor(1, 1, 1, 0);
            demonstration[i].addAction(Actions.sequence(Actions.delay(0.1f), Actions.parallel(Actions.fadeIn(0.26f, Interpolation.sine))));
        }

        // The ad button waits 0.2 s before fading in, so it appears after the top bar has begun to
        // drop.
        adCoin.setColor(1f, 1f, 1f, 0f);
        adCoin.addAction(Actions.sequence(Actions.delay(0.2f), Actions.fadeIn(0.1f)));
    }

    //初始化移出动画
    private void initContainerOut() {
        // Removes the dialog through the static reference and hands control back to HomeScreen,
        // passing false to its entry animation.
        instance.remove();
        HomeScreen.instance.initContainerIn(false);
    }

    //初始化广告获取钻石按钮
    private void initAdCoin() {
        coin = group.findActor("coin");
        coinNum = group.findActor("coinNum");
        // The label shows the Model total as it is when the dialog opens; purchase and reward code
        // below update it each time the total changes.
        coinNum.setText(Model.coin + "");
        ViewUtil.top(coin);

        //测试时的快捷加钻石方式
        if (GameConfig.isDeBug) {
            // Debug builds only: each tap on the counter adds 1000 gems with no other checks.
            coin.setTouchable(Touchable.enabled);
            coin.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    Model.coin += 1000;
                    coinNum.setText(Model.coin + "");
                }
            });
        }
        // Toast that tells the player how long the cooldown lasts; it is hidden and transparent
        // until a tap during the cooldown fades it in and out.
        nextVideo = CocosStartUtil.parseScene("res/nextvideo.json");
        group.addActor(nextVideo);
        nextVideo.setColor(1, 1, 1, 0);
        nextVideo.setPosition(ViewUtil.width / 2f, 550, Align.center);
        nextVideo.setVisible(false);

        adCoin = group.findActor("adCoin");
        adCoinPlay = adCoin.findActor("play");
        adCoinTime = adCoin.findActor("time");
        if (!ViewUtil.isView) {
            // When ViewUtil.isView is false, the button's centre x is scaled by (1920 / screen
            // height) × (screen width / 1080); on a 1080×2400 screen the factor is 0.8, so a
            // centre at 900 moves to 720.
            adCoin.setX(adCoin.getX(Align.center) * (1920f / Gdx.graphics.getHeight() * Gdx.graphics.getWidth() / 1080f), Align.center);
        }

        //首次领取钻石：无需看广告，奖励25钻石并显示引导手
        if (Model.isFirstGetGem) {
            // The free first reward needs no video, so the play icon is hidden and the label reads
            // "+25" instead of the usual amount.
            adCoinPlay.findActor("icon").setVisible(false);
            ((Label) adCoinPlay.findActor("font")).setText("+25");

            // Given the name "guideHand" because the tap handler later finds it by that name to
            // remove it.
            BaseAnimation animation = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/yindaoshou.json"));
            group.addActor(animation);
            animation.setName("guideHand");
            animation.setPosition(adCoin.getX(Align.center), adCoin.getY(Align.center));
            animation.setSkin("default");
            animation.setAnimation(0, "animation", true);
            animation.setScale(0.7f);
            animation.setColor(1, 1, 1, 0);
            animation.addAction(Actions.sequence(Actions.delay(0.2f), Actions.fadeIn(0.1f)));
        }

        // A never-ending per-frame action (act always returns false) that switches the button
        // between the play state and a countdown.
        adCoin.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // While the free first gem is still unclaimed, the countdown logic is skipped and
                // the "+25" play state set above stays in place.
                if (Model.isFirstGetGem) {
                    return false;
                }
                // 300000 ms is 5 minutes; once that much time has passed since the last reward
                // stamp, the play state is shown and the button is touchable.
                if (System.currentTimeMillis() > Model.adCoinTime + 300000L) {
                    //可以点击广告按钮
                    adCoinPlay.setVisible(true);
                    adCoinTime.setVisible(false);
                    adCoin.setTouchable(Touchable.enabled);
                    if (!isRotate) {
                        isRotate = true;
                        rotateGem.setAnimation(0, "gen", true);
                    }
                } else {
                    //显示时间
                    if (isRotate) {
                        isRotate = false;
                        rotateGem.setAnimation(0, "idle", true);
                    }
                    adCoinPlay.setVisible(false);
                    adCoinTime.setVisible(true);
                    // If the clock now reads earlier than the stored stamp, for example after the
                    // device clock was set back, the stamp is moved to now and the label shows
                    // "00:00" for this frame.
                    if (System.currentTimeMillis() < Model.adCoinTime) {
                        Model.adCoinTime = System.currentTimeMillis();
                        ((Label) (adCoinTime.findActor("font"))).setText("00:00");
                    } else {
                        // Remaining time is 5 minutes minus the time elapsed; if the stamp was 100
                        // s ago, aimTime is 200000 ms, which gives min 3 and second 20, shown as
                        // "03:20".
                        long aimTime = 1000 * 60 * 5 - (System.currentTimeMillis() - Model.adCoinTime);
                        int min = (int) (aimTime / (60 * 1000));
                        int second = (int) (aimTime % (60 * 1000) / 1000);

                        // aimTime is at most 300000 ms in this branch, so min is between 0 and 5
                        // and one leading "0" is enough for two digits.
                        String minStr = "0" + min, secondStr = second < 10 ? "0" + second : "" + second;
                        ((Label) (adCoinTime.findActor("font"))).setText(minStr + ":" + secondStr);
                    }
                }
                return false;
            }
        });
        // Tap order: ignore taps while the first gem is flying, then handle the one-time free
        // gift, then either request a video or show the remaining wait.
        adCoin.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                if (isInFirstFlyGem) {
                    return;
                }
                // Clearing the flag first makes this branch run only once; the icon and the "+125"
                // label then restore the normal video reward look.
                if (Model.isFirstGetGem) {
                    Model.isFirstGetGem = false;
                    firstAddGem();
                    group.findActor("guideHand").remove();
                    adCoinPlay.findActor("icon").setVisible(true);
                    ((Label) (adCoinPlay.findActor("font"))).setText("+125");
                    return;
                }
                // videoAim "adGem" labels the video request with its purpose before the ad is
                // shown.
                if (System.currentTimeMillis() > Model.adCoinTime + 300000L) {
                    GameConfig.videoAim = "adGem";
                    MainGame.launcherListener.showVideoAds();
                } else {
                    ((Label)nextVideo.findActor("title")).setText("Next video ad in: "+((Label) adCoinTime.findActor("font")).getText());
                    // The visibility check stops repeated taps from stacking new fade sequences on
                    // the toast while it is still showing.
                    if (!nextVideo.isVisible()) {
                        nextVideo.toFront();
                        nextVideo.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.3f), Actions.delay(1), Actions.fadeOut(0.3f), Actions.visible(false)));
                    }
                }
            }
        });
        // A looping animated gem takes the place of the static "gem" image, which is hidden below;
        // isRotate starts true to match the "gen" loop started here.
        rotateGem = new BaseAnimation(AssetsUtil.rotateGem);
        rotateGem.setSkin("default");
        rotateGem.setAnimation(0, "gen", true);
        adCoin.addActor(rotateGem);
        isRotate = true;
        Image gem = adCoin.findActor("gem");
        // Placed at the hidden image's centre, raised 10 px.
        rotateGem.setPosition(gem.getX(Align.center), gem.getY(Align.center) + 10);
        gem.setVisible(false);
    }

    /**
     * Grants the video reward: stamping adCoinTime starts the next 5-minute cooldown, then a gem
     * animation flies to the counter before the shown number updates.
     */
    public void adSuccesAddGem() {
        Model.adCoinTime = System.currentTimeMillis();
        Model.coin += 125;
        SoundPlayer.playDiamondFly();
        //y偏移距离
        float offsetY = coin.getY(Align.center) - 1765 - (adCoin.getY(Align.center) - 1225);
        // offsetY is the coin counter's centre height minus 1765, less the button's centre height
        // minus 1225; with the counter at 1800 and the button at 1225 it is 35. The edits below
        // add it to existing bone and key values in place, so they would build up across flights
        // on the same data; the reload runs first for that reason.
        AssetsUtil.reLoadGemFly();
        flygem = new BaseAnimation(AssetsUtil.gem);
        Skeleton skeleton = flygem.getSkeleton();
        // Every bone whose name starts with "star" is shifted by offsetY, moving those parts of
        // the effect by the same vertical gap.
        for (Bone bone : skeleton.getBones()) {
            //遍历骨骼，找到以star开头的骨骼
            if (bone.getData().getName().startsWith("star")) {
                bone.setY(bone.getY() + offsetY);
            }
        }
        //设置飞行路线轨迹的偏移
        Array<Animation.Timeline> timelines = skeleton.getData().findAnimation("gem2").getTimelines();
        // In the Spine runtime, ScaleTimeline extends TranslateTimeline, so the second instanceof
        // check is needed to edit only true translation keys.
        for (int i = 0; i < timelines.size; i++) {
            //遍历飞行路线轨迹，找到平移动画
            if (timelines.get(i) instanceof Animation.TranslateTimeline && !(timelines.get(i) instanceof Animation.ScaleTimeline)) {
                Animation.TranslateTimeline translateTimeline = (Animation.TranslateTimeline) timelines.get(i);
                float[] frames = translateTimeline.getFrames();
                //修改最后一帧的Y值，改变停靠位置
                if (frames.length > 3) {
                    // Translate frames are stored as time, x, y per key, so the last element is
                    // the final key's y; adding offsetY moves where the flight ends. Timelines
                    // with a single key (three values) are left alone.
                    frames[frames.length - 1] += offsetY;
                }
            }
        }
        flygem.setSkin("default");
        group.addActor(flygem);
        flygem.setAnimation(0, "gem2", false);
        // Starts at the counter icon minus offsetY; with the end key raised by offsetY above, the
        // flight finishes over the icon.
        flygem.setPosition(coin.getX() + coin.findActor("icon").getX(Align.center), coin.getY() + coin.findActor("icon").getY(Align.center) - offsetY);
        // 0.8 s in, the break sound plays and addGem gets the old and new totals (for example 300
        // and 425); Model.coin is read when the delay ends, not when the reward was granted.
        addAction(Actions.sequence(Actions.delay(0.8f), Actions.run(() -> {
            SoundPlayer.playDiamondBreak();
            addGem(Model.coin - 125, Model.coin, coinNum);
        })));
    }
    /**
     * Same flight as adSuccesAddGem, but for 25 gems, without touching the cooldown stamp, and
     * with isInFirstFlyGem held for the whole 2 s sequence.
     */
    private void firstAddGem() {
        isInFirstFlyGem = true;
        Model.coin += 25;
        SoundPlayer.playDiamondFly();
        //y偏移距离
        float offsetY = coin.getY(Align.center) - 1765 - (adCoin.getY(Align.center) - 1225);
        AssetsUtil.reLoadGemFly();
        flygem = new BaseAnimation(AssetsUtil.gem);
        Skeleton skeleton = flygem.getSkeleton();
        for (Bone bone : skeleton.getBones()) {
            //遍历骨骼，找到以star开头的骨骼
            if (bone.getData().getName().startsWith("star")) {
                bone.setY(bone.getY() + offsetY);
            }
        }
        //设置飞行路线轨迹的偏移
        Array<Animation.Timeline> timelines = skeleton.getData().findAnimation("gem2").getTimelines();
        for (int i = 0; i < timelines.size; i++) {
            //遍历飞行路线轨迹，找到平移动画
            if (timelines.get(i) instanceof Animation.TranslateTimeline && !(timelines.get(i) instanceof Animation.ScaleTimeline)) {
                Animation.TranslateTimeline translateTimeline = (Animation.TranslateTimeline) timelines.get(i);
                float[] frames = translateTimeline.getFrames();
                //修改最后一帧的Y值，改变停靠位置
                if (frames.length > 3) {
                    frames[frames.length - 1] += offsetY;
                }
            }
        }
        flygem.setSkin("default");
        group.addActor(flygem);
        flygem.setAnimation(0, "gem2", false);
        flygem.setPosition(coin.getX() + coin.findActor("icon").getX(Align.center), coin.getY() + coin.findActor("icon").getY(Align.center) - offsetY);
        // The final run resets isInFirstFlyGem 1.2 s after the counter update, which opens the ad
        // button to taps again.
        addAction(Actions.sequence(Actions.delay(0.8f), Actions.run(() -> {
            SoundPlayer.playDiamondBreak();
            addGem(Model.coin - 25, Model.coin, coinNum);
        }), Actions.delay(1.2f), Actions.run(() -> isInFirstFlyGem = false)));
    }

    /**
     * Builds the three tab headers, the sliding highlight, the tab contents, the scroll indicator
     * and the "not enough gems" toast; the background tab starts active.
     */
    private void initTitle() {
        bottomGroup = group.findActor("bottom");
        themeBg = bottomGroup.findActor("shopbg");
        title = bottomGroup.findActor("titlebg");
        selectBg = title.findActor("select");
        bgSelect = title.findActor("bgSelect");
        containerSelect = title.findActor("containerSelect");
        colorSelect = title.findActor("colorSelect");
        // Inactive tabs are drawn at 0.9 scale and 0.3 alpha; each tab handler animates toward
        // these values or back to 1.
        containerSelect.setScale(0.9f);
        containerSelect.setColor(1, 1, 1, 0.3f);
        colorSelect.setScale(0.9f);
        colorSelect.setColor(1, 1, 1, 0.3f);
        // Every frame the highlight moves 30% of the remaining distance toward aimX, for example
        // from 160 toward 480 the first step lands at 256, so it eases in without a fixed
        // duration.
        selectBg.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                selectBg.setX(MathUtils.lerp(selectBg.getX(Align.center), aimX, 0.3f), Align.center);
                return false;
            }
        });
        currSelect = bgSelect;
        // All three tab handlers follow one pattern: vibrate, and only if this tab is not already
        // active, move the highlight, swap the visible group and current scroll pane, restyle the
        // tabs and replay the slide-in.
        bgSelect.addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                MainGame.launcherListener.vibrate(GameData.uiClickVibrateTime);
                if (bgSelect != currSelect) {
                    aimX = 160;
                    currSelect = bgSelect;
                    bgGroup.setVisible(true);
                    currGroup.setVisible(false);
                    currGroup = bgGroup;
                    currScrollPane = bgScrollPane;
                    // Old fades are cancelled first so a quick second switch does not fight a
                    // running animation on the same tab.
                    bgSelect.clearActions();
                    containerSelect.clearActions();
                    colorSelect.clearActions();
                    bgSelect.addAction(Actions.parallel(Actions.fadeIn(0.2f), Actions.scaleTo(1, 1, 0.2f)));
                    containerSelect.addAction(Actions.parallel(Actions.color(new Color(1, 1, 1, 0.3f), 0.2f), Actions.scaleTo(0.9f, 0.9f, 0.2f)));
                    colorSelect.addAction(Actions.parallel(Actions.color(new Color(1, 1, 1, 0.3f), 0.2f), Actions.scaleTo(0.9f, 0.9f, 0.2f)));
                    addScrollPaneAni();
                }
            }
        });
        containerSelect.addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                MainGame.launcherListener.vibrate(GameData.uiClickVibrateTime);
                if (containerSelect != currSelect) {
                    aimX = 480;
                    currSelect = containerSelect;
                    containerGroup.setVisible(true);
                    currGroup.setVisible(false);
                    currGroup = containerGroup;
                    currScrollPane = containerScrollPane;
                    bgSelect.clearActions();
                    containerSelect.clearActions();
                    colorSelect.clearActions();
                    containerSelect.addAction(Actions.parallel(Actions.fadeIn(0.2f), Actions.scaleTo(1, 1, 0.2f)));
                    bgSelect.addAction(Actions.parallel(Actions.color(new Color(1, 1, 1, 0.3f), 0.2f), Actions.scaleTo(0.9f, 0.9f, 0.2f)));
                    colorSelect.addAction(Actions.parallel(Actions.color(new Color(1, 1, 1, 0.3f), 0.2f), Actions.scaleTo(0.9f, 0.9f, 0.2f)));
                    addScrollPaneAni();
                }
            }
        });
        colorSelect.addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                MainGame.launcherListener.vibrate(GameData.uiClickVibrateTime);
                if (colorSelect != currSelect) {
                    aimX = 800;
                    currSelect = colorSelect;
                    colorGroup.setVisible(true);
                    currGroup.setVisible(false);
                    currGroup = colorGroup;
                    currScrollPane = colorScrollPane;
                    bgSelect.clearActions();
                    containerSelect.clearActions();
                    colorSelect.clearActions();
                    colorSelect.addAction(Actions.parallel(Actions.fadeIn(0.2f), Actions.scaleTo(1, 1, 0.2f)));
                    containerSelect.addAction(Actions.parallel(Actions.color(new Color(1, 1, 1, 0.3f), 0.2f), Actions.scaleTo(0.9f, 0.9f, 0.2f)));
                    bgSelect.addAction(Actions.parallel(Actions.color(new Color(1, 1, 1, 0.3f), 0.2f), Actions.scaleTo(0.9f, 0.9f, 0.2f)));
                    addScrollPaneAni();
                }
            }
        });
        // Must run before the slider action below is first updated, because that action reads
        // currScrollPane, which initSelect sets.
        initSelect();
        slider = bottomGroup.findActor("slider");
        sliderPro = slider.findActor("pro");
        // Position indicator: the bar moves across 0 to 360 px as the current pane scrolls from
        // start to end, and it squashes when the pane is pulled past either end.
        sliderPro.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // This local aimX hides the field of the same name; it is the scroll fraction
                // times 360, so scrollX 250 of maxX 500 gives 180.
                float aimX = currScrollPane.getScrollX() / currScrollPane.getMaxX() * 360;
                // When a pane has nothing to scroll, maxX is 0 and 0 / 0 is NaN, so the bar is
                // pinned at the start.
                if (Float.isNaN(aimX)) {
                    aimX = 0;
                }
                sliderPro.setX(MathUtils.lerp(sliderPro.getX(Align.left), MathUtils.clamp(aimX, 0, 360), 0.3f), Align.left);
                // Pulling past the left edge is allowed down to -100 by the panes' setScrollX;
                // scrollX -50 with maxX 500 gives aimX -36, and scale 1 + (-36 / 360) × 4 = 0.6,
                // anchored on the left.
                if (aimX < 0) {
                    sliderPro.setOrigin(Align.left);
                    sliderPro.setScaleX(aimX / 360 * 4 + 1);
                }
                // Past the right end the bar shrinks from its right edge by the same rule, for
                // example aimX 396 gives 1 - 0.4 = 0.6.
                if (aimX > 360) {
                    sliderPro.setOrigin(Align.right);
                    sliderPro.setScaleX(1 - (aimX - 360) / 360 * 4);
                }
                return false;
            }
        });
        // When ViewUtil.isView is false, the shop backdrop is stretched to the full view width and
        // the tabs and slider are centred on it.
        if (!ViewUtil.isView) {
            themeBg.setWidth(ViewUtil.width);
            title.setX(ViewUtil.width / 2f, Align.center);
            slider.setX(ViewUtil.width / 2f, Align.center);
        }
        // Same timed toast pattern as nextVideo; the purchase handlers fade it in when gems fall
        // short.
        noenough = CocosStartUtil.parseScene("res/noenough.json");
        group.addActor(noenough);
        noenough.setColor(1, 1, 1, 0);
        noenough.setPosition(ViewUtil.width / 2f, 550, Align.center);
        noenough.setVisible(false);
    }

    /**
     * Jumps the view 100 px to the left at once (validate and updateVisualScroll stop the pane
     * from easing there), then restores the target, so the pane glides back 100 px as a slide-in.
     * It relies on the overridden setScrollX that allows -100.
     */
    private void addScrollPaneAni() {
        currScrollPane.setScrollX(currScrollPane.getScrollX() - 100);
        currScrollPane.validate();
        currScrollPane.updateVisualScroll();
        currScrollPane.setScrollX(currScrollPane.getScrollX() + 100);
    }

    /**
     * Only the background group starts visible; currGroup and currScrollPane are set to match,
     * which the tab handlers and the slider action expect.
     */
    private void initSelect() {
        bgGroup = new Group();
        containerGroup = new Group();
        colorGroup = new Group();
        currGroup = bgGroup;
        containerGroup.setVisible(false);
        colorGroup.setVisible(false);
        initBgGroup();
        initContainerGroup();
        initColorGroup();
        currScrollPane = bgScrollPane;
    }

    /**
     * Tall spacer placed at the start and end of each row of units, giving side padding in the
     * scroll area.
     */
    public Actor getPlaceholderActor() {
        Actor actor = new Actor();
        actor.setSize(60, 330);
        return actor;
    }

    /**
     * Short spacer that forms its own first table row as a small top margin.
     */
    public Actor getSmallPlaceholderActor() {
        Actor actor = new Actor();
        actor.setSize(60, 10);
        return actor;
    }

    /**
     * Lays out 10 background units in two rows of five inside a full-width, 680 px tall scroll
     * pane, and places the group 220 px up inside the bottom panel.
     */
    private void initBgGroup() {
        bgTable = new Table();
        bgScrollPane = new ScrollPane(bgTable) {
            @Override
            public void setScrollX(float pixels) {
                // Replaces ScrollPane's own limits: the target may go 100 px before the start
                // (used by addScrollPaneAni and the slider squash) and up to getScrollWidth() at
                // the far end.
                scrollX(MathUtils.clamp(pixels, -100, bgScrollPane.getScrollWidth()));
            }
        };
        bgScrollPane.setSize(ViewUtil.width, 680);
        bgTable.add(getSmallPlaceholderActor());
        bgTable.row();
        bgTable.add(getPlaceholderActor());
        for (int i = 0; i < 10; i++) {
            final int bgId = i;
            final Group unit = CocosStartUtil.parseScene("res/themeUnit.json");
            bgTable.add(unit);
            unit.setTouchable(Touchable.enabled);
            // Only the unit whose index equals the stored Model.bgID gets the select marker and
            // becomes bgSelectUnit.
            if (Model.bgID == i) {
                unit.findActor("select").setVisible(true);
                bgSelectUnit = unit;
            }
            final Group pay = (Group) unit.findActor("pay");
            // Ownership is looked up by category and index: row 0 is backgrounds, row 1 bottles,
            // row 2 colours, in both havePurchased and shopDatas.
            if (Model.havePurchased[0][i]) {
                pay.setVisible(false);
            } else {
                pay.setVisible(true);
                // costType picks the price badge: 1 is a gem price, 2 a count of watched videos, 3
                // a billing price; any other value shows no badge.
                switch (AssetsUtil.shopDatas[0].get(i).costType) {
                    case 1 -> {
                        Group gem = (Group) pay.findActor("gem");
                        gem.setVisible(true);
                        Label price = (Label) gem.findActor("num");
                        price.setText(AssetsUtil.shopDatas[0].get(i).price + "");
                        price.layout();
                        // The default layout fits three digits, so a price such as "1200" moves
                        // the number to x 115 and the gem image to x 205.
                        if (Integer.parseInt(AssetsUtil.shopDatas[0].get(i).price) > 999) { //默认布局只适合三位数
                            price.setX(115, Align.center);
                            gem.findActor("Image_2").setX(205, Align.center);
                        }
                    }
                    case 2 -> {
                        Group ad = (Group) pay.findActor("ad");
                        ad.setVisible(true);
                        Label num = ((Label) ad.findActor("num"));
                        // Progress reads as videos watched over videos needed, for example "2/5",
                        // with the count kept in preferences under "bg_<index>_videoNum" and
                        // defaulting to 0.
                        num.setText(Model.preferences.getInteger("bg_" + i + "_videoNum", 0) + "/" + AssetsUtil.shopDatas[0].get(i).price);
                    }
                    case 3 -> {
                        Group coin = (Group) pay.findActor("coin");
                        coin.setVisible(true);
                        Label price = (Label) coin.findActor("num");
                        price.setText(AssetsUtil.shopDatas[0].get(i).price + "");
                    }
                }
            }
            unit.setOrigin(Align.center);
            unit.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    // Tapping the unit that is already chosen does nothing.
                    if (bgSelectUnit == unit) {
                        return;
                    }
                    // Owned: move the marker, store the id and redraw the backdrop in this dialog
                    // and on HomeScreen. Not owned: start the purchase for its cost type.
                    if (Model.havePurchased[0][bgId]) {
                        if (bgSelectUnit != null)
                            bgSelectUnit.findActor("select").setVisible(false);
                        bgSelectUnit = unit;
                        bgSelectUnit.findActor("select").setVisible(true);
                        Model.bgID = bgId;
                        flushBg();
                        HomeScreen.instance.flushBg();
                    } else {
                        switch (AssetsUtil.shopDatas[0].get(bgId).costType) {
                            case 1 -> {
                                int price = Integer.parseInt(AssetsUtil.shopDatas[0].get(bgId).price);
                                // Gems are taken at once, for example 500 owned and a price of 300
                                // leaves 200; with too few gems, nothing changes except the toast.
                                if (Model.coin >= price) {
                                    Model.coin -= price;
                                    coinNum.setText(Model.coin + "");
                                    Model.havePurchased[0][bgId] = true;
                                    pay.setVisible(false);
                                    // After a gem purchase the unit is marked owned and a
                                    // GetThemeDialog is opened; payUnit records the unit so
                                    // useSelect can select it later.
                                    GetThemeDialog dialog = new GetThemeDialog(0, bgId, unit);
                                    getStage().addActor(dialog);
                                    ViewUtil.center_group(dialog);
                                    payUnit = unit;
                                } else {
                                    if (!noenough.isVisible()) {
                                        noenough.toFront();
                                        noenough.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.3f), Actions.delay(1), Actions.fadeOut(0.3f), Actions.visible(false)));
                                    }
                                }
                            }
                            case 2 -> {
                                // The preference key is passed through GameConfig.videoAim before
                                // the ad is shown, so the listener below can read the updated
                                // count under the same key.
                                GameConfig.videoAim = "bg_" + bgId + "_videoNum";
                                listener = new PaySuccessListener() {
                                    @Override
                                    public void success() {
                                        int videoNum = Model.preferences.getInteger("bg_" + bgId + "_videoNum", 0);
                                        // Unlocks only once the stored count reaches the price;
                                        // otherwise it refreshes the "n/price" label and the unit
                                        // stays locked.
                                        if (videoNum >= Integer.parseInt(AssetsUtil.shopDatas[0].get(bgId).price)) {
                                            Model.havePurchased[0][bgId] = true;
                                            pay.setVisible(false);
                                            GetThemeDialog dialog = new GetThemeDialog(0, bgId, unit);
                                            getStage().addActor(dialog);
                                            ViewUtil.center_group(dialog);
                                            payUnit = unit;
                                        } else {
                                            ((Label) ((Group) pay.findActor("ad")).findActor("num")).setText(videoNum + "/" + AssetsUtil.shopDatas[0].get(bgId).price);
                                        }
                                    }
                                };
                                MainGame.launcherListener.showVideoAds();
                            }
                            case 3 -> {
                                // Background billing ids are the bare index; bottle and colour ids
                                // below are shifted by 100 and 200, so bottle 3 is 103 and colour
                                // 3 is 203.
                                MainGame.launcherListener.billing(bgId);
                                listener = new PaySuccessListener() {
                                    @Override
                                    public void success() {
                                        pay.setVisible(false);
                                        GetThemeDialog dialog = new GetThemeDialog(0, bgId, unit);
                                        getStage().addActor(dialog);
                                        ViewUtil.center_group(dialog);
                                        payUnit = unit;
                                    }
                                };
                            }
                            default -> {
                            }
                        }
                    }
                }
            });
            Image icon = (Image) unit.findActor("icon");
            // Atlas regions are numbered from 1, so index 0 uses "theme_bg1".
            icon.setDrawable(new TextureRegionDrawable(AssetsUtil.themeAtlas.findRegion("theme_bg" + (i + 1))));
            //每行放五个
            if (i == 4) {
                // After the fifth unit (i == 4) the row is closed with a spacer and a new one
                // starts with a spacer.
                bgTable.add(getPlaceholderActor());
                bgTable.row();
                bgTable.add(getPlaceholderActor());
            }
        }
        bgTable.add(getPlaceholderActor());
        bgScrollPane.setPosition(0, 0);
        bgGroup.addActor(bgScrollPane);
        // All three tab groups sit at the same spot in bottomGroup and are switched only by
        // visibility.
        bgGroup.setPosition(0, 220);
        bottomGroup.addActor(bgGroup);
    }

    /**
     * Same structure as the background tab with 12 bottle units in two rows of six; choosing a
     * bottle rebuilds the sample bottles and resets HomeScreen's containers instead of the
     * backdrop.
     */
    private void initContainerGroup() {
        containerTable = new Table();
        containerScrollPane = new ScrollPane(containerTable) {
            @Override
            public void setScrollX(float pixels) {
                scrollX(MathUtils.clamp(pixels, -100, containerScrollPane.getScrollWidth()));
            }
        };
        containerScrollPane.setSize(ViewUtil.width, 680);
        containerTable.add(getSmallPlaceholderActor());
        containerTable.row();
        containerTable.add(getPlaceholderActor());
        for (int i = 0; i < 12; i++) {
            final Group unit = CocosStartUtil.parseScene("res/themeUnit_lan.json");
            containerTable.add(unit);
            unit.setTouchable(Touchable.enabled);
            final int containerId = i;
            // Only the unit whose index equals Model.containerID starts marked as chosen.
            if (Model.containerID == i) {
                unit.findActor("select").setVisible(true);
                containerSelectUnit = unit;
            }
            final Group pay = (Group) unit.findActor("pay");
            if (Model.havePurchased[1][i]) {
                pay.setVisible(false);
            } else {
                pay.setVisible(true);
                switch (AssetsUtil.shopDatas[1].get(i).costType) {
                    case 1 -> {
                        Group gem = (Group) pay.findActor("gem");
                        gem.setVisible(true);
                        Label price = ((Label) gem.findActor("num"));
                        price.setText(AssetsUtil.shopDatas[1].get(i).price + "");
                        price.layout();
                        if (Integer.parseInt(AssetsUtil.shopDatas[1].get(i).price) > 999) {
                            price.setX(115, Align.center);
                            gem.findActor("Image_2").setX(205, Align.center);
                        }
                    }
                    case 2 -> {
                        Group ad = (Group) pay.findActor("ad");
                        ad.setVisible(true);
                        Label num = ((Label) ad.findActor("num"));
                        num.setText(Model.preferences.getInteger("container_" + i + "_videoNum", 0) + "/" + AssetsUtil.shopDatas[1].get(i).price);
                    }
                    case 3 -> {
                        Group coin = (Group) pay.findActor("coin");
                        coin.setVisible(true);
                        Label price = ((Label) coin.findActor("num"));
                        price.setText(AssetsUtil.shopDatas[1].get(i).price + "");
                    }
                }
            }
            unit.setOrigin(Align.center);
            unit.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    if (containerSelectUnit == unit) {
                        return;
                    }
                    if (Model.havePurchased[1][containerId]) {
                        if (containerSelectUnit != null)
                            containerSelectUnit.findActor("select").setVisible(false);
                        containerSelectUnit = unit;
                        containerSelectUnit.findActor("select").setVisible(true);
                        Model.containerID = containerId;
                        // The sample bottles are rebuilt from the current Model ids, so they show
                        // the newly chosen bottle style right away.
                        initDemonstration();
                        HomeScreen.instance.resetContainer();
                    } else {
                        switch (AssetsUtil.shopDatas[1].get(containerId).costType) {
                            case 1 -> {
                                int price = Integer.parseInt(AssetsUtil.shopDatas[1].get(containerId).price);
                                if (Model.coin >= price) {
                                    Model.coin -= price;
                                    coinNum.setText(Model.coin + "");
                                    Model.havePurchased[1][containerId] = true;
                                    pay.setVisible(false);
                                    // Locked bottle icons are drawn at 210 px, centred at (160,
                                    // 200); once bought they grow to 285 px, centred at (160,
                                    // 165).
                                    Image icon = (Image) unit.findActor("icon");
                                    icon.setSize(285, 285);
                                    icon.setPosition(160, 165, Align.center);
                                    GetThemeDialog dialog = new GetThemeDialog(1, containerId, unit);
                                    getStage().addActor(dialog);
                                    ViewUtil.center_group(dialog);
                                    payUnit = unit;
                                } else {
                                    if (!noenough.isVisible()) {
                                        noenough.toFront();
                                        noenough.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.3f), Actions.delay(1), Actions.fadeOut(0.3f), Actions.visible(false)));
                                    }
                                }
                            }
                            case 2 -> {
                                GameConfig.videoAim = "container_" + containerId + "_videoNum";
                                listener = new PaySuccessListener() {
                                    @Override
                                    public void success() {
                                        int videoNum = Model.preferences.getInteger("container_" + containerId + "_videoNum", 0);
                                        if (videoNum >= Integer.parseInt(AssetsUtil.shopDatas[1].get(containerId).price)) {
                                            Model.havePurchased[1][containerId] = true;
                                            pay.setVisible(false);
                                            Image icon = (Image) unit.findActor("icon");
                                            icon.setSize(285, 285);
                                            icon.setPosition(160, 165, Align.center);
                                            GetThemeDialog dialog = new GetThemeDialog(1, containerId, unit);
                                            getStage().addActor(dialog);
                                            ViewUtil.center_group(dialog);
                                            payUnit = unit;
                                        } else {
                                            ((Label) ((Group) pay.findActor("ad")).findActor("num")).setText(videoNum + "/" + AssetsUtil.shopDatas[1].get(containerId).price);
                                        }
                                    }
                                };
                                MainGame.launcherListener.showVideoAds();
                            }
                            case 3 -> {
                                // Offset by 100 so bottle billing ids stay apart from background
                                // ids 0–9.
                                MainGame.launcherListener.billing(containerId + 100);
                                listener = new PaySuccessListener() {
                                    @Override
                                    public void success() {
                                        pay.setVisible(false);
                                        Image icon = (Image) unit.findActor("icon");
                                        icon.setSize(285, 285);
                                        icon.setPosition(160, 165, Align.center);
                                        GetThemeDialog dialog = new GetThemeDialog(1, containerId, unit);
                                        getStage().addActor(dialog);
                                        ViewUtil.center_group(dialog);
                                        payUnit = unit;
                                    }
                                };
                            }
                            default -> {
                            }
                        }
                    }
                }
            });
            // Both branches set the same atlas image; locked units additionally get the smaller
            // size and higher placement that leave room for the price badge.
            if (Model.havePurchased[1][i]) {
                Image icon = (Image) unit.findActor("icon");
                icon.setDrawable(new TextureRegionDrawable(AssetsUtil.themeAtlas.findRegion("theme_bottle" + (i + 1))));
            } else {
                Image icon = (Image) unit.findActor("icon");
                icon.setDrawable(new TextureRegionDrawable(AssetsUtil.themeAtlas.findRegion("theme_bottle" + (i + 1))));
                icon.setSize(210, 210);
                icon.setPosition(160, 200, Align.center);
            }

            // The row breaks after the sixth bottle (i == 5).
            if (i == 5) {
                containerTable.add(getPlaceholderActor());
                containerTable.row();
                containerTable.add(getPlaceholderActor());
            }
        }
        containerTable.add(getPlaceholderActor());
        containerTable.setPosition(0, 0);
        containerGroup.addActor(containerScrollPane);
        containerGroup.setPosition(0, 220);
        bottomGroup.addActor(containerGroup);
        // Forces a layout now so the pane's sizes and scroll limits are ready before its first
        // use.
        containerScrollPane.validate();
        containerScrollPane.updateVisualScroll();
    }

    /**
     * Colour tab: 9 units, five in the first row and four in the second, with the same purchase
     * logic keyed by "color_<index>_videoNum" and billing ids offset by 200.
     */
    private void initColorGroup() {
        colorTable = new Table();
        colorScrollPane = new ScrollPane(colorTable) {
            @Override
            public void setScrollX(float pixels) {
                scrollX(MathUtils.clamp(pixels, -100, colorScrollPane.getScrollWidth()));
            }
        };
        colorScrollPane.setSize(ViewUtil.width, 680);
        colorTable.add(getSmallPlaceholderActor());
        colorTable.row();
        colorTable.add(getPlaceholderActor());
        for (int i = 0; i < 9; i++) {
            final Group unit = CocosStartUtil.parseScene("res/themeUnit_lan.json");
            colorTable.add(unit);
            unit.setTouchable(Touchable.enabled);
            final int colorId = i;
            // Only the unit whose index equals Model.colorID starts marked as chosen.
            if (Model.colorID == i) {
                unit.findActor("select").setVisible(true);
                colorSelectUnit = unit;
            }
            final Group pay = (Group) unit.findActor("pay");
            if (Model.havePurchased[2][i]) {
                pay.setVisible(false);
            } else {
                pay.setVisible(true);
                switch (AssetsUtil.shopDatas[2].get(i).costType) {
                    case 1 -> {
                        Group gem = (Group) pay.findActor("gem");
                        gem.setVisible(true);
                        Label price = ((Label) gem.findActor("num"));
                        price.setText(AssetsUtil.shopDatas[2].get(i).price + "");
                        price.layout();
                        if (Integer.parseInt(AssetsUtil.shopDatas[2].get(i).price) > 999) {
                            price.setX(115, Align.center);
                            gem.findActor("Image_2").setX(205, Align.center);
                        }
                    }
                    case 2 -> {
                        Group ad = (Group) pay.findActor("ad");
                        ad.setVisible(true);
                        Label num = ((Label) ad.findActor("num"));
                        num.setText(Model.preferences.getInteger("color_" + i + "_videoNum", 0) + "/" + AssetsUtil.shopDatas[2].get(i).price);
                    }
                    case 3 -> {
                        Group coin = (Group) pay.findActor("coin");
                        coin.setVisible(true);
                        Label price = ((Label) coin.findActor("num"));
                        price.setText(AssetsUtil.shopDatas[2].get(i).price + "");
                    }
                }
            }
            unit.setOrigin(Align.center);
            unit.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    if (colorSelectUnit == unit) {
                        return;
                    }
                    if (Model.havePurchased[2][colorId]) {
                        if (colorSelectUnit != null)
                            colorSelectUnit.findActor("select").setVisible(false);
                        colorSelectUnit = unit;
                        colorSelectUnit.findActor("select").setVisible(true);
                        Model.colorID = colorId;
                        initDemonstration();
                        HomeScreen.instance.resetContainer();
                    } else {
                        switch (AssetsUtil.shopDatas[2].get(colorId).costType) {
                            case 1 -> {
                                int price = Integer.parseInt(AssetsUtil.shopDatas[2].get(colorId).price);
                                if (Model.coin >= price) {
                                    Model.coin -= price;
                                    coinNum.setText(Model.coin + "");
                                    Model.havePurchased[2][colorId] = true;
                                    pay.setVisible(false);
                                    Image icon = (Image) unit.findActor("icon");
                                    icon.setSize(285, 285);
                                    icon.setPosition(160, 165, Align.center);
                                    GetThemeDialog dialog = new GetThemeDialog(2, colorId, unit);
                                    getStage().addActor(dialog);
                                    ViewUtil.center_group(dialog);
                                    payUnit = unit;
                                } else {
                                    if (!noenough.isVisible()) {
                                        noenough.toFront();
                                        noenough.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.3f), Actions.delay(1), Actions.fadeOut(0.3f), Actions.visible(false)));
                                    }
                                }
                            }
                            case 2 -> {
                                GameConfig.videoAim = "color_" + colorId + "_videoNum";
                                listener = new PaySuccessListener() {
                                    @Override
                                    public void success() {
                                        int videoNum = Model.preferences.getInteger("color_" + colorId + "_videoNum", 0);
                                        if (videoNum >= Integer.parseInt(AssetsUtil.shopDatas[2].get(colorId).price)) {
                                            Model.havePurchased[2][colorId] = true;
                                            pay.setVisible(false);
                                            Image icon = (Image) unit.findActor("icon");
                                            icon.setSize(285, 285);
                                            icon.setPosition(160, 165, Align.center);
                                            GetThemeDialog dialog = new GetThemeDialog(2, colorId, unit);
                                            getStage().addActor(dialog);
                                            ViewUtil.center_group(dialog);
                                            payUnit = unit;
                                        } else {
                                            ((Label) ((Group) pay.findActor("ad")).findActor("num")).setText(videoNum + "/" + AssetsUtil.shopDatas[2].get(colorId).price);
                                        }
                                    }
                                };
                                MainGame.launcherListener.showVideoAds();
                            }
                            case 3 -> {
                                // Colour billing ids run from 200 upward, for example colour 0 is
                                // 200.
                                MainGame.launcherListener.billing(colorId + 200);
                                listener = new PaySuccessListener() {
                                    @Override
                                    public void success() {
                                        pay.setVisible(false);
                                        Image icon = (Image) unit.findActor("icon");
                                        icon.setSize(285, 285);
                                        icon.setPosition(160, 165, Align.center);
                                        GetThemeDialog dialog = new GetThemeDialog(2, colorId, unit);
                                        getStage().addActor(dialog);
                                        ViewUtil.center_group(dialog);
                                        payUnit = unit;
                                    }
                                };
                            }
                            default -> {
                            }
                        }
                    }
                }
            });
            if (Model.havePurchased[2][i]) {
                Image icon = (Image) unit.findActor("icon");
                icon.setDrawable(new TextureRegionDrawable(AssetsUtil.themeAtlas.findRegion("theme_color" + (i + 1))));
            } else {
                Image icon = (Image) unit.findActor("icon");
                icon.setDrawable(new TextureRegionDrawable(AssetsUtil.themeAtlas.findRegion("theme_color" + (i + 1))));
                icon.setSize(210, 210);
                icon.setPosition(160, 200, Align.center);
            }
            // The row breaks after the fifth colour (i == 4).
            if (i == 4) {
                colorTable.add(getPlaceholderActor());
                colorTable.row();
                colorTable.add(getPlaceholderActor());
            }
        }
        colorTable.add(getPlaceholderActor());
        colorScrollPane.setPosition(0, 0);
        colorGroup.addActor(colorScrollPane);
        colorGroup.setPosition(0, 220);
        bottomGroup.addActor(colorGroup);
        colorScrollPane.validate();
        colorScrollPane.updateVisualScroll();
    }

    //初始化示例容器
    public void initDemonstration() {
        // Sets ViewUtil.amplificationRatio to 1.15 before the bottles are built, then replaces all
        // three sample bottles using the current colour set.
        ViewUtil.amplificationRatio = 1.15f; //放大容器的显示比例
        // demonstration is null on the first call from init(), so removal applies only to later
        // rebuilds.
        if (demonstration != null) {
            for (int i = 0; i < 3; i++) {
                if (demonstration[i] != null) {
                    demonstration[i].remove();
                }
            }
        }
        demonstration = new ContainerActor[3]; //创建三个容器
        // Ten blocks fill the bottles in the order of the colour set's colorSort entries 0–9:
        // three in the first bottle, four in the second, three in the third. colorSort must
        // therefore hold at least 10 entries.
        LinkedList<ColorBlock> data1 = new LinkedList<>();
        LinkedList<ColorBlock> data2 = new LinkedList<>();
        LinkedList<ColorBlock> data3 = new LinkedList<>();

        //按当前颜色主题的颜色顺序填充三个示例容器
        data1.addLast(new ColorBlock(AssetsUtil.shopConfig.get(Model.colorID).colorSort[0], 1, 0));
        data1.addLast(new ColorBlock(AssetsUtil.shopConfig.get(Model.colorID).colorSort[1], 1, 0));
        data1.addLast(new ColorBlock(AssetsUtil.shopConfig.get(Model.colorID).colorSort[2], 2, 0));
        data2.addLast(new ColorBlock(AssetsUtil.shopConfig.get(Model.colorID).colorSort[3], 1, 0));
        data2.addLast(new ColorBlock(AssetsUtil.shopConfig.get(Model.colorID).colorSort[4], 1, 0));
        data2.addLast(new ColorBlock(AssetsUtil.shopConfig.get(Model.colorID).colorSort[5], 1, 0));
        data2.addLast(new ColorBlock(AssetsUtil.shopConfig.get(Model.colorID).colorSort[6], 1, 0));
        data3.addLast(new ColorBlock(AssetsUtil.shopConfig.get(Model.colorID).colorSort[7], 2, 0));
        data3.addLast(new ColorBlock(AssetsUtil.shopConfig.get(Model.colorID).colorSort[8], 1, 0));
        data3.addLast(new ColorBlock(AssetsUtil.shopConfig.get(Model.colorID).colorSort[9], 1, 0));

        //创建容器
        demonstration[0] = new ContainerActor(new Container(4, data1, 4));
        demonstration[1] = new ContainerActor(new Container(4, data2, 4));
        demonstration[2] = new ContainerActor(new Container(4, data3, 4));
        group.addActor(demonstration[0]);
        group.addActor(demonstration[1]);
        group.addActor(demonstration[2]);
        // Laid out 160 px apart around x 480 at height 1200, then each is passed to
        // ViewUtil.center.
        demonstration[0].setPosition(320, 1200);
        demonstration[1].setPosition(480, 1200);
        demonstration[2].setPosition(640, 1200);
        ViewUtil.center(demonstration[0]);
        ViewUtil.center(demonstration[1]);
        ViewUtil.center(demonstration[2]);
    }

    /**
     * Handles only shop 0 (backgrounds): the unit in payUnit gets the select marker and its id
     * becomes Model.bgID; other shop ids change nothing. payUnit must be set, which each purchase
     * branch does before opening GetThemeDialog.
     */
    public void useSelect(int shopID, int id) {
        if (shopID == 0) {
            if (bgSelectUnit != null) {
                bgSelectUnit.findActor("select").setVisible(false);
            }
            bgSelectUnit = payUnit;
            bgSelectUnit.findActor("select").setVisible(true);
            Model.bgID = id;
            flushBg();
            HomeScreen.instance.flushBg();
        }
    }

    /**
     * Runs the pending purchase follow-up at most once per listener; with no listener set, the
     * call does nothing.
     */
    public void paySuccess() {
        if (listener == null) {
            return;
        }
        listener.success();
        // Clearing after the call means a repeated success signal cannot unlock or open the reward
        // dialog a second time.
        listener = null;
    }
}
