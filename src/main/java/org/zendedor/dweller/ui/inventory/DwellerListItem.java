/*
 * A list row that wraps a disabled Textbox label. Three flags fixed at construction (emphasized,
 * inactive and transparent) set the label's fill, line and frame colors, both when it is built and
 * on each update(hasFocus). The public constructors all end in the private one that takes a color
 * and padding. The canvas-based path derives vertical padding from the font, while the constructor
 * that takes items uses padding 0 and ignores its canvas and items arguments.
 */
package org.zendedor.dweller.ui.inventory;

import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.list.ListItem;

import org.zendedor.dweller.ui.CanvasUtil;
import org.zendedor.dweller.ui.dialog.Textbox;

public final class DwellerListItem extends UIComponent implements ListItem {

  static {
    Logger.createLogger("DwellerListItem");
  }

  private String text;
  private boolean emphasized;
  private boolean inactive;
  private boolean transparent;
  private Textbox label;

  private static Color defaultTextColor = Color.WHITE;

  public DwellerListItem(ZendarixCanvas textListArea, String text,
      boolean emphasized, boolean inactive, boolean transparent) {
    this(CanvasUtil.getTitleFont(), textListArea, text, emphasized, inactive, transparent);
  }

  public DwellerListItem(ZendarixFont font, ZendarixCanvas game, String text,
      int items, boolean emph, boolean inactive, boolean transparent) {
    this(font, text, defaultTextColor, 0, emph, inactive, transparent);
  }

  private DwellerListItem(ZendarixFont font, ZendarixCanvas canvas,
      String text, boolean emphasized, boolean inactive, boolean transparent) {
    // Padding is half the character height on touch canvases and a quarter otherwise: a 16-pixel
    // font gives 8 or 4.
    this(font, text, defaultTextColor, canvas.isTouchEnabled() ? font
        .getCharacterHeight() / 2 : font.getCharacterHeight() / 4, emphasized,
        inactive, transparent);
  }

  private DwellerListItem(ZendarixFont font, String text, Color textColor,
      int padding, boolean emphasized, boolean inactive, boolean transparent) {
    super(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE - 1);

    this.text = text;
    this.emphasized = emphasized;
    this.inactive = inactive;
    this.transparent = transparent;

    label = new Textbox(0, 0, Integer.MAX_VALUE, font);
    label.setPadding(4, padding);
    if (transparent) {
      label.setFillColor(Color.TRANSPARENT.argb);
    }
    // Emphasized rows start with no visible line or frame, and update later sets both to the fill
    // color.
    if (emphasized) {
      label.setLineColor(Color.TRANSPARENT.argb);
      label.setFrameColor(Color.TRANSPARENT.argb);
    }
    label.setGravity(2);
    label.addText(text, textColor);
    Textbox.reset();
    // Transparent rows are built with no fill.
    label.setFilled(!transparent);
    label.disable();
    addChild(label);
  }

  public final void clearContent() {
    label.alignRight2();
  }

  public final void setTextColor(Color color) {
    label.setTextColor(color);
  }

  @Override
  public final void draw(ZendarixGraphics gc) {}

  @Override
  public final String getText() {
    return text;
  }

  @Override
  public final void measure(int parentWidthSpec, int parentHeightSpec) {
    super.measure(parentWidthSpec, parentHeightSpec);
  }

  @Override
  public final void pressed() {
    // The pressed and released fills are the same focused and unfocused colors that update uses.
    label.setFillColor(0xFF555555);
  }

  @Override
  public final void released() {
    label.setFillColor(0xFF333333);
  }

  @Override
  public final void setAlpha(int alpha) {
    label.setAlpha(alpha);
  }

  @Override
  public final void setText(String text) {
    // Rebuilds the label with the default white color.
    this.text = text;
    label.clear();
    label.addText(text, defaultTextColor);
  }

  @Override
  public final void update(boolean hasFocus) {
    int fillColor;
    if (transparent) {
      fillColor = Color.TRANSPARENT.argb;
    } else if (hasFocus && !inactive) {
      fillColor = 0xFF555555;
    } else {
      fillColor = 0xFF333333;
    }
    label.setFillColor(fillColor);
    int defaultLineColor = emphasized ? fillColor : 0xFF666666;
    label.setLineColor(defaultLineColor);
    int defaultFrameColor = !emphasized ? 0xFF222222
        : fillColor;
    label.setFrameColor(defaultFrameColor);
  }

}
