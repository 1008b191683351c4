/*
 * Draws one bottle of the water-sort puzzle as a scene2d Group and animates pouring between
 * bottles. initUI builds a mask, a counter-rotatable stratification group and one colored strip
 * per color block, and flushUI rebuilds only the strips after the data changes. pourOut runs on
 * the source bottle: it flies, tilts and drains a temporary strip while feeding the drained height
 * to the target's addHeight, then calls the target's pourInComplate and flies back. The target's
 * pourIn merges the block and sets the aim height that addHeight and pourInComplate rely on. The
 * state field, the pour counters and the liquidLayer array tie these steps together.
 */
package com.zd.watersort.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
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
import com.zd.watersort.screen.HomeScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ColorUtil;
import com.zd.watersort.util.GameData;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.MyRandom;
import com.zd.watersort.util.SoundPlayer;
import com.zd.watersort.util.ViewUtil;

import java.util.HashSet;

/**
 * Group sized to the bottle mask and scaled by ViewUtil.amplificationRatio around its center; the
 * effect placements further down correct for this scale.
 */
public class ContainerActor extends Group {
    /**
     * Degrees last passed to setAngle or setPreAngle; bg and liquid use it directly and
     * liquidStratification uses its negation.
     */
    public float angle; //瓶子目前倾斜角度

    public Image bg; //瓶子图案
    public GroupMask liquid;//瓶中液体蒙版
    /**
     * Counter-rotated against the mask so the strips it holds stay level while the bottle tilts.
     */
    public Group liquidStratification; //液体分层
    /**
     * Sized to capacity; slots 0 to colorStack.size()-1 mirror the blocks from bottom to top, and
     * slot colorStack.size() holds the block being poured out while state is 2.
     */
    public Group[] liquidLayer; //液体每一层

    public Image wavy_long; //倾倒水长
    public Image wavy_short; //倾倒水短
    /**
     * Used by addHeight as the largest downward shift of the short wave near the end of filling.
     */
    public float wavy_short_height = 37; //倾倒水短高度
    public Image wavy_shu; //上方水竖

    /**
     * 0 is resting, 1 is raised by click and 2 is pouring out; pourIn also checks for 3.
     */
    public int state; //瓶子状态
    /**
     * Bottom-left rest position that click, the fly-back and reset return to; getWavyShuHeight is
     * measured from initY.
     */
    public float initX, initY; //初始位置
    /**
     * Kept so that the opposite tween, or pourOut, can cancel a raise or lower that is still
     * running.
     */
    Action upAction;
    Action downAction;

    /**
     * Runs from 0 to 1 during the fly-back; setAngle uses it to ease the strips from full bottle
     * height back to their natural height.
     */
    public float tempHeightPercentage; //飞回原位的进度百分比
    /**
     * Natural height of a full bottle, capacity times perWaterColumnHeight; for example 4 × 85 =
     * 340.
     */
    public float liquidHeight; //瓶子中液体总高度

    /**
     * Copy of the block being poured out; drawn as the extra top strip while state is 2.
     */
    public ColorBlock tempColorBlock; //临时的颜色块
    /**
     * Starts at 1 when a pour begins and falls linearly to 0 while draining; setAngle applies
     * pow2In to it.
     */
    public float tempRemainingPercentage; //剩余倾倒水的百分比
    /**
     * Scratch flag reset for each block: false for a hidden block (type 1), which gets no particle
     * strip, and set back to true before the temporary strip.
     */
    boolean hasParticle = true; //是否有颗粒
    /**
     * Color indexes whose strips get a particle animation; initAnimation fills it from
     * Model.colorID.
     */
    public HashSet<Integer> particleColorSet; //有颗粒颜色集合
    /**
     * One looping skeleton animation per capacity slot, reused by index for the strip in the same
     * slot.
     */
    BaseAnimation[] animations;
    /**
     * True from pourOut until draining ends; selects between the draining and fly-back branches of
     * setAngle and of the pour action.
     */
    public boolean flyOut; //当前瓶子是否正在飞出倾倒
    public Container containerData; //瓶子实体数据

    /**
     * Reset to 0.35 and possibly lowered to 0.25 in each pourOut; pourIn on a target waits for the
     * target's own flyTime before recording the aim height.
     */
    float flyTime = 0.35f; //飞出倾倒时间
    float flyBackTime = 0.4f; //飞回原来位置时间
    /**
     * Replaced on each pour by GameData.getPourOutTime for the block size.
     */
    float pourOutTime = 0.4f; //水流出时间

    /**
     * Horizontal pivot inset used when containerID is 0; it is also the inset of
     * liquidStratification's origin for every bottle.
     */
    float containerOffsetX = 12; //瓶子围绕瓶子中心旋转圆圈倾斜距离
    float otherContainerOffsetX = 30; //其它瓶子围绕瓶子中心旋转圆圈倾斜距离
    /**
     * Pixel height of one unit of liquid; a block's strip is its size times this.
     */
    float perWaterColumnHeight = 85; //每个水柱高度

    /**
     * Extra height that the tilted column reaches beyond a full bottle; setFlyDirection sets it to
     * 44 or 62.
     */
    public int pourOutHeight = 60; //倾倒出来水流的高度差
    /**
     * Pours aimed at this bottle that have not finished; pourIn adds one and pourInComplate
     * removes one.
     */
    int pourInContainerNum = 0; //需要倒入当前瓶子的瓶子数量
    /**
     * Pours whose stream has started, counted after the flyTime delay in pourIn; when it drops
     * below 1 the streams are hidden.
     */
    int realTimePourInContainerNum = 0; //实时需要倒入当前瓶子的瓶子数量

    /**
     * Final height of the top strip after the merge; set after the delay in pourIn, it is the
     * fill-ratio base in addHeight and the snap value in pourInComplate.
     */
    float aimHeight;
    /**
     * Top-strip height before the merge; pourIn shrinks the strip back to it so that the strip can
     * grow again.
     */
    float currHeight;

    //是否创建来当作编辑器外观展示用
    boolean forEditor;

    /**
     * Leaves every field at its default; initUI and the pour methods would fail on the null
     * containerData.
     */
    public ContainerActor() {
    }

    /**
     * Works on a clone, so pours change only this actor's copy and not the passed Container.
     * initAnimation must run before initUI, because initUI places the animations it creates.
     */
    public ContainerActor(Container tempContainerData) {
        containerData = tempContainerData.clone();
        tempColorBlock = new ColorBlock(0, 0, 0);
        tempRemainingPercentage = 0;
        state = 0;
        liquidHeight = containerData.capacity * perWaterColumnHeight; //瓶子中液体总高度
        initAnimation();
        initUI();
    }

    /**
     * Keeps the passed Container itself rather than a copy, so changes made by this actor show in
     * the caller's object. forEditor is set before initUI, which reads it to draw hidden blocks in
     * their real colors.
     */
    public ContainerActor(Container tempContainerData, boolean forEditor) {
        containerData = tempContainerData;
        tempColorBlock = new ColorBlock(0, 0, 0);
        tempRemainingPercentage = 0;
        state = 0;
        liquidHeight = containerData.capacity * perWaterColumnHeight; //瓶子中液体总高度
        this.forEditor = forEditor;
        initAnimation();
        initUI();
    }

    /**
     * Builds the particle color set for Model.colorID (all twelve indexes 0–11 for 7, eight
     * indexes for 8, five otherwise) and one animation per capacity slot. Every slot is advanced
     * by the same random 0–2.5 s before being applied, so the strips of one bottle share a phase
     * while separate bottles usually start out of step.
     */
    public void initAnimation() {
        particleColorSet = new HashSet<>();
        if (Model.colorID == 7) {
            for (int i = 0; i < 12; ++i) {
                particleColorSet.add(i);
            }
        } else if (Model.colorID == 8) {
            particleColorSet.add(0);
            particleColorSet.add(1);
            particleColorSet.add(2);
            particleColorSet.add(4);
            particleColorSet.add(6);
            particleColorSet.add(7);
            particleColorSet.add(10);
            particleColorSet.add(11);
        } else {
            particleColorSet.add(1);
            particleColorSet.add(2);
            particleColorSet.add(5);
            particleColorSet.add(7);
            particleColorSet.add(10);
        }

        animations = new BaseAnimation[containerData.capacity];
        float delayTime = MyRandom.getInstance().nextFloat() * 2.5f;
        for (int i = 0; i < containerData.capacity; ++i) {
            animations[i] = new BaseAnimation(AssetsUtil.getContainerParticle(Model.colorID));
            animations[i].setSkin("default");
            animations[i].setAnimation(0, "animation", true);
            animations[i].getState().update(delayTime);
            animations[i].getState().apply(animations[i].getSkeleton());
        }
    }

    /**
     * Rebuilds every child from containerData. Capacity picks the mask and bottle art index (3→0,
     * 6→2, 8→3, anything else→1), and the mask's size becomes the group's size. The wave images
     * are created here once and reused by every pour, and the strip-building part matches flushUI.
     */
    public void initUI() {
        clearChildren();

        //瓶子液体
        liquid = new GroupMask();
        int layer;
        switch (containerData.capacity) {
            case 3:
                layer = 0;
                break;
            case 6:
                layer = 2;
                break;
            case 8:
                layer = 3;
                break;
            default:
                layer = 1;
                break;
        }
        liquid.setMaskRegion(new TextureRegion(AssetsUtil.getContainerLayer(Model.containerID, layer)), true);
        addActor(liquid);
        // The size must come from the mask before the strips are laid out, because their widths
        // and offsets use getHeight().
        setSize(liquid.getWidth(), liquid.getHeight());
        setOrigin(Align.center);
        setScale(ViewUtil.amplificationRatio);

        liquidStratification = new Group();
        liquidStratification.setSize(getWidth(), getHeight());
        liquid.addActor(liquidStratification);

        //倾倒水
        wavy_long = new Image(AssetsUtil.wavy_long);
        wavy_short = new Image(AssetsUtil.wavy_short);
        wavy_shu = new Image(AssetsUtil.wavy_shu);
        liquidStratification.addActor(wavy_long);
        wavy_long.setOrigin(Align.center);
        liquidStratification.addActor(wavy_short);
        addActor(wavy_shu);
        wavy_long.setVisible(false);
        wavy_short.setVisible(false);
        wavy_shu.setVisible(false);
        // x = 60 is the horizontal center shared by the streams, the question marks and the unlock
        // particles.
        wavy_short.setX(60, Align.center);
        wavy_shu.setX(60, Align.center);
        // The vertical stream is 50 taller than the bottle and centered just above its middle, so
        // it spans from about the bottom to about 50 above the top; toBack keeps it behind the
        // mask.
        wavy_shu.setHeight(getHeight() + 50);
        wavy_shu.setY(getHeight() / 2 + 25 * ViewUtil.amplificationRatio + 1, Align.center);
        wavy_shu.toBack();

        // Allocated per capacity; the extra slot for a poured block is index colorStack.size().
        liquidLayer = new Group[containerData.capacity];
        float height = 0;
        for (int i = 0; i < containerData.colorStack.size(); ++i) {
            liquidLayer[i] = new Group();
            liquidLayer[i].setTouchable(Touchable.disabled);
            // Each strip is 2 × height + 300 wide and starts at -height, so it still covers the
            // mask when the bottle rotates. For example, height 400 gives a strip from -400 to 700
            // in x, and its own height is 85 × block size.
            liquidLayer[i].setSize(getHeight() * 2 + 300, perWaterColumnHeight * containerData.colorStack.get(i).size);
            liquidLayer[i].setPosition(-getHeight(), height);
            // The running total makes the next strip start on top of this one; for example, blocks
            // of size 2 then 1 sit at y 0 (170 tall) and y 170 (85 tall).
            height += liquidLayer[i].getHeight();

            Image white = new Image(AssetsUtil.white);
            white.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
            liquidLayer[i].addActor(white);

            // A hidden block (type 1) shows the question-mark color and one mark per unit; in
            // editor mode it is drawn in its real color instead.
            if (containerData.colorStack.get(i).type == 1 && !forEditor) {
                hasParticle = false;
                white.setColor(new Color(ColorUtil.questionMark));
                for (int j = 0; j < containerData.colorStack.get(i).size; ++j) {
                    Image quesMark = new Image(AssetsUtil.questionMark);
                    quesMark.setName("questionMask" + j);
                    liquidLayer[i].addActor(quesMark);
                    quesMark.setPosition(getHeight() + 60, j * perWaterColumnHeight + 42, Align.center);
                    // This action never finishes because act returns false, so on each frame the
                    // mark hides while the bottle is pouring out (state 2) and shows otherwise.
                    quesMark.addAction(
                            new Action() {
                                @Override
                                public boolean act(float delta) {
                                    if (state == 2) {
                                        quesMark.setVisible(false);
                                    } else {
                                        quesMark.setVisible(true);
                                    }
                                    return false;
                                }
                            }
                    );
                }
            } else {
                hasParticle = true;
                white.setColor(new Color(ColorUtil.color[Model.colorID][containerData.colorStack.get(i).color]));
            }
            white.setName("color");

            liquidStratification.addActor(liquidLayer[i]);

            // The scissor clips the shared animation to this strip's rectangle; the skin name is
            // the color index plus one.
            if (hasParticle && particleColorSet.contains(containerData.colorStack.get(i).color)) {
                ScissorGroup scissor = new ScissorGroup();
                scissor.addActor(animations[i]);
                animations[i].setName("lizi");
                animations[i].setSkin("" + (containerData.colorStack.get(i).color + 1));
                // With colorID 0 the animation is offset by the strip height minus the bottle
                // height. Other sets use minus the strip's bottom y, since height already includes
                // this strip, and this places the animation's origin at the bottle bottom.
                if (Model.colorID == 0) {
                    animations[i].setY(-getHeight() + liquidLayer[i].getHeight());
                } else {
                    animations[i].setY(liquidLayer[i].getHeight() - height);
                }
                scissor.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                liquidLayer[i].addActor(scissor);
                scissor.setName("scissor");
            }
        }

        // Reset so that the poured block's strip is checked only against particleColorSet,
        // whatever its type.
        hasParticle = true;
        int index = containerData.colorStack.size();
        // Only while pouring out: the drained block gets its own strip in slot colorStack.size(),
        // stacked on the remaining blocks.
        if (state == 2) {
            liquidLayer[index] = new Group();
            liquidLayer[index].setTouchable(Touchable.disabled);
            liquidLayer[index].setSize(getHeight() * 2 + 300, perWaterColumnHeight * tempColorBlock.size);
            liquidLayer[index].setPosition(-getHeight(), height);
            Image white = new Image(AssetsUtil.white);
            white.setSize(liquidLayer[index].getWidth(), liquidLayer[index].getHeight());
            liquidLayer[index].addActor(white);
            white.setColor(new Color(ColorUtil.color[Model.colorID][tempColorBlock.color]));
            white.setName("color");
            liquidStratification.addActor(liquidLayer[index]);
            if (hasParticle && particleColorSet.contains(tempColorBlock.color)) {
                //颗粒遮罩
                ScissorGroup scissor = new ScissorGroup();
                animations[index].setSkin("" + (tempColorBlock.color + 1));
                if (Model.colorID == 0) {
                    animations[index].setY(-getHeight() + liquidLayer[index].getHeight());
                } else {
                    // Here height is this strip's bottom, so -height again aligns the animation
                    // with the bottle bottom.
                    animations[index].setY(-height);
                }
                scissor.addActor(animations[index]);
                animations[index].setName("lizi");
                scissor.setSize(liquidLayer[index].getWidth(), liquidLayer[index].getHeight());
                liquidLayer[index].addActor(scissor);
                scissor.setName("scissor");
            }
        }

        //瓶子
        bg = new Image(AssetsUtil.containerImage[Model.containerID][layer]);
        addActor(bg);
    }

    /**
     * Redraws only the strips after containerData, state or tempColorBlock change, keeping the
     * mask, waves and bottle art built by initUI. The old strips are cleared and removed first,
     * and addActor moves the shared animations into the new scissors. pourOut depends on calling
     * this after it sets state 2, so that the temporary strip exists.
     */
    public void flushUI() {
        {
            setOrigin(Align.center);

            for (Group group : liquidLayer) {
                if (group != null) {
                    group.clear();
                    group.remove();
                }
            }
        }

        float height = 0;
        for (int i = 0; i < containerData.colorStack.size(); ++i) {
            liquidLayer[i] = new Group();
            liquidLayer[i].setTouchable(Touchable.disabled);
            liquidLayer[i].setSize(getHeight() * 2 + 300, perWaterColumnHeight * containerData.colorStack.get(i).size);
            liquidLayer[i].setPosition(-getHeight(), height);
            height += liquidLayer[i].getHeight();

            Image white = new Image(AssetsUtil.white);
            white.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
            liquidLayer[i].addActor(white);

            if (containerData.colorStack.get(i).type == 1 && !forEditor) {
                hasParticle = false;
                white.setColor(new Color(ColorUtil.questionMark));
                for (int j = 0; j < containerData.colorStack.get(i).size; ++j) {
                    Image quesMark = new Image(AssetsUtil.questionMark);
                    quesMark.setName("questionMask" + j);
                    liquidLayer[i].addActor(quesMark);
                    quesMark.setPosition(getHeight() + 60, j * perWaterColumnHeight + 42, Align.center);
                    quesMark.addAction(
                            new Action() {
                                @Override
                                public boolean act(float delta) {
                                    if (state == 2) {
                                        quesMark.setVisible(false);
                                    } else {
                                        quesMark.setVisible(true);
                                    }
                                    return false;
                                }
                            }
                    );
                }
            } else {
                hasParticle = true;
                white.setColor(new Color(ColorUtil.color[Model.colorID][containerData.colorStack.get(i).color]));
            }
            white.setName("color");

            liquidStratification.addActor(liquidLayer[i]);

            if (hasParticle && particleColorSet.contains(containerData.colorStack.get(i).color)) {
                ScissorGroup scissor = new ScissorGroup();
                scissor.addActor(animations[i]);
                animations[i].setName("lizi");
                animations[i].setSkin("" + (containerData.colorStack.get(i).color + 1));
                if (Model.colorID == 0) {
                    animations[i].setY(-getHeight() + liquidLayer[i].getHeight());
                } else {
                    animations[i].setY(liquidLayer[i].getHeight() - height);
                }
                scissor.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                liquidLayer[i].addActor(scissor);
                scissor.setName("scissor");
            }
        }

        hasParticle = true;
        int index = containerData.colorStack.size();
        if (state == 2) {
            liquidLayer[index] = new Group();
            liquidLayer[index].setTouchable(Touchable.disabled);
            liquidLayer[index].setSize(getHeight() * 2 + 300, perWaterColumnHeight * tempColorBlock.size);
            liquidLayer[index].setPosition(-getHeight(), height);
            Image white = new Image(AssetsUtil.white);
            white.setSize(liquidLayer[index].getWidth(), liquidLayer[index].getHeight());
            liquidLayer[index].addActor(white);
            white.setColor(new Color(ColorUtil.color[Model.colorID][tempColorBlock.color]));
            white.setName("color");
            liquidStratification.addActor(liquidLayer[index]);
            if (hasParticle && particleColorSet.contains(tempColorBlock.color)) {
                //颗粒遮罩
                ScissorGroup scissor = new ScissorGroup();
                animations[index].setSkin("" + (tempColorBlock.color + 1));
                if (Model.colorID == 0) {
                    animations[index].setY(-getHeight() + liquidLayer[index].getHeight());
                } else {
                    animations[index].setY(-height);
                }
                scissor.addActor(animations[index]);
                animations[index].setName("lizi");
                scissor.setSize(liquidLayer[index].getWidth(), liquidLayer[index].getHeight());
                liquidLayer[index].addActor(scissor);
                scissor.setName("scissor");
            }
        }
    }

    /**
     * Tilts the bottle art and mask by degree and counter-rotates the strips so the surface stays
     * level, scaling strip heights by the cosine of the angle. While flyOut is true it sizes the
     * strips for the draining phase and places the long stream; otherwise it eases the strips back
     * for the fly-back and hides the temporary strip.
     */
    public void setAngle(float degree) {
        angle = degree;
        bg.setRotation(degree);
        liquid.setRotation(degree);
        liquidStratification.setRotation(-degree);

        // Beyond ±90 degrees the temporary strip is hidden.
        if (degree > 90 || degree < -90) {
            liquidLayer[containerData.colorStack.size()].setVisible(false);
        }

        // Squared remaining share; for example, 0.5 left gives 0.25, so the drained strip shrinks
        // fastest early in the pour.
        float realTempRemainingPercentage = Interpolation.pow2In.apply(tempRemainingPercentage);

        if (flyOut) {
            float ratio = MathUtils.cos(Math.abs(degree) * MathUtils.degreesToRadians);
            // Unit height that makes the whole column, the remaining blocks plus the drained
            // share, reach liquidHeight + pourOutHeight before the tilt correction. Example:
            // capacity 4 (340) and pourOutHeight 44 give 384; with 3 units left and 60°, cos 0.5,
            // each unit is 384 / 3 × 0.5 = 64.
            float percent = (liquidHeight + pourOutHeight) / (containerData.height + tempColorBlock.size * realTempRemainingPercentage) * ratio;
            // Top of the column, where the long stream leaves the bottle.
            float height_y = (liquidHeight + pourOutHeight) * ratio;

            float percent2 = 0;
            // The stream drops up to 15 further near both ends of the pour, where the squared
            // share is below 0.3 or above 0.9. Example: 0.95 gives percent2 = 0.5 and a total
            // offset of -42.5.
            if (realTempRemainingPercentage < 0.3f) {
                percent2 = (0.3f - realTempRemainingPercentage) / 0.3f;
            } else if (realTempRemainingPercentage > 0.9f) {
                percent2 = (realTempRemainingPercentage - 0.9f) / 0.1f;
            }
            height_y += -35 - 15 * percent2;

            wavy_long.setY(height_y);

            float height = 0;
            for (int i = 0; i < containerData.colorStack.size(); ++i) {
                liquidLayer[i].setSize(getHeight() * 2 + 300, containerData.colorStack.get(i).size * percent);
                liquidLayer[i].setPosition(-getHeight(), height);
                height += liquidLayer[i].getHeight();
                liquidLayer[i].findActor("color").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());

                // Hidden blocks are skipped because outside the editor they get no scissor, so
                // findActor would find nothing.
                if (containerData.colorStack.get(i).type == 1) {
                    hasParticle = false;
                } else {
                    hasParticle = true;
                }

                if (hasParticle && particleColorSet.contains(containerData.colorStack.get(i).color)) {
                    liquidLayer[i].findActor("scissor").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                }
            }

            hasParticle = true;
            // The drained strip shrinks with the squared remaining share.
            liquidLayer[containerData.colorStack.size()].setSize(getHeight() * 2 + 300, tempColorBlock.size * percent * realTempRemainingPercentage);
            liquidLayer[containerData.colorStack.size()].setPosition(-getHeight(), height);
            liquidLayer[containerData.colorStack.size()].findActor("color").setSize(liquidLayer[containerData.colorStack.size()].getWidth(), liquidLayer[containerData.colorStack.size()].getHeight());

            if (hasParticle && particleColorSet.contains(tempColorBlock.color)) {
                liquidLayer[containerData.colorStack.size()].findActor("scissor").setSize(liquidLayer[containerData.colorStack.size()].getWidth(), liquidLayer[containerData.colorStack.size()].getHeight());
            }
        } else {
            // Fly-back: percent 0 stretches the column to the full bottle height, and percent 1
            // returns each unit to 85 pixels. Example: height 400 with 2 units gives 400 / 2 = 200
            // at percent 0 and 170 / 2 = 85 at percent 1, each then multiplied by the cosine of
            // the angle.
            float percent = Interpolation.pow5Out.apply(tempHeightPercentage);
            float ratio = perWaterColumnHeight * containerData.height + (getHeight() - perWaterColumnHeight * containerData.height) * (1f - percent);
            ratio = ratio / containerData.height * MathUtils.cos(Math.abs(degree) * MathUtils.degreesToRadians);
            float height = 0;
            for (int i = 0; i < containerData.colorStack.size(); ++i) {
                liquidLayer[i].setSize(getHeight() * 2 + 300, containerData.colorStack.get(i).size * ratio);
                liquidLayer[i].setPosition(-getHeight(), height);
                height += liquidLayer[i].getHeight();
                liquidLayer[i].findActor("color").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());

                if (containerData.colorStack.get(i).type == 1) {
                    hasParticle = false;
                } else {
                    hasParticle = true;
                }

                if (hasParticle && particleColorSet.contains(containerData.colorStack.get(i).color)) {
                    liquidLayer[i].findActor("scissor").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                }
            }

            // The poured liquid has left the bottle, so its strip stays hidden.
            liquidLayer[containerData.colorStack.size()].setVisible(false);
        }
    }

    /*
    飞出阶段按进度倾斜瓶子，并同步调整各液体层的高度
     */
    public void setPreAngle(float degree, float progress) {
        angle = degree;
        bg.setRotation(degree);
        liquid.setRotation(degree);
        liquidStratification.setRotation(-degree);

        // Natural column height including the block about to be poured; for example, 1 unit left
        // plus 2 poured gives 3 × 85 = 255.
        float height_all = (containerData.height + tempColorBlock.size) * perWaterColumnHeight;
        // Unit height moves linearly from 85 at progress 0 to (liquidHeight + pourOutHeight) /
        // units at progress 1, matching setAngle's draining formula at a full share. Example:
        // target 384 and 3 units at progress 0.5 give (255 + 64.5) / 3 = 106.5.
        float percent = (height_all + (liquidHeight + pourOutHeight - height_all) * progress) / (containerData.height + tempColorBlock.size);
        float ratio = percent * MathUtils.cos(Math.abs(degree) * MathUtils.degreesToRadians);
        float height = 0;
        for (int i = 0; i < containerData.colorStack.size(); ++i) {
            liquidLayer[i].setSize(getHeight() * 2 + 300, containerData.colorStack.get(i).size * ratio);
            liquidLayer[i].setPosition(-getHeight(), height);
            height += liquidLayer[i].getHeight();
            liquidLayer[i].findActor("color").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());

            if (containerData.colorStack.get(i).type == 1) {
                hasParticle = false;
            } else {
                hasParticle = true;
            }

            if (hasParticle && particleColorSet.contains(containerData.colorStack.get(i).color)) {
                liquidLayer[i].findActor("scissor").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
            }
        }

        hasParticle = true;
        // tempRemainingPercentage is 1 during the flight, so the drained strip is at its full
        // share.
        liquidLayer[containerData.colorStack.size()].setSize(getHeight() * 2 + 300, tempColorBlock.size * ratio * tempRemainingPercentage);
        liquidLayer[containerData.colorStack.size()].setPosition(-getHeight(), height);
        liquidLayer[containerData.colorStack.size()].findActor("color").setSize(liquidLayer[containerData.colorStack.size()].getWidth(), liquidLayer[containerData.colorStack.size()].getHeight());

        if (hasParticle && particleColorSet.contains(tempColorBlock.color)) {
            liquidLayer[containerData.colorStack.size()].findActor("scissor").setSize(liquidLayer[containerData.colorStack.size()].getWidth(), liquidLayer[containerData.colorStack.size()].getHeight());
        }
    }

    /**
     * Moves the rotation pivot of the bottle art and mask to the top corner on the side the bottle
     * flies toward, so it tips around that corner. The inset grows by half the extra scale; for
     * example, amplification 1.2 gives a factor of 1.1 and an inset of 12 × 1.1 = 13.2. It also
     * sets pourOutHeight, which setAngle and setPreAngle read afterward.
     */
    public void setFlyDirection(boolean flyLeft) {
        float originOffsetX = (Model.containerID == 0 ? containerOffsetX : otherContainerOffsetX) * ((ViewUtil.amplificationRatio - 1) / 2 + 1);
        float originOffsetY = ViewUtil.amplificationRatio * 2;
        if (Model.containerID == 0) {
            pourOutHeight = 44;
        } else {
            pourOutHeight = 62;
        }

        if (flyLeft) {
            bg.setOrigin(originOffsetX, getHeight() - originOffsetY);
            liquid.setOrigin(originOffsetX, getHeight() - originOffsetY);
            // The strip group's pivot sits at the bottom, with the unscaled containerOffsetX
            // inset.
            liquidStratification.setOrigin(containerOffsetX, 0);
        } else {
            bg.setOrigin(getWidth() - originOffsetX, getHeight() - originOffsetY);
            liquid.setOrigin(getWidth() - originOffsetX, getHeight() - originOffsetY);
            liquidStratification.setOrigin(getWidth() - containerOffsetX, 0);
        }
    }

    /**
     * Runs on the source bottle. aimX and aimY place the bottle's top corner, aimRotate is the
     * angle reached by the end of the flight, aimYRotate is the angle at the end of draining, and
     * targetContainer receives the drained height. The method enters state 2, rebuilds the strips
     * with the drained layer, sets the pivot, then queues the move sequence and a per-frame action
     * that drives the tilt, the draining and the fly-back.
     */
    public void pourOut(ColorBlock colorBlock, boolean flyLeft, float aimRotate, float aimYRotate, float aimX, float aimY, ContainerActor targetContainer) {
        pourOutTime = GameData.getPourOutTime(colorBlock.size);
        // A pending raise tween would fight the flight move, so it is removed.
        if (upAction != null) {
            removeAction(upAction);
        }

        // Order matters: state 2 and tempColorBlock must be set before flushUI builds the drained
        // strip, and setFlyDirection must set pourOutHeight before any setPreAngle call.
        tempColorBlock = colorBlock.clone();
        tempRemainingPercentage = 1;
        state = 2;
        setTouchable(Touchable.disabled);
        flushUI();
        setFlyDirection(flyLeft);

        wavy_long.setColor(new Color(ColorUtil.color[Model.colorID][colorBlock.color]));
        if (flyLeft) {
            // Flying left, the stream extends to the left of the bottle; flying right, it is
            // mirrored with scaleX -1 and placed by its top-right corner.
            wavy_long.setX(-getHeight());
            wavy_long.setScaleX(1);
        } else {
            wavy_long.setScaleX(-1);
            wavy_long.setX(getHeight() + 120, Align.topRight);
        }

        flyTime = 0.35f;
        // A shorter flight is used when the target is within 200 horizontally and aimY matches
        // this bottle's stream top within 1.
        if (Math.abs(aimX - getX(Align.center)) < 200 && Math.abs(aimY - getWavyShuHeight()) < 1) {
            flyTime = 0.25f;
        }


        // The long stream shows only between arrival and the end of draining.
        wavy_long.addAction(
                Actions.sequence(
                        Actions.delay(flyTime),
                        Actions.visible(true),
                        Actions.delay(pourOutTime),
                        Actions.visible(false)
                )
        );

        // Signed pivot inset, negative when flying left.
        float x;
        if (Model.containerID == 0) {
            x = containerOffsetX;
            if (flyLeft) {
                x = -x;
            }
        } else {
            x = otherContainerOffsetX;
            if (flyLeft) {
                x = -x;
            }
        }

        float gameOffset;
        if (Model.containerID == 0) {
            gameOffset = -10;
        } else {
            gameOffset = 30;
        }

        // The target x adds the inset and a scale correction; for example, containerID 0
        // (gameOffset -10), amplification 1.2 and flying right give 12 - 70 × 0.1 = 5, so x is
        // aimX + 5. The return tween takes flyBackTime, the same span over which the per-frame
        // action eases the angle back.
        addAction(
                Actions.sequence(
                        Actions.moveToAligned(aimX + (x - (60 - gameOffset) * ((ViewUtil.amplificationRatio - 1) / 2) * (flyLeft ? -1 : 1)), aimY, flyLeft ? Align.topLeft : Align.topRight, flyTime, Interpolation.pow3Out),
                        Actions.run(() -> SoundPlayer.playPour(colorBlock.size, flyLeft)),
                        Actions.delay(pourOutTime),
                        Actions.moveToAligned(initX, initY, Align.bottomLeft, flyBackTime, Interpolation.sineOut)
                )
        );

        // Set before the per-frame action so that its first frame takes the flight branch.
        flyOut = true;
        // Captured so that the total height fed to the target is 85 × block size.
        int pourCount = colorBlock.size;
        addAction(
                new Action() {
                    float time = 0;
                    boolean endPourIn = false;

                    @Override
                    public boolean act(float delta) {
                        time += delta;
                        if (flyOut) {
                            // Flight: the angle and the column stretch follow pow2InInverse of the
                            // elapsed share of flyTime.
                            if (time < flyTime) {
                                float ratio = time / flyTime;
                                ratio = Interpolation.pow2InInverse.apply(ratio);
                                float rotate = aimRotate * ratio;
                                setPreAngle(rotate, ratio);
                            } else {
                                float formerTempRemainingPercentage = tempRemainingPercentage;
                                // Draining runs linearly from 1 to 0 over pourOutTime; on reaching
                                // 0 it clamps, ends flyOut and restarts time for the fly-back.
                                tempRemainingPercentage = 1 - (time - flyTime) / pourOutTime;
                                if (tempRemainingPercentage < 0) {
                                    tempRemainingPercentage = 0;
                                    flyOut = false;
                                    tempHeightPercentage = 0;
                                    time = 0;
                                    wavy_long.setVisible(false);
                                }
                                // The target grows by the drop in the squared share since the last
                                // frame. Over the pour these drops add up to 1, so the target
                                // gains exactly 85 × block size, for example 170 for size 2.
                                float percent1 = Interpolation.pow2In.apply(formerTempRemainingPercentage);
                                float percent2 = Interpolation.pow2In.apply(tempRemainingPercentage);
                                if (flyLeft) {
                                    targetContainer.addHeight((percent1 - percent2) * perWaterColumnHeight * pourCount);
                                } else {
                                    targetContainer.addHeight((percent1 - percent2) * perWaterColumnHeight * pourCount);
                                }
                                // The angle moves from aimRotate toward aimYRotate as the squared
                                // share drops.
                                float rotate = aimRotate + (aimYRotate - aimRotate) * (1 - Interpolation.pow2In.apply(tempRemainingPercentage));
                                setAngle(rotate);
                            }

                        } else {
                            // Once, on the first fly-back frame, the target is told that this pour
                            // is done.
                            if (!endPourIn) {
                                endPourIn = true;
                                targetContainer.pourInComplate();
                            }

                            // The angle eases from aimYRotate to 0 with sineOut while setAngle
                            // restores the strips.
                            tempHeightPercentage = time / flyBackTime;
                            setAngle(aimYRotate * (1 - Interpolation.sineOut.apply(tempHeightPercentage)));
                            // End of the return: restore the resting state and the upright angle,
                            // then reveal a hidden top block.
                            if (tempHeightPercentage >= 1) {
                                tempRemainingPercentage = 1;
                                tempHeightPercentage = 0;
                                state = 0;
                                setTouchable(Touchable.enabled);
                                setAngle(0);
                                boolean hasNewColor = false;
                                // A hidden block now on top becomes visible (type 0) before
                                // flushUI, so that it is drawn in its real color.
                                if (containerData.height > 0 && containerData.colorStack.getLast().type == 1) {
                                    containerData.colorStack.getLast().type = 0;
                                    hasNewColor = true;
                                }
                                flushUI();

                                if (hasNewColor) {
                                    containerData.colorStack.getLast().type = 0;
                                    int index = containerData.colorStack.size() - 1;
                                    // After flushUI the strip holds the real color; it is read,
                                    // then the strip starts from the question-mark color and
                                    // tweens to the real color, a slightly brighter one, and back.
                                    Color white = liquidLayer[index].findActor("color").getColor();
                                    float r = white.r;
                                    float g = white.g;
                                    float b = white.b;
                                    float ratio = 1.05f;

                                    // With particles the flash brightens by only 1% and the
                                    // scissor fades in over 0.3 s; otherwise it brightens by 5%.
                                    if (particleColorSet.contains(containerData.colorStack.getLast().color)) {
                                        ratio = 1.01f;
                                        liquidLayer[index].findActor("scissor").setColor(1, 1, 1, 0);
                                        liquidLayer[index].findActor("scissor").addAction(Actions.fadeIn(0.3f));
                                    }

                                    float brightR = r * ratio;
                                    float brightG = g * ratio;
                                    float brightB = b * ratio;

                                    liquidLayer[index].findActor("color").setColor(new Color(ColorUtil.questionMark));
                                    liquidLayer[index].findActor("color").addAction(
                                            Actions.sequence(
                                                    Actions.color(new Color(r, g, b, 1), 0.2f),
                                                    Actions.color(new Color(brightR, brightG, brightB, 1.f), 0.1f),
                                                    Actions.color(new Color(r, g, b, 1), 0.2f)
                                            )
                                    );

                                    // The particle asset is chosen by the revealed block size:
                                    // jiesuo1 for size 1 and jiesuo2 for any other size.
                                    String id = "1";
                                    if (containerData.colorStack.getLast().size != 1) {
                                        id = "2";
                                    }

                                    ParticleEffect particleEffect = AssetsUtil.assetManager.get("particle/unlock/jiesuo" + id, ParticleEffect.class);
                                    BaseParticle particle = new BaseParticle(particleEffect);
                                    addActor(particle);
                                    particle.start();
                                    // Centered on the revealed strip and removed after 3 s.
                                    particle.setPosition(60, liquidLayer[index].getY() + liquidLayer[index].getHeight() / 2, Align.center);
                                    particle.addAction(
                                            Actions.sequence(
                                                    Actions.delay(3),
                                                    Actions.run(() -> particle.remove())
                                            )
                                    );
                                }

                                // Because act always returns false, this self-removal, or
                                // clearActions in reset, is what ends the action.
                                removeAction(this);
                            }
                        }

                        return false;
                    }
                }
        );
    }

    /**
     * Runs on the target. It merges the block into the data at once and rebuilds the strips at
     * their final size to learn the aim height. It then shrinks the top strip back to its old
     * height so that addHeight can grow it while the source drains. Each call increments
     * pourInContainerNum, which pourInComplate balances.
     */
    public void pourIn(ColorBlock colorBlock, Group colorGroup) {
        ++pourInContainerNum;
        pourOutTime = GameData.getPourOutTime(colorBlock.size);

        // The old top-strip height is read when the bottle has liquid (or in state 3) and is 0
        // when the bottle is empty.
        if (state == 3) {
            currHeight = liquidLayer[containerData.colorStack.size() - 1].findActor("color").getHeight();
        } else if (containerData.height > 0) {
            currHeight = liquidLayer[containerData.colorStack.size() - 1].findActor("color").getHeight();
        } else {
            currHeight = 0;
        }


        // An empty stack takes the block itself; otherwise only the top block's size grows, and it
        // keeps its own color.
        if (containerData.colorStack.isEmpty()) {
            containerData.colorStack.push(colorBlock); //压入对应颜色
        } else {
            containerData.colorStack.peekLast().size += colorBlock.size;
        }
        containerData.height += colorBlock.size;
        flushUI();

        // Strip height after the merge; for example, a size-1 top plus 2 poured units gives 255.
        float height = liquidLayer[containerData.colorStack.size() - 1].findActor("color").getHeight();

        // The aim height and the live-pour count take effect only after this bottle's flyTime.
        addAction(
                Actions.sequence(
                        Actions.delay(flyTime),
                        Actions.run(() -> {
                            aimHeight = height;
                            ++realTimePourInContainerNum;
                        })
                )
        );

        // Shrunk back so that filling starts from the old surface; with colorID 0 the particle
        // animation follows the surface.
        liquidLayer[containerData.colorStack.size() - 1].findActor("color").setHeight(currHeight);
        if (particleColorSet.contains(containerData.colorStack.getLast().color)) {
            liquidLayer[containerData.colorStack.size() - 1].findActor("scissor").setHeight(currHeight);
            if (Model.colorID == 0) {
                ((Group) liquidLayer[containerData.colorStack.size() - 1].findActor("scissor")).findActor("lizi").setY(currHeight - getHeight());
            }
        }

        wavy_shu.setColor(new Color(ColorUtil.color[Model.colorID][colorBlock.color]));
        wavy_short.setColor(new Color(ColorUtil.color[Model.colorID][colorBlock.color]));
    }

    /**
     * Called on each frame by the source with the height drained since the last frame. It grows
     * the top strip, drifts the short wave right by value / 12 and keeps the wave on the surface.
     * The wave sinks only over the last 60% of the fill: per below 0.4 gives 0, per 0.7 gives -37
     * × 0.3 / 0.6 = -18.5, and per 1 gives -37.
     */
    public void addHeight(float value) {
        Image liquidColor = (Image) liquidLayer[containerData.colorStack.size() - 1].findActor("color");

        wavy_short.setVisible(true);
        wavy_shu.setVisible(true);

        liquidColor.setHeight(liquidColor.getHeight() + value);
        wavy_short.setX(wavy_short.getX() + value / 12);

        float per = liquidColor.getHeight() / aimHeight;
        float addY = per < 0.4f ? 0 : -wavy_short_height * (per - 0.4f) / 0.6f;

        wavy_short.setY(liquidLayer[containerData.colorStack.size() - 1].getY() + liquidLayer[containerData.colorStack.size() - 1].findActor("color").getHeight() + addY - 1);

        // The particle scissor grows with the strip.
        if (hasParticle && particleColorSet.contains(containerData.colorStack.getLast().color)) {
            liquidLayer[containerData.colorStack.size() - 1].findActor("scissor").setHeight(liquidColor.getHeight());
            if (Model.colorID == 0) {
                ((Group) liquidLayer[containerData.colorStack.size() - 1].findActor("scissor")).findActor("lizi").setY(liquidColor.getHeight() - getHeight());
            }
        }
    }

    /**
     * Called by each source once its draining ends. realTimePourInContainerNum hides the streams
     * when no pour is running, and pourInContainerNum waits for every queued pour; both counters
     * are clamped at 0. When none remain, the strip snaps to aimHeight, dropping rounding left by
     * addHeight, and a full single-color bottle calls finish.
     */
    public void pourInComplate() {
        --realTimePourInContainerNum;

        if (realTimePourInContainerNum < 1) {
            realTimePourInContainerNum = 0;

            wavy_short.setVisible(false);
            wavy_shu.setVisible(false);
        }

        --pourInContainerNum;
        if (pourInContainerNum < 0) {
            pourInContainerNum = 0;
        }

        if (pourInContainerNum <= 0) {
            Image liquidColor = (Image) liquidLayer[containerData.colorStack.size() - 1].findActor("color");
            state = 0;
            wavy_short.setX(60, Align.center);
            liquidColor.setHeight(aimHeight);
            // Solved means filled to capacity with a single block.
            if (containerData.height >= containerData.capacity && containerData.colorStack.size() == 1) {
                finish();
            }
            if (hasParticle && particleColorSet.contains(containerData.colorStack.getLast().color)) {
                liquidLayer[containerData.colorStack.size() - 1].findActor("scissor").setHeight(liquidColor.getHeight());
                if (Model.colorID == 0) {
                    ((Group) liquidLayer[containerData.colorStack.size() - 1].findActor("scissor")).findActor("lizi").setY(liquidColor.getHeight() - getHeight());
                }
            }
        }
    }

    /**
     * Counts a solved bottle and plays the completion effects, which are added to
     * HomeScreen.instance.centerGroup or its stage, so that screen must exist.
     */
    public void finish() {
        ++Model.bottlesSovled;
        if (GameConfig.bVersion) {
            BaseParticle particle = new BaseParticle(AssetsUtil.getFullParticleEffectB(4));
            HomeScreen.instance.centerGroup.addActor(particle);
            particle.setScale(ViewUtil.amplificationRatio);
            particle.start();

            SoundPlayer.playColorFinish();

            // Scaling around the center pushes the bottom down by height × (amplification - 1) /
            // 2; for example, 400 × 0.1 = 40 at 1.2.
            float y = getHeight() * ((ViewUtil.amplificationRatio - 1) / 2);
            particle.setPosition(getX() + getWidth() / 2, getY() - y);
            particle.addAction(
                    Actions.sequence(
                            Actions.delay(0.06f),
                            Actions.run(() -> {
                                BaseAnimation animation1 = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/color_bian.json"));
                                HomeScreen.instance.getStage().addActor(animation1);
                                animation1.setSkin("default");
                                animation1.setAnimation(0, "animation", false);
                                // Two edge animations and two particles are placed at mid-height,
                                // with the right-hand pair mirrored by scale -1 and flipX.
                                animation1.setPosition(-GameData.fullParticleOffset, ViewUtil.height / 2);

                                BaseAnimation animation2 = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/color_bian.json"));
                                HomeScreen.instance.getStage().addActor(animation2);
                                animation2.setSkin("default");
                                animation2.setAnimation(0, "animation", false);
                                animation2.setPosition(ViewUtil.width + GameData.fullParticleOffset, ViewUtil.height / 2);
                                animation2.setScale(-1);

                                BaseParticleTwo particle1 = new BaseParticleTwo(AssetsUtil.loadParticleEffectAndReturn("particle/kuang/color1_bian"));
                                HomeScreen.instance.getStage().addActor(particle1);
                                particle1.setPosition(0, ViewUtil.height / 2);
                                particle1.start();

                                BaseParticleTwo particle3 = new BaseParticleTwo(AssetsUtil.loadParticleEffectAndReturn("particle/kuang/color1_bian"));
                                HomeScreen.instance.getStage().addActor(particle3);
                                particle3.setPosition(ViewUtil.width, ViewUtil.height / 2);
                                particle3.flipX();
                                particle3.start();
                            })
                    )
            );
        } else {
            // The skin is the top color index plus one; containerID 0 uses animation2.
            BaseAnimation full_animation = new BaseAnimation(AssetsUtil.getFullSkeletonData(Model.colorID));
            full_animation.setSkin("" + (containerData.colorStack.getLast().color + 1));
            if (Model.containerID == 0) {
                full_animation.setAnimation(0, "animation2", false);
            } else {
                full_animation.setAnimation(0, "animation", false);
            }
            HomeScreen.instance.centerGroup.addActor(full_animation);
            // Scaled top of the bottle: getY plus height × ((amplification - 1) / 2 + 1); for
            // example, (400 - 1) × 1.1 = 438.9 at 1.2.
            full_animation.setPosition(getX() + getWidth() / 2, getY() + (getHeight() - 1) * ((ViewUtil.amplificationRatio - 1) / 2 + 1));

            BaseParticle particle = new BaseParticle(AssetsUtil.getFullParticleEffect(Model.colorID, Model.containerID));
            HomeScreen.instance.centerGroup.addActor(particle);
            particle.setScale(ViewUtil.amplificationRatio);
            particle.setPosition(getX() + getWidth() / 2, getY() + (getHeight() - 1) * ((ViewUtil.amplificationRatio - 1) / 2 + 1));
            particle.start();

            SoundPlayer.playColorFinish();
        }
    }

    /**
     * Toggles between resting (0) and raised (1): the bottle rises 84 above initY or returns to it
     * over 0.13 s, after cancelling the opposite tween. In any other state the click is ignored.
     */
    public void click() {
        switch (state) {
            case 0:
                state = 1;
                SoundPlayer.playBottleDown(false);
                if (downAction != null) {
                    removeAction(downAction);
                }
                addAction(upAction = Actions.moveToAligned(initX, initY + 84, Align.bottomLeft, 0.13f, Interpolation.pow2Out));
                break;
            case 1:
                state = 0;
                SoundPlayer.playBottleDown(true);
                if (upAction != null) {
                    removeAction(upAction);
                }
                addAction(downAction = Actions.moveToAligned(initX, initY, Align.bottomLeft, 0.13f, Interpolation.pow2Out));
                break;
        }


    }

    /**
     * Stops every action on this group, including a pour in progress, and returns to the rest
     * position with state 0 and zeroed counters. It changes only the data; the strips are redrawn
     * on the next initUI or flushUI.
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
        //如果是问号，则隐藏问号
        if (containerData.height > 0 && containerData.colorStack.getLast().type == 1) {
            containerData.colorStack.getLast().type = 0;
        }

        pourInContainerNum = 0;
    }

    /**
     * Parent-space y of the vertical stream's top while resting: initY plus half the height, plus
     * (stream height - half height) × ((amplification - 1) / 2 + 1). With height 400 (stream 450)
     * at scale 1 this is initY + 450; at 1.2 it is initY + 200 + 250 × 1.1 = initY + 475.
     */
    public float getWavyShuHeight() {
        return initY + getHeight() / 2 + (wavy_shu.getHeight() - getHeight() / 2) * ((ViewUtil.amplificationRatio - 1) / 2 + 1);
    }
}
