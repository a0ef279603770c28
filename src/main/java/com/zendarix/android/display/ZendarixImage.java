/*
 * Display object that draws a bitmap at its position and takes its size from that bitmap.
 */
package com.zendarix.android.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

/*
 * 		A ZendarixImage class represents any images that can appear onto the screen 
 * 
 */
public class ZendarixImage extends ZendarixDisplayObject {
	
	protected Bitmap image;
	
	protected Paint paint;
	
	public ZendarixImage(Bitmap image) {		
		this.image = image;
		paint = new Paint();
	}
	
	@Override
	public void draw(Canvas canvas) {
		paint.setFilterBitmap(true);
		canvas.drawBitmap(image, position.x, position.y, paint);	
		// Drawing the bitmap first leaves the base red outline and the children painted over it.
		super.draw(canvas);
	}
	
	public Bitmap getBitmap() {
		return image;
	}
	
	@Override
	public int getHeight() {
		return image.getHeight();
	}
	
	@Override
	public Point getPosition() {
		return position;
	}
	
	@Override
	public int getWidth() {
		return image.getWidth();
	}
	
	public boolean isPointWithin(float x, float y) {
		// Coordinates are truncated to int, and since the box includes children, a point over a
		// child also counts.
		return getBoundingBox().contains((int)x,(int)y);
	}	
}
