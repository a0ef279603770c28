package org.zendedor.dweller.ui.buttons;

import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.layout.Layout;

import org.zendedor.dweller.action.Command;

/**
 * A layout of ActionButtons.
 */

public final class ActionButtons
extends UIComponent
{

  /**
   * The grid of buttons.
   */

  private ActionButton[][] buttons = new ActionButton[0][0];

  /**
   * The number of columns in the grid.
   */

  private int columns;
  
  static
  {
    Logger.createLogger("ActionButtons");
  }

  /**
   * Constructor for the ActionButtons object.
   */
  
  private ActionButtons(int x, int y, int _width) {
    // Starts at near-maximum bounds; layoutChildren sets the measured size from the wrapped
    // children.
    super(x, y, Integer.MAX_VALUE - 1, Integer.MAX_VALUE - 1);
    columns = _width;
  }

  /**
   * Creates an ActionButtons laid out in a grid of the specifed width.
   *
   * @param _command the grid of commands to use for the buttons.
   * @param _width the number of columns in the grid.
   */
  
  public ActionButtons(int x, int y, int _width, Command[][] _command) {
    // The y argument is ignored; the grid starts at y 0.
    this(x, 0, _width);
    removeAllChildren();
    // An empty grid keeps the 0x0 array and adds no children. Each row is sized from _command[0],
    // so no row may be longer than the first.
    if (_command.length != 0) {
      buttons = new ActionButton[_command.length][_command[0].length];
      for (int i = 0; i < _command.length; i++) {
        for (int j = 0; j < _command[i].length; j++) {
          Command com = _command[i][j];
          ActionButton ab = new ActionButton(0, 0, com);
          ab.cacheAsBitmap();
          buttons[i][j] = ab;
          addChild(ab);
        }
      }
      Layout.arrangeComponents(buttons, columns);
    }
  }

  /**
   * Draws nothing itself; the child buttons draw themselves.
   */
  public final void draw(ZendarixGraphics g) {
    
  }
  
  public final String getComponentType() {
    return "ActionButtons";
  }
  
  protected final void layoutChildren() {
    // Arrange first, so the wrapped width and height reflect the current positions.
    Layout.arrangeComponents(buttons, columns);
    measuredWidth = getWrappedWidth();
    measuredHeight = getWrappedHeight();
    super.layoutChildren();
  }

  /**
   * Measure the bounds of the wrapper within the given constraints.
   *
   * @param _max_width The constraint for the maximum width of the component.
   * @param _max_height The constraint for the maximum height of the component.
   */
  
  public final void measure(int _max_width, int _max_height) {
    super.measure(_max_width, _max_height);
  }
}
