package com.zd.watersort.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.zd.watersort.GameConfig;
import com.zd.watersort.MainGame;

/**
 * Starts the game in a 540x960 window, the editors in a 960x540 one. Arguments: "editor" opens the level editor, "speditor" the
 * bonus level editor, "debug" shows the debug label on the play screens.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		// An empty start opens the game.
		String start = "";
		for (String arg : args) {
			if (arg.equals("debug")) {
				GameConfig.isDeBug = true;
			} else {
				// "debug" may appear anywhere; of the other arguments, the last one wins.
				start = arg;
			}
		}
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Water Sort");
		// The editors lay out their controls for a landscape window.
		if (start.equals("editor") || start.equals("speditor")) {
			config.setWindowedMode(960, 540);
		} else {
			config.setWindowedMode(540, 960);
		}
		new Lwjgl3Application(new MainGame(new DesktopLauncherListener(), new DesktopFirebaseCounter(), start), config);
		// the window is closed; SoundPlayer's thread would keep the program running
		System.exit(0);
	}
}
