/*
 * Classifies the current game canvas by its pixel count (width times height) into size bands, and
 * picks fonts, a speed value and a fixed-point scale from those bands. Every check recomputes the
 * count through GameHandler. With no handler the count is 0, so the screen counts as both small
 * and tiny.
 */
package org.zendedor.dweller.ui;

import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixFont;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import fpmath.FPMath;

import org.zendedor.dweller.action.GameHandler;

public final class CanvasUtil {

  private static final LogInstance log =
      Logger.createLogger("DwellerCanvasUtil");

  public static final ZendarixFont getDefaultFont() {
    // Small and medium screens both get the small font; only counts above 153600 get the medium
    // font.
    return isSmallScreen() ? Fonts.smallFont
        : (isMediumScreen() ? Fonts.smallFont : Fonts.mediumFont);
  }

  /**
   * The argument does not affect the result. For example, 800×480 gives 384000 pixels, which is in
   * the large band, so 7 is returned; counts above 921600 match no band and get 5.
   */
  public static int getSpeed(int defaultSpeed) {
    return isXLarge() ? 10 :
      (isTinyScreen() ? 3 :
          (isLarge() ? 7 : 5));
  }

  /**
   * Return the font to be used by titles.
   * 
   * @return ZendarixFont
   */
  public static final ZendarixFont getTitleFont() {
    return isSmallScreen() ? Fonts.mediumFont : Fonts.largeFont;
  }

  /**
   * Check if the canvas orientation is landscape or portrait.
   * 
   * @return boolean, true for landscape orientation of the screen.
   */
  public static boolean isLandscape() {
    ZendarixCanvas canvas = getCanvas();
    return canvas == null ? false
        : canvas.getCanvasWidth() > canvas.getCanvasHeight();
  }

  public static final boolean isLarge() {
    int pixels = getPixelCount();
    return pixels >= 307200 && pixels < 691200;
  }

  public static final boolean isLargeScreen() {
    return !isSmallScreen() && !isMediumScreen();
  }

  public static final boolean isMediumScreen() {
    return !isSmallScreen() && getPixelCount() <= 153600;
  }

  public static final boolean isMidScreen()
  {
    int pixels = getPixelCount();
    return (pixels >= 153600 && pixels < 307200);
  }

  public static final boolean isXLarge()
  {
    int pixels = getPixelCount();
    return (pixels >= 691200 && pixels <= 921600);
  }

  public static final boolean isSmallScreen()
  {
    return getPixelCount() <= 38720;
  }

  public static final boolean isTinyScreen()
  {
    return getPixelCount() < 153600;
  }

  public static int getScale()
  {
    // Bands: below 153600 gives 1.0, up to 307199 gives 1.5, up to 691199 gives 2.0, up to 921600
    // gives 3.0, and anything larger gives 4.0; for example 1280×720 is exactly 921600 and gets
    // 3.0.
    return isTinyScreen()? FPMath. ONEPOINTZERO : 
      (isMidScreen()? FPMath.ONEPOINTFIVE : 
        (isLarge()? FPMath.TWOPOINTZERO : 
          (isXLarge()? FPMath.THREEPOINTZERO : FPMath. FOURPOINTZERO)));
  }

  private static ZendarixCanvas getCanvas()
  {
    GameHandler gameHandler = GameHandler.getInstance();
    return (gameHandler == null)? null : gameHandler.getApplication().getCanvas();
  }

  private static final int getPixelCount()
  {
    ZendarixCanvas canvas = getCanvas();

    return (canvas == null)? 0 : canvas.getCanvasWidth() * canvas.getCanvasHeight();
  }
}
