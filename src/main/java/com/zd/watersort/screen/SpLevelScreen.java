/*
 * Runs one bonus (special) water-sort level on a libGDX stage: it builds the HUD from a parsed
 * layout, loads a level file or a saved game into tube actors, and turns taps on those tubes into
 * pours. A pour moves the source's top block onto the target, records a PourStep for undo, starts
 * the tube animations, then checks for a win. The regular tubes and the extra "assist" tube share
 * one array, with the assist tube always in the last slot, and the save and restore code depends
 * on that order. Model.isSpGameOver picks between a fresh layout and resuming from the local save,
 * and initGame clears it at the end. State is written to disk whenever the screen pauses or hides.
 */
package com.zd.watersort.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.zd.watersort.GameConfig;
import com.zd.watersort.MainGame;
import com.zd.watersort.actor.DeBugGroup;
import com.zd.watersort.actor.SpAssistContinerActor;
import com.zd.watersort.actor.SpContainerActor;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseParticle;
import com.zd.watersort.base.BaseScreen;
import com.zd.watersort.bean.ColorBlock;
import com.zd.watersort.bean.Container;
import com.zd.watersort.bean.LevelData;
import com.zd.watersort.bean.PourStep;
import com.zd.watersort.bean.SpLevelPosition;
import com.zd.watersort.dialog.BonusSkipDialog;
import com.zd.watersort.dialog.WinDialog;
import com.zd.watersort.util.AngleUtil;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.CocosStartUtil;
import com.zd.watersort.util.ContainerClickListener;
import com.zd.watersort.util.GameData;
import com.zd.watersort.util.LClickListener;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.MyRandom;
import com.zd.watersort.util.SoundPlayer;
import com.zd.watersort.util.ViewUtil;

import java.util.HashMap;
import java.util.LinkedList;

public class SpLevelScreen extends BaseScreen {
    /**
     * Sized levelData.containerNum + 1: the regular tubes come first, by level order, and the
     * assist tube is last. Loops that judge the puzzle stop one short of the end, and
     * saveGameState relies on the assist tube being written last.
     */
    public SpContainerActor[] containerActors;//关卡
    public SpAssistContinerActor assistContinerActor;//辅助瓶
    /**
     * Layout file that initUI parses into homeGroup. It switches to the alternate layout when
     * ViewUtil.isChangeTopPosition is set.
     */
    private String TAG = "res/special.json";
    private Group homeGroup;
    private Image bg;
    public BaseAnimation bgAniUp;
    public BaseAnimation bgAniDown;
    private Label title;
    private Image home;
    private Image restart;
    private Group undo;
    private Group add;
    private Group add_grey;
    public LevelData levelData;//关卡数据
    /**
     * One entry per completed pour, oldest first. undoStep pops from the end, and the list is
     * saved and restored with the game state.
     */
    public LinkedList<PourStep> pourSteps;
    public LevelData saveData;//上次游戏数据
    public Group centerGroup;//中心分组
    //是否准备完毕目标容器
    public boolean hasContainerReady;
    //准备完毕是哪个容器 根据容器序列 从容器里拿
    public SpContainerActor readyContiner;
    /**
     * Index of readyContiner in containerActors. It is recorded as the source index of the next
     * PourStep.
     */
    public int readyContinerID;
    public static SpLevelScreen instance;
    /**
     * False until the player first unlocks the assist tube. After that, the assist tube accepts
     * pours, and further add-tube uses grow its capacity instead.
     */
    public boolean isUseAddContainer;
    private BaseAnimation addTips;
    // static: the tube actors also read it while SpShowScreen previews a level
    public static HashMap<Integer, Integer> colorCompleteNumMap;
    SpLevelPosition spLevelPosition;
    boolean positionChange = false;
    /**
     * Pour-out duration of the most recent pour, from GameData.getPourOutTimeSP. win() waits this
     * long plus 1.5 s before its celebration, so the last pour can finish. It starts at 1 s if no
     * pour has happened yet.
     */
    float lastBlockSizeWaitTime = 1f;
    /**
     * Set by checkGuide. While it is true, render counts time toward showing the add-tube hint.
     */
    boolean canGuide = false;
    float waitGuideAniTime = 0;
    /**
     * Publishes this screen through the static instance field, so the most recently constructed
     * screen is the one reachable there.
     */
    public SpLevelScreen(MainGame mainGame) {
        super(mainGame);
        instance = this;
    }
    @Override
    public void show() {
        super.show();
        // The history must exist before initGame, which may replace it with the restored one.
        // initUI must also run first, because initGame toggles the add and grey-add buttons it
        // finds, and initContainerIn animates the tubes that initGame creates.
        pourSteps = new LinkedList<PourStep>();
        initUI();
        initGame();
        initContainerIn();
        addKeyUp();

        //debug
        if (GameConfig.isDeBug) {
            DeBugGroup deBugGroup = new DeBugGroup();
            // An action whose act returns false is never removed, so the debug label's level
            // updates every frame.
            deBugGroup.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    if (levelData != null) {
                        deBugGroup.level = levelData.id;
                    }
                    return false;
                }
            });
            homeGroup.addActor(deBugGroup);
            deBugGroup.setPosition(540, 1500, Align.center);
            ViewUtil.center(deBugGroup);
            // Debug shortcut: each tap skips to the next bonus level as a fresh, non-restart
            // start.
            deBugGroup.addListener(new LClickListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    Model.splevel += 1;
                    GameData.splevelIsRestart=false;
                    restartGame();
                }
            });
        }
    }

    private void addKeyUp() {
        // Catches the Android back key so the platform does not close the app on it.
        Gdx.input.setCatchBackKey(true);
        getStage().addListener(new ClickListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                // F1 and BACK always pass through unhandled, and no key is handled unless debug
                // mode is on. Debug keycode 244 forces a win, 245 skips one level, and 246 jumps
                // to level 201.
                if (keycode == Input.Keys.F1 || keycode == Input.Keys.BACK || !GameConfig.isDeBug) return false;
                if (keycode == 244) {
                    win();
                }
                if (keycode == 245) {
                    Model.splevel += 1;
                    GameData.splevelIsRestart=false;
                    restartGame();
                }
                if (keycode == 246) {
                    Model.splevel = 201;
                    GameData.splevelIsRestart=false;
                    restartGame();
                }
                return super.keyUp(event, keycode);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Every touch release on the stage re-checks whether the add-tube hint should be
                // armed.
                if (GameConfig.guideVersion){
                    checkGuide();
                }
            }
        });
    }

    private void initGame() {
        // On a restart, the previous level's tubes and hit areas are dropped together with their
        // group before a new group is built.
        if (centerGroup != null) {
            centerGroup.remove();
            centerGroup.clear();
        }
        centerGroup = new Group();
        getStage().addActor(centerGroup);
        ViewUtil.center_group(centerGroup);
        Json json = new Json(JsonWriter.OutputType.json);

        String levelPath="";
        // Levels up to 200 load their own file. Past 200 the files repeat from 4 to 200: splevel
        // 201 gives (0 % 197) + 4 = 4, splevel 397 gives 196 + 4 = 200, and splevel 398 wraps back
        // to 4.
        if (Model.splevel<=200){
            levelPath=Model.splevel+"";
        }else {
            levelPath=((Model.splevel-201)%197+4)+"";
        }
        levelData = json.fromJson(LevelData.class, Gdx.files.internal("spLevel/" + levelPath));
        //统计每种颜色的总量
        initColorCompleteNum();

        //游戏信息
        spLevelPosition = AssetsUtil.spLevelPositions.get(levelData.type - 1);
        // The extra slot at index containerNum is filled by initAssistContiner.
        containerActors = new SpContainerActor[levelData.containerNum + 1];
        LinkedList<Container> containers;
        // A fresh start uses the level file's tubes. Otherwise the saved tubes are used, and any
        // load failure, such as a save for another level id or level version, falls back to a
        // fresh start with fresh-start analytics.
        if (Model.isSpGameOver){//新一关
            GameData.isShowLevelGuide_special=false;
            containers=levelData.containers;
            MainGame.firebaseCounter.level_start("bonus","theme_bg"+(Model.bgID+1),"theme_bottle"+(Model.containerID+1),"theme_color"+(Model.colorID+1),GameData.splevelIsRestart?"enter":"first");
            if (!GameData.splevelIsRestart){
                MainGame.firebaseCounter.logEvent("bonus_start",""+Model.splevel);
            }else {
                int successNum = 0;
                for (SpContainerActor spContainerActor : containerActors) {
                    if (spContainerActor == null) {
                        continue;
                    }
                    if (spContainerActor.containerData.height >= spContainerActor.containerData.capacity && spContainerActor.containerData.colorStack.size() == 1) {
                        successNum++;
                    }
                }
                MainGame.firebaseCounter.bonus_restart(""+Model.splevel,pourSteps.size(),successNum);
            }
        }else {
            try{
                loadGameState();
                containers=saveData.containers;
            }catch (Exception e){
                //continue数据错误
                e.printStackTrace();
                Model.isSpGameOver=true;
                containers=levelData.containers;
                MainGame.firebaseCounter.level_start("bonus","theme_bg"+(Model.bgID+1),"theme_bottle"+(Model.containerID+1),"theme_color"+(Model.colorID+1),GameData.splevelIsRestart?"enter":"first");
                MainGame.firebaseCounter.logEvent("bonus_start",""+Model.splevel);
            }
        }
        // Layouts that mix capacity-3 and capacity-8 tubes get a vertical adjustment for their
        // short tubes, controlled by positionChange.
        boolean isHas3 = false;
        boolean isHas8 = false;
        for (int i = 0; i < levelData.containerNum; i++) {
            if (containers.get(i).capacity == 3) {
                isHas3 = true;
            }
            if (containers.get(i).capacity == 8) {
                isHas8 = true;
            }
        }
        positionChange = isHas3 && isHas8;
        for (int i = 0; i < levelData.containerNum; i++)//增加容器 最后一个为辅助瓶
        {
            SpContainerActor containerActor = new SpContainerActor(containers.get(i));
            containerActors[i] = containerActor;
            centerGroup.addActor(containerActor);
            float disY = 0;
            if (positionChange) {
                // The values 732 and 307 are the tube heights that initAssistContiner's switch
                // uses for capacities 8 and 3. The shift is half the extra height that scaling
                // adds to the tall tube over the short one: with amplificationRatio 1.2, (0.2*732
                // - 0.2*307)/2 = 42.5.
                disY = ((ViewUtil.amplificationRatio - 1) * 732 - (ViewUtil.amplificationRatio - 1) * 307) / 2;
            }
            float containerY = spLevelPosition.position.get(i).y;
            // Only capacity-3 tubes move: those placed above y 800 shift up by disY and the rest
            // shift down, which pushes the short tubes apart vertically.
            if (containers.get(i).capacity == 3) {
                if (containerY > 800) {
                    containerY = containerY + disY;
                } else {
                    containerY = containerY - disY;
                }
            }
            containerActor.setPosition(spLevelPosition.position.get(i).x,
                    containerY, Align.bottomLeft);
            containerActor.initX = containerActor.getX(Align.bottomLeft);
            containerActor.initY = containerActor.getY(Align.bottomLeft);

            containerActor.setTouchable(Touchable.enabled);
            // A separate invisible actor takes the touches. It is 120 scaled units wide and 84
            // units taller than the scaled tube, and it is centred 60 right of the tube's x and 42
            // above its mid-height.
            Actor containerClick = new Actor();
            containerClick.setSize(120 * containerActor.getScaleX(), 84 + containerActor.getHeight() * containerActor.getScaleY());
            containerClick.setPosition(containerActor.getX() + 60, containerActor.getY() + containerActor.getHeight() / 2 + 42, Align.center);
            centerGroup.addActor(containerClick);
            // Every frame, the hit area copies the tube's touchability and stays just above it in
            // z-order. The tube's entry animation and later state changes therefore enable and
            // disable input for it.
            containerClick.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    containerClick.setTouchable(containerActor.getTouchable());
                    containerClick.setZIndex(containerActor.getZIndex() + 1);
                    return false;
                }
            });
            int finalI = i;
            containerClick.addListener(new ContainerClickListener() {
                @Override
                public void touchDownEffect() {
                    super.touchDownEffect();
                    // A tube that is full with one block holding the whole amount of that colour
                    // in the level is finished and ignores taps. For example, with a colour total
                    // of 4, a capacity-4 tube holding a single block of 4 is locked.
                    if (containerActor.containerData.height >= containerActor.containerData.capacity && containerActor.containerData.colorStack.size() == 1) {
                        if (colorCompleteNumMap.get(containerActor.containerData.colorStack.getLast().color) == containerActor.containerData.colorStack.getLast().size) {
                            return;
                        }
                    }
                    // With a source selected, a state-0 or state-3 target attempts a pour. State 1
                    // clears the selection flag and then falls through to click(), as state 2
                    // does. Without a selection, only a state-0 tube can become the source.
                    if (hasContainerReady) {
                        switch (containerActor.state) {
                            case 0:
                                pour(containerActor, finalI, containerActor.state);
                                break;
                            case 1:
                                hasContainerReady = false;
                            case 2:
                                containerActor.click();
                                break;
                            case 3:
                                pour(containerActor, finalI, containerActor.state);
                                break;
                            default:
                                break;
                        }
                    } else {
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
        //添加辅助瓶
        initAssistContiner();

        // A resumed game may already have the assist tube at full size, so the add button is
        // swapped for its grey version.
        if (assistContinerActor.containerData.capacity == assistContinerActor.maxCapcity) {
            add.setVisible(false);
            add_grey.setVisible(true);
        }
        // This must come after initAssistContiner, which still reads the flag to decide between a
        // fresh assist tube and the saved one.
        Model.isSpGameOver = false;
    }

    /**
     * Sums each colour's block sizes over the level file's tubes. The file is used even when
     * resuming, because pours only move amounts and never change a colour's total.
     */
    private void initColorCompleteNum() {
        colorCompleteNumMap = new HashMap<>();
        for (Container container : levelData.containers) {
            for (ColorBlock colorBlock : container.colorStack) {
                if (colorCompleteNumMap.containsKey(colorBlock.color)) {
                    colorCompleteNumMap.put(colorBlock.color, colorCompleteNumMap.get(colorBlock.color) + colorBlock.size);
                } else {
                    colorCompleteNumMap.put(colorBlock.color, colorBlock.size);
                }
            }
        }
    }

    private void initAssistContiner() {
        // A fresh game starts the assist tube at capacity 1. A resumed one takes the last saved
        // container, which saveGameState wrote from the last array slot.
        if (Model.isSpGameOver){
            assistContinerActor = new SpAssistContinerActor(new Container(1), spLevelPosition.assistType);//new Container(1)表示辅助瓶初始化容量为1
        }else {
            isUseAddContainer=saveData.isUseAddContainer;
            assistContinerActor = new SpAssistContinerActor(saveData.containers.getLast(), spLevelPosition.assistType);//saveData.containers.getLast()看作辅助瓶
        }
        containerActors[levelData.containerNum] = assistContinerActor;
        centerGroup.addActor(assistContinerActor);
        float disY = 0;
        if (positionChange) {
            disY = ((ViewUtil.amplificationRatio - 1) * 732 - (ViewUtil.amplificationRatio - 1) * 307) / 2;
        }
        float containerY = spLevelPosition.assistPosition.y;
        // Same up/down split as the regular capacity-3 tubes, applied when the assist tube's type
        // is 3.
        if (spLevelPosition.assistType == 3) {
            if (containerY > 800) {
                containerY = containerY + disY;
            } else {
                containerY = containerY - disY;
            }
        }
        assistContinerActor.setPosition(spLevelPosition.assistPosition.x, containerY, Align.bottomLeft);
        assistContinerActor.initX = assistContinerActor.getX(Align.bottomLeft);
        assistContinerActor.initY = assistContinerActor.getY(Align.bottomLeft);
        // A fresh tube starts with id 4. A resumed game restores the id that addContainerSuccess
        // last set.
        assistContinerActor.containerID = 4;
        if (!Model.isSpGameOver){
            assistContinerActor.containerID=saveData.assistContainerID;
        }
        assistContinerActor.maxCapcity = spLevelPosition.assistType;
        assistContinerActor.isUse=isUseAddContainer;
        assistContinerActor.initUI();

        assistContinerActor.setTouchable(Touchable.enabled);
        // The scaled actor height is not used here, so the hit area is sized from a fixed height
        // per maximum capacity; 307 is also the fallback for any other capacity.
        float continerHeight = 307;
        switch (assistContinerActor.maxCapcity) {
            case 3:
                continerHeight = 307;
                break;
            case 4:
                continerHeight = 307;
                break;
            case 6:
                continerHeight = 554;
                break;
            case 8:
                continerHeight = 732;
                break;
        }

        Actor assistClick = new Actor();
        assistClick.setSize(120 * assistContinerActor.getScaleX(), 84 + continerHeight * assistContinerActor.getScaleY());
        assistClick.setPosition(assistContinerActor.getX() + 60, assistContinerActor.getY() + continerHeight / 2 + 42, Align.center);
        centerGroup.addActor(assistClick);
        assistClick.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                assistClick.setTouchable(assistContinerActor.getTouchable());
                assistClick.setZIndex(assistContinerActor.getZIndex() + 1);
                return false;
            }
        });
        assistClick.addListener(new ContainerClickListener() {
            @Override
            public void touchDownEffect() {
                super.touchDownEffect();

                // Until it is unlocked, tapping the assist tube acts like the add button. After
                // that it follows the same lock and selection rules as the regular tubes, using
                // the last array index.
                if (!isUseAddContainer) {
                    SoundPlayer.playButton();
                    MainGame.launcherListener.vibrate(GameData.uiClickVibrateTime);
                    addContainer();
                } else {
                    if (assistContinerActor.containerData.height >= assistContinerActor.maxCapcity && assistContinerActor.containerData.colorStack.size() == 1) {
                        if (colorCompleteNumMap.get(assistContinerActor.containerData.colorStack.getLast().color) == assistContinerActor.containerData.colorStack.getLast().size) {
                            return;
                        }
                    }
                    if (hasContainerReady) {
                        switch (assistContinerActor.state) {
                            case 0:
                                pour(assistContinerActor, levelData.containerNum, assistContinerActor.state);
                                break;
                            case 1:
                                hasContainerReady = false;
                            case 2:
                                assistContinerActor.click();
                                break;
                            case 3:
                                pour(assistContinerActor, levelData.containerNum, assistContinerActor.state);
                                break;
                            default:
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

            }
        });
    }

    /**
     * Layers a full-screen glow image directly above the background, then two looping animations
     * above the glow: one anchored 960 below the top edge and one at y 840.
     */
    public void initBgAni() {
        Image bgGuang = new Image(AssetsUtil.loadImageAndReturn("bg/bg1_guang.png"));
        bgGuang.setSize(ViewUtil.width, ViewUtil.height);
        homeGroup.addActor(bgGuang);
        bgGuang.setZIndex(bg.getZIndex() + 1);

        bgAniUp = new BaseAnimation(AssetsUtil.bgAniUp);
        bgAniUp.setSkin("default");
        bgAniUp.setAnimation(0, "animation", true);
        bgAniUp.setPosition(ViewUtil.width / 2f, ViewUtil.height - 960);
        homeGroup.addActor(bgAniUp);
        bgAniUp.setZIndex(bgGuang.getZIndex() + 1);

        bgAniDown = new BaseAnimation(AssetsUtil.bgAniDown);
        bgAniDown.setSkin("default");
        bgAniDown.setAnimation(0, "animation", true);
        bgAniDown.setPosition(ViewUtil.width / 2f, 840);
        homeGroup.addActor(bgAniDown);
        bgAniDown.setZIndex(bgGuang.getZIndex() + 1);
    }

    /**
     * Tries to pour from readyContiner into containerActor. An empty source, or a non-empty target
     * whose top colour differs or which is full, cancels the pour. In that case a state-0 target
     * becomes the new source and any other state drops the selection. A win check runs after every
     * attempt, poured or not.
     */
    private void pour(SpContainerActor containerActor, int finalI, int container_state) {
        if (readyContiner.containerData.height <= 0) {
            readyContiner.click();
            if (container_state == 0) {
                containerActor.click();
                readyContiner = containerActor;
                readyContinerID = finalI;
            } else {
                hasContainerReady = false;
            }
            return;
        }
        if (!containerActor.containerData.colorStack.isEmpty()
                && (readyContiner.containerData.colorStack.peekLast().color != containerActor.containerData.colorStack.peekLast().color
                || containerActor.containerData.height >= containerActor.containerData.capacity)) {
            readyContiner.click();
            if (container_state == 0) {
                containerActor.click();
                readyContiner = containerActor;
                readyContinerID = finalI;
            } else {
                hasContainerReady = false;
            }
        } else {
            // The tilt angle is computed before and after the block is removed, so the animation
            // can start at the full-tube angle and end at the emptier one.
            float angle = AngleUtil.getAimAngle(readyContiner.containerData.capacity, readyContiner.containerData.height);
            ColorBlock colorBlock = readyContiner.containerData.colorStack.removeLast();
            readyContiner.containerData.height -= colorBlock.size;
            int remain = containerActor.containerData.capacity - containerActor.containerData.height;
            // Only what fits is poured and the rest goes back on the source. Example: a block of 3
            // onto a capacity-4 target holding 3 has remain 1, so a block of 2 returns to the
            // source and 1 is poured.
            if (colorBlock.size > remain) {
                int ys = colorBlock.size - remain;
                readyContiner.containerData.colorStack.addLast(new ColorBlock(colorBlock.color, ys, colorBlock.type));
                readyContiner.containerData.height += ys;
                colorBlock.size = remain;
            }
            lastBlockSizeWaitTime = GameData.getPourOutTimeSP(colorBlock.size);

            // A copy is stored because the poured block itself is passed on to the pour
            // animations.
            pourSteps.addLast(new PourStep(readyContinerID, finalI, new ColorBlock(colorBlock.color, colorBlock.size, colorBlock.type)));

            float tiltAngle = AngleUtil.getAimAngle(readyContiner.containerData.capacity, readyContiner.containerData.height);
            boolean isLeft = false;
            // Targets at or left of the centre x 540 get positive angles, and those to the right
            // get mirrored, negative angles.
            if (containerActor.getX(Align.center) <= 540) {
                isLeft = true;
            }
            if (!isLeft) {
                angle = -angle;
                tiltAngle = -tiltAngle;
            }
            // Keeps the tilting source drawn above the other tubes during its animation.
            readyContiner.toFront();
            float wavyShuHeight = containerActor.getWavyShuHeight();
            readyContiner.pourOut(colorBlock, isLeft, angle, tiltAngle, containerActor.getX(Align.center), wavyShuHeight, containerActor);
            // The target is set to state 3, so its touch handler sends further taps into pour()
            // instead of treating it as a new source.
            containerActor.pourIn(colorBlock);
            containerActor.state = 3;
            hasContainerReady = false;
        }
        success();
    }

    /**
     * Arms the add-tube hint only in an unfinished game, before the hint has been shown, after at
     * least 5 pours, while the assist tube is still locked and while every regular tube holds some
     * liquid. Any other case disarms it and resets the timer.
     */
    private void checkGuide() {
        boolean hasEmptyContainer=false;
        for (int i = 0; i < containerActors.length - 1; i++) {
            if (containerActors[i].containerData.height<=0){
                hasEmptyContainer=true;
                break;
            }
        }

        if (!Model.isSpGameOver&&!GameData.isShowLevelGuide_special&&pourSteps.size()>=5&&!isUseAddContainer&&!hasEmptyContainer){
            canGuide=true;
            waitGuideAniTime=0;
        }else{
            canGuide=false;
            waitGuideAniTime=0;
        }
    }

    private void initUI() {
        if (ViewUtil.isChangeTopPosition) {
            // Alternate layout, swapped in when ViewUtil.isChangeTopPosition is set.
            TAG = "res/special_di.json";
        }

        homeGroup = CocosStartUtil.parseScene(TAG);
        getStage().addActor(homeGroup);
        bg = homeGroup.findActor("bg");
        ViewUtil.center_bg(bg);
        initBgAni();

        title = homeGroup.findActor("title");
        title.setText("Bonus Level " + Model.splevel);
        ViewUtil.top(title);

        home = homeGroup.findActor("home");
        // Home does not leave directly. It opens the bonus-skip dialog.
        home.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();

                BonusSkipDialog dialog = new BonusSkipDialog();
                getStage().addActor(dialog);
                ViewUtil.center_group(dialog);

            }
        });
        ViewUtil.top(home);

        restart = homeGroup.findActor("restart");
        // Restart shows a full-screen ad, marks the next start as a restart, and logs the number
        // of finished tubes with the same full, single, whole-colour test as the touch handlers
        // before rebuilding the level.
        restart.addListener(new ButtonListener(true,ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();

                GameConfig.interstitialAim="bonus_restart";
                MainGame.launcherListener.showFullScreenAd();

                GameData.splevelIsRestart=true;
                int successNum=0;
                for (SpContainerActor spContainerActor : containerActors) {
                    if (spContainerActor.containerData.height >= spContainerActor.containerData.capacity&&spContainerActor.containerData.colorStack.size() == 1) {
                        if (colorCompleteNumMap.get(spContainerActor.containerData.colorStack.getLast().color) == spContainerActor.containerData.colorStack.getLast().size) {
                            successNum++;
                        }
                    }
                }
                MainGame.firebaseCounter.restart("bonus",pourSteps.size(),successNum);
                restartGame();
            }
        });
        ViewUtil.top(restart);

        undo = homeGroup.findActor("undo");
        // Runs every frame: with undos in stock the button shows the count, and otherwise it shows
        // a play badge for a video offer.
        undo.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (Model.undos > 0) {
                    undo.findActor("play").setVisible(false);
                    undo.findActor("num").setVisible(true);
                    ((Label) undo.findActor("num")).setText("" + Model.undos);
                } else {
                    undo.findActor("play").setVisible(true);
                    undo.findActor("num").setVisible(false);
                }
                return false;
            }
        });
        undo.addListener(new ButtonListener(true,ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                if (Model.undos > 0) {
                    // An empty history keeps the stock unchanged. With no stock, a rewarded video
                    // is requested with aim "undo_sp".
                    if (pourSteps.isEmpty()) {
                        return;
                    }
                    Model.undos -= 1;
                    MainGame.firebaseCounter.item_used("bonus","undo");
                    MainGame.firebaseCounter.logEvent("bonus_undo_used",""+Model.splevel);
                    undoStep();
                } else {
                    GameConfig.videoAim = "undo_sp";
                    MainGame.launcherListener.showVideoAds();
                }
            }
        });

        add = homeGroup.findActor("add");
        add.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (Model.addContainers > 0) {
                    add.findActor("play").setVisible(false);
                    add.findActor("num").setVisible(true);
                    ((Label) add.findActor("num")).setText("" + Model.addContainers);
                } else {
                    add.findActor("play").setVisible(true);
                    add.findActor("num").setVisible(false);
                }
                return false;
            }
        });
        // The add button and the locked assist tube both go through addContainer, so they share
        // the stock-or-video rule.
        add.addListener(new ButtonListener(true,ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();

                addContainer();
            }
        });

        // Hint animation attached to the add button. It is played later by render when the guide
        // timer expires.
        addTips = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/shiguantishi.json"));
        add.addActor(addTips);
        addTips.setPosition(94, 94);
        addTips.setZIndex(1);

        // Hidden until the assist tube reaches its maximum capacity. Its badge shows the same
        // stock count as the normal add button.
        add_grey = homeGroup.findActor("grey_add");
        add_grey.setVisible(false);
        add_grey.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (Model.addContainers > 0) {
                    add_grey.findActor("play").setVisible(false);
                    add_grey.findActor("num").setVisible(true);
                    ((Label) add_grey.findActor("num")).setText("" + Model.addContainers);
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
     * Rebuilds the current Model.splevel level from its file. Setting isSpGameOver makes initGame
     * and initAssistContiner ignore the save. The history is replaced and the assist tube is
     * locked again before the rebuild.
     */
    public void restartGame() {
        hasContainerReady = false;
        title.setText("Bonus Level " + Model.splevel);
        setScreenTouchable(true);
        pourSteps = new LinkedList<PourStep>();
        isUseAddContainer = false;
        Model.isSpGameOver = true;
        initGame();
        initContainerIn();
        add_grey.setVisible(false);
        add.setVisible(true);
    }

    /**
     * Touchable.childrenOnly on homeGroup lets its buttons take input while the group itself does
     * not.
     */
    private void setScreenTouchable(boolean touchable) {
        if (touchable) {
            homeGroup.setTouchable(Touchable.childrenOnly);
            centerGroup.setTouchable(Touchable.enabled);
        } else {
            homeGroup.setTouchable(Touchable.disabled);
            centerGroup.setTouchable(Touchable.disabled);
        }
    }

    /**
     * Plays the entry animation. Any selected or non-idle tube first has its actions cleared and
     * is redrawn, so that no half-played pour carries over into the new level.
     */
    private void initContainerIn() {
        if (hasContainerReady) {
            if (readyContiner != null) {
                readyContiner.clearActions();
                readyContiner.reset();
                readyContiner.initUI();
            }
            hasContainerReady = false;
        }

        for (int i = 0; i < containerActors.length; i++) {
            if (containerActors[i] != null) {
                if (containerActors[i].state != 0) {
                    containerActors[i].clearActions();
                    containerActors[i].reset();
                    containerActors[i].initUI();
                }
            }
        }
        setScreenTouchable(false);
        // All input stays blocked for 0.6 s while the buttons drop in.
        homeGroup.addAction(Actions.sequence(Actions.delay(0.6f), Actions.run(() -> setScreenTouchable(true))));
        final float homeH = -220;
        final float down_duration = 0.23f;
        final float down_delay = 0.03f;
        final float up_duration = 0.27f;
        final float fadeIn_duration = 0.1f;
        // Each top control starts 200 higher and transparent, then moves down 220 and back up 20
        // while fading in, so it ends where the layout placed it: +200 - 220 + 20 = 0.
        home.setY(home.getY() + 200);
        restart.setY(restart.getY() + 200);
        home.setColor(1, 1, 1, 0);
        restart.setColor(1, 1, 1, 0);
        home.addAction(Actions.sequence(Actions.delay(down_delay), Actions.parallel(Actions.fadeIn(fadeIn_duration), Actions.sequence(Actions.moveBy(0, homeH, down_duration, Interpolation.sine), Actions.moveBy(0, 20, up_duration, Interpolation.sine)))));
        restart.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(fadeIn_duration), Actions.sequence(Actions.moveBy(0, homeH, down_duration, Interpolation.sine), Actions.moveBy(0, 20, up_duration, Interpolation.sine)))));
        title.setColor(1, 1, 1, 0);
        title.addAction(Actions.sequence(Actions.delay(0.13f), Actions.fadeIn(fadeIn_duration)));
        final float btnH = -220;
        final float btn_down_duration = 0.23f;
        final float btn_down_delay = 0.03f;
        final float btn_up_duration = 0.27f;
        final float btn_fadeIn_duration = 0.1f;
        undo.setY(undo.getY() + 200);
        add.setY(add.getY() + 200);
        add_grey.setY(add_grey.getY() + 200);
        undo.setColor(1, 1, 1, 0);
        add.setColor(1, 1, 1, 0);
        add_grey.setColor(1, 1, 1, 0);
        undo.addAction(Actions.parallel(Actions.fadeIn(fadeIn_duration), Actions.sequence(Actions.moveBy(0, btnH, btn_down_duration, Interpolation.sine), Actions.moveBy(0, 20, btn_up_duration, Interpolation.sine))));
        add.addAction(Actions.sequence(Actions.delay(btn_down_delay), Actions.parallel(Actions.fadeIn(btn_fadeIn_duration), Actions.sequence(Actions.moveBy(0, btnH, btn_down_duration, Interpolation.sine), Actions.moveBy(0, 20, btn_up_duration, Interpolation.sine)))));
        add_grey.addAction(Actions.sequence(Actions.delay(btn_down_delay), Actions.parallel(Actions.fadeIn(btn_fadeIn_duration), Actions.sequence(Actions.moveBy(0, btnH, btn_down_duration, Interpolation.sine), Actions.moveBy(0, 20, btn_up_duration, Interpolation.sine)))));

        final float container_down_duration = 0.24f;
        final float container_up_duration = 0.23f;
        float container_offset_delay = 0.033f;
        final float container_down_delay2 = 0.34f;
        // The per-tube stagger doubles to 0.066 s while the main game's Model.level is below 3.
        if (Model.level < 3) {
            container_offset_delay = 0.066f;
        }
        for (int i = 0; i < containerActors.length; i++) {
            if (containerActors[i] != null) {
                float scale = containerActors[i].getScaleX();
                containerActors[i].setColor(1, 1, 1, 0);
                // Each tube starts 60 lower, at 90% scale, transparent and untouchable. The assist
                // tube is set from assistInitY rather than from its current y.
                containerActors[i].setY(containerActors[i].getY() - 60);
                if (i == containerActors.length - 1) {
                    if (assistContinerActor != null) {
                        assistContinerActor.setY(assistContinerActor.assistInitY - 60);
                    }
                }
                containerActors[i].setScale(scale * 0.9f);
                containerActors[i].setTouchable(Touchable.disabled);
                containerActors[i].setOrigin(Align.center);
                // After 0.34 s plus its index times the stagger, each tube rises 60, scales up to
                // 105% and back, fades in, and only then becomes touchable. For example, the tube
                // at index 3 starts at 0.34 + 0.099 s.
                containerActors[i].addAction(Actions.sequence(Actions.delay(container_down_delay2), Actions.delay(i * container_offset_delay), Actions.parallel(Actions.moveBy(0, 60, container_down_duration, Interpolation.sineOut), Actions.sequence(Actions.scaleTo(scale * 1.05f, scale * 1.05f, 0.17f, Interpolation.sineOut), Actions.scaleTo(scale * 1, scale * 1, container_up_duration, Interpolation.sine)), Actions.fadeIn(0.2f, Interpolation.sineOut)), Actions.touchable(Touchable.enabled)));
            }
        }
    }

    /**
     * Uses one add-tube from stock if any is left. Otherwise it requests a rewarded video with aim
     * "addContainer_sp".
     */
    private void addContainer() {
        if (Model.addContainers > 0) {
            Model.addContainers -= 1;
            addContainerSuccess();
        } else {
            GameConfig.videoAim = "addContainer_sp";
            MainGame.launcherListener.showVideoAds();
        }
    }

    /**
     * The first use only unlocks the capacity-1 assist tube by fading out its placeholder and
     * showing its body. Later uses add one unit of capacity until maxCapcity. Any selection or
     * running pour animation is cancelled first so that the tubes redraw cleanly.
     */
    public void addContainerSuccess() {
        MainGame.firebaseCounter.item_used("bonus","tube");
        int successNum=0;
        for (SpContainerActor spContainerActor : containerActors) {
            if (spContainerActor == null) {
                continue;
            }
            if (spContainerActor.containerData.height >= spContainerActor.containerData.capacity && spContainerActor.containerData.colorStack.size() == 1) {
                successNum++;
            }
        }
        MainGame.firebaseCounter.bonus_tube_used(""+Model.splevel,pourSteps.size(),successNum);
        if (hasContainerReady) {
            hasContainerReady = false;
        }

        for (int i = 0; i < containerActors.length; i++) {
            if (containerActors[i].state != 0) {
                containerActors[i].clearActions();
                containerActors[i].reset();
                containerActors[i].initUI();
            }
        }

        if (isUseAddContainer) {
            if (assistContinerActor.containerData.capacity < assistContinerActor.maxCapcity) {
                assistContinerActor.containerData.capacity += 1;
                // Each capacity unit gets 80 units of liquid height, and the id steps by one. At
                // full size the id is replaced by the one for that size: 3→0, 4→1, 6→2, 8→3. For
                // example, growing a max-4 tube from 3 to 4 sets the id to 1.
                assistContinerActor.liquidHeight = 80 * assistContinerActor.containerData.capacity;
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
            isUseAddContainer = true;
            assistContinerActor.isUse = true;
            assistContinerActor.transparentBg.addAction(Actions.fadeOut(0.1f));
            assistContinerActor.addBg.addAction(Actions.fadeOut(0.1f));
            assistContinerActor.addNum.addAction(Actions.fadeOut(0.1f));
            assistContinerActor.bg.setVisible(true);
        }
        // Once the assist tube cannot grow any more, the grey add button replaces the active one.
        if (assistContinerActor.containerData.capacity == assistContinerActor.maxCapcity) {
            add.setVisible(false);
            add_grey.setVisible(true);
        }
    }

    /**
     * Reverses the last pour by moving its recorded block from the target back to the source. The
     * block merges into the source's top block when the colours match, and otherwise sits on top.
     * The target's top block shrinks, or is removed when it is no larger than the undone block.
     * Both tubes are then redrawn without animation.
     */
    private void undoStep() {
        if (hasContainerReady) {
            readyContiner.click();
            hasContainerReady = false;
        }
        if (pourSteps.isEmpty()) {
            return;
        }
        PourStep ps = pourSteps.removeLast();
        if (containerActors[ps.from].containerData.height > 0) {
            if (containerActors[ps.from].containerData.colorStack.getLast().color == ps.colorBlock.color) {
                containerActors[ps.from].containerData.colorStack.getLast().size += ps.colorBlock.size;
            } else {
                containerActors[ps.from].containerData.colorStack.addLast(ps.colorBlock);
            }
        } else {
            containerActors[ps.from].containerData.colorStack.addLast(ps.colorBlock);
        }
        containerActors[ps.from].containerData.height += ps.colorBlock.size;
        containerActors[ps.from].reset();
        containerActors[ps.from].initUI();
        if (containerActors[ps.to].containerData.height > 0) {
            if (containerActors[ps.to].containerData.colorStack.getLast().size > ps.colorBlock.size) {
                containerActors[ps.to].containerData.colorStack.getLast().size -= ps.colorBlock.size;
            } else {
                containerActors[ps.to].containerData.colorStack.removeLast();
            }
        } else {
            containerActors[ps.to].containerData.colorStack.removeLast();
        }
        containerActors[ps.to].containerData.height -= ps.colorBlock.size;
        containerActors[ps.to].reset();
        containerActors[ps.to].initUI();
    }

    /**
     * The level is won when every regular tube is either empty or full with one block that holds
     * that colour's whole total. An unlocked, non-empty assist tube must also be at maximum
     * capacity, full, and hold one whole-colour block.
     */
    public void success() {
        boolean isSuccess = true;
        for (int i = 0; i < containerActors.length - 1; i++)//最后一位为辅助瓶
        {
            // A tube that is full with a single block still fails if that block is only part of
            // its colour, for example 4 of a colour whose total is 8.
            if (containerActors[i].containerData.height == 0 || (containerActors[i].containerData.height == containerActors[i].containerData.capacity && containerActors[i].containerData.colorStack.size() == 1)) {
                if (containerActors[i].containerData.height != 0) {
                    if (colorCompleteNumMap.get(containerActors[i].containerData.colorStack.getLast().color) != containerActors[i].containerData.colorStack.getLast().size) {
                        isSuccess = false;
                        break;
                    }
                }
            } else {
                isSuccess = false;
                break;
            }
        }
        if (assistContinerActor != null) {
            if (assistContinerActor.isUse && assistContinerActor.containerData.height != 0 && !(assistContinerActor.containerData.capacity == assistContinerActor.maxCapcity && assistContinerActor.containerData.height == assistContinerActor.containerData.capacity && assistContinerActor.containerData.colorStack.size() == 1 && colorCompleteNumMap.get(assistContinerActor.containerData.colorStack.getLast().color) == assistContinerActor.containerData.colorStack.getLast().size)) {
                isSuccess = false;
            }
        }
        if (isSuccess) {
            win();
        }
    }

    /**
     * Records the win, advances Model.splevel, adds 25 coins, and writes the model before any
     * animation runs, so the progress is kept even if the screen is left early. Input then stays
     * off until the win dialog appears.
     */
    private void win() {
        MainGame.firebaseCounter.level_exit("bonus","theme_bg"+(Model.bgID+1),"theme_bottle"+(Model.containerID+1),"theme_color"+(Model.colorID+1),"finish");
        MainGame.firebaseCounter.logEvent("bonus_finish",""+Model.splevel);

        Model.allLevelComplete += 1;
        Model.levelComplete += 1;
        // A win counts as first-try only if no restart happened since the level was entered. The
        // flag is then cleared for the next level.
        if (!GameData.splevelIsRestart){
            Model.firstTryWin+=1;
        }
        GameData.splevelIsRestart=false;
        Model.isSpGameOver = true;
        Model.splevel += 1;
        Model.coin += 25;
        Model.write();
        setScreenTouchable(false);
        // After the last pour's duration plus 1.5 s, a dark overlay fades in over 0.3 s, stays for
        // 2.2 s and is removed, while the sound, a randomly skinned banner and two particle bursts
        // play.
        getStage().addAction(Actions.sequence(Actions.delay(lastBlockSizeWaitTime + 1.5f), Actions.run(() -> {
            Image mengban = new Image(AssetsUtil.mengbanHei);
            mengban.setColor(new Color(0x13134000));
            mengban.setSize(2160, 3840);
            ViewUtil.center_bg(mengban);
            getStage().addActor(mengban);
            mengban.addAction(Actions.sequence(Actions.color(new Color(0x131340E6), 0.3f), Actions.delay(2.2f), Actions.run(() -> mengban.remove())));
            SoundPlayer.playBannerWin();

            BaseAnimation complete = new BaseAnimation(AssetsUtil.levelComplete);
            getStage().addActor(complete);
            complete.setPosition(540, 960);
            ViewUtil.center(complete);
            String skinName = "Awesome";
            // nextInt(6) returns 0 to 5, so every case is covered, and the "Awesome" default is
            // the same as case 1.
            switch (MyRandom.getInstance().nextInt(6)) {
                case 0:
                    skinName = "Amazing";
                    break;
                case 1:
                    skinName = "Awesome";
                    break;
                case 2:
                    skinName = "Bravo";
                    break;
                case 3:
                    skinName = "Fantastic";
                    break;
                case 4:
                    skinName = "Great";
                    break;
                case 5:
                    skinName = "Well Done";
                    break;
            }
            complete.setSkin(skinName);
            complete.setAnimation(0, "animation", false);

            BaseParticle levelCompleteParticle_left = new BaseParticle(AssetsUtil.levelCompleteParticle_left);
            getStage().addActor(levelCompleteParticle_left);
            levelCompleteParticle_left.setPosition(-200, 1400);
            ViewUtil.center(levelCompleteParticle_left);
            levelCompleteParticle_left.start();

            BaseParticle levelCompleteParticle_right = new BaseParticle(AssetsUtil.levelCompleteParticle_right);
            getStage().addActor(levelCompleteParticle_right);
            levelCompleteParticle_right.setPosition(1280, 1400);
            ViewUtil.center(levelCompleteParticle_right);
            levelCompleteParticle_right.start();
        }), Actions.delay(2f), Actions.run(() -> {
            // Two seconds after the celebration starts, a full-screen ad is requested and the win
            // dialog opens.
            GameConfig.interstitialAim="bonus_level";
            MainGame.launcherListener.showFullScreenAd();

            WinDialog winDialog = new WinDialog(1);
            getStage().addActor(winDialog);
        })));
    }

    /**
     * Writes every non-null tube, with the assist tube last, plus the level id, the unlock flag,
     * the assist id, the history and the level version, as JSON to the local file
     * "spGameContinue". initGame later restores from this file when Model.isSpGameOver is false.
     */
    public void saveGameState() {
        saveData=new LevelData();
        for (int i = 0; i < containerActors.length; i++) {
            if (containerActors[i]!=null){
                saveData.containers.addLast(containerActors[i].containerData.clone());
            }
        }
        saveData.id=levelData.id;
        saveData.containerNum = levelData.containerNum;
        saveData.isUseAddContainer=isUseAddContainer;
        if (assistContinerActor!=null){
            saveData.assistContainerID=assistContinerActor.containerID;
        }
        saveData.pourSteps=pourSteps;
        saveData.levelVersion=GameConfig.levelVersion;
        FileHandle file= Gdx.files.local("spGameContinue");
        Json json = new Json(JsonWriter.OutputType.json);
        json.toJson(saveData, file);
    }

    /**
     * Reads the local save and rejects it by throwing if its level id or level version differs
     * from the current ones. initGame catches the exception and starts fresh.
     */
    public void loadGameState() throws Exception {
        Json json=new Json(JsonWriter.OutputType.json);
        saveData=json.fromJson(LevelData.class,Gdx.files.local("spGameContinue"));
        if (!saveData.id.equals(levelData.id)){
            throw new Exception("saveData.id not equals levelData.id. saveData.id is "+saveData.id);
        }
        if (!saveData.levelVersion.equals(GameConfig.levelVersion)){
            throw new Exception("saveData.levelVersion not equals levelData.levelVersion. saveData.levelVersion is "+saveData.levelVersion);
        }
        // Restored only after the checks: a rejected save keeps none of its history.
        pourSteps=(LinkedList<PourStep>) saveData.pourSteps.clone();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // The hint timer only advances while no dialog is showing. After 5 s the hint plays once
        // and is scheduled to play again 0.5 s after it ends, and it is then marked as shown so
        // that checkGuide will not arm it again.
        if (canGuide){
            if (!GameData.isShowingDiaLog){
                waitGuideAniTime+=delta;
            }
            if (waitGuideAniTime>5){
                addTips.setSkin("default");
                addTips.setAnimation(0, "animation", false);
                addTips.addAction(Actions.sequence(Actions.delay(addTips.getAnimationDuration("animation")+0.5f),Actions.run(()->{
                    addTips.setAnimation(0, "animation", false);
                })));
                waitGuideAniTime=0;
                canGuide=false;
                GameData.isShowLevelGuide_special=true;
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
     * Saves on pause as well as on hide, so an interrupted game can be resumed.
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
}
