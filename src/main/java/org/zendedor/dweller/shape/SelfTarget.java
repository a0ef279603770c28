/*
 * A targeting area limited to the caster, whose range is read from data. The coordinate version
 * visits the start cell and collects any creature standing there, ignoring the cursor. The entity
 * version visits the source's cell and always collects the source itself, even when it is not a
 * creature. Both reuse the inherited cells vector, cleared on each call.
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
 * For area of effects that can only target yourself.
 *
 */
public final class SelfTarget extends Area {
   public SelfTarget(byte r, BitField f) {
      super("SELF", f);
      range = r;
   }

   public SelfTarget(DataInputStream dis)
      throws IOException {
      super("SELF", dis);
      // The range byte follows the fields the superclass reads, so it must stay last in the stream
      // layout.
      range = dis.readByte();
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
      // The visitor runs on the start cell before the occupant is looked up, whether or not a
      // creature is there.
      visitor.visit(map, startX, startY);

      final Creature creature = map.getCreature(startX, startY);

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

      // The target is ignored; the source is added without a map lookup.
      visitor.visit(map, source.getX(), source.getY());

      cells.removeAllElements();
      cells.addElement(source);
      return cells.elements();
   }

   @Override
   public final boolean isDirected()    { return false; }

   @Override
   public final boolean isRanged()      { return false; }

   @Override
   public final int minRange()   { return 0; }

   /**
    * The only one of these areas whose range comes from data rather than a constant.
    */
   @Override
   public final int range()      { return range; }

   private final byte range;

   static {
      Logger.createLogger("Self");
   }

}
