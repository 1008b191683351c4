package com.zd.watersort.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

/**
 * Texture loader for low-end phones: the image is kept scaled by the given factor, but the texture
 * reports the full size, so layouts, masks and atlas regions measure as with the full-size art.
 */
public class MiniTextureLoader extends AsynchronousAssetLoader<Texture, TextureLoader.TextureParameter> {
    private final float scale;
    /**
     * These fields carry one asset's image and full size from loadAsync to the matching loadSync.
     */
    private Pixmap pixmap;
    private int width;
    private int height;

    public MiniTextureLoader(FileHandleResolver resolver, float scale) {
        super(resolver);
        this.scale = scale;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, TextureLoader.TextureParameter parameter) {
        // Decoded off the GL thread; the size is read before scale disposes the full image.
        Pixmap full = new Pixmap(file);
        width = full.getWidth();
        height = full.getHeight();
        pixmap = scale(full, scale);
    }

    @Override
    public Texture loadSync(AssetManager manager, String fileName, FileHandle file, TextureLoader.TextureParameter parameter) {
        // With no parameter, the texture keeps the pixmap's format, has no mipmaps, and keeps the
        // default filter and wrap.
        if (parameter == null) {
            return new MiniTexture(pixmap, null, false, width, height);
        }
        Texture texture = new MiniTexture(pixmap, parameter.format, parameter.genMipMaps, width, height);
        texture.setFilter(parameter.minFilter, parameter.magFilter);
        texture.setWrap(parameter.wrapU, parameter.wrapV);
        return texture;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, TextureLoader.TextureParameter parameter) {
        return null;
    }

    /** Reads the image and makes a scaled texture of it; call on the GL thread. */
    static Texture load(FileHandle file, float scale, Pixmap.Format format, boolean mipMaps) {
        Pixmap full = new Pixmap(file);
        // Same as loadAsync plus loadSync in one call, used for atlas pages.
        return new MiniTexture(scale(full, scale), format, mipMaps, full.getWidth(), full.getHeight());
    }

    /** Returns a scaled copy and disposes the original. */
    private static Pixmap scale(Pixmap full, float scale) {
        // Rounded and at least 1 pixel on each side; for example, 120x392 at 0.5 becomes 60x196.
        Pixmap small = new Pixmap(Math.max(1, Math.round(full.getWidth() * scale)),
                Math.max(1, Math.round(full.getHeight() * scale)), full.getFormat());
        // Without blending, source pixels and their alpha are copied as they are instead of being
        // blended onto the transparent new pixmap.
        small.setBlending(Pixmap.Blending.None);
        small.setFilter(Pixmap.Filter.BiLinear);
        small.drawPixmap(full, 0, 0, full.getWidth(), full.getHeight(), 0, 0, small.getWidth(), small.getHeight());
        full.dispose();
        return small;
    }

    /** A texture stored small that reports the size of the full image. */
    static class MiniTexture extends Texture {
        private final Pixmap pixmap;
        private final int width;
        private final int height;

        MiniTexture(Pixmap pixmap, Pixmap.Format format, boolean mipMaps, int width, int height) {
            // A null format means the pixmap's own format.
            super(pixmap, format == null ? pixmap.getFormat() : format, mipMaps);
            // kept so the managed texture can be uploaded again after a context loss
            this.pixmap = pixmap;
            this.width = width;
            this.height = height;
        }

        @Override
        public int getWidth() {
            // The full size, so regions and layouts measured in full-size pixels map onto the
            // small image.
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void dispose() {
            super.dispose();
            // The pixmap is kept and disposed only together with the texture.
            pixmap.dispose();
        }
    }
}
