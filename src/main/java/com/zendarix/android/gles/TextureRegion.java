package com.zendarix.android.gles;

import android.graphics.Rect;

/**
 * A {@link TextureRegion} references an OpenGL ES texture and represents the region of the texture the caller is actually
 * interested in.
 */
public class TextureRegion {
    
    /**
     * Both fields are kept by reference. Later changes to the Rect show through the getters.
     */
    private Texture texture;
    private Rect region;
    
    public TextureRegion(Texture texture) {
        // Covers the whole texture, from (0, 0) to width × height.
        this(texture, new Rect(0, 0, texture.getWidth(), texture.getHeight()));
    }
    
    public TextureRegion(Texture texture, Rect region) {
        this.texture = texture;
        this.region = region;
    }
    
    public int getHeight() {
        return region.height();
    }
    
    public int getLeft() {
        return region.left;
    }
    
    public Rect getRegion() {
        return region;
    }
    
    public Texture getTexture() {
        return texture;
    }
    
    public int getTop() {
        return region.top;
    }
    
    public int getWidth() {
        // Rect.width() is right minus left, so a reversed Rect gives a negative value.
        return region.width();
    }
    
}
