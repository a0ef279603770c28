package org.zendedor.dweller.data;

import com.zendarix.logger.Logger;

/**
 * Names of the item kinds. The kind of an entity is the group byte it is read under
 * (EntityData.index); equipment slot types are item kinds too. A name is the suffix of the
 * translation key "ITEMCATEGORY_" + name.
 * <p>
 * The kinds, as Item and Equipment use them: 1 food, 2 potion, 3 scroll, 4 book, 8 missile
 * (ammunition, thrown weapon), 9 melee weapon, 10 ranged weapon, 11 shield, 12 to 16 worn armour
 * (12 helmet, 13 body armour), 17 gold, 19 spell, 20 trinket, 21 to 23 abilities (used after a
 * kill, after a damaging melee hit and after damage taken), 25 jewellery, 27 passive ability.
 * Any other kind is miscellaneous.
 */
public final class ItemCategory {

    /** Category name of each kind, indexed by kind. */
    private static final String[] NAMES = {
        "MISC", "FOOD", "POTION", "SCROLL", "BOOK", "MISC", "MISC", "MISC",
        "MISSILE", "MELEE", "RANGED", "SHIELD", "HELMET", "ARMOUR", "GLOVES", "BOOTS",
        "CLOAK", "GOLD", "MISC", "SPELL", "TRINKET", "ABILITY", "ABILITY", "ABILITY",
        "MISC", "JEWELLERY", "MISC", "ABILITY"
    };

    static {
        Logger.createLogger("ItemCategory");
    }

    private ItemCategory() {
    }

    /**
     * Returns the category name of an item kind, for example "MELEE" for kind 9. A kind past the
     * table is "MISC".
     *
     * @param kind Item kind, or equipment slot type
     * @return Name, to be appended to "ITEMCATEGORY_"
     */
    public static String getName(int kind) {
        return (kind >= 0 && kind < NAMES.length) ? NAMES[kind] : "MISC";
    }

    /**
     * Does an item kind belong to the category named by a tag? The tags are the category keys
     * "ITEMCATEGORY_MELEE", "ITEMCATEGORY_MISSILE", "ITEMCATEGORY_ARMOUR", "ITEMCATEGORY_MAGIC",
     * "ITEMCATEGORY_JEWELLERY", "ITEMCATEGORY_FOOD", "ITEMCATEGORY_MISC" and the ability keys
     * "ABILITYCATEGORY_OFFENSE", "ABILITYCATEGORY_DEFENSE", "ABILITYCATEGORY_PASSIVE". A tag that
     * names a single kind ("ITEMCATEGORY_" + getName(kind)) matches that kind.
     *
     * @param tag Category key
     * @param kind Item kind
     * @return result
     */
    public static boolean matches(String tag, int kind) {
        String name = getName(kind);
        if (tag.equals("ITEMCATEGORY_MELEE")) {
            return kind == 9;
        } else if (tag.equals("ITEMCATEGORY_MISSILE")) {
            return kind == 8 || kind == 10;
        } else if (tag.equals("ITEMCATEGORY_ARMOUR")) {
            return kind >= 11 && kind <= 16;
        } else if (tag.equals("ITEMCATEGORY_MAGIC")) {
            return kind == 3 || kind == 4 || kind == 19 || kind == 20;
        } else if (tag.equals("ITEMCATEGORY_JEWELLERY")) {
            return kind == 25;
        } else if (tag.equals("ITEMCATEGORY_FOOD")) {
            return kind == 1 || kind == 2;
        } else if (tag.equals("ITEMCATEGORY_MISC")) {
            return name.equals("MISC") || kind == 17;
        } else if (tag.equals("ABILITYCATEGORY_OFFENSE")) {
            return kind == 21 || kind == 22;
        } else if (tag.equals("ABILITYCATEGORY_DEFENSE")) {
            return kind == 23;
        } else if (tag.equals("ABILITYCATEGORY_PASSIVE")) {
            return kind == 27;
        }
        return tag.equals("ITEMCATEGORY_" + name);
    }
}
