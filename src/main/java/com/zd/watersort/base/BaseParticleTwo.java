package com.zd.watersort.base;

import com.badlogic.gdx.graphics.g2d.MyParticleEffect;

/** A BaseParticle for the edge effects; flipX() mirrors it about its position. */
public class BaseParticleTwo extends BaseParticle {

    public BaseParticleTwo(MyParticleEffect effect) {
        super(effect);
    }

    public void flipX() {
        // Negating keeps the magnitude, so a second call undoes the first.
        setScaleX(-getScaleX());
    }
}
