/*
 * Wraps an Android Bitmap as an engine image. When the bitmap is mutable, a Canvas is built over
 * it and the attached canvas turns that Canvas into a graphics object, so drawing through
 * getGraphics or fill writes into the bitmap's own pixels.
 */
package com.zendarix.android.application;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;

public class ZendarixAndroidImage implements ZendarixImage {

	private Bitmap bitmap;
	private Canvas drawingCanvas;
	private ZendarixGraphics graphics;
	
	public ZendarixAndroidImage(Bitmap bitmap, ZendarixAndroidCanvas attachedCanvas) {
		this.bitmap = bitmap;
		
		// For an immutable bitmap the graphics object stays null, so fill and getGraphics only
		// work on mutable images.
		if (isMutable()) {
			this.drawingCanvas = new Canvas(bitmap);
			this.graphics = attachedCanvas.createGraphics(drawingCanvas);
		} 
	}

	@Override
	public void fill(int color) {
		graphics.clearScreen(color);
	}

	@Override
	public ZendarixGraphics getGraphics() {
		return graphics;
	}

	@Override
	public int getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	public Bitmap getImage() {
		return bitmap;
	}
	
	@Override
	public int getPixel(int x, int y) {
		return bitmap == null ? 0 : bitmap.getPixel(x, y);
	}

	@Override
	public int getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	@Override
	public boolean isMutable() {
		return bitmap.isMutable();
	}

	@Override
	public void recycle() {
		bitmap.recycle();
	}
}
