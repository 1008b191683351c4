package com.zd.watersort.util.plist;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

/**
 * A Cocos-style sprite sheet: an XML plist whose "frames" dict maps each frame name to a dict with its
 * "frame" rect {{x,y},{w,h}} (untrimmed, unrotated), and whose "metadata" dict names the page image in
 * "textureFileName". Each frame becomes a region of that name.
 */
public class PlistAtlas extends TextureAtlas {

	public PlistAtlas(PlistAtlasData data) {
		super(data);
	}

	public static class PlistAtlasData extends TextureAtlasData {

		public PlistAtlasData(FileHandle plist, FileHandle imagesDir) {
			this(plist, imagesDir, TextureFilter.Linear, TextureFilter.Linear);
		}

		public PlistAtlasData(FileHandle plist, FileHandle imagesDir, TextureFilter min, TextureFilter mag) {
			// The first dict under the plist root holds both "frames" and "metadata".
			Element root = new XmlReader().parse(plist).getChildByName("dict");
			Page page = new Page();
			// The page image is resolved in imagesDir, not next to the plist.
			page.textureFile = imagesDir.child(value(value(root, "metadata"), "textureFileName").getText());
			page.minFilter = min;
			page.magFilter = mag;
			getPages().add(page);

			Element frames = value(root, "frames");
			// a plist dict lists each key element followed by its value element
			for (int i = 0; i + 1 < frames.getChildCount(); i += 2) {
				// Braces and whitespace are stripped, so "{{2,4},{120,392}}" becomes 2, 4, 120 and
				// 392.
				String[] rect = value(frames.getChild(i + 1), "frame").getText().replaceAll("[{}\\s]", "").split(",");
				Region region = new Region();
				region.page = page;
				region.name = frames.getChild(i).getText();
				region.left = Integer.parseInt(rect[0]);
				region.top = Integer.parseInt(rect[1]);
				// Frames are untrimmed, so the original size equals the packed size and there are
				// no offsets.
				region.width = region.originalWidth = Integer.parseInt(rect[2]);
				region.height = region.originalHeight = Integer.parseInt(rect[3]);
				getRegions().add(region);
			}
		}

		/** The value element of key in a plist dict, null without that key. */
		private static Element value(Element dict, String key) {
			for (int i = 0; i + 1 < dict.getChildCount(); i += 2) {
				// Only keys, at even positions, are compared.
				if (key.equals(dict.getChild(i).getText())) return dict.getChild(i + 1);
			}
			// A missing "metadata" or "frames" key makes the constructor fail.
			return null;
		}
	}
}
