package com.zd.watersort.base;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Plays its own copy of a shared particle effect at the actor's position, read every frame (start()
 * may come before setPosition). The actor's scale is applied about that position when drawing.
 */
public class BaseParticle extends Actor {
    private final ParticleEffect effect;
    private final Matrix4 saved = new Matrix4();
    private final Matrix4 scaled = new Matrix4();

    public BaseParticle(ParticleEffect effect) {
        // Each actor gets its own copy, so its emitters keep their own state and the shared effect
        // is never started or moved.
        this.effect = new ParticleEffect(effect);
    }

    public void start() {
        effect.start();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The position is set before update, so new particles spawn where the actor is now.
        effect.setPosition(getX(), getY());
        effect.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // At scale 1 the effect is drawn directly, skipping the matrix work.
        if (getScaleX() == 1 && getScaleY() == 1) {
            effect.draw(batch);
            return;
        }
        saved.set(batch.getTransformMatrix());
        // Scaling happens about (x, y). With scale -1 at x 300, a particle at 310 is drawn at 290.
        scaled.set(saved).translate(getX(), getY(), 0).scale(getScaleX(), getScaleY(), 1).translate(-getX(), -getY(), 0);
        batch.setTransformMatrix(scaled);
        effect.draw(batch);
        // The batch's own transform is put back for the actors drawn after this one.
        batch.setTransformMatrix(saved);
    }
}
