/*
 * A directed, single-target area with range 1 that acts on the cursor cell. The coordinate version
 * calls the visitor on that cell and collects the creature there, if any. The entity overload
 * turns source and target into coordinates and delegates. Results live in the inherited cells
 * vector, cleared on each call.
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
 * For area of effects are single target directed.
 *
 */
public final class SingleTarget extends Area {
   public SingleTarget(BitField f) {
      super("SINGLE", f);
   }

   public SingleTarget(DataInputStream dis)
      throws IOException {
      // Reads only what the superclass reads; no extra fields follow in the stream.
      super("SINGLE", dis);
   }

   @Override
   public final Enumeration collectCells(
      final Level map,
      final int startX,
      final int startY,
      final int cursorX,
      final int cursorY,
      final CellVisitor visitor) {

      cells.removeAllElements();
      // The cell is visited even when it holds no creature, so visitor effects still happen on an
      // empty cell.
      visitor.visit(map, cursorX, cursorY);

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

      // The target's position acts as the cursor; the source position is passed but not used.
      return collectCells(
         map,
         source.getX(), source.getY(),
         target.getX(), target.getY(),
         visitor);
   }

   @Override
   public final boolean isDirected() {
      return true;
   }

   @Override
   public final boolean isRanged() {
      return false;
   }

   @Override
   public final int minRange() {
      // Returns -1 as its minimum, unlike the 0 of the self and none areas.
      return -1;
   }

   @Override
   public final int range() {
      return 1;
   }

   static {
      Logger.createLogger("Single");
   }

}
