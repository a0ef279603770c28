package com.zendarix.android.gles;

/**
 * One GL texture: its handle and its size in pixels.
 */
public class Texture {

	private final int handle;

	private final int width;

	private final int height;

	public Texture(int handle, int width, int height) {
		this.handle = handle;
		this.width = width;
		this.height = height;
	}

	/** The GL texture name. */
	public int getTextureHandler() {
		return handle;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
