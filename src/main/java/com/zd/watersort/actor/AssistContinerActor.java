/*
 * Draws and animates an extra tube whose liquid is a stack of colour layers that can be poured out
 * of and poured into. The constructor works on a clone of the given container data and builds the
 * view with initUI. The view is rebuilt from containerData, state and tempColorBlock. pourOut
 * flies the tube to the target, feeds height increments to the target actor's addHeight each
 * frame, and then calls its pourInComplate. pourIn merges the incoming block into the top layer at
 * once and lets the visible height catch up from the pourer's increments. Two counters let several
 * pours into the same tube overlap.
 */
package com.zd.watersort.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zd.watersort.base.BaseParticle;
import com.zd.watersort.bean.ColorBlock;
import com.zd.watersort.bean.Container;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.CocosStartUtil;
import com.zd.watersort.util.ColorUtil;
import com.zd.watersort.util.GameData;
import com.zd.watersort.util.Model;
import com.zd.watersort.util.SoundPlayer;
import com.zd.watersort.util.ViewUtil;

public class AssistContinerActor extends ContainerActor{
    /**
     * Full-size capacity of this tube; when containerData.capacity equals it, the full-size mask
     * and outline images are chosen instead of the capacity-based mask.
     */
    public int maxCapcity;//最大容量
    public AssistContinerActor(Container container,int maxCapcity){
        this.maxCapcity = maxCapcity;
        // The tube keeps its own copy, so the pours below change only this clone's colorStack and
        // height.
        containerData = container.clone();
        tempColorBlock = new ColorBlock(0,0,0);
        tempRemainingPercentage = 0;
        state = 0;
        liquidHeight = containerData.capacity * perWaterColumnHeight;
        initAnimation();
        initUI();
    }
    @Override
    public void initUI(){
        clearChildren();
        liquid = new GroupMask();
        // mask layer index depends on the bottle capacity
        int maskIndex = 2;
        if(containerData.capacity == maxCapcity){
            switch (maxCapcity){
                case 3:
                    maskIndex = 0;
                    break;
                case 6:
                    maskIndex = 2;
                    break;
                case 8:
                    maskIndex = 3;
                    break;
                default:
                    maskIndex = 1;
            }
        }else {
            // A tube below full size takes the mask by its capacity, for example capacity 2 gives
            // maskIndex 5, past the four indices used for full sizes.
            maskIndex = containerData.capacity+ 3;
        }
        liquid.setMaskRegion(new TextureRegion(AssetsUtil.getContainerLayer(Model.containerID,maskIndex)),true);
        addActor(liquid);
        liquidStratification = new Group();
        liquidStratification.setSize(getWidth(), getHeight());
        liquid.addActor(liquidStratification);
        wavy_long = new Image(AssetsUtil.wavy_long);
        wavy_long.setOrigin(Align.center);
        wavy_short = new Image(AssetsUtil.wavy_short);
        wavy_shu = new Image(AssetsUtil.wavy_shu);
        liquidStratification.addActor(wavy_long);
        liquidStratification.addActor(wavy_short);
        addActor(wavy_shu);
        wavy_long.setVisible(false);
        wavy_short.setVisible(false);
        wavy_shu.setVisible(false);

        float currHeight = 0;
        // One slot per unit of capacity, which also leaves room for the extra top layer drawn
        // while a block is being poured out.
        liquidLayer = new Group[containerData.capacity];
        for(int i = 0;i<containerData.colorStack.size();i++){
            liquidLayer[i] = new Group();
            liquidLayer[i].setTouchable(Touchable.disabled);
            // Each layer is perWaterColumnHeight per unit of its block. It spans from -getHeight()
            // to getHeight()+300 horizontally, much wider than the tube, and the mask clips it.
            liquidLayer[i].setSize(getHeight()*2+300,perWaterColumnHeight*containerData.colorStack.get(i).size);
            liquidLayer[i].setPosition(-getHeight(),currHeight);
            // Layers are stacked bottom-up: currHeight is the running top of the layers placed so
            // far.
            currHeight += liquidLayer[i].getHeight();
            Image temp_liquid = new Image(AssetsUtil.white);
            temp_liquid.setSize(liquidLayer[i].getWidth(),liquidLayer[i].getHeight());
            liquidLayer[i].addActor(temp_liquid);
            temp_liquid.setColor(new Color(ColorUtil.color[Model.colorID][containerData.colorStack.get(i).color]));
            temp_liquid.setName("color");
            liquidStratification.addActor(liquidLayer[i]);
            // Colours in particleColorSet get their animation clipped to the layer by a
            // ScissorGroup. The skin is the colour index plus one, and the named children "lizi"
            // and "scissor" are looked up again by pourIn and pourInComplate.
            if(hasParticle && particleColorSet.contains(containerData.colorStack.get(i).color)){
                ScissorGroup scissor = new ScissorGroup();
                scissor.addActor(animations[i]);
                animations[i].setName("lizi");
                animations[i].setSkin(""+(containerData.colorStack.get(i).color+1));
                if(Model.colorID == 0) {
                    animations[i].setY(-getHeight() + liquidLayer[i].getHeight());
                }else {
                    animations[i].setY(liquidLayer[i].getHeight()-currHeight);
                }
                scissor.setSize(liquidLayer[i].getWidth(),liquidLayer[i].getHeight());
                liquidLayer[i].addActor(scissor);
                scissor.setName("scissor");
            }

        }
        // In state 2 the block being poured out is no longer in colorStack, so it is drawn as one
        // more layer on top, at index colorStack.size(), sized from tempColorBlock.
        int i = containerData.colorStack.size();
        if(state == 2){
            liquidLayer[i] = new Group();
            liquidLayer[i].setTouchable(Touchable.disabled);
            liquidLayer[i].setSize(getHeight()*2+300,perWaterColumnHeight*tempColorBlock.size);
            liquidLayer[i].setPosition(-getHeight(),currHeight);
            Image temp_liquid = new Image(AssetsUtil.white);
            temp_liquid.setSize(liquidLayer[i].getWidth(),liquidLayer[i].getHeight());
            liquidLayer[i].addActor(temp_liquid);
            temp_liquid.setColor(new Color(ColorUtil.color[Model.colorID][tempColorBlock.color]));
            temp_liquid.setName("color");
            liquidStratification.addActor(liquidLayer[i]);
            if(hasParticle && particleColorSet.contains(tempColorBlock.color)){
                ScissorGroup scissor = new ScissorGroup();
                animations[i].setSkin(""+(tempColorBlock.color+1));
                if(Model.colorID == 0) {
                    animations[i].setY(-getHeight() + liquidLayer[i].getHeight());
                }else {
                    animations[i].setY(-currHeight);
                }
                scissor.addActor(animations[i]);
                animations[i].setName("lizi");

                scissor.setSize(liquidLayer[i].getWidth(), liquidLayer[i].getHeight());
                liquidLayer[i].addActor(scissor);
                scissor.setName("scissor");
            }
        }
        // A tube not yet in use gets a faint full-size outline, the add icon and the add badge,
        // picked by maxCapcity with the same mapping as the full-size mask.
        if(!isUse){
            int img_index= 2;
            switch (maxCapcity){
                case 3:
                    img_index = 0;
                    break;
                case 6:
                    img_index = 2;
                    break;
                case 8:
                    img_index = 3;
                    break;
                default:
                    img_index = 1;
            }
            addActor(transparentBg = newTransparentBg(AssetsUtil.containerImage[Model.containerID][img_index]));
            addActor(addBg = newAddBg(transparentBg.getHeight()));
            addActor(addNum = newAddNum(transparentBg.getHeight()));
        }
        addActor(bg = new Image(AssetsUtil.containerImage[Model.containerID][containerID]));
        // The actor takes the size of the bottle image, so getWidth and getHeight read above come
        // from the size set before this point.
        setSize(bg.getWidth(),bg.getHeight());
        setOrigin(Align.center);
        setScale(ViewUtil.amplificationRatio);
        // Offsets the y position so that scaling about the centre keeps the bottle aligned with a
        // 392-high reference bottle. At a ratio of 1, offsetY is 0.
        float offsetY = (392 * ViewUtil.amplificationRatio - 392) / 2 - (getHeight() *  ViewUtil.amplificationRatio - getHeight()) / 2;
        // Example: ratio 1.2 and height 300 give (470.4-392)/2 - (360-300)/2 = 39.2 - 30 = 9.2, so
        // the tube sits 9.2 below initY.
        setY(initY - offsetY);
        // Resting y that click and the return flight of pourOut move back to.
        assistInitY = getY();
        wavy_short.setX(60,Align.center);
        wavy_shu.setX(60,Align.center);
        // The vertical stream is 50 taller than the tube and is sent behind the other children.
        wavy_shu.setHeight(getHeight()+50);
        wavy_shu.setY(getHeight() / 2   +25 * ViewUtil.amplificationRatio +1,Align.center);
        wavy_shu.toBack();
    }
    // The add overlay of an assist tube not yet in use (also used by the bonus and daily ones):
    // a faint outline of the full-size tube,
    static Image newTransparentBg(TextureRegion fullTube){
        Image transparentBg = new Image(fullTube);
        // 0.3 alpha makes the outline faint; touch is disabled, so clicks go to the tube and not
        // to the overlay.
        transparentBg.setColor(1,1,1,0.3f);
        transparentBg.setTouchable(Touchable.disabled);
        return transparentBg;
    }
    // the add icon at the middle of an outline that high,
    static Image newAddBg(float height){
        Image addBg = new Image(AssetsUtil.atlas.findRegion("add"));
        // x 60 is the horizontal centre used for the add icon, the streams and the unlock
        // particle.
        addBg.setPosition(60,height/2,Align.center);
        addBg.setTouchable(Touchable.disabled);
        return addBg;
    }
    // and the badge at its top: the adds left, or the play icon when none is left.
    static Group newAddNum(float height){
        Group addNum = CocosStartUtil.parseScene("res/addnum.json");
        Label addn = (Label) addNum.findActor("num");
        // Model.addContainers above zero shows the count and hides "play"; zero or less shows only
        // "play".
        if(Model.addContainers>0){
            addNum.findActor("play").setVisible(false);
            addn.setVisible(true);
            addn.setText(""+Model.addContainers);
        }else {
            addNum.findActor("play").setVisible(true);
            addn.setVisible(false);
        }
        addNum.setPosition(80,height-40);
        return addNum;
    }
    @Override
    public void pourOut(ColorBlock pourOutColor, boolean flyLeft, float flyAngle, float angle, float x, float y, ContainerActor pourInActor) {
        pourOutTime = GameData.getPourOutTime(pourOutColor.size);
        // Cancels a pending lift from click so it does not fight the flight below.
        if(upAction!=null)removeAction(upAction);
        tempColorBlock = pourOutColor.clone();
        // tempRemainingPercentage runs from 1 down to 0 as the block leaves; state 2 makes flushUI
        // draw the extra top layer for it.
        tempRemainingPercentage = 1;
        state = 2;
        setTouchable(Touchable.disabled);
        flushUI();
        setFlyDirection(flyLeft);
        wavy_long.setColor(new Color(ColorUtil.color[Model.colorID][pourOutColor.color]));
        // The long stream is mirrored with scaleX -1 when flying right, so it always comes out on
        // the side facing the target.
        if(flyLeft){
            wavy_long.setX(-getHeight());
            wavy_long.setScaleX(1);
        }else {
            wavy_long.setScaleX(-1);
            wavy_long.setX(getHeight()+120,Align.right);
        }
        flyTime = 0.35f;
        // A shorter flight of 0.25s is used only when the target is within 200 horizontally and
        // its y matches this tube's stream top within 1; otherwise it takes 0.35s.
        if(Math.abs(x-getX(Align.center)) < 200){
            if(Math.abs(y-getWavyShuHeight()) < 1){
                flyTime = 0.25f;
            }
        }

        wavy_long.addAction(Actions.sequence(Actions.delay(flyTime),Actions.visible(true),Actions.delay(pourOutTime),Actions.visible(false)));
        float move_x;
        if(Model.containerID == 0) {
            move_x = containerOffsetX;
            if(flyLeft)move_x = -move_x;
        }
        else {
            move_x = otherContainerOffsetX;
            if(flyLeft)move_x = -move_x;
        }
        float move_y = 0;
        // move_y is 30 for non-default tube sets with capacity 4 or more, else 70; it only matters
        // when the ratio is not 1, since it is scaled by (ratio-1)/2.
        if(Model.containerID != 0 && containerData.capacity >= 4)
            move_y = 60-30;
        else{
            move_y = 60+10;
        }
        // Moves the top corner facing the target to x, y plus offsets that grow with the scale,
        // over flyTime. The y term uses 442 as the reference stream height.
        Action moveAction = Actions.moveToAligned(x+ move_x-move_y * ((ViewUtil.amplificationRatio-1)/2) * (flyLeft ? -1 : 1), y + (442-wavy_shu.getHeight())*(ViewUtil.amplificationRatio-1)/2 , flyLeft ? Align.topLeft :Align.topRight,flyTime, Interpolation.pow3Out);
        // Flight, then the pour sound, then a wait of pourOutTime, then the flight back to (initX,
        // assistInitY) over flyBackTime. This matches the phases timed in the action below.
        addAction(Actions.sequence(moveAction,Actions.run(()->SoundPlayer.playPour(pourOutColor.size,flyLeft)),Actions.delay(pourOutTime),Actions.moveToAligned(initX, assistInitY, Align.bottomLeft,flyBackTime, Interpolation.sineOut)));
        flyOut =true;
        // Captured here because tempColorBlock may be replaced before the action finishes.
        int pourInColorSize = pourOutColor.size;
        addAction(new Action() {
            float time = 0;
            boolean endPourIn = false;
            @Override
            public boolean act(float delta) {
                time += delta;
                if(flyOut){
                    // While flying, the angle eases from 0 to flyAngle.
                    if(time < flyTime){
                        float value = Interpolation.pow2InInverse.apply(time/flyTime);
                        float move_angle = flyAngle * value;
                        setPreAngle(move_angle,value);

                    }else {
                        // After arrival the remaining fraction falls linearly, reaching 0 when
                        // time - flyTime equals pourOutTime.
                        float formerTempRemainingPercentage = tempRemainingPercentage;
                        tempRemainingPercentage = 1 - (time-flyTime)/pourOutTime;
                        // Clamping to zero ends the pour phase. time is reset so that the
                        // return phase below measures its own time from zero against flyBackTime.
                        if(tempRemainingPercentage < 0){
                            tempRemainingPercentage = 0;
                            flyOut = false;
                            tempHeightPercentage = 0;
                            time = 0;
                            wavy_long.setVisible(false);
                        }
                        // Each frame hands on only the eased difference since the last frame. The
                        // differences sum to pow2In(1)-pow2In(0)=1, so a block of size 2 adds
                        // exactly 2*perWaterColumnHeight to the target in total.
                        float pouredFraction = Interpolation.pow2In.apply(formerTempRemainingPercentage)-Interpolation.pow2In.apply(tempRemainingPercentage);
                        float pouredHeight = perWaterColumnHeight * pouredFraction * pourInColorSize;
                        pourInActor.addHeight(pouredHeight);
                        // The tilt goes from flyAngle to angle as pow2In of the remaining fraction
                        // falls from 1 to 0.
                        float angle2 = flyAngle + (angle-flyAngle) * (1-Interpolation.pow2In.apply(tempRemainingPercentage));
                        setAngle(angle2);
                    }
                }else {
                    // endPourIn makes pourInComplate on the target run once, on the first frame of
                    // the return.
                    if(!endPourIn){
                        endPourIn = true;
                        pourInActor.pourInComplate();
                    }
                    tempHeightPercentage = time/flyBackTime;
                    // During the return the angle eases from angle back to 0 over flyBackTime.
                    setAngle(angle*(1-Interpolation.sineOut.apply(tempHeightPercentage)));
                    if(tempHeightPercentage >=1){
                        tempRemainingPercentage = 1;
                        tempHeightPercentage = 0;
                        state = 0;
                        setTouchable(Touchable.enabled);
                        setAngle(0);
                        boolean hasNewColor = false;
                        // If the block now on top has type 1, it is switched to type 0 before
                        // flushUI, so it is redrawn as a normal layer and then given the reveal
                        // below.
                        if(containerData.height > 0 && containerData.colorStack.getLast().type == 1){
                            containerData.colorStack.getLast().type = 0;
                            hasNewColor = true;
                        }
                        flushUI();

                        if(hasNewColor) {
                            containerData.colorStack.getLast().type = 0;
                            int index = containerData.colorStack.size()-1;
                            float brightness = 1.05f;
                            Color color = liquidLayer[index].findActor("color").getColor();
                            float r = color.r,g = color.g,b = color.b;
                            // Particle colours are brightened less (1.01 instead of 1.05), and
                            // their clipped animation fades in over 0.3s.
                            if(particleColorSet.contains(containerData.colorStack.getLast().color)){
                                brightness = 1.01f;
                                liquidLayer[index].findActor("scissor").setColor(1,1,1,0);
                                liquidLayer[index].findActor("scissor").addAction(Actions.fadeIn(0.3f));
                            }
                            float brightR = color.r* brightness,brightG = color.g* brightness,brightB = color.b * brightness;
                            liquidLayer[index].findActor("color").setColor(new Color(ColorUtil.questionMark));
                            // Tweens from the questionMark colour to the real colour, to the
                            // brightened colour and back, over 0.5s in total.
                            liquidLayer[index].findActor("color").addAction(Actions.sequence(Actions.color(new Color(r,g,b,1),0.2f),Actions.color(new Color(brightR,brightG,brightB,1),0.1f),Actions.color(new Color(r,g,b,1),0.2f)));
                            // Picks the unlock effect "jiesuo1" for a top block of size 1 and
                            // "jiesuo2" otherwise; it is removed after 3 seconds.
                            String id = containerData.colorStack.getLast().size == 1 ? "1":"2";
                            ParticleEffect p = AssetsUtil.assetManager.get("particle/unlock/jiesuo"+id, ParticleEffect.class);
                            BaseParticle baseParticle = new BaseParticle(p);
                            addActor(baseParticle);
                            baseParticle.start();
                            baseParticle.setPosition(60,liquidLayer[index].getY()+liquidLayer[index].getHeight()/2,Align.center);
                            baseParticle.addAction(Actions.sequence(Actions.delay(3),Actions.run(()->baseParticle.remove())));
                        }
                        // act always returns false, so the action ends only through this explicit
                        // removal.
                        removeAction(this);

                    }
                }
                return false;
            }
        });
    }

    @Override
    public void pourIn(ColorBlock colorBlock,Group colorGroup) {
        // Counts pours aimed at this tube that have not yet completed.
        pourInContainerNum++;
        pourOutTime = GameData.getPourOutTime(colorBlock.size);
        // The starting visible height is the current top layer's colour image height when state is
        // 3 or the tube is non-empty; an empty tube starts at 0.
        if(state == 3){
            currHeight = liquidLayer[containerData.colorStack.size()-1].findActor("color").getHeight();
        }else {
            if(containerData.height > 0){
                currHeight = liquidLayer[containerData.colorStack.size()-1].findActor("color").getHeight();
            }else {
                currHeight = 0;
            }
        }
        // The model is updated at once: an empty tube pushes the block, otherwise the block's size
        // is added to the top block's size.
        if(containerData.colorStack.isEmpty()){
            containerData.colorStack.push(colorBlock);
        }else {
            containerData.colorStack.peekLast().size+=colorBlock.size;
        }
        containerData.height+=colorBlock.size;
        flushUI();
        // flushUI has just rebuilt the layers at the new size, so this reads the final target
        // height of the top layer.
        float aimHeight = liquidLayer[containerData.colorStack.size()-1].findActor("color").getHeight();
        // aimHeight is published only after flyTime, when the pourer has arrived, and
        // realTimePourInContainerNum then counts the streams actually running.
        addAction(Actions.sequence(Actions.delay(flyTime),Actions.run(()->{
            this.aimHeight = aimHeight;
            realTimePourInContainerNum++;}
        )));
        // The top layer is shrunk back to its old height; from here the pourer's addHeight
        // increments grow it towards aimHeight.
        liquidLayer[containerData.colorStack.size()-1].findActor("color").setHeight(currHeight);
        if(particleColorSet.contains(containerData.colorStack.getLast().color)) {
            liquidLayer[containerData.colorStack.size() - 1].findActor("scissor").setHeight(currHeight);
            if (Model.colorID == 0) {
                Group g = liquidLayer[containerData.colorStack.size() - 1].findActor("scissor");
                // With colour set 0 the particle is kept aligned with the top of the visible
                // liquid by placing it at currHeight - getHeight().
                g.findActor("lizi").setY(currHeight - getHeight());
            }
        }

        wavy_shu.setColor(new Color(ColorUtil.color[Model.colorID][colorBlock.color]));
        wavy_short.setColor(new Color(ColorUtil.color[Model.colorID][colorBlock.color]));
    }
    @Override
    public void pourInComplate(){
        // Once no running pour is left, the counter is clamped at 0 and both streams are hidden.
        realTimePourInContainerNum--;
        if(realTimePourInContainerNum < 1){
            realTimePourInContainerNum = 0;
            wavy_short.setVisible(false);
            wavy_shu.setVisible(false);
        }
        pourInContainerNum--;
        // Example: two tubes pouring in give pourInContainerNum 2. The first completion leaves 1
        // and nothing is snapped; the second reaches 0 and snaps the top layer to aimHeight.
        if(pourInContainerNum <= 0){
            Image color = (Image) liquidLayer[containerData.colorStack.size()-1].findActor("color");
            color.setHeight(aimHeight);
            state = 0;
            wavy_short.setX(60,Align.center);
            // finish runs only for a full-size tube filled to capacity with a single colour block.
            if(containerData.capacity == maxCapcity && containerData.height >=containerData.capacity && containerData.colorStack.size() == 1){
                finish();
            }
            if(hasParticle){
                if(particleColorSet.contains(containerData.colorStack.getLast().color)) {
                    // The clip and the particle are resized to the snapped height, so they match
                    // the final liquid.
                    liquidLayer[containerData.colorStack.size() - 1].findActor("scissor").setHeight(color.getHeight());
                    if (Model.colorID == 0) {
                        Group g = liquidLayer[containerData.colorStack.size() - 1].findActor("scissor");
                        g.findActor("lizi").setY(color.getHeight() - getHeight());
                    }
                }
            }
        }
    }

    @Override
    public void click() {
        // State 0 lifts the tube by 84 and sets state 1; state 1 lowers it back to assistInitY and
        // sets state 0. Other states, such as 2 during a pour, ignore clicks.
        switch (state){
            case 0:
                state = 1;
                SoundPlayer.playBottleDown(false);
                if(downAction != null)removeAction(downAction);
                upAction = Actions.moveToAligned(initX, assistInitY+84, Align.bottomLeft,0.13f, Interpolation.pow2Out);
                addAction(upAction);
                break;
            case 1:
                state = 0;
                SoundPlayer.playBottleDown(true);
                downAction = Actions.moveToAligned(initX, assistInitY, Align.bottomLeft,0.13f, Interpolation.pow2Out);
                if(upAction!=null)removeAction(upAction);
                addAction(downAction);
                break;
        }
    }

    @Override
    public float getWavyShuHeight(){
        // Returns the stream top's y in stage terms, adjusted for the scale about the centre. At
        // ratio 1, ch is 0 and the result is assistInitY plus wavy_shu's height.
        float height = assistInitY + getHeight() / 2 + (wavy_shu.getHeight() - getHeight()/2)  * (((ViewUtil.amplificationRatio-1)/2)+1) ;
        float lh = 442 - wavy_shu.getHeight();
        float ch = (ViewUtil.amplificationRatio-1) * 442/2;
        // A capacity-1 tube applies only half of the scale correction.
        if(containerData.capacity != 1)
            height -= (lh/442) * ch ;
        else
            height -= ((lh/442) * ch)/2 ;
        return height;
    }
    /**
     * Index of this tube's bottle image within the current tube set.
     */
    public int containerID;
    public float assistInitY;
    public Group addNum;
    /**
     * When false, initUI adds the outline, add icon and add badge.
     */
    public boolean isUse;
    public Image addBg;
    public Image transparentBg;
}
