package com.zendarix.application;

/**
 * Drawing operations of a backend. Colours are ARGB ints; z is the draw depth (backends that
 * sort use it, others ignore it); scale is fixed point (FPMath.ONEPOINTZERO is 1:1) and alpha is
 * 0-255.
 */
public interface ZendarixGraphics {

	/** Fills the whole target with the colour. */
	public void clearScreen(int rgb);

	/** Draws the whole image with its top-left corner at (x,y). */
	public void drawImage(ZendarixImage image, int x, int y, int z, int scale, int alpha);

	/** Draws a source rectangle of the image at (x,y), scaled. */
	public void drawImageRect(ZendarixImage image, int x, int y, int z, int srcX, int srcY,
			int srcWidth, int srcHeight, int scale, int alpha);

	/** Stretches a source rectangle of the image into destWidth by destHeight at (x,y). */
	public void drawImageRect(ZendarixImage image, int x, int y, int z, int destWidth,
			int destHeight, int srcX, int srcY, int srcWidth, int srcHeight, int alpha);

	/** Draws one tile of a sheet of 16 tiles a row, each padded by spacing on both sides. */
	public void drawImageTile(ZendarixImage image, int tileIndex, int x, int y, int z,
			int tileWidth, int tileHeight, int spacing, int scale, int alpha);

	public void drawLine(int rgb, int x1, int y1, int x2, int y2, int z);

	/** Draws the outline of a rectangle. */
	public void drawRect(int rgb, int x, int y, int z, int width, int height);

	/** Draws text whose top is at y. */
	public void drawString(String string, int rgb, int x, int y, int z, ZendarixFont font,
			int alpha);

	public void fillRect(int rgb, int x, int y, int z, int width, int height);

	/** Replaces the clip, in the current translated coordinates. */
	public void setClip(int x, int y, int width, int height);

	/** Adds to the current offset. */
	public void translate(int x, int y);
}
