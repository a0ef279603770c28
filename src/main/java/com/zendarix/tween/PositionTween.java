/*
 * A Tween subclass with no behavior of its own.
 */
package com.zendarix.tween;

public class PositionTween extends Tween {
	
	public PositionTween() {
		super();
	}
}
