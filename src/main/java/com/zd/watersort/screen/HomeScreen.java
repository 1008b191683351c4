/*
 * Runs one level of the classic water-sort game: it loads the level file or resumes a saved game,
 * places the tube actors, handles taps, pours and undos, and detects a win. initUI builds the HUD
 * once per show, while initGame rebuilds the tubes for each level, load or restart.
 * initContainerIn then plays the entrance animation, and initGuide adjusts the HUD for the current
 * level. Each tap on a tube's hit area flows through the ready-tube fields (hasContainerReady,
 * readyContiner, readyContinerID) into pour. pour records a PourStep for undoStep and calls
 * success after every tap it handles. The board, pour history and assist-tube state are saved to a
 * local file on pause and hide, and restored by initGame through loadGameState.
 */
package com.zd.watersort.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.zd.watersort.GameConfig;
import com.zd.watersort.MainGame;
import com.zd.watersort.actor.AssistContinerActor;
import com.zd.watersort.actor.ContainerActor;
import com.zd.watersort.actor.DeBugGroup;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseScreen;
import com.zd.watersort.bean.ColorBlock;
import com.zd.watersort.bean.Container;
import com.zd.watersort.bean.LevelData;
import com.zd.watersort.bean.PourStep;
import com.zd.watersort.dialog.BonusDialog;
import com.zd.watersort.dialog.BuyThemeDialog;
import com.zd.watersort.dialog.CollectGemDialog;
import com.zd.watersort.dialog.CollectGiftDialog;
import com.zd.watersort.dialog.RateDialog;
import com.zd.watersort.dialog.SetDialog;
import com.zd.watersort.dialog.WinNewDialog;
import com.zd.watersort.util.AngleUtil;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.CocosStartUtil;
import com.zd.watersort.util.ContainerClickListener;
import com.zd.watersort.util.ContainerPositionUtil;
import com.zd.watersort.util.GameData;
import com.zd.watersort.util.LClickListener;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.SoundPlayer;
import com.zd.watersort.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * A constructed screen stores itself in the static instance field so other classes can reach it.
 * All per-level state lives in the fields below and is rebuilt by show and restartGame.
 */
public class HomeScreen extends BaseScreen {
    /**
     * Set by the constructor; a HomeScreen built later replaces the earlier one here.
     */
    public static HomeScreen instance;
    private Group homeGroup;
    /**
     * Parent of every tube actor and its hit area. initGame removes, clears and replaces it on
     * each load, so a reference kept from before a restart points at a detached group.
     */
    public Group centerGroup;
    Group streamer;
    /**
     * One bottom-left position per tube slot, looked up by tube count. From level 3 the count
     * includes the assist tube, so a level with 7 tubes uses the layout for 8.
     */
    ArrayList<Vector2> positionList;
    /**
     * Holds containerNum + 1 slots. The last slot holds the assist tube from level 3 on and stays
     * null on levels 1 and 2. Loops that read a tube's containerData without a null check stop at
     * length - 1, so they never touch that last slot.
     */
    public ContainerActor[] containerActors;
    /**
     * Created only by initAssistContiner, which runs from level 3 on; it stays null until then.
     * When set, it is also the last entry of containerActors.
     */
    public AssistContinerActor assistContinerActor;
    public LevelData levelData;
    /**
     * Snapshot filled by saveGameState or read back by loadGameState; initGame takes the board
     * from it when resuming.
     */
    public LevelData saveData;
    /**
     * Pour history with the newest pour last. undoStep pops from the end, and the list is saved
     * and restored with the board.
     */
    public LinkedList<PourStep> pourSteps;
    /**
     * True while a tube is lifted as the pour source; only one tube can be the source at a time.
     */
    public boolean hasContainerReady;
    public ContainerActor readyContiner;
    /**
     * Index of readyContiner in containerActors; pour records it as the from index of each
     * PourStep.
     */
    public int readyContinerID;
    /**
     * Scene file for the HUD. initUI switches it to the alternative layout when
     * ViewUtil.isChangeTopPosition is set.
     */
    private String TAG = "res/home.json";
    /**
     * Whether the assist tube has been unlocked in the current level. restartGame clears it, and
     * it is saved and restored with the board.
     */
    public boolean isUseAddContainer;
    private Label title;
    private Image set;
    private Image restart;
    private Group daily;
    private Group undo;
    private Group add;
    private Group add_grey;
    /**
     * Hint animation attached to the add button; render plays it once the guide timer runs out.
     */
    private BaseAnimation addTips;
    public Image bg;
    public Image bg_guang;
    /**
     * Created only by initBgAni when the first background is active; otherwise they may stay null.
     */
    public BaseAnimation bgAniUp;
    public BaseAnimation bgAniDown;
    /**
     * Seconds the last pour animation takes. win waits this long plus 1.5s before opening the win
     * dialog, so the pour can finish first.
     */
    float lastBlockSizeWaitTime = 1f;

    /**
     * The daily date check runs before instance is set, so the daily counters roll over whenever
     * the screen is built on a new day.
     */
    public HomeScreen(MainGame mainGame) {
        super(mainGame);
        flushDailyState();
        instance = this;
    }

    private void addKeyUp() {
        // Makes libGDX deliver the system back key to the app instead of letting the platform
        // close it.
        Gdx.input.setCatchBackKey(true);
        // Listener on the whole stage, so it sees every key release and every touch release on the
        // screen.
        getStage().addListener(new ClickListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                // Returning false for back and escape leaves those keys unhandled by this
                // listener, and so does every key outside a debug start.
                if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK || !GameConfig.isDeBug) {
                    return false;
                }
                // In a debug start, raw key codes 244 to 248 are shortcuts: 244 wins the level, 245
                // skips to the next level, 246 opens the rate dialog, 247 opens the theme dialog, 248
                // opens the bonus dialog.
                if (keycode == 244) {
                    win();
                }
                if (keycode == 245) {
                    // Advances past the current level without winning it. The level is then
                    // reloaded fresh from its file by restartGame, and checkSpLevel may open the
                    // bonus dialog for the new number.
                    Model.level++;
                    GameData.levelIsRestart = false;
                    restartGame();
                    checkSpLevel();
                }
                if (keycode == 246) {
                    showRate();
                }
                if (keycode == 247) {
                    BuyThemeDialog buyThemeDialog = new BuyThemeDialog();
                    getStage().addActor(buyThemeDialog);
                    ViewUtil.center_group(buyThemeDialog);
                }
                if (keycode == 248) {
                    AssetsUtil.loadSpLevelPosition();
                    BonusDialog dialog = new BonusDialog();
                    getStage().addActor(dialog);
                    ViewUtil.center_group(dialog);
                }
                return super.keyUp(event, keycode);
            }

            // Every touch release anywhere on the stage re-evaluates whether the add-tube hint
            // should be armed, but only when the guide build flag is on.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (GameConfig.guideVersion) {
                    checkGuide();
                }
            }
        });

    }

    /**
     * Recomputes the tube scale for the current tube count, then rebuilds the animation and
     * visuals of every filled slot. Levels 1 and 2 key the table by containerNum alone because
     * they have no assist slot.
     */
    public void resetContainer() {
        if (Model.level > 2) {
            ViewUtil.amplificationRatio = ContainerPositionUtil.amplificationAmplitude.get(levelData.containerNum + 1);
        } else {
            ViewUtil.amplificationRatio = ContainerPositionUtil.amplificationAmplitude.get(levelData.containerNum);
        }
        for (int i = 0; i < containerActors.length; i++) {
            if (containerActors[i] != null) {
                containerActors[i].initAnimation();
                containerActors[i].initUI();
            }
        }
    }

    /**
     * Order matters here. pourSteps starts empty so that loadGameState can replace it when
     * resuming. initUI must run before initGame because initGame toggles the add buttons.
     * initContainerIn and initGuide need the tubes and positions that initGame creates.
     */
    @Override
    public void show() {
        super.show();
        pourSteps = new LinkedList<>();
        initUI();
        initGame();
        // Only clears the first-load flag; nothing else here depends on it.
        if (GameConfig.isFirstLoad) {
            GameConfig.isFirstLoad = false;
        }
        initContainerIn(true);
        initGuide();
        checkSpLevel();
        addKeyUp();
        // Debug builds add a label group showing the level id and version. A click on it wins the
        // level.
        if (GameConfig.isDeBug) {
            DeBugGroup group = new DeBugGroup();
            // Returning false keeps this action on the group for its whole life, so the label
            // refreshes every frame.
            group.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    if (levelData != null) {
                        group.level = levelData.id + "  --" + GameConfig.versionName;
                    }
                    return false;
                }
            });
            homeGroup.addActor(group);
            group.setPosition(540f, 1500f, Align.center);
            ViewUtil.center(group);
            group.addListener(new LClickListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    win();
                }
            });
        }
    }

    /**
     * Levels 1 and 2 hide every HUD button and show tutorial overlays. Level 3 restores the
     * buttons and removes the level-2 text. Level 11 reveals the daily entry and, once, a pointing
     * hand. Level 17 shows the theme dialog once. Below level 11 the daily entry is hidden.
     */
    private void initGuide() {
        if (Model.level == 1) {
            set.setVisible(false);
            restart.setVisible(false);
            daily.setVisible(false);
            undo.setVisible(false);
            add.setVisible(false);
            add_grey.setVisible(false);
            // Tutorial hand added to centerGroup, so it is discarded along with the tubes when
            // initGame replaces that group.
            BaseAnimation guideHand = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/yindaoshou.json"));
            centerGroup.addActor(guideHand);
            guideHand.setPosition(positionList.get(1).x + 60f, 800f);
            guideHand.setSkin("default");
            guideHand.setAnimation(0, "animation", true);
            guideHand.setScaleX(-1);
            Group group = CocosStartUtil.parseScene("res/guideText.json");
            homeGroup.addActor(group);
            group.setPosition(540f, 400f, Align.center);
            ViewUtil.center(group);
            group.setVisible(false);
            // Runs every frame until it removes itself. It moves the hand between the first two
            // tubes and shows the text while one of them is the lifted source.
            homeGroup.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    // State 1 is the state that the tap handler treats as the lifted source. When
                    // tube 0 is lifted, the hand points at tube 1 as the pour target, and the
                    // reverse for tube 1.
                    if (containerActors[0].state == 1) {
                        group.setVisible(true);
                        guideHand.setPosition(positionList.get(1).x + 60f, 800f);

                    } else if (containerActors[1].state == 1) {
                        group.setVisible(true);
                        guideHand.setPosition(positionList.get(0).x + 60f, 800f);

                    } else if (containerActors[0].state == 2 || containerActors[1].state == 2) {
                        // Once either tube reaches state 2, the tutorial ends. The hand, the text
                        // and this action itself are removed.
                        guideHand.remove();
                        group.remove();
                        homeGroup.removeAction(this);
                    } else {
                        // Neither tube is lifted, so the text is hidden and the hand goes back to
                        // tube 1.
                        group.setVisible(false);
                        guideHand.setPosition(positionList.get(1).x + 60f, 800f);
                    }
                    return false;
                }
            });
        }
        if (Model.level == 2) {
            set.setVisible(false);
            restart.setVisible(false);
            daily.setVisible(false);
            undo.setVisible(false);
            add.setVisible(false);
            add_grey.setVisible(false);
            // Reuses the tutorial text scene with its second line shown. It is named l2text so
            // level 3 can find and remove it.
            Group group = CocosStartUtil.parseScene("res/guideText.json");
            homeGroup.addActor(group);
            group.setName("l2text");
            group.setPosition(540f, 400f, Align.center);
            ViewUtil.center(group);
            group.findActor("f1").setVisible(false);
            group.findActor("l2font").setVisible(true);
            group.setColor(1f, 1f, 1f, 0);
            group.addAction(Actions.fadeIn(0.3f));
        }
        // homeGroup survives restartGame, since only show rebuilds it. The level-2 text would
        // therefore still be on screen at level 3 unless it is removed here.
        if (Model.level == 3) {
            set.setVisible(true);
            restart.setVisible(true);
            undo.setVisible(true);
            add.setVisible(true);
            add_grey.setVisible(false);
            if (homeGroup.findActor("l2text") != null) {
                homeGroup.findActor("l2text").remove();
            }
        }
        // Model.isShowedTheme is a stored flag, so the theme offer appears only the first time
        // level 17 is reached.
        if (Model.level == 17 && !Model.isShowedTheme) {
            Model.isShowedTheme = true;
            BuyThemeDialog buyThemeDialog = new BuyThemeDialog();
            getStage().addActor(buyThemeDialog);
            ViewUtil.center_group(buyThemeDialog);
        }
        // Any earlier daily hand is removed on levels 11 and 12. On level 11 it is added again
        // only if the daily hint has never been shown, so by level 12 it is gone.
        if ((Model.level == 11 || Model.level == 12) && homeGroup.findActor("guideHand") != null) {
            homeGroup.findActor("guideHand").remove();
        }
        if (Model.level == 11) {
            daily.setVisible(true);
            if (!Model.isShowedDaily) {
                Model.isShowedDaily = true;
                BaseAnimation guideHand = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/yindaoshou.json"));
                homeGroup.addActor(guideHand);
                guideHand.setName("guideHand");
                guideHand.setPosition(960f, 1590f);
                ViewUtil.top(guideHand);
                guideHand.setSkin("default");
                guideHand.setAnimation(0, "animation", true);
                guideHand.setScale(0.7f);
            }
        }
        // From level 12 on, this method leaves the daily button's visibility untouched; level 11
        // already made it visible.
        if (Model.level < 11) {
            daily.setVisible(false);
        }
    }

    /**
     * Cancels any lifted tube, snaps tubes in mid-animation back to rest, blocks input for 0.6 s,
     * then plays the HUD and tube entrance animations. The isNeedInAni argument does not affect
     * what runs.
     */
    public void initContainerIn(boolean isNeedInAni) {
        if (Model.level > 2) {
            ViewUtil.amplificationRatio = ContainerPositionUtil.amplificationAmplitude.get(levelData.containerNum + 1);
        } else {
            ViewUtil.amplificationRatio = ContainerPositionUtil.amplificationAmplitude.get(levelData.containerNum);
        }
        // A lifted source is dropped back, since every tube is about to be repositioned.
        if (hasContainerReady) {
            if (readyContiner != null) {
                readyContiner.clearActions();
                readyContiner.reset();
                readyContiner.initUI();
            }
            hasContainerReady = false;
        }
        // Tubes in a state other than 0 still carry pour or lift actions. Clearing and resetting
        // them stops those actions from fighting the entrance animation.
        for (int i = 0; i < containerActors.length; i++) {
            if (containerActors[i] != null && containerActors[i].state != 0) {
                containerActors[i].clearActions();
                containerActors[i].reset();
                containerActors[i].initUI();
            }
        }
        setScreenTouchable(false);
        // Touch comes back after 0.6 s through an action on homeGroup, so a restart within that
        // window queues a second re-enable.
        homeGroup.addAction(Actions.sequence(Actions.delay(0.6f), Actions.run(() -> setScreenTouchable(true))));
        // Each HUD button starts 200 above its place, moves down 220, then back up 20, ending
        // exactly where it began: y + 200 − 220 + 20 = y.
        set.setY(set.getY() + 200f);
        restart.setY(restart.getY() + 200f);
        daily.setY(daily.getY() + 200f);
        set.setColor(1, 1, 1, 0);
        restart.setColor(1, 1, 1, 0);
        daily.setColor(1, 1, 1, 0);
        set.addAction(Actions.sequence(Actions.delay(0.03f), Actions.parallel(Actions.fadeIn(0.1f), Actions.sequence(Actions.moveBy(0f, -220f, 0.23f, Interpolation.sine), Actions.moveBy(0f, 20f, 0.27f, Interpolation.sine)))));
        restart.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0.1f), Actions.sequence(Actions.moveBy(0f, -220f, 0.23f, Interpolation.sine), Actions.moveBy(0f, 20f, 0.27f, Interpolation.sine)))));
        daily.addAction(Actions.sequence(Actions.delay(0.02f), Actions.parallel(Actions.fadeIn(0.1f), Actions.sequence(Actions.moveBy(0f, -220f, 0.23f, Interpolation.sine), Actions.moveBy(0f, 20f, 0.27f, Interpolation.sine)))));
        //title
        title.setColor(1, 1, 1, 0);
        title.addAction(Actions.sequence(Actions.delay(0.13f), Actions.fadeIn(0.1f)));
        //three button
        undo.setY(undo.getY() + 200f);
        add.setY(add.getY() + 200f);
        add_grey.setY(add_grey.getY() + 200f);
        undo.setColor(1, 1, 1, 0);
        add.setColor(1, 1, 1, 0);
        add_grey.setColor(1, 1, 1, 0);
        undo.addAction(Actions.parallel(Actions.fadeIn(0.1f), Actions.sequence(Actions.moveBy(0f, -220f, 0.23f, Interpolation.sine), Actions.moveBy(0f, 20f, 0.27f, Interpolation.sine))));
        add.addAction(Actions.sequence(Actions.delay(0.03f), Actions.parallel(Actions.fadeIn(0.1f), Actions.sequence(Actions.moveBy(0f, -220f, 0.23f, Interpolation.sine), Actions.moveBy(0f, 20f, 0.27f, Interpolation.sine)))));
        add_grey.addAction(Actions.sequence(Actions.delay(0.03f), Actions.parallel(Actions.fadeIn(0.1f), Actions.sequence(Actions.moveBy(0f, -220f, 0.23f, Interpolation.sine), Actions.moveBy(0f, 20f, 0.27f, Interpolation.sine)))));
        //container
        float allTime = 0.34f;
        float perTime = 0.033f;
        // Levels 1 and 2 have fewer tubes, so their stagger is doubled to 0.066 s per tube.
        if (Model.level < 3) {
            perTime = 0.066f;
        }
        // Tube i starts after 0.34 s plus i times the stagger. For example, tube 5 at level 3 or
        // higher starts at 0.34 + 5 × 0.033 = 0.505 s. Each tube rises 60, swells to 1.05 of its
        // scale and settles at 1.0, and becomes touchable only at the end of its own sequence.
        for (int i = 0; i < containerActors.length; i++) {
            if (containerActors[i] != null) {
                float scaleX = containerActors[i].getScaleX();
                containerActors[i].setColor(1, 1, 1, 0);
                containerActors[i].setY(containerActors[i].initY - 60);
                // The last slot holds the assist tube, which is the same object as
                // assistContinerActor. Its start height therefore comes from assistInitY,
                // overriding the line above.
                if (i == containerActors.length - 1) {
                    if (assistContinerActor != null) {
                        assistContinerActor.setY(assistContinerActor.assistInitY - 60);
                    }
                }
                // The scale is read before this change, so the animation returns each tube to its
                // own layout scale rather than to 1.
                containerActors[i].setScale(scaleX * 0.9f);
                containerActors[i].setTouchable(Touchable.disabled);
                containerActors[i].setOrigin(Align.center);
                containerActors[i].addAction(Actions.sequence(Actions.delay(allTime), Actions.delay(i * perTime), Actions.parallel(Actions.moveBy(0f, 60f, 0.24f, Interpolation.sineOut), Actions.sequence(Actions.scaleTo(scaleX * 1.05f, scaleX * 1.05f, 0.17f, Interpolation.sineOut), Actions.scaleTo(scaleX * 1.0f, scaleX * 1.0f, 0.23f, Interpolation.sine)), Actions.fadeIn(0.2f, Interpolation.sineOut)), Actions.touchable(Touchable.enabled)));
            }
        }
    }

    /**
     * Offers a bonus level at 10, 14, 18 and so on, where level % 4 == 2. The bonus index is
     * (level − 6) / 4: level 10 gives 1 and level 14 gives 2. Because the test is <=, replaying a
     * level whose index equals Model.splevel opens the dialog again.
     */
    public void checkSpLevel() {
        if (Model.level >= 10 && Model.level % 4 == 2 && Model.splevel <= (Model.level - 6) / 4) {
            Model.splevel = (Model.level - 6) / 4;
            AssetsUtil.loadSpLevelPosition();
            BonusDialog dialog = new BonusDialog();
            getStage().addActor(dialog);
            ViewUtil.center_group(dialog);
        }
    }

    private void initGame() {
        // Detaching and clearing the old group discards the previous level's tubes, hit areas and
        // their per-frame actions.
        if (centerGroup != null) {
            centerGroup.remove();
            centerGroup.clear();
        }
        centerGroup = new Group();
        getStage().addActor(centerGroup);
        // Offsets the 1080×1920 layout on screens of other shapes. A tall screen of height 2220
        // moves the tubes up by 300 × 3/5 = 180; otherwise a width of 1280 shifts them right by
        // 100.
        if (ViewUtil.isView) {
            centerGroup.setY(centerGroup.getY() + (ViewUtil.height - 1920f) * 3 / 5f);
        } else {
            centerGroup.setX(centerGroup.getX() + (ViewUtil.width - 1080f) / 2f);
        }

        //导入关卡文本
        Json json = new Json(JsonWriter.OutputType.json);
        String level;
        // Levels after 1116 cycle through files 103 to 1116. Level 1117 maps to 103, level 2130 to
        // 1116, and level 2131 back to 103.
        if (Model.level <= 1116) {
            level = Model.level + "";
        } else {
            level = ((Model.level - 1117) % 1014 + 103) + "";
        }
        levelData = json.fromJson(LevelData.class, Gdx.files.internal("level/" + level));
        LinkedList<Container> containers;
        //设置container摆放位置
        if (Model.level > 2) {
            positionList = ContainerPositionUtil.position.get(levelData.containerNum + 1);
            ViewUtil.amplificationRatio = ContainerPositionUtil.amplificationAmplitude.get(levelData.containerNum + 1);
        } else {
            positionList = ContainerPositionUtil.position.get(levelData.containerNum);
            ViewUtil.amplificationRatio = ContainerPositionUtil.amplificationAmplitude.get(levelData.containerNum);
        }
        // One extra slot for the assist tube. On levels 1 and 2 it stays null.
        containerActors = new ContainerActor[levelData.containerNum + 1];
        // Model.isMainGameOver set means start from the level file; clear means a saved game for
        // this level should be resumed.
        if (Model.isMainGameOver) {
            GameData.isShowLevelGuide_main = false;
            containers = levelData.containers;
            MainGame.firebaseCounter.level_start("classic", "theme_bg" + (Model.bgID + 1), "theme_bottle" + (Model.containerID + 1), "theme_color" + (Model.colorID + 1), GameData.levelIsRestart ? "enter" : "first");
            // A fresh start logs a start event. A restart instead logs the pour count and a count
            // of finished tubes.
            if (!GameData.levelIsRestart) {
                MainGame.firebaseCounter.logEvent("classic_start", Model.level + "");
            } else {
                int classic_tube_count = 0;
                for (ContainerActor containerActor : containerActors) {
                    if (containerActor != null && !(containerActor.containerData.height < containerActor.containerData.capacity || containerActor.containerData.colorStack.size() != 1)) {
                        classic_tube_count++;
                    }
                }
                MainGame.firebaseCounter.classic_restart(Model.level + "", pourSteps.size(), classic_tube_count);
            }
        } else {
            try {
                loadGameState();
                containers = saveData.containers;
                // A save holding fewer tubes than the level needs is treated as unusable, and the
                // level starts fresh.
                if (containers.size() < levelData.containerNum) {
                    Model.isMainGameOver = true;
                    containers = levelData.containers;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Model.isMainGameOver = true;
                containers = levelData.containers;
                MainGame.firebaseCounter.level_start("classic", "theme_bg" + (Model.bgID + 1), "theme_bottle" + (Model.containerID + 1), "theme_color" + (Model.colorID + 1), GameData.levelIsRestart ? "enter" : "first");
                MainGame.firebaseCounter.logEvent("classic_start", Model.level + "");
            }
        }
        // Only the level's own tubes are built here; the assist tube, if any, is added afterwards
        // by initAssistContiner.
        for (int i = 0; i < levelData.containerNum; i++) {
            ContainerActor containerActor = new ContainerActor(containers.get(i));
            containerActors[i] = containerActor;
            centerGroup.addActor(containerActor);
            containerActor.setPosition(positionList.get(i).x, positionList.get(i).y, Align.bottomLeft);
            containerActor.initX = containerActor.getX(Align.bottomLeft);
            containerActor.initY = containerActor.getY(Align.bottomLeft);
            containerActor.setTouchable(Touchable.enabled);
            // Invisible hit area, 120 wide and 392 tall scaled by the tube, plus 84. It is
            // centered 60 right and 238 up from the tube's origin, so taps slightly above the tube
            // still count.
            Actor containerClick = new Actor();
            containerClick.setSize(containerActor.getScaleX() * 120f, containerActor.getScaleY() * 392f + 84);
            containerClick.setPosition(containerActor.getX() + 60f, containerActor.getY() + 196 + 42, Align.center);
            centerGroup.addActor(containerClick);
            // Every frame, the hit area copies the tube's touchable flag and stays one z-index
            // above it. The entrance animation's touch lock therefore also locks the hit area, and
            // the tube never hides it.
            containerClick.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    containerClick.setTouchable(containerActor.getTouchable());
                    containerClick.setZIndex(containerActor.getZIndex() + 1);
                    return false;
                }
            });
            // Copied into an effectively final local so the listener can record this tube's index.
            int finalI = i;
            containerClick.addListener(new ContainerClickListener() {
                @Override
                public void touchDownEffect() {
                    super.touchDownEffect();
                    // A tube that is full with a single color block is finished and ignores taps.
                    if (containerActor.containerData.height >= containerActor.containerData.capacity && containerActor.containerData.colorStack.size() == 1) {
                        return;
                    }
                    // With a source lifted, a tube in state 0 or 3 is a pour target. The lifted
                    // tube itself (state 1) clears the ready flag and falls through to click(),
                    // which is the same handling state 2 gets.
                    if (hasContainerReady) {
                        switch (containerActor.state) {
                            case 0:
                                pour(containerActor, finalI, containerActor.state);
                                break;
                            case 1:
                                hasContainerReady = false;
                                // falls through
                            case 2:
                                containerActor.click();
                                break;
                            case 3:
                                pour(containerActor, finalI, containerActor.state);
                                break;
                        }
                    } else {
                        // With nothing lifted, only a tube in state 0 can become the source.
                        if (containerActor.state == 0) {
                            hasContainerReady = true;
                            readyContiner = containerActor;
                            readyContinerID = finalI;
                            containerActor.click();
                        }
                    }
                }
            });
        }
        // The assist tube must exist before the next check, which reads its capacity from level 3
        // on.
        if (Model.level > 2) {
            initAssistContiner();
        }
        // The add button is greyed on levels 1 and 2 and once the assist tube reaches capacity 4.
        // The check short-circuits, so the null assist tube on levels 1 and 2 is never read.
        if (Model.level < 3 || assistContinerActor.containerData.capacity == 4) {
            add.setVisible(false);
            add_grey.setVisible(true);
        }
        // Cleared so that a later save and load treats this level as in progress.
        Model.isMainGameOver = false;
    }

    private void initAssistContiner() {
        // A fresh start builds the assist tube from a new Container(1). A resumed game takes the
        // last saved container, which saveGameState always writes last because the assist tube
        // sits in the last slot.
        if (Model.isMainGameOver) {
            assistContinerActor = new AssistContinerActor(new Container(1), 4);
        } else {
            isUseAddContainer = saveData.isUseAddContainer;
            assistContinerActor = new AssistContinerActor(saveData.containers.getLast(), 4);
        }
        containerActors[levelData.containerNum] = assistContinerActor;
        centerGroup.addActor(assistContinerActor);
        assistContinerActor.setPosition(positionList.get(levelData.containerNum).x, positionList.get(levelData.containerNum).y, Align.bottomLeft);
        assistContinerActor.initX = assistContinerActor.getX(Align.bottomLeft);
        assistContinerActor.initY = assistContinerActor.getY(Align.bottomLeft);
        // Starts from the fixed id 4 and is overwritten with the saved id when resuming.
        assistContinerActor.containerID = 4;
        if (!Model.isMainGameOver) {
            assistContinerActor.containerID = saveData.assistContainerID;
        }
        assistContinerActor.maxCapcity = 4;
        assistContinerActor.isUse = isUseAddContainer;
        assistContinerActor.initUI();
        assistContinerActor.setTouchable(Touchable.enabled);
        // Same enlarged, self-syncing hit area as the regular tubes, but its handler first checks
        // the lock.
        Actor containerClick = new Actor();
        containerClick.setSize(assistContinerActor.getScaleX() * 120f, assistContinerActor.getScaleY() * 392f + 84);
        containerClick.setPosition(assistContinerActor.getX() + 60f, assistContinerActor.getY() + 196 + 42, Align.center);
        centerGroup.addActor(containerClick);
        containerClick.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                containerClick.setTouchable(assistContinerActor.getTouchable());
                containerClick.setZIndex(assistContinerActor.getZIndex() + 1);
                return false;
            }
        });
        containerClick.addListener(new ContainerClickListener() {
            @Override
            public void touchDownEffect() {
                super.touchDownEffect();
                // While the assist tube is still locked, tapping it works like the add button: it
                // spends a stored tube or asks for a video.
                if (!isUseAddContainer) {
                    SoundPlayer.playButton();
                    MainGame.launcherListener.vibrate(GameData.uiClickVibrateTime);
                    addContainer();
                    return;
                }
                // The finished test uses maxCapcity rather than the current capacity, so a partly
                // grown tube is never treated as finished.
                if (assistContinerActor.containerData.height >= assistContinerActor.maxCapcity && assistContinerActor.containerData.colorStack.size() == 1) {
                    return;
                }
                if (hasContainerReady) {
                    switch (assistContinerActor.state) {
                        case 0:
                            pour(assistContinerActor, levelData.containerNum, assistContinerActor.state);
                            break;
                        case 1:
                            hasContainerReady = false;
                            // falls through
                        case 2:
                            assistContinerActor.click();
                            break;
                        case 3:
                            pour(assistContinerActor, levelData.containerNum, assistContinerActor.state);
                            break;
                    }
                } else {
                    if (assistContinerActor.state == 0) {
                        hasContainerReady = true;
                        readyContiner = assistContinerActor;
                        readyContinerID = levelData.containerNum;
                        assistContinerActor.click();
                    }
                }
            }
        });
    }


    /**
     * Handles a tap on a target while readyContiner is lifted; state is the target's state at the
     * tap. A pour happens when the target is empty, or when its top color matches the source's top
     * and it has room. Otherwise the source is dropped, and a state-0 target becomes the new
     * source. Every path ends with success().
     */
    private void pour(ContainerActor containerActor, int finalI, int state) {
        // An empty source cannot pour, so it is dropped back. A state-0 target takes over as the
        // source; any other target just clears the selection.
        if (readyContiner.containerData.height <= 0) {
            readyContiner.click();
            if (state == 0) {
                containerActor.click();
                readyContiner = containerActor;
                readyContinerID = finalI;
            } else {
                hasContainerReady = false;
            }
            return;
        }
        // && binds tighter than ||, so this reads: empty target, or (same top color and target not
        // full). An empty target is tested first, so peekLast on it is never reached.
        if (containerActor.containerData.colorStack.isEmpty() || readyContiner.containerData.colorStack.peekLast().color == containerActor.containerData.colorStack.peekLast().color && containerActor.containerData.height < containerActor.containerData.capacity) {
            // The tilt angle is worked out from the source's fill before the block leaves;
            // aimAngle below uses the fill after.
            float oldAimAngle = AngleUtil.getAimAngle(readyContiner.containerData.capacity, readyContiner.containerData.height);
            ColorBlock colorBlock = readyContiner.containerData.colorStack.removeLast();
            readyContiner.containerData.height -= colorBlock.size;
            // Room left in the target. Example: capacity 4 and height 2 give 2. A source block of
            // size 3 then leaves 1 behind in the source, and only 2 are poured.
            int blockAim = containerActor.containerData.capacity - containerActor.containerData.height;
            if (colorBlock.size > blockAim) {//假如ready容器里颜色块的size比倒入容器里的剩余空量大，则需要计算一个补充块值
                //1补充块值colorBlock
                int puls = colorBlock.size - blockAim;
                readyContiner.containerData.colorStack.addLast(new ColorBlock(colorBlock.color, puls, colorBlock.type));
                readyContiner.containerData.height += puls;
                colorBlock.size = blockAim;
            }
            //在计算倒出colorBlock之前计算一下等待时长
            lastBlockSizeWaitTime = GameData.getPourOutTime(colorBlock.size);

            //2颜色块colorBlock提前赋值
            pourSteps.addLast(new PourStep(readyContinerID, finalI, new ColorBlock(colorBlock.color, colorBlock.size, colorBlock.type)));
            // Angles are mirrored for targets right of the 1080-wide layout's center at 540, so
            // the source tilts toward the target.
            float aimAngle = AngleUtil.getAimAngle(readyContiner.containerData.capacity, readyContiner.containerData.height);
            boolean isLeft = containerActor.getX(Align.center) <= 540;
            if (!isLeft) {
                oldAimAngle = -oldAimAngle;
                aimAngle = -aimAngle;
            }
            // The pouring tube is drawn above the others while it moves over the target.
            readyContiner.toFront();
            float wavyShuHeight = containerActor.getWavyShuHeight();
            readyContiner.pourOut(colorBlock, isLeft, oldAimAngle, aimAngle, containerActor.getX(Align.center), wavyShuHeight, containerActor);
            containerActor.pourIn(colorBlock, centerGroup);
            // The target is set to state 3, so a tap on it during the pour goes to pour rather
            // than lifting it.
            containerActor.state = 3;
            hasContainerReady = false;
        } else {
            //倒入容器已满或者顶部不是一种颜色，则切换选择页面
            readyContiner.click();
            if (state == 0) {
                containerActor.click();
                readyContiner = containerActor;
                readyContinerID = finalI;
            } else {
                hasContainerReady = false;
            }
        }
        // Runs even when nothing was poured, so every tap handled here ends with a win check.
        success();
    }

    /**
     * Arms the add-tube hint for render when a level beyond the first five is in progress. Arming
     * also needs at least five pours, the hint not yet shown, the assist tube still locked and no
     * empty regular tube. The timer restarts on every call, so the hint needs five seconds without
     * a touch release.
     */
    private void checkGuide() {
        boolean hasEmptyContainer = false;
        // Stops at length − 1, so the assist slot, which may be null, is never read.
        for (int i = 0; i < containerActors.length - 1; i++) {
            if (containerActors[i].containerData.height <= 0) {
                hasEmptyContainer = true;
                break;
            }
        }
        if (!Model.isMainGameOver && !GameData.isShowLevelGuide_main && Model.level >= 6 && pourSteps.size() >= 5 && !isUseAddContainer && !hasEmptyContainer) {
            canGuide = true;
            waitGuideAniTime = 0;
        } else {
            canGuide = false;
            waitGuideAniTime = 0;
        }
    }

    /**
     * Compares z-indexes among the stage root's direct children only. It returns true when no
     * other root child has a higher index; for an actor inside a group, its index is within its
     * own parent.
     */
    public boolean isActorOnTop(Actor actor) {
        for (Actor otherActor : getStage().getActors()) {
            if (otherActor != actor && otherActor.getZIndex() > actor.getZIndex()) {
                return false;
            }
        }
        return true;
    }

    private boolean checkDie() {
        boolean hasDie = true;
        for (int from = 0; from < containerActors.length - 1; from++) {
            if (containerActors[from].containerData.height != 0
                    && !(containerActors[from].containerData.height == containerActors[from].containerData.capacity && containerActors[from].containerData.colorStack.size() == 1)) {
                //不是空的 而且没满
                for (int to = 0; to < containerActors.length - 1; to++) {
                    if (from != to) {
                        int blockAim = containerActors[to].containerData.capacity - containerActors[to].containerData.height;
                        if (containerActors[to].containerData.height <= 0
                                || !(containerActors[from].containerData.colorStack.getLast().color != containerActors[to].containerData.colorStack.getLast().color || blockAim < containerActors[from].containerData.colorStack.getLast().size)) {
                            //目标为空，或颜色相等且容量够//没有死
                            hasDie = false;
                            // 没die的话 退出
                            break;
                        }
                    }
                }
                if (assistContinerActor != null) {
                    if (assistContinerActor.isUse) {
                        //目标为空，或颜色相等且容量够//没有死
                        int blockAim = assistContinerActor.containerData.capacity - assistContinerActor.containerData.height;
                        if (assistContinerActor.containerData.height <= 0
                                || !(containerActors[from].containerData.colorStack.getLast().color != assistContinerActor.containerData.colorStack.getLast().color || blockAim < containerActors[from].containerData.colorStack.getLast().size)) {
                            hasDie = false;
                            // 没die的话 退出
                            break;
                        }
                    }
                }
            }
        }
        if (hasDie) {
            if (assistContinerActor != null) {
                if (assistContinerActor.isUse) {
                    if (!(assistContinerActor.containerData.height == 0) && !(assistContinerActor.containerData.capacity == assistContinerActor.maxCapcity && assistContinerActor.containerData.height == assistContinerActor.containerData.capacity && assistContinerActor.containerData.colorStack.size() == 1)) {
                        for (int to = 0; to < containerActors.length - 1; to++) {
                            int blockAim = containerActors[to].containerData.capacity - containerActors[to].containerData.height;
                            if (containerActors[to].containerData.height <= 0
                                    || !(assistContinerActor.containerData.colorStack.getLast().color != containerActors[to].containerData.colorStack.getLast().color || blockAim < assistContinerActor.containerData.colorStack.getLast().size)) {
                                hasDie = false;
                                // 没die的话 退出
                                break;
                            }
                        }
                    }
                }
            }
        }
        return hasDie;
    }

    private void initUI() {
        // The alternative HUD layout is chosen before the scene is parsed; later shows keep it,
        // since the field is not reset.
        if (ViewUtil.isChangeTopPosition) {
            TAG = "res/home_di.json";
        }
        homeGroup = CocosStartUtil.parseScene(TAG);
        getStage().addActor(homeGroup);
        bg = homeGroup.findActor("bg");
        // flushBg needs bg, so it runs only after bg is looked up.
        flushBg();
        ViewUtil.center_bg(bg);
        title = homeGroup.findActor("title");
        title.setText("Level " + Model.level);
        ViewUtil.top(title);

        set = homeGroup.findActor("set");
        set.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                SetDialog setDialog = new SetDialog();
                getStage().addActor(setDialog);
                ViewUtil.center_group(setDialog);
            }
        });
        ViewUtil.top(set);

        restart = homeGroup.findActor("restart");
        restart.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Full-screen ads on restart start after level 6.
                if (Model.level > 6) {
                    GameConfig.interstitialAim = "classic_restart";
                    MainGame.launcherListener.showFullScreenAd();
                }
                // Marks the next load as a restart so initGame logs a restart rather than a first
                // start, and win does not count a first-try win.
                GameData.levelIsRestart = true;
                // Counts finished tubes, meaning those full with one color block, for the restart
                // analytics event.
                int classic_tube_count = 0;
                for (ContainerActor containerActor : containerActors) {
                    if (containerActor != null && !(containerActor.containerData.height < containerActor.containerData.capacity || containerActor.containerData.colorStack.size() != 1)) {
                        classic_tube_count++;
                    }
                }
                MainGame.firebaseCounter.restart("classic", pourSteps.size(), classic_tube_count);
                restartGame();
            }
        });
        ViewUtil.top(restart);

        daily = homeGroup.findActor("daily");
        daily.findActor("dailyimg").setVisible(false);
        daily.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Input is blocked and the daily date rolled over before switching screens. hide
                // then saves this level's state.
                setScreenTouchable(false);
                flushDailyState();
                MainGame.instance.setScreen(new DailyScreen(MainGame.instance));
            }
        });
        ViewUtil.top(daily);
        BaseAnimation animation = new BaseAnimation(AssetsUtil.dailyEntrance);
        daily.addActor(animation);
        animation.setPosition(75, 80);
        animation.setSkin("default");
        // The entry animation changes once the player is past the fifth stage of today's daily
        // run.
        if (Model.dailySmallLevel > 5) {
            animation.setAnimation(0, "animation1", true);
        } else {
            animation.setAnimation(0, "animation2", true);
        }


        undo = homeGroup.findActor("undo");
        // Per-frame action that swaps between the remaining undo count and the play-video icon. It
        // is skipped while Model.isMainGameOver is set.
        undo.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (Model.isMainGameOver) {
                    return false;
                }
                if (Model.undos > 0) {
                    undo.findActor("play").setVisible(false);
                    undo.findActor("num").setVisible(true);
                    ((Label) undo.findActor("num")).setText(Model.undos + "");
                } else {
                    undo.findActor("play").setVisible(true);
                    undo.findActor("num").setVisible(false);
                }
                return false;
            }
        });
        undo.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                if (Model.undos > 0) {
                    // With no history, the tap returns before an undo is spent.
                    if (pourSteps.isEmpty()) {
                        return;
                    }
                    Model.undos--;
                    MainGame.firebaseCounter.item_used("classic", "undo");
                    MainGame.firebaseCounter.logEvent("classic_undo_used", Model.level + "");
                    undoStep();
                } else {
                    // With no undos left, a rewarded video is requested; the aim tag tells the ad
                    // callback what to grant.
                    GameConfig.videoAim = "undo_level";
                    MainGame.launcherListener.showVideoAds();
                }
            }
        });
        add = homeGroup.findActor("add");
        add.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (Model.isMainGameOver) {
                    return false;
                }
                if (Model.addContainers > 0) {
                    add.findActor("play").setVisible(false);
                    add.findActor("num").setVisible(true);
                    ((Label) add.findActor("num")).setText(Model.addContainers + "");
                } else {
                    add.findActor("play").setVisible(true);
                    add.findActor("num").setVisible(false);
                }
                return false;
            }
        });
        // The add button, the locked assist tube's tap and the debug paths all go through
        // addContainer.
        add.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                addContainer();
            }
        });
        // The hint's z-index of 1 places it just above the add button's first child.
        addTips = new BaseAnimation((AssetsUtil.loadAnimationAndReturn("animation/shiguantishi.json")));
        add.addActor(addTips);
        addTips.setPosition(94.f, 94f);
        addTips.setZIndex(1);
        add_grey = homeGroup.findActor("grey_add");
        add_grey.setVisible(false);
        // Unlike the add and undo counters, this one updates even while Model.isMainGameOver is
        // set.
        add_grey.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (Model.addContainers > 0) {
                    add_grey.findActor("play").setVisible(false);
                    add_grey.findActor("num").setVisible(true);
                    ((Label) add_grey.findActor("num")).setText(Model.addContainers + "");
                } else {
                    add_grey.findActor("play").setVisible(true);
                    add_grey.findActor("num").setVisible(false);
                }
                return false;
            }
        });
        ViewUtil.top(undo);
        ViewUtil.top(add);
        ViewUtil.top(add_grey);
    }

    /**
     * bgID is zero-based and the files are one-based: id 0 loads bg/bg1.png.
     */
    public void flushBg() {
        if (bg != null) {
            bg.setDrawable(new TextureRegionDrawable(AssetsUtil.loadImageAndReturn("bg/bg" + (Model.bgID + 1) + ".png")));
        }
    }

    /**
     * Only the first background (bgID 0) gets a glow overlay and two looping animations, layered
     * just above bg. Any other id removes those actors if they exist.
     */
    public void initBgAni() {
        if (Model.bgID == 0) {
            bg_guang = new Image(AssetsUtil.loadImageAndReturn("bg/bg1_guang.png"));
            bg_guang.setSize(ViewUtil.width, ViewUtil.height);
            homeGroup.addActor(bg_guang);
            bg_guang.setZIndex(bg.getZIndex() + 1);
            bgAniUp = new BaseAnimation(AssetsUtil.bgAniUp);
            bgAniUp.setSkin("default");
            bgAniUp.setAnimation(0, "animation", true);
            bgAniUp.setPosition(ViewUtil.width / 2f, ViewUtil.height - 960f);
            homeGroup.addActor(bgAniUp);
            bgAniUp.setZIndex(bg_guang.getZIndex() + 1);
            bgAniDown = new BaseAnimation(AssetsUtil.bgAniDown);
            bgAniDown.setSkin("default");
            bgAniDown.setAnimation(0, "animation", true);
            bgAniDown.setPosition(ViewUtil.width / 2f, 840f);
            homeGroup.addActor(bgAniDown);
            bgAniDown.setZIndex(bg_guang.getZIndex() + 1);
        } else {
            if (bg_guang != null) {
                bg_guang.remove();
            }
            if (bgAniUp != null) {
                bgAniUp.remove();
            }
            if (bgAniDown != null) {
                bgAniDown.remove();
            }
        }
    }

    /**
     * childrenOnly lets the HUD buttons receive touches without homeGroup itself taking them.
     * centerGroup is switched alongside so the tubes lock and unlock together with the HUD.
     */
    private void setScreenTouchable(boolean isTouch) {
        if (isTouch) {
            homeGroup.setTouchable(Touchable.childrenOnly);
            centerGroup.setTouchable(Touchable.enabled);
        } else {
            homeGroup.setTouchable(Touchable.disabled);
            centerGroup.setTouchable(Touchable.disabled);
        }
    }

    /**
     * Compares today's yyyy-MM-dd date with the stored one. On a new date the daily level advances
     * by exactly one and its stage resets to 1, however many days have passed. It then refreshes
     * the date text shown on the daily screen.
     */
    private void flushDailyState() {
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpleDateFormat.format(now);
        if (Model.dailyDate.equals("")) {
            Model.dailyDate = date;
        } else if (!Model.dailyDate.equals(date)) {
            Model.dailyDate = date;
            Model.dailyLevel++;
            Model.dailySmallLevel = 1;
            GameData.dailyIsRestart = false;
        }
        GameConfig.dailyShowDate = getDateText();
    }

    /**
     * English month abbreviation plus a two-digit day, for example "Mar 05".
     */
    private String getDateText() {
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
        Date now = new Date();
        String month = monthFormat.format(now);

        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        String day = dayFormat.format(now);
        return month + " " + day;
    }

    /**
     * Armed by checkGuide and consumed by render, which counts waitGuideAniTime up to 5 seconds.
     */
    boolean canGuide = false;
    float waitGuideAniTime = 0f;

    /**
     * Reloads the level named by Model.level from scratch. It is used both to retry the current
     * level and, after Model.level changes, to move on.
     */
    public void restartGame() {
        hasContainerReady = false;
        title.setText("Level " + Model.level);
        restart.clearActions();
        restart.setScale(1);
        setScreenTouchable(true);
        pourSteps = new LinkedList<>();
        isUseAddContainer = false;
        // Forces initGame to read the level file instead of the save, since the save still holds
        // the old board.
        Model.isMainGameOver = true;
        initGame();
        initContainerIn(true);
        // Overrides the greying that initGame applied; initGuide then hides the add button again
        // on levels 1 and 2.
        add_grey.setVisible(false);
        add.setVisible(true);
        initGuide();
    }


    /**
     * Levels 1 and 2 have no assist tube, so the call does nothing there. Otherwise it spends a
     * stored tube, or requests a rewarded video tagged for granting one.
     */
    private void addContainer() {
        if (Model.level <= 2) {
            return;
        }
        if (Model.addContainers > 0) {
            Model.addContainers--;
            addContainerSuccess();
        } else {
            GameConfig.videoAim = "addContainer_level";
            MainGame.launcherListener.showVideoAds();
        }
    }

    /**
     * The first call unlocks the assist tube; later calls grow its capacity by one up to
     * maxCapcity. Any lifted source is dropped and moving tubes are reset first, so nothing is
     * mid-pour while the tube changes.
     */
    public void addContainerSuccess() {
        MainGame.firebaseCounter.item_used("classic", "tube");
        // Counts finished tubes, meaning those full with one color block, for the tube-used
        // analytics event.
        int classic_tube_count = 0;
        for (ContainerActor containerActor : containerActors) {
            if (containerActor != null && !(containerActor.containerData.height < containerActor.containerData.capacity || containerActor.containerData.colorStack.size() != 1)) {
                classic_tube_count++;
            }
        }
        MainGame.firebaseCounter.classic_tube_used(Model.level + "", pourSteps.size(), classic_tube_count);

        if (hasContainerReady) {
            hasContainerReady = false;
        }
        // This loop has no null check; it is reached only from level 3 on, when the assist slot is
        // filled.
        for (int i = 0; i < containerActors.length; i++) {
            if (containerActors[i].state != 0) {
                containerActors[i].clearActions();
                containerActors[i].reset();
                containerActors[i].initUI();
            }
        }
        if (isUseAddContainer) {
            if (assistContinerActor.containerData.capacity < assistContinerActor.maxCapcity) {
                assistContinerActor.containerData.capacity++;
                // The liquid area grows 80 units per capacity step: capacity 3 gives 240.
                assistContinerActor.liquidHeight = assistContinerActor.containerData.capacity * 80;
                // The id moves to the next tube art with each step. On reaching maxCapcity it is
                // replaced by the id for that size, so the fixed maximum of 4 gives id 1.
                assistContinerActor.containerID++;
                if (assistContinerActor.containerData.capacity >= assistContinerActor.maxCapcity) {
                    switch (assistContinerActor.maxCapcity) {
                        case 3:
                            assistContinerActor.containerID = 0;
                            break;
                        case 4:
                            assistContinerActor.containerID = 1;
                            break;
                        case 6:
                            assistContinerActor.containerID = 2;
                            break;
                        case 8:
                            assistContinerActor.containerID = 3;
                            break;
                    }
                }
                assistContinerActor.initAnimation();
                assistContinerActor.initUI();
            }

        } else {
            // Unlocking fades out the lock overlays and shows the tube body; capacity is unchanged
            // by this call.
            isUseAddContainer = true;
            assistContinerActor.isUse = true;
            assistContinerActor.transparentBg.addAction(Actions.fadeOut(0.1f));
            assistContinerActor.addBg.addAction(Actions.fadeOut(0.1f));
            assistContinerActor.addNum.addAction(Actions.fadeOut(0.1f));
            assistContinerActor.bg.setVisible(true);
        }
        // Greys the add button once the tube reaches capacity 4, so no more tubes can be added
        // this level.
        if (Model.level < 3 || assistContinerActor.containerData.capacity == 4) {
            add.setVisible(false);
            add_grey.setVisible(true);
        }
    }

    /**
     * Reverses the newest PourStep. It drops any lifted source and settles moving tubes first, so
     * both tubes are at rest before their data changes.
     */
    private void undoStep() {
        if (hasContainerReady) {
            readyContiner.click();
            hasContainerReady = false;
        }
        for (int i = 0; i < containerActors.length; i++) {
            if (containerActors[i].state != 0) {
                containerActors[i].clearActions();
                containerActors[i].reset();
                containerActors[i].initUI();
            }
        }
        if (pourSteps.isEmpty()) {
            return;
        }
        PourStep step = pourSteps.removeLast();
        // If the source's top block has the same color, the undone amount merges into it;
        // otherwise the saved block is pushed back. That block object becomes part of the board
        // from here on.
        if (containerActors[step.from].containerData.height > 0 && containerActors[step.from].containerData.colorStack.getLast().color == step.colorBlock.color) {
            containerActors[step.from].containerData.colorStack.getLast().size += step.colorBlock.size;
        } else {
            containerActors[step.from].containerData.colorStack.addLast(step.colorBlock);
        }
        containerActors[step.from].containerData.height += step.colorBlock.size;
        containerActors[step.from].reset();
        containerActors[step.from].initUI();
        // The target's top block shrinks if it is larger than the undone amount, or is removed if
        // equal. Example: moving 2 back from a top block of 3 leaves 1, while a top block of 2 is
        // removed.
        if (containerActors[step.to].containerData.height > 0 && containerActors[step.to].containerData.colorStack.getLast().size > step.colorBlock.size) {
            containerActors[step.to].containerData.colorStack.getLast().size -= step.colorBlock.size;
        } else {
            containerActors[step.to].containerData.colorStack.removeLast();
        }
        containerActors[step.to].containerData.height -= step.colorBlock.size;
        containerActors[step.to].reset();
        containerActors[step.to].initUI();
    }

    /**
     * The level is won when every regular tube is empty or full of one color. An unlocked assist
     * tube must also be empty or, at its maximum capacity, full of one color. Returns the result
     * and triggers win when true.
     */
    public boolean success() {
        // The loop stops before the last slot, which holds the assist tube or null; the assist
        // tube is checked separately below.
        boolean isSucceed = true;
        for (int i = 0; i < containerActors.length - 1; i++) {
            if (!(containerActors[i].containerData.height == 0 || (containerActors[i].containerData.height == containerActors[i].containerData.capacity && containerActors[i].containerData.colorStack.size() == 1))) {
                isSucceed = false;
                break;
            }
        }
        if (assistContinerActor != null) {
            if (assistContinerActor.isUse) {
                if (!(assistContinerActor.containerData.height == 0) && !(assistContinerActor.containerData.capacity == assistContinerActor.maxCapcity && assistContinerActor.containerData.height == assistContinerActor.containerData.capacity && assistContinerActor.containerData.colorStack.size() == 1)) {
                    isSucceed = false;
                }
            }
        }
        if (isSucceed) {
            win();
        }
        return isSucceed;
    }

    /**
     * Logs the finish, grants rewards, advances and stores the level, then locks input and opens
     * the win dialog after a delay.
     */
    private void win() {
        MainGame.firebaseCounter.level_exit("classic", "theme_bg" + (Model.bgID + 1), "theme_bottle" + (Model.containerID + 1), "theme_color" + (Model.colorID + 1), "finish");
        MainGame.firebaseCounter.logEvent("classic_finish", Model.level + "");

        // Level 6 and every eighth level after it (14, 22, 30…) grant one extra tube and five
        // undos.
        if (Model.level == 6 || (Model.level > 6 && (Model.level - 6) % 8 == 0)) {
            Model.addContainers++;
            Model.undos += 5;
        }
        // Every sixteenth level grants 200 coins.
        if (Model.level % 16 == 0) {
            Model.coin += 200;
        }
        // The level number advances before the dialog appears, so anything reading Model.level
        // from here on sees the next level.
        Model.level++;
        Model.allLevelComplete++;
        Model.levelComplete++;
        // A level won without any restart counts as a first-try win.
        if (!GameData.levelIsRestart) {
            Model.firstTryWin++;
        }
        GameData.levelIsRestart = false;
        // Set before Model.write, so the stored state starts the next level fresh instead of
        // resuming this finished one.
        Model.isMainGameOver = true;
        Model.write();
        setScreenTouchable(false);
        // Delayed on the stage rather than on homeGroup, so it still runs while homeGroup is
        // untouchable. Ads after the win start after level 6.
        getStage().addAction(Actions.sequence(Actions.delay(lastBlockSizeWaitTime + 1.5f), Actions.run(() -> {
            if (Model.level > 6) {
                GameConfig.interstitialAim = "classic_level";
                MainGame.launcherListener.showFullScreenAd();
            }
            WinNewDialog newDialog = new WinNewDialog();
            getStage().addActor(newDialog);
            ViewUtil.center_group(newDialog);

        })));
    }

    /**
     * Writes the board, pour history, assist-tube unlock and art id to the local file
     * mainGameContinue. initGame reads it back through loadGameState.
     */
    public void saveGameState() {
        saveData = new LevelData();
        // Slots are written in index order and null slots are skipped, so on level 3 and later the
        // assist tube is the last saved container.
        for (int i = 0; i < containerActors.length; i++) {
            if (containerActors[i] != null) {
                Container container = containerActors[i].containerData.clone();
                // a block still being animated is saved as a still block
                if (containerActors[i].containerData.height > 0 && containerActors[i].containerData.colorStack.getLast().type == 1) {
                    container.colorStack.getLast().type = 0;
                }
                saveData.containers.addLast(container);
            }
        }
        saveData.id = levelData.id;
        saveData.containerNum = levelData.containerNum;
        saveData.isUseAddContainer = isUseAddContainer;
        if (assistContinerActor != null) {
            saveData.assistContainerID = assistContinerActor.containerID;
        }
        // The live pour list is stored on saveData; loadGameState restores a clone of it.
        saveData.pourSteps = pourSteps;
        saveData.levelVersion = GameConfig.levelVersion;
        FileHandle fileHandle = Gdx.files.local("mainGameContinue");
        Json json = new Json(JsonWriter.OutputType.json);
        json.toJson(saveData, fileHandle);
    }

    public void loadGameState() throws Exception {
        Json json = new Json(JsonWriter.OutputType.json);
        saveData = json.fromJson(LevelData.class, Gdx.files.local("mainGameContinue"));
        // A save from another level is rejected; initGame catches the exception and starts fresh.
        if (!saveData.id.equals(levelData.id)) {
            throw new Exception("saveData.id not equals levelData.id. saveData.id is " + saveData.id + "");
        }
        // A save written under a different level-data version is rejected the same way.
        if (!saveData.levelVersion.equals(GameConfig.levelVersion)) {
            throw new Exception("saveData.levelVersion not equals levelData.levelVersion. saveData.levelVersion is " + saveData.levelVersion + "");
        }
        // Restored only after the checks: a rejected save keeps none of its history.
        pourSteps = (LinkedList<PourStep>) saveData.pourSteps.clone();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // The timer counts only while no dialog is showing. After more than 5 s the hint plays
        // once, then again after its own length plus 0.5 s.
        if (canGuide) {
            if (!GameData.isShowingDiaLog) {
                waitGuideAniTime += delta;
            }
            if (waitGuideAniTime > 5) {
                addTips.setSkin("default");
                addTips.setAnimation(0, "animation", false);
                addTips.addAction(Actions.sequence(Actions.delay(addTips.getAnimationDuration("animation") + 0.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        addTips.setAnimation(0, "animation", false);
                    }
                })));
                waitGuideAniTime = 0;
                canGuide = false;
                // Marks the hint as shown, so checkGuide will not arm it again.
                GameData.isShowLevelGuide_main = true;
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Both onPause and hide save, so progress survives the app going to the background and leaving
     * this screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveGameState();
    }

    @Override
    public void hide() {
        super.hide();
        saveGameState();
    }


    /**
     * The flag is set before the dialog is created.
     */
    public void showRate() {
        GameData.isShowRate = true;
        RateDialog rateDialog = new RateDialog();
        getStage().addActor(rateDialog);
        ViewUtil.center_group(rateDialog);
    }

    /**
     * Hides the win dialog's content while the gem dialog is shown, so WinNewDialog.instance must
     * exist when this is called.
     */
    public void showCollectGem() {
        CollectGemDialog collectGemDialog = new CollectGemDialog();
        getStage().addActor(collectGemDialog);
        ViewUtil.center_group(collectGemDialog);
        WinNewDialog.instance.group.setVisible(false);
    }

    public void showCollectGift() {
        CollectGiftDialog dialog = new CollectGiftDialog();
        getStage().addActor(dialog);
        ViewUtil.center_group(dialog);
    }
}
