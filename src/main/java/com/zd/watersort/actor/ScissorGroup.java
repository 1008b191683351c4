package com.zd.watersort.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

/** Draws its children only inside its own rectangle; with no height it draws nothing. */
public class ScissorGroup extends Group {

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (isTransform()) applyTransform(batch, computeTransform());
        // This flush draws the sprites queued before the clip, so they are not cut.
        batch.flush();
        if (clipBegin(0, 0, getWidth(), getHeight())) {
            drawChildren(batch, parentAlpha);
            // The children are flushed while the clip is still on; clipEnd alone would leave them
            // queued and draw them unclipped later.
            batch.flush();
            clipEnd();
        }
        if (isTransform()) resetTransform(batch);
    }
}
