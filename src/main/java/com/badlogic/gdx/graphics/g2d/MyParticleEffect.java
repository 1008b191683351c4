package com.badlogic.gdx.graphics.g2d;

/** A particle effect whose images are files in the effect's own folder (see MyParticleEffectLoader). */
public class MyParticleEffect extends ParticleEffect {
}
