package com.zd.watersort.util;

import java.util.Random;

/**
 * One shared random source for animation phases and celebration picks.
 */
public class MyRandom extends Random {
	private static MyRandom instance;

	/**
	 * Created lazily without synchronisation; call from one thread.
	 */
	public static MyRandom getInstance() {
		if (instance == null) {
			instance = new MyRandom();
		}
		return instance;
	}
}
