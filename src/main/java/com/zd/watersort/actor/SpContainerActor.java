/*
 * Draws one tube for the bonus level as a scene2d Group and animates pours out of it and into it.
 * The Container data becomes a stack of coloured layer groups, bottom block first, drawn inside a
 * GroupMask under a background image. A pour runs across two instances: the pouring tube flies
 * over, tilts and each frame hands the height it lost to the receiving tube's addHeight, then
 * calls its pourInComplate once on the way back. The receiver's pourIn must run first, because it
 * pushes or merges the block whose top layer addHeight grows. The state field gates clicks and
 * which layers are built.
 */
package com.zd.watersort.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.zd.watersort.GameConfig;
import com.zd.watersort.base.BaseAnimation;
import com.zd.watersort.base.BaseParticle;
import com.zd.watersort.base.BaseParticleTwo;
import com.zd.watersort.bean.ColorBlock;
import com.zd.watersort.bean.Container;
import com.zd.watersort.screen.SpLevelScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ColorUtil;
import com.zd.watersort.util.GameData;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.MyRandom;
import com.zd.watersort.util.SoundPlayer;
import com.zd.watersort.util.ViewUtil;

import java.util.HashSet;

public class SpContainerActor extends Group {
    public Container containerData;
    public float initX;
    public float initY;
    public GroupMask liquid;
    /**
     * One Group per capacity slot, indexed from the bottom of colorStack. The slot at
     * colorStack.size() holds the block being poured out, so a pour needs at least one free slot
     * below capacity.
     */
    public Group[] liquidLayer;
    public Group liquidStratification;
    public Image wavy_long;
    public Image wavy_short;
    public Image wavy_shu;
    /**
     * Largest downward dip addHeight gives wavy_short as the receiving layer nears its target
     * height.
     */
    public float wavy_short_height = 37;
    public Image bg;
    /**
     * Copy of the block being poured out, drawn as the extra top layer while state is 2.
     */
    public ColorBlock tempColorBlock;
    /**
     * Fraction of the poured block still in this tube, from 1 at pour start down to 0.
     */
    public float tempRemainingPercentage;
    /**
     * True from pourOut until the poured block is empty. setAngle then sizes layers for the tilted
     * pour instead of for the return swing.
     */
    public boolean flyOut;
    /**
     * Progress of the return swing from 0 to 1, read by setAngle to shrink layers back to their
     * resting height.
     */
    public float tempHeightPercentage;
    /**
     * Values used here: 0 resting, 1 raised by click, 2 pouring out. pourIn also handles 3.
     */
    public int state;
    public float angle;
    public float liquidHeight;
    public int defaultColorID = 0;
    public HashSet<Integer> particleColorSet;
    /**
     * One looping animation per slot, reused by whichever layer occupies that slot when layers are
     * rebuilt.
     */
    BaseAnimation[] animations;
    Action downAction;
    Action upAction;
    boolean forEditor;
    float currHeight;
    /**
     * Length of the move to the pour point, and of the tilt-in phase in the pour action.
     */
    float flyTime = 0.35f;
    /**
     * Matches the return move's duration, so rotation and position reach rest together.
     */
    float flyBackTime = 0.4f;
    /**
     * Reset from GameData for each pour. It also sets when the receiving tube's aimHeight is
     * applied.
     */
    float pourOutTime = 0.4f;
    float aimHeight;
    boolean hasParticle = true;
    /**
     * Horizontal inset of the pivot from the tube's edge when it tilts. It is scaled by
     * amplificationRatio in setFlyDirection.
     */
    float containerOffsetX = 10f;
    /**
     * Drawn height of one unit of liquid at rest. A block of size 3 is 255 tall.
     */
    float perWaterColumnHeight = 85f;
    /**
     * Extra height added to the full liquid height while tilted, so the layers reach the spout.
     */
    public int pourOutHeight = 60;
    /**
     * Pours into this tube not yet completed. It is raised at once in pourIn.
     */
    int pourInContainerNum = 0;
    /**
     * Pours into this tube whose fly-in delay has passed. While this is above 0 the pour waves
     * stay visible.
     */
    int realTimePourInContainerNum = 0;

    public SpContainerActor() {
    }

    public SpContainerActor(Container containerData) {
        // Clones the data so later changes to this tube's stack do not touch the caller's
        // Container.
        this.containerData = containerData.clone();
        tempColorBlock = new ColorBlock(0, 0, 0);
        tempRemainingPercentage = 0;
        state = 0;
        // Full-tube liquid height. Capacity 4 gives 4 * 85 = 340.
        liquidHeight = this.containerData.capacity * perWaterColumnHeight;
        initAnimation();
        initUI();
    }

    public SpContainerActor(Container containerData, boolean forEditor) {
        // The editor variant keeps the caller's Container itself, so edits made there appear after
        // flushUI. Hidden blocks are drawn in their real colour.
        this.containerData = containerData;
        tempColorBlock = new ColorBlock(0, 0, 0);
        tempRemainingPercentage = 0;
        state = 0;
        liquidHeight = this.containerData.capacity * perWaterColumnHeight;
        this.forEditor = forEditor;
        initAnimation();
        initUI();
    }

    public void initAnimation() {
        // colors whose liquid layer shows a particle animation
        particleColorSet = new HashSet<>();
        particleColorSet.add(1);
        particleColorSet.add(2);
        particleColorSet.add(5);
        particleColorSet.add(7);
        particleColorSet.add(10);
        animations = new BaseAnimation[containerData.capacity];
        // One random start offset of 0 to 2.5 s is shared by every slot of this tube. Its layers
        // animate in step, while separate tubes usually do not.
        float delayTime = MyRandom.getInstance().nextFloat() * 2.5f;
        for (int i = 0; i < containerData.capacity; i++) {
            animations[i] = new BaseAnimation(AssetsUtil.containerParticle[0]);
            animations[i].setSkin("default");
            animations[i].setAnimation(0, "animation", true);
            // Advancing the state and applying it to the skeleton puts each animation at the
            // offset before its first draw.
            animations[i].getState().update(delayTime);
            animations[i].getState().apply(animations[i].getSkeleton());
        }
    }

    public void initUI() {
        // Discards any previous mask, layers and background so initUI can be called again on the
        // same actor.
        clearChildren();
        liquid = new GroupMask();
        int layerID = 1;
        // Chooses the mask and background artwork by capacity: 3, 4, 6 and 8 map to 0 to 3. Any
        // other capacity falls back to 1.
        switch (containerData.capacity) {
            case 3:
                layerID = 0;
                break;
            case 4:
                layerID = 1;
                break;
            case 6:
                layerID = 2;
                break;
            case 8:
                layerID = 3;
                break;
        }
        liquid.setMaskRegion(new TextureRegion(AssetsUtil.containerLayer[0][layerID]), true);
        addActor(liquid);
        // The actor takes its size from the mask region. Every height below (getHeight) is that
        // mask height.
        setSize(liquid.getWidth(), liquid.getHeight());
        setOrigin(Align.center);
        // Scales about the centre, so the drawn tube grows equally up and down. finish and
        // getWavyShuHeight correct for this.
        setScale(ViewUtil.amplificationRatio);
        liquidStratification = new Group();
        liquidStratification.setSize(getWidth(), getHeight());
        liquid.addActor(liquidStratification);

        wavy_long = new Image(AssetsUtil.wavy_long);
        wavy_long.setOrigin(Align.center);
        // Stretches the pour stream by capacity / 4: 1.0 for 4 slots, 2.0 for 8.
        wavy_long.setScaleX((float) containerData.capacity / 4);
        wavy_short = new Image(AssetsUtil.wavy_short);
        wavy_shu = new Image(AssetsUtil.wavy_shu);
        liquidStratification.addActor(wavy_long);
        liquidStratification.addActor(wavy_short);
        addActor(wavy_shu);
        wavy_long.setVisible(false);
        wavy_short.setVisible(false);
        wavy_shu.setVisible(false);
        wavy_short.setX(60, Align.center);
        wavy_shu.setX(60, Align.center);
        // The falling stream is 50 taller than the tube. It sits behind the background and liquid
        // because of toBack.
        wavy_shu.setHeight(getHeight() + 50);
        wavy_shu.setY(getHeight() / 2 + ViewUtil.amplificationRatio * 25 + 1, Align.center);
        wavy_shu.toBack();

        // Sized to capacity rather than stack size, so the extra top slot for a poured block
        // exists whenever the stack is not full.
        liquidLayer = new Group[containerData.capacity];


        float offsetY = 0;

        // Stacks layers upward. offsetY accumulates each layer's height, so a stack of sizes 2 and
        // 1 puts layers at y 0 and 170.
        for (int i = 0; i < containerData.colorStack.size(); i++) {
            liquidLayer[i] = new Group();
            liquidLayer[i].setTouchable(Touchable.disabled);
            // The layer spans 2H + 300 wide starting at x = -H, so it still covers the mask when
            // liquidStratification is rotated.
            liquidLayer[i].setSize(getHeight() * 2 + 300, perWaterColumnHeight * containerData.colorStack.get(i).size);
            liquidLayer[i].setPosition(-getHeight(), offsetY);
            offsetY += liquidLayer[i].getHeight();
            Image bottomColor = new Image(AssetsUtil.white);
            bottomColor.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
            liquidLayer[i].addActor(bottomColor);

            // Hidden blocks (type 1) get a flat colour and one question mark per unit, centred 42
            // above each unit's base. No particle animation is added for them.
            if (containerData.colorStack.get(i).type == 1 && !forEditor) {
                hasParticle = false;
                bottomColor.setColor(new Color(ColorUtil.questionMark));
                for (int j = 0; j < containerData.colorStack.get(i).size; j++) {
                    Image quesMark = new Image(AssetsUtil.questionMark);
                    quesMark.setName("questionMask" + j);
                    liquidLayer[i].addActor(quesMark);
                    quesMark.setPosition(60, perWaterColumnHeight * j + 42, Align.center);
                    // Runs every frame and never ends (returns false). It hides the marks while
                    // this tube pours (state 2) and shows them otherwise.
                    quesMark.addAction(new Action() {
                        @Override
                        public boolean act(float delta) {
                            if (state == 2) {
                                quesMark.setVisible(false);
                            } else {
                                quesMark.setVisible(true);
                            }
                            return false;
                        }
                    });
                }
            } else {
                hasParticle = true;
                bottomColor.setColor(new Color(ColorUtil.color[defaultColorID][containerData.colorStack.get(i).color]));
            }
            bottomColor.setName("color");
            liquidStratification.addActor(liquidLayer[i]);
            // hasParticle was set for this layer just above, so only non-hidden blocks in
            // particleColorSet get the clipped animation. The ScissorGroup clips it to the layer's
            // bounds.
            if (hasParticle && particleColorSet.contains(containerData.colorStack.get(i).color)) {
                ScissorGroup scissorGroup = new ScissorGroup();
                scissorGroup.addActor(animations[i]);
                BaseAnimation animation = animations[i];
                animation.setName("lizi");
                // The skin name is the colour id plus one, as a string: colour 5 uses skin "6".
                animation.setSkin(containerData.colorStack.get(i).color + 1 + "");
                // Places the animation so its top edge lines up with the layer's top edge.
                animation.setY(-getHeight() + liquidLayer[i].getHeight());
                scissorGroup.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                liquidLayer[i].addActor(scissorGroup);
                scissorGroup.setName("scissor");
            }
        }
        // Left true after building. Later size updates must also check type != 1, because hidden
        // layers have no "scissor" child and findActor would return null.
        hasParticle = true;
        int i = containerData.colorStack.size();
        // While pouring out, the poured copy is built as one more layer above the stack at slot
        // colorStack.size().
        if (state == 2) {
            liquidLayer[i] = new Group();
            liquidLayer[i].setTouchable(Touchable.disabled);
            liquidLayer[i].setSize(getHeight() * 2 + 300, perWaterColumnHeight * tempColorBlock.size);
            liquidLayer[i].setPosition(-getHeight(), offsetY);
            Image bottomColor = new Image(AssetsUtil.white);
            bottomColor.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
            liquidLayer[i].addActor(bottomColor);
            bottomColor.setColor(new Color(ColorUtil.color[defaultColorID][tempColorBlock.color]));
            bottomColor.setName("color");
            liquidStratification.addActor(liquidLayer[i]);
            if (hasParticle && particleColorSet.contains(tempColorBlock.color)) {
                ScissorGroup scissorGroup = new ScissorGroup();
                animations[i].setSkin(tempColorBlock.color + 1 + "");
                animations[i].setY(-getHeight() + liquidLayer[i].getHeight());
                scissorGroup.addActor(animations[i]);
                animations[i].setName("lizi");
                scissorGroup.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                liquidLayer[i].addActor(scissorGroup);
                scissorGroup.setName("scissor");
            }
        }
        // Added last so the background image draws over the liquid.
        bg = new Image(AssetsUtil.containerImage[0][layerID]);
        addActor(bg);
    }

    /**
     * Unlike initUI, this keeps the mask, waves and background and rebuilds only the layers.
     */
    public void flushUI() {
        setOrigin(Align.center);
        // Old layer groups are emptied and detached, and the reused slot animations move into the
        // new ScissorGroups. Layer heights return to 85 per unit, undoing any sizes set by
        // setAngle.
        for (Group group : liquidLayer) {
            if (group != null) {
                group.clear();
                group.remove();
            }
        }
        float offsetY = 0;
        for (int i = 0; i < containerData.colorStack.size(); i++) {
            liquidLayer[i] = new Group();
            liquidLayer[i].setTouchable(Touchable.disabled);
            liquidLayer[i].setSize(getHeight() * 2 + 300, perWaterColumnHeight * containerData.colorStack.get(i).size);
            liquidLayer[i].setPosition(-getHeight(), offsetY);
            offsetY += liquidLayer[i].getHeight();
            Image bottomColor = new Image(AssetsUtil.white);
            bottomColor.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
            liquidLayer[i].addActor(bottomColor);
            if (containerData.colorStack.get(i).type == 1 && !forEditor) {
                hasParticle = false;
                bottomColor.setColor(new Color(ColorUtil.questionMark));
                for (int j = 0; j < containerData.colorStack.get(i).size; j++) {
                    Image quesMark = new Image(AssetsUtil.questionMark);
                    quesMark.setName("questionMask" + j);
                    liquidLayer[i].addActor(quesMark);
                    quesMark.setPosition(60, perWaterColumnHeight * j + 42, Align.center);
                    quesMark.addAction(new Action() {
                        @Override
                        public boolean act(float delta) {
                            quesMark.setVisible(state != 2);
                            return false;
                        }
                    });
                }
            } else {
                hasParticle = true;
                bottomColor.setColor(new Color(ColorUtil.color[defaultColorID][containerData.colorStack.get(i).color]));
            }
            bottomColor.setName("color");
            liquidStratification.addActor(liquidLayer[i]);
            if (hasParticle && particleColorSet.contains(containerData.colorStack.get(i).color)) {
                ScissorGroup scissorGroup = new ScissorGroup();
                scissorGroup.addActor(animations[i]);
                BaseAnimation animation = animations[i];
                animation.setName("lizi");
                animation.setSkin(containerData.colorStack.get(i).color + 1 + "");
                animation.setY(-getHeight() + liquidLayer[i].getHeight());
                scissorGroup.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                liquidLayer[i].addActor(scissorGroup);
                scissorGroup.setName("scissor");
            }
        }
        hasParticle = true;
        int i = containerData.colorStack.size();
        // Same extra top layer as in initUI. A state-2 flush from pourOut therefore shows the
        // poured block as a separate layer.
        if (state == 2) {
            liquidLayer[i] = new Group();
            liquidLayer[i].setTouchable(Touchable.disabled);
            liquidLayer[i].setSize(getHeight() * 2 + 300, perWaterColumnHeight * tempColorBlock.size);
            liquidLayer[i].setPosition(-getHeight(), offsetY);
            Image bottomColor = new Image(AssetsUtil.white);
            bottomColor.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
            liquidLayer[i].addActor(bottomColor);
            bottomColor.setColor(new Color(ColorUtil.color[defaultColorID][tempColorBlock.color]));
            bottomColor.setName("color");
            liquidStratification.addActor(liquidLayer[i]);
            if (hasParticle && particleColorSet.contains(tempColorBlock.color)) {
                ScissorGroup scissorGroup = new ScissorGroup();
                animations[i].setSkin(tempColorBlock.color + 1 + "");
                animations[i].setY(-getHeight() + liquidLayer[i].getHeight());
                scissorGroup.addActor(animations[i]);
                animations[i].setName("lizi");
                scissorGroup.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                liquidLayer[i].addActor(scissorGroup);
                scissorGroup.setName("scissor");
            }
        }
    }

    /**
     * Tilts the tube and resizes every layer so the liquid keeps a level surface. It reads flyOut,
     * tempRemainingPercentage and tempHeightPercentage, which the pour action in pourOut updates
     * each frame.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        bg.setRotation(angle);
        liquid.setRotation(angle);
        // Counter-rotates the layer group, so layers stay horizontal while the glass and mask
        // turn.
        liquidStratification.setRotation(-angle);
        float offsetY = 0;
        // Beyond 90 degrees either way the poured layer is hidden.
        if (angle > 90 || angle < -90) {
            liquidLayer[containerData.colorStack.size()].setVisible(false);
        }
        // pow2In makes the visible remainder fall slowly at first: 70 % remaining draws as 0.49 of
        // the block.
        float p = Interpolation.pow2In.apply(tempRemainingPercentage);
        if (flyOut) {
            float tempLiquidHeight = liquidHeight + pourOutHeight;
            // The stacked height stays tempLiquidHeight * cos(angle), shared among the remaining
            // units. Capacity 4, stack height 1, block 2 with p = 1 gives 400 / 3 * cos per unit.
            double mul = (tempLiquidHeight / (containerData.height + tempColorBlock.size * p)) * MathUtils.cos(Math.abs(angle) * MathUtils.degreesToRadians);
            float offset = 0;
            // Near the start of the pour (p below 0.3) and the end (above 0.9) the stream top is
            // lowered by up to 15. At p = 0.15 the offset is 0.5, so 7.5.
            if (p < 0.3f) {
                offset = (0.3f - p) / 0.3f;
            } else if (p > 0.9f) {
                offset = (p - 0.9f) / 0.10f;
            }
            float wavyY = tempLiquidHeight * MathUtils.cos(Math.abs(angle) * MathUtils.degreesToRadians) - 35 - offset * 15;
            wavy_long.setY(wavyY);
            for (int i = 0; i < containerData.colorStack.size(); i++) {
                liquidLayer[i].setSize(getHeight() * 2 + 300, (float) (containerData.colorStack.get(i).size * mul));
                liquidLayer[i].setPosition(-getHeight(), offsetY);
                offsetY += liquidLayer[i].getHeight();
                liquidLayer[i].findActor("color").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                // hasParticle is always true here, so the type check is what skips hidden layers,
                // which have no "scissor" child.
                if (hasParticle && containerData.colorStack.get(i).type != 1 && particleColorSet.contains(containerData.colorStack.get(i).color)) {
                    liquidLayer[i].findActor("scissor").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                }
            }
            // The poured layer gets its remaining share p of the block at the same per-unit
            // height.
            liquidLayer[containerData.colorStack.size()].setSize(getHeight() * 2 + 300, (float) (tempColorBlock.size * mul * p));
            liquidLayer[containerData.colorStack.size()].setPosition(-getHeight(), offsetY);
            liquidLayer[containerData.colorStack.size()].findActor("color").setSize(liquidLayer[containerData.colorStack.size()].getWidth(), liquidLayer[containerData.colorStack.size()].getHeight());
            if (hasParticle && particleColorSet.contains(tempColorBlock.color)) {
                liquidLayer[containerData.colorStack.size()].findActor("scissor").setSize(liquidLayer[containerData.colorStack.size()].getWidth(), liquidLayer[containerData.colorStack.size()].getHeight());
            }
        } else {
            // Per-unit height eases from H / height * cos at tempHeightPercentage 0 to 85 * cos at
            // 1. For H = 400 and height 2 at 0 degrees, that runs from 200 to 85. pow5Out makes
            // most of the shrink happen early.
            double mul = (perWaterColumnHeight * containerData.height + (getHeight() - perWaterColumnHeight * containerData.height) * (1 - Interpolation.pow5Out.apply(tempHeightPercentage))) / containerData.height * MathUtils.cos(Math.abs(angle) * MathUtils.degreesToRadians);
            for (int i = 0; i < containerData.colorStack.size(); i++) {
                liquidLayer[i].setSize(getHeight() * 2 + 300, (float) (containerData.colorStack.get(i).size * mul));
                liquidLayer[i].setPosition(-getHeight(), offsetY);
                offsetY += liquidLayer[i].getHeight();
                liquidLayer[i].findActor("color").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                if (hasParticle && containerData.colorStack.get(i).type != 1 && particleColorSet.contains(containerData.colorStack.get(i).color)) {
                    liquidLayer[i].findActor("scissor").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                }
            }
            // Outside the pour the extra top layer is hidden. After the pour the block lives only
            // in the receiving tube.
            liquidLayer[containerData.colorStack.size()].setVisible(false);
        }
    }

    /**
     * Used during the fly-in. p runs 0 to 1 and stretches the liquid from its resting height to
     * the tilted height that setAngle starts from.
     */
    public void setPreAngle(float angle, float p) {
        this.angle = angle;
        bg.setRotation(angle);
        liquid.setRotation(angle);
        liquidStratification.setRotation(-angle);
        // Example: capacity 4, stack height 1 and a block of 2 give clipH = 255 and a target of
        // 400. At p = 0.5 the liquid spans 327.5 * cos(angle).
        float clipH = (containerData.height + tempColorBlock.size) * perWaterColumnHeight;
        float tempLiquidHeight = clipH + (liquidHeight + pourOutHeight - clipH) * p;
        double mul = (tempLiquidHeight / (containerData.height + tempColorBlock.size)) * MathUtils.cos(Math.abs(angle) * MathUtils.degreesToRadians);
        float offsetY = 0;
        for (int i = 0; i < containerData.colorStack.size(); i++) {
            liquidLayer[i].setSize(getHeight() * 2 + 300, (float) (containerData.colorStack.get(i).size * mul));
            liquidLayer[i].setPosition(-getHeight(), offsetY);
            offsetY += liquidLayer[i].getHeight();
            liquidLayer[i].findActor("color").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
            if (hasParticle && containerData.colorStack.get(i).type != 1 && particleColorSet.contains(containerData.colorStack.get(i).color)) {
                liquidLayer[i].findActor("scissor").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
            }
        }
        // Scaled by tempRemainingPercentage, which is 1 during the fly-in. This matches setAngle's
        // first pour frame, where pow2In(1) is also 1.
        liquidLayer[containerData.colorStack.size()].setSize(getHeight() * 2 + 300, (float) (tempColorBlock.size * mul * tempRemainingPercentage));
        liquidLayer[containerData.colorStack.size()].setPosition(-getHeight(), offsetY);
        liquidLayer[containerData.colorStack.size()].findActor("color").setSize(liquidLayer[containerData.colorStack.size()].getWidth(), liquidLayer[containerData.colorStack.size()].getHeight());
        if (hasParticle && particleColorSet.contains(tempColorBlock.color)) {
            liquidLayer[containerData.colorStack.size()].findActor("scissor").setSize(liquidLayer[containerData.colorStack.size()].getWidth(), liquidLayer[containerData.colorStack.size()].getHeight());
        }
    }

    /**
     * Sets the tilt pivot at the top corner nearest the target, inset by the scaled
     * containerOffsetX. The layer group pivots at the same x but at its bottom.
     */
    public void setFlyDirection(boolean flyLeft) {
        float offset = containerOffsetX * ViewUtil.amplificationRatio;
        if (flyLeft) {
            bg.setOrigin(offset, getHeight());
            liquid.setOrigin(offset, getHeight());
            liquidStratification.setOrigin(offset, 0);
        } else {
            bg.setOrigin(getWidth() - offset, getHeight());
            liquid.setOrigin(getWidth() - offset, getHeight());
            liquidStratification.setOrigin(getWidth() - offset, 0);
        }
    }

    /**
     * Starts a pour into pourInContainer. It moves to (pourByX, pourByY), tilts from initAim to
     * angleAim while pouring, then returns to (initX, initY). The per-frame action added at the
     * end drives the tilt and the transfer, and resets this tube when done.
     */
    public void pourOut(ColorBlock colorBlock, boolean flyLeft, float initAim, float angleAim, float pourByX, float pourByY, SpContainerActor pourInContainer) {
        pourOutTime = GameData.getPourOutTimeSP(colorBlock.size);
        // Cancels a pending raise from click, so two moves do not compete for position.
        if (upAction != null) {
            removeAction(upAction);
        }
        // The block is copied into tempColorBlock before flushUI, which needs it in state 2 to
        // build the poured layer.
        tempColorBlock = colorBlock.clone();
        tempRemainingPercentage = 1;
        state = 2;
        setTouchable(Touchable.disabled);
        this.flushUI();
        setFlyDirection(flyLeft);
        wavy_long.setColor(new Color(ColorUtil.color[defaultColorID][colorBlock.color]));
        // For a rightward pour the stream is mirrored with a negative x scale and aligned from its
        // right edge.
        if (flyLeft) {
            wavy_long.setX(-getHeight() / ((float) containerData.capacity / 4));
            wavy_long.setScaleX((float) containerData.capacity / 4);
        } else {
            wavy_long.setScaleX(-(float) containerData.capacity / 4);
            wavy_long.setX(getHeight() / ((float) containerData.capacity / 4) + 120, Align.right);
        }
        // When the target is close horizontally and its height matches the pouring point, the
        // fly-in of this pour is shortened to 0.25.
        flyTime = 0.35f;
        if (Math.abs((pourByX) - getX(Align.center)) < 200 && Math.abs(pourByY - getWavyShuHeight()) < 1) {
            flyTime = 0.25f;
        }

        // Shows the stream only between arrival (flyTime) and the end of the pour (flyTime +
        // pourOutTime), the same window the per-frame action uses.
        wavy_long.addAction(Actions.sequence(Actions.delay(flyTime), Actions.visible(true), Actions.delay(pourOutTime), Actions.visible(false)));
        // Pivot inset plus a correction for the scaled tube. With amplificationRatio 1.2, a left
        // pour gives -10 - 2 = -12 and a right pour gives +12.
        float offset = flyLeft ? -containerOffsetX : containerOffsetX;
        offset -= (ViewUtil.amplificationRatio - 1) * 20 / 2 * (flyLeft ? 1 : -1);
        // The move's durations (flyTime, pourOutTime, flyBackTime) match the per-frame action's
        // phases, so rotation and travel finish together.
        addAction(
                Actions.sequence(
                        Actions.moveToAligned(pourByX + offset, pourByY - getHeight() * (ViewUtil.amplificationRatio - 1) / 2, flyLeft ? Align.topLeft : Align.topRight, flyTime, Interpolation.pow3Out),
                        Actions.run(() -> SoundPlayer.playPour(colorBlock.size, flyLeft)),
                        Actions.delay(pourOutTime),
                        Actions.moveToAligned(initX, initY, Align.bottomLeft, flyBackTime, Interpolation.sineOut)
                )

        );
        flyOut = true;
        // Captured once so the transfer math does not depend on later changes to colorBlock.
        int pourCount = colorBlock.size;
        // Per-frame driver with three phases, measured by time: tilt-in, pour, return. It always
        // returns false and removes itself with removeAction when the return finishes.
        addAction(new Action() {
            float time = 0;
            boolean pourInComplete = false;

            @Override
            public boolean act(float delta) {
                time += delta;
                if (flyOut) {
                    // Fly-in: angle and stretch both follow p = pow2InInverse(time / flyTime),
                    // going from 0 to initAim.
                    if (time < flyTime) {
                        float p = Interpolation.pow2InInverse.apply(time / flyTime);
                        float rotate = initAim * (p);
                        setPreAngle(rotate, p);
                    } else {
                        float formerTempRemainingPercentage = tempRemainingPercentage;
                        // Pour phase: the remaining fraction falls linearly from 1 to 0 over
                        // pourOutTime.
                        tempRemainingPercentage = 1 - (time - flyTime) / pourOutTime;
                        // Clamping at 0 ends the pour. time restarts from 0 for the return phase.
                        if (tempRemainingPercentage < 0) {
                            tempRemainingPercentage = 0;
                            flyOut = false;
                            tempHeightPercentage = 0;
                            time = 0;
                            wavy_long.setVisible(false);
                        }
                        // The change in pow2In of the remaining fraction, times 85 * block size.
                        // Over the whole pour these deltas add up to exactly 85 * size, the height
                        // pourIn expects. Size 2 moves 170 in total.
                        float pouredHeight = (Interpolation.pow2In.apply(formerTempRemainingPercentage) - Interpolation.pow2In.apply(tempRemainingPercentage)) * perWaterColumnHeight * pourCount;
                        pourInContainer.addHeight(pouredHeight);
                        // The tilt follows the visible remainder: at 50 % remaining the angle is
                        // 75 % of the way from initAim to angleAim.
                        setAngle(initAim + (angleAim - initAim) * (1 - Interpolation.pow2In.apply(tempRemainingPercentage)));
                    }
                } else {
                    // The flag makes pourInComplate run once per pour, although this branch runs
                    // every frame of the return.
                    if (!pourInComplete) {
                        pourInComplete = true;
                        pourInContainer.pourInComplate();
                    }
                    // Return: tempHeightPercentage goes from 0 to 1 over flyBackTime while the
                    // angle eases from angleAim back to 0.
                    tempHeightPercentage = time / flyBackTime;
                    setAngle(angleAim * (1 - Interpolation.sineOut.apply(tempHeightPercentage)));
                    if (tempHeightPercentage >= 1) {
                        tempRemainingPercentage = 1;
                        tempHeightPercentage = 0;
                        state = 0;
                        setTouchable(Touchable.enabled);
                        setAngle(0);

                        // Reveals a hidden block left on top once the block above it has been
                        // poured away.
                        if (containerData.height > 0) {
                            containerData.colorStack.getLast().type = 0;
                        }
                        flushUI();
                        removeAction(this);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Counts a solved tube and plays its completion effects. In the bVersion branch they go to
     * SpLevelScreen's centerGroup and stage; otherwise they go to this actor's parent.
     */
    public void finish(int capacity) {
        Model.bottlesSovled++;
        if (GameConfig.bVersion) {
            BaseParticle baseParticle = new BaseParticle(AssetsUtil.getFullParticleEffectB(capacity));
            SpLevelScreen.instance.centerGroup.addActor(baseParticle);
            baseParticle.setScale(ViewUtil.amplificationRatio);
            // Because the tube is scaled about its centre, its drawn bottom edge sits H * (ratio -
            // 1) / 2 below getY(). The particle starts there.
            float offset = getHeight() * ((ViewUtil.amplificationRatio - 1) / 2);
            baseParticle.setPosition(getX() + getWidth() / 2, getY() - offset);
            baseParticle.start();
            SoundPlayer.playColorFinish();

            // After 0.06 s, plays two edge animations and two edge particles at mid-screen height
            // on opposite sides.
            baseParticle.addAction(
                    Actions.sequence(
                            Actions.delay(0.06f),
                            Actions.run(() -> {

                                BaseAnimation animation1 = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/color_bian.json"));
                                SpLevelScreen.instance.getStage().addActor(animation1);
                                animation1.setSkin("default");
                                animation1.setAnimation(0, "animation", false);
                                animation1.setPosition(0, ViewUtil.height / 2);

                                BaseAnimation animation2 = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/color_bian.json"));
                                SpLevelScreen.instance.getStage().addActor(animation2);
                                animation2.setSkin("default");
                                animation2.setAnimation(0, "animation", false);
                                animation2.setPosition(ViewUtil.width, ViewUtil.height / 2);
                                // The right-side copies are mirrored (negative scale, flipX) so
                                // both point toward the centre.
                                animation2.setScale(-1);

                                BaseParticleTwo baseParticleTwo1 = new BaseParticleTwo(AssetsUtil.loadParticleEffectAndReturn("particle/kuang/color1_bian"));
                                SpLevelScreen.instance.getStage().addActor(baseParticleTwo1);
                                baseParticleTwo1.setPosition(-GameData.fullParticleOffset, ViewUtil.height / 2);
                                baseParticleTwo1.start();

                                BaseParticleTwo baseParticleTwo2 = new BaseParticleTwo(AssetsUtil.loadParticleEffectAndReturn("particle/kuang/color1_bian"));
                                SpLevelScreen.instance.getStage().addActor(baseParticleTwo2);
                                baseParticleTwo2.setPosition(ViewUtil.width + GameData.fullParticleOffset, ViewUtil.height / 2);
                                baseParticleTwo2.flipX();
                                baseParticleTwo2.start();
                            })
                    )
            );
        } else {
            BaseAnimation baseAnimation = new BaseAnimation(AssetsUtil.getFullSkeletonData(defaultColorID));
            baseAnimation.setSkin(containerData.colorStack.getLast().color + 1 + "");
            baseAnimation.setAnimation(0, "animation2", false);
            // the tube's own group: the bonus level's centerGroup, or SpShowScreen's
            getParent().addActor(baseAnimation);
            // About one unit below the scaled top edge. With H = 400 and ratio 1.2, y + 399 * 1.1
            // = y + 438.9, while the top is at y + 440.
            baseAnimation.setPosition(getX() + getWidth() / 2, getY() + (getHeight() - 1) * ((ViewUtil.amplificationRatio - 1) / 2 + 1));

            BaseParticle baseParticle2 = new BaseParticle(AssetsUtil.getFullParticleEffect(defaultColorID, 0));
            getParent().addActor(baseParticle2);
            baseParticle2.setScale(ViewUtil.amplificationRatio);
            baseParticle2.setPosition(getX() + getWidth() / 2, getY() + (getHeight() - 1) * ((ViewUtil.amplificationRatio - 1) / 2 + 1));
            baseParticle2.start();
            SoundPlayer.playColorFinish();
        }
    }

    /**
     * Receiving side of a pour. It adds the block to the data at once, rebuilds the layers, then
     * shrinks the top layer back to its previous height so addHeight can grow it. The final height
     * becomes aimHeight after this tube's own flyTime.
     */
    public void pourIn(ColorBlock colorBlock) {
        pourInContainerNum++;
        pourOutTime = GameData.getPourOutTimeSP(colorBlock.size);
        // The height already drawn in the top layer, possibly still mid-pour from an earlier pour.
        // An empty tube starts at 0.
        if (state == 3) {
            currHeight = liquidLayer[containerData.colorStack.size() - 1].findActor("color").getHeight();
        } else if (containerData.height > 0) {
            currHeight = liquidLayer[containerData.colorStack.size() - 1].findActor("color").getHeight();
        } else {
            currHeight = 0;
        }
        // A non-empty stack adds the size to its top block instead of pushing a new one, so that
        // block's layer grows.
        if (containerData.colorStack.isEmpty()) {
            containerData.colorStack.push(colorBlock);
        } else {
            containerData.colorStack.peekLast().size += colorBlock.size;
        }
        containerData.height += colorBlock.size;
        flushUI();
        // Full height of the top layer after the merge, read before it is shrunk back below.
        float h = liquidLayer[containerData.colorStack.size() - 1].findActor("color").getHeight();
        // aimHeight is applied only after the delay, the same moment the stream starts.
        // realTimePourInContainerNum counts pours that reached that point.
        this.addAction(
                Actions.sequence(
                        Actions.delay(flyTime),
                        Actions.run(() -> {
                            aimHeight = h;
                            realTimePourInContainerNum += 1;
                        })
                )
        );
        // Shows the old level again. addHeight raises it to h as the pour runs.
        liquidLayer[containerData.colorStack.size() - 1].findActor("color").setHeight(currHeight);
        if (particleColorSet.contains(containerData.colorStack.getLast().color)) {
            liquidLayer[containerData.colorStack.size() - 1].findActor("scissor").setHeight(currHeight);
            ((Group) liquidLayer[containerData.colorStack.size() - 1].findActor("scissor")).findActor("lizi").setY(currHeight - getHeight());
        }

        // Both stream images take the incoming block's colour.
        wavy_shu.setColor(new Color(ColorUtil.color[defaultColorID][colorBlock.color]));
        wavy_short.setColor(new Color(ColorUtil.color[defaultColorID][colorBlock.color]));
    }

    /**
     * Called each pour frame by the pouring tube. It grows the top layer by h, drifts the surface
     * wave right by h / 12 and keeps it on the liquid's top edge.
     */
    public void addHeight(float h) {
        Image bottomColor = (Image) liquidLayer[containerData.colorStack.size() - 1].findActor("color");
        wavy_short.setVisible(true);
        wavy_shu.setVisible(true);
        bottomColor.setHeight(bottomColor.getHeight() + h);
        wavy_short.setX(wavy_short.getX() + h / 12);
        // The wave stays on the surface below 40 % of aimHeight, then sinks proportionally. At 75
        // % it sits 37 * 0.35 / 0.7 = 18.5 lower.
        float offsetY = bottomColor.getHeight() / aimHeight < 0.4f ? 0 : -wavy_short_height * (bottomColor.getHeight() / aimHeight - 0.4f) / 0.7f;
        wavy_short.setY(liquidLayer[containerData.colorStack.size() - 1].getY() + liquidLayer[containerData.colorStack.size() - 1].findActor("color").getHeight() + offsetY - 3);
        if (hasParticle && particleColorSet.contains(containerData.colorStack.getLast().color)) {
            liquidLayer[containerData.colorStack.size() - 1].findActor("scissor").setHeight(bottomColor.getHeight());
            ((Group) liquidLayer[containerData.colorStack.size() - 1].findActor("scissor")).findActor("lizi").setY(bottomColor.getHeight() - getHeight());
        }
    }

    /**
     * Called once per pour by the pouring tube on its way back. Waves hide when no pour is in
     * progress. Final height, state and the solved check wait until every pending pour has
     * completed.
     */
    public void pourInComplate() {
        realTimePourInContainerNum -= 1;
        // Clamped at 0 so an extra call cannot leave the counter negative.
        if (realTimePourInContainerNum < 1) {
            realTimePourInContainerNum = 0;
            wavy_short.setVisible(false);
            wavy_shu.setVisible(false);
        }
        pourInContainerNum -= 1;
        // Only the last pending pour snaps the layer to aimHeight, in case the frame-by-frame
        // additions fell short or ran over.
        if (pourInContainerNum <= 0) {
            Image bottomColor = ((Image) liquidLayer[containerData.colorStack.size() - 1].findActor("color"));
            bottomColor.setHeight(aimHeight);
            state = 0;
            wavy_short.setX(60, Align.center);
            // Solved when the tube is full, holds a single block, and that block's size equals the
            // count stored for its colour in colorCompleteNumMap.
            if (containerData.height >= containerData.capacity && containerData.colorStack.size() == 1) {
                if (SpLevelScreen.colorCompleteNumMap.get(containerData.colorStack.getLast().color) == containerData.colorStack.getLast().size) {
                    finish(containerData.capacity);
                }
            }
            if (hasParticle && particleColorSet.contains(containerData.colorStack.getLast().color)) {
                liquidLayer[containerData.colorStack.size() - 1].findActor("scissor").setHeight(bottomColor.getHeight());
                ((Group) liquidLayer[containerData.colorStack.size() - 1].findActor("scissor")).findActor("lizi").setY(bottomColor.getHeight() - getHeight());
            }
        }
    }

    /**
     * Toggles a raised selection. It only acts in states 0 and 1, so clicks during a pour are
     * ignored.
     */
    public void click() {
        switch (state) {
            case 0:
                state = 1;
                SoundPlayer.playBottleDown(false);
                if (downAction != null) {
                    removeAction(downAction);
                }
                // Lifts by 84 over 0.13 s from the resting position. The opposite move is removed
                // first so the two never overlap.
                upAction = Actions.moveToAligned(initX, initY + 84, Align.bottomLeft, 0.13f, Interpolation.pow2Out);
                addAction(upAction);
                break;
            case 1:
                state = 0;
                SoundPlayer.playBottleDown(true);
                downAction = Actions.moveToAligned(initX, initY, Align.bottomLeft, 0.13f, Interpolation.pow2Out);
                if (upAction != null) {
                    removeAction(upAction);
                }
                addAction(downAction);
                break;
        }
    }

    /**
     * Stops every action, including any pour in progress, and puts the tube back at rest. Layer
     * sizes and the stored data are left as they are.
     */
    public void reset() {
        angle = 0;
        pourInContainerNum = 0;
        realTimePourInContainerNum = 0;
        setRotation(0);
        clearActions();
        setPosition(initX, initY, Align.bottomLeft);
        state = 0;
        setTouchable(Touchable.enabled);
        pourInContainerNum = 0;
    }

    /**
     * Height of the top of the scaled falling stream. With wavy_shu at H + 50 this is initY + H /
     * 2 + (H / 2 + 50) * ratio. For H = 400 and ratio 1 that is initY + 450. pourOut compares
     * pourByY against it.
     */
    public float getWavyShuHeight() {
        return initY
                + getHeight() / 2
                + (wavy_shu.getHeight() - getHeight() / 2) * ViewUtil.amplificationRatio;
    }
}
