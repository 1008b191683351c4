/*
 * Runs one daily puzzle round on a libGDX stage. It builds the tubes from a level file or from a
 * saved game, lets the player tap a source tube and then a target to pour the top color block, and
 * checks for a win after each pour attempt. Tubes live in containerActors, with the extra assist
 * tube in the last slot. Both tap handlers, pour, undoStep and addContainerSuccess share the
 * selection state in hasContainerReady, readyContiner and readyContinerID. Every pour is logged in
 * pourSteps, which undo pops and which is saved to a local file with the tube contents when the
 * screen hides or pauses. show must run initUI before initGame, because initGame uses the add
 * buttons that initUI looks up.
 */
package com.zd.watersort.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.zd.watersort.GameConfig;
import com.zd.watersort.MainGame;
import com.zd.watersort.actor.DailyAssistContinerActor;
import com.zd.watersort.actor.DailyContainerActor;
import com.zd.watersort.actor.DeBugGroup;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseParticle;
import com.zd.watersort.base.BaseScreen;
import com.zd.watersort.bean.ColorBlock;
import com.zd.watersort.bean.Container;
import com.zd.watersort.bean.LevelData;
import com.zd.watersort.bean.PourStep;
import com.zd.watersort.dialog.DailyCompleteDialog;
import com.zd.watersort.dialog.DailyFirstDialog;
import com.zd.watersort.dialog.DailyWinDialog;
import com.zd.watersort.util.AngleUtil;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.CocosStartUtil;
import com.zd.watersort.util.ContainerClickListener;
import com.zd.watersort.util.ContainerPositionUtil;
import com.zd.watersort.util.GameData;
import com.zd.watersort.util.LClickListener;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.MyRandom;
import com.zd.watersort.util.SoundPlayer;
import com.zd.watersort.util.ViewUtil;

import java.util.ArrayList;
import java.util.LinkedList;

public class DailyScreen extends BaseScreen {

    /**
     * Set to the newest instance each time the constructor runs, so other classes can reach the
     * live screen without holding a reference.
     */
    public static DailyScreen instance;

    /**
     * Path of the scene layout that CocosStartUtil parses in initUI. It is switched to the
     * alternative layout when ViewUtil.isChangeTopPosition is set.
     */
    private String TAG = "res/special.json";

    public DailyScreen(MainGame game) {
        super(game);
        instance = this;
    }

    /**
     * Level loaded from the internal daily folder by initGame. Its id is compared with the saved
     * game's id when resuming.
     */
    public LevelData levelData;
    public Group centerGroup;
    /**
     * True while a source tube is selected and waiting for a target. readyContiner and
     * readyContinerID are only meaningful while this is true.
     */
    public boolean hasContainerReady;
    public DailyContainerActor readyContiner;
    /**
     * Index into containerActors of the selected tube. It is recorded as the "from" index in each
     * PourStep.
     */
    public int readyContinerID;
    public DailyAssistContinerActor assistContinerActor;
    public BaseAnimation bgAniUp;
    public BaseAnimation bgAniDown;
    /**
     * Whether the assist tube has been unlocked in this round. It is restored from the save when
     * resuming and cleared by restartGame.
     */
    public boolean isUseAddContainer;
    /**
     * Pour history, newest last. undoStep pops from the end, and saveGameState stores this same
     * list object in the save data.
     */
    public LinkedList<PourStep> pourSteps;
    /**
     * Set only when show finds all five daily levels done. It stops onPause and hide from writing
     * a save.
     */
    boolean isComplete;
    /**
     * Registers a stage listener for debug keys and, in the guide version, re-evaluates the
     * add-tube hint after every touch release anywhere on the stage.
     */
    private void addKeyUp() {
        Gdx.input.setCatchBackKey(true);

        getStage().addListener(new ClickListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                // F1 and back are left unhandled by this listener; in a debug start key 244 is a
                // shortcut that wins the level
                if (keycode == Input.Keys.F1 || keycode == Input.Keys.BACK || !GameConfig.isDeBug) {
                    return false;
                } else if (keycode == 244) {
                    win();
                }
                return super.keyUp(event, keycode);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (GameConfig.guideVersion) checkGuide();
            }
        });
    }

    /**
     * Rebuilds the visuals of every existing tube from its current data. Slots that are still null
     * are skipped.
     */
    public void resetContainer() {
        for (int i = 0; i < containerActors.length; i++) {
            if (containerActors[i] != null) containerActors[i].initUI();
        }
    }

    @Override
    public void show() {
        super.show();
        // dailySmallLevel counts from 1 to 5 inside one day, and win pushes it past 5. When it is
        // already past 5, only the completion dialog is shown and no board is built.
        if (Model.dailySmallLevel > 5) {
            isComplete = true;
            getStage().addActor(new DailyCompleteDialog());
            return;
        }
        isComplete = false;
        pourSteps = new LinkedList<>();
        initUI();
        initGame();
        addKeyUp();
        // On the first daily visit the intro dialog is shown in place of the entry animation, and
        // the flag is cleared so it appears only once.
        if (Model.isFirstDaily) {
            Model.isFirstDaily = false;
            getStage().addActor(new DailyFirstDialog());
        } else {
            initContainerIn();
        }
        if (GameConfig.isDeBug) {
            DeBugGroup deBugGroup = new DeBugGroup();
            // Never finishes because act returns false, so each frame it copies the current level
            // id into the debug panel.
            deBugGroup.addAction(new Action(){

                @Override
                public boolean act(float delta) {
                    if (levelData != null) deBugGroup.level = levelData.id;
                    return false;
                }
            });
            homeGroup.addActor(deBugGroup);
            deBugGroup.setPosition(540, 1500, Align.center);
            ViewUtil.center(deBugGroup);
            deBugGroup.addListener(new LClickListener(){
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    win();
                }
            });
        }
    }
    /**
     * Locks or unlocks input for the whole screen. homeGroup gets childrenOnly so its buttons stay
     * clickable while the group itself ignores touches.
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
     * Plays the entry animation. It first drops any selection and resets tubes whose state is not
     * 0, then slides the buttons in and fades, lifts and scales each tube into place.
     */
    public void initContainerIn() {
        if (hasContainerReady) {
            if (readyContiner != null) {
                readyContiner.clearActions();
                readyContiner.reset();
                readyContiner.initUI();
            }
            // Cleared after the reset so a tap during the animation cannot pour from a tube that
            // is no longer raised.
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

        // Input stays off for 0.6 s, about as long as the button slide (0.23 + 0.27 s plus a short
        // delay), so taps cannot land mid-animation.
        setScreenTouchable(false);
        homeGroup.addAction(
                Actions.sequence(
                        Actions.delay(0.6f),
                        Actions.run(
                                () -> {
                                    setScreenTouchable(true);
                                }
                        )
                )
        );

        // Buttons start 200 above their layout position. The two moves of -220 and +20 sum to
        // -200, so each button overshoots by 20 and settles back exactly where it began.
        back.setY(back.getY() + 200);
        restart.setY(restart.getY() + 200);
        back.setColor(1,1,1,0);
        restart.setColor(1,1,1,0);
        back.addAction(
                Actions.sequence(
                        Actions.delay(0.03f),
                        Actions.parallel(
                                Actions.fadeIn(0.1f),
                                Actions.sequence(
                                        Actions.moveBy(0,-220,0.23f,Interpolation.sine),
                                        Actions.moveBy(0,20,0.27f,Interpolation.sine)
                                )
                        )
                )
        );
        restart.addAction(
                Actions.sequence(
                        Actions.parallel(
                                Actions.fadeIn(0.1f),
                                Actions.sequence(
                                        Actions.moveBy(0,-220,0.23f,Interpolation.sine),
                                        Actions.moveBy(0,20,0.27f,Interpolation.sine)
                                )
                        )
                )
        );
        title.setColor(1,1,1,0);
        title.addAction(
                Actions.sequence(
                        Actions.delay(0.13f),
                        Actions.fadeIn(0.1f)
                )
        );
        undo.setY(undo.getY() + 200);
        add.setY(add.getY() + 200);
        add_grey.setY(add_grey.getY() + 200);
        undo.setColor(1,1,1,0);
        add.setColor(1,1,1,0);
        add_grey.setColor(1,1,1,0);
        undo.addAction(
                Actions.parallel(
                        Actions.fadeIn(0.1f),
                        Actions.sequence(
                                Actions.moveBy(0,-220,0.23f,Interpolation.sine),
                                Actions.moveBy(0,20,0.27f,Interpolation.sine)
                        )
                )
        );
        add.addAction(
                Actions.sequence(
                        Actions.delay(0.03f),
                        Actions.parallel(
                                Actions.fadeIn(0.1f),
                                Actions.sequence(
                                        Actions.moveBy(0,-220,0.23f,Interpolation.sine),
                                        Actions.moveBy(0,20,0.27f,Interpolation.sine)
                                )
                        )
                )
        );
        add_grey.addAction(
                Actions.sequence(
                        Actions.delay(0.03f),
                        Actions.parallel(
                                Actions.fadeIn(0.1f),
                                Actions.sequence(
                                        Actions.moveBy(0,-220,0.23f,Interpolation.sine),
                                        Actions.moveBy(0,20,0.27f,Interpolation.sine)
                                )
                        )
                )
        );

        // Each tube starts invisible, 60 lower and at 90% scale, then rises 60 while scaling to
        // 105% and back to 100%. Its touch is enabled only at the end of its own sequence.
        for (int i = 0; i < containerActors.length; i++) {
            if (containerActors[i] != null) {
                float initScale = containerActors[i].getScaleX();
                containerActors[i].setColor(1,1,1,0);
                containerActors[i].setY(containerActors[i].getY() - 60);
                // The last slot is the assist tube. Its start height is taken from assistInitY
                // rather than from its current Y, so it always begins 60 below that value.
                if (i == containerActors.length - 1 && assistContinerActor != null) {
                    assistContinerActor.setY(assistContinerActor.assistInitY - 60);
                }
                containerActors[i].setScale(initScale*0.9f);
                containerActors[i].setTouchable(Touchable.disabled);
                containerActors[i].setOrigin(Align.center);
                containerActors[i].addAction(
                        Actions.sequence(
                                Actions.delay(0.34f),
                                Actions.delay(0.033f*i),
                                Actions.parallel(
                                        Actions.moveBy(0,60,0.24f, Interpolation.sineOut),
                                        Actions.sequence(
                                                Actions.scaleTo(initScale*1.05f,initScale*1.05f,0.17f,Interpolation.sineOut),
                                                Actions.scaleTo(initScale*1f,initScale*1f,0.23f,Interpolation.sine)
                                        ),
                                        Actions.fadeIn(0.2f,Interpolation.sineOut)
                                ),
                                Actions.touchable(Touchable.enabled)
                        )
                );
            }
        }
    }

    /**
     * Slot positions for the current tube count, indexed like containerActors. The last entry
     * belongs to the assist tube.
     */
    ArrayList<Vector2> positionList;
    /**
     * Builds the board for the current daily level. Model.isDailyGameOver picks the source: true
     * loads the level file fresh, and false resumes from the saved file, falling back to the fresh
     * level if loading fails. It then creates a tube actor and an invisible hit area per slot,
     * followed by the assist tube.
     */
    private void initGame() {
        // A previous board is removed and emptied so a restart does not leave old tubes on the
        // stage.
        if (centerGroup != null) {
            centerGroup.remove();
            centerGroup.clear();
        }
        centerGroup = new Group();
        getStage().addActor(centerGroup);
        // Tall screens push the board down by three fifths of the extra height, and wide screens
        // center it horizontally. For example, a height of 2220 gives (2220-1920)*3/5 = 180, and a
        // width of 1200 gives (1200-1080)/2 = 60.
        if (ViewUtil.isView) {
            centerGroup.setY(centerGroup.getY() + (ViewUtil.height - 1920)*3/5f);
        } else {
            centerGroup.setX(centerGroup.getX() + (ViewUtil.width - 1080)/2f);
        }

        Json json = new Json(JsonWriter.OutputType.json);
        // Levels cycle every 20 days with five levels each. For example, dailyLevel 23 and
        // dailySmallLevel 2 give 23%20*5+2 = 17, which loads "daily/17".
        String levelName = Model.dailyLevel % 20 * 5 + Model.dailySmallLevel + "";
        levelData = json.fromJson(LevelData.class, Gdx.files.internal("daily/" + levelName));
        positionList = ContainerPositionUtil.position.get(levelData.containerNum + 1);
        ViewUtil.amplificationRatio = ContainerPositionUtil.amplificationAmplitude.get(levelData.containerNum + 1).floatValue();

        // One extra slot past containerNum holds the assist tube that initAssistContiner creates.
        containerActors = new DailyContainerActor[levelData.containerNum + 1];

        LinkedList<Container> containers;

        if (Model.isDailyGameOver) {
            containers = levelData.containers;
            GameData.isShowLevelGuide_daily = false;
            MainGame.firebaseCounter.level_start(
                    "daily",
                    "theme_bg" + (Model.bgID + 1),
                    "theme_bottle" + (Model.containerID + 1),
                    "theme_color" + (Model.colorID + 1),
                    GameData.dailyIsRestart ? "enter" : "first"
            );
            if (!GameData.dailyIsRestart) {
                MainGame.firebaseCounter.logEvent(
                        "daily_start",
                        (Model.dailyLevel * 5 + Model.dailySmallLevel) + ""
                );
            } else {
                int complete = 0;
                for (DailyContainerActor containerActor : containerActors) {
                    if (containerActor != null) {
                        if (containerActor.containerData.height >= containerActor.containerData.capacity
                            && containerActor.containerData.colorStack.size() == 1) {
                            complete++;
                        }
                    }
                }
                MainGame.firebaseCounter.daily_restart(
                        (Model.dailyLevel * 5 + Model.dailySmallLevel) + "",
                        pourSteps.size(),
                        complete
                );
            }
        } else {
            // loadGameState throws when the saved id or level version differs from the current
            // level. The catch then treats the level as a fresh start and logs the same start
            // events as the fresh branch.
            try {
                loadGameState();
                containers = saveData.containers;
            } catch (Exception e) {
                e.printStackTrace();
                Model.isDailyGameOver = true;
                containers = levelData.containers;
                MainGame.firebaseCounter.level_start(
                        "daily",
                        "theme_bg" + (Model.bgID + 1),
                        "theme_bottle" + (Model.containerID + 1),
                        "theme_color" + (Model.colorID + 1),
                        GameData.dailyIsRestart ? "enter" : "first"
                );
                MainGame.firebaseCounter.logEvent(
                        "daily_start",
                        (Model.dailyLevel * 5 + Model.dailySmallLevel) + ""
                );
            }
        }
        for (int i = 0; i < levelData.containerNum; i++) {
            DailyContainerActor containerActor = new DailyContainerActor(containers.get(i));
            containerActors[i] = containerActor;
            centerGroup.addActor(containerActor);
            containerActor.setPosition(positionList.get(i).x, positionList.get(i).y, Align.bottomLeft);
            containerActor.initX = containerActor.getX(Align.bottomLeft);
            containerActor.initY = containerActor.getY(Align.bottomLeft);
            containerActor.setTouchable(Touchable.enabled);

            // Invisible actor that receives taps for the tube. With scale 1 it is 120 by 392+84 =
            // 476, centered 60 right and 238 above the tube's position.
            Actor containerClick = new Actor();
            containerClick.setSize(containerActor.getScaleX()*120, containerActor.getScaleY()*392 + 84);
            containerClick.setPosition(containerActor.getX()+60, containerActor.getY() + 196 + 42, Align.center);
            centerGroup.addActor(containerClick);

            // Runs every frame without finishing. It mirrors the tube's touchable setting and
            // keeps the hit area one z-index above the tube, since pour moves the source tube to
            // the front.
            containerClick.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    containerClick.setTouchable(containerActor.getTouchable());
                    containerClick.setZIndex(containerActor.getZIndex() + 1);
                    return false;
                }
            });

            // Copied into an effectively final local so the listener can report this tube's slot
            // index to pour.
            int finalI = i;
            containerClick.addListener(
                    new ContainerClickListener(){
                        @Override
                        public void touchDownEffect() {
                            super.touchDownEffect();
                            // A full tube holding a single color block ignores taps and cannot be
                            // chosen as a source or a target.
                            if (containerActor.containerData.height >= containerActor.containerData.capacity
                                    && containerActor.containerData.colorStack.size() == 1) return;
							if (hasContainerReady) {
								// With a tube selected, the tapped tube's state decides the
								// action. States 0 and 3 try to pour into it. State 1 clears the
								// selection and then falls through to click, because case 1 has no
								// break. State 2 only clicks.
								switch (containerActor.state) {
									case 0: {
										pour(containerActor, finalI, containerActor.state);
										break;
									}
									case 1: {
										hasContainerReady = false;
									}
									case 2: {
										containerActor.click();
										break;
									}
									case 3: {
										pour(containerActor, finalI, containerActor.state);
										break;
									}
								}
							} else {
								// With nothing selected, only a tube in state 0 can become the
								// source. It is recorded and told to click.
								if (containerActor.state == 0) {
									hasContainerReady = true;
									readyContiner = containerActor;
									readyContinerID = finalI;
									containerActor.click();
								}
							}
						}
					}
			);
        }
        // Called after the regular tubes are built, while Model.isDailyGameOver still shows
        // whether to read from saveData.
        initAssistContiner();
        // When the assist tube already holds 4, the add button is replaced by its grey version.
        if (assistContinerActor.containerData.capacity == 4) {
            add.setVisible(false);
            add_grey.setVisible(true);
        }

		// Cleared last so that initAssistContiner above still sees the fresh-or-resume choice.
		// From here on, play counts as in progress and a later show will try to resume.
		Model.isDailyGameOver = false;
	}
    /**
     * Creates the assist tube in the final slot, either as a new Container or from the last saved
     * container, together with its hit area and tap handling. maxCapcity is 4.
     */
    private void initAssistContiner() {
        if (Model.isDailyGameOver) {
            assistContinerActor = new DailyAssistContinerActor(new Container(1), 4);
        } else {
            isUseAddContainer = saveData.isUseAddContainer;
            assistContinerActor = new DailyAssistContinerActor(saveData.containers.getLast(), 4);
        }
        containerActors[levelData.containerNum] = assistContinerActor;
        centerGroup.addActor(assistContinerActor);
        assistContinerActor.setPosition(positionList.get(levelData.containerNum).x, positionList.get(levelData.containerNum).y, Align.bottomLeft);
        assistContinerActor.initX = assistContinerActor.getX(Align.bottomLeft);
        assistContinerActor.initY = assistContinerActor.getY(Align.bottomLeft);
        assistContinerActor.containerID = 4;
        // A resumed game keeps the saved look id. A fresh one starts at 4 until
        // addContainerSuccess changes it.
        if (!Model.isDailyGameOver) assistContinerActor.containerID = saveData.assistContainerID;
        assistContinerActor.maxCapcity = 4;
        assistContinerActor.isUse = isUseAddContainer;
        assistContinerActor.initUI();
        assistContinerActor.setTouchable(Touchable.enabled);

        Actor assistClick = new Actor();
        assistClick.setSize(assistContinerActor.getScaleX()*120, assistContinerActor.getScaleY()*392 + 84);
        assistClick.setPosition(assistContinerActor.getX()+60, assistContinerActor.getY() + 196 + 42, Align.center);
        centerGroup.addActor(assistClick);

        assistClick.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                assistClick.setTouchable(assistContinerActor.getTouchable());
                assistClick.setZIndex(assistContinerActor.getZIndex() + 1);
                return false;
            }
        });

        assistClick.addListener(
                new ContainerClickListener(){
                    @Override
                    public void touchDownEffect() {
                        super.touchDownEffect();
                        // Until the assist tube is unlocked, tapping it spends an add charge or
                        // asks for a video, the same as the add button.
                        if (!isUseAddContainer) {
                            SoundPlayer.playButton();
                            MainGame.launcherListener.vibrate(GameData.uiClickVibrateTime);
                            addContainer();
                            return;
                        }
                        // The full check compares against maxCapcity rather than capacity, so a
                        // single-color assist tube is only locked once it holds the maximum of 4.
                        if (assistContinerActor.containerData.height >= assistContinerActor.maxCapcity
                                && assistContinerActor.containerData.colorStack.size() == 1) return;
						if (hasContainerReady) {
							switch (assistContinerActor.state) {
								case 0: {
									// The assist tube's slot index is containerNum, which is the
									// value stored in PourStep for pours into or out of it.
									pour(assistContinerActor, levelData.containerNum, assistContinerActor.state);
									break;
								}
								case 1: {
									hasContainerReady = false;
								}
								case 2: {
									assistContinerActor.click();
									break;
								}
								case 3: {
									pour(assistContinerActor, levelData.containerNum, assistContinerActor.state);
									break;
								}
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
		);
	}

    /**
     * Pours from readyContiner into actor, or changes the selection when the pour is not allowed.
     * Either way it ends with success(). A refused pour moves the selection to actor when actor's
     * state is 0, and otherwise leaves nothing selected.
     */
    private void pour(DailyContainerActor actor, int finalI, int state) {
        // An empty source has nothing to pour, so it is lowered and the tap is treated as a new
        // choice.
        if (readyContiner.containerData.height <= 0) {
            readyContiner.click();
            if (state == 0) {
                actor.click();
                readyContiner = actor;
                readyContinerID = finalI;
            } else {
                hasContainerReady = false;
            }
            return;
        } else {
            // The pour is refused when the target is not empty and either its top color differs
            // from the source's or it is already at capacity. An empty target accepts any color.
            if (!actor.containerData.colorStack.isEmpty()
                    && (readyContiner.containerData.colorStack.peekLast().color != actor.containerData.colorStack.peekLast().color
                        || actor.containerData.height >= actor.containerData.capacity)) {
                readyContiner.click();
                if (state == 0) {
                    actor.click();
                    readyContiner = actor;
                    readyContinerID = finalI;
                } else {
                    hasContainerReady = false;
                }
            } else {
                ColorBlock colorBlock;

				// Tilt angle for the source before the pour, computed from its fill level. The
				// second angle below uses the level after the block leaves.
				float firstAngle = AngleUtil.getAimAngle(readyContiner.containerData.capacity, readyContiner.containerData.height);
				colorBlock = readyContiner.containerData.colorStack.removeLast();
				readyContiner.containerData.height -= colorBlock.size;

				// Only as much as fits is moved, and the rest goes back on the source. For
				// example, with a source of height 3 and top block 2, and a target of capacity 4
				// and height 3: remain is 1, so 1 unit returns to the source (height 3-2+1 = 2)
				// and a block of size 1 is poured.
				int remain = actor.containerData.capacity - actor.containerData.height;
				if (colorBlock.size > remain) {
					int remainToWaterColor = colorBlock.size - remain;
					readyContiner.containerData.colorStack.addLast(new ColorBlock(colorBlock.color, remainToWaterColor, colorBlock.type));
					readyContiner.containerData.height += remainToWaterColor;
					colorBlock.size = remain;
				}

				// Kept for win, which waits this long plus a margin before showing the
				// celebration.
				lastBlockSizeWaitTime = GameData.getPourOutTime(colorBlock.size);
				// The step stores a copy of the moved block, so undoStep can add or remove exactly
				// that size.
				pourSteps.addLast(new PourStep(readyContinerID, finalI, new ColorBlock(colorBlock.color, colorBlock.size, colorBlock.type)));
				float secondAngle = AngleUtil.getAimAngle(readyContiner.containerData.capacity, readyContiner.containerData.height);
				boolean left = true;
				// Targets at or left of x=540 are poured toward the left. Otherwise both tilt
				// angles are negated to mirror the motion.
				if (actor.getX(Align.center) <= 540) {
					left = true;
				} else {
					left = false;
				}
				if (!left) {
					firstAngle = -firstAngle;
					secondAngle = -secondAngle;
				}
				readyContiner.toFront();
				float shuHeight = actor.getWavyShuHeight();
				readyContiner.pourOut(colorBlock, left, firstAngle, secondAngle, actor.getX(Align.center), shuHeight, actor);
				actor.pourIn(colorBlock, centerGroup);
				// The target is put in state 3 and the selection is cleared. Because of the switch
				// in the tap handlers, tapping the target while another tube is selected still
				// tries to pour into it.
				actor.state = 3;
				hasContainerReady = false;
			}
        }
        success();
    }

    /**
     * Seconds needed to animate the last poured block. Its starting value of 1 applies when win is
     * reached without a pour.
     */
    float lastBlockSizeWaitTime = 1f;
    boolean canGuide = false;
    float waitGuideAniTime = 0;
    /**
     * Enables the add-tube hint only on a resumed board where the hint has not been shown yet, at
     * least 5 pours were made, the assist tube is unused and no regular tube is empty. Any other
     * case disarms it and resets the timer.
     */
    private void checkGuide() {
        boolean hasEmpty = false;
        for (int i = 0; i < containerActors.length - 1; i++) {
            if (containerActors[i].containerData.height <= 0) {
                hasEmpty = true;
                break;
            }
        }
        if (!Model.isDailyGameOver && !GameData.isShowLevelGuide_daily
                && pourSteps.size() >= 5 && !isUseAddContainer && !hasEmpty) {
            canGuide = true;
            waitGuideAniTime = 0;
        } else {
            canGuide = false;
            waitGuideAniTime = 0;
        }
    }
    /**
     * Regular tubes come first, in level order, and the last slot is the assist tube. Indices
     * match PourStep.from and PourStep.to.
     */
    public DailyContainerActor[] containerActors;
    private Image back;
    private Image restart;
    public Image bg;
    private Label title;
    private Group undo;
    private Group add;
    private Group add_grey;
    private BaseAnimation addTips;
    /**
     * Builds the button bar and background from the scene layout and wires the buttons. It must
     * run before initGame, which toggles add and add_grey.
     */
    private void initUI() {
    	if (ViewUtil.isChangeTopPosition) TAG = "res/special_di.json";
        homeGroup = CocosStartUtil.parseScene(TAG);
        getStage().addActor(homeGroup);

        bg = homeGroup.findActor("bg");
        ViewUtil.center_bg(bg);
        initBgAni();

        title = homeGroup.findActor("title");
        // Shows the day label with progress, such as "(3/5)" for the third of five levels.
        title.setText(GameConfig.dailyShowDate + " " + "(" + Model.dailySmallLevel + "/5" + ")");
        ViewUtil.top(title);

        back = homeGroup.findActor("home");
		back.addListener(new ButtonListener(true, ButtonListener.scaleSmall){
			@Override
			public void touchUpEffect() {
				super.touchUpEffect();
				setScreenTouchable(false);
				MainGame.instance.setScreen(new HomeScreen(MainGame.instance));
			}
		});
        ViewUtil.top(back);

        restart = homeGroup.findActor("restart");
        restart.addListener(
            new ButtonListener(true, ButtonListener.scaleSmall){
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    // A restart shows an interstitial first and marks the round as restarted. That
                    // makes initGame log a restart and stops win from counting a first-try win.
                    GameConfig.interstitialAim = "daily_restart";
                    MainGame.launcherListener.showFullScreenAd();
                    GameData.dailyIsRestart = true;
                    int complete = 0;
                    for (DailyContainerActor containerActor : containerActors) {
                        if (containerActor.containerData.height >= containerActor.containerData.capacity
                                && containerActor.containerData.colorStack.size() == 1) {
                            complete++;
                        }
                    }
                    MainGame.firebaseCounter.restart(
                            "daily",
                            pourSteps.size(),
                            complete
                    );
                    restartGame();
                }
        });
        ViewUtil.top(restart);

        undo = homeGroup.findActor("undo");
        // Updates every frame: with undo charges left it shows the count, and otherwise it shows
        // the video icon.
        undo.addAction(new Action(){

            @Override
            public boolean act(float delta) {
                if (Model.undos > 0) {
                    undo.findActor("play").setVisible(false);
                    undo.findActor("num").setVisible(true);
                    ((Label)undo.findActor("num")).setText("" + Model.undos);
                } else {
                    undo.findActor("play").setVisible(true);
                    undo.findActor("num").setVisible(false);
                }
                return false;
            }
        });
        undo.addListener(new ButtonListener(true, ButtonListener.scaleSmall){
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // A charge is only spent when there is a step to undo. Without charges, a rewarded
                // video is requested under the aim "undo_daily".
                if (Model.undos > 0) {
                    if (pourSteps.isEmpty()) return;
                    Model.undos--;
                    MainGame.firebaseCounter.item_used(
                            "daily",
                            "undo"
                    );
                    MainGame.firebaseCounter.logEvent(
                            "daily_undo_used",
                            (Model.dailyLevel * 5 + Model.dailySmallLevel) + ""
                    );
                    undoStep();
                } else {
                    GameConfig.videoAim = "undo_daily";
                    MainGame.launcherListener.showVideoAds();
                }
            }
        });

        add = homeGroup.findActor("add");
        add.addAction(new Action(){
            @Override
            public boolean act(float delta) {
                if (Model.addContainers > 0) {
                    add.findActor("play").setVisible(false);
                    add.findActor("num").setVisible(true);
                    ((Label)add.findActor("num")).setText("" + Model.addContainers);
                } else {
                    add.findActor("play").setVisible(true);
                    add.findActor("num").setVisible(false);
                }
                return false;
            }
        });
        add.addListener(new ButtonListener(true, ButtonListener.scaleSmall){
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                addContainer();
            }
        });

        // Hint animation attached to the add button and played by render once the guide timer runs
        // out.
        addTips = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/shiguantishi.json"));
        add.addActor(addTips);
        addTips.setPosition(94, 94);
        addTips.setZIndex(1);


        add_grey = homeGroup.findActor("grey_add");
        // Hidden until the assist tube reaches capacity 4, when it takes the place of add.
        add_grey.setVisible(false);
        add_grey.addAction(new Action(){

            @Override
            public boolean act(float delta) {
                if (Model.addContainers > 0) {
                    add_grey.findActor("play").setVisible(false);
                    add_grey.findActor("num").setVisible(true);
                    ((Label)add_grey.findActor("num")).setText("" + Model.addContainers);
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

    private Group homeGroup;
    /**
     * Layers the background: a light image just above bg, then the looping upper and lower
     * animations above that image.
     */
    public void initBgAni() {
        Image bgAniMid = new Image(AssetsUtil.loadImageAndReturn("bg/bg1_guang.png"));
        bgAniMid.setSize(ViewUtil.width, ViewUtil.height);
        homeGroup.addActor(bgAniMid);
        bgAniMid.setZIndex(bg.getZIndex() + 1);

        bgAniUp = new BaseAnimation(AssetsUtil.bgAniUp);
        bgAniUp.setSkin("default");
        bgAniUp.setAnimation(0, "animation", true);
        bgAniUp.setPosition(ViewUtil.width/2f, ViewUtil.height - 960);
        homeGroup.addActor(bgAniUp);
        bgAniUp.setZIndex(bgAniMid.getZIndex() + 1);

        bgAniDown = new BaseAnimation(AssetsUtil.bgAniDown);
        bgAniDown.setSkin("default");
        bgAniDown.setAnimation(0, "animation", true);
        bgAniDown.setPosition(ViewUtil.width/2f, 840);
        homeGroup.addActor(bgAniDown);
        bgAniDown.setZIndex(bgAniMid.getZIndex() + 1);
    }

    /**
     * Restarts the current level from its file. Setting Model.isDailyGameOver makes initGame
     * ignore the save, and the fresh pourSteps and isUseAddContainer stop the assist tube and undo
     * from carrying over.
     */
    public void restartGame() {
        hasContainerReady = false;
        title.setText(GameConfig.dailyShowDate + " " + "(" + Model.dailySmallLevel + "/5" + ")");
        setScreenTouchable(true);
        pourSteps = new LinkedList<>();
        isUseAddContainer = false;
        Model.isDailyGameOver = true;
        initGame();
        initContainerIn();
        add_grey.setVisible(false);
        add.setVisible(true);
    }

    /**
     * Uses an add charge if one is left. Otherwise it requests a rewarded video under the aim
     * "addContainer_daily".
     */
    private void addContainer() {
        if (Model.addContainers > 0) {
            Model.addContainers--;
            addContainerSuccess();
        } else {
            GameConfig.videoAim = "addContainer_daily";
            MainGame.launcherListener.showVideoAds();
        }
    }

    /**
     * Applies one add-tube use. It reports usage, cancels any selection, resets tubes that are not
     * in state 0, and then either unlocks the assist tube or grows its capacity by one.
     */
    public void addContainerSuccess() {
        MainGame.firebaseCounter.item_used(
                "daily",
                "tube"
        );
        int complete = 0;
        for (DailyContainerActor containerActor : containerActors) {
            if (containerActor != null) {
                if (containerActor.containerData.height >= containerActor.containerData.capacity
                        && containerActor.containerData.colorStack.size() == 1) {
                    complete++;
                }
            }
        }
        MainGame.firebaseCounter.daily_tube_used(
                (Model.dailyLevel * 5 + Model.dailySmallLevel) + "",
                pourSteps.size(),
                complete
        );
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
            // Each further use adds one unit up to maxCapcity and sets the liquid height to 80 per
            // unit, so capacity 3 gives 240. The look id is bumped, and on reaching the maximum it
            // is mapped from maxCapcity: 3 to 0, 4 to 1, 6 to 2, 8 to 3.
            if (assistContinerActor.containerData.capacity < assistContinerActor.maxCapcity) {
                assistContinerActor.containerData.capacity++;
                assistContinerActor.liquidHeight = assistContinerActor.containerData.capacity*80;
                assistContinerActor.containerID += 1;
                if (assistContinerActor.containerData.capacity >= assistContinerActor.maxCapcity) {
                    switch (assistContinerActor.maxCapcity) {
                        case 3: {
                            assistContinerActor.containerID = 0; break;
                        }
                        case 4: {
                            assistContinerActor.containerID = 1; break;
                        }
                        case 6: {
                            assistContinerActor.containerID = 2; break;
                        }
                        case 8: {
                            assistContinerActor.containerID = 3; break;
                        }
                    }
                }
                assistContinerActor.initAnimation();
                assistContinerActor.initUI();
            }
        } else {
            // First use only unlocks the tube. The overlays fade out and the normal tube
            // background is shown, while the capacity stays unchanged.
            isUseAddContainer = true;
            assistContinerActor.isUse = true;
            assistContinerActor.transparentBg.addAction(Actions.fadeOut(0.1f));
            assistContinerActor.addBg.addAction(Actions.fadeOut(0.1f));
            assistContinerActor.addNum.addAction(Actions.fadeOut(0.1f));
            assistContinerActor.bg.setVisible(true);
        }

        if (assistContinerActor.containerData.capacity == 4) {
            add.setVisible(false);
            add_grey.setVisible(true);
        }
    }
    /**
     * Reverses the newest pour using the stored block. The block is put back on the source, merged
     * when the source's top has the same color. It is then taken off the target's top by shrinking
     * a larger block or removing a block of equal size. Both tubes are redrawn.
     */
    private void undoStep() {
        if (hasContainerReady) {
            readyContiner.click();
            hasContainerReady = false;
        }
        // Also guards direct calls, although the undo button already checks for an empty history.
        if (pourSteps.isEmpty()) return;
        PourStep pourStep = pourSteps.removeLast();
        if (containerActors[pourStep.from].containerData.height > 0
                && containerActors[pourStep.from].containerData.colorStack.getLast().color == pourStep.colorBlock.color) {
            containerActors[pourStep.from].containerData.colorStack.getLast().size += pourStep.colorBlock.size;
        } else {
            // The step's own block object is pushed onto the stack, so it becomes part of the tube
            // data from then on.
            containerActors[pourStep.from].containerData.colorStack.addLast(pourStep.colorBlock);
        }
        containerActors[pourStep.from].containerData.height += pourStep.colorBlock.size;
        containerActors[pourStep.from].reset();
        containerActors[pourStep.from].initUI();

        if (containerActors[pourStep.to].containerData.height > 0
                && containerActors[pourStep.to].containerData.colorStack.getLast().size > pourStep.colorBlock.size) {
            containerActors[pourStep.to].containerData.colorStack.getLast().size -= pourStep.colorBlock.size;
        } else {
            containerActors[pourStep.to].containerData.colorStack.removeLast();
        }
        containerActors[pourStep.to].containerData.height -= pourStep.colorBlock.size;
        containerActors[pourStep.to].reset();
        containerActors[pourStep.to].initUI();
    }

    /**
     * Checks for a win: every regular tube must be empty or full with one color block. The assist
     * tube passes when it is unused, empty, or at maximum capacity, full and holding one block.
     */
    public void success() {
        boolean isSuccess = true;
        // The loop stops one short of the end so the assist tube is judged separately below.
        for (int i = 0; i < containerActors.length - 1; i++) {
            if (containerActors[i].containerData.height == 0
                || (containerActors[i].containerData.height == containerActors[i].containerData.capacity
                    && containerActors[i].containerData.colorStack.size() == 1)) {
            } else {
                isSuccess = false;
                break;
            }
        }

        boolean notUseAdd = true;
        if (assistContinerActor != null) {
            if (!assistContinerActor.isUse) {
                notUseAdd = true;
            } else {
                if (assistContinerActor.containerData.height == 0) {
                    notUseAdd = true;
                } else if (assistContinerActor.containerData.capacity != assistContinerActor.maxCapcity
                        || assistContinerActor.containerData.height != assistContinerActor.containerData.capacity
                        || assistContinerActor.containerData.colorStack.size() != 1) {
                    notUseAdd = false;
                } else {
                    notUseAdd = true;
                }
            }
        }
        isSuccess = isSuccess && notUseAdd;
        if (isSuccess) win();
    }

    /**
     * Records the finish and advances progress, then schedules the celebration and the result
     * dialog. Input is locked at once so no more pours start while the last one animates.
     */
    private void win() {
        MainGame.firebaseCounter.level_exit(
                "daily",
                "theme_bg" + (Model.bgID + 1),
                "theme_bottle" + (Model.containerID + 1),
                "theme_color" + (Model.colorID + 1),
                "finish"
        );
        MainGame.firebaseCounter.logEvent(
                "daily_finish",
                (Model.dailyLevel * 5 + Model.dailySmallLevel) + ""
        );
        ++Model.allLevelComplete;
        ++Model.flowersWatered;
        if (!GameData.dailyIsRestart) ++Model.firstTryWin;
        GameData.dailyIsRestart = false;
        // Coins are based on the level just finished, before the increment. Finishing level 3
        // gives 15 coins and moves dailySmallLevel to 4.
        Model.coin += Model.dailySmallLevel*5;
        ++Model.dailySmallLevel;
        Model.isDailyGameOver = true;

        // After the fifth level dailySmallLevel becomes 6, which counts the day as done and makes
        // the next show open the completion dialog.
        if (Model.dailySmallLevel > 5) {
            ++Model.dailyComplete;
        }

        // Progress is written before any animation, so closing the app during the celebration
        // keeps the win.
        Model.write();
        setScreenTouchable(false);

        // The dim overlay and banner wait for the last pour to finish plus 1.5 s. The overlay
        // removes itself 2.5 s after it appears.
        getStage().addAction(Actions.sequence(
                Actions.delay(lastBlockSizeWaitTime + 1.5f),
                Actions.run(
                        () -> {
                            final Image mengbanhei = new Image(AssetsUtil.mengbanHei);
                            mengbanhei.setColor(new Color(0x13134000));
                            mengbanhei.setSize(2160, 3840);
                            ViewUtil.center_bg(mengbanhei);
                            getStage().addActor(mengbanhei);
                            mengbanhei.addAction(
                                    Actions.sequence(
                                            Actions.color(new Color(0x131340E6), 0.3f),
                                            Actions.delay(2.2f),
                                            Actions.run(
                                                    () -> {
                                                        mengbanhei.remove();
                                                    }
                                            )
                                    )
                            );
                            SoundPlayer.playBannerWin();

                            BaseAnimation complete = new BaseAnimation(AssetsUtil.levelComplete);
                            getStage().addActor(complete);
                            complete.setPosition(540, 960);
                            ViewUtil.center(complete);
                            String skinName = "Awesome";
                            // nextInt(6) returns 0 to 5, and each value picks one banner skin.
                            // "Awesome" is only the starting value.
                            int random = MyRandom.getInstance().nextInt(6);
                            switch (random) {
                                case 0: {
                                    skinName = "Amazing";
                                    break;
                                }
                                case 1: {
                                    skinName = "Awesome";
                                    break;
                                }
                                case 2: {
                                    skinName = "Bravo";
                                    break;
                                }
                                case 3: {
                                    skinName = "Fantastic";
                                    break;
                                }
                                case 4: {
                                    skinName = "Great";
                                    break;
                                }
                                case 5: {
                                    skinName = "Well Done";
                                    break;
                                }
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
                        }
                )
        ));
                // The dialog appears 2 s after the banner. An interstitial is shown first only
                // when more daily levels remain today.
                getStage().addAction(Actions.sequence(
                        Actions.delay(lastBlockSizeWaitTime + 3.5f),
                        Actions.run(
                        () -> {
                            if (Model.dailySmallLevel<=5) {
                                GameConfig.interstitialAim = "daily_level";
                                MainGame.launcherListener.showFullScreenAd();
                            }
                            DailyWinDialog dialog = new DailyWinDialog();
                            getStage().addActor(dialog);
                        }
                )
        ));

    }

	/**
	 * Snapshot that saveGameState writes and loadGameState reads back. While a resumed game is
	 * being built, initAssistContiner reads the assist tube's data from it.
	 */
	public LevelData saveData;

	/**
	 * Writes the current board to the local file "dailyGameContinue". It holds cloned tube data in
	 * slot order (the assist tube last), the level id and version, the assist-tube state and the
	 * pour history.
	 */
	public void saveGameState() {
		saveData = new LevelData();
		for (int i = 0; i < containerActors.length; i++) {
			if (containerActors[i] != null) {
				Container container = containerActors[i].containerData.clone();
				// A top block of type 1 is saved as type 0 in the clone, while the live tube keeps
				// its type.
				if (containerActors[i].containerData.height > 0 && containerActors[i].containerData.colorStack.getLast().type == 1) {
					container.colorStack.getLast().type = 0;
				}
				saveData.containers.addLast(container);
			}
		}
		saveData.id = levelData.id;
		saveData.containerNum = levelData.containerNum;
		saveData.isUseAddContainer = isUseAddContainer;
		if (assistContinerActor != null) saveData.assistContainerID = assistContinerActor.containerID;
        saveData.pourSteps = this.pourSteps;
		saveData.levelVersion = GameConfig.levelVersion;
		FileHandle fileHandle = Gdx.files.local("dailyGameContinue");
		Json json = new Json(JsonWriter.OutputType.json);
		json.toJson(saveData, fileHandle);
	}

	/**
	 * Reads the save and rejects it when it belongs to another level or another level version.
	 * initGame catches the exception and starts the level fresh.
	 */
	public void loadGameState() throws Exception {
		FileHandle fileHandle = Gdx.files.local("dailyGameContinue");
		Json json = new Json(JsonWriter.OutputType.json);
		saveData = json.fromJson(LevelData.class, fileHandle);
		if (!saveData.id.equals(levelData.id)) {
			throw new Exception("saveData.id not equals levelData.id. saveData.id is " + saveData.id);
		}
		if (!saveData.levelVersion.equals(GameConfig.levelVersion)) {
			throw new Exception("saveData.levelVersion not equals levelData.levelVersion. saveData.levelVersion is " + saveData.levelVersion);
		}
		// Restored only after the checks: a rejected save keeps none of its history.
		pourSteps = (LinkedList<PourStep>) saveData.pourSteps.clone();
	}

	/**
	 * Counts down the add-tube hint while it is armed. The timer pauses while a dialog is showing,
	 * and after 5 s the hint plays, replays once more half a second after it ends, and is marked
	 * as shown so it will not arm again.
	 */
	@Override
	public void render(float delta) {
		super.render(delta);
		if (canGuide) {
			if (!GameData.isShowingDiaLog) waitGuideAniTime += delta;
			if (waitGuideAniTime > 5f) {
				addTips.setSkin("default");
				addTips.setAnimation(0, "animation", false);
				addTips.addAction(Actions.sequence(
						Actions.delay(addTips.getAnimationDuration("animation") + 0.5f),
						Actions.run(
								()->{
									addTips.setAnimation(0, "animation", false);
								}
						)
				));
                waitGuideAniTime = 0;
                canGuide = false;
                GameData.isShowLevelGuide_daily = true;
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
	 * The board is saved on pause so an interrupted round can resume, unless the day was already
	 * complete when the screen opened.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (!isComplete) {
            saveGameState();
        }
	}

	/**
	 * Leaving the screen also saves, so returning resumes the same board through initGame.
	 */
	@Override
	public void hide() {
		super.hide();
		if (!isComplete) {
            saveGameState();
        }
	}
}
