package com.zendarix.android.application;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextPaint;

import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;

import fpmath.FPMath;

/**
 * Draws through an android.graphics.Canvas. drawingCanvas must be supplied through the constructor
 * or setDrawingCanvas before any draw call. z is ignored, so call order alone decides stacking.
 */
public class ZendarixAndroidGraphics implements ZendarixGraphics {
	private static LogInstance logger = Logger
		.createLogger(ZendarixAndroidGraphics.class.getName());
	private Paint drawLinePaint = new Paint();
	private Paint drawRectPaint = new Paint();
	private Paint fillRectPaint = new Paint();
	private Paint imageRectPaint = new Paint();
	private Paint imagePaint = new Paint();
	private Paint clearScreenPaint = new Paint();
	private ZendarixAndroidCanvas canvas;

	protected Canvas drawingCanvas;

	public ZendarixAndroidGraphics(ZendarixAndroidCanvas canvas) {
		this(canvas, null);
	}

	/** Constructor. */
	public ZendarixAndroidGraphics(ZendarixAndroidCanvas canvas, Canvas drawingCanvas) {
		this.canvas = canvas;
		this.drawingCanvas = drawingCanvas;
		drawLinePaint.setStyle(Paint.Style.STROKE);
		drawRectPaint.setStyle(Paint.Style.STROKE);
		fillRectPaint.setStyle(Paint.Style.FILL);
		imagePaint.setAlpha(255);
		imagePaint.setFilterBitmap(false);
		clearScreenPaint.setStyle(Paint.Style.FILL);
	}

	public void clearScreen(int rgb) {
		clearScreenPaint.setColor(rgb);
		// TODO: What effect does the clip have on the draws?
		// TODO: What effect does the transform have on the draws?
		drawingCanvas.drawRect(0, 0, drawingCanvas.getWidth(), drawingCanvas.getHeight(),
			clearScreenPaint);
	}

	public void drawImage(Bitmap image, int x, int y, int z, int scale, int alpha) {
		this.drawImage(image, x, y, z, 0, 0, image.getWidth(), image.getHeight(),
			(float) scale / (float) FPMath.ONEPOINTZERO,
			alpha / (float) 255);
	}

	protected final void drawImage(Bitmap image, int x, int y, int z, int srcX, int srcY,
		int srcWidth, int srcHeight, float scale, float alpha) {
		// The caller's scale is multiplied by the display scale. Example: a 16 px wide source at
		// 2.0 gives a 32 px wide destination.
		float adjustedScale = scale * ((float) canvas.getDisplayScale()
			/ (float) FPMath.ONEPOINTZERO);
		sourceRect.left = srcX;
		sourceRect.top = srcY;
		sourceRect.right = srcX + srcWidth;
		sourceRect.bottom = srcY + srcHeight;
		destRect.left = x;
		destRect.top = y;
		destRect.right = (int) (srcWidth * adjustedScale) + x;
		destRect.bottom = (int) (srcHeight * adjustedScale) + y;

		// This narrows the canvas clip to the destination for this draw only.
		drawingCanvas.save();
		drawingCanvas.clipRect(destRect, Region.Op.INTERSECT);

		imageRectPaint.setAlpha((int) (255f * alpha));
		// Filter only when the scale is not a whole number
		imageRectPaint.setFilterBitmap(adjustedScale % 1.0 != 0.0);

		drawingCanvas.drawBitmap(image, sourceRect, destRect, imageRectPaint);
		drawingCanvas.restore();
	}

	/**
	 * These rects are shared by every drawImage call, so an instance must be used from one thread
	 * only.
	 */
	private Rect sourceRect = new Rect();
	private Rect destRect = new Rect();

	/**
	 * Draws a Dweller image at the specified position relative to the drawing
	 * canvas.
	 */
	public void drawImage(ZendarixImage image, int x, int y, int z, int scale, int alpha) {
		ZendarixAndroidImage implImage = (ZendarixAndroidImage) image;
		this.drawImage(implImage.getImage(), x, y, z, 0, 0, image.getWidth(),
			image.getHeight(), (float) scale / (float) FPMath.ONEPOINTZERO,
			alpha / (float) 255);
	}

	/**
	 * Draws a specified region of the specified image at the specified
	 * position relative to the canvas. Scaling is applied during the
	 * rendering operation.
	 */
	public void drawImageRect(ZendarixImage image, int x, int y, int z, int imageX, int imageY,
		int width, int height, int scale, int alpha) {
		ZendarixAndroidImage implImage = (ZendarixAndroidImage) image;
		this.drawImage(implImage.getImage(), x, y, z, imageX, imageY, width, height,
			(float) scale / (float) FPMath.ONEPOINTZERO,
			alpha / (float) 255);
	}

	/**
	 * Draws a specified region of the specified image into the specified
	 * destination rectangle relative to the canvas.
	 */
	public void drawImageRect(ZendarixImage image, int x, int y, int z, int destWidth,
		int destHeight, int sourceX, int sourceY, int sourceWidth, int sourceHeight,
		int alpha) {
		// Source and destination sizes are given separately here, so no display scale is applied.
		sourceRect.left = sourceX;
		sourceRect.top = sourceY;
		sourceRect.right = sourceX + sourceWidth;
		sourceRect.bottom = sourceY + sourceHeight;
		destRect.left = x;
		destRect.top = y;
		destRect.right = x + destWidth;
		destRect.bottom = y + destHeight;
		ZendarixAndroidImage implImage = (ZendarixAndroidImage) image;
		drawingCanvas.save();
		drawingCanvas.clipRect(destRect, Region.Op.INTERSECT);
		// alpha is already 0–255 here and goes to the Paint unchanged.
		imageRectPaint.setAlpha(alpha);
		drawingCanvas.drawBitmap(implImage.getImage(),
			sourceRect,
			destRect,
			imageRectPaint);
		drawingCanvas.restore();
	}

	public final void drawImageTile(Bitmap image, int tileIndex, int x, int y, int z,
		int tileWidth, int tileHeight, int spacing, int scale, int alpha) {
		// The same 16-per-row layout as the GL version: each tile is padded by spacing on both
		// sides.
		final int TILES_PER_ROW = 16;
		int sourceX = spacing
			+ (tileIndex % TILES_PER_ROW) * (spacing + spacing + tileWidth);
		int sourceY = spacing
			+ (tileIndex / TILES_PER_ROW) * (spacing + spacing + tileHeight);
		this.drawImage(image, x, y, z, sourceX, sourceY, tileWidth, tileHeight,
			(float) scale / (float) FPMath.ONEPOINTZERO,
			alpha / (float) 255);
	}

	public final void drawImageTile(ZendarixImage image, int tileIndex, int x, int y, int z,
		int tileWidth, int tileHeight, int spacing, int scale, int alpha) {
		ZendarixAndroidImage implImage = (ZendarixAndroidImage) image;
		this.drawImageTile(implImage.getImage(),
			tileIndex,
			x, y, z,
			tileWidth, tileHeight,
			spacing,
			scale,
			alpha);

	}

	public void drawLine(int rgb, int x1, int y1, int x2, int y2, int z) {
		drawLinePaint.setColor(rgb);
		drawingCanvas.drawLine(x1, y1, x2, y2, drawLinePaint);
	}

	/** Draws an unfilled rectangle in our draw color. */
	public void drawRect(int rgb, int x, int y, int z, int width, int height) {
		drawRectPaint.setColor(rgb);
		drawingCanvas.drawRect(x, y, x + width, y + height, drawRectPaint);
	}

	/**
	 * Draws the specified string at the specified location in the currently
	 * selected font and color, with the left edge of the baseline at the
	 * specified location.
	 */
	public void drawString(String string, int rgb, int x, int y, int z, ZendarixFont font,
		int alphaValue) {
		TextPaint textPaint = ((ZendarixAndroidFont) font).getTextPaint();
		int drawX = x;
		int drawY = font.getBaselineOffset() + y;
		// The string's alpha is merged into the colour rather than set on the paint on its own.
		textPaint.setColor(Color.applyAlpha(alphaValue, rgb));
		drawingCanvas.drawText(string, drawX, drawY, textPaint);
	}

	/** Fills the specified rectangle in our draw color. */
	public void fillRect(int rgb, int x, int y, int z, int width, int height) {
		fillRectPaint.setColor(rgb);
		drawingCanvas.drawRect(x, y, x + width, y + height, fillRectPaint);
	}

	/** Sets the clip region for drawing. */
	public void setClip(int x, int y, int width, int height) {
		// REPLACE discards every earlier clip, including those narrowed by drawImage.
		drawingCanvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
	}

	public void setDrawingCanvas(Canvas canvas) {
		this.drawingCanvas = canvas;
	}

	public void translate(int x, int y) {
		// The translation builds up on the canvas matrix. clearScreen draws under the current
		// transform.
		drawingCanvas.translate(x, y);
	}
}
