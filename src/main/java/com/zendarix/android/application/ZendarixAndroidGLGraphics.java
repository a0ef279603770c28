/*
 * Turns the application's drawing calls into OpenGL line and quad vertices and passes them, along
 * with a z value, to the owning canvas's renderer. Coordinates move by a running translation and
 * are tested against a clip rectangle kept in the same translated space. Textured draws are cut to
 * the clip, and their source rectangle is cut back in proportion. Image calls unwrap a
 * ZendarixAndroidGLImage to its TextureRegion and add the region's offset inside the shared
 * texture. They also convert fixed-point scale and 0..255 alpha to floats, and all of them end up
 * in drawTextureRect. A single scratch Rect, Line and pair of Quads are reused, so calls must not
 * overlap.
 */
package com.zendarix.android.application;

import android.graphics.Rect;

import com.zendarix.android.bitmapfont.BitmapFont;
import com.zendarix.android.gles.Line;
import com.zendarix.android.gles.Quad;
import com.zendarix.android.gles.Texture;
import com.zendarix.android.gles.TextureRegion;
import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;

import fpmath.FPMath;

public class ZendarixAndroidGLGraphics implements ZendarixGraphics {
	private LogInstance logger = Logger
		.createLogger(ZendarixAndroidGLGraphics.class);
	/**
	 * Supplies the renderer and the display scale.
	 */
	private ZendarixAndroidGLCanvas canvas;
	/**
	 * Accumulated by translate and set back to zero by resetTranslation.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * Clip area in translated space; set by setClip and not touched by resetTranslation.
	 */
	private Rect clipRect = new Rect();
	private Line line = new Line();
	private Quad texturedQuad = new Quad();
	private Quad solidQuad = new Quad();
	/**
	 * Scratch rectangle; intersect overwrites it with the clipped area, which later steps then
	 * read.
	 */
	private Rect rect = new Rect();

	/** Constructor. */
	public ZendarixAndroidGLGraphics(ZendarixAndroidGLCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Only sets the renderer's clear colour, with each channel divided by 255 into 0..1; nothing
	 * is drawn here and the alpha of rgb is not used.
	 */
	public void clearScreen(int rgb) {
		canvas.renderer.setClearColor(
			(float) Color.getRed(rgb) / (float) 255,
			(float) Color.getGreen(rgb) / (float) 255,
			(float) Color.getBlue(rgb) / (float) 255
			);
	}

	/**
	 * The image must be a ZendarixAndroidGLImage, or the cast throws ClassCastException.
	 */
	public void drawImage(ZendarixImage image, int x, int y, int z, int scale,
		int alpha) {
		TextureRegion textureRegion = ((ZendarixAndroidGLImage) image).getImage();
		this.drawTexture(textureRegion, x, y, z, scale, alpha);
	}

	/**
	 * Source coordinates are relative to the image, so the region's left and top are added to
	 * address the shared texture. For example, region left 64 plus srcX 8 gives texture x 72.
	 */
	public void drawImageRect(ZendarixImage image, int destX, int destY, int z, int srcX,
		int srcY, int srcWidth, int srcHeight, int scale, int alpha) {
		TextureRegion textureRegion = ((ZendarixAndroidGLImage) image).getImage();
		Rect bounds = textureRegion.getRegion();
		this.drawTexture(textureRegion.getTexture(), destX, destY, z, bounds.left + srcX,
			bounds.top + srcY,
			srcWidth, srcHeight,
			(float) scale / (float) FPMath.ONEPOINTZERO, alpha / (float) 255);
	}

	/**
	 * Here the destination size is explicit, so no scale is applied.
	 */
	public void drawImageRect(ZendarixImage image, int x, int y, int z,
		int destWidth, int destHeight, int srcX, int srcY, int srcWidth,
		int srcHeight, int alpha) {
		TextureRegion textureRegion = ((ZendarixAndroidGLImage) image).getImage();
		Rect bounds = textureRegion.getRegion();
		this.drawTextureRect(textureRegion.getTexture(), x, y, z, destWidth, destHeight,
			bounds.left + srcX, bounds.top + srcY, srcWidth, srcHeight,
			alpha / (float) 255);
	}

	/**
	 * Tiles sit in rows of 16, and each cell is padded by spacing on both sides. With tileIndex
	 * 18, 16x16 tiles and spacing 1, the tile is at column 2, row 1, so srcX = 1 + 2*18 = 37 and
	 * srcY = 1 + 1*18 = 19.
	 */
	protected final void drawImageTile(Texture texture, int tileIndex, int x, int y,
		int z, int tileWidth, int tileHeight, int spacing, int scale, int alpha) {
		final int TILES_PER_ROW = 16;
		int srcX = spacing
			+ (tileIndex % TILES_PER_ROW) * (spacing + spacing + tileWidth);
		int srcY = spacing
			+ (tileIndex / TILES_PER_ROW) * (spacing + spacing + tileHeight);
		this.drawTexture(texture, x, y, z, srcX, srcY, tileWidth, tileHeight,
			(float) scale / (float) FPMath.ONEPOINTZERO, alpha / (float) 255);
	}

	/**
	 * Same grid as the Texture version, shifted to the region's top-left corner inside its
	 * texture.
	 */
	protected final void drawImageTile(TextureRegion textureRegion, int tileIndex, int x, int y,
		int z, int tileWidth, int tileHeight, int spacing, int scale, int alpha) {
		final int TILES_PER_ROW = 16;
		int srcX = spacing
			+ (tileIndex % TILES_PER_ROW) * (spacing + spacing + tileWidth);
		int srcY = spacing
			+ (tileIndex / TILES_PER_ROW) * (spacing + spacing + tileHeight);

		srcX = srcX + textureRegion.getLeft();
		srcY = srcY + textureRegion.getTop();
				
		this.drawTexture(textureRegion.getTexture(), x, y, z, srcX, srcY, tileWidth, tileHeight,
			(float) scale / (float) FPMath.ONEPOINTZERO, alpha / (float) 255);
	}

	public final void drawImageTile(ZendarixImage image, int tileIndex, int x, int y,
		int z, int tileWidth, int tileHeight, int spacing, int scale, int alpha) {
		TextureRegion textureRegion = ((ZendarixAndroidGLImage) image).getImage();
		this.drawImageTile(textureRegion, tileIndex, x, y, z, tileWidth, tileHeight, spacing, scale,
			alpha);
	}

	/**
	 * The endpoints are translated and sorted so that intersect works on a proper rectangle. After
	 * clipping, the corners are reassigned to keep the original direction: for (10,5) to (2,5),
	 * the start becomes rect.right and the end becomes rect.left.
	 */
	public void drawLine(int rgb, int x1, int y1, int x2, int y2, int z) {
		rect.set(offsetX + x1, offsetY + y1, offsetX + x2, offsetY + y2);
		rect.sort();
		// Check that the line is within the clip
		if (rect.intersect(clipRect)) {
			line.setVertices(x1 > x2 ? rect.right : rect.left, y1 > y2 ? rect.bottom : rect.top,
				x1 > x2 ? rect.left : rect.right, y1 > y2 ? rect.top : rect.bottom,
				z,
				1f,
				Color.getRed(rgb) / (float) 255,
				Color.getGreen(rgb) / (float) 255,
				Color.getBlue(rgb) / (float) 255);
			canvas.renderer.drawLines(z, line.getVertices());
		}
	}

	/**
	 * Each edge is drawn as a separate line, and only when that edge lies inside the clip.
	 * Surviving edges are shortened to the clipped rectangle's extent, so a rectangle that is
	 * partly clipped loses its outside edges.
	 */
	public void drawRect(int rgb, int x, int y, int z, int width,
		int height) {
		float red = Color.getRed(rgb) / (float) 255;
		float green = Color.getGreen(rgb) / (float) 255;
		float blue = Color.getBlue(rgb) / (float) 255;
		x += offsetX;
		y += offsetY;
		rect.set(x, y, x + width, y + height);

		if (rect.intersect(clipRect)) {
			// top
			if (y >= clipRect.top) {
				line.setVertices(rect.left, y, rect.right, y, z, 1f, red, green, blue);
				canvas.renderer.drawLines(z, line.getVertices());
			}
			// bottom
			if (y + height <= clipRect.bottom) {
				line.setVertices(rect.left, y + height, rect.right, y + height, z, 1f, red, green, blue);
				canvas.renderer.drawLines(z, line.getVertices());
			}
			// left
			if (x >= clipRect.left) {
				line.setVertices(x, rect.top, x, rect.bottom, z, 1f, red, green, blue);
				canvas.renderer.drawLines(z, line.getVertices());
			}
			// right
			if (x + width <= clipRect.right) {
				line.setVertices(x + width, rect.top, x + width, rect.bottom, z, 1f, red, green, blue);
				canvas.renderer.drawLines(z, line.getVertices());
			}
		}
	}

	/**
	 * The font must be a ZendarixAndroidGLBitmapFont. A character with no glyph is skipped without
	 * advancing the pen. Each glyph advances by its truncated scaled width: w 10 at scale 1.5
	 * gives 15 pixels.
	 */
	public void drawString(String string, int rgb, int x, int y, int z,
		ZendarixFont font, int alpha) {
		// TODO: apply the R, G and B channels to the string (boundaries already
		// enforced by the app)
		int drawX = x;
		int drawY = y + font.getBaselineOffset();
		int length = string.length();

		BitmapFont bitmapFont = ((ZendarixAndroidGLBitmapFont) font).getBitmapFont();
		int glyphHeight = bitmapFont.getHeight();
		float scaleValue = ((ZendarixAndroidGLBitmapFont) font).getScale();
		// Get the scaled height of the glyph - width will change per character
		int scaledHeight = (int) (glyphHeight * scaleValue);
		Texture texture = ((ZendarixAndroidGLBitmapFont) font).getTexture();

		for (int i = 0; i < length; i++) {
			char c = string.charAt(i);
			BitmapFont.Glyph glyph = bitmapFont.getGlyph(c);
			if (glyph == null) {
				continue;
			}

			int scaledWidth = (int) (glyph.w * scaleValue);
			this.drawTextureRect(
				texture,
				drawX, drawY, z, scaledWidth, scaledHeight,
				glyph.x, glyph.y, glyph.w, glyphHeight,
				alpha / (float) 255);

			drawX += scaledWidth;
		}
	}

	/**
	 * Draws the whole texture, using source 0,0 at the texture's full size.
	 */
	public void drawTexture(Texture texture, int x, int y, int z, int scale,
		int alpha) {
		if (texture == null) {
			logger.debug("drawTexture() texture is null");
		} else {
			this.drawTexture(texture, x, y, z, 0, 0, texture.getWidth(), texture.getHeight(),
				(float) scale / (float) FPMath.ONEPOINTZERO, alpha / (float) 255);
		}
	}

	/**
	 * The caller's scale is multiplied by the canvas display scale, and the destination size is
	 * truncated. For example, srcWidth 10 at scale 1.5 gives 15.
	 */
	protected final void drawTexture(Texture texture, int destX, int destY, int z, int srcX,
		int srcY, int srcWidth, int srcHeight, float scale, float alpha) {
		if (texture == null) {
			logger.debug("drawTexture() texture is null");
		} else {
			float adjustedScale = scale * ((float) canvas.getDisplayScale() / (float) FPMath.ONEPOINTZERO);
			int destWidth = (int) (srcWidth * adjustedScale);
			int destHeight = (int) (srcHeight * adjustedScale);
			this.drawTextureRect(texture,
				destX, destY, z, destWidth, destHeight,
				srcX, srcY,
				srcWidth,
				srcHeight,
				alpha);
		}
	}

	/**
	 * Draws the region's full bounds, taking the region's offset inside its texture into account.
	 */
	public void drawTexture(TextureRegion textureRegion, int destX, int destY, int z,
		int scale, int alpha) {
		if (textureRegion == null) {
			logger.debug("drawTexture() texture is null");
		} else {
			Rect bounds = textureRegion.getRegion();
			this.drawTexture(
				textureRegion.getTexture(),
				destX, destY,
				z,
				bounds.left,
				bounds.top,
				bounds.width(),
				bounds.height(),
				(float) scale / (float) FPMath.ONEPOINTZERO,
				alpha / (float) 255);
		}
	}

	/**
	 * Every textured draw ends here. Pixels cut off the destination by the clip are converted back
	 * into source pixels using the ratio of destination to source. For dest x 100..200 (width 100)
	 * from a source width of 50, a clip starting at 150 gives ofLeft 50 and a ratio of 2. That
	 * yields source x + 25, source width 25 and destination width 50.
	 */
	protected void drawTextureRect(Texture texture, int destX, int destY, int z,
		int destWidth, int destHeight, int srcX, int srcY, int srcWidth,
		int srcHeight, float alpha) {
		if (texture == null) {
			logger.debug("drawTextureRect() texture is null");
		} else {
			// translate
			destX = destX + offsetX;
			destY = destY + offsetY;

			rect.set(destX, destY, destX + destWidth, destY + destHeight);

			// Don't render if destination rect is outside clip
			if (rect.intersect(clipRect)) {
				float widthFraction = (float) destWidth / (float) srcWidth;
				float heightFraction = (float) destHeight / (float) srcHeight;

				float ofLeft = rect.left - destX;
				float ofTop = rect.top - destY;
				float ofRight = (destX + destWidth) - rect.right;
				float ofBottom = (destY + destHeight) - rect.bottom;

				int clippedDestX = (int) (destX + ofLeft);
				int clippedDestY = (int) (destY + ofTop);
				int clippedDestWidth = (int) (destWidth - (ofLeft + ofRight));
				int clippedDestHeight = (int) (destHeight - (ofTop + ofBottom));
				int clippedSrcX = (int) (srcX + (ofLeft / widthFraction));
				int clippedSrcY = (int) (srcY + (ofTop / heightFraction));
				int clippedSrcWidth = (int) (srcWidth - ((ofLeft + ofRight) / widthFraction));
				int clippedSrcHeight = (int) (srcHeight - ((ofTop + ofBottom) / heightFraction));
				texturedQuad.setVertices(
					clippedDestX, clippedDestY, 0f,
					clippedDestWidth,
					clippedDestHeight,
					clippedSrcX,
					clippedSrcY,
					clippedSrcWidth,
					clippedSrcHeight,
					texture.getWidth(),
					texture.getHeight(), alpha, 1f, 1f, 1f);
				// The quad's own z is 0; depth is passed to the renderer as z instead.
				canvas.renderer.drawVertices(z, texturedQuad.getVertices(), texture);
			}
		}
	}

	/**
	 * Unlike drawLine and drawRect, this passes the alpha channel of rgb into the quad.
	 */
	public void fillRect(int rgb, int x, int y, int z, int width, int height) {
		rect.set(offsetX + x, offsetY + y, offsetX + x + width, offsetY + y
			+ height);
		if (rect.intersect(clipRect)) {
			solidQuad.setVertices(
				rect.left, rect.top,
				0f,
				rect.width(),
				rect.height(),
				Color.getAlpha(rgb) / (float) 255,
				Color.getRed(rgb) / (float) 255,
				Color.getGreen(rgb) / (float) 255,
				Color.getBlue(rgb) / (float) 255);
			canvas.renderer.drawVertices(z, solidQuad.getVertices());
		}
	}

	public void resetTranslation() {
		offsetX = 0;
		offsetY = 0;
	}

	/**
	 * The clip is given in the current translated coordinates and stored in absolute terms, so a
	 * later translate doesn't move it. With offset (10,20), setClip(0,0,50,50) stores 10,20,60,70.
	 */
	public void setClip(int x, int y, int width, int height) {
		clipRect.set(offsetX + x, offsetY + y, offsetX + x + width, offsetY
			+ y + height);
	}

	/**
	 * Translations add up; only resetTranslation or an opposite translate undoes them.
	 */
	public void translate(int x, int y) {
		offsetX = offsetX + x;
		offsetY = offsetY + y;
	}
}
