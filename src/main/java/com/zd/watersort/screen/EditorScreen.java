/*
 * Builds a desktop level editor for the water-sort puzzle: a row of editable containers, a
 * twelve-colour palette, and load and save buttons backed by AWT file dialogs and JSON. Clicking a
 * swatch picks a colour and clicking the black swatch switches to remove mode. A click on a
 * container then pushes or pops one unit on its colour stack, while colorMap keeps a running count
 * per colour. initGame rebuilds all container actors from the containers array, which outlives
 * each rebuild, so adding a container or loading a file only changes that array and then calls
 * initGame. Labels are refreshed every frame by never-ending actions that read the shared
 * counters, and saving copies the containers into a LevelData that is written as JSON.
 */
package com.zd.watersort.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.zd.watersort.MainGame;
import com.zd.watersort.actor.AssistContinerActor;
import com.zd.watersort.actor.ContainerActor;
import com.zd.watersort.base.BaseScreen;
import com.zd.watersort.bean.ColorBlock;
import com.zd.watersort.bean.Container;
import com.zd.watersort.bean.LevelData;
import com.zd.watersort.bean.PourStep;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.CocosStartUtil;
import com.zd.watersort.util.ColorUtil;
import com.zd.watersort.util.LClickListener;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.ViewUtil;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class EditorScreen extends BaseScreen {
    /**
     * Set to true by the black swatch and back to false by any colour swatch; it decides whether a
     * container click removes a unit or adds one.
     */
    public boolean isRemove;
    public boolean hasContainerReady;
    public ContainerActor readyContiner;

    private Image bg;
    private Label title;
    private Image restart;
    public ContainerActor[] containerActors;
    public AssistContinerActor assistContinerActor;
    private Image load;
    private Image save;
    /**
     * Number of containers shown, from 1 up to the 14 slots of containers; addContainer stops at
     * 14.
     */
    public int containerNum = 1;

    /**
     * Capacity given to each new empty Container that initGame creates; a click adds units only
     * while height is below that container's own capacity.
     */
    public int containerCapcity = 4;
    public int readyContinerID;
    private Group centerGroup;
    private Group add;
    public Image remove;
    public Image[] color, containerSelect;
    public Image show;
    /**
     * Palette index 0 to 11 that the next add click pushes; it starts at 0, so clicking a
     * container before any swatch adds colour 0.
     */
    public int colorID;
    /**
     * Maps a palette index to the total units of that colour across all containers; an entry can
     * fall to zero and still stay in the map.
     */
    public HashMap<Integer, Integer> colorMap;
    public int[] colorUseNum;
    /**
     * Fixed 14 slots; index i backs containerActors[i], and initGame fills null slots with empty
     * containers.
     */
    public Container[] containers;

    private Group homeGroup;
    public LinkedList<PourStep> pourSteps;

    public Label containerNumLabel;
    public Label colorNumLabel;
    public Label colorUseLabel;
    public Label levelTypeLabel;
    public Label resultLabel;
    /**
     * 0----正常模式
     * 1----打乱模式
     */
    public TextField levelType;
    private Skin skin;

    public int colorNum;
    public String colorUse;
    public LevelData levelData;
    public boolean isUseAddContainer;
    public EditorScreen(MainGame mainGame) {
        super(mainGame);
    }

    /**
     * Scene layout that CocosStartUtil parses in initUI to create the background, title, buttons
     * and labels.
     */
    private String TAG = "res/editor.json";


    @Override
    public void show() {
        super.show();
        // Assets and colour tables must be loaded before initUI, which builds the swatches from
        // AssetsUtil.white and ColorUtil.color.
        initAssets();
        pourSteps = new LinkedList<>();
        Model.containerID = 1;
        containers = new Container[14];
        colorMap = new HashMap<>();
        // initUI runs before initGame, so homeGroup is added to the stage first and centerGroup is
        // drawn on top of it.
        initUI();
        initGame();
    }


    /**
     * finishLoading blocks until every queued asset is loaded, and loadFinished is called only
     * after that.
     */
    private void initAssets() {
        AssetsUtil.load();
        AssetsUtil.assetManager.finishLoading();
        AssetsUtil.loadFinished();
        Model.read();
        ColorUtil.init();
    }

    private void initGame() {
        // Drops the previous actors so each rebuild starts from an empty group; the Container data
        // they pointed to stays in containers.
        if (centerGroup != null) {
            centerGroup.remove();
            centerGroup.clear();
        }
        centerGroup = new Group();
        getStage().addActor(centerGroup);
        containerActors = new ContainerActor[containerNum];
        for (int i = 0; i < containerNum; i++) {
            if (containers[i] == null) {
                containers[i] = new Container(containerCapcity);
            }
            ContainerActor containerActor = new ContainerActor(containers[i], true);
            containerActors[i] = containerActor;
            centerGroup.addActor(containerActor);
            // Containers sit in one row 150 px apart with their bottom-left corner at y 700, so
            // container 0 is at x 100 and container 13 at x 2050.
            containerActor.setPosition(i * 150 + 100, 700f, Align.bottomLeft);
            // The rest position is read back from the actor after it has been placed.
            containerActor.initX = containerActor.getX(Align.bottomLeft);
            containerActor.initY = containerActor.getY(Align.bottomLeft);
            containerActor.setTouchable(Touchable.enabled);

            containerActor.addListener(new LClickListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    // Remove mode pops one unit off the top block: a block of size 3 becomes 2, a
                    // block of size 1 is removed from the stack, and the colour's count in
                    // colorMap drops by one. An empty container is left unchanged.
                    if (isRemove) {
                        if (containerActor.containerData.height > 0) {
                            containerActor.containerData.height--;
                            ColorBlock last = containerActor.containerData.colorStack.getLast();
                            if (last.size > 1) {
                                last.size--;
                            } else {
                                containerActor.containerData.colorStack.removeLast();
                            }
                            // last still refers to the popped block's object, so its colour is
                            // valid even after removeLast.
                            colorMap.put(last.color, colorMap.get(last.color) - 1);
                            containerActor.initUI();
                        }
                    } else {
                        // Add mode pushes one unit of colorID if there is room: with capacity 4
                        // and height 3 it adds the last unit, and at height 4 nothing happens. A
                        // unit that matches the top block's colour grows that block; otherwise a
                        // new block of size 1 is started.
                        if (containerActor.containerData.height < containerActor.containerData.capacity) {
                            if (containerActor.containerData.height > 0) {
                                ColorBlock last = containerActor.containerData.colorStack.getLast();
                                if (last.color == colorID) {
                                    last.size++;
                                } else {
                                    containerActor.containerData.colorStack.addLast(new ColorBlock(colorID, 1, 0));
                                }
                            } else {
                                containerActor.containerData.colorStack.addLast(new ColorBlock(colorID, 1, 0));
                            }
                            containerActor.containerData.height++;
                            if (colorMap.containsKey(colorID)) {
                                colorMap.put(colorID, colorMap.get(colorID) + 1);
                            } else {
                                colorMap.put(colorID, 1);
                            }
                            containerActor.initUI();
                        }
                    }
                    // Runs after both branches, so the colour summary matches colorMap after every
                    // click, even when nothing changed.
                    computeColorNumAndUse();
                }

            });

        }
    }


    /**
     * Rebuilds colorNum and colorUse from colorMap, counting only palette indices 0 to 11 with a
     * positive count. For example, {0=4, 3=2, 5=0} gives colorNum 2 and colorUse "0,3," with a
     * trailing comma, and an empty map gives 0 and an empty string.
     */
    private void computeColorNumAndUse() {
        colorNum = 0;
        colorUse = "";
        for (int i = 0; i < 12; i++) {
            if (colorMap.containsKey(i)) {
                if (colorMap.get(i) > 0) {
                    colorNum++;
                    colorUse = colorUse + i + ",";
                }
            }
        }
    }

    private void initUI() {
        homeGroup = CocosStartUtil.parseScene(TAG);
        getStage().addActor(homeGroup);

        bg = homeGroup.findActor("bg");
        ViewUtil.center_bg(bg);

        title = homeGroup.findActor("title");
        title.setText("Level " + Model.level);
        ViewUtil.top(title);


        restart = homeGroup.findActor("restart");
        restart.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Resets the editor to one empty container: a new containers array discards all
                // contents, and colorMap and the counters are cleared so the labels show zero. The
                // title text is left as it was.
                containerNum = 1;
                containers = new Container[14];
                colorMap.clear();
                levelType.setText("0");
                colorNum = 0;
                colorUse = "";
                initGame();
            }
        });
        ViewUtil.top(restart);

        add = homeGroup.findActor("add");
        add.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                addContainer();
            }
        });

        load = homeGroup.findActor("load");
        load.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();

                // Opens a blocking AWT dialog; if the user cancels, fileName is null and nothing
                // is loaded.
                FileDialog fileDialog = new FileDialog((Frame) null, "Load");
                fileDialog.setMode(FileDialog.LOAD);
                fileDialog.setVisible(true);
                String fileName = fileDialog.getFile();
                String directory = fileDialog.getDirectory();
                if (fileName != null && directory != null) {
                    try {
                        levelFile = new FileHandle(new File(directory, fileName).getAbsolutePath());
                        // Reads the chosen file as a LevelData, and loadDataFromModel then copies
                        // it into the editor. Any failure is printed and levelFile is cleared.
                        Json json = new Json(JsonWriter.OutputType.json);
                        levelData = json.fromJson(LevelData.class, levelFile);
                        loadDataFromModel();
                    } catch (Exception e) {
                        e.printStackTrace();
                        levelFile = null;
                    }
                }
            }
        });
        save = homeGroup.findActor("save");
        save.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                try {
                    // A fresh LevelData is filled from the current containers before the dialog
                    // opens. If the dialog is cancelled, the method returns without writing
                    // anything or changing resultLabel.
                    levelData = new LevelData();
                    saveDataToModel();

                    FileDialog fileDialog = new FileDialog((Frame) null, "Save");
                    fileDialog.setMode(FileDialog.SAVE);
                    fileDialog.setVisible(true);
                    String fileName = fileDialog.getFile();
                    String directory = fileDialog.getDirectory();
                    if (directory == null || fileName == null) {
                        return;
                    } else {
                        levelFile = new FileHandle(new File(directory, fileName).getAbsolutePath());
                        // The chosen file name becomes both the level id and the title.
                        levelData.id = fileName;
                        title.setText("Level " + fileName);
                        Json json = new Json(JsonWriter.OutputType.json);
                        json.toJson(levelData, levelFile);
                        resultLabel.setText("success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultLabel.setText("error");
                }

            }
        });

        // Preview square showing the current tool: the chosen colour, or black in remove mode.
        show = new Image(AssetsUtil.white);
        show.setSize(100, 100);
        show.setPosition(2800, 400);
        homeGroup.addActor(show);

        color = new Image[12];
        colorUseNum = new int[12];
        // Twelve swatches placed 200 px apart, from x 100 to 2300, coloured from the palette row
        // selected by Model.colorID.
        for (int i = 0; i < 12; i++) {
            color[i] = new Image(AssetsUtil.white);
            color[i].setSize(100, 100);
            color[i].setColor(new Color(ColorUtil.color[Model.colorID][i]));
            color[i].setPosition(i * 200 + 100, 400);
            homeGroup.addActor(color[i]);
            color[i].setTouchable(Touchable.enabled);
            color[i].setOrigin(Align.center);
            // Copy of i that the listener and the action can capture, since inner classes need an
            // effectively final variable.
            int finalI = i;
            color[i].addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    isRemove = false;
                    colorID = finalI;
                    show.setColor(color[finalI].getColor());
                }
            });

            // Count label under each swatch, centred 70 px below the swatch's bottom edge.
            Label label = new Label("0", title.getStyle());
            label.setPosition(color[i].getX(Align.center), color[i].getY() - 70, Align.center);
            homeGroup.addActor(label);
            // Returning false keeps the action running every frame, so the label follows colorMap
            // without explicit updates. An index that is absent from colorMap shows 0.
            label.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    if (colorMap.containsKey(finalI)) {
                        label.setText("" + colorMap.get(finalI));
                    } else {
                        label.setText("0");
                    }
                    return false;
                }
            });
        }

        //clearColor
        remove = new Image(AssetsUtil.white);
        remove.setSize(100, 100);
        remove.setPosition(3000, 400);
        // The black swatch selects remove mode instead of a colour.
        remove.setColor(0, 0, 0, 1f);
        homeGroup.addActor(remove);
        remove.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                isRemove = true;
                show.setColor(0, 0, 0, 1f);
            }
        });


        levelTypeLabel = homeGroup.findActor("levelType");
        containerNumLabel = homeGroup.findActor("containerNum");
        // Uses the same never-finishing action as the swatch labels, so the text is rebuilt from
        // containerNum every frame.
        containerNumLabel.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                containerNumLabel.setText("containerNum  " + containerNum);
                return false;
            }
        });
        colorNumLabel = homeGroup.findActor("colorNum");
        containerNumLabel.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                colorNumLabel.setText("colorNum  " + colorNum);
                return false;
            }
        });

        colorUseLabel = homeGroup.findActor("colorUse");
        colorUseLabel.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                colorUseLabel.setText("colorUse  " + colorUse);
                return false;
            }
        });
        resultLabel = homeGroup.findActor("result");

        // The skin's default text field style gets bold.fnt as its font before levelType is built,
        // so the field draws with that font; finishLoading blocks until the font is available.
        skin = new Skin((Gdx.files.internal("uiskin.json")));
        AssetsUtil.assetManager.load("res/font/bold.fnt", BitmapFont.class);
        AssetsUtil.assetManager.finishLoading();
        BitmapFont font = AssetsUtil.assetManager.get("res/font/bold.fnt", BitmapFont.class);
        TextField.TextFieldStyle textFieldStyle = skin.get(TextField.TextFieldStyle.class);
        textFieldStyle.font = font;


        // Level type entered as text, starting at 0; saveDataToModel parses it as an integer.
        levelType = new TextField("0", skin);
        levelType.setWidth(100);
        levelType.setPosition(3000, 1800, Align.center);
        homeGroup.addActor(levelType);

    }

    /**
     * Copies the editor state into levelData: the container count, the type, and a clone of each
     * container in use.
     */
    private void saveDataToModel() {
        levelData.containerNum = containerNum;
        levelData.type = Integer.parseInt(levelType.getText());
        // type 1: split a single unit off the top and mark every block beneath it
        if (levelData.type == 1) {
            // Changes the editor's own containers in place before they are cloned, and skips empty
            // ones. For example, a stack [red 2, blue 3] becomes [red 2, blue 2, blue 1]; red and
            // the size-2 blue block then get type 1, while the top block is not marked.
            for (int i = 0; i < containerNum; i++) {
                if (containers[i].height != 0) {
                    ColorBlock last = containers[i].colorStack.getLast();
                    if (last.size > 1) {
                        last.size--;
                        containers[i].colorStack.addLast(new ColorBlock(last.color, 1, 0));
                    }
                    for (int j = 0; j < containers[i].colorStack.size() - 1; j++) {
                        containers[i].colorStack.get(j).type = 1;
                    }
                }
            }
        }
        // Only the first containerNum slots are saved, and they are cloned so that later edits do
        // not alter levelData.
        for (int i = 0; i < containerNum; i++) {
            levelData.containers.addLast(containers[i].clone());
        }


    }

    /**
     * Replaces the editor state with levelData. Each container is cloned so that edits do not
     * touch the loaded data. colorMap is rebuilt by adding up block sizes, so two blocks of colour
     * 2 with sizes 1 and 3 give 2=4.
     */
    private void loadDataFromModel() {
        colorMap.clear();
        title.setText("Level " + levelData.id);
        containerNum = levelData.containerNum;
        levelType.setText("" + levelData.type);
        // Slots beyond the loaded count start empty, as after restart.
        containers = new Container[14];
        for (int i = 0; i < levelData.containers.size(); i++) {
            containers[i] = levelData.containers.get(i).clone();
            for (ColorBlock colorBlock : containers[i].colorStack) {
                if (colorMap.containsKey(colorBlock.color)) {
                    colorMap.put(colorBlock.color, colorMap.get(colorBlock.color) + colorBlock.size);
                } else {
                    colorMap.put(colorBlock.color, colorBlock.size);
                }
            }
        }
        // colorMap must be complete before the summary is computed and the actors are rebuilt.
        computeColorNumAndUse();
        initGame();
    }

    /**
     * Adds one empty slot, up to 14; at 14 it only rebuilds the existing actors.
     */
    private void addContainer() {
        if (containerNum < 14) {
            containerNum++;
        }
        initGame();
    }

    private void undoStep() {
        if (hasContainerReady) {
            readyContiner.click();
            hasContainerReady = false;
        }
        if (pourSteps.isEmpty()) {
            return;
        }
        PourStep pourStep = pourSteps.removeLast();
        if (containerActors[pourStep.from].containerData.height > 0 && containerActors[pourStep.from].containerData.colorStack.getLast().color == pourStep.colorBlock.color) {
            containerActors[pourStep.from].containerData.colorStack.getLast().size += pourStep.colorBlock.size;
        } else {
            containerActors[pourStep.from].containerData.colorStack.addLast(pourStep.colorBlock);
        }
        containerActors[pourStep.from].containerData.height += pourStep.colorBlock.size;
        containerActors[pourStep.from].initUI();

        if (containerActors[pourStep.to].containerData.height > 0 && containerActors[pourStep.to].containerData.colorStack.getLast().size > pourStep.colorBlock.size) {
            containerActors[pourStep.to].containerData.colorStack.getLast().size -= pourStep.colorBlock.size;
        } else {
            containerActors[pourStep.to].containerData.colorStack.removeLast();
        }
        containerActors[pourStep.to].containerData.height -= pourStep.colorBlock.size;

        containerActors[pourStep.to].initUI();
    }

    FileHandle levelFile = null;

    @Override
    public void render(float delta) {
        super.render(delta);
    }


    @Override
    public void dispose() {
        super.dispose();
        // Disposes the skin that initUI created.
        skin.dispose();
    }

}
