/*
 * Builds a MyParticleEffect for the AssetManager from the effect file, with the images it names
 * read from that file's own folder.
 */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

/** Loads a MyParticleEffect; the images named in the effect file are read from its folder. */
public class MyParticleEffectLoader extends SynchronousAssetLoader<MyParticleEffect, AssetLoaderParameters<MyParticleEffect>> {

    public MyParticleEffectLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public MyParticleEffect load(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<MyParticleEffect> parameter) {
        MyParticleEffect effect = new MyParticleEffect();
        // file.parent() is passed as the image directory, so the image names inside the effect
        // file resolve against the effect's folder.
        effect.load(file, file.parent());
        return effect;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<MyParticleEffect> parameter) {
        // Null means the AssetManager loads nothing before this effect.
        return null;
    }
}
