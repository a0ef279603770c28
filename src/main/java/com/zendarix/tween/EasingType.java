/*
 * Identity marker for an easing mode. The stored int is never read.
 */
package com.zendarix.tween;

class EasingType {
	@SuppressWarnings("unused")
	private int type;
	
	public EasingType(int type) {
		this.type = type;
	}
}
