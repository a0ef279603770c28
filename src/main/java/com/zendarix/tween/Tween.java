package com.zendarix.tween;

import com.zendarix.android.display.ZendarixDisplayObject;

import java.util.Vector;

/**
 * Used to provide a tween between two value
 */
public class Tween {
	/**
	 * Shared by all Tweens; Vector synchronizes each single call.
	 */
	private static Vector<Tween> tweens = new Vector<Tween>();
	
	public static void addPositionTween(ZendarixDisplayObject object, int fromx, int fromy) {
	}
	
}
