package com.zd.watersort.util;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.JsonValue;

/**
 * A layout loaded through the AssetManager by ManagerUILoader, its sheet and fonts loaded with it as
 * dependencies. Each createGroup builds a new tree, as CocosStartUtil.parseScene does.
 */
public class ManagerUIEditor {
	private final JsonValue layout;
	private final String rootDir;
	private final AssetManager assetManager;

	/**
	 * Package-private: only ManagerUILoader makes these.
	 */
	ManagerUIEditor(JsonValue layout, String rootDir, AssetManager assetManager) {
		this.layout = layout;
		this.rootDir = rootDir;
		this.assetManager = assetManager;
	}

	public Group createGroup() {
		// Each call builds a new tree; the sheet and fonts are shared and must still be loaded in
		// assetManager.
		return CocosStartUtil.build(layout, rootDir, assetManager);
	}
}
