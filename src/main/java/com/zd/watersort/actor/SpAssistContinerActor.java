/*
 * A scene2d bottle actor whose capacity may be smaller than the level's maxCapcity. initUI
 * rebuilds its masked liquid bands, wave sprites and outline from containerData, and the pour
 * methods animate liquid moving between bottles. A pour pairs pourOut on the source with pourIn on
 * the target. The source flies over, tilts, feeds height into the target through addHeight, and
 * calls the target's pourInComplate once as it starts flying back. Two counters let several pours
 * overlap on one target, and state (0 resting, 1 raised, 2 pouring out) decides what click does
 * and whether initUI draws an extra band.
 */
package com.zd.watersort.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.zd.watersort.bean.ColorBlock;
import com.zd.watersort.bean.Container;
import com.zd.watersort.screen.SpLevelScreen;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.ColorUtil;
import com.zd.watersort.util.GameData;
import com.zd.watersort.util.SoundPlayer;
import com.zd.watersort.util.ViewUtil;

public class SpAssistContinerActor extends SpContainerActor {

    // 空间是否利用过
    public boolean isUse;

    /**
     * Part of the overlay that initUI adds only while isUse is false; addBg and addNum are sized
     * from transparentBg's height.
     */
    public Image addBg;
    public Group addNum;
    public Image transparentBg;// 透明背景图
    /**
     * Resting y after the scale correction in initUI; click, the return flight in pourOut and
     * getWavyShuHeight all use it instead of initY.
     */
    public float assistInitY;//初始时的y

    /**
     * Picks the mask and outline indices (3→0, 4→1, 6→2, 8→3) and stretches the long pour stream
     * by maxCapcity/4.
     */
    public int maxCapcity;

    /**
     * Column in AssetsUtil.containerImage[0] of the outline image that initUI adds last.
     */
    public int containerID;

    /**
     * Keeps a clone of container as containerData; liquidHeight is the full capacity in column
     * units, e.g. capacity 3 gives 3 * perWaterColumnHeight, and animations are set up before
     * initUI hands them to particle bands.
     */
    public SpAssistContinerActor(Container container,int maxCapcity) {
        this.maxCapcity=maxCapcity;
        containerData = container.clone();
        tempColorBlock = new ColorBlock(0, 0, 0);
        tempRemainingPercentage = 0;
        state = 0;
        liquidHeight = containerData.capacity * perWaterColumnHeight;
        initAnimation();
        initUI();
    }

    @Override
    public void initUI() {
        // Everything is rebuilt from scratch, so repeated calls don't stack children.
        clearChildren();
        liquid = new GroupMask();
        int layerID=0;
        // A full-size bottle uses the maxCapcity mask; a smaller one uses capacity+3, e.g.
        // capacity 2 gives mask 5. Unlisted maxCapcity values fall to 1.
        if (containerData.capacity==maxCapcity){
            switch (maxCapcity) {
                case 3:
                    layerID = 0;
                    break;
                case 4:
                default:
                    layerID=1;
                    break;
                case 6:
                    layerID=2;
                    break;
                case 8:
                    layerID=3;
                    break;
            }
        }else {
            layerID = containerData.capacity+3;
        }
        liquid.setMaskRegion(new TextureRegion(AssetsUtil.containerLayer[0][layerID]), true);
        addActor(liquid);

        // other capacities keep the mask index chosen above
        switch (maxCapcity) {
            case 3:
                layerID = 0;
                break;
            case 4:
                layerID=1;
                break;
            case 6:
                layerID=2;
                break;
            case 8:
                layerID=3;
                break;
        }

        setSize(liquid.getWidth(), liquid.getHeight());
        setOrigin(Align.center);
        setScale(ViewUtil.amplificationRatio);
        // len is how much more the outline image grows than the actor when scaled, and y moves by
        // half of it; e.g. ratio 1.2, image height 300, actor height 250 gives 60-50 = 10, so y =
        // initY-5.
        float len = AssetsUtil.containerImage[0][layerID].getRegionHeight() * ViewUtil.amplificationRatio - AssetsUtil.containerImage[0][layerID].getRegionHeight() - (getHeight() * ViewUtil.amplificationRatio - getHeight());
        setY(initY-len/2.0f);

        assistInitY = getY();

        liquidStratification = new Group();
        liquidStratification.setSize(getWidth(), getHeight());
        liquid.addActor(liquidStratification);

        wavy_long = new Image(AssetsUtil.wavy_long);
        wavy_long.setOrigin(Align.center);
        // E.g. maxCapcity 8 doubles the stream; pourOut flips its sign for right-hand pours.
        wavy_long.setScaleX(maxCapcity/4f);
        wavy_short = new Image(AssetsUtil.wavy_short);
        wavy_shu = new Image(AssetsUtil.wavy_shu);
        liquidStratification.addActor(wavy_long);
        liquidStratification.addActor(wavy_short);
        addActor(wavy_shu);
        wavy_long.setVisible(false);
        wavy_short.setVisible(false);
        wavy_shu.setVisible(false);

        // One slot per capacity unit; colorStack blocks fill from index 0 upward, and the slot
        // after them holds the draining band while state is 2.
        liquidLayer = new Group[containerData.capacity];
        float height = 0;
        for (int i = 0; i < containerData.colorStack.size(); i++) {
            liquidLayer[i] = new Group();
            liquidLayer[i].setTouchable(Touchable.disabled);
            // Each band is perWaterColumnHeight per unit tall and starts getHeight() to the left;
            // a block of size 2 is 2 * perWaterColumnHeight tall and the next band starts at that
            // y.
            liquidLayer[i].setSize(getHeight() * 2f + 300, perWaterColumnHeight * containerData.colorStack.get(i).size);
            liquidLayer[i].setPosition(-getHeight(), height);
            height += liquidLayer[i].getHeight();

            Image image = new Image(AssetsUtil.white);
            image.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
            liquidLayer[i].addActor(image);
            image.setColor(new Color(ColorUtil.color[defaultColorID][containerData.colorStack.get(i).color]));
            image.setName("color");
            liquidStratification.addActor(liquidLayer[i]);

            // Particle colours get their animation wrapped in a ScissorGroup the size of the band,
            // with skin colour+1 and y = band height - getHeight().
            if (hasParticle && particleColorSet.contains(containerData.colorStack.get(i).color)) {
                ScissorGroup group = new ScissorGroup();
                group.addActor(animations[i]);
                animations[i].setName("lizi");
                animations[i].setSkin(""+(containerData.colorStack.get(i).color+1));
                animations[i].setY(-getHeight() + liquidLayer[i].getHeight());

                group.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                liquidLayer[i].addActor(group);
                group.setName("scissor");
            }
        }

        int index = containerData.colorStack.size();
        // While pouring out, the block being poured is drawn as one more band on top of the stack,
        // from tempColorBlock.
        if (state == 2) {
            liquidLayer[index] = new Group();
            liquidLayer[index].setTouchable(Touchable.disabled);
            liquidLayer[index].setSize(getHeight() * 2f + 300, perWaterColumnHeight * tempColorBlock.size);
            liquidLayer[index].setPosition(-getHeight(), height);
            Image image = new Image(AssetsUtil.white);
            image.setSize(liquidLayer[index].getWidth(), liquidLayer[index].getHeight());
            liquidLayer[index].addActor(image);
            image.setColor(new Color(ColorUtil.color[defaultColorID][tempColorBlock.color]));
            image.setName("color");
            liquidStratification.addActor(liquidLayer[index]);

            if (hasParticle && particleColorSet.contains(tempColorBlock.color)) {
                ScissorGroup group = new ScissorGroup();
                animations[index].setSkin(""+(tempColorBlock.color+1));
                animations[index].setY(-getHeight() + liquidLayer[index].getHeight());
                group.addActor(animations[index]);
                animations[index].setName("lizi");
                group.setSize(liquidLayer[index].getWidth(), liquidLayer[index].getHeight());
                liquidLayer[index].addActor(group);
                group.setName("scissor");
            }
        }

        // Until the bottle is used, the translucent placeholder and its add badge sit over the
        // liquid; bgIndex stays 1 for other maxCapcity values.
        if (!isUse) {
            int bgIndex=1;
            switch (maxCapcity) {
                case 3:bgIndex = 0;break;
                case 4:bgIndex=1;break;
                case 6:bgIndex=2;break;
                case 8:bgIndex=3;break;
            }
            addActor(transparentBg = AssistContinerActor.newTransparentBg(AssetsUtil.containerImage[0][bgIndex]));
            addActor(addBg = AssistContinerActor.newAddBg(transparentBg.getHeight()));
            addActor(addNum = AssistContinerActor.newAddNum(transparentBg.getHeight()));
        }
        // The outline is added last so it draws above the liquid, and the actor is resized to it,
        // replacing the liquid-based size used for the y correction above.
        bg = new Image(AssetsUtil.containerImage[0][containerID]);
        addActor(bg);

        setSize(bg.getWidth(), bg.getHeight());
        wavy_short.setX(60, Align.center);
        wavy_shu.setX(60, Align.center);
        // The vertical stream is 50 taller than the bottle and sent behind all other children.
        wavy_shu.setHeight(getHeight()+50);
        wavy_shu.setY(getHeight()/2f+ViewUtil.amplificationRatio*25+1, Align.center);
        wavy_shu.toBack();
    }

    /**
     * Flies next to the target, tilts, drains tempColorBlock into pourInContainer, then flies
     * back to (initX, assistInitY). Touch is disabled for the whole sequence.
     */
    @Override
    public void pourOut(ColorBlock colorBlock, boolean flyLeft, float initAngle, float designationAngle, float nowRootX, float nowRootY, SpContainerActor pourInContainer) {

        // Pour duration depends on the block size through GameData.
        pourOutTime = GameData.getPourOutTimeSP(colorBlock.size);

        // A running raise is cancelled so it doesn't pull against the flight.
        if (upAction!=null){
            removeAction(upAction);
        }

        // The cloned block is drawn as the extra band while state is 2; tempRemainingPercentage 1
        // means it is still full.
        tempColorBlock = colorBlock.clone();
        tempRemainingPercentage = 1;
        state = 2;
        setTouchable(Touchable.disabled);
        flushUI();
        setFlyDirection(flyLeft);

        wavy_long.setColor(new Color(ColorUtil.color[defaultColorID][colorBlock.color]));
        // Flying left, the stream starts getHeight() left of the bottle; flying right it is
        // mirrored by a negative scale and right-aligned at getHeight()+120.
        if (flyLeft) {
            wavy_long.setX(-getHeight());
            wavy_long.setScaleX(maxCapcity/4f);
        } else {
            wavy_long.setScaleX(-maxCapcity/4f);
            wavy_long.setX(getHeight() + 120, Align.right);
        }

        // A bottle already within 200 horizontally of the target, with the target y within 1 of
        // getWavyShuHeight, gets a 0.25 s flight.
        if (Math.abs(nowRootX-getX(Align.center))<200&&Math.abs(nowRootY-getWavyShuHeight())<1){
            flyTime=0.25f;
        }

        // The stream shows only during the pour window, from flyTime to flyTime + pourOutTime.
        wavy_long.addAction(Actions.sequence(Actions.delay(flyTime),
                Actions.visible(true), Actions.delay(pourOutTime),Actions.visible(false)));

        // Pushes the bottle (amplificationRatio-1)*10 further outward: with ratio 1.2 it is
        // -containerOffsetX-2 flying left and containerOffsetX+2 flying right.
        float offsetX = (flyLeft ? -containerOffsetX : containerOffsetX)
                - (ViewUtil.amplificationRatio - 1) * 20 / 2 * (flyLeft ? 1 : -1);
        // The y target subtracts half the height gained by scaling about the centre, so the scaled
        // top lands at nowRootY.
        addAction(Actions.sequence(Actions.moveToAligned(nowRootX +offsetX, nowRootY - getHeight() * (ViewUtil.amplificationRatio - 1) / 2.0f, flyLeft ? Align.topLeft : Align.topRight, flyTime, Interpolation.pow3Out),
                Actions.run(()->{
                    SoundPlayer.playPour(colorBlock.size,flyLeft);
                }),
                Actions.delay(pourOutTime),
                Actions.moveToAligned(initX, assistInitY, Align.bottomLeft, flyBackTime, Interpolation.sineOut)));
        flyOut = true;
        final int size = colorBlock.size;
        // Drives tilt and liquid transfer frame by frame beside the move sequence; act always
        // returns false, so the action ends only through its own removeAction.
        addAction(new Action() {
            float time = 0;
            boolean pourInComplete = false;

            @Override
            public boolean act(float delta) {
                time += delta;
                if (flyOut) {
                    // During the flight the tilt eases toward initAngle through setPreAngle.
                    if (time < flyTime) {
                        float temp = time / flyTime;
                        temp = Interpolation.pow2InInverse.apply(temp);
                        float currAngle = initAngle * temp;
                        setPreAngle(currAngle, temp);
                    } else {
                        float formerTempRemainingPercentage = tempRemainingPercentage;
                        // The remaining share drops linearly over pourOutTime; reaching 0 ends the
                        // pour phase and restarts time for the return.
                        tempRemainingPercentage = 1 - ((time - flyTime) / pourOutTime);
                        if (tempRemainingPercentage < 0){
                            tempRemainingPercentage = 0;
                            flyOut = false;
                            tempHeightPercentage = 0;
                            time = 0;
                            wavy_long.setVisible(false);
                        }
                        // Each frame the target gets the drop in pow2In(remaining), so over the
                        // pour the amounts sum to exactly size * perWaterColumnHeight; going from
                        // 1 to 0.5 already hands over 1-0.25 = 0.75 of it.
                        float addliquidheight = (Interpolation.pow2In.apply(formerTempRemainingPercentage) - Interpolation.pow2In.apply(tempRemainingPercentage)) * perWaterColumnHeight * size;
                        pourInContainer.addHeight(addliquidheight);
                        // Tilt moves from initAngle to designationAngle by the same eased share.
                        setAngle(initAngle + (designationAngle - initAngle) * (1 - Interpolation.pow2In.apply(tempRemainingPercentage)));
                    }
                } else {
                    // pourInContainer is told once that the pour is complete, on the first frame
                    // of the flight back.
                    if (!pourInComplete) {
                        pourInComplete = true;
                        pourInContainer.pourInComplate();
                    }
                    // Return phase: tilt eases from designationAngle back to 0 over flyBackTime,
                    // alongside the move back in the sequence.
                    tempHeightPercentage = time / flyBackTime;
                    setAngle(designationAngle * (1 - Interpolation.sineOut.apply(tempHeightPercentage)));
                    if (tempHeightPercentage >= 1) {
                        tempRemainingPercentage = 1;
                        tempHeightPercentage = 0;
                        state = 0;
                        setTouchable(Touchable.enabled);
                        setAngle(0);
                        // The top block's type is reset only when liquid remains, before the
                        // redraw.
                        if (containerData.height>0){
                            containerData.colorStack.getLast().type=0;
                        }
                        flushUI();
                        removeAction(this);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void pourIn(ColorBlock colorBlock) {
        // Counts pours aimed here that pourInComplate hasn't closed yet; only when it is back at 0
        // does pourInComplate finalise.
        pourInContainerNum++;

        pourOutTime = GameData.getPourOutTimeSP(colorBlock.size);

        // Growth starts from the top band's current drawn height; an empty bottle starts from 0.
        if (state == 3) {
            currHeight = liquidLayer[containerData.colorStack.size() - 1].findActor("color").getHeight();
        } else if (containerData.height > 0) {
            currHeight = liquidLayer[containerData.colorStack.size() - 1].findActor("color").getHeight();
        } else {
            currHeight = 0;
        }

        // A poured block merges into the top block's size rather than adding a layer, unless the
        // bottle is empty.
        if (containerData.colorStack.isEmpty()) {
            containerData.colorStack.push(colorBlock);
        } else {
            containerData.colorStack.peekLast().size += colorBlock.size;
        }
        containerData.height = containerData.height + colorBlock.size;

        flushUI();

        // After the redraw the top band has its final height, which becomes aimHeight once the
        // source's flight (flyTime) is over.
        float height = liquidLayer[containerData.colorStack.size() - 1].findActor("color").getHeight();

        addAction(Actions.sequence(Actions.delay(flyTime), Actions.run(() -> {
            aimHeight = height;
            realTimePourInContainerNum++;
        })));
        // start the top layer at its old height; it grows towards aimHeight while pouring
        liquidLayer[containerData.colorStack.size() - 1].findActor("color").setHeight(currHeight);
        // The particle clip and animation are lowered to the same start height.
        if (particleColorSet.contains(containerData.colorStack.getLast().color)) {
            liquidLayer[containerData.colorStack.size() - 1].findActor("scissor").setHeight(currHeight);
            ((Group) liquidLayer[containerData.colorStack.size() - 1].findActor("scissor")).findActor("lizi").setY(currHeight - getHeight());
        }

        // Both stream sprites take the poured colour.
        wavy_shu.setColor(new Color(ColorUtil.color[defaultColorID][colorBlock.color]));
        wavy_short.setColor(new Color(ColorUtil.color[defaultColorID][colorBlock.color]));
    }

    @Override
    public void pourInComplate() {
        // Counts pours whose flight has ended; streams hide once none are left, and the count is
        // clamped at 0.
        realTimePourInContainerNum--;

        if (realTimePourInContainerNum < 1) {
            realTimePourInContainerNum=0;
            wavy_short.setVisible(false);
            wavy_shu.setVisible(false);
        }

        pourInContainerNum--;
        // After the last pending pour the top band snaps to aimHeight, whatever addHeight had
        // reached.
        if (pourInContainerNum <= 0) {
            Image image = liquidLayer[containerData.colorStack.size() - 1].findActor("color");
            image.setHeight(aimHeight);
            state = 0;
            wavy_short.setX(60, Align.center);
            // Finishes only a full-size bottle filled to capacity with a single block whose size
            // equals the level's total for that colour, e.g. 4 of one colour in a 4-unit bottle
            // when the map holds 4.
            if (containerData.capacity==maxCapcity&&containerData.height>=containerData.capacity&&containerData.colorStack.size() == 1&& SpLevelScreen.colorCompleteNumMap.get(containerData.colorStack.getLast().color)==containerData.colorStack.getLast().size) {
                finish(containerData.capacity);
            }

            // The particle clip and animation follow the snapped height.
            if (hasParticle&&particleColorSet.contains(containerData.colorStack.getLast().color)) {
                liquidLayer[containerData.colorStack.size() - 1].findActor("scissor").setHeight(image.getHeight());
                ((Group) liquidLayer[containerData.colorStack.size() - 1].findActor("scissor")).findActor("lizi").setY(image.getHeight() - getHeight());
            }
        }
    }

    @Override
    public void click() {
        // State 0 raises the bottle 84 above assistInitY in 0.13 s and state 1 lowers it; other
        // states are ignored, so clicks during a pour do nothing.
        switch (state) {
            case 0:
                state = 1;
                SoundPlayer.playBottleDown(false);
                // The opposite move is removed first so two moveToAligned actions don't run at
                // once.
                if (downAction != null) {
                    removeAction(downAction);
                }
                upAction = Actions.moveToAligned(initX, assistInitY + 84, Align.bottomLeft, 0.13f, Interpolation.pow2Out);
                addAction(upAction);
                break;
            case 1:
                state = 0;
                SoundPlayer.playBottleDown(true);
                downAction = Actions.moveToAligned(initX, assistInitY, Align.bottomLeft, 0.13f, Interpolation.pow2Out);
                if (upAction!=null){
                    removeAction(upAction);
                }
                addAction(downAction);
                break;
        }
    }

    @Override
    public float getWavyShuHeight() {
        // With wavy_shu at getHeight()+50 this is assistInitY + h/2 + (h/2+50) *
        // amplificationRatio; e.g. h 400, ratio 1 gives assistInitY+450. pourOut compares nowRootY
        // with it to pick the short flight.
        return assistInitY + getHeight() / 2 + (wavy_shu.getHeight() - getHeight() / 2) * ViewUtil.amplificationRatio;
    }
}
