/*
 * Mutable axis-aligned integer rectangle whose public x and y mark the top-left corner and whose
 * public width and height give its extent. Union, intersection, moving and resizing all change
 * this instance in place. The methods that return a Rectangle return this same object, so calls
 * can be chained; set(Rectangle) and the adjust methods return nothing.
 */
package com.zendarix;

/**
 * The {@code Rectangle} object represents rectangle in the cartesian coordinate system with four integer field: 
 * the X and Y coordinate of the top-left point of the rectangle, as well as the width and the height of the rectangle.
 */
public class Rectangle {

	public int height;
	
	public int width;

	public int x;
	
	public int y;

	public Rectangle() {
		this(0, 0, 0, 0);
	}

	public Rectangle(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
	}

	/**
	 * Grows this rectangle to the smallest box covering itself and the given area, one axis at a
	 * time. An axis is merged only when the given extent on it is positive, so a zero or negative
	 * width leaves x and width untouched. Example: (0,0,10,10) add(5,5,10,0) gives x 0 and width
	 * 15, while y and height stay 0 and 10.
	 */
	public Rectangle add(int x, int y, int width, int height) {
		if (width > 0) {
			int tx1 = Math.min(this.x, x);
			int tx2 = Math.max(this.x + this.width, x + width);
			this.x = tx1;
			this.width = tx2 - tx1;
		}
		
		if (height > 0) {
			int ty1 = Math.min(this.y, y);
			int ty2 = Math.max(this.y + this.height, y + height);
			this.y = ty1;
			this.height = ty2 - ty1;
		}
		
		return this;
	}

	/**
	 * Same per-axis union as the four-int add, with the extents taken from rect.
	 */
	public Rectangle add(Rectangle rect) {
		if (rect.width > 0) {
			int tx1 = Math.min(x, rect.x);
			int tx2 = Math.max(x + width, rect.x + rect.width);
			x = tx1;
			width = tx2 - tx1;
		}
		
		if (rect.height > 0) {
			int ty1 = Math.min(y, rect.y);
			int ty2 = Math.max(y + height, rect.y + rect.height);
			y = ty1;
			height = ty2 - ty1;
		}
		
		return this;
	}

	/**
	 * Moves the top edge down by amount and shrinks height by twice that, so the vertical centre
	 * stays put; a negative amount grows it. Example: y 10, height 40, amount 5 gives y 15, height
	 * 30.
	 */
	public void adjustHeight(int amount) {
		y += amount;
		height = height - amount - amount;
	}

    /**
     * Grows by dx on both left and right and by dy on top and bottom, which is the opposite sign
     * from adjustWidth and adjustHeight. Example: x 10, width 20, dx 3 gives x 7, width 26.
     */
    public void adjustSize(int dx, int dy) {
        x -= dx;
        y -= dy;
        width = (width + dx + dx);
        height = (height + dy + dy);
    }

	/**
	 * Horizontal counterpart of adjustHeight: x moves right by amount and width loses twice
	 * amount.
	 */
	public void adjustWidth(int amount) {
		x += amount;
		width = width - amount - amount;
	}
	
    /**
     * Equal when obj is the same reference, or is any Rectangle (subclasses included) whose four
     * fields all match.
     */
    public boolean equals(Object obj) {
    	boolean bool = true;
    	if (this == obj) {
		} else if (!(obj instanceof Rectangle)) {
			bool = false;
		} else {
			Rectangle other = (Rectangle) obj;
			if (other.x != x) {
				bool = false;
			} else if (other.y != y) {
				bool = false;
			} else if (other.width != width) {
				bool = false;
			} else if (other.height != height) {
				  bool = false;
			}
		}
		return bool;
	}

    /**
     * Clips this rectangle to its overlap with the given one. Edges that only touch pass the check
     * and leave a zero width or height, which isEmpty reports. With no overlap at all, every field
     * is reset to zero. Example: (0,0,10,10) with (5,5,10,10) gives left 5, right 10, top 5,
     * bottom 10, so the result is (5,5,5,5).
     */
    public Rectangle intersect(int rx, int ry, int rw, int rh) {
        int left = Math.max(x, rx);
        int right = Math.min(x + width, rx + rw);
        int top = Math.max(y, ry);
        int bottom = Math.min(y + height, ry + rh);
        if ((left <= right) && (top <= bottom)) {
          x = left;
          y = top;
          width = (right - left);
          height = (bottom - top);
          return this;
        }
        x = 0;
        y = 0;
        width = 0;
        height = 0;
        return this;
      }

      public Rectangle intersect(Rectangle rect) {
        return intersect(rect.x, rect.y, rect.width, rect.height);
      }

      public boolean isEmpty() {
        // Only an exact zero counts, so a negative width or height is not reported as empty.
        return (width == 0) || (height == 0);
      }

      public boolean isPointWithin(int pointX, int pointY) {
        // Every edge is inclusive, so the far corner (x+width, y+height) counts as inside.
        return (pointX >= x) && (pointY >= y) && (pointX <= x + width) && (pointY <= y + height);
      }

      public Rectangle move(int dx, int dy) {
        x += dx;
        y += dy;
        return this;
      }

      public Rectangle set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        return this;
      }

      /**
       * Copies all four fields but returns nothing, unlike the four-int set.
       */
      public void set(Rectangle rect) {
        x = rect.x;
        y = rect.y;
        width = rect.width;
        height = rect.height;
      }

      public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
      }

      public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
      }
      
      public String toString() {
          // Example: x 1, y 2, width 3, height 4 gives "[XxY = 1x2 WxH = 3x4]".
          return new StringBuffer().append("[XxY = ").append(x).append("x").append(y).append(" WxH = ").append(width).append("x").append(height).append("]").toString();
        }
}
