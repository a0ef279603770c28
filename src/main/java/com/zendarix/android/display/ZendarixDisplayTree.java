/*
 * Owns a root display object at (0,0) for the top-level objects; each update animates the whole
 * tree with the elapsed time, then draws it.
 */
package com.zendarix.android.display;

import android.graphics.Canvas;

public class ZendarixDisplayTree {
	
	private ZendarixDisplayObject root;
	
	public ZendarixDisplayTree() {
		root = new ZendarixDisplayObject();
	}
	
	public void addChild(ZendarixDisplayObject child) {
		root.addChild(child);
	}
	
	public void removeChild(ZendarixDisplayObject child) {
		root.removeChild(child);
	}
	
	public void update(Canvas canvas, long timeDelta) {
		root.animate(timeDelta);
		root.draw(canvas);
	}
}
