/*
 * Wraps a TextureRegion as an application image: either a whole new texture made from a Bitmap, or
 * an existing region. The canvas argument is not kept. The image cannot be changed: fill does
 * nothing, getGraphics returns null, and getPixel returns a fixed value.
 */
package com.zendarix.android.application;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.zendarix.android.gles.Texture;
import com.zendarix.android.gles.TextureRegion;
import com.zendarix.android.gles.TextureUtils;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;

public class ZendarixAndroidGLImage implements ZendarixImage {
	private TextureRegion textureRegion;
	
	/** Constructor. */
	public ZendarixAndroidGLImage(Bitmap bitmap, ZendarixAndroidGLCanvas canvas) {
		Texture texture = TextureUtils.createTexture(bitmap);
		// The region covers the whole texture.
		this.textureRegion = new TextureRegion(texture, new Rect(0, 0, texture.getWidth(), texture.getHeight()));
	}
	
	public ZendarixAndroidGLImage(TextureRegion textureRegion, ZendarixAndroidGLCanvas canvas) {
		this.textureRegion = textureRegion;
	}

	public void fill(int rgb) {
	}

	public ZendarixGraphics getGraphics() {
		return null;
	}

	public int getHeight() {
		// A null region reports a size of 0.
		return this.textureRegion == null ? 0 : this.textureRegion.getHeight();
	}

	public TextureRegion getImage() {
		return this.textureRegion;
	}

	public int getPixel(int x, int y) {
		return 0xFFFFFFFF;
	}

	public int getWidth() {
		return this.textureRegion == null ? 0 : this.textureRegion.getWidth();
	}

	public boolean isMutable() {
		return false;
	}

	/**
	 * Deletes the entire texture behind the region, not just the region, so every image sharing
	 * that texture is affected.
	 */
	public void recycle() {
		TextureUtils.deleteTexture(this.textureRegion.getTexture());
	}
}
