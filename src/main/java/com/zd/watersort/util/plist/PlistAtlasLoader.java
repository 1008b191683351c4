/*
 * Loads a PlistAtlas through the AssetManager in two steps that share the data field.
 * getDependencies parses the plist and returns one Texture descriptor per page, so the manager
 * loads those textures first; load then attaches each loaded texture to its page and wraps the
 * data in a PlistAtlas. getDependencies must run before load for the same file, and one loader
 * instance holds only one file's data at a time.
 */
package com.zd.watersort.util.plist;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Page;
import com.badlogic.gdx.utils.Array;
import com.zd.watersort.util.plist.PlistAtlas.PlistAtlasData;

public class PlistAtlasLoader extends SynchronousAssetLoader<PlistAtlas, PlistAtlasLoader.PlistAtlasParameter> {

	PlistAtlasData data;

	public PlistAtlasLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public PlistAtlas load(AssetManager assetManager, String fileName, FileHandle file, PlistAtlasParameter parameter) {
		// get the image files
		for (Page page : data.getPages()) {
			// The regex matches a single backslash, so a path written with backslashes is looked
			// up with forward slashes.
			page.texture = assetManager.get(page.textureFile.path().replaceAll("\\\\", "/"), Texture.class);
		}
		return new PlistAtlas(data);
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, PlistAtlasParameter parameter) {
		FileHandle imgDir = file.parent();
		// Without a parameter the data's own default filters apply; with one, only its min and mag
		// filters are passed on.
		if (parameter == null) {
			data = new PlistAtlasData(file, imgDir);
		} else {
			data = new PlistAtlasData(file, imgDir, parameter.minFilter, parameter.magFilter);
		}
		Array<AssetDescriptor> dependencies = new Array<>();
		for (Page page : data.getPages()) {
			TextureParameter params = new TextureParameter();
			// Each texture is loaded with the format, mipmap setting and filters the parsed page
			// asks for.
			params.format = page.format;
			params.genMipMaps = page.useMipMaps;
			params.minFilter = page.minFilter;
			params.magFilter = page.magFilter;
			dependencies.add(new AssetDescriptor(page.textureFile, Texture.class, params));
		}
		return dependencies;
	}

	public static class PlistAtlasParameter extends AssetLoaderParameters<PlistAtlas> {
		public boolean genMipMaps = false;
		/**
		 * Both filters default to Nearest when a parameter is given unchanged.
		 */
		public Texture.TextureFilter minFilter = Texture.TextureFilter.Nearest;
		public Texture.TextureFilter magFilter = Texture.TextureFilter.Nearest;
		public Texture.TextureWrap wrapU = Texture.TextureWrap.ClampToEdge;
		public Texture.TextureWrap wrapV = Texture.TextureWrap.ClampToEdge;
	}

}
