/*
 * Loads a texture atlas whose page images are each read and scaled by MiniTextureLoader.load
 * before TextureAtlas is built from the data. Each MiniTexture reports the full image size, so
 * region pixel rectangles become texture coordinates as on a full-size page.
 */
package com.zd.watersort.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

/**
 * Atlas loader for low-end phones: pages are kept scaled by the given factor (see
 * MiniTextureLoader); regions keep the sizes and positions of the full-size pages.
 */
public class MiniTextureAtlasLoader extends SynchronousAssetLoader<TextureAtlas, TextureAtlasLoader.TextureAtlasParameter> {
    private final float scale;

    public MiniTextureAtlasLoader(FileHandleResolver resolver, float scale) {
        super(resolver);
        this.scale = scale;
    }

    @Override
    public TextureAtlas load(AssetManager manager, String fileName, FileHandle file, TextureAtlasLoader.TextureAtlasParameter parameter) {
        // A null parameter loads the atlas unflipped.
        TextureAtlas.TextureAtlasData data = new TextureAtlas.TextureAtlasData(file, file.parent(), parameter != null && parameter.flip);
        for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {
            // TextureAtlas makes a page's texture only when page.texture is null, so the scaled
            // texture set here is the one used; this runs on the GL thread, as synchronous loaders
            // do.
            page.texture = MiniTextureLoader.load(page.textureFile, scale, page.format, page.useMipMaps);
        }
        return new TextureAtlas(data);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, TextureAtlasLoader.TextureAtlasParameter parameter) {
        // Pages are built here, not through the manager, so there is nothing to load first.
        return null;
    }
}
