/*
 * Holds one cell type read from the cell data stream: text, colours, tile numbers, an animation
 * frame list, a movement cost, a bit field of flags and the actions a cell answers to. Each flag
 * getter tests one bit of that field. Some bits have two getters, one numbered and one named, such
 * as isFlag1 and isSolid. Actions can point at other cell types by id, and these are resolved
 * through CellDataHandler, so its table must be loaded before hasLinkedFlag0 is called.
 */
package org.zendedor.dweller.data;

import com.zendarix.BitField;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.action.Action;
import org.zendedor.dweller.shape.Effect;

import java.io.DataInputStream;
import java.io.IOException;

public final class CellData {
    
    public final String id;
    public final String description;
    private String note;
    public final String group;
    public final char ascii;
    public final byte index;
    public final byte colorSeen;
    private byte colorKnown;
    public final short tileSeen;
    public final short tileKnown;
    public final short tileFound;
    public final short[] tileAnimation;
    private byte cost;
    private CellAction[] actions;
    private BitField flags;

    static {
        Logger.createLogger("CellData");
    }
    
    /**
     * The fields are read in a fixed order that must match the data stream exactly. Reading out of
     * order shifts every later field.
     */
    public CellData(DataInputStream dis, byte index) throws IOException {
        this.index = index;
        this.id = dis.readUTF();
        this.description = dis.readUTF();
        this.group = dis.readUTF();
        this.ascii = dis.readChar();
        this.colorSeen = dis.readByte();
        this.colorKnown = dis.readByte();
        this.tileSeen = dis.readShort();
        this.tileKnown = dis.readShort();
        this.tileFound = dis.readShort();
        // The frame count is a single signed byte, and each frame is then read as a short tile
        // number.
        int frames = dis.readByte();
        this.tileAnimation = new short[frames];
        for (int i = 0; i < frames; i++) {
            tileAnimation[i] = dis.readShort();
        }
        this.cost = dis.readByte();
        // BitField reads its own bytes from the stream, so the reads after it continue from where
        // it stops.
        this.flags = new BitField(dis);
        // The action count is also one byte. Each CellAction then reads its own record.
        this.actions = new CellAction[dis.readByte()];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = new CellAction(dis);
        }
        this.note = dis.readUTF();
    }
    
    public final boolean isFlag15() {
        return flags.isSet(15);
    }    
    
    public final boolean isFlag0() {
        return flags.isSet(0);
    }
    
    public final boolean hasActionFor(Action action) {
        return getActionFor(action) != null;
    }
    
    /**
     * Searches the actions in order and returns the first whose type is the same Action object. It
     * returns null when none matches, which hasActionFor relies on.
     */
    public final CellAction getActionFor(Action action){
        for (int i = 0; i < actions.length; i++) {
            CellAction cellAction = actions[i];
            if (cellAction.actionType == action) {
                return cellAction;
            }
        }
        return null;
    }

    public final boolean isFlag6() {
        return this.flags.isSet(6);
    }

    public final boolean isFlag8() {
        return this.flags.isSet(8);
    }

    public final boolean isFlag16() {
        return this.flags.isSet(16);
    }
    
    public final boolean isFlag13() {
        return this.flags.isSet(13);
    }
    
    public final boolean isFlag4() {
        return this.flags.isSet(4);
    }
    
    public final boolean isFlag3() {
        return this.flags.isSet(3);
    }
    
    public final boolean isFlag9() {
        return this.flags.isSet(9);
    }
    
    public final boolean isFlag1() {
        return this.flags.isSet(1);
    }
    
    public final boolean isFlag2() {
        return this.flags.isSet(2);
    }
    
    public final boolean isFlag5() {
        return this.flags.isSet(5);
    }
    
    public final boolean isFlag11() {
        return this.flags.isSet(11);
    }
    
    public final boolean isFlag18() {
        return this.flags.isSet(18);
    }

    public final boolean isFlag17() {
        return this.flags.isSet(17);
    }
    
    public final boolean isFlag7() {
        return this.flags.isSet(7);
    }
    
    // true if any action leads to a cell that has flag 0 set
    public final boolean hasLinkedFlag0() {
        boolean linked = false;
        for (int i = 0; i < actions.length; i++) {
            // Ids that match no cell type give null and are skipped, so a broken link never
            // counts.
            CellData linkedCell = CellDataHandler.getCell(actions[i].targetId);
            if (linkedCell != null && linkedCell.isFlag0()) {
                linked = true;
                break;
            }
        }
        return linked;
    }
    
    public final boolean hasActions() {
        return actions.length > 0;
    }
    
    public final int getActionCount() {
        return actions.length;
    }
    
    public final String getLocalisedDescription() {
        return Localiser.translate(description);
    }
    
    public final byte getCost() {
        return cost;
    }
    
    /**
     * StringBuffer.append of the tileAnimation array prints the array's identity string, not its
     * frame numbers.
     */
    public final String toString() {
        return new StringBuffer().append("CellData [id=").append(id)
            .append(", desc=").append(description)
            .append(", ascii=").append(ascii)
            .append(", colorSeen=").append(colorSeen)
            .append(", colorKnown=").append(colorKnown)
            .append(", tileSeen=").append(tileSeen)
            .append(", tileKnown=").append(tileKnown)
            .append(", tileFound=").append(tileFound)
            .append(", tileAnimation=").append(tileAnimation)
            .append(", cost = ").append(cost).append("]").toString();
    }

    public final String getNote() {
        return note;
    }

    /**
     * Can a creature step onto this cell? Flag 0 marks a cell that blocks movement.
     */
    public final boolean isPassable() {
        return !flags.isSet(0);
    }

    /**
     * Is this a solid cell such as a wall (flag 1)?
     */
    public final boolean isSolid() {
        return flags.isSet(1);
    }

    /**
     * Is this a doorway, entered only straight on (flag 2)?
     */
    public final boolean isDoorway() {
        return flags.isSet(2);
    }

    /**
     * Are these stairs to a linked world (flag 3)?
     */
    public final boolean isStairs() {
        return flags.isSet(3);
    }

    /**
     * Is this a portal to a linked world (flag 4)?
     */
    public final boolean isPortal() {
        return flags.isSet(4);
    }

    /**
     * Is this the way out of the level, where a map piece may link (flag 6)?
     */
    public final boolean isExit() {
        return flags.isSet(6);
    }

    /**
     * Is this the way into the level (flag 7)?
     */
    public final boolean isEntrance() {
        return flags.isSet(7);
    }

    /**
     * Is this cell laid over a floor cell instead of replacing it (flag 8)?
     */
    public final boolean isOverlay() {
        return flags.isSet(8);
    }

    /**
     * Is this a pit that swallows what is pushed into it (flag 9)?
     */
    public final boolean isPit() {
        return flags.isSet(9);
    }

    /**
     * Is this cell locked (flag 11)?
     */
    public final boolean isLocked() {
        return flags.isSet(11);
    }

    /**
     * Is this cell hidden, such as a trap not yet found (flag 13)?
     */
    public final boolean isHidden() {
        return flags.isSet(13);
    }

    /**
     * The group of a cell names the sound asset played for footsteps on it; "" plays nothing.
     */
    public final String getFootstepSound() {
        return group;
    }
    
    /**
     * Holds one action a cell answers to: its Action type, the effects it applies, the id of a
     * target cell type, and two text strings.
     */
    public static final class CellAction {
        public final Action actionType;
        public final Effect[] effects;
        public final String targetId;
        public final String message;
        public final String hint;
        
        public CellAction(DataInputStream dis) throws IOException {
            this.actionType = Action.fromLabel(dis.readUTF());
            int effectCount = dis.readByte();
            this.effects = new Effect[effectCount];
            for (int i = 0; i < effectCount; i++) {
                String name = dis.readUTF();
                // getByName returns null for names it does not know, so effects can hold null
                // entries. hasEffect skips those.
                this.effects[i] = EffectDataHandler.getByName(name);
            }
            this.targetId = dis.readUTF();
            this.message = dis.readUTF();
            this.hint = dis.readUTF();
        }
        
        /**
         * Compares the given name exactly, with no case change, unlike the upper-casing lookups in
         * the handlers.
         */
        public final boolean hasEffect(String name) {
            boolean flag = false;
            for (int i = 0; i < effects.length; i++) {
                if (effects[i] != null && effects[i].getName().equals(name)) {
                    flag = true;
                    break;
                }
            }
            return flag;
        }
        
        public final String toString() {
            return actionType.toString();
        }
    }
}
