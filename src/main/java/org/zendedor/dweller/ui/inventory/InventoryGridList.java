/*
 * A scrollable grid of SlotStyleButton cells, one per item given to addItems, with the keyboard
 * selection stored as an index into items. Cells flow horizontally with a gap of 10, and the row
 * length is taken as the number of cells at y 0. Item and row moves go through selectIndex, which
 * wraps the index, scrolls by whole rows and focuses the cell. A click selects its cell and then
 * forwards to the outer listener. draw paints empty-slot images over the visible area.
 */
package org.zendedor.dweller.ui.inventory;

import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.layout.Layout;
import com.zendarix.ui.component.layout.ScrollableLayout;

import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.util.ImageCache;
import org.zendedor.dweller.ui.buttons.SlotButton;
import org.zendedor.dweller.ui.buttons.SlotStyleButton;

public final class InventoryGridList extends ScrollableLayout implements
    UIComponent.OnClickListener {
  private static LogInstance log = Logger
      .createLogger("InventoryGridListItem");

  private Vector items = new Vector();
  private int index = 0;
  private Creature owner;
  private UIComponent.OnClickListener clickListener;
  /**
   * An unattached SlotButton, read only for its width and height when sizing the background cells
   * in draw.
   */
  private SlotButton cellSize;

  public InventoryGridList(Creature owner, UIComponent.OnClickListener clickListener) {
    super();
    this.owner = owner;
    this.clickListener = clickListener;
    this.cellSize = new SlotButton();
  }

  /**
   * Moves the selection the specified number of items.
   * 
   * @param delta the direction of the move. Use positive values to move
   *          forwards and negative values to move backwards.
   */
  private void moveSelection(int delta) {
    selectIndex(index + delta);
  }

  private void selectIndex(int newIndex) {
    // Wraps by adding the count once, then taking the modulo: with 5 items, -1 gives 4 and 6 gives
    // 1. Values below -itemCount stay negative, and an empty list keeps its selection.
    int itemCount = items.size();
    if (itemCount == 0) {
      return;
    }
    index = newIndex;
    if (index < 0) {
      index += itemCount;
    }
    index = index % itemCount;
    // Scrolls only when the content is taller than the parent. The row is index / cells per row:
    // with 4 per row and cells 40 high, index 9 is row 2, at 2 * 50 = 100.
    if (getHeight() > parent.getContentHeight()) {
      // one row at a time scrolling
      int row = index / countFirstRowItems();
      setVerticalPosition(row
          * (((SlotStyleButton) getSelectedCell()).getHeight() + 10));
    }

    UIComponent ui = (SlotStyleButton) getSelectedCell();
    if (ui != null) {
      ui.focus();
    }
  }

  /**
   * Counts the number of items on the first row in the inventory.
   */
  private int countFirstRowItems() {
    // Counts leading cells until the first one not at y 0, so it depends on layout having run. Row
    // moves use this as their stride: with 6 per row, the next row from index 2 is 8.
    int firstRow = 0;
    for (Enumeration elements = items.elements(); elements.hasMoreElements();) {
      SlotButton ui = (SlotButton) elements.nextElement();
      if (ui.getY() != 0) {
        break;
      } else {
        firstRow += 1;
      }
    }
    return firstRow;
  }

  private UIComponent getSelectedCell() {
    // Null for an index outside 0..size-1.
    if (index < 0 || index > (items.size() - 1)) {
      return null;
    }
    return (UIComponent) items.elementAt(index);
  }

  public final void clearItems() {
    index = 0;
    removeAllChildren();
    items.removeAllElements();
  }

  /**
   * Resets the selection but keeps existing cells; call clearItems first to replace the list. The
   * owner's held items and the player's shortcuts are marked on each cell.
   */
  public final void addItems(Enumeration itemsEnum) {
    index = 0;
    while (itemsEnum.hasMoreElements()) {
      Item item = (Item) itemsEnum.nextElement();
      SlotStyleButton ui = new SlotStyleButton(item);
      ui.initialize();
      ui.setOnClickListener(this);
      ui.setTag(item);
      if (owner.hasItem(item)) {
        ui.showEquipped();
      }
      if (owner.isPlayer()) {
        boolean inQuickSlot = ((Player) owner).hasShortcut(item);
        if (inQuickSlot) {
          ui.showQuickslot();
        }
      }
      items.addElement(ui);

      addChild(ui);
    }
  }

  public final Item getSelectedItem() {
    if (getSelectedCell() == null) {
      return null;
    }
    return ((SlotStyleButton) getSelectedCell()).getItem();
  }

  public final void selectPreviousItem() {
    moveSelection(-1);
  }

  public final void selectNextItem() {
    moveSelection(1);
  }

  public final void selectPreviousRow() {
    moveSelection(-countFirstRowItems());
  }

  public final void selectNextRow() {
    moveSelection(+countFirstRowItems());
  }

  @Override
  public final void draw(ZendarixGraphics gc) {
    super.draw(gc);

    ZendarixImage slotImg = ImageCache.get("emptyslot_normal.png");
    if (slotImg != null && cellSize != null) {

      int scale = getScale();
      // 60% of full opacity (153), scaled by the component alpha: alpha 255 gives 153 and alpha
      // 128 gives 76.
      int transparency = (255 * 60 / 100) * getAlpha() / 255;
      int imageWidth = cellSize.getWidth();
      int imageHeight = cellSize.getHeight();
      int imageDepth = getDepth() + 1;

      // The cell pitch adds the same gap of 10 used by the layout. visibleItems is whole columns
      // times whole rows: a width of 230 with 50-pixel cells gives 4 columns.
      int cellWidth = applyScale(imageWidth) + 10;
      int cellHeight = applyScale(imageHeight) + 10;
      int div1 = getWidth() / cellWidth;
      int visibleItems = div1 * (getHeight() / cellHeight);

      for (int i = 0; i < visibleItems; i++) {
        int x = (positionX + ((i % div1) * cellWidth));
        int y = (this.y + ((i / div1) * cellHeight));
        gc.drawImageRect(slotImg, x, y, imageDepth, 0, 0, imageWidth,
            imageHeight, scale, transparency);
      }
    }
  }

  @Override
  public final UIComponent focus() {
    log.debug("focus() " + this);
    UIComponent spb = getSelectedCell();
    if (spb != null) {
      return spb.focus();
    }
    return super.focus();
  }

  @Override
  protected final void layoutChildren() {
    // Both layout and measure re-arrange with a gap of 10, so cell positions hold after either
    // pass.
    super.layoutChildren();
    Layout.arrangeHorizontally(this, 10);
  }

  @Override
  public final void measure(int parentWidthSpec, int parentHeightSpec) {
    super.measure(parentWidthSpec, parentHeightSpec);
    Layout.arrangeHorizontally(this, 10);
  }

  @Override
  public final void onComponentClicked(UIComponent component) {
    // A component missing from items gives -1, which selectIndex wraps to the last cell.
    selectIndex(items.indexOf(component));
    clickListener.onComponentClicked(component);
  }

}
