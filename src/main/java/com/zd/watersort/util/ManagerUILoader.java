package com.zd.watersort.util;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;

/**
 * Loads a layout file as a ManagerUIEditor; the sheet and fonts it names, under the parameter's root,
 * are its dependencies.
 */
public class ManagerUILoader extends SynchronousAssetLoader<ManagerUIEditor, ManagerUILoader.ManagerUIParameter> {

	public ManagerUILoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, ManagerUIParameter parameter) {
		// The parameter must not be null, since rootDir comes from it; the file is parsed here and
		// again in load.
		return CocosStartUtil.dependencies(new JsonReader().parse(file), parameter.rootDir);
	}

	@Override
	public ManagerUIEditor load(AssetManager assetManager, String fileName, FileHandle file, ManagerUIParameter parameter) {
		// createGroup looks up the sheet and fonts in parameter.assetManager, so that must be the
		// manager that loaded them.
		return new ManagerUIEditor(new JsonReader().parse(file), parameter.rootDir, parameter.assetManager);
	}

	public static class ManagerUIParameter extends AssetLoaderParameters<ManagerUIEditor> {
		/** The folder the layout's sheet and fonts are named under, e.g. "res/". */
		public String rootDir;
		/** The manager that loads the layout and its dependencies. */
		public AssetManager assetManager;

		public ManagerUIParameter(String rootDir, AssetManager assetManager) {
			this.rootDir = rootDir;
			this.assetManager = assetManager;
		}
	}
}
