/*
 * Maps an effect code to an effect name by position in a fixed name table.
 * EffectDataHandler.getByCode uses this to turn a numeric code into a name lookup.
 */
package org.zendedor.dweller.data;

import com.zendarix.logger.Logger;

public final class EffectDataConstants {
    private static final String NAMES[];    
    static {
        Logger.createLogger("EffectDataConstants");
        final String LEGACY_NAMES[] = {
            "INVENTORYONLY", "CLEANSABLE", "HEALING", "NOSPAM", "SUMMON", "NODESCRIPTION", "NOFAIL", "NORANDOM"
        };
        
        final String TRIGGER_NAMES[] = { "STARTATTARGET", "EXCLUDETARGET" };
        
        // A name's position is its code, so reordering or inserting entries changes what every
        // stored code means. For example, code 1 gives "FIRE" and code 4 gives "HEAL".
        NAMES = new String[]{
            "NONE", "FIRE", "SLOW", "POISON", "HEAL", "TELEPORT", "ENCHANT", "RECHARGE", "DRAIN",
            "DAMAGE", "CLONE", "CHARM", "MAPPING", "TRAIN", "SUMMONEVIL", "SUMMONRANDOMALLY", "DISEASE",
            "DISARM", "KNOCKBACK", "CUREPOISON", "STUN", "RECALL", "MUTATION", "MELEE", "DETECTMONSTERS",
            "SHAPESHIFT", "CANCELSHAPESHIFT", "FALLDOWN", "CREATERANDOMITEM", "CREATEBOOK", "TRIGGERMAP",
            "DART", "CLEANSE", "LEVITATE", "ENDLEVITATE", "SLEEP", "MAGICPOISON", "WAKE", 
            "SUMMON", "BANISH", "USEPORTAL", "TICKLE", "SUMMONALLY", "MISSILE", "ADDMOVEEFFECT", 
            "REMOVEMOVEEFFECT", "MERGESAMETYPE", "MERGEANYWEAKER", "DEPLETE", "ADDACTIONEFFECT", 
            "REMOVEACTIONEFFECT", "CREATEITEM", "EXTINGUISHFIRE", "CREATECELL", "MOVEDOWN", "MOVEUP", 
            "SILENCE"
        };
    }
        
    /**
     * An index outside the table throws ArrayIndexOutOfBoundsException.
     */
    public static String getName(int index) {
        return EffectDataConstants.NAMES[index];
    }
}
