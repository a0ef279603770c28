/*
 * A targeting area with no range that collects only the creature under the cursor and never calls
 * the cell visitor. The entity overload uses the target's position as the cursor. Results are
 * stored in the inherited cells vector, which every call clears first, so an earlier enumeration
 * reads whatever the latest call left there.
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
 * For area of effects that only collect the creature under the cursor,
 * without visiting any cell.
 *
 */
public final class NoneTarget extends Area {
   public NoneTarget() {
      // Built with the name "NONE" and an empty BitField.
      super("NONE", new BitField());
   }

   public NoneTarget(DataInputStream dis)
      throws IOException {
      super("NONE", dis);
   }

   @Override
   public final Enumeration collectCells(
      final Level map,
      final int startX,
      final int startY,
      final int cursorX,
      final int cursorY,
      final CellVisitor visitor) {
      // Clears the results of the previous call; an empty enumeration comes back when the cursor
      // cell holds no creature.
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

      // The source position is passed along but not used by the coordinate version.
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
      return false;
   }

   @Override
   public final int minRange() {
      return 0;
   }

   @Override
   public final int range() {
      return 0;
   }

   static {
      Logger.createLogger("None");
   }
}
