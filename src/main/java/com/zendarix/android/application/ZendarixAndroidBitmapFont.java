package com.zendarix.android.application;

import com.zendarix.android.bitmapfont.BitmapFont;
import com.zendarix.application.ZendarixFont;

/**
 * Adapts a BitmapFont to ZendarixFont. Height and width pass straight through with no scaling,
 * unlike the GL variant.
 */
public class ZendarixAndroidBitmapFont extends ZendarixFont {

  /** The Android bitmap font */
  private BitmapFont bitmapFont;
  
  /**
   * Constructor.
   * 
   * @param bitmapFont
   */
  public ZendarixAndroidBitmapFont(BitmapFont bitmapFont) {
    this.bitmapFont = bitmapFont;
  }

  /**
   * Gets the Android bitmap font.
   * 
   * @return bitmap font
   */
  public BitmapFont getBitmapFont() {
    return bitmapFont;
  }
  
  @Override
  public int getCharacterHeight() {
    return bitmapFont.getHeight();
  }

  @Override
  public int stringWidth(String str) {
    return bitmapFont.stringWidth(str);
  }
}
