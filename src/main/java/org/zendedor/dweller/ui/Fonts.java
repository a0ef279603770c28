/*
 * Holds the shared fonts as static fields read by CanvasUtil; none is assigned here.
 */
package org.zendedor.dweller.ui;

import com.zendarix.application.ZendarixFont;

public final class Fonts {

  public static ZendarixFont hugeFont;

  public static ZendarixFont largeFont;

  public static ZendarixFont mediumFont;

  public static ZendarixFont smallFont;
}
