package com.zd.watersort.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zd.watersort.util.AssetsUtil;
import com.zd.watersort.util.CocosStartUtil;
import com.zd.watersort.util.plist.PlistAtlas;

/**
 * A dialog built from the layout TAG. Subclasses set TAG and call init() themselves (the constructor
 * does not), then add it to a stage. init() puts a touchable dimming layer over the whole screen,
 * the layout's group above it and takes closeButton from the group's node "close".
 */
public class BaseDialog extends Group {
    public String TAG;
    public Group group;
    public Image layer;
    public Actor closeButton;

    protected void init() {
        // 2160x3840 about the design centre covers the screen whether or not the dialog is centred
        layer = new Image(AssetsUtil.assetManager.get(CocosStartUtil.ROOT + CocosStartUtil.SHEET, PlistAtlas.class).findRegion("white"));
        layer.setSize(2160, 3840);
        // Centred on (540, 960), the layer spans x from -540 to 1620 and y from -960 to 2880.
        layer.setPosition(540, 960, Align.center);
        // The alpha of this colour is replaced: it is set to 0 below and faded to 0.7.
        layer.setColor(new Color(0x131340b3));
        addActor(layer);
        group = createGroup();
        addActor(group);
        // closeButton is null when the layout has no node named "close".
        closeButton = group.findActor("close");

        // entry: the layer fades in, the group fades in while rising to y 0
        layer.getColor().a = 0;
        layer.addAction(Actions.alpha(0.7f, 0.25f));
        group.getColor().a = 0;
        // The group starts 100 below its rest position and rises back to y 0.
        group.setY(-100);
        group.addAction(Actions.parallel(Actions.fadeIn(0.25f), Actions.moveTo(0, 0, 0.25f, Interpolation.sineOut)));
    }

    /** The layout TAG as a new tree. */
    protected Group createGroup() {
        // Every call parses the layout again, so each dialog gets its own actors.
        return CocosStartUtil.parseScene(TAG);
    }

    /** Fades the dialog out, then runs after; touches are off meanwhile. */
    public void exitAction(Action after) {
        // Touches stay off until the end, so a second tap during the fade cannot act.
        setTouchable(Touchable.disabled);
        layer.addAction(Actions.fadeOut(0.2f));
        group.addAction(Actions.parallel(Actions.fadeOut(0.2f), Actions.moveBy(0, -100, 0.2f, Interpolation.sineIn)));
        // after runs on this dialog once the 0.2 s fade ends; the dialog stays on the stage unless
        // after removes it.
        addAction(Actions.sequence(Actions.delay(0.2f), after));
    }

    /** Counts label up from from to to within 0.8 s. */
    public void addGem(int from, int to, Label label) {
        label.addAction(new TemporalAction(0.8f) {
            @Override
            protected void update(float percent) {
                // Counting from 100 to 125, the label shows 113 at half time and ends exactly on
                // 125. When to is below from, it counts down.
                label.setText(from + Math.round((to - from) * percent));
            }
        });
    }
}
