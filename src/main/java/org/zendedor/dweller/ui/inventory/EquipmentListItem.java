/*
 * Switches the label's default color to white when focused or light grey otherwise, then lets
 * TextListItem.update apply its hover state and text color.
 */
package org.zendedor.dweller.ui.inventory;

import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;

public final class EquipmentListItem extends TextListItem {

  static {
    Logger.createLogger("EquipmentListItem");
  }

  public EquipmentListItem(String text) {
    super(text);
  }

  @Override
  public final String toString() {
    return getClass().getName();
  }

  @Override
  public final void update(boolean hasFocus) {
    setDefaultTextColor(hasFocus ? Color.WHITE : Color.LIGHTGREY);
    super.update(hasFocus);
  }
}
