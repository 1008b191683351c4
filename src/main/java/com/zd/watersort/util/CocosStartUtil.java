package com.zd.watersort.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.zd.watersort.util.plist.PlistAtlas;

/**
 * Builds scene2d trees from the layout files under res/. A layout is a JSON node tree in the 1080x1920
 * design space: name, type ("image", "label", or a group when absent), x and y (bottom-left, in the
 * parent), width, height, visible (true when absent), image (a frame of the sprite sheet SHEET), font
 * (a bitmap font under the root) and text for labels, children. Every node gets its origin at its
 * centre. Groups pass touches to their children only, labels take none, images take them.
 */
public class CocosStartUtil {
	/** The root the layouts' sheet and fonts are named under. */
	public static final String ROOT = "res/";
	/** The one sprite sheet every layout image comes from, under the root. */
	public static final String SHEET = "ui.plist";

	/** A new Group from the layout file, loading its sheet and fonts through AssetsUtil.assetManager. */
	public static Group parseScene(String path) {
		// Blocks until each missing sheet and font is loaded, one asset at a time.
		JsonValue layout = new JsonReader().parse(Gdx.files.internal(path));
		AssetManager manager = AssetsUtil.assetManager;
		for (AssetDescriptor descriptor : dependencies(layout, ROOT)) {
			// Assets already loaded are not queued again.
			if (!manager.isLoaded(descriptor.fileName, descriptor.type)) {
				manager.load(descriptor);
				manager.finishLoadingAsset(descriptor);
			}
		}
		return build(layout, ROOT, manager);
	}

	/** The sheet and each font the layout names, as assets under rootDir. */
	static Array<AssetDescriptor> dependencies(JsonValue layout, String rootDir) {
		Array<AssetDescriptor> dependencies = new Array<>();
		// The sheet is always a dependency, even for a layout with no image node.
		dependencies.add(new AssetDescriptor<>(rootDir + SHEET, PlistAtlas.class));
		addFonts(layout, rootDir, dependencies);
		return dependencies;
	}

	private static void addFonts(JsonValue node, String rootDir, Array<AssetDescriptor> dependencies) {
		String font = node.getString("font", null);
		if (font != null) {
			boolean listed = false;
			// A font used by several labels is listed once.
			for (AssetDescriptor descriptor : dependencies) listed |= descriptor.fileName.equals(rootDir + font);
			if (!listed) dependencies.add(new AssetDescriptor<>(rootDir + font, BitmapFont.class));
		}
		for (JsonValue child = node.getChild("children"); child != null; child = child.next) {
			addFonts(child, rootDir, dependencies);
		}
	}

	/** Builds the layout's tree; its sheet and fonts must be loaded in manager under rootDir. */
	static Group build(JsonValue layout, String rootDir, AssetManager manager) {
		// The root node must build a Group (no type, or an unknown one); an image or label root
		// fails the cast.
		return (Group) node(layout, rootDir, manager.get(rootDir + SHEET, PlistAtlas.class), manager);
	}

	private static Actor node(JsonValue json, String rootDir, TextureAtlas sheet, AssetManager manager) {
		Actor actor;
		// Any type other than "image" or "label" builds a group.
		switch (json.getString("type", "group")) {
			case "image" -> actor = new Image(sheet.findRegion(json.getString("image")));
			case "label" -> {
				BitmapFont font = manager.get(rootDir + json.getString("font"), BitmapFont.class);
				// A label with no text starts empty.
				Label label = new Label(json.getString("text", ""), new Label.LabelStyle(font, Color.WHITE));
				label.setAlignment(Align.center);
				// the node's height sets the text size
				label.setFontScale(json.getFloat("height") / font.getLineHeight());
				label.setTouchable(Touchable.disabled);
				actor = label;
			}
			default -> {
				Group group = new Group();
				group.setTouchable(Touchable.childrenOnly);
				for (JsonValue child = json.getChild("children"); child != null; child = child.next) {
					group.addActor(node(child, rootDir, sheet, manager));
				}
				actor = group;
			}
		}
		// A node with no name gets a null name, so findActor cannot find it.
		actor.setName(json.getString("name", null));
		// x and y default to 0; width and height have no default and must be in every node.
		actor.setBounds(json.getFloat("x", 0), json.getFloat("y", 0), json.getFloat("width"), json.getFloat("height"));
		// Set after the bounds so the centre uses the node's own size.
		actor.setOrigin(Align.center);
		actor.setVisible(json.getBoolean("visible", true));
		return actor;
	}
}
