package com.zendarix.android.application;

import com.zendarix.android.bitmapfont.BitmapFont;
import com.zendarix.android.gles.Texture;
import com.zendarix.application.ZendarixFont;

public class ZendarixAndroidGLBitmapFont extends ZendarixFont {

  /** The Android GL bitmap font */
  private BitmapFont bitmapFont;

  /** The bitmap used by the Android GL bitmap font. */
  private Texture texture;

  /** Scale used to resize bitmap font */
  private float scale;

  /** Size of the Android bitmap font */
  private int size;

  /**
   * Constructor.
   *
   * @param bitmapFont
   * @param texture
   */
  public ZendarixAndroidGLBitmapFont(BitmapFont bitmapFont, Texture texture) {
    this.bitmapFont = bitmapFont;
    this.texture = texture;

    // Native height with a scale of 1.
    this.size = bitmapFont.getHeight();
    this.scale = 1;
  }
  
  public ZendarixAndroidGLBitmapFont(BitmapFont bitmapFont, Texture texture, int size) {
    this.bitmapFont = bitmapFont;
    this.texture = texture;
    
    this.size = size;
    // Scale is the requested size over the native height. Example: 24 over a 16-pixel font gives
    // 1.5. A zero native height gives an infinite or NaN float.
    this.scale = (float) size / bitmapFont.getHeight();
  }  

  /**
   * Gets the Android GL bitmap font.
   *
   * @return bitmap font
   */
  public BitmapFont getBitmapFont() {
    return bitmapFont;
  }

  @Override
  public int getCharacterHeight() {
    // Reports the requested size, not the native bitmap height.
    return this.size;
  }

  public float getScale() {
    return scale;
  }

  public Texture getTexture() {
    return texture;
  }

  @Override
  public int stringWidth(String str) {
    // Uses the bitmap font's native measure, resized by the font scale.
    return Math.round(bitmapFont.stringWidth(str) * scale);
  }
}
