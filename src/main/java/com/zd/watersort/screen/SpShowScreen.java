/*
 * Plays a level read from the file named by SpEditorScreen.showFileName. show parses the button
 * scene from res/home.json, then builds one tube actor per level container plus an extra tube in
 * the last array slot. A tube tap either selects it as the source (readyContiner) or pours the
 * source's top color block into it; each pour is recorded as a PourStep that undoStep reverses,
 * and success runs after every pour attempt and restarts the level two seconds after it is solved.
 * The listeners share hasContainerReady, isUseAddContainer, containerActors and
 * colorCompleteNumMap, and pause writes the board and step history to a local JSON file.
 */
package com.zd.watersort.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.zd.watersort.MainGame;
import com.zd.watersort.actor.SpAssistContinerActor;
import com.zd.watersort.actor.SpContainerActor;
import com.zd.watersort.base.BaseScreen;
import com.zd.watersort.bean.ColorBlock;
import com.zd.watersort.bean.Container;
import com.zd.watersort.bean.LevelData;
import com.zd.watersort.bean.PourStep;
import com.zd.watersort.bean.SpLevelPosition;
import com.zd.watersort.dialog.ThemeDialog;
import com.zd.watersort.util.AngleUtil;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.CocosStartUtil;
import com.zd.watersort.util.LClickListener;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.ViewUtil;

import java.util.HashMap;
import java.util.LinkedList;

public class SpShowScreen extends BaseScreen {
    /**
     * Set by the constructor, so it refers to the most recently constructed screen.
     */
    public static SpShowScreen instance;

    /**
     * Tube coordinates for this layout, picked from AssetsUtil.spLevelPositions by the 1-based
     * levelData.type.
     */
    SpLevelPosition spLevelPosition;
    /**
     * Pour history, oldest first; undoStep pops from the end, show and restartGame replace it with
     * an empty list, and saveGameState writes it out.
     */
    public LinkedList<PourStep> pourSteps;
    private Image bg,set,theme,restart;
    private Group add,undo,hint,homeGroup, centerGroup;
    private Label title;
    private String TAG = "res/home.json";
    /**
     * Slots 0 to containerNum-1 hold the level tubes in file order and slot containerNum holds the
     * extra tube, so PourStep.from/to index straight into this array.
     */
    public SpContainerActor[] containerActors;

    public SpAssistContinerActor assistContinerActor;
    /**
     * Only meaningful while hasContainerReady is true; readyContinerID is its slot in
     * containerActors and becomes PourStep.from.
     */
    public SpContainerActor readyContiner;
    public int readyContinerID;

    /**
     * False until the first addContainer call; while false, tapping the extra tube unlocks it
     * instead of selecting it, and success ignores it.
     */
    public boolean isUseAddContainer;
    public boolean hasContainerReady;
    /**
     * Filled by saveGameState and loadGameState; loadGameState restores pourSteps from it but
     * rebuilds no tube.
     */
    public LevelData saveData;
    public LevelData levelData;

    public SpShowScreen(MainGame mainGame) {
        super(mainGame);
        instance=this;
    }


    /**
     * Order matters: initUI must run before initGame because initGame writes into the title label
     * that initUI looks up.
     */
    @Override
    public void show() {
        super.show();
        pourSteps = new LinkedList<>();
        Model.containerID = 1;
        initUI();
        initGame();
    }

    /**
     * Total units of each color over all level tubes; a tube counts as finished only when its
     * single block holds this whole total, e.g. color 3 split 2 + 2 across two tubes gives 4.
     */
    public HashMap<Integer, Integer> colorCompleteNumMap;

    /**
     * Removes the previous tube group first so a restart does not stack a second board on the old
     * one.
     */
    private void initGame() {
        if (centerGroup != null) {
            centerGroup.remove();
            centerGroup.clear();
        }
        centerGroup = new Group();
        getStage().addActor(centerGroup);

        // The level is re-read from the file on every call, so a restart discards all in-memory
        // pours.
        levelData = new Json(JsonWriter.OutputType.json).fromJson(LevelData.class, new FileHandle(SpEditorScreen.showFileName));
        initColorCompleteNum();
        spLevelPosition = AssetsUtil.spLevelPositions.get(levelData.type - 1);
        title.setText("Specil Level " + levelData.id);
        // One slot more than the level's tube count, reserved for the extra tube.
        containerActors = new SpContainerActor[levelData.containerNum + 1];
        LinkedList<Container> containers = levelData.containers;
        for (int i = 0; i < levelData.containerNum; i++) {
            SpContainerActor containerActor = new SpContainerActor(containers.get(i));
            containerActors[i] = containerActor;
            centerGroup.addActor(containerActor);
            containerActor.setPosition(spLevelPosition.position.get(i).x, spLevelPosition.position.get(i).y, Align.bottomLeft);
            // Stored after setPosition so they hold the tube's bottom-left resting position.
            containerActor.initX = containerActor.getX(Align.bottomLeft);
            containerActor.initY = containerActor.getY(Align.bottomLeft);
            containerActor.setTouchable(Touchable.enabled);
            // Copy of the loop index, needed because the listener can only capture an effectively
            // final value.
            int finalI = i;
            containerActor.addListener(new LClickListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    // a full container holding one complete color is finished and ignores taps
                    if (containerActor.containerData.height >= containerActor.containerData.capacity && containerActor.containerData.colorStack.size() == 1 &&
                            colorCompleteNumMap.get(containerActor.containerData.colorStack.getLast().color) == containerActor.containerData.colorStack.getLast().size) {
                        return;
                    }
                    // With a source selected: state 0 or 3 pours into this tube, state 1 clears
                    // the selection and falls through to click, and state 2 only calls click.
                    if (hasContainerReady) {
                        switch (containerActor.state) {
                            case 0:
                                pour(containerActor,finalI);
                                break;
                            case 1:
                                hasContainerReady = false;
                            case 2:
                                containerActor.click();
                                break;
                            case 3:
                                pour(containerActor,finalI);
                                return;
                        }
                    } else {
                        // Without a selection, only an idle (state 0), non-empty tube can become
                        // the source.
                        if (containerActor.state == 0 && containerActor.containerData.height > 0) {
                            hasContainerReady = true;
                            readyContiner = containerActors[finalI];
                            readyContinerID = finalI;
                            containerActor.click();
                        }
                    }
                }
            });
        }
        initAssistContiner();
    }

    /**
     * Builds the extra tube in the last slot; its isUse mirrors isUseAddContainer, so after
     * restartGame it starts locked again.
     */
    private void initAssistContiner() {
        assistContinerActor = new SpAssistContinerActor(new Container(1), spLevelPosition.assistType);
        containerActors[levelData.containerNum] = assistContinerActor;
        centerGroup.addActor(assistContinerActor);
        assistContinerActor.setPosition(spLevelPosition.assistPosition.x, spLevelPosition.assistPosition.y, Align.bottomLeft);
        assistContinerActor.initX = assistContinerActor.getX(Align.bottomLeft);
        assistContinerActor.initY = assistContinerActor.getY(Align.bottomLeft);
        // Starts at 4; addContainer increments it per capacity step and replaces it with 0 to 3
        // once capacity reaches maxCapcity.
        assistContinerActor.containerID = 4;
        assistContinerActor.maxCapcity = spLevelPosition.assistType;
        assistContinerActor.isUse = isUseAddContainer;
        assistContinerActor.initUI();
        assistContinerActor.setTouchable(Touchable.enabled);
        assistContinerActor.addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Before unlocking, a tap only unlocks the tube; from then on it behaves like a
                // level tube.
                if (!isUseAddContainer) {
                    addContainer();
                } else {
                    // Finished-tube check for the extra tube compares height against maxCapcity
                    // rather than its current capacity.
                    if (assistContinerActor.containerData.height >= assistContinerActor.maxCapcity && assistContinerActor.containerData.colorStack.size() == 1 &&
                            colorCompleteNumMap.get(assistContinerActor.containerData.colorStack.getLast().color) == assistContinerActor.containerData.colorStack.getLast().size) {
                        return;
                    }
                    if (hasContainerReady) {
                        switch (assistContinerActor.state) {
                            case 0:
                                // Passes containerNum as the id because that is the extra tube's
                                // slot in containerActors.
                                pour(assistContinerActor, levelData.containerNum);
                                break;
                            case 1:
                                hasContainerReady = false;
                            case 2:
                                assistContinerActor.click();
                                break;
                            case 3:
                                pour(assistContinerActor, levelData.containerNum);
                                return;
                        }
                    } else {
                        if (assistContinerActor.state == 0 && assistContinerActor.containerData.height > 0) {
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
     * Sums block sizes per color across every container of the level, e.g. blocks red 2, red 1 and
     * red 1 give red 4. The map is stored both here and in SpLevelScreen's static field, so both
     * refer to one map.
     */
    private void initColorCompleteNum() {
        // the tube actors read the totals from SpLevelScreen
        colorCompleteNumMap = SpLevelScreen.colorCompleteNumMap = new HashMap<>();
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

    /**
     * Pours the selected tube into containerActor. A non-empty target whose top color differs from
     * the source's top, or a full target, only deselects the source; an empty target accepts any
     * color.
     */
    private void pour(SpContainerActor containerActor, int id) {
        ColorBlock colorBlock;
        if (!containerActor.containerData.colorStack.isEmpty() &&
                (readyContiner.containerData.colorStack.peekLast().color != containerActor.containerData.colorStack.peekLast().color ||
                        containerActor.containerData.height >= containerActor.containerData.capacity)) {
            readyContiner.click();
        } else {
            // Tilt before the block leaves the source; aimAngle2 below is the tilt after, both
            // derived from the source's capacity and fill height.
            float aimAngle = AngleUtil.getAimAngle(readyContiner.containerData.capacity, readyContiner.containerData.height);
            colorBlock = readyContiner.containerData.colorStack.removeLast();
            readyContiner.containerData.height -= colorBlock.size;
            int spare = containerActor.containerData.capacity - containerActor.containerData.height;
            // Overflow split: with a source block of 3, target capacity 4 and height 2, spare is
            // 2, so 1 unit is pushed back onto the source and only 2 are poured.
            if (colorBlock.size > spare) {
                int _size = colorBlock.size - spare;
                readyContiner.containerData.colorStack.addLast(new ColorBlock(colorBlock.color, _size, colorBlock.type));
                readyContiner.containerData.height += _size;
                colorBlock.size = spare;
            }
            // Records a separate copy of the moved block, so undoStep works from the amount
            // actually poured after any split.
            pourSteps.addLast(new PourStep(readyContinerID, id, new ColorBlock(colorBlock.color, colorBlock.size, colorBlock.type)));
            float aimAngle2 = AngleUtil.getAimAngle(readyContiner.containerData.capacity, readyContiner.containerData.height);
            // isRight is true when the source sits right of the target; otherwise both angles are
            // negated to tilt the other way.
            boolean isRight = readyContiner.getX(Align.left) > containerActor.getX(Align.left);
            if (!isRight) {
                aimAngle = -aimAngle;
                aimAngle2 = -aimAngle2;
            }
            // Brings the source to the front so it draws above the other tubes while it moves.
            readyContiner.toFront();
            // The pour point is the target's horizontal center, 50 units above its top edge.
            readyContiner.pourOut(colorBlock, isRight, aimAngle, aimAngle2, containerActor.getX(Align.center),containerActor.getY()+containerActor.getHeight()+50,containerActor);
            containerActor.pourIn(colorBlock);
            containerActor.state = 3;
        }
        // The selection is cleared whether or not the pour happened, and the win check runs in
        // both cases.
        hasContainerReady = false;
        success();
    }

    /**
     * Looks up each button by its name in the parsed scene and attaches its behaviour.
     */
    private void initUI() {
        homeGroup = CocosStartUtil.parseScene(TAG);
        getStage().addActor(homeGroup);
        bg = homeGroup.findActor("bg");
        ViewUtil.center_bg(bg);
        title = homeGroup.findActor("title");
        set = homeGroup.findActor("set");
        set.addListener(new ButtonListener(true,ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                getMainGame().setScreen(new SpEditorScreen(getMainGame()));
            }
        });
        theme = homeGroup.findActor("theme");
        // Touch is disabled, so this listener does not receive taps.
        theme.setTouchable(Touchable.disabled);
        theme.addListener(new ButtonListener(true,ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                ThemeDialog dialog = new ThemeDialog();
                getStage().addActor(dialog);
            }
        });
        restart = homeGroup.findActor("restart");
        restart.addListener(new ButtonListener(true,ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                restartGame();
            }
        });
        hint = homeGroup.findActor("hint");
        // Returning false keeps the action attached, so it runs every frame and keeps the counter
        // label in step with Model.hints, showing the "play" icon when it is zero.
        hint.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (Model.hints > 0) {
                    hint.findActor("play").setVisible(false);
                    hint.findActor("num").setVisible(true);
                    ((Label) hint.findActor("num")).setText(Model.hints + "");
                } else {
                    hint.findActor("play").setVisible(true);
                    hint.findActor("num").setVisible(false);
                }
                return false;
            }
        });
        // The hint button only gets the press effect; no hint logic is attached here.
        hint.addListener(new ButtonListener(true,ButtonListener.scaleSmall));
        undo = homeGroup.findActor("undo");
        undo.addAction(new Action() {
            @Override
            public boolean act(float delta) {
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
        undo.addListener(new ButtonListener(true,ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                undoStep();
            }
        });
        add = homeGroup.findActor("add");
        add.addAction(new Action() {
            @Override
            public boolean act(float delta) {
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
        add.addListener(new ButtonListener(true,ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                addContainer();
            }
        });
    }


    /**
     * Re-enables the buttons that success disables, clears selection, history and the unlock flag,
     * then rebuilds the board from the level file; the flag must be reset before initGame so the
     * extra tube is created locked.
     */
    public void restartGame() {
        homeGroup.setTouchable(Touchable.childrenOnly);
        hasContainerReady = false;
        pourSteps = new LinkedList<>();
        isUseAddContainer = false;
        initGame();
    }

    /**
     * Deselects any source and resets every tube not in state 0, including the extra one, clearing
     * its actions and redrawing it. The first call unlocks the extra tube by hiding its overlays;
     * each later call adds one unit of capacity up to maxCapcity.
     */
    private void addContainer() {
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
        if (isUseAddContainer) {
            if (assistContinerActor.containerData.capacity < assistContinerActor.maxCapcity) {
                assistContinerActor.containerData.capacity++;
                // Drawn liquid height is 80 per capacity unit, e.g. capacity 3 gives 240.
                assistContinerActor.liquidHeight = assistContinerActor.containerData.capacity * 80;
                assistContinerActor.containerID++;
                // At full capacity the id comes from maxCapcity: 3, 4, 6 and 8 map to 0, 1, 2 and
                // 3, e.g. maxCapcity 4 reached from capacity 3 gives 1; other values keep the
                // incremented id.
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
                assistContinerActor.initUI();
            }
        } else {
            isUseAddContainer = true;
            assistContinerActor.isUse = true;
            assistContinerActor.transparentBg.setVisible(false);
            assistContinerActor.addBg.setVisible(false);
            assistContinerActor.addNum.setVisible(false);
        }
    }

    /**
     * Reverses the last pour: the block goes back onto the source, then the same amount comes off
     * the target, and both tubes are reset and redrawn.
     */
    private void undoStep() {
        if (hasContainerReady) {
            readyContiner.click();
            hasContainerReady = false;
        }
        if (pourSteps.isEmpty()) {
            return;
        }
        PourStep pourStep = pourSteps.removeLast();
        // The height test comes first so getLast is never called on an empty stack; the block
        // merges into a matching top block, e.g. red 1 plus an undone red 2 gives red 3, and
        // otherwise is pushed as a new block.
        if (containerActors[pourStep.from].containerData.height <= 0 || containerActors[pourStep.from].containerData.colorStack.getLast().color != pourStep.colorBlock.color) {
            containerActors[pourStep.from].containerData.colorStack.addLast(pourStep.colorBlock);
        } else {
            containerActors[pourStep.from].containerData.colorStack.getLast().size += pourStep.colorBlock.size;
        }
        containerActors[pourStep.from].containerData.height += pourStep.colorBlock.size;
        containerActors[pourStep.from].reset();
        containerActors[pourStep.from].initUI();

        // The target's top block is removed whole when it is no larger than the poured amount,
        // otherwise shrunk by it.
        if (containerActors[pourStep.to].containerData.height <= 0 || containerActors[pourStep.to].containerData.colorStack.getLast().size <= pourStep.colorBlock.size) {
            containerActors[pourStep.to].containerData.colorStack.removeLast();
        } else {
            containerActors[pourStep.to].containerData.colorStack.getLast().size -= pourStep.colorBlock.size;
        }
        containerActors[pourStep.to].containerData.height -= pourStep.colorBlock.size;
        containerActors[pourStep.to].reset();
        containerActors[pourStep.to].initUI();
    }


    /**
     * Every non-empty level tube must be full with one block holding its color's whole total; the
     * last slot is skipped by the loop and checked separately below.
     */
    public void success() {
        boolean isSuccess = true;
        for (int i = 0; i < containerActors.length - 1; i++) {
            if (containerActors[i].containerData.height == 0) {
                continue;
            }
            if (containerActors[i].containerData.height != containerActors[i].containerData.capacity || containerActors[i].containerData.colorStack.size() != 1 ||
                    colorCompleteNumMap.get(containerActors[i].containerData.colorStack.getLast().color) != containerActors[i].containerData.colorStack.getLast().size) {
                isSuccess = false;
                break;
            }
        }
        // The extra tube counts only once unlocked and non-empty, and then must also be at
        // maxCapcity capacity.
        if (assistContinerActor != null && assistContinerActor.isUse && assistContinerActor.containerData.height != 0) {
            if (assistContinerActor.containerData.capacity != assistContinerActor.maxCapcity || assistContinerActor.containerData.height != assistContinerActor.containerData.capacity || assistContinerActor.containerData.colorStack.size() != 1 ||
                    colorCompleteNumMap.get(assistContinerActor.containerData.colorStack.getLast().color) != assistContinerActor.containerData.colorStack.getLast().size) {
                isSuccess = false;
            }
        }
        if (isSuccess) {
            // Blocks the buttons during the two-second wait; restartGame switches them back to
            // childrenOnly.
            homeGroup.setTouchable(Touchable.disabled);
            getStage().addAction(Actions.sequence(Actions.delay(2f),Actions.run(()->{
                restartGame();
            })));
        }
    }

    /**
     * Writes a clone of each tube's data in slot order, extra tube last, together with the level
     * id, tube count, unlock flag, extra tube id and the step list, to the local file
     * "spGameContinue".
     */
    public void saveGameState() {
        saveData = new LevelData();
        for (int i = 0; i < containerActors.length; i++) {
            if (containerActors[i] != null) {
                saveData.containers.addLast(containerActors[i].containerData.clone());
            }
        }
        saveData.id = levelData.id;
        saveData.containerNum = levelData.containerNum;
        saveData.isUseAddContainer = isUseAddContainer;
        if (assistContinerActor != null) {
            saveData.assistContainerID = assistContinerActor.containerID;
        }
        // The live step list is assigned, not copied; it is serialized immediately below.
        saveData.pourSteps = pourSteps;
        FileHandle file = Gdx.files.local("spGameContinue");
        Json json = new Json(JsonWriter.OutputType.json);
        json.toJson(saveData, file);
    }

    public void loadGameState() {
        FileHandle file = Gdx.files.local("spGameContinue");
        Json json = new Json(JsonWriter.OutputType.json);
        saveData = json.fromJson(LevelData.class, file);
        // Copies the loaded list so the screen's history and saveData hold separate lists; the
        // PourStep objects inside are shared.
        pourSteps = (LinkedList<PourStep>) saveData.pourSteps.clone();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
    }


    @Override
    public void dispose() {
        super.dispose();

    }

    /**
     * Saves the board each time the game is paused.
     */
    @Override
    public void pause() {
        super.pause();
        saveGameState();
    }
}
