package com.zendarix.android.display;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Collections;
import java.util.Vector;

/*
 * 		Base class that defines the basic behavior of display objects
 * 
 */
public class ZendarixDisplayObject implements Comparable<ZendarixDisplayObject> {

	private int depth;
	
	protected Point position;
	
	private Vector<ZendarixDisplayObject> children;
	
	protected ZendarixDisplayObject parent;
	
	// add a sub child
	public void addChild(ZendarixDisplayObject child) {
		// Detach from any previous parent first so a child is never in two child lists.
		if (child.parent != null) {
			child.parent.removeChild(child);
		}
		
		child.parent = this;
		
		children.add(child);
		
		// Children are re-sorted by depth only here. A later setDepth or three-argument
		// setPosition does not change draw order until the next addChild.
		Collections.sort(children, new DepthComparator());
	}
	
	// default animation behavior
	public void animate(long timeDelta) {
		for (ZendarixDisplayObject child : children) {
			child.animate(timeDelta);
		}
	}
	
	@Override
	public int compareTo(ZendarixDisplayObject another) {
		return this.depth - another.depth;
	}
	
	// draw an outline of the bounding box, then the children relative to this object's position
	public void draw(Canvas canvas) {
		// The outline is drawn in parent coordinates, before the translate below.
		Paint debugPaint = new Paint();
		
		debugPaint.setStyle(Paint.Style.STROKE);
		debugPaint.setColor(0xffff0000);
		
		canvas.drawRect(this.getBoundingBox(), debugPaint);
		
		// Children draw relative to this object. The matching negative translate restores the
		// parent's coordinates for later siblings.
		canvas.translate(position.x, position.y);
		
		// default behavior is to draw all of the descendant display objects
		for (ZendarixDisplayObject child : children) {
			child.draw(canvas);
		}
		
		canvas.translate(-position.x, -position.y);
	}
	
	public ZendarixDisplayObject() {
		position = new Point();
		children = new Vector<ZendarixDisplayObject>();
	}
	
	/**
	 * The box is in parent coordinates, and child boxes are shifted by this position. For example,
	 * at (10,20) a child box (0,0,5,5) contributes (10,20,15,25).
	 */
	public Rect getBoundingBox() {
		Rect boundingRect = new Rect();
		
		boundingRect.left = position.x;
		boundingRect.top = position.y;
		
		boundingRect.right = boundingRect.left + getWidth();
		boundingRect.bottom = boundingRect.top + getHeight();
		
		for (ZendarixDisplayObject child : children) {
			Rect childRect = child.getBoundingBox();
			
			childRect.offset(position.x, position.y);
			
			boundingRect.union(childRect);
		}
		
		return boundingRect;
	}
	
	public int getDepth() {
		return this.depth;
	}
	
	public int getHeight() {
		return 0;
	}
	
	public Point getPosition() {
		return this.position;
	}
	
	public int getWidth() {
		return 0;
	}
	
	// remove a sub child
	public void removeChild(ZendarixDisplayObject child) {
		// make sure the child is actually a sub object
		if (child.parent == this) {
			child.parent = null;
			children.remove(child);
		}
	}
	
	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	public void setPosition(int x, int y) {
		this.position.x = x;
		this.position.y = y;
	}
	
	public void setPosition(int x, int y, int z) {
		this.position.x = x;
		this.position.y = y;
		this.depth = z;
	}

}
