/*
 * A ranged, undirected area that collects the creature under the cursor without calling the cell
 * visitor. The entity overload delegates with the target's position as the cursor. Both range
 * methods return -1. Results are kept in the inherited cells vector, cleared at the start of each
 * call.
 */
package org.zendedor.dweller.shape;

import com.zendarix.BitField;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.Level;

/**
 * For ranged area of effects that collect the creature under the cursor.
 *
 */
public final class VisibleTarget extends Area {
   public VisibleTarget(BitField f) {
      super("VISIBLE", f);
   }

   public VisibleTarget(DataInputStream dis)
      throws IOException {
      super("VISIBLE", dis);
   }

   @Override
   public final Enumeration collectCells(
      final Level map,
      final int startX,
      final int startY,
      final int cursorX,
      final int cursorY,
      final CellVisitor visitor) {

      // Clears the previous results; with no creature at the cursor the enumeration is empty.
      cells.removeAllElements();

      final Creature creature = map.getCreature(cursorX, cursorY);

      if (creature != null) {
         cells.addElement(creature);
      }
      return cells.elements();
   }

   @Override
   public final Enumeration collectCells(
      final Level map,
      final Entity source,
      final Entity target,
      final CellVisitor visitor) {

      // The source coordinates and the visitor are passed but not used by the coordinate version.
      return collectCells(
         map,
         source.getX(), source.getY(),
         target.getX(), target.getY(),
         visitor);
   }

   @Override
   public final boolean isDirected() {
      return false;
   }

   @Override
   public final boolean isRanged() {
      // The only one of these areas that reports itself as ranged.
      return true;
   }

   @Override
   public final int minRange() {
      return -1;
   }

   @Override
   public final int range() {
      // Returns -1 for both the minimum and the maximum range.
      return -1;
   }

   static {
      Logger.createLogger("Visible");
   }

}
