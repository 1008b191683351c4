/*
 * Loads Spine skeleton data through the AssetManager. getDependencies asks for the atlas with the
 * same base name, so the manager loads it first. load then parses the JSON against that atlas, so
 * the attachments of each skeleton come from its own atlas.
 */
package com.zd.watersort.base;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

/**
 * Loads a Spine skeleton {@code x.json} with the atlas {@code x.atlas} beside it. Every load parses
 * a new SkeletonData, so unloading and loading again gives unedited data.
 */
public class SkeletonDataLoader extends SynchronousAssetLoader<SkeletonData, AssetLoaderParameters<SkeletonData>> {

    public SkeletonDataLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public SkeletonData load(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<SkeletonData> parameter) {
        // The atlas is loaded by this point because getDependencies declared it; without that,
        // manager.get would throw.
        return new SkeletonJson(manager.get(atlasName(fileName), TextureAtlas.class)).readSkeletonData(file);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<SkeletonData> parameter) {
        Array<AssetDescriptor> dependencies = new Array<>();
        dependencies.add(new AssetDescriptor<>(atlasName(fileName), TextureAtlas.class));
        return dependencies;
    }

    private static String atlasName(String fileName) {
        // Replaces everything after the last dot, e.g. "a/b.json" becomes "a/b.atlas". A name with
        // no dot gives lastIndexOf -1, and substring then throws.
        return fileName.substring(0, fileName.lastIndexOf('.')) + ".atlas";
    }
}
