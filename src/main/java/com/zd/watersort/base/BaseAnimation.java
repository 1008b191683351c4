package com.zd.watersort.base;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * Plays a Spine skeleton of its own (the SkeletonData is shared). The root sits at the actor's
 * position; the actor's scale, colour and alpha apply. Bones are never reset, so edits callers make
 * to them stay.
 */
public class BaseAnimation extends Actor {
    private static final SkeletonRenderer renderer = new SkeletonRenderer();

    private final Skeleton skeleton;
    private final AnimationState state;

    public BaseAnimation(SkeletonData data) {
        skeleton = new Skeleton(data);
        state = new AnimationState(new AnimationStateData(data));
    }

    public void setSkin(String name) {
        skeleton.setSkin(name);
        // Without resetting the slots, some slots keep the previous skin's attachments.
        skeleton.setSlotsToSetupPose();
    }

    public void setAnimation(int track, String name, boolean loop) {
        state.setAnimation(track, name, loop);
    }

    public float getAnimationDuration(String name) {
        // The name must exist; findAnimation gives null for an unknown one.
        return skeleton.getData().findAnimation(name).getDuration();
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public AnimationState getState() {
        return state;
    }

    @Override
    public void act(float delta) {
        // Bones are posed here; draw only adds the actor's position, scale and colour.
        state.update(delta);
        state.apply(skeleton);
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        skeleton.setPosition(getX(), getY());
        skeleton.setScale(getScaleX(), getScaleY());
        // Multiplying by parentAlpha lets a fading dialog fade the skeleton too.
        skeleton.getColor().set(getColor()).a *= parentAlpha;
        // This runs after position and scale are set, so they take effect in this frame.
        skeleton.updateWorldTransform();
        // the renderer sets the blend function of each slot; the stage's is put back afterwards
        int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
        int srcAlpha = batch.getBlendSrcFuncAlpha(), dstAlpha = batch.getBlendDstFuncAlpha();
        renderer.draw(batch, skeleton);
        batch.setBlendFunctionSeparate(src, dst, srcAlpha, dstAlpha);
    }
}
