/*
 * Shows a scrollable row or column of slot buttons, one per Equipment shortcut, which the player
 * steps through with direction keys and activates with SELECT. setInventory must run before any
 * key or selection handling, because it builds the slots array, lays the slots out and subscribes
 * to the equipment's observable. The constructor also subscribes to the Player item-used and
 * item-acquired events, and every notification rewrites slot contents from inventory.getEquipped.
 * Moving the selection focuses a slot and scrolls to it, with the offset clamped between zero and
 * getMaxScroll. SELECT uses the slot's item, or opens an item picker with QuickSlotAssigner when
 * the slot is empty.
 */
package org.zendedor.dweller.ui.buttons;

import com.zendarix.Direction;
import com.zendarix.Observable;
import com.zendarix.Point;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.application.input.KeyEvent;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.image.MultiImageStateListImageComponent;
import com.zendarix.ui.component.image.StateListComponent;
import com.zendarix.ui.component.layout.Layout;

import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Equipment;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui.GameCanvas;
import org.zendedor.dweller.util.ImageCache;

public final class QuickSlotBar extends UIComponent implements Observable.Observer {

  private static LogInstance log = Logger.createLogger("QuickSlots");

  private Equipment inventory;
  private SlotButton[] slots;
  private boolean horizontal;
  private int selectedIndex;
  private int scrollOffset;
  private boolean pendingRefresh;
  private boolean scrollable;
  private int spacing;

  public QuickSlotBar(int layout, int rows, int margin) {
    // The bounds start near the maximum; layoutChildren later replaces the measured size with the
    // wrapped size of the slots.
    super(0, 0, Integer.MAX_VALUE - 1, Integer.MAX_VALUE - 1);

    horizontal = true;
    selectedIndex = 0;
    scrollOffset = 0;
    pendingRefresh = false;
    scrollable = true;
    // spacing is added to the slot pitch in the scroll and column sums, and it equals the -1 gap
    // passed to Layout in layoutSlots.
    spacing = -1;

    Player.onItemUsed.addObserver(this);
    Player.onItemAcquired.addObserver(this);
  }

  /**
   * Clamps the requested offset into 0..maxScroll and re-lays the slots. A negative maxScroll (the
   * bar fits inside its parent) becomes 0, so the offset stays 0. Example: width 200 at x 0 inside
   * a parent 150 wide gives maxScroll 50, so a request of 80 becomes 50 and a request of -5
   * becomes 0.
   */
  private final void scrollTo(int newScrollOffset) {
    scrollOffset = newScrollOffset;

    int maxScroll = getMaxScroll();
    if (maxScroll < 0)
      maxScroll = 0;

    if (scrollOffset < 0) {
      scrollOffset = 0;
    } else if (scrollOffset > maxScroll) {
      scrollOffset = maxScroll;
    }

    layoutSlots();
    setDirty();
  }

  /**
   * Slots are placed in rows of slots.length / getColumnCount() and then shifted against the
   * scroll axis. The shift runs after arranging, so the scroll offset is the last change made to
   * slot positions.
   */
  private void layoutSlots() {
    if (horizontal) {
      Layout.arrangeHorizontally(slots, -1, slots.length / getColumnCount());
      Layout.moveChildren(this, -scrollOffset, 0);
    } else {
      Layout.arrangeVertically(slots, -1, slots.length / getColumnCount());
      Layout.moveChildren(this, 0, -scrollOffset);
    }
  }

  private final void focusSelected() {
    if (slots != null) {
      slots[selectedIndex].focus();
    }
  }

  /**
   * Wraps from the first slot to the last. The scroll target is index times (pitch + spacing):
   * with a pitch of 32 and spacing -1, index 3 requests 93.
   */
  private void selectPrevious() {
    selectedIndex--;
    if (selectedIndex < 0) {
      selectedIndex = inventory.size() - 1;
    }
    focusSelected();
    scrollTo(selectedIndex * (getSlotPitch() + spacing));
  }

  private void selectNext() {
    // Wraps from the last slot back to 0 through the modulo on inventory.size(), which also equals
    // slots.length.
    selectedIndex = (selectedIndex + 1) % inventory.size();
    focusSelected();
    scrollTo(selectedIndex * (getSlotPitch() + spacing));
  }

  /**
   * Returns 2 only when a scrollable bar with a parent is longer along its axis than the parent.
   * Example: 10 slots with a pitch of 32 and spacing -1 need 310, so a parent 300 wide gives 2
   * columns and layoutSlots builds rows of 5. canvas must be a GameCanvas.
   */
  private int getColumnCount() {
    if (parent == null || !scrollable)
      return 1;

    if (horizontal) {
      int maxWidth = inventory.size() * (getSlotPitch() + spacing);
      if (maxWidth <= parent.getWidth())
        return 1;
      return 2;
    } else {
      int maxHeight =
          inventory.size() * (applyScale(((GameCanvas) canvas).getSpriteSize()) + spacing);
      if (maxHeight <= parent.getHeight())
        return 1;
      return 2;
    }
  }

  private final int getSlotPitch() {
    return applyScale(((GameCanvas) canvas).getSpriteSize());
  }

  /**
   * How far the bar's far edge (x plus width) runs past the parent's width. parent must be
   * non-null.
   */
  private int getMaxScroll() {
    int maxSize = getWidth();
    int screenSize = parent.getWidth();
    int maxScroll = (maxSize + positionX) - screenSize;
    return maxScroll;
  }

  /**
   * Every slot is rewritten, and slots with no equipped item are set to null, so a removed
   * shortcut leaves no stale item on screen.
   */
  private final void refreshSlotItems() {
    for (int i = 0; i < slots.length; i++) {
      SlotButton slot = slots[i];
      Item item = inventory.getEquipped(i);
      if (item != null) {
        slot.setItem(item);
      } else {
        slot.setItem(null);
      }
    }
  }

  public final void useHorizontalLayout() {
    horizontal = true;
  }

  /**
   * Detaches from the previous equipment, then rebuilds one button per entry. Each button's
   * background frames are ordered normal, pressed, focused, and the index array picks a frame for
   * each button state. Layout, focus and item refresh happen before observing, so updates only
   * arrive once slots exist.
   */
  public final void setInventory(Equipment inventory) {
    if (this.inventory != null) {
      this.inventory.observable.removeObserver(this);
    }
    this.inventory = inventory;
    removeAllChildren();
    slots = new InventorySlotButton[inventory.size()];
    for (int i = 0; i < slots.length; i++) {
      slots[i] = new InventorySlotButton(i);

      ZendarixImage[] frames = new ZendarixImage[3];
      frames[0] = ImageCache.get("emptyslot_normal.png");
      frames[1] = ImageCache.get("emptyslot_pressed.png");
      frames[2] = ImageCache.get("emptyslot_focused.png");
      StateListComponent image =
          new MultiImageStateListImageComponent(frames, new int[] { 0, 2, 1 });

      image.setStateSource(slots[i]);
      slots[i].setBackground(image);

      addChild(slots[i]);
    }
    layoutSlots();
    focusSelected();
    refreshSlotItems();
    inventory.observable.addObserver(this);
    setDirty();
  }

  public final void setScrollable(boolean scrollable) {
    this.scrollable = scrollable;
  }

  @Override
  public final void draw(ZendarixGraphics gc) {}

  @Override
  public final void drawAfterChildren(ZendarixGraphics gc) {
    super.drawAfterChildren(gc);

    // A marker is drawn at the left edge while the bar is scrolled away from 0. A second marker is
    // drawn near the right end until the offset reaches maxScroll + spacing.
    boolean atLeftMax = (scrollOffset == 0);
    if (!atLeftMax) {
      ((DwellerGraphics) gc).fillCircle(27, positionX, y, getDepth(), 255,
          getScale());
    }
    int maxScroll = getMaxScroll();
    boolean atLeftMin = (scrollOffset >= (maxScroll + spacing));
    if (!atLeftMin) {
      ((DwellerGraphics) gc).fillCircle(28, positionX + getWidth()
          - getMaxScroll() - applyScale(((GameCanvas) canvas).getSpriteSize()), y,
          getDepth(), 255, getScale());
    }
  }

  @Override
  public final String getComponentType() {
    return "QuickSlots";
  }

  /**
   * Walks the GLOBAL commands matching the key. Only moves along the bar's own axis are taken, and
   * they return without hiding. SELECT, CANCEL and BACK hide the bar. A key that matches none of
   * these also hides it and is then passed to the parent, so it still acts on the screen below.
   */
  @Override
  public final boolean handleKey(KeyEvent event) {
    if (parent == null)
      return false;

    log.debug("handleKey() " + event);

    Vector commands = Command.getMatching(event.key, "GLOBAL");

    Enumeration iter = commands.elements();
    while (iter.hasMoreElements()) {
      Command cmd = (Command) iter.nextElement();
      if ((cmd == Command.CMD_MOVE_UP) && !horizontal) {
        selectPrevious();
        return true;
      } else if ((cmd == Command.CMD_MOVE_DOWN) && !horizontal) {
        selectNext();
        return true;
      } else if ((cmd == Command.CMD_MOVE_LEFT) && horizontal) {
        selectPrevious();
        return true;
      } else if ((cmd == Command.CMD_MOVE_RIGHT) && horizontal) {
        selectNext();
        return true;
      } else if (cmd == Command.SELECT) {
        GameHandler gh = GameHandler.getInstance();
        Item item = inventory.getEquipped(selectedIndex);
        // An empty slot opens the item picker, which fills this slot. An occupied slot uses its
        // item and passes the result to handlePlayerActed.
        if (item == null) {
          gh.showTitle(new QuickSlotAssigner(this, gh));
        } else {
          gh.handlePlayerActed(gh.getGame().useItem(gh, item));
        }
        hide();
        return true;
      } else if (cmd == Command.CANCEL || cmd == Command.CMD_BACK) {
        hide();
        return true;
      }
    }
    setDirty();

    hide();
    return parent.handleKey(event);
  }

  @Override
  public final boolean handlePointerDragged(Direction holdDirection, Point down,
      Point location, int dx, int dy) {

    // A drag counts only when it is inside the bar; dx is added to the offset, and scrollTo clamps
    // it.
    if (!isPointWithin(location)) {
      return false;
    }

    scrollTo(scrollOffset + dx);
    return true;
  }

  /**
   * Hiding hands focus back to the parent so keys keep reaching it.
   */
  @Override
  public final void hide() {
    super.hide();
    if (parent != null) {
      parent.focus();
    }
  }

  /**
   * Slot layout is applied again after the base layout, then the bar takes the wrapped size of its
   * children.
   */
  @Override
  public final void layoutChildren() {
    super.layoutChildren();
    layoutSlots();
    measuredWidth = getWrappedWidth();
    measuredHeight = getWrappedHeight();
  }

  @Override
  protected final boolean onReleasedOutside() {
    hide();
    return false;
  }

  @Override
  public final void show() {

    super.show();
    focusSelected();

  }

  /**
   * Called by the equipment and by both Player events; the arguments are ignored and all slots are
   * refreshed.
   */
  @Override
  public final void update(Observable obj, Object arg) {
    refreshSlotItems();
    setDirty();
  }

  /**
   * @return the slots
   */
  static SlotButton[] getSlots(QuickSlotBar bar) {
    return bar.slots;
  }

  static int getSelectedIndex(QuickSlotBar bar) {
    return bar.selectedIndex;
  }

}
