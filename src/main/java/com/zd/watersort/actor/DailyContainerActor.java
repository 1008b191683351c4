/*
 * Draws one tube of the daily challenge as a scene2d group and animates pouring liquid from it
 * into another tube. Each block of the container's colour stack becomes a stacked layer group
 * inside a masked group, plus one extra top layer for the block being poured out while state is 2.
 * pourOut flies and tilts this tube, and its per-frame action calls setPreAngle during the flight,
 * then setAngle while draining, and passes each frame's drained height to the target tube's
 * addHeight. The target gets pourIn before that and pourInComplate at the end of the drain. click
 * raises or lowers the tube as a selection, and reset snaps it back to rest.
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
import com.zd.watersort.screen.DailyScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ColorUtil;
import com.zd.watersort.util.GameData;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.MyRandom;
import com.zd.watersort.util.SoundPlayer;
import com.zd.watersort.util.ViewUtil;

import java.util.HashSet;

//每日挑战的试管
public class DailyContainerActor extends Group {
    //试管状态,0:静止  1:选中抬起  2:倒出中
    public int state;
    //液层组
    public Group[] liquidLayer;
    //水平面,裁剪矩阵根节点
    public GroupMask liquid;
    //液层
    public Group liquidStratification;
    //试管数据
    public Container containerData;
    //试管壁
    public Image bg;
    //水线
    public Image wavy_long, wavy_short, wavy_shu;
    /**
     * In addHeight the short wave sinks by up to this amount once the top layer passes 40% of its
     * target height; at a fill ratio of 1 it sits about 37 * 0.6 / 0.7 ≈ 31.7 px lower.
     */
    public float wavy_short_height = 37;//水线振幅
    //正在倒出的液体
    public ColorBlock tempColorBlock;
    //试管装满时的液体高度
    public float liquidHeight;
    //归位的进度
    public float tempHeightPercentage;
    //转移中的液体在试管中占的比例
    public float tempRemainingPercentage;
    //飞到目标位置用的时间
    float flyTime = 0.35f;
    //归位用的时间
    float flyBackTime = 0.4f;
    //出水用的时间
    float pourOutTime = 0.4f;
    //带粒子动画的颜色集合
    public HashSet<Integer> particleColorSet;
    //是否包含粒子
    boolean hasParticle = true;
    //色块粒子背景
    BaseAnimation[] animations;
    //出水的角度
    public float angle;
    //试管的x中心偏移量
    float containerOffsetX = 12;
    /**
     * Used instead of containerOffsetX for every tube style other than 0, both for the tilt pivot
     * in setFlyDirection and for the sideways shift in pourOut.
     */
    float otherContainerOffsetX = 30;
    //默认液体高度,每格液体占多少像素
    float perWaterColumnHeight = 85;
    //颜色皮肤ID
    int colorID = 0;
    //试管样式ID
    int currContainerID = 0;
    //原始坐标
    public float initX, initY;
    //正在倾倒时
    public boolean flyOut;
    //出水高度
    public int pourOutHeight = 60;
    //入水的目标高度
    float aimHeight;
    //当前液面高度
    float currHeight;
    //向上的移动的action、向下移动的action
    Action upAction, downAction;
    //正在注入的次数
    int pourInContainerNum = 0;
    //已开始显示水线的注入次数
    int realTimePourInContainerNum = 0;

    /**
     * Builds no layers, images or animations; containerData must be set and initAnimation then
     * initUI called before the other methods can draw anything.
     */
    public DailyContainerActor() {
    }

    //实例化试管
    public DailyContainerActor(Container container) {
        // Works on the result of container.clone(), so pours change this copy rather than the
        // passed container.
        containerData = container.clone();
        // Empty placeholder so flushUI and setAngle can read size and colour before the first
        // pour.
        tempColorBlock = new ColorBlock(0, 0, 0);
        tempRemainingPercentage = 0;
        state = 0;
        // Full-tube liquid height in pixels, e.g. capacity 4 gives 4 * 85 = 340.
        liquidHeight = containerData.capacity * perWaterColumnHeight;
        // initAnimation has to run before initUI, because initUI places animations[i] into the
        // particle layers.
        initAnimation();
        initUI();
    }

    /**
     * When true, hidden blocks (type 1) are drawn in their real colour with no question marks in
     * initUI and flushUI.
     */
    boolean forEditor;

    //是否只是编辑器中创建
    public DailyContainerActor(Container containerData, boolean forEditor) {
        // Unlike the other constructor this keeps the passed container itself, so pours change the
        // caller's object.
        this.containerData = containerData;
        tempColorBlock = new ColorBlock(0, 0, 0);
        tempRemainingPercentage = 0;
        state = 0;
        liquidHeight = this.containerData.capacity * perWaterColumnHeight;
        this.forEditor = forEditor;
        initAnimation();
        initUI();
    }

    /**
     * Picks the colour indices that get a particle background, depending on colorID; for colorID
     * 0, its starting value, these are 1, 2, 5, 7 and 10. It then makes one looping animation per
     * capacity slot.
     */
    public void initAnimation() {
        particleColorSet = new HashSet<>();
        if (colorID == 7) {
            for (int i = 0; i < 12; i++) {
                particleColorSet.add(i);
            }
        } else if (colorID == 8) {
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
        // One random start time in [0, 2.5) is shared by every slot, so the tube's layers move in
        // step while differing from other tubes.
        float rand = MyRandom.getInstance().nextFloat() * 2.5f;
        for (int i = 0; i < containerData.capacity; i++) {
            animations[i] = new BaseAnimation(AssetsUtil.getContainerParticle(colorID));
            animations[i].setSkin("default");
            animations[i].setAnimation(0, "animation", true);
            // Advancing the state and applying it to the skeleton sets the offset pose before the
            // first frame is drawn.
            animations[i].getState().update(rand);
            animations[i].getState().apply(animations[i].getSkeleton());
        }
    }

    //初始化ui
    public void initUI() {
        // Clearing first lets initUI be called again to rebuild the whole tube.
        clearChildren();

        liquid = new GroupMask();
        int type = maskIndex();
        // The mask for this capacity defines the liquid's clip area, and the actor then takes its
        // own size from the mask group.
        liquid.setMaskRegion(new TextureRegion(AssetsUtil.getContainerLayer(currContainerID, type)), true);
        addActor(liquid);
        setSize(liquid.getWidth(), liquid.getHeight());
        setOrigin(Align.center);
        // Scales around the centre, so the tube grows equally up and down; finish and
        // getWavyShuHeight correct positions for this.
        setScale(ViewUtil.amplificationRatio);

        liquidStratification = new Group();
        liquidStratification.setSize(getWidth(), getHeight());
        liquid.addActor(liquidStratification);

        wavy_long = new Image(AssetsUtil.wavy_long);
        wavy_long.setOrigin(Align.center);
        wavy_short = new Image(AssetsUtil.wavy_short);
        wavy_shu = new Image(AssetsUtil.wavy_shu);

        liquidStratification.addActor(wavy_long);
        liquidStratification.addActor(wavy_short);
        // The vertical stream is added to the actor, not to the masked liquid, so it is not
        // clipped; toBack keeps it behind the liquid and the frame.
        addActor(wavy_shu);
        wavy_long.setVisible(false);
        wavy_short.setVisible(false);
        wavy_shu.setVisible(false);

        wavy_short.setX(60, Align.center);
        wavy_shu.setX(60, Align.center);
        // The stream is 50 px taller than the tube so it reaches from above the rim down into the
        // liquid.
        wavy_shu.setHeight(getHeight() + 50);
        wavy_shu.setY(getHeight() / 2 + ViewUtil.amplificationRatio * 25 + 1, Align.center);
        wavy_shu.toBack();


        // Slot i holds the layer for stack position i, and slot colorStack.size() holds the block
        // being poured out while state is 2.
        liquidLayer = new Group[containerData.capacity];
        float currHeight = 0;
        for (int i = 0; i < containerData.colorStack.size(); i++) {
            liquidLayer[i] = new Group();
            liquidLayer[i].setTouchable(Touchable.disabled);
            // Each layer is 85 px per unit (a 2-unit block is 170 px tall) and spans far to both
            // sides, starting at x = -getHeight(), so it still fills the mask when the tube is
            // tilted and the layers are counter-rotated.
            liquidLayer[i].setSize(getHeight() * 2 + 300, perWaterColumnHeight * containerData.colorStack.get(i).size);
            liquidLayer[i].setPosition(-getHeight(), currHeight);
            currHeight += liquidLayer[i].getHeight();

            Image color = new Image(AssetsUtil.white);
            color.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
            liquidLayer[i].addActor(color);
            // A hidden block is drawn in the question-mark colour with one mark per unit and gets
            // no particle background, unless the tube is for the editor.
            if (containerData.colorStack.get(i).type == 1 && !forEditor) {
                hasParticle = false;
                color.setColor(new Color(ColorUtil.questionMark));
                for (int j = 0; j < containerData.colorStack.get(i).size; j++) {
                    Image quesMark = new Image(AssetsUtil.questionMark);
                    quesMark.setName("questionMask" + j);
                    liquidLayer[i].addActor(quesMark);
                    // The layer starts at x = -getHeight(), so this puts each mark at x 60 in tube
                    // terms, in line with the waves; y is 42 px above the bottom of its unit,
                    // about half of 85.
                    quesMark.setPosition(getHeight() + 60, perWaterColumnHeight * j + 42, Align.center);
                    // Returning false keeps this action running every frame, so the marks hide
                    // while the tube is pouring (state 2) and show again afterwards.
                    quesMark.addAction(new Action() {
                        @Override
                        public boolean act(float delta) {
                            if (state == 2) {
                                quesMark.setVisible(false);
                            }else {
                                quesMark.setVisible(true);
                            }
                            return false;
                        }
                    });
                }
            } else {
                hasParticle = true;
                color.setColor(new Color(ColorUtil.color[colorID][containerData.colorStack.get(i).color]));
            }
            color.setName("color");
            liquidStratification.addActor(liquidLayer[i]);

            // Only visible layers whose colour is in particleColorSet get a clipped particle
            // animation; the clip group is sized to the layer so particles stay inside it.
            if (hasParticle && particleColorSet.contains(containerData.colorStack.get(i).color)) {
                ScissorGroup scissor = new ScissorGroup();
                scissor.addActor(animations[i]);
                animations[i].setName("lizi");
                // The skin name is the colour index plus one, as text; colour 4 gives skin "5".
                animations[i].setSkin(containerData.colorStack.get(i).color + 1 + "");
                animations[i].setY(-getHeight() + liquidLayer[i].getHeight());
                scissor.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                liquidLayer[i].addActor(scissor);
                scissor.setName("scissor");
            }
        }
        // hasParticle is reset so the pouring-layer check below and later methods start from true.
        hasParticle = true;
        int index = containerData.colorStack.size();
        // While pouring, an extra layer for tempColorBlock sits on top at currHeight, sized 85 px
        // per unit, so setAngle and setPreAngle can shrink it as it drains.
        if (state == 2) {
            liquidLayer[index] = new Group();
            liquidLayer[index].setTouchable(Touchable.disabled);
            liquidLayer[index].setSize(getHeight() * 2 + 300, perWaterColumnHeight * tempColorBlock.size);
            liquidLayer[index].setPosition(-getHeight(), currHeight);
            Image color = new Image(AssetsUtil.white);
            color.setSize(liquidLayer[index].getWidth(), liquidLayer[index].getHeight());
            liquidLayer[index].addActor(color);
            color.setColor(new Color(ColorUtil.color[colorID][tempColorBlock.color]));
            color.setName("color");
            liquidStratification.addActor(liquidLayer[index]);
            if (hasParticle && particleColorSet.contains(tempColorBlock.color)) {
                ScissorGroup scissor = new ScissorGroup();
                animations[index].setSkin(tempColorBlock.color + 1 + "");
                animations[index].setY(-getHeight() + liquidLayer[index].getHeight());
                scissor.addActor(animations[index]);
                animations[index].setName("lizi");
                scissor.setSize(liquidLayer[index].getWidth(), liquidLayer[index].getHeight());
                liquidLayer[index].addActor(scissor);
                scissor.setName("scissor");
            }
        }
        // The frame is added last so it is drawn over the liquid.
        addFrame(type);
    }

    //蒙版序号
    int maskIndex() {
        return typeOf(containerData.capacity);
    }

    //按容量取蒙版和试管壁的序号
    static int typeOf(int capacity) {
        // Capacities 3, 4, 6 and 8 map to 0, 1, 2 and 3; any other capacity falls back to 1, the
        // same as capacity 4.
        int type = 1;
        switch (capacity) {
            case 3:
                type = 0;
                break;
            case 4:
                type = 1;
                break;
            case 6:
                type = 2;
                break;
            case 8:
                type = 3;
                break;
        }
        return type;
    }

    //试管壁,画在液体之上
    void addFrame(int type) {
        // bg is rotated together with the mask in setAngle and setPreAngle.
        addActor(bg = new Image(AssetsUtil.containerImage[currContainerID][type]));
    }

    /**
     * Rebuilds only the layer groups from the current stack and state, keeping the mask, waves and
     * frame; called after the stack or state changes.
     */
    public void flushUI() {
        setOrigin(Align.center);
        for (Group layer : liquidLayer) {
            if (layer != null) {
                // Clearing drops each old layer's children and actions, including the
                // question-mark visibility actions, before the new layers are made.
                layer.clear();
                layer.remove();
            }
        }
        float currHeight = 0;
        // Same layout rules as initUI: 85 px per unit, stacked from y 0, hidden blocks as question
        // marks, particles only for listed colours.
        for (int i = 0; i < containerData.colorStack.size(); i++) {
            liquidLayer[i] = new Group();
            liquidLayer[i].setTouchable(Touchable.disabled);
            liquidLayer[i].setSize(getHeight() * 2 + 300, perWaterColumnHeight * containerData.colorStack.get(i).size);
            liquidLayer[i].setPosition(-getHeight(), currHeight);
            currHeight += liquidLayer[i].getHeight();

            Image color = new Image(AssetsUtil.white);
            color.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
            liquidLayer[i].addActor(color);
            if (containerData.colorStack.get(i).type == 1 && !forEditor) {
                hasParticle = false;
                color.setColor(new Color(ColorUtil.questionMark));
                for (int j = 0; j < containerData.colorStack.get(i).size; j++) {
                    Image quesMark = new Image(AssetsUtil.questionMark);
                    quesMark.setName("questionMask" + j);
                    liquidLayer[i].addActor(quesMark);
                    quesMark.setPosition(getHeight() + 60, perWaterColumnHeight * j + 42, Align.center);
                    quesMark.addAction(new Action() {
                        @Override
                        public boolean act(float delta) {
                            if (state == 2) {
                                quesMark.setVisible(false);
                            }else {
                                quesMark.setVisible(true);
                            }
                            return false;
                        }
                    });
                }
            } else {
                hasParticle = true;
                color.setColor(new Color(ColorUtil.color[colorID][containerData.colorStack.get(i).color]));
            }
            color.setName("color");
            liquidStratification.addActor(liquidLayer[i]);

            if (hasParticle && particleColorSet.contains(containerData.colorStack.get(i).color)) {
                ScissorGroup scissor = new ScissorGroup();
                scissor.addActor(animations[i]);
                animations[i].setName("lizi");
                animations[i].setSkin(containerData.colorStack.get(i).color + 1 + "");
                animations[i].setY(-getHeight() + liquidLayer[i].getHeight());
                scissor.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                liquidLayer[i].addActor(scissor);
                scissor.setName("scissor");
            }
        }
        hasParticle = true;
        int index = containerData.colorStack.size();
        // The pouring layer is rebuilt only in state 2, which pourOut sets before calling flushUI.
        if (state == 2) {
            liquidLayer[index] = new Group();
            liquidLayer[index].setTouchable(Touchable.disabled);
            liquidLayer[index].setSize(getHeight() * 2 + 300, perWaterColumnHeight * tempColorBlock.size);
            liquidLayer[index].setPosition(-getHeight(), currHeight);

            Image color = new Image(AssetsUtil.white);
            color.setSize(liquidLayer[index].getWidth(), liquidLayer[index].getHeight());
            liquidLayer[index].addActor(color);
            color.setColor(new Color(ColorUtil.color[colorID][tempColorBlock.color]));
            color.setName("color");
            liquidStratification.addActor(liquidLayer[index]);
            if (hasParticle && particleColorSet.contains(tempColorBlock.color)) {
                ScissorGroup scissor = new ScissorGroup();
                animations[index].setSkin(tempColorBlock.color + 1 + "");
                animations[index].setY(-getHeight() + liquidLayer[index].getHeight());
                scissor.addActor(animations[index]);
                animations[index].setName("lizi");
                scissor.setSize(liquidLayer[index].getWidth(), liquidLayer[index].getHeight());
                liquidLayer[index].addActor(scissor);
                scissor.setName("scissor");
            }
        }
    }

    //水的倾倒角度,水的高度
    public void setAngle(float angle) {
        // The frame and mask rotate by angle while the layers turn by -angle, so the liquid
        // surface stays level while the tube tilts.
        this.angle = angle;
        bg.setRotation(angle);
        liquid.setRotation(angle);
        liquidStratification.setRotation(-angle);
        // Beyond ±90 degrees the pouring layer is hidden.
        if (angle > 90 || angle < -90) {
            liquidLayer[containerData.colorStack.size()].setVisible(false);
        }

        float aim = 0;
        // temp is the square of the remaining share, e.g. remaining 0.5 gives 0.25, so the poured
        // layer drains slowly at first and fast at the end.
        float temp = Interpolation.pow2In.apply(tempRemainingPercentage);
        // Layer heights are scaled by the cosine of the tilt, e.g. 60 degrees halves them.
        float heightVariation = MathUtils.cos(Math.abs(angle) * MathUtils.degreesToRadians);
        if (flyOut) {
            // While pouring, the layers are stretched so their total reaches the spout height; for
            // capacity 4, pourOutHeight 44, stack height 2, a 2-unit block and temp 1 at angle 0,
            // each unit is 384 / 4 = 96 px.
            aim = liquidHeight + pourOutHeight;
            double percentage = aim / ((containerData.height + tempColorBlock.size * temp)) * heightVariation;
            float longWavyHeight = aim * heightVariation - 35;

            //倒出开始和结束时水线下移
            float change = 0f;
            if (temp < 0.3f) {
                change = (0.3f - temp) / 0.3f;
            } else if (temp > 0.9f) {
                change = (temp - 0.9f) / 0.1f;
            }
            longWavyHeight -= 15 * change;


            wavy_long.setY(longWavyHeight);
            float currHeight = 0;
            for (int i = 0; i < containerData.colorStack.size(); i++) {
                liquidLayer[i].setSize(getHeight() * 2 + 300, (float) (containerData.colorStack.get(i).size * percentage));
                liquidLayer[i].setPosition(-getHeight(), currHeight);
                currHeight += liquidLayer[i].getHeight();
                liquidLayer[i].findActor("color").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                // Hidden layers have no clip group, so the particle-size update is skipped for
                // them and findActor is never asked for one.
                if (containerData.colorStack.get(i).type == 1) {
                    hasParticle = false;
                } else {
                    hasParticle = true;
                }
                if (hasParticle && particleColorSet.contains(containerData.colorStack.get(i).color))
                    liquidLayer[i].findActor("scissor").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
            }
            hasParticle = true;
            // The pouring layer's height follows temp, so it reaches zero when the remaining share
            // does.
            liquidLayer[containerData.colorStack.size()].setSize(getHeight() * 2 + 300, (float) (percentage * tempColorBlock.size * temp));
            liquidLayer[containerData.colorStack.size()].setPosition(-getHeight(), currHeight);
            liquidLayer[containerData.colorStack.size()].findActor("color").setSize(liquidLayer[containerData.colorStack.size()].getWidth(), liquidLayer[containerData.colorStack.size()].getHeight());
            if (hasParticle && particleColorSet.contains(tempColorBlock.color))
                liquidLayer[containerData.colorStack.size()].findActor("scissor").setSize(liquidLayer[containerData.colorStack.size()].getWidth(), liquidLayer[containerData.colorStack.size()].getHeight());
        } else {
            // On the way back, the total height eases from getHeight() at tempHeightPercentage 0
            // to 85 px per unit at 1; with stack height 2 it ends at 170, i.e. 85 px per unit at
            // angle 0.
            aim = perWaterColumnHeight * containerData.height + (getHeight() - perWaterColumnHeight * containerData.height) * (1 - Interpolation.pow5Out.apply(tempHeightPercentage));
            double percentage = aim / containerData.height * heightVariation;
            float currHeight = 0;
            for (int i = 0; i < containerData.colorStack.size(); i++) {
                liquidLayer[i].setSize(getHeight() * 2 + 300, (float) (containerData.colorStack.get(i).size * percentage));
                liquidLayer[i].setPosition(-getHeight(), currHeight);
                currHeight += liquidLayer[i].getHeight();
                liquidLayer[i].findActor("color").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                if (containerData.colorStack.get(i).type == 1) {
                    hasParticle = false;
                } else {
                    hasParticle = true;
                }
                if (hasParticle && particleColorSet.contains(containerData.colorStack.get(i).color))
                    liquidLayer[i].findActor("scissor").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
            }
            // The pouring layer is hidden whenever the tube is not flying out.
            liquidLayer[containerData.colorStack.size()].setVisible(false);
        }
    }

    /**
     * Used during the flight: the total height moves linearly from the normal 85 px per unit of
     * stack plus block towards the spout height; with stack 2, block 2 and capacity 4 (spout 44)
     * it goes from 340 to 384, giving 90.5 px per unit at percentage 0.5 and angle 0.
     */
    public void setPreAngle(float angle, float percentage) {
        this.angle = angle;
        bg.setRotation(angle);
        liquid.setRotation(angle);
        liquidStratification.setRotation(-angle);
        float start = (containerData.height + tempColorBlock.size) * perWaterColumnHeight;
        float aim = start + ((liquidHeight + pourOutHeight) - start) * percentage;
        double mult = aim / ((containerData.height + tempColorBlock.size)) * MathUtils.cos(Math.abs(angle) * MathUtils.degreesToRadians);
        float currHeight = 0;
        for (int i = 0; i < containerData.colorStack.size(); i++) {
            liquidLayer[i].setSize(getHeight() * 2 + 300, (float) (containerData.colorStack.get(i).size * mult));
            liquidLayer[i].setPosition(-getHeight(), currHeight);
            currHeight += liquidLayer[i].getHeight();
            liquidLayer[i].findActor("color").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
            if (containerData.colorStack.get(i).type == 1) {
                hasParticle = false;
            } else {
                hasParticle = true;
            }
            if (hasParticle && particleColorSet.contains(containerData.colorStack.get(i).color))
                liquidLayer[i].findActor("scissor").setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
        }
        hasParticle = true;
        // The pouring layer uses tempRemainingPercentage directly, which stays 1 during the
        // flight, so it keeps its full share.
        liquidLayer[containerData.colorStack.size()].setSize(getHeight() * 2 + 300, (float) (mult * tempColorBlock.size * tempRemainingPercentage));
        liquidLayer[containerData.colorStack.size()].setPosition(-getHeight(), currHeight);
        liquidLayer[containerData.colorStack.size()].findActor("color").setSize(liquidLayer[containerData.colorStack.size()].getWidth(), liquidLayer[containerData.colorStack.size()].getHeight());
        if (hasParticle && particleColorSet.contains(tempColorBlock.color))
            liquidLayer[containerData.colorStack.size()].findActor("scissor").setSize(liquidLayer[containerData.colorStack.size()].getWidth(), liquidLayer[containerData.colorStack.size()].getHeight());
    }


    //设置倾倒方向和旋转原点
    public void setFlyDirection(boolean flyLeft) {
        // The pivot's sideways offset is 12 for style 0 and 30 otherwise, scaled by half the extra
        // zoom; with amplificationRatio 1.2 style 0 gives 12 * 1.1 = 13.2.
        float originOffsetX = ((currContainerID == 0 ? containerOffsetX : otherContainerOffsetX) * ((ViewUtil.amplificationRatio - 1) / 2 + 1));
        float originOffsetY = ViewUtil.amplificationRatio * 2;
        // Overrides the field default, so the spout height depends on the tube style.
        pourOutHeight = currContainerID == 0 ? 44 : 62;

        // Pouring left pivots the frame and mask on the top-left corner, pouring right on the
        // top-right; the layers pivot near the bottom on the same side.
        if (flyLeft) {
            bg.setOrigin(originOffsetX, getHeight() - originOffsetY);
            liquid.setOrigin(originOffsetX, getHeight() - originOffsetY);
            liquidStratification.setOrigin(containerOffsetX, 0);
        } else {
            bg.setOrigin(getWidth() - originOffsetX, getHeight() - originOffsetY);
            liquid.setOrigin(getWidth() - originOffsetX, getHeight() - originOffsetY);
            liquidStratification.setOrigin(getWidth() - containerOffsetX, 0);
        }
    }

    /**
     * initAim is the angle reached when the flight ends and angleAim the angle when the drain
     * ends; aimX and aimY place the top corner on the target, and pourInContainer receives the
     * drained height each frame.
     */
    public void pourOut(ColorBlock colorBlock, boolean flyLeft, float initAim, float angleAim, float aimX, float aimY, DailyContainerActor pourInContainer) {
        pourOutTime = GameData.getPourOutTime(colorBlock.size);
        // Removing the raise animation keeps it from fighting the flight move.
        if (upAction != null) {
            removeAction(upAction);
        }
        tempColorBlock = colorBlock.clone();
        tempRemainingPercentage = 1f;
        state = 2;
        setTouchable(Touchable.disabled);
        // flushUI must follow state = 2 so the pouring layer at index colorStack.size() exists
        // before setPreAngle and setAngle use it.
        flushUI();
        setFlyDirection(flyLeft);
        wavy_long.setColor(new Color(ColorUtil.color[colorID][colorBlock.color]));
        // For right pours the long wave is mirrored and right-aligned so it runs out of the tube's
        // right side.
        if (flyLeft) {
            wavy_long.setX(-getHeight());
            wavy_long.setScaleX(1);
        } else {
            wavy_long.setScaleX(-1);
            wavy_long.setX(getHeight() + 120, Align.right);
        }
        // If the target is within 200 pixels sideways and already at the spout height, the flight
        // is shortened to 0.25 seconds for this pour.
        flyTime = 0.35f;
        if (Math.abs(aimX - getX(Align.center)) < 200 && Math.abs(aimY - getWavyShuHeight()) < 1) {
            flyTime = 0.25f;
        }
        // The long wave shows only between the end of the flight and the end of the drain.
        wavy_long.addAction(Actions.sequence(Actions.delay(flyTime), Actions.visible(true), Actions.delay(pourOutTime), Actions.visible(false)));
        float moveX;
        // The sideways shift matches the pivot offset of the tube style and points in the pour
        // direction.
        if (currContainerID == 0) {
            moveX = containerOffsetX;
            if (flyLeft) moveX = -moveX;
        } else {
            moveX = otherContainerOffsetX;
            if (flyLeft) moveX = -moveX;
        }
        // The x term shifts by moveX and by a zoom correction of 70 for style 0 or 30 otherwise;
        // with amplificationRatio 1.2, style 0 pouring right gives aimX + 12 - 7 = aimX + 5. After
        // the drain delay the tube moves back to its rest position.
        addAction(Actions.sequence(
                Actions.moveToAligned(aimX + (moveX - (60 - (currContainerID == 0 ? -10 : 30)) * ((ViewUtil.amplificationRatio - 1) / 2) * (flyLeft ? -1 : 1)), aimY + flyLift(), flyLeft ? Align.topLeft : Align.topRight, flyTime, Interpolation.pow3Out),
                Actions.run(() -> {
                    SoundPlayer.playPour(colorBlock.size, flyLeft);
                }),
                Actions.delay(pourOutTime),
                Actions.moveToAligned(initX, restY(), Align.bottomLeft, flyBackTime, Interpolation.sineOut)
        ));
        flyOut = true;
        // The block size is captured once so the per-frame drain uses the size at pour start.
        int size = colorBlock.size;
        addAction(new Action() {
            // Time is reset to 0 when the drain ends, so the return phase measures from there; the
            // action runs through three phases: flight, drain, return.
            float time = 0;
            boolean pourInComplete = false;

            @Override
            public boolean act(float delta) {
                time += delta;
                if (flyOut) {
                    if (time < flyTime) {
                        // During the flight the tilt eases from 0 towards initAim.
                        float percentage = Interpolation.pow2InInverse.apply(time / flyTime);
                        float aim = initAim * percentage;
                        setPreAngle(aim, percentage);
                    } else {
                        float lastRemaining = tempRemainingPercentage;
                        // The remaining share falls linearly from 1 to 0 over pourOutTime.
                        tempRemainingPercentage = 1 - (time - flyTime) / pourOutTime;
                        // Clamping at 0 ends the drain and switches to the return phase on the
                        // next frame.
                        if (tempRemainingPercentage < 0) {
                            tempRemainingPercentage = 0f;
                            flyOut = false;
                            tempHeightPercentage = 0;
                            time = 0;
                            wavy_long.setVisible(false);
                        }
                        // Each frame passes the drop in the squared remaining share, times 85 px
                        // per unit; over the whole drain these add up to 85 * size, e.g. 170 px
                        // for a 2-unit block.
                        float height = (Interpolation.pow2In.apply(lastRemaining) - Interpolation.pow2In.apply(tempRemainingPercentage)) * perWaterColumnHeight * size;
                        pourInContainer.addHeight(height);
                        // The tilt moves from initAim to angleAim following the same squared curve
                        // as the drained amount.
                        setAngle(initAim + (angleAim - initAim) * ((1 - Interpolation.pow2In.apply(tempRemainingPercentage))));
                    }
                } else {
                    // The target is told only once that this pour has ended.
                    if (!pourInComplete) {
                        pourInComplete = true;
                        pourInContainer.pourInComplate();
                    }
                    tempHeightPercentage = time / flyBackTime;
                    // The tilt eases back to 0 over flyBackTime.
                    setAngle(angleAim * (1 - Interpolation.sineOut.apply(tempHeightPercentage)));
                    // At the end the tube becomes idle and touchable again; setAngle(0) with
                    // flyOut false hides the pouring layer.
                    if (tempHeightPercentage >= 1) {
                        tempRemainingPercentage = 1f;
                        tempHeightPercentage = 0;
                        state = 0;
                        setTouchable(Touchable.enabled);
                        setAngle(0);
                        boolean hasNewColor = false;
                        // If the newly exposed top block was hidden, it is marked visible before
                        // flushUI, so it is rebuilt in its real colour with any particles.
                        if (containerData.height > 0 && containerData.colorStack.getLast().type == 1) {
                            containerData.colorStack.getLast().type = 0;
                            hasNewColor = true;
                        }
                        flushUI();
                        if (hasNewColor) {
                            containerData.colorStack.getLast().type = 0;
                            int index = containerData.colorStack.size() - 1;
                            // The real colour is saved, the layer is reset to the question-mark
                            // colour, then it fades to the real colour in 0.2 s, brightens by 5%
                            // (1% when it has particles, whose clip group fades in over 0.3 s) for
                            // 0.1 s, and returns in 0.2 s.
                            Color color = liquidLayer[index].findActor("color").getColor();
                            float r = color.r, g = color.g, b = color.b;
                            float brightness = 1.05f;
                            if (particleColorSet.contains(containerData.colorStack.getLast().color)) {
                                brightness = 1.01f;
                                liquidLayer[index].findActor("scissor").setColor(1, 1, 1, 0);
                                liquidLayer[index].findActor("scissor").addAction(Actions.fadeIn(0.3f));
                            }
                            float brightR = brightness * color.r;
                            float brightG = brightness * color.g;
                            float brightB = brightness * color.b;
                            liquidLayer[index].findActor("color").setColor(new Color(ColorUtil.questionMark));
                            liquidLayer[index].findActor("color").addAction(Actions.sequence(Actions.color(new Color(r, g, b, 1), 0.2f), Actions.color(new Color(brightR, brightG, brightB, 1), 0.1f), Actions.color(new Color(r, g, b, 1), 0.2f)));
                            String id;
                            // A 1-unit block uses unlock effect "1", any larger block uses "2";
                            // the effect is centred at x 60 on the revealed layer and removed
                            // after 3 s.
                            if (containerData.colorStack.getLast().size == 1) {
                                id = "1";
                            } else {
                                id = "2";
                            }
                            ParticleEffect particleEffect2 = AssetsUtil.assetManager.get("particle/unlock/jiesuo" + id, ParticleEffect.class);
                            BaseParticle particle2 = new BaseParticle(particleEffect2);
                            addActor(particle2);
                            particle2.start();
                            particle2.setPosition(60, liquidLayer[index].getY() + liquidLayer[index].getHeight() / 2, Align.center);
                            particle2.addAction(Actions.sequence(Actions.delay(3), Actions.run(() -> {
                                particle2.remove();
                            })));
                        }
                        // Returning false keeps the action running, so it has to remove itself
                        // here.
                        removeAction(this);
                    }
                }
                return false;
            }
        });
    }

    //倾倒时相对目标水线的抬高
    float flyLift() {
        // Returns 0, so the tube's top corner lands exactly at the target's aimY.
        return 0;
    }

    //注水
    public void pourIn(ColorBlock pourInColorBlock, Group liquidGroup) {
        pourInContainerNum++;
        pourOutTime = GameData.getPourOutTime(pourInColorBlock.size);
        if (state == 3) {
            currHeight = liquidLayer[containerData.colorStack.size() - 1].findActor("color").getHeight();
        } else {
            if (containerData.height > 0) {
                currHeight = liquidLayer[containerData.colorStack.size() - 1].findActor("color").getHeight();
            } else {
                currHeight = 0;
            }
        }
        // An empty stack takes the block itself; otherwise the incoming units join the top block
        // by adding to its size.
        if (containerData.colorStack.isEmpty()) {
            containerData.colorStack.push(pourInColorBlock);
        } else {
            containerData.colorStack.peekLast().size += pourInColorBlock.size;
        }
        containerData.height += pourInColorBlock.size;
        flushUI();
        // The full height after the pour becomes aimHeight only after flyTime, when the source
        // starts draining; realTimePourInContainerNum counts pours whose stream has started.
        float height = liquidLayer[containerData.colorStack.size() - 1].findActor("color").getHeight();
        addAction(Actions.sequence(Actions.delay(flyTime), Actions.run(() -> {
            aimHeight = height;
            realTimePourInContainerNum++;
        })));
        liquidLayer[containerData.colorStack.size() - 1].findActor("color").setHeight(currHeight);
        if (particleColorSet.contains(containerData.colorStack.getLast().color)) {
            // The particle clip and animation are moved to the old height as well, so they rise
            // with the liquid.
            liquidLayer[containerData.colorStack.size() - 1].findActor("scissor").setHeight(currHeight);
            ((Group) liquidLayer[containerData.colorStack.size() - 1].findActor("scissor")).findActor("lizi").setY(currHeight - getHeight());
        }
        // The stream and the short wave take the incoming block's colour.
        wavy_shu.setColor(new Color(ColorUtil.color[colorID][pourInColorBlock.color]));
        wavy_short.setColor(new Color(ColorUtil.color[colorID][pourInColorBlock.color]));
    }

    /**
     * Called each drain frame by the source tube with that frame's height; grows the top layer,
     * moves the short wave right by height / 12, and keeps it on the surface.
     */
    public void addHeight(float height) {
        Image color = (Image) liquidLayer[containerData.colorStack.size() - 1].findActor("color");
        wavy_short.setVisible(true);
        wavy_shu.setVisible(true);
        color.setHeight(color.getHeight() + height);
        wavy_short.setX(wavy_short.getX() + height / 12);

        // p is the fill ratio toward aimHeight; up to 0.4 the wave sits on the surface, and at p
        // 0.75 it drops by 37 * 0.35 / 0.7 = 18.5 px.
        float p = color.getHeight() / aimHeight;
        float offY = p < 0.4f ? 0 : -wavy_short_height * (p - 0.4f) / 0.7f;
        // The wave is placed at the layer's y plus its current image height, plus the drop, minus
        // 3 px.
        wavy_short.setY(liquidLayer[containerData.colorStack.size() - 1].getY() + liquidLayer[containerData.colorStack.size() - 1].findActor("color").getHeight() + offY - 3);
        if (hasParticle && particleColorSet.contains(containerData.colorStack.getLast().color)) {
            liquidLayer[containerData.colorStack.size() - 1].findActor("scissor").setHeight(color.getHeight());
            ((Group) liquidLayer[containerData.colorStack.size() - 1].findActor("scissor")).findActor("lizi").setY(color.getHeight() - getHeight());
        }
    }

    /**
     * Called once per source pour; the stream and short wave hide only when no started pour
     * remains, and the top layer snaps to aimHeight only when every pending pour has ended.
     */
    public void pourInComplate() {
        if (--realTimePourInContainerNum < 1) {
            realTimePourInContainerNum = 0;
            wavy_short.setVisible(false);
            wavy_shu.setVisible(false);
        }
        if (--pourInContainerNum <= 0) {
            Image color = (Image) liquidLayer[containerData.colorStack.size() - 1].findActor("color");
            color.setHeight(aimHeight);
            wavy_short.setX(60, Align.center);
            state = 0;
            // A full tube holding a single block counts as solved.
            if (containerData.height >= containerData.capacity && containerData.colorStack.size() == 1) {
                finish();
            }
            if (hasParticle && particleColorSet.contains(containerData.colorStack.getLast().color)) {
                liquidLayer[containerData.colorStack.size() - 1].findActor("scissor").setHeight(color.getHeight());
                ((Group) liquidLayer[containerData.colorStack.size() - 1].findActor("scissor")).findActor("lizi").setY(color.getHeight() - getHeight());
            }
        }
    }

    //颜色完成特效
    public void finish() {
        // Counts the solved tube, then plays one of two effect sets depending on
        // GameConfig.bVersion.
        Model.bottlesSovled++;
        if (GameConfig.bVersion) {
            BaseParticle particle = new BaseParticle(AssetsUtil.getFullParticleEffectB(4));
            DailyScreen.instance.centerGroup.addActor(particle);
            particle.setScale(ViewUtil.amplificationRatio);
            particle.start();
            SoundPlayer.playColorFinish();
            // Scaling around the centre extends the tube below getY() by height * (ratio - 1) / 2,
            // e.g. 400 * 0.1 = 40 px at ratio 1.2, so the effect is moved down to the scaled
            // bottom.
            float offsetY = (getHeight()) * ((ViewUtil.amplificationRatio - 1) / 2);
            particle.setPosition(getX() + getWidth() / 2, getY() - offsetY);
            // After 0.06 s two edge animations and two edge particles are added at mid-screen
            // height, the right-hand ones mirrored.
            particle.addAction(Actions.sequence(Actions.delay(0.06f), Actions.run(() -> {
                BaseAnimation animation2 = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/color_bian.json"));
                DailyScreen.instance.getStage().addActor(animation2);
                animation2.setSkin("default");
                animation2.setAnimation(0, "animation", false);
                animation2.setPosition(0, ViewUtil.height / 2);

                BaseAnimation animation3 = new BaseAnimation(AssetsUtil.loadAnimationAndReturn("animation/color_bian.json"));
                DailyScreen.instance.getStage().addActor(animation3);
                animation3.setSkin("default");
                animation3.setAnimation(0, "animation", false);
                animation3.setPosition(ViewUtil.width, ViewUtil.height / 2);
                animation3.setScale(-1);

                BaseParticleTwo particle2 = new BaseParticleTwo(AssetsUtil.loadParticleEffectAndReturn("particle/kuang/color1_bian"));
                DailyScreen.instance.getStage().addActor(particle2);
                particle2.setPosition(-GameData.fullParticleOffset, ViewUtil.height / 2);
                particle2.start();
                BaseParticleTwo particle3 = new BaseParticleTwo(AssetsUtil.loadParticleEffectAndReturn("particle/kuang/color1_bian"));
                DailyScreen.instance.getStage().addActor(particle3);
                particle3.setPosition(ViewUtil.width + GameData.fullParticleOffset, ViewUtil.height / 2);
                particle3.flipX();
                particle3.start();
            })));
        } else {
            BaseAnimation animation2 = new BaseAnimation(AssetsUtil.getFullSkeletonData(0));
            animation2.setSkin(containerData.colorStack.getLast().color + 1 + "");
            animation2.setAnimation(0, "animation2", false);
            DailyScreen.instance.centerGroup.addActor(animation2);
            // Places the effect at the top of the scaled tube; with height 400 and ratio 1.2 it is
            // getY() + 399 * 1.1 = getY() + 438.9.
            animation2.setPosition(getX() + getWidth() / 2, getY() + (getHeight() - 1) * ((ViewUtil.amplificationRatio - 1) / 2 + 1));


            BaseParticle particle = new BaseParticle(AssetsUtil.getFullParticleEffect(0, 0));
            DailyScreen.instance.centerGroup.addActor(particle);
            particle.setScale(ViewUtil.amplificationRatio);
            particle.setPosition(getX() + getWidth() / 2, getY() + (getHeight() - 1) * ((ViewUtil.amplificationRatio - 1) / 2 + 1));
            particle.start();

            SoundPlayer.playColorFinish();
        }
    }

    /**
     * Toggles between idle (0) and raised (1) with a 0.13 s move of 84 px; any other state, such
     * as pouring, ignores the click.
     */
    public void click() {
        switch (state) {
            case 0:
                state = 1;
                SoundPlayer.playBottleDown(false);
                if (downAction != null) {
                    removeAction(downAction);
                }
                // The pending lowering move is removed first so the two moves do not compete.
                upAction = Actions.moveToAligned(initX, restY() + 84, Align.bottomLeft, 0.13f, Interpolation.pow2Out);
                addAction(upAction);
                break;
            case 1:
                state = 0;
                SoundPlayer.playBottleDown(true);
                downAction = Actions.moveToAligned(initX, restY(), Align.bottomLeft, 0.13f, Interpolation.pow2Out);
                if (upAction != null) {
                    removeAction(upAction);
                }
                addAction(downAction);
                break;
        }
    }

    //静止时的y
    float restY() {
        return initY;
    }

    /**
     * Clears every action and counter and snaps the tube upright to its rest position; a hidden
     * top block is marked visible here, but the layers are not rebuilt.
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
        if (containerData.height > 0 && containerData.colorStack.getLast().type == 1) {
            containerData.colorStack.getLast().type = 0;
        }
        pourInContainerNum = 0;
    }

    /**
     * The stream is getHeight() + 50 tall, so this is restY() + H/2 + (H/2 + 50) times the zoom
     * factor; with H 400 and ratio 1 it is restY() + 450. pourOut compares the target's aimY
     * against this value.
     */
    public float getWavyShuHeight() {
        return restY() + getHeight() / 2 + (wavy_shu.getHeight() - getHeight() / 2) * ((ViewUtil.amplificationRatio - 1) / 2 + 1);
    }
}
