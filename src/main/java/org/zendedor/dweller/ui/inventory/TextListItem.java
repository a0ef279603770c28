package org.zendedor.dweller.ui.inventory;

import com.zendarix.application.ZendarixGraphics;
import com.zendarix.ui.Color;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.list.ListItem;

import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.text.FadingText;

/**
 * A list item that renders a string of text. The text color changes with the
 * focus state passed to {@link #update(boolean)}.
 */
public class TextListItem extends UIComponent implements ListItem {

  private String text;
  protected FadingText label;

  /**
   * Mirrors the focus flag from update so draw knows whether to highlight.
   */
  private boolean hovered = false;

  public TextListItem() {
    this("");
  }

  public TextListItem(String text) {
    super(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE - 1);
    this.text = text;
    label =
        new FadingText(Integer.MAX_VALUE, Fonts.largeFont);
    label.disable();
    label.addText(text);
    // Vertical padding is a third of the large font's character height: 24 gives 8.
    setPadding(0, Fonts.largeFont.getCharacterHeight() / 3);
    addChild(label);
  }

  public final void setDefaultTextColor(final Color color) {
    label.setDefaultColor(color);
  }

  /**
   * Draws a rectangle that spans the width and height of the component if it
   * has focus.
   */
  @Override
  public void draw(ZendarixGraphics gc) {
    // The fill has alpha 0x20 (32 of 255), so it is drawn only where alpha blending exists.
    if (hovered && canvas.hasAlphaBlendingSupport()) {
      // draw a rectangle underneath the text item
      gc.fillRect(0x20000000, positionX, y, getDepth(), measuredWidth,
          measuredHeight);
    }
  }

  @Override
  public String getText() {
    return text;
  }

  @Override
  public void pressed() {}

  @Override
  public void released() {}

  @Override
  public void setText(String text) {
    this.text = text;
    label.clear();
    label.addText(text);
  }

  @Override
  public void update(boolean hasFocus) {
    // Subclasses set the default color before calling this; the text color is then set from focus.
    this.hovered = hasFocus;
    final Color textColor =
        hasFocus ? Color.WHITE : Color.VERYLIGHTGREY;
    label.setTextColor(textColor);
  }
}
