package org.zendedor.dweller.data;

import com.zendarix.BitField;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.util.Rng;
import org.zendedor.dweller.util.StringUtils;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.shape.EffectTable;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Template for one entity type, read from a data stream. Stats are stored as a base value plus a
 * range used by the roll methods.
 */
public final class EntityData {
    public final String id;
    private String nameKey;
    private String descriptionKey;
    public final String symbol;
    public final byte minLevel;
    public final byte maxLevel;
    public EntityData[] variants;
    public short[] variantIds;
    public final short rarity;
    public final byte danger;
    public final byte light;
    public final short speed;
    private byte speedRange;
    /** Base attack (strength). */
    public final short statE;
    /** Range of the attack roll; for a player class also the attack growth rate. */
    public final byte statERange;
    /** Base defense (dexterity). */
    public final short statF;
    /** Range of the defense roll; for a player class also the defense growth rate. */
    public final byte statFRange;
    /** Base hit points (constitution). */
    public final short statG;
    /** Range of the hit points roll; for a player class also the hit points growth rate. */
    public final byte statGRange;
    /** Base magic (intelligence). */
    public final short statH;
    /** Range of the magic roll; for a player class also the magic growth rate. */
    public final byte statHRange;
    /** Base action speed (willpower). */
    public final short statI;
    /** Range of the action speed roll; for a player class also the speed growth rate. */
    public final byte statIRange;
    /** Base spell energy. */
    public final short statJ;
    /** Range of the spell energy roll; for a player class also the energy growth rate. */
    public final byte statJRange;
    public final short cost;
    /** Stack size of an item, and pack size of a monster. */
    public final byte stackSize;
    public final byte power;
    public final EffectTable effectTable;
    /** Sort key; items and monsters are sorted by it after loading. */
    public final byte priority;
    /** Tile index of the entity's icon, used in text markup such as {m:icon}. */
    public final int icon;
    public final short value;
    public final byte mass;
    public final BitField flags;
    public final String[] tags;
    private String[] nameParts;
    private String localisedName;
    public final int index;
    private static LogInstance log = Logger.createLogger("EntityData");
    public Effect[] effects;

    /**
     * Reads must stay in exactly this order to match the stream layout.
     */
    public EntityData(DataInputStream dis, byte index) throws IOException {
        this.index = index;
        this.id = dis.readUTF();
        this.nameKey = dis.readUTF();
        this.descriptionKey = dis.readUTF();
        this.symbol = dis.readUTF();
        this.minLevel = dis.readByte();
        this.maxLevel = dis.readByte();
        this.rarity = dis.readShort();
        this.danger = dis.readByte();
        this.light = dis.readByte();
        this.speed = dis.readShort();
        this.speedRange = dis.readByte();
        this.statE = dis.readShort();
        this.statERange = dis.readByte();
        this.statF = dis.readShort();
        this.statFRange = dis.readByte();
        this.statG = dis.readShort();
        this.statGRange = dis.readByte();
        this.statH = dis.readShort();
        this.statHRange = dis.readByte();
        this.statI = dis.readShort();
        this.statIRange = dis.readByte();
        this.statJ = dis.readShort();
        this.statJRange = dis.readByte();
        this.cost = dis.readShort();
        this.stackSize = dis.readByte();
        this.power = dis.readByte();
        this.effectTable = new EffectTable(dis);
        this.priority = dis.readByte();
        this.icon = dis.readChar();
        this.value = dis.readShort();
        this.mass = dis.readByte();
        this.flags = new BitField(dis);
        // Signed byte count, so a count above 127 reads negative and the allocation throws.
        this.tags = new String[dis.readByte()];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = dis.readUTF();
        }
        // Sets nameParts and localisedName; getNamePart, getLocalisedDescription and toString
        // depend on it.
        updateFromLocaliser();
        log.debug(new StringBuffer("EntityTemplate() ").append(this.nameKey).append(" ").append(tags).toString());
    }
    
    public final boolean isFlag16() {
        return this.flags.isSet(16);
    }
    
    public final boolean hasFlag(int flag) {
        return flags.isSet(flag);
    }
    
    /**
     * The EMPTY theme, or an entity with no tags, matches every theme.
     */
    public final boolean isTagged(Theme theme) {
        boolean flag = false;
        if (theme == Theme.EMPTY || tags.length == 0) {
            return true;
        }
        for (int i = 0; i < tags.length; i++) {
            if (tags[i].equals(theme.name)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
    
    public final String getNamePart(int index) {
        return nameParts[index];
    }
    
    /**
     * Returns a copy, so callers can change it without changing the template.
     */
    public final EffectTable getCellType() {
        return this.effectTable.copy();
    }
    
    /**
     * Returns the translated description key, which is stored in localisedName.
     */
    public final String getLocalisedDescription() {
        return localisedName;
    }
    
    public final int rollSpeed() {
        // For example, speed 100 with range 10 rolls a bell-shaped value between 90 and 110.
        return Rng.randomBell(speed - speedRange, speed + speedRange);
    }
    
    public final byte rollStatE() {
        // Bounds are computed as ints, so statE 10 with range 3 rolls between 7 and 13 as a byte.
        return Rng.randomByte(statE - statERange, statE + statERange);
    }
    
    public final byte rollStatF() {
        return Rng.randomByte(statF - statFRange, statF + statFRange);
    }
    
    public final byte rollStatG() {
        return Rng.randomByte(statG - statGRange, statG + statGRange);
    }
    
    public final byte rollStatH() {
        return Rng.randomByte(statH - statHRange, statH + statHRange);
    }
    
    public final byte rollStatI() {
        return Rng.randomByte(statI - statIRange, statI + statIRange);
    }
    
    public final byte rollStatJ() {
        return Rng.randomByte(statJ - statJRange, statJ + statJRange);
    }
    
    public final void updateFromLocaliser() {
        String name = Localiser.translate(nameKey);
        // A result equal to the key counts as a missing translation. It is logged, and the key
        // itself is still used.
        if (nameKey.equals(name)) {
            log.error(new StringBuffer("Unable to find translation for ").append(nameKey).toString());
        }
        // For example, "a|b" gives the parts "a" and "b". getNamePart with an index past the last
        // part throws.
        nameParts = StringUtils.split(name, '|');
        this.localisedName = Localiser.translate(descriptionKey);
        log.debug(new StringBuffer("updateFromLocaliser() ").append(descriptionKey).append(" = ").append(localisedName).toString());
    }
    
    public final String toString() {
        return new StringBuffer().append(nameParts[0]).append(" ").append(value).append(" ").append(flags).toString();
    }
}
