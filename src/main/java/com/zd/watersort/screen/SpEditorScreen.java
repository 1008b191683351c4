/*
 * Level editor screen for bottle-sorting puzzles. The user picks a bottle capacity to add a
 * bottle, up to 14 in a row. They then pick one of 12 color swatches or the black remove swatch,
 * and tap bottles to push or pop one unit of that color. Each tap updates the bottle's colorStack
 * and height, the per-color totals in colorMap, and the derived colorNum and colorUse values,
 * which never-ending label actions redraw every frame. Save and load move the bottles to and from
 * a JSON LevelData through AWT file dialogs, and the add button reads a CSV of special level
 * positions and switches to SpShowScreen.
 */
package com.zd.watersort.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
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
import com.zd.watersort.bean.SpLevelPosition;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ButtonListener;
import com.zd.watersort.util.CocosStartUtil;
import com.zd.watersort.util.ColorUtil;
import com.zd.watersort.util.CsvReader;
import com.zd.watersort.util.LClickListener;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.ViewUtil;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * All editor state lives in instance fields that the anonymous listeners read and write directly.
 * initGame rebuilds the bottle actors from the containers array, so it has to run after any change
 * to containerNum or to that array.
 */
public class SpEditorScreen extends BaseScreen {
    /**
     * Static, so it keeps its value across editor instances; load and save set it to the chosen
     * file's absolute path only when they succeed.
     */
    public static String showFileName = "D:\\workspace\\watersort2d\\android\\assets\\spLevel\\sp_level_test";
    private Image bg;
    private Label title;
    private Image restart;
    private Image save;
    private Image load;
    private Group homeGroup;
    private Group add;
    private Group centerGroup;

    /**
     * Scene description handed to CocosStartUtil.parseScene; initUI finds named actors such as bg,
     * title, restart, add, load and save inside it.
     */
    private String TAG = "res/editor.json";

    public SpEditorScreen(MainGame mainGame) {
        super(mainGame);
    }

    FileHandle levelFile = null;
    public LevelData levelData;
    /**
     * Number of slots of containers currently in use, from 0 to 14; only these slots get actors.
     */
    public int containerNum = 0;
    /**
     * Capacity given to the next newly created bottle; the selector images set it to 3, 4, 6 or 8.
     */
    public int containerCapcity = 4;
    public Container[] containers;
    public ContainerActor[] containerActors;
    public ContainerActor readyContiner;
    /**
     * Palette index mapped to the total units of that color in all bottles. Entries drop to 0 but
     * are not removed, and restart or load clears the map.
     */
    public HashMap<Integer, Integer> colorMap;
    public Image[] color;
    public Image[] containerSelect;
    public int[] colorUseNum;
    public Image show;
    /**
     * Palette index pushed by add taps; it starts at 0 until a swatch is tapped.
     */
    public int colorID;
    public Image remove;
    /**
     * True after the black swatch is tapped, making bottle taps pop instead of push; tapping any
     * color swatch sets it back to false.
     */
    public boolean isRemove;
    public Label resultLabel;
    public int readyContinerID;
    /**
     * Stack of pours that undoStep reverses from the end; a fresh list is made each time the
     * screen is shown.
     */
    public LinkedList<PourStep> pourSteps;
    public boolean isUseAddContainer;
    public boolean hasContainerReady;
    /**
     * Derived by computeColorNumAndUse: colorNum is how many palette colors have a positive count,
     * and colorUse lists them.
     */
    public int colorNum;
    public String colorUse;
    public Label colorNumLabel;
    public Label colorUseLabel;
    public Label containerNumLabel;
    public TextField levelType;
    private Skin skin;
    public Label levelTypeLabel;
    public AssistContinerActor assistContinerActor;

    @Override
    public void show() {
        super.show();
        // Assets have to load before initUI, which builds images from AssetsUtil.white and colors
        // from ColorUtil.color.
        initAssets();
        pourSteps = new LinkedList<>();
        // The bottle theme is set back to the first one each time this screen is shown.
        Model.containerID = 0;
        // 14 slots matches the limit enforced in addContainer.
        containers = new Container[14];
        colorMap = new HashMap<>();
        initUI();
        initGame();
    }

    /**
     * Loads every asset synchronously, since finishLoading blocks until done, then reads the model
     * and color tables. Model.colorID is set to 6 here and to 0 just before leaving for
     * SpShowScreen.
     */
    private void initAssets() {
        AssetsUtil.load();
        AssetsUtil.assetManager.finishLoading();
        AssetsUtil.loadFinished();
        Model.read();
        ColorUtil.init();
        Model.colorID = 6;
    }

    /**
     * 初始化容器，容器大小，可以最大创建14个容器
     */
    private void initGame() {
        // The old group is taken off the stage so its actors and listeners stop responding. The
        // Container data survives in containers, so only the views are rebuilt.
        if (centerGroup != null) {
            centerGroup.remove();
            centerGroup.clear();
        }
        centerGroup = new Group();
        getStage().addActor(centerGroup);
        containerActors = new ContainerActor[containerNum];
        for (int i = 0; i < containerNum; i++) {
            // Only empty slots get a new bottle with the current containerCapcity, so existing
            // bottles keep their own capacity and contents.
            if (containers[i] == null)
                containers[i] = new Container(containerCapcity);
            final ContainerActor containerActor = new ContainerActor(containers[i], true);
            containerActors[i] = containerActor;
            centerGroup.addActor(containerActor);
            // Bottles sit in one row with a 150 step. For example, slot 3 gets x = 3 * 150 + 100 =
            // 550 and slot 13 gets 2050, all with their bottom edge at y 700.
            containerActor.setPosition(i * 150 + 100, 700, Align.bottomLeft);
            containerActor.initX = containerActor.getX(Align.bottomLeft);
            containerActor.initY = containerActor.getY(Align.bottomLeft);
            containerActor.setTouchable(Touchable.enabled);
            containerActor.addListener(new LClickListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    // Remove mode pops a single unit off the top of a non-empty bottle.
                    if (isRemove) {
                        if (containerActor.containerData.height > 0) {
                            containerActor.containerData.height--;
                            ColorBlock top = containerActor.containerData.colorStack.getLast();
                            // A top block of size 3 shrinks to 2, while a block of size 1 is
                            // dropped, so the stack holds no zero-size blocks.
                            if (top.size > 1) {
                                top.size--;
                            } else {
                                containerActor.containerData.colorStack.removeLast();
                            }
                            // Relies on the color already being a key, which holds because every
                            // unit arrives through the add branch or loadDataFromModel, and both
                            // put the key.
                            colorMap.put(top.color, colorMap.get(top.color) - 1);
                            containerActor.initUI();
                        }
                    } else {
                        // Taps on a full bottle change nothing.
                        if (containerActor.containerData.height < containerActor.containerData.capacity) {
                            if (containerActor.containerData.height > 0) {
                                ColorBlock top = containerActor.containerData.colorStack.getLast();
                                // Adjacent units of one color merge into one block. A top of color
                                // 2 and size 2, tapped with color 2, becomes size 3; any other
                                // color pushes a new block of size 1.
                                if (top.color == colorID) {
                                    top.size++;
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
                    // Runs after every tap, including ignored ones, so the labels stay in step
                    // with colorMap.
                    computeColorNumAndUse();
                }
            });
        }
    }

    /**
     * Scans palette indices 0 to 11 in order and skips zero counts. For example, colorMap {2=3,
     * 5=0, 7=1} gives colorNum 2 and colorUse "2,7,", keeping the trailing comma.
     */
    private void computeColorNumAndUse() {
        colorNum = 0;
        colorUse = "";
        for (int s = 0; s < 12; s++) {
            if (colorMap.containsKey(s)) {
                if (colorMap.get(s) > 0) {
                    colorNum++;
                    colorUse += s + ",";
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
                // Restart clears bottles, counts and level type, but keeps pourSteps, the chosen
                // capacity, the selected color and the title text.
                containerNum = 0;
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
                // If reading the CSV throws, "error" is shown and the screen does not change. If
                // the dialog is cancelled, nothing is thrown and the switch goes ahead with
                // whatever spLevelPositions already held.
                try {
                    loadSpLevelPosition();
                    Model.colorID = 0;
                    getMainGame().setScreen(new SpShowScreen(getMainGame()));
                } catch (Exception e) {
                    e.printStackTrace();
                    resultLabel.setText("error");
                }
            }
        });

        load = homeGroup.findActor("load");
        load.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // The AWT dialog is modal and blocks the render thread until it closes; getFile
                // returns null when it is cancelled, so nothing is loaded.
                FileDialog fildlg = new FileDialog((Frame) null, "Load");
                fildlg.setMode(FileDialog.LOAD);
                fildlg.setVisible(true);
                String filename = fildlg.getFile();
                String filepath = fildlg.getDirectory();
                if (filename != null && filepath != null) {
                    try {
                        levelFile = new FileHandle(new File(filepath, filename).getAbsolutePath());
                        // A failure in the JSON parse happens before loadDataFromModel, so the
                        // editor keeps its current bottles; only levelFile is reset.
                        levelData = new Json(JsonWriter.OutputType.json).fromJson(LevelData.class, levelFile);
                        loadDataFromModel();
                        showFileName = new File(filepath, filename).getAbsolutePath();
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
                    // The LevelData is filled before the dialog opens, so level type text that is
                    // not an integer shows "error" without any dialog appearing.
                    levelData = new LevelData();
                    saveDataToModel();

                    FileDialog fildlg = new FileDialog((Frame) null, "Save");
                    fildlg.setMode(FileDialog.SAVE);
                    fildlg.setVisible(true);
                    String filename = fildlg.getFile();
                    String filepath = fildlg.getDirectory();
                    if (filename != null && filepath != null) {
                        levelFile = new FileHandle(new File(filepath, filename).getAbsolutePath());
                        // The level id is the chosen file name exactly as typed, extension
                        // included, and the title shows it.
                        levelData.id = filename;
                        title.setText("Level " + levelData.id);
                        new Json(JsonWriter.OutputType.json).toJson(levelData, levelFile);
                        resultLabel.setText("success");
                        showFileName = new File(filepath, filename).getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultLabel.setText("error");
                }
            }
        });

        // Preview of the current tool: it takes the tapped swatch's color, or black in remove
        // mode.
        show = new Image(AssetsUtil.white);
        show.setSize(100, 100);
        show.setPosition(2800, 400);
        homeGroup.addActor(show);

        color = new Image[12];
        colorUseNum = new int[12];
        for (int i = 0; i < 12; i++) {
            final int finalI = i;
            color[i] = new Image(AssetsUtil.white);
            color[i].setSize(100, 100);
            // Swatch i takes entry i of row 1 of ColorUtil.color, so the index stored in blocks is
            // this palette index, 0 to 11.
            color[i].setColor(new Color(ColorUtil.color[1][i]));
            // Swatches are spaced 200 apart from x 100 to 2300, clear of the preview at 2800 and
            // the remove swatch at 3000.
            color[i].setPosition(i * 200 + 100, 400);
            homeGroup.addActor(color[i]);

            color[i].setTouchable(Touchable.enabled);
            color[i].setOrigin(Align.center);
            color[i].addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    isRemove = false;
                    colorID = finalI;
                    show.setColor(color[finalI].getColor());
                }
            });

            Label label = new Label("0", title.getStyle());
            label.setPosition(color[i].getX(Align.center), color[i].getY() - 70, Align.center);
            homeGroup.addActor(label);
            // act returns false, so the action never finishes and reruns every frame, rewriting
            // this label from colorMap. The three status labels below use the same pattern.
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

        remove = new Image(AssetsUtil.white);
        remove.setSize(100, 100);
        remove.setPosition(3000, 400);
        remove.setColor(0, 0, 0, 1);
        homeGroup.addActor(remove);
        remove.addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                isRemove = true;
                show.setColor(0, 0, 0, 1);
            }
        });

        // The level type value itself is typed into the levelType TextField created further down;
        // save and load read and write that field.
        levelTypeLabel = homeGroup.findActor("levelType");

        containerNumLabel = homeGroup.findActor("containerNum");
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

        // The TextField style is taken from this skin, with its font swapped for bold.fnt, loaded
        // synchronously, before the field is built so the field uses it. dispose frees the skin.
        skin = new Skin(Gdx.files.internal("uiskin.json"));
        AssetsUtil.assetManager.load("res/font/bold.fnt", BitmapFont.class);
        AssetsUtil.assetManager.finishLoading();
        BitmapFont myFont = AssetsUtil.assetManager.get(
                "res/font/bold.fnt", BitmapFont.class);
        skin.get(TextField.TextFieldStyle.class).font = myFont;

        levelType = new TextField("0", skin);
        levelType.setWidth(100);
        levelType.setPosition(3000, 1800, Align.center);
        homeGroup.addActor(levelType);

        initContainerSelect();
    }

    /**
     * Four images from row 0 of containerImage act as capacity buttons. Index 0 gives 3, 1 gives
     * 4, 2 gives 6 and 3 gives 8, and a tap adds a bottle with that capacity at once.
     */
    private void initContainerSelect() {
        containerSelect = new Image[4];
        for (int i = 0; i < 4; i++) {
            final int finalI = i;
            containerSelect[i] = new Image(AssetsUtil.containerImage[0][i]);
            containerSelect[i].setPosition(i * 150 + 2500, 700);
            containerSelect[i].setOrigin(Align.center);
            homeGroup.addActor(containerSelect[i]);

            containerSelect[i].setTouchable(Touchable.enabled);
            containerSelect[i].addListener(new ButtonListener(true, ButtonListener.scaleSmall) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    switch (finalI) {
                        case 0:
                            containerCapcity = 3;
                            break;
                        case 1:
                            containerCapcity = 4;
                            break;
                        case 2:
                            containerCapcity = 6;
                            break;
                        case 3:
                            containerCapcity = 8;
                            break;
                        default:
                            break;
                    }
                    addContainer();
                }
            });
        }
    }

    /**
     * Fills levelData from the editor: parseInt throws NumberFormatException on non-numeric type
     * text. Slots 0 to containerNum - 1 are appended in order as clones.
     */
    private void saveDataToModel() {
        levelData.containerNum = containerNum;
        levelData.type = Integer.parseInt(levelType.getText());
        for (int i = 0; i < containerNum; i++) {
            levelData.containers.addLast(containers[i].clone());
        }
    }

    /**
     * The order matters: colorMap is cleared, containers are replaced and counted, the derived
     * values are recomputed, and only then are the actors rebuilt by initGame.
     */
    private void loadDataFromModel() {
        colorMap.clear();
        title.setText("Level " + levelData.id);
        // containerNum comes from the stored field, not from the list size, and it decides how
        // many slots initGame shows.
        containerNum = levelData.containerNum;
        levelType.setText(levelData.type + "");
        // Copies as many containers as the file lists, each cloned. This must not exceed the 14
        // array slots; the slots beyond them start empty. Counts are rebuilt from scratch from
        // the block sizes.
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
        computeColorNumAndUse();
        initGame();
    }

    /**
     * 选择了容器样式后就直接增加容器
     */
    private void addContainer() {
        // At 14 bottles the count stays put, but initGame still rebuilds the actors.
        if (containerNum < 14) {
            containerNum++;
        }
        initGame();
    }

    /**
     * Reverses the last pour. It first deselects a readied bottle, then returns the moved block to
     * the source bottle and takes the same units off the target.
     */
    private void undoStep() {
        if (hasContainerReady) {
            readyContiner.click();
            hasContainerReady = false;
        }
        if (pourSteps.isEmpty()) {
            return;
        }
        PourStep step = pourSteps.removeLast();

        // The block merges into a source top of the same color. For example, 2 units of color 3
        // undone onto a source top of color 3 with size 1 make size 3; otherwise the block is
        // pushed as is.
        if (containerActors[step.from].containerData.height > 0 && containerActors[step.from].containerData.colorStack.getLast().color == step.colorBlock.color) {
            containerActors[step.from].containerData.colorStack.getLast().size += step.colorBlock.size;
        } else {
            containerActors[step.from].containerData.colorStack.addLast(step.colorBlock);
        }
        containerActors[step.from].containerData.height += step.colorBlock.size;
        containerActors[step.from].initUI();

        // A target top bigger than the moved amount shrinks, so 4 minus 2 leaves 2. A top equal in
        // size is popped whole.
        if (containerActors[step.to].containerData.height > 0 && containerActors[step.to].containerData.colorStack.getLast().size > step.colorBlock.size) {
            containerActors[step.to].containerData.colorStack.getLast().size -= step.colorBlock.size;
        } else {
            containerActors[step.to].containerData.colorStack.removeLast();
        }
        containerActors[step.to].containerData.height -= step.colorBlock.size;
        containerActors[step.to].initUI();
    }

    /**
     * Reads a CSV with the columns id, containerNum, position, assist, assistPosition and popupID
     * into AssetsUtil.spLevelPositions, one SpLevelPosition per row. A cancelled dialog leaves the
     * list untouched.
     */
    private void loadSpLevelPosition() throws IOException {
        FileDialog fildlg = new FileDialog((Frame) null, "Load");
        fildlg.setMode(FileDialog.LOAD);
        fildlg.setVisible(true);
        String filename = fildlg.getFile();
        String filepath = fildlg.getDirectory();
        if (filename != null && filepath != null) {
            // The list is replaced before parsing. A failure part way through leaves the rows read
            // so far and is passed on, so the caller shows "error" and stays in the editor.
            AssetsUtil.spLevelPositions = new ArrayList<>();
            FileHandle fileHandle = new FileHandle(new File(filepath, filename).getAbsolutePath());
            CsvReader reader = new CsvReader(fileHandle.read(), Charset.defaultCharset());
            try {
                reader.readHeaders();
                while (reader.readRecord()) {
                    ArrayList<Vector2> position = new ArrayList<>();
                    // position holds semicolon-separated column and row pairs. For example,
                    // "1;2;3;4" gives (1,2) and (3,4); an odd count throws on the missing row.
                    for (int i = 0, position_i = reader.get("position").split(";").length; i < position_i; i += 2) {
                        String col = reader.get("position").split(";")[i];
                        String row = reader.get("position").split(";")[i + 1];
                        position.add(new Vector2(Integer.parseInt(col), Integer.parseInt(row)));
                    }
                    // Only the first two numbers of assistPosition are read, as column then row.
                    String assistCol = reader.get("assistPosition").split(";")[0];
                    String assistRow = reader.get("assistPosition").split(";")[1];
                    Vector2 assistPosition = new Vector2(Integer.parseInt(assistCol), Integer.parseInt(assistRow));
                    int id = Integer.parseInt(reader.get("id"));
                    int containerNum = Integer.parseInt(reader.get("containerNum"));
                    int assist = Integer.parseInt(reader.get("assist"));
                    int popupID = Integer.parseInt(reader.get("popupID"));
                    SpLevelPosition spLevelPosition = new SpLevelPosition(id, containerNum, position, assist, assistPosition, popupID);
                    AssetsUtil.spLevelPositions.add(spLevelPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultLabel.setText("error");
                // The rethrow lets the add button skip the screen switch, and finally closes the
                // reader on success or failure.
                throw e;
            } finally {
                reader.close();
            }
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Frees the skin built in initUI. Assets loaded through AssetsUtil.assetManager are not
        // released here.
        skin.dispose();
    }
}
