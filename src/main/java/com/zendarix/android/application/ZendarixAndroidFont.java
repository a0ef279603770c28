package com.zendarix.android.application;

import android.graphics.Paint;
import android.text.TextPaint;

import com.zendarix.application.ZendarixFont;

/**
 * This font implementation uses the Android TextPaint to measure string width and height.
 */
public class ZendarixAndroidFont extends ZendarixFont {

  private final TextPaint paint;

  /** Size of the font */
  private int size;

  /** The font metrics */
  private Paint.FontMetrics metrics;

  /** Height of the font */
  private int height;

  /**
   * Constructor
   *
   * @param size
   */
  public ZendarixAndroidFont(int size) {
    this.size = size;
    this.paint = new TextPaint();
    paint.setAntiAlias(true);
    paint.setTextSize(size);
  }

  @Override
  public int getBaselineOffset() {
    // Metrics are fetched on first use and kept until the size changes.
    if (metrics == null) {
      metrics = paint.getFontMetrics();
    }

    // Ascent is negative above the baseline, so its magnitude is the distance from the top down to
    // the baseline.
    return (int) Math.abs(metrics.ascent);
  }

  @Override
  public int getCharacterHeight() {
    if (height == 0) {
      metrics = paint.getFontMetrics();
      // Height spans ascent plus bottom. Example: ascent -11.2 and bottom 3.1 give 14.
      height = Math.round(Math.abs(metrics.ascent) + Math.abs(metrics.bottom));
    }

    return height;
  }

  public TextPaint getTextPaint() {
    return paint;
  }

  @Override
  public int stringWidth(String string) {
    // Width is rounded to the nearest pixel.
    return Math.round(paint.measureText(string));
  }

  public void updateSize(float scale) {
    // Scales from the constructor size rather than the current one, so repeated calls do not
    // compound.
    paint.setTextSize(size * scale);
    metrics = null;
    height = 0;
  }
}
