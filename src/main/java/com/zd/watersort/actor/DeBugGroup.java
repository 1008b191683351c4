/*
 * An 800x80 group holding one centred yellow label in the bold font. Every frame, act copies the
 * public level string into the label, so a screen only needs to assign level.
 */
package com.zd.watersort.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zd.watersort.util.AssetsUtil;

/** The debug label: shows level each frame; the screens add the tap listener. */
public class DeBugGroup extends Group {
    public String level = "";
    private final Label label;

    public DeBugGroup() {
        // The font must already be in AssetsUtil.assetManager, or get throws.
        BitmapFont font = AssetsUtil.assetManager.get("res/font/bold.fnt", BitmapFont.class);
        label = new Label(level, new Label.LabelStyle(font, Color.YELLOW));
        label.setAlignment(Align.center);
        label.setSize(800, 80);
        addActor(label);
        setSize(800, 80);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        label.setText(level);
    }
}
