/*
 * Builds every binary data file the game loads and writes each one under the assets folder named
 * by the first argument. main calls one writer per file in a fixed order. writeEffects must run
 * first, because it fills effectNames, and the item power lists, entity effect tables and cell
 * actions all reject a name that is not yet in it. Each writer also records its English texts
 * through text, and writeLanguages runs last so that en.bin holds every key gathered on the way.
 * The writers stream their tables field by field through open, bits, strings and split, and check
 * stops the run at the first bad record.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the game's data files into the assets folder.
 *
 * Run from the project root:  java tools/WriteData.java src/main/assets
 *
 * Every file is written with DataOutputStream in the layout its reader in src/main/java expects
 * (big-endian, writeUTF strings). A BitField is one unsigned byte n (number of 32-bit words) and
 * then n ints; bit i is (word[i >> 5] >>> (i & 31)) & 1.
 *
 * Conventions this data set assumes (the readers leave them open):
 *
 * Effect record (effects.bin): UTF name, UTF descKey, byte code (EffectDataConstants index),
 *   short cost, short strength, byte frame (-1 none), UTF sound, BitField flags, Area.
 *   Effect flags 0..7 = INVENTORYONLY, CLEANSABLE, HEALING, NOSPAM, SUMMON, NODESCRIPTION, NOFAIL,
 *   NORANDOM; 8 = harmful, 9 = beneficial, 10 = utility (11..15 removal, storage, quaff,
 *   wielding, wearing: unused here).
 *   Area = UTF name, BitField flags (0 STARTATTARGET, 1 EXCLUDETARGET), then a byte for
 *   SELF/CONE/LINE/CHAIN, an int for CIRCLE, nothing for NONE/SINGLE/VISIBLE.
 *
 * Entity record (the fields EntityData now names): stackSize = stack size of an item, pack
 *   size of a monster; priority = sort key; icon = tile index (monsters.png for creatures, a
 *   creature's second frame is tile + 16; items.png for items). statE..statJ = strength (attack),
 *   dexterity (defense), constitution (hit points), intelligence (magic), wisdom (willpower),
 *   charisma (energy); for player classes their ranges are the growth rates of attack, defense,
 *   hit points, magic, energy, and speedRange that of speed. Items: value = price, mass = weight,
 *   power = charges when full, light = range, stats = bonuses. Creatures: cost = gold carried,
 *   value = experience. Flags as Entity, Item and Creature read them (listed at the tables).
 *
 * Item kinds (the group byte, as ItemCategory and Item read it): 1 food, 2 potion, 3 scroll,
 *   4 book, 5 key (misc), 6 misc, 8 missile, 9 melee weapon, 10 ranged weapon, 11 shield,
 *   12 helmet, 13 armour, 17 gold, 20 trinket (wand), 25 jewellery. Monsters are kind 30
 *   (hostile) and 29 (NPCs), player classes kind 28.
 *
 * Cell flags (as CellData reads them): 0 blocks movement, 1 solid (blocks sight), 2 doorway,
 *   3 stairs the autoplay bot takes (down only: a hero going down arrives on the stairs up), 5 drawn over the shroud tile, 6 exit (stairs down), 7 entrance (stairs up),
 *   11 locked. The group names the footstep sound, the note of a locked door the key item.
 *
 * World ints: rarity = monster stat, maxLevels = item stat (counts are stat * 1225 / 65536 / 100),
 *   minDepth/maxDepth = depth of the world.
 */
public class WriteData {

    /** Output folder, the assets root. */
    private static String root;

    /** English strings gathered from the data, written last into languages/en.bin. */
    private static Vector englishKeys = new Vector();
    /**
     * Maps each key to its first English text. A Hashtable keeps no order, so englishKeys holds
     * the same keys in the order text first saw them, and en.bin is written in that order.
     */
    private static Hashtable english = new Hashtable();

    /** Effect names in file order; items address effects by this position. */
    private static Vector effectNames = new Vector();

    /** The effect codes, copied from EffectDataConstants (the position is the code). */
    private static final String[] CODES = {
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

    /**
     * With no argument the files go to src/main/assets, relative to the working directory. That is
     * why the run line is given from the project root.
     */
    public static void main(String[] args) throws IOException {
        root = args.length > 0 ? args[0] : "src/main/assets";
        // mkdirs also creates root itself when it is missing. Every file is written directly into
        // root or into languages, so no other folder is needed.
        new File(root, "languages").mkdirs();

        // Must come first: it fills effectNames. effectIndex, effectTable and writeCells check
        // every effect name against that list, so running any of them earlier would throw on the
        // first name.
        writeEffects();
        // Needs effectNames for the item power lists and the action tables. It also records the
        // NAME and DESC texts of every item, monster and player class.
        writeEntities();
        // Quests name entity ids and world ids as plain strings. Nothing here checks those ids
        // against the entity or world tables.
        writeQuests();
        writeNames();
        // The cell actions name effects such as DAMAGE, MOVEDOWN and MOVEUP, so these cells also
        // depend on writeEffects having run.
        writeCells();
        writeThemes();
        // The worlds list the map files by name only. writeMapPieces writes those files
        // afterwards, and this order has no effect on the output.
        writeWorlds();
        writeMapPieces();
        // Last on purpose. en.bin can only hold the keys that the writers above have already
        // passed to text, so running this earlier would leave their texts out.
        writeLanguages();
        System.out.println("Data written to " + root);
    }

    // ---------------------------------------------------------------------------------------
    // effects.bin
    // ---------------------------------------------------------------------------------------

    private static void writeEffects() throws IOException {
        // Each row becomes one record, and the row's position becomes the effect's index in
        // effectNames. Item power lists store that index through effectIndex, so inserting a row
        // above POISON, SLOW or DRAIN would shift the numbers already stored for the melee weapons
        // and the wand.
        DataOutputStream o = open("effects.bin");
        // name, description, code, cost, strength, projectile frame (effects.png), sound,
        // flags, area, area size
        Object[][] effects = {
            { "HEAL", "Heals wounds.", "HEAL", 2, 10, -1, "spell.wav", new int[] { 2, 9 }, "SINGLE", 0 },
            { "POISON", "Poisons the target.", "POISON", 2, 3, 4, "", new int[] { 1, 8 }, "SINGLE", 0 },
            { "SLOW", "Slows the target down.", "SLOW", 3, 5, 4, "", new int[] { 1, 8 }, "SINGLE", 0 },
            { "DRAIN", "Drains the target's energy.", "DRAIN", 4, 4, 4, "", new int[] { 8 }, "SINGLE", 0 },
            { "FIREBOLT", "Hurls a bolt of fire.", "FIRE", 3, 8, 5, "spell.wav", new int[] { 8 }, "SINGLE", 0 },
            { "MELEE", "A blow in close combat.", "MELEE", 0, 0, -1, "", new int[] { 5, 8 }, "SINGLE", 0 },
            { "MISSILE", "A shot from afar.", "MISSILE", 0, 0, 6, "", new int[] { 5, 8 }, "SINGLE", 0 },
            { "DAMAGE", "Deals damage.", "DAMAGE", 0, 4, -1, "", new int[] { 7, 8 }, "SINGLE", 0 },
            { "TELEPORT", "Moves you elsewhere on the level.", "TELEPORT", 4, 0, -1, "spell.wav", new int[] { 10 }, "SELF", 0 },
            { "MAPPING", "Reveals the level around you.", "MAPPING", 3, 10, -1, "spell.wav", new int[] { 10 }, "SELF", 0 },
            { "CUREPOISON", "Cures poison.", "CUREPOISON", 1, 0, -1, "spell.wav", new int[] { 2, 9 }, "SINGLE", 0 },
            { "SLEEP", "Puts the target to sleep.", "SLEEP", 3, 5, 4, "spell.wav", new int[] { 8 }, "SINGLE", 0 },
            { "MOVEDOWN", "Leads down.", "MOVEDOWN", 0, 0, -1, "", new int[] { 5, 6, 7 }, "NONE", 0 },
            { "MOVEUP", "Leads up.", "MOVEUP", 0, 0, -1, "", new int[] { 5, 6, 7 }, "NONE", 0 },
            // Potions act on the one who drinks them: no target to aim at.
            { "DRINKHEAL", "Heals the drinker.", "HEAL", 2, 10, -1, "spell.wav", new int[] { 2, 9 }, "SELF", 0 },
            { "DRINKCURE", "Cures the drinker of poison.", "CUREPOISON", 1, 0, -1, "spell.wav", new int[] { 2, 9 }, "SELF", 0 },
        };
        // The record count goes first as a four-byte int. The records follow in row order.
        o.writeInt(effects.length);
        for (int i = 0; i < effects.length; i++) {
            Object[] e = effects[i];
            String name = (String) e[0];
            // The description key is built from the name: FIREBOLT gives EFFECT_FIREBOLT_DESC. The
            // English text is recorded under that key at the end of the loop.
            String descKey = "EFFECT_" + name + "_DESC";
            o.writeUTF(name);
            o.writeUTF(descKey);
            // The code is the position of the code name in CODES: HEAL gives 4 and MELEE gives 23.
            // DRINKHEAL and HEAL both write code 4 and differ only in their area. An unknown code
            // name throws.
            o.writeByte(code((String) e[2]));
            // Cost and strength are written as shorts. Only the low 16 bits are kept.
            o.writeShort(((Integer) e[3]).intValue());
            o.writeShort(((Integer) e[4]).intValue());
            // A frame of -1 goes out as the byte 0xFF. A signed readByte reads it back as -1,
            // which the header defines as no frame.
            o.writeByte(((Integer) e[5]).intValue());
            o.writeUTF((String) e[6]);
            // Effect flags become a BitField. HEAL's { 2, 9 } writes a count byte of 1 and then
            // one int with bits 2 and 9 set, that is 4 + 512 = 516.
            bits(o, (int[]) e[7]);
            String area = (String) e[8];
            // The area name is written as it stands. The next lines decide, from this name, which
            // size field follows.
            o.writeUTF(area);
            // The area flags are always written empty: a single zero byte with no words.
            // STARTATTARGET and EXCLUDETARGET are never set by this table.
            bits(o, new int[0]);
            // The size field depends on the shape. SELF, CONE, LINE and CHAIN take column 9 as a
            // byte and CIRCLE takes it as an int. NONE, SINGLE and VISIBLE write nothing, so the
            // reader must branch on the name in the same way.
            if (area.equals("SELF") || area.equals("CONE") || area.equals("LINE") || area.equals("CHAIN")) {
                o.writeByte(((Integer) e[9]).intValue());
            } else if (area.equals("CIRCLE")) {
                o.writeInt(((Integer) e[9]).intValue());
            }
            // Names are appended in file order, so indexOf(name) equals the record position. That
            // is the index that effectIndex hands out later.
            effectNames.addElement(name);
            // The English description lands under the key that the record above points to.
            text(descKey, (String) e[1]);
        }
        o.close();
    }

    // ---------------------------------------------------------------------------------------
    // items.bin, monsters.bin, players.bin
    // ---------------------------------------------------------------------------------------

    /** One entity template; the fields follow the EntityData record. */
    static class Ent {
        /**
         * symbol defaults to the empty string, and entity writes it as an empty UTF string. Only
         * the goblin and the two player classes set one, and both values, goblin and human, have a
         * names.bin entry.
         */
        String id, name, desc, symbol = "";
        /**
         * maxLevel defaults to 127, the largest value a signed byte holds. entity checks that it
         * stays below 128.
         */
        int tile, minLevel = 1, maxLevel = 127, rarity = 10, danger = 0, light = 0, speed = 100, speedRange = 0;
        /**
         * The six base stats in the order strength, dexterity, constitution, intelligence, wisdom,
         * charisma. The header gives their game meaning.
         */
        int[] stats = { 0, 0, 0, 0, 0, 0 };
        /**
         * One range per stat, in the same order. For player classes these are the growth rates set
         * through growth.
         */
        int[] ranges = { 0, 0, 0, 0, 0, 0 };
        /**
         * cost and value both default to 1. price sets both for an item, while gold and xp set one
         * each for a creature.
         */
        int cost = 1, value = 1, pack = 1, power = 0, priority = 10, mass = 1;
        /**
         * Each element is a String[2] of the action label and its comma-separated effect names, in
         * the order of the on calls. effectTable writes them in that order.
         */
        Vector actions = new Vector();
        /**
         * Bit numbers, not masks. bits turns them into words.
         */
        int[] flags = new int[0];
        /**
         * No template here calls tags, so every record writes a zero tag count.
         */
        String[] tags = new String[0];
        /**
         * Only writeCreatures writes refs. A ref on an item template would be kept here but never
         * written.
         */
        String[] refs = new String[0];

        /** name is "singular|plural|with article". */
        Ent(String id, int tile, String name, String desc) {
            // name is split and checked for exactly three parts only when entity writes the
            // record, not here.
            this.id = id;
            this.tile = tile;
            this.name = name;
            this.desc = desc;
        }
        /**
         * Each setter returns this so that a template reads as one chained expression.
         */
        Ent levels(int min, int max) { minLevel = min; maxLevel = max; return this; }
        /**
         * Written as a short. Quest items use 0, as do the three NPCs.
         */
        Ent rarity(int r) { rarity = r; return this; }
        /** Price of an item: both cost and value. */
        Ent price(int p) { cost = p; value = p; return this; }
        /** Gold a creature carries (cost). */
        Ent gold(int g) { cost = g; return this; }
        /** Experience a creature is worth, or starts with (value). */
        Ent xp(int v) { value = v; return this; }
        /**
         * pack is written as a byte and checked below 128. Arrows use 12 and gold uses 5.
         */
        Ent pack(int p) { pack = p; return this; }
        /**
         * Written as a byte. Only the wand sets it, to 5.
         */
        Ent power(int p) { power = p; return this; }
        /**
         * Written as a byte. Gold sets 0.
         */
        Ent mass(int m) { mass = m; return this; }
        /**
         * Written as a short. No template changes the default of 100.
         */
        Ent speed(int s) { speed = s; return this; }
        /** Range of the speed roll; for a player class the speed growth rate. */
        Ent speedRange(int r) { speedRange = r; return this; }
        /**
         * Written as a byte. The monsters use 1 to 3.
         */
        Ent danger(int d) { danger = d; return this; }
        /**
         * Written as a byte. The header reads it as range in cells for items; the player classes
         * use 3.
         */
        Ent light(int l) { light = l; return this; }
        /**
         * Sort key, written as a byte and checked below 128.
         */
        Ent priority(int p) { priority = p; return this; }
        /**
         * Written as a UTF string and never checked against names.bin.
         */
        Ent symbol(String s) { symbol = s; return this; }
        /**
         * Replaces the whole array, so all six values must be given each time.
         */
        Ent stats(int str, int dex, int con, int intel, int wis, int cha) {
            stats = new int[] { str, dex, con, intel, wis, cha };
            return this;
        }
        /**
         * Fills ranges. entity writes each range as a byte right after its stat.
         */
        Ent growth(int str, int dex, int con, int intel, int wis, int cha) {
            ranges = new int[] { str, dex, con, intel, wis, cha };
            return this;
        }
        /** An action and the names of the effects it applies, comma separated. */
        Ent on(String action, String effects) { actions.addElement(new String[] { action, effects }); return this; }
        /**
         * Replaces any earlier flags. A second call does not add to the first.
         */
        Ent flags(int[] f) { flags = f; return this; }
        /**
         * Tags are written as a byte count and then UTF strings.
         */
        Ent tags(String[] t) { tags = t; return this; }
        /** Carried or stocked items, each "itemId:count". */
        Ent refs(String[] r) { refs = r; return this; }
    }

    /**
     * Item groups hold the kind, then effect names for the group's powers, then the templates.
     * Monster and player groups hold only the kind and the templates. All three files share the
     * record layout that entity writes, and creatures add their refs after it.
     */
    private static void writeEntities() throws IOException {
        // Item flags: 16 unique, 31 stackable, 35 two-handed, 39 heavy, 42 (on the ammo) too close to
        // shoot at distance 1, 49 works by charges, 54 not sellable, 56 enchantable, 57 randomizable.
        // power = charges when full, light = range in cells, stats = bonuses.
        Object[][] itemGroups = {
            { 1, new String[] {}, new Ent[] {
                new Ent("bread", 0, "loaf of bread|loaves of bread|a loaf of bread", "A day-old loaf. Eating it restores a little health.")
                    .on("EAT", "HEAL").price(4).flags(new int[] { 31 }).priority(20),
                new Ent("apple", 1, "apple|apples|an apple", "A crisp red apple. It also cures poison.")
                    .on("EAT", "HEAL,CUREPOISON").price(2).flags(new int[] { 31 }).priority(21),
            } },
            { 2, new String[] {}, new Ent[] {
                new Ent("potion_heal", 2, "healing potion|healing potions|a healing potion", "A red draught that closes wounds.")
                    .on("USE", "DRINKHEAL").price(20).flags(new int[] { 31 }).priority(30),
                new Ent("potion_cure", 3, "antidote|antidotes|an antidote", "A bitter green draught that cures poison.")
                    .on("USE", "DRINKCURE").price(15).flags(new int[] { 31 }).priority(31),
            } },
            { 3, new String[] {}, new Ent[] {
                new Ent("scroll_teleport", 4, "scroll of teleport|scrolls of teleport|a scroll of teleport", "Reading it moves you elsewhere on the level.")
                    .on("USE", "TELEPORT").price(30).flags(new int[] { 31 }).priority(40),
                new Ent("scroll_mapping", 5, "scroll of mapping|scrolls of mapping|a scroll of mapping", "Reading it reveals the level around you.")
                    .on("USE", "MAPPING").price(30).flags(new int[] { 31 }).priority(41),
            } },
            { 4, new String[] {}, new Ent[] {
                new Ent("book_fire", 6, "book of fire|books of fire|a book of fire", "A scorched tome that teaches the firebolt spell.")
                    .on("USE", "FIREBOLT").price(80).mass(2).light(6).priority(45),
            } },
            { 5, new String[] {}, new Ent[] {
                new Ent("iron_key", 7, "iron key|iron keys|an iron key", "A heavy key. It opens locked doors.")
                    .price(5).rarity(2).flags(new int[] { 31 }).priority(50),
            } },
            { 6, new String[] {}, new Ent[] {
                new Ent("ruby", 8, "ruby|rubies|a ruby", "A polished red gem. Merchants pay well for it.")
                    .price(60).rarity(3).flags(new int[] { 31 }).priority(60),
                new Ent("locket", 9, "old locket|old lockets|an old locket", "A tarnished locket the elder lost in the dungeon.")
                    .price(10).rarity(0).flags(new int[] { 16, 54 }).priority(61),
                new Ent("parcel", 10, "sealed parcel|sealed parcels|a sealed parcel", "A parcel for the merchant, sealed with wax.")
                    .price(1).rarity(0).flags(new int[] { 16, 54 }).priority(62),
            } },
            { 8, new String[] {}, new Ent[] {
                new Ent("arrows", 11, "arrow|arrows|an arrow", "Fletched arrows for a bow.")
                    .on("MISSILE", "MISSILE").stats(2, 0, 0, 0, 0, 0).price(1).pack(12).light(6).flags(new int[] { 31, 42 }).priority(70),
            } },
            { 9, new String[] { "POISON", "SLOW", "DRAIN" }, new Ent[] {
                new Ent("dagger", 12, "dagger|daggers|a dagger", "A short, sharp blade.")
                    .on("MELEE", "MELEE").stats(2, 1, 0, 0, 0, 0).price(10).mass(1).flags(new int[] { 56, 57 }).priority(80),
                new Ent("sword", 13, "sword|swords|a sword", "A straight steel sword.")
                    .on("MELEE", "MELEE").stats(4, 1, 0, 0, 0, 0).price(40).mass(2).flags(new int[] { 56, 57 }).priority(81),
                new Ent("axe", 14, "battle axe|battle axes|a battle axe", "A heavy two-handed axe that can break doors.")
                    .on("MELEE", "MELEE").stats(6, 0, 0, 0, 0, 0).price(60).mass(3).flags(new int[] { 35, 39, 56, 57 }).rarity(5).priority(82),
            } },
            { 10, new String[] {}, new Ent[] {
                new Ent("short_bow", 15, "short bow|short bows|a short bow", "A bow of yew. It needs arrows.")
                    .on("MISSILE", "MISSILE").stats(2, 2, 0, 0, 0, 0).price(35).mass(2).light(6).flags(new int[] { 35, 42, 56 }).priority(90),
            } },
            { 11, new String[] {}, new Ent[] {
                new Ent("buckler", 16, "buckler|bucklers|a buckler", "A small round shield.")
                    .stats(0, 10, 0, 0, 0, 0).price(20).mass(2).flags(new int[] { 56 }).priority(100),
            } },
            { 12, new String[] {}, new Ent[] {
                new Ent("leather_cap", 18, "leather cap|leather caps|a leather cap", "A padded leather cap.")
                    .stats(0, 1, 0, 0, 0, 0).price(10).mass(1).flags(new int[] { 56 }).priority(110),
            } },
            { 13, new String[] {}, new Ent[] {
                new Ent("leather_armour", 17, "leather armour|leather armours|a leather armour", "A jerkin of boiled leather.")
                    .stats(0, 3, 0, 0, 0, 0).price(30).mass(3).flags(new int[] { 56 }).priority(120),
            } },
            { 17, new String[] {}, new Ent[] {
                new Ent("gold", 21, "gold coin|gold coins|a gold coin", "Coins of yellow gold.")
                    .price(1).pack(5).mass(0).flags(new int[] { 31, 37 }).rarity(20).priority(0),
            } },
            { 20, new String[] { "POISON", "SLOW" }, new Ent[] {
                new Ent("wand_fire", 22, "wand of fire|wands of fire|a wand of fire", "A charred wand. Each charge hurls a firebolt.")
                    .on("USE", "FIREBOLT").price(100).power(5).light(6).rarity(3).flags(new int[] { 49, 57 }).priority(126),
            } },
            { 25, new String[] {}, new Ent[] {
                new Ent("ring_protection", 19, "ring of protection|rings of protection|a ring of protection", "A silver ring that wards off blows.")
                    .stats(0, 2, 0, 2, 0, 0).price(70).rarity(3).priority(122),
                new Ent("amulet_life", 20, "amulet of life|amulets of life|an amulet of life", "A warm amber amulet that strengthens its wearer.")
                    .stats(0, 0, 4, 0, 0, 0).price(90).rarity(2).priority(124),
            } },
        };

        // Creature flags: 0 NPC (bumping opens its menu), 2 player, 4 hostile, 5 uses weapons,
        // 7 blessed (casts spells, reads books, sells spells), 9 opens doors and picks locks,
        // 11 stationary, 14 trader, 23 uses abilities. gold = gold carried, xp = experience it
        // is worth (a player class starts with it), pack = pack size.
        Object[][] monsterGroups = {
            { 30, new Ent[] {
                new Ent("rat", 2, "giant rat|giant rats|a giant rat", "A rat the size of a dog.")
                    .on("MELEE", "MELEE").flags(new int[] { 4 }).stats(2, 1, 4, 1, 4, 1).levels(1, 127).rarity(20).pack(2).gold(0).xp(5).danger(1).priority(10),
                new Ent("bat", 3, "cave bat|cave bats|a cave bat", "A fluttering bat whose bite brings sleep.")
                    .on("MELEE", "MELEE").on("SPELL", "SLEEP").flags(new int[] { 4, 7 }).stats(1, 2, 3, 3, 6, 6).levels(1, 127).rarity(10).gold(0).xp(6).danger(1).priority(11),
                new Ent("goblin", 4, "goblin|goblins|a goblin", "A sneering goblin with a rusty dagger.")
                    .on("MELEE", "MELEE").flags(new int[] { 4, 5, 9 }).stats(3, 2, 6, 2, 4, 2).levels(1, 127).rarity(12).gold(5).xp(10).danger(2)
                    .refs(new String[] { "dagger:1" }).symbol("goblin").priority(12),
                new Ent("skeleton", 5, "skeleton|skeletons|a skeleton", "Old bones that will not rest. Its touch drains life.")
                    .on("MELEE", "MELEE,DRAIN").flags(new int[] { 4 }).stats(4, 3, 8, 1, 4, 1).levels(2, 127).rarity(8).gold(3).xp(15).danger(3).priority(13),
            } },
            { 29, new Ent[] {
                new Ent("merchant", 6, "merchant|merchants|the merchant", "A travelling merchant who buys and sells.")
                    .flags(new int[] { 0, 11, 14 }).stats(3, 3, 20, 3, 4, 5).rarity(0).gold(0).xp(0)
                    .refs(new String[] { "potion_heal:3", "potion_cure:2", "bread:3", "arrows:2", "dagger:1", "buckler:1", "iron_key:1" }).priority(20),
                new Ent("priest", 7, "priest|priests|the priest", "A blessed priest who teaches spells for gold.")
                    .on("SPELL", "HEAL,CUREPOISON,MAPPING").flags(new int[] { 0, 7, 11 }).stats(2, 3, 20, 8, 4, 20).rarity(0).gold(0).xp(0).priority(21),
                new Ent("elder", 8, "village elder|village elders|the village elder", "The elder of the village above. He has tasks for the brave.")
                    .flags(new int[] { 0, 11 }).stats(2, 3, 20, 6, 4, 6).rarity(0).gold(0).xp(0).priority(22),
            } },
        };

        // Player classes; the stat ranges are the growth rates (see the top of this file).
        Object[][] playerGroups = {
            { 28, new Ent[] {
                new Ent("warrior", 0, "warrior|warriors|a warrior", "A sturdy fighter, at home with sword and shield.")
                    .on("MELEE", "MELEE").flags(new int[] { 2, 5, 9, 23 })
                    .stats(5, 3, 20, 2, 4, 4).growth(3, 2, 3, 1, 1, 1).speedRange(1).light(3).symbol("human").gold(0).xp(0)
                    .refs(new String[] { "sword:1", "buckler:1", "leather_armour:1", "potion_heal:2", "bread:2", "gold:4" }),
                new Ent("mage", 1, "mage|mages|a mage", "A scholar of fire who reads spell books.")
                    .on("MELEE", "MELEE").on("SPELL", "FIREBOLT").flags(new int[] { 2, 5, 7, 9 })
                    .stats(3, 2, 14, 6, 4, 12).growth(1, 2, 1, 3, 3, 1).speedRange(1).light(3).symbol("human").gold(0).xp(0)
                    .refs(new String[] { "dagger:1", "wand_fire:1", "book_fire:1", "potion_heal:3", "apple:2", "gold:4" }),
            } },
        };

        // total counts every template across the three files: 23 items plus 7 monsters and NPCs
        // plus 2 classes gives 32. Kind 30 passes check only while total is at least 31, so
        // removing two templates would stop the run.
        int total = count(itemGroups, 2) + count(monsterGroups, 1) + count(playerGroups, 1);

        DataOutputStream o = open("items.bin");
        // Items file header: a short template count (23), then a byte group count (15).
        o.writeShort(count(itemGroups, 2));
        o.writeByte(itemGroups.length);
        for (int g = 0; g < itemGroups.length; g++) {
            // Columns 0, 1 and 2 of an item group are kind, power names and templates.
            int kind = ((Integer) itemGroups[g][0]).intValue();
            check(kind < total, "kind " + kind + " not below the entity total " + total);
            String[] powers = (String[]) itemGroups[g][1];
            Ent[] entries = (Ent[]) itemGroups[g][2];
            // The kind byte opens each group, before its powers and its entries.
            o.writeByte(kind);
            // The powers are written as effect indices, not names. The melee group writes a count
            // of 3 and then 1, 2, 3 for POISON, SLOW and DRAIN.
            o.writeByte(powers.length);
            for (int i = 0; i < powers.length; i++) {
                o.writeByte(effectIndex(powers[i]));
            }
            // A byte count of templates, then the records themselves with no refs.
            o.writeByte(entries.length);
            for (int i = 0; i < entries.length; i++) {
                entity(o, entries[i]);
            }
        }
        o.close();

        // Both creature files get the same kind check against the same entity total as the items.
        writeCreatures("monsters.bin", monsterGroups, total);
        writeCreatures("players.bin", playerGroups, total);
    }

    /**
     * Same group layout as items.bin but without a powers list. Each record is followed by its
     * refs.
     */
    private static void writeCreatures(String file, Object[][] groups, int total) throws IOException {
        DataOutputStream o = open(file);
        // Column 1 holds the templates here: 7 for monsters.bin and 2 for players.bin.
        o.writeShort(count(groups, 1));
        o.writeByte(groups.length);
        for (int g = 0; g < groups.length; g++) {
            int kind = ((Integer) groups[g][0]).intValue();
            check(kind < total, "kind " + kind + " not below the entity total " + total);
            Ent[] entries = (Ent[]) groups[g][1];
            o.writeByte(kind);
            o.writeByte(entries.length);
            for (int i = 0; i < entries.length; i++) {
                entity(o, entries[i]);
                // Refs are written as a byte count, then per ref a UTF item id and a short count.
                // The goblin writes 1, "dagger", 1. The item id is not checked against items.bin.
                o.writeByte(entries[i].refs.length);
                for (int r = 0; r < entries[i].refs.length; r++) {
                    // Each ref must have the form id:count. A ref without the colon leaves ref[1]
                    // missing and throws, and a non-numeric count throws NumberFormatException.
                    String[] ref = split(entries[i].refs[r], ':');
                    o.writeUTF(ref[0]);
                    o.writeShort(Integer.parseInt(ref[1]));
                }
            }
        }
        o.close();
    }

    /** One EntityData record, in the order EntityData(DataInputStream, byte) reads it. */
    private static void entity(DataOutputStream o, Ent e) throws IOException {
        // The key is the upper-cased id, so potion_heal gives POTION_HEAL_NAME and
        // POTION_HEAL_DESC.
        String key = e.id.toUpperCase();
        // The three parts are singular, plural and with article. A name with two bars passes this
        // check; one with one or three bars stops the run.
        check(split(e.name, '|').length == 3, e.id + ": the name needs three parts");
        // These four fields are checked against their limits before any byte of the record is
        // written. A failing template therefore leaves the file cut off after the previous record.
        check(e.priority < 128 && e.pack < 128 && e.maxLevel < 128 && e.tile < 64, e.id + ": a byte field is out of range");
        // The id is written first, then the two text keys. Their English texts are recorded at the
        // end, under the same keys.
        o.writeUTF(e.id);
        o.writeUTF(key + "_NAME");
        o.writeUTF(key + "_DESC");
        o.writeUTF(e.symbol);
        o.writeByte(e.minLevel);
        o.writeByte(e.maxLevel);
        // rarity is the only level-related field written as a short. minLevel and maxLevel take
        // one byte each.
        o.writeShort(e.rarity);
        o.writeByte(e.danger);
        o.writeByte(e.light);
        o.writeShort(e.speed);
        o.writeByte(e.speedRange);
        // Stats and ranges are written as interleaved pairs: a short stat, then its byte range.
        // The warrior writes (5,3), (3,2), (20,3), (2,1), (4,1), (4,1).
        for (int i = 0; i < 6; i++) {
            o.writeShort(e.stats[i]);
            o.writeByte(e.ranges[i]);
        }
        // cost is the price of an item, or the gold a creature carries.
        o.writeShort(e.cost);
        o.writeByte(e.pack);
        o.writeByte(e.power);
        // The effect table sits between power and priority. Actions store effect names, not
        // indices, unlike the item power lists.
        effectTable(o, e.actions);
        o.writeByte(e.priority);
        // writeChar writes the tile as two bytes, big-endian.
        o.writeChar(e.tile);
        // value is the price of an item, or the experience of a creature.
        o.writeShort(e.value);
        o.writeByte(e.mass);
        // The axe's flags { 35, 39, 56, 57 } all fall in word 1. bits writes a count of 2, then a
        // zero word 0, then word 1 with bits 3, 7, 24 and 25 set.
        bits(o, e.flags);
        // Always zero here, because no template sets tags.
        o.writeByte(e.tags.length);
        for (int i = 0; i < e.tags.length; i++) {
            o.writeUTF(e.tags[i]);
        }
        // The texts are recorded after the record is written. A duplicate id keeps the first
        // template's name and description through text.
        text(key + "_NAME", e.name);
        text(key + "_DESC", e.desc);
    }

    /** EffectTable: byte nActions, then per action UTF label, byte n, n UTF effect names. */
    private static void effectTable(DataOutputStream o, Vector actions) throws IOException {
        // Actions keep the order of the on calls. The bat writes 2 actions: MELEE with MELEE, then
        // SPELL with SLEEP.
        o.writeByte(actions.size());
        for (int i = 0; i < actions.size(); i++) {
            String[] a = (String[]) actions.elementAt(i);
            // An empty effect string gives zero names, because split returns no parts for it.
            String[] names = split(a[1], ',');
            o.writeUTF(a[0]);
            o.writeByte(names.length);
            for (int n = 0; n < names.length; n++) {
                // Each effect name must already be in effectNames. This is the reason writeEffects
                // runs before writeEntities.
                check(effectNames.contains(names[n]), "unknown effect " + names[n]);
                o.writeUTF(names[n]);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // quests.bin
    // ---------------------------------------------------------------------------------------

    private static void writeQuests() throws IOException {
        // name, title, briefing, kind, giver, hand-in entity ("" completes at once), goal,
        // goal entity or world, required count, rewards "itemId:count", completion effect, xp,
        // next quest, flags (1 ends game, 2 no abandon, 4 from start)
        Object[][] quests = {
            { "Q_RATS", "Rat trouble", "Giant rats have come up from below. Kill three of them and come back to me.",
              1, "elder", "elder", "KILL", "rat", 3, new String[] { "potion_heal:2" }, "", 20, "", 0 },
            { "Q_LOCKET", "The lost locket", "I lost my old locket somewhere on this level. Find it and bring it to me.",
              1, "elder", "elder", "LOOT", "locket", 1, new String[] { "gold:30", "ring_protection:1" }, "HEAL", 30, "", 0 },
            { "Q_PARCEL", "A parcel for the merchant", "Someone dropped a sealed parcel meant for the merchant. Find it and deliver it to him.",
              1, "elder", "merchant", "DELIVER", "parcel", 1, new String[] { "scroll_mapping:1" }, "", 25, "", 0 },
            { "Q_DEPTHS", "Into the depths", "Find the stairs and go down to the third level of the dungeon.",
              1, "elder", "", "GOTODEPTH", "L3", 1, new String[] { "potion_heal:1" }, "", 50, "", 5 },
        };
        // The quest count goes first as a four-byte int.
        DataOutputStream o = open("quests.bin");
        o.writeInt(quests.length);
        for (int i = 0; i < quests.length; i++) {
            Object[] q = quests[i];
            // The text key drops the first two characters of the name: Q_LOCKET gives
            // QUEST_LOCKET. Every name therefore needs that two-character prefix.
            String key = "QUEST_" + ((String) q[0]).substring(2);
            o.writeUTF((String) q[0]);
            // The reader takes the short title first (QuestData.briefing: screen titles, menu
            // entries), then the long text (QuestData.summary: the details' description).
            o.writeUTF(key + "_TITLE");
            o.writeUTF(key + "_BRIEFING");
            // The quest kind, a byte. Every quest here uses 1.
            o.writeByte(((Integer) q[3]).intValue());
            // Giver and hand-in entity ids. Q_DEPTHS writes an empty hand-in id, which the table
            // marks as completing at once.
            o.writeUTF((String) q[4]);
            o.writeUTF((String) q[5]);
            // The goal type (KILL, LOOT, DELIVER, GOTODEPTH), then the entity id or world id it
            // points at. Q_DEPTHS points at world L3.
            o.writeUTF((String) q[6]);
            o.writeUTF((String) q[7]);
            // The required count, as a short: Q_RATS needs 3 kills.
            o.writeShort(((Integer) q[8]).intValue());
            // Rewards are written as a byte count, then a UTF item id and a short count for each.
            // Q_LOCKET writes 2, then gold 30 and ring_protection 1.
            String[] steps = (String[]) q[9];
            o.writeByte(steps.length);
            for (int s = 0; s < steps.length; s++) {
                String[] step = split(steps[s], ':');
                o.writeUTF(step[0]);
                o.writeShort(Integer.parseInt(step[1]));
            }
            // The completion effect name is written raw. Q_LOCKET names HEAL, and nothing checks
            // the name against effectNames here.
            o.writeUTF((String) q[10]);
            // Experience awarded, as a short: Q_LOCKET gives 30.
            o.writeShort(((Integer) q[11]).intValue());
            o.writeUTF((String) q[12]);
            // The flag byte sums the flags in the table's key. Q_DEPTHS writes 5, which is 1 (ends
            // the game) plus 4 (given from the start).
            o.writeByte(((Integer) q[13]).intValue());
            // Both texts are recorded under the keys written above, so the reader finds the title
            // and the briefing in en.bin.
            text(key + "_TITLE", (String) q[1]);
            text(key + "_BRIEFING", (String) q[2]);
        }
        o.close();
    }

    // ---------------------------------------------------------------------------------------
    // names.bin
    // ---------------------------------------------------------------------------------------

    private static void writeNames() throws IOException {
        // symbol, template: word lists separated by '|', the pattern last
        String[][] names = {
            { "human", "Al,Bran,Cor,Dun,El,Fen|ric,win,mund,ald,an|(0)(1)" },
            { "goblin", "Grub,Snag,Zog,Nik|nik,gut,rot|(0)(1)" },
        };
        // A byte count, then one symbol and one template per row. Entities refer to the templates
        // through their symbol field.
        DataOutputStream o = open("names.bin");
        o.writeByte(names.length);
        for (int i = 0; i < names.length; i++) {
            o.writeUTF(names[i][0]);
            // The template is written as one string. The reader splits the word lists and the
            // pattern at its bars.
            o.writeUTF(names[i][1]);
        }
        o.close();
    }

    // ---------------------------------------------------------------------------------------
    // cells.bin
    // ---------------------------------------------------------------------------------------

    private static void writeCells() throws IOException {
        // id, name, group (footstep sound), ascii, colour seen, colour known (ColorPalette), tile seen, known,
        // found (world.png), cost, flags, actions { action, effects, target cell, message, hint },
        // note (for locked doors: the key item)
        Object[][] cells = {
            { "WALL", "stone wall", "", '#', 3, 1, 0, 0, 0, 0, new int[] { 0, 1 }, new String[][] {}, "" },
            { "FLOOR", "stone floor", "footstep.wav", '.', 10, 14, 1, 1, 1, 1, new int[] {}, new String[][] {}, "" },
            { "DOOR", "closed door", "", '+', 10, 14, 2, 2, 2, 1, new int[] { 0, 1, 2, 5 }, new String[][] {
                { "OPEN", "", "DOOR_OPEN", "You open the door.", "Bump into it to open it." } }, "" },
            { "DOOR_OPEN", "open door", "footstep.wav", '\'', 10, 14, 3, 3, 3, 1, new int[] { 2, 5 }, new String[][] {
                { "CLOSE", "", "DOOR", "You close the door.", "" } }, "" },
            { "DOOR_LOCKED", "locked door", "", '+', 8, 14, 4, 4, 4, 1, new int[] { 0, 1, 2, 5, 11 }, new String[][] {
                { "UNLOCK", "", "DOOR_OPEN", "You unlock the door.", "It needs a key." },
                { "PICKLOCK", "", "DOOR", "You pick the lock.", "" },
                { "MELEE", "", "DOOR_OPEN", "The door breaks open.", "" } }, "iron_key" },
            { "TRAP", "spike trap", "footstep.wav", '^', 5, 14, 5, 5, 5, 1, new int[] { 5 }, new String[][] {
                { "TRIGGER", "DAMAGE", "", "Spikes shoot up from the floor!", "A trap. Step around it." },
                { "DISARM", "", "FLOOR", "You disarm the trap.", "" } }, "" },
            { "STAIRS_DOWN", "staircase down", "footstep.wav", '>', 4, 3, 6, 6, 6, 1, new int[] { 3, 5, 6 }, new String[][] {
                { "USE", "MOVEDOWN", "", "You go down the stairs.", "Stairs lead down." } }, "" },
            { "STAIRS_UP", "staircase up", "footstep.wav", '<', 4, 3, 7, 7, 7, 1, new int[] { 5, 7 }, new String[][] {
                { "USE", "MOVEUP", "", "You climb the stairs.", "Stairs lead up." } }, "" },
            // Laid over the floor (8) and in the way (0), with no action of its own: pushed.
            { "BOULDER", "boulder", "", '0', 6, 14, 8, 8, 8, 1, new int[] { 0, 8 }, new String[][] {}, "" },
        };
        // map-piece character, cell id
        Object[][] codes = {
            { '#', "WALL" }, { 'W', "WALL" }, { ' ', "WALL" }, { '.', "FLOOR" }, { 'F', "FLOOR" },
            { 'D', "DOOR" }, { 'O', "DOOR_OPEN" }, { 'L', "DOOR_LOCKED" }, { '^', "TRAP" },
            { 'B', "BOULDER" },
        };
        // The ids defined so far. The map-character table below may only name cells from this
        // list.
        Vector ids = new Vector();
        DataOutputStream o = open("cells.bin");
        // The cell count goes first as a four-byte int, and the map-character table follows after
        // the last cell.
        o.writeInt(cells.length);
        for (int i = 0; i < cells.length; i++) {
            Object[] c = cells[i];
            String id = (String) c[0];
            ids.addElement(id);
            // The cell's name text is stored under CELL_<id> itself, without the _NAME suffix that
            // entities use.
            String key = "CELL_" + id;
            o.writeUTF(id);
            o.writeUTF(key);
            // The group is a footstep sound file or an empty string. Walls and doors write an
            // empty string.
            o.writeUTF((String) c[2]);
            o.writeChar(((Character) c[3]).charValue());
            // The seen and known colours are ColorPalette indices, one byte each.
            o.writeByte(((Integer) c[4]).intValue());
            o.writeByte(((Integer) c[5]).intValue());
            // The seen, known and found tile indices into world.png, as shorts.
            o.writeShort(((Integer) c[6]).intValue());
            o.writeShort(((Integer) c[7]).intValue());
            o.writeShort(((Integer) c[8]).intValue());
            // A constant zero byte goes between the tile indices and the cost. No table column
            // feeds it.
            o.writeByte(0);
            o.writeByte(((Integer) c[9]).intValue());
            // DOOR's flags { 0, 1, 2, 5 } give a count byte of 1 and one word worth 1 + 2 + 4 + 32
            // = 39.
            bits(o, (int[]) c[10]);
            // Each action writes its label, its effect names, the target cell id, a message key
            // and a hint key. The count comes first as a byte.
            String[][] actions = (String[][]) c[11];
            o.writeByte(actions.length);
            for (int a = 0; a < actions.length; a++) {
                // An empty effect column gives zero names, so the count byte is 0 and no names
                // follow.
                String[] effects = split(actions[a][1], ',');
                o.writeUTF(actions[a][0]);
                o.writeByte(effects.length);
                for (int n = 0; n < effects.length; n++) {
                    // Cell effects face the same check as entity effects. TRAP's DAMAGE and the
                    // stairs' MOVEDOWN and MOVEUP must be effect rows.
                    check(effectNames.contains(effects[n]), "unknown effect " + effects[n]);
                    o.writeUTF(effects[n]);
                }
                // The target cell id is written raw, with an empty string for none. It is not
                // checked against ids, so it may name a cell defined further down.
                o.writeUTF(actions[a][2]);
                // The message key joins the cell key and the action label: DOOR's OPEN action
                // gives CELL_DOOR_OPEN_MSG. An empty message writes an empty string and records no
                // text.
                o.writeUTF(textOrEmpty(key + "_" + actions[a][0] + "_MSG", actions[a][3]));
                // Hints follow the same rule. DOOR_OPEN's CLOSE action has no hint, so an empty
                // string is written.
                o.writeUTF(textOrEmpty(key + "_" + actions[a][0] + "_HINT", actions[a][4]));
            }
            // The note is written raw. For DOOR_LOCKED it is the key item iron_key, and for every
            // other cell it is empty.
            o.writeUTF((String) c[12]);
            text(key, (String) c[1]);
        }
        // The map-character table follows the last cell: an int count, then per code one byte and
        // one cell id. ' ' and 'W' both map to WALL.
        o.writeInt(codes.length);
        for (int i = 0; i < codes.length; i++) {
            // Only cells written above are allowed, which is why this table comes after the cell
            // loop.
            check(ids.contains(codes[i][1]), "unknown cell " + codes[i][1]);
            // writeByte keeps the low eight bits of the character. Every code here is ASCII.
            o.writeByte(((Character) codes[i][0]).charValue());
            o.writeUTF((String) codes[i][1]);
        }
        o.close();
    }

    // ---------------------------------------------------------------------------------------
    // themes.bin
    // ---------------------------------------------------------------------------------------

    private static void writeThemes() throws IOException {
        // name (matched against entity tags), wall, floor, door, music asset
        String[][] themes = {
            { "DUNGEON", "WALL", "FLOOR", "DOOR", "dungeon.mp3" },
        };
        // A byte count, then five UTF strings per theme in the column order of the table.
        DataOutputStream o = open("themes.bin");
        o.writeByte(themes.length);
        for (int i = 0; i < themes.length; i++) {
            // All five fields are plain strings. The wall, floor and door ids are not checked
            // against the cell table.
            for (int f = 0; f < 5; f++) {
                o.writeUTF(themes[i][f]);
            }
        }
        o.close();
    }

    // ---------------------------------------------------------------------------------------
    // world.bin
    // ---------------------------------------------------------------------------------------

    private static void writeWorlds() throws IOException {
        // name, description, theme, map-piece files, child worlds (one level down), depth,
        // flags (1 always lit, 2 no monsters arrive by the stairs)
        Object[][] worlds = {
            { "L1", "The cellars under the village", "DUNGEON", new String[] { "level1.map" }, new String[] { "L2" }, 1, 1 },
            { "L2", "The old mine", "DUNGEON", new String[] { "level2.map" }, new String[] { "L3" }, 2, 0 },
            { "L3", "The deep halls", "DUNGEON", new String[] { "level2.map" }, new String[] {}, 3, 0 },
        };
        // A leading zero byte comes before the world count. No table column feeds it.
        DataOutputStream o = open("world.bin");
        o.writeByte(0);
        // The world count, as a short.
        o.writeShort(worlds.length);
        for (int i = 0; i < worlds.length; i++) {
            Object[] w = worlds[i];
            // The description key: L1 gives WORLD_L1_DESC.
            String key = "WORLD_" + w[0] + "_DESC";
            o.writeUTF((String) w[0]);
            o.writeUTF(key);
            // The theme name is written raw and must match a name in themes.bin. Here every world
            // uses DUNGEON.
            o.writeUTF((String) w[2]);
            // The map-piece files, then the child worlds. L3 writes an empty child list, which
            // makes it the bottom of the chain L1, L2, L3.
            strings(o, (String[]) w[3]);
            strings(o, (String[]) w[4]);
            // By the header's formula, 16100 * 1225 / 65536 gives 300 in integer division, and 300
            // / 100 gives 3.
            o.writeInt(16100);          // rarity: monster stat, 3 groups
            strings(o, new String[0]);  // entry features
            strings(o, new String[0]);  // exit features
            // The same formula gives 21500 * 1225 / 65536 = 401 and 401 / 100 = 4.
            o.writeInt(21500);          // maxLevels: item stat, 4 groups
            strings(o, new String[0]);  // decorations
            o.writeUTF("STAIRS_UP");    // entry tile: written in the child as the way up
            o.writeUTF("STAIRS_DOWN");  // exit tile: written in the parent as the way down
            // The depth is written twice, as minimum and maximum, so each world sits at exactly
            // one depth.
            o.writeInt(((Integer) w[5]).intValue());
            o.writeInt(((Integer) w[5]).intValue());
            // The flag byte. L1 writes 1 (always lit), and L2 and L3 write 0.
            o.writeByte(((Integer) w[6]).intValue());
            text(key, (String) w[1]);
        }
        o.close();
    }

    // ---------------------------------------------------------------------------------------
    // map pieces
    // ---------------------------------------------------------------------------------------

    /*
     * Legend: '#' wall, '.' floor, 'D' closed door, 'O' open door, 'L' locked door, '^' trap, 'B' boulder,
     * 'm' monster, 'M' deeper monster, '$' item, '?' floor/monster/item, '!' monster/item,
     * digits: the piece's entity templates. The player starts near the middle (14..20).
     */
    private static final String[] LEVEL1 = {
        "###################################",
        "#.......#.........#.........#.....#",
        "#...m...#....$....#....m....#..$..#",
        "#.......D.........D.........D.....#",
        "#.......#.........#.........#..3..#",
        "####D#######D#########D######.....#",
        "#.........#.............#...#..m..#",
        "#....0....#.............#...###D###",
        "#.........#.............#.........#",
        "#....1....O.............D....^....#",
        "#.........#.............#.........#",
        "#....2....#.............#####L#####",
        "#.........#.............#.........#",
        "######O####.............#....4....#",
        "#.........#.............#..$...$..#",
        "#....^....D.............#.........#",
        "#.........#.............###########",
        "#..m......#.............#.........#",
        "#.........#.............D....m....#",
        "#######D###.............#.........#",
        "#.........#.............#.........#",
        "#..?......#......m......#....?....#",
        "#.........#.............#.........#",
        "#.........D.............#####D#####",
        "#..$......#.............#.........#",
        "#.........###D#######D###.........#",
        "####D######.....#.........^.......#",
        "#.........#.....#.........#.......#",
        "#....m....#..$..#....m....#...m...#",
        "#.........D.....#.........D.......#",
        "#.........#.....D.........#.......#",
        "#....?....#.....#.........#...$...#",
        "#.........#..m..#.....!...#.......#",
        "#.........#.....#.........#.......#",
        "###################################",
    };

    /**
     * Worlds L2 and L3 both list level2.map, so this one layout serves depth 2 and depth 3. It
     * uses 'M' for deeper monsters and 'B' for the boulder, which the character table maps to the
     * BOULDER cell.
     */
    private static final String[] LEVEL2 = {
        "###################################",
        "#......#...........#......#.......#",
        "#..m...#....m......#..$...#...M...#",
        "#......O...........D......D.......#",
        "#......#...........#......#.......#",
        "##D#######.....#####......###D#####",
        "#.........#.....#.........#.......#",
        "#....?....#.....#....!....#...?...#",
        "#.........D.....D.........#.......#",
        "#.........#.....#.........#.......#",
        "#####D#####.....#####D#####.......#",
        "#.........#...............#.......#",
        "#..m......#.........^.....D...m...#",
        "#.........#...............#.......#",
        "#.........D...............#########",
        "#.$.......#.....B.........#.......#",
        "#.........#...............L...0...#",
        "#######D###...............#..$.$..#",
        "#.........#...............#.......#",
        "#.....^...#...............#########",
        "#...m.....#.........?.....#.......#",
        "#.........D...............D...!...#",
        "#.........#...............#.......#",
        "####D######...............#.......#",
        "#.........#####D#######D###...m...#",
        "#.........#.......#.......#.......#",
        "#...M.....#...m...#..$....###D#####",
        "#.........#.......#.......#.......#",
        "#.........D.......D.......D...?...#",
        "#.........#.......#.......#.......#",
        "#.....$...#...!...#...m...#.......#",
        "#.........#.......#.......#...M...#",
        "#.........#.......#.......#.......#",
        "#.........#.......#.......#.......#",
        "###################################",
    };

    /**
     * LEVEL1 uses the digits 0 to 4 against a list of five templates. LEVEL2 uses only 0 against a
     * list of one.
     */
    private static void writeMapPieces() throws IOException {
        // One full-size room per file: weight 1, attributes 6 (locked room, never rotated).
        writePiece("level1.map", LEVEL1, new String[] { "merchant", "priest", "elder", "iron_key", "ruby" });
        // level2.map is written once even though two worlds name it.
        writePiece("level2.map", LEVEL2, new String[] { "amulet_life" });
    }

    /**
     * Writes one piece. Its size, weight and attribute bytes are constants, and only the rows and
     * the template list vary per file.
     */
    private static void writePiece(String file, String[] rows, String[] templates) throws IOException {
        // Only the row count is checked here. The width of each row is checked inside the loop, so
        // a short row stops the run partway through the file.
        check(rows.length == 35, file + ": 35 rows needed");
        DataOutputStream o = open(file);
        // The size 35 by 35 is written twice: here and again right before the grid. Both pairs are
        // constants, so a piece of another size needs all four bytes and both checks changed
        // together.
        o.writeByte(35);
        o.writeByte(35);
        // A weight of 1 as a short and attributes of 6 as a byte, as the comment in writeMapPieces
        // gives them.
        o.writeShort(1);
        o.writeByte(6);
        // The templates, as a byte count and UTF ids.
        strings(o, templates);
        o.writeByte(35);
        o.writeByte(35);
        // The grid is written row by row, one byte per character, with no separators. The reader
        // must know the width from the size bytes.
        for (int y = 0; y < 35; y++) {
            check(rows[y].length() == 35, file + ": row " + y + " is not 35 wide");
            for (int x = 0; x < 35; x++) {
                o.writeByte(rows[y].charAt(x));
            }
        }
        o.close();
    }

    // ---------------------------------------------------------------------------------------
    // languages/XX.bin
    // ---------------------------------------------------------------------------------------

    /** English texts for the keys the code looks up; @0, @1 ... are the arguments. */
    private static final String[][] ENGLISH = {
        { "INIT_LOADING_GAME", "Loading game..." },
        { "INIT_LOADING_EFFECTS", "Loading effects..." },
        { "INIT_LOADING_MONSTERS", "Loading monsters and items..." },
        { "INIT_LOADING_QUESTS", "Loading quests..." },
        { "INIT_LOADING_NAMES", "Loading names..." },
        { "INIT_LOADING_WORLD", "Loading the world..." },
        { "INIT_LOADING_INITIALIZINGUI", "Preparing the screens..." },
        { "INIT_LOADING_KEYBINDINGS", "Loading key bindings..." },
        { "INIT_PRESSANYKEY", "Press any key" },
        { "INIT_TOTD", "Bump into a door to open it.|Merchants buy what you find.|The priest teaches spells for gold.|Going down the stairs lets you pray for healing." },
        { "STORY1", "Long ago, the village stood above quiet cellars." },
        { "STORY2", "Then the miners dug too deep." },
        { "STORY3", "Something stirred in the dark below." },
        { "STORY4", "Rats, bats and worse crept up the old stairs." },
        { "STORY5", "The villagers sealed the doors." },
        { "STORY6", "But the elder has not given up." },
        { "STORY7", "He is looking for someone brave." },
        { "STORY8", "Someone like you." },
        { "STORY9", "Dweller" },
        { "TITLE_SELECTCHARACTER", "Choose your hero" },
        { "TITLE_SELECTGAMEMODE", "Choose the level mode" },
        { "GAMEMODE_PERSISTENTLEVELS", "Persistent levels" },
        { "GAMEMODE_RANDOMLEVELS", "Random levels" },
        { "TITLE_ABILITIES", "Abilities" },
        { "TITLE_ABOUT", "About" },
        { "TITLE_CHARACTER", "Character" },
        { "TITLE_COMMANDS", "Commands" },
        { "TITLE_EQUIPMENT", "Equipment" },
        { "TITLE_INVENTORY", "Inventory" },
        { "TITLE_KILLTRACKER", "Kills" },
        { "TITLE_QUESTS", "Quests" },
        { "TITLE_SELECTSTAT", "Choose a stat to increase" },
        { "TITLE_SETTINGS", "Settings" },
        { "TEXT_ABOUT", "Dweller @0\nA small dungeon adventure." },
        { "TEXT_NONE", "None" },
        { "TEXT_THANKS", "Thank you for playing!" },
        { "MENU_ABANDON", "Abandon" },
        { "MENU_ABANDONGAMEQUESTION", "Abandon the current game?" },
        { "MENU_ABOUTANDCREDITS", "About and credits" },
        { "MENU_ACCEPT", "Accept" },
        { "MENU_ACTIVATE", "Activate" },
        { "MENU_ADDTOQUICKSLOT", "Add to quick slot" },
        { "MENU_BACK", "Back" },
        { "MENU_BUY", "Buy" },
        { "MENU_BUYALL", "Buy all" },
        { "MENU_BUYFROM", "Buy" },
        { "MENU_BUYMAX", "Buy as many as you can" },
        { "MENU_BUYONE", "Buy one" },
        { "MENU_BYE", "Bye" },
        { "MENU_CLOSE", "Close" },
        { "MENU_DEBUGTOOLS", "Debug tools" },
        { "MENU_DECLINE", "Decline" },
        { "MENU_DEFAULTKEYS", "Restore default keys" },
        { "MENU_DEFINEKEYS", "Define keys" },
        { "MENU_DONATE", "Donate" },
        { "MENU_DPADPOSITION", "D-pad position" },
        { "MENU_DPADSCALE", "D-pad size" },
        { "MENU_DROP", "Drop" },
        { "MENU_DROPALL", "Drop all" },
        { "MENU_DROPONE", "Drop one" },
        { "MENU_EQUIPMENT", "Equipment" },
        { "MENU_EXAMINE", "Examine" },
        { "MENU_EXIT", "Exit" },
        { "MENU_HIDEDPADINLANDSCAPEMODE", "Hide d-pad in landscape" },
        { "MENU_HIDEHELPPOPUPS", "Hide help popups" },
        { "MENU_HIDEMESSAGELOG", "Hide message log" },
        { "MENU_DISABLEFULLSCREENMODE", "Disable full screen" },
        { "MENU_ENABLEFULLSCREENMODE", "Enable full screen" },
        { "MENU_DISABLEMOREPROMPTS", "Disable more prompts" },
        { "MENU_ENABLEMOREPROMPTS", "Enable more prompts" },
        { "MENU_DISABLETAPTOMOVE", "Tap to move: off" },
        { "MENU_ENABLETAPTOMOVE", "Tap to move: on" },
        { "MENU_DISABLETAPTOMOVEWITHDPAD", "Tap to move with d-pad: off" },
        { "MENU_ENABLETAPTOMOVEWITHDPAD", "Tap to move with d-pad: on" },
        { "MENU_HIDEMINIMAPRECTANGLE", "Hide minimap frame" },
        { "MENU_SHOWMINIMAPRECTANGLE", "Show minimap frame" },
        { "MENU_HISTORY", "Message history" },
        { "MENU_INVENTORY", "Inventory" },
        { "MENU_LANGUAGE", "Language" },
        { "MENU_MAPZOOMLEVEL", "Map zoom" },
        { "MENU_MUSICOFF", "Music off" },
        { "MENU_MUSICON", "Music on" },
        { "MENU_NEWGAME", "New game" },
        { "MENU_NO", "No" },
        { "MENU_NOMONEY", "You cannot afford it." },
        { "MENU_PUTINBACKPACK", "Put in backpack" },
        { "MENU_QUESTHANDIN", "Hand in quest" },
        { "MENU_QUESTPICKUP", "Quest" },
        { "MENU_QUESTS", "Quests" },
        { "MENU_QUITGAME", "Quit" },
        { "MENU_REMOVE", "Remove" },
        { "MENU_REMOVEFROMQUICKSLOT", "Remove from quick slot" },
        { "MENU_RUMOURS", "Rumours" },
        { "MENU_SELECT", "Select" },
        { "MENU_SELL", "Sell" },
        { "MENU_SELLALL", "Sell all" },
        { "MENU_SELLALLBUTONE", "Sell all but one" },
        { "MENU_SELLONE", "Sell one" },
        { "MENU_SELL_ONE", "Sell one" },
        { "MENU_SELL_ALL", "Sell all" },
        { "MENU_SELL_ALL_BUT_ONE", "Sell all but one" },
        { "MENU_SELLTO", "Sell" },
        { "MENU_SENDGAME", "Send bug report" },
        { "MENU_SETTINGS", "Settings" },
        { "MENU_SHARECHARDUMP", "Share character dump" },
        { "MENU_SHOWCHARDUMP", "Show character dump" },
        { "MENU_SHOWCOMMANDS", "Show commands" },
        { "MENU_SHOWDPADINLANDSCAPEMODE", "Show d-pad in landscape" },
        { "MENU_SHOWHELPPOPUPS", "Show help popups" },
        { "MENU_SHOWMESSAGELOG", "Show message log" },
        { "MENU_SOUNDOFF", "Sound off" },
        { "MENU_SOUNDON", "Sound on" },
        { "MENU_TOGGLEMINIMAP", "Toggle minimap" },
        { "MENU_USE", "Use" },
        { "MENU_USEALL", "Use all" },
        { "MENU_USELARGETILES", "Use large tiles" },
        { "MENU_USENORMALTILES", "Use normal tiles" },
        { "MENU_USEUNTILFULLHEALTH", "Use until full health" },
        { "MENU_YES", "Yes" },
        { "CMD_BACK", "Back" },
        { "CMD_MOVE_DOWNLEFT", "Move down-left" },
        { "CMD_MOVE_DOWN", "Move down" },
        { "CMD_MOVE_DOWNRIGHT", "Move down-right" },
        { "CMD_MOVE_LEFT", "Move left" },
        { "CMD_MOVE_CENTER", "Wait / act" },
        { "CMD_MOVE_RIGHT", "Move right" },
        { "CMD_MOVE_UPLEFT", "Move up-left" },
        { "CMD_MOVE_UP", "Move up" },
        { "CMD_MOVE_UPRIGHT", "Move up-right" },
        { "CMD_QUESTS", "Quests" },
        { "CMD_COMPLETEDQUESTS", "Completed quests" },
        { "CMD_ABANDONQUEST", "Abandon quest" },
        { "CMD_INVENTORY", "Inventory" },
        { "CMD_QUICKSLOTS", "Quick slots" },
        { "CMD_EQUIPMENT", "Equipment" },
        { "CMD_MENU", "Menu" },
        { "CMD_EXIT", "Exit" },
        { "CMD_CHARACTER", "Character" },
        { "CMD_OK", "OK" },
        { "CMD_KILLS", "Kills" },
        { "QUICK_MENU", "Equipment" },
        { "CMD_SHOWMESSAGES", "Messages" },
        { "CMD_SETTINGS", "Settings" },
        { "CMD_QUIT", "Quit" },
        { "CMD_SENDGAME", "Send bug report" },
        { "CMD_SHOWCHARDUMP", "Show character dump" },
        { "CMD_SENDCHARDUMP", "Share character dump" },
        { "CMD_SHOWSENDGAMEMENU", "Bug report" },
        { "CMD_DONATE", "Donate" },
        { "CMD_ABOUT", "About" },
        { "CMD_DEBUG", "Debug" },
        { "CMD_CLOSE", "Close" },
        { "CMD_NEWGAME", "New game" },
        { "CMD_USE", "Use" },
        { "CMD_BUYONE", "Buy one" },
        { "CMD_DROPONE", "Drop one" },
        { "CMD_REMOVE", "Remove" },
        { "CMD_MINIMAP", "Minimap" },
        { "CMD_CYCLETARGET", "Next target" },
        { "CMD_TARGETWITHMISSILE", "Shoot" },
        { "CMD_TARGETWITHTRINKET", "Use trinket" },
        { "CMD_TARGETWITHSPELL", "Cast spell" },
        { "CMD_LOOK", "Look" },
        { "CMD_QUICKSLOT1", "Quick slot 1" },
        { "CMD_QUICKSLOT2", "Quick slot 2" },
        { "CMD_QUICKSLOT3", "Quick slot 3" },
        { "CMD_QUICKSLOT4", "Quick slot 4" },
        { "CMD_QUICKSLOT5", "Quick slot 5" },
        { "CMD_QUICKSLOT6", "Quick slot 6" },
        { "CMD_QUICKSLOT7", "Quick slot 7" },
        { "CMD_QUICKSLOT8", "Quick slot 8" },
        { "CMD_QUICKSLOT9", "Quick slot 9" },
        { "CMD_QUICKSLOT10", "Quick slot 10" },
        { "CMD_SHOWQUICKSLOTS", "Show quick slots" },
        { "CMD_USEQUICKSLOT", "Use quick slot" },
        { "ITEMCATEGORY_ALL", "All" },
        { "ITEMCATEGORY_EQUIPPED", "Equipped" },
        { "ITEMCATEGORY_UNEQUIPPED", "Not equipped" },
        { "ITEMCATEGORY_MELEE", "Melee weapons" },
        { "ITEMCATEGORY_MISSILE", "Missile weapons" },
        { "ITEMCATEGORY_ARMOUR", "Armour" },
        { "ITEMCATEGORY_MAGIC", "Magic" },
        { "ITEMCATEGORY_JEWELLERY", "Jewellery" },
        { "ITEMCATEGORY_FOOD", "Food" },
        { "ITEMCATEGORY_MISC", "Miscellaneous" },
        { "ITEMCATEGORY_POTION", "Potions" },
        { "ITEMCATEGORY_SCROLL", "Scrolls" },
        { "ITEMCATEGORY_BOOK", "Books" },
        { "ITEMCATEGORY_RANGED", "Ranged weapon" },
        { "ITEMCATEGORY_SHIELD", "Shield" },
        { "ITEMCATEGORY_HELMET", "Helmet" },
        { "ITEMCATEGORY_GLOVES", "Gloves" },
        { "ITEMCATEGORY_BOOTS", "Boots" },
        { "ITEMCATEGORY_CLOAK", "Cloak" },
        { "ITEMCATEGORY_GOLD", "Gold" },
        { "ITEMCATEGORY_SPELL", "Spell" },
        { "ITEMCATEGORY_TRINKET", "Trinket" },
        { "ITEMCATEGORY_ABILITY", "Ability" },
        { "ABILITYCATEGORY_OFFENSE", "Offense" },
        { "ABILITYCATEGORY_DEFENSE", "Defense" },
        { "ABILITYCATEGORY_PASSIVE", "Passive" },
        { "ACTIONSPEED_VERYSLOW", "very slow" },
        { "ACTIONSPEED_SLOW", "slow" },
        { "ACTIONSPEED_AVERAGE", "average" },
        { "ACTIONSPEED_FAST", "fast" },
        { "ACTIONSPEED_VERYFAST", "very fast" },
        { "ACTION_ALLY_ATTACK", "@0 attacks @1." },
        { "ACTION_ALLY_CASTSPELL_NOTARGET", "@0 casts @1." },
        { "ACTION_ALLY_CASTSPELL_SELF", "@0 casts @1 on itself." },
        { "ACTION_ALLY_CASTSPELL_TARGET", "@0 casts @1 at @2." },
        { "ACTION_ALLY_CASTSPELL_YOU", "@0 casts @1 at @2." },
        { "ACTION_BUY_INVENTORYFULL", "You have no room for @0." },
        { "ACTION_BUY_NOTENOUGHMONEY", "You cannot afford @0." },
        { "ACTION_CLOSE", "Close" },
        { "ACTION_DISARM", "Disarm" },
        { "ACTION_EQUIP", "You equip @0." },
        { "ACTION_EQUIP_BAD_COMBINATION", "You cannot use @0 together with @1." },
        { "ACTION_EQUIP_CHANGE_ABILITY", "You will now use @0." },
        { "ACTION_EQUIP_SHIELD_REMOVED", "You take off @0." },
        { "ACTION_INSPECT", "Inspect" },
        { "ACTION_MISSILE_OUTOFRANGE", "@0 is out of range." },
        { "ACTION_MISSILE_TOOCLOSE", "@0 is too close to shoot." },
        { "ACTION_MOVE", "Move" },
        { "ACTION_MOVE_BLOCKING", "@0 is in the way." },
        { "ACTION_MOVE_FAILED", "You cannot move there." },
        { "ACTION_MOVE_NODIAGONALPUSH", "You cannot push @0 diagonally." },
        { "ACTION_MOVE_SWAP", "You swap places with @0." },
        { "ACTION_OPEN", "Open" },
        { "ACTION_PICKUP", "You pick up @0." },
        { "ACTION_PICKUP_MANY", "You pick up @1 @0." },
        { "ACTION_PICKUP_NOTHING", "There is nothing here to pick up." },
        { "ACTION_PICKUP_UNIQUE", "You pick up @0 (@1)." },
        { "ACTION_REMOVE", "You take off @0." },
        { "ACTION_REMOVE_UNIQUE", "You cannot take off @0." },
        { "ACTION_TARGET", "Target" },
        { "ACTION_UNLOCK_FAILED", "You need @0 to open it." },
        { "ACTION_UNLOCK_SUCCESS", "You unlock the @0." },
        { "ACTION_USE_COMESTIBLE", "You eat @0." },
        { "ACTION_USE_FAILED", "You cannot use @0." },
        { "ACTION_USE_NOCHARGES", "@0 has no charges left." },
        { "ACTION_USE_NOTONFRIENDLY", "You will not use that on a friend." },
        { "ACTION_USE_NOTONSELF", "You cannot use that on yourself." },
        { "ACTIVE", "Active" },
        { "ALIGNMENT_CHARMED", "charmed" },
        { "ALIGNMENT_FRIENDLY", "friendly" },
        { "ALIGNMENT_HOSTILE", "hostile" },
        { "ALIGNMENT_NEUTRAL", "neutral" },
        { "ATTACK", "Attack" },
        { "ATTACKSPEED", "Attack speed" },
        { "ATTACK_INCREASED", "Your attack rises to @0." },
        { "BASH_FAILED", "You fail to break the @0." },
        { "BASH_FAILED_NOHEAVYWEAPON", "You need a heavy weapon to break the @0." },
        { "BASH_SUCCESS", "You break the @0." },
        { "BLOCKCHANCE", "Block chance" },
        { "CARRYING", "Carrying" },
        { "CASTCOST", "Cost" },
        { "CASTSPELL_BACKFIRES", "The spell backfires!" },
        { "CASTSPELL_FIZZLES", "The spell fizzles." },
        { "CASTSPELL_INVALIDTARGET", "You cannot cast @0 on @1." },
        { "CASTSPELL_NOTENOUGHENERGY", "You do not have enough energy." },
        { "CASTSPELL_TARGETED", "@0 casts a spell at you." },
        { "CHARGES", "Charges" },
        { "CHEATER", "Cheater" },
        { "CLOSE_BLOCKED", "Something is in the way." },
        { "CLOSE_NOTHING", "There is nothing to close." },
        { "COMPAREDTO", "Compared to @0" },
        { "DAMAGE", "Damage" },
        { "DEFENSE", "Defense" },
        { "DEFENSE_INCREASED", "Your defense rises to @0." },
        { "DEPTH", "Depth" },
        { "DESC_AREAOFEFFECT", "It affects an area" },
        { "DESC_ARTIFACT", "@0 is an artifact" },
        { "DESC_ATTACKBOOST", "It improves attack" },
        { "DESC_DEFENSEBOOST", "It improves defense" },
        { "DESC_ENERGYBOOST", "It improves energy" },
        { "DESC_FLYING", "It flies." },
        { "DESC_HIGHQUALITY", "@0 is of high quality" },
        { "DESC_HPBOOST", "It improves health" },
        { "DESC_ITEMEFFECT_FRIENDLY", "It helps with a strength of @0" },
        { "DESC_ITEMEFFECT_NEUTRAL", "It has a strength of @0" },
        { "DESC_ITEMEFFECT_OFFENSIVE", "It harms with a strength of @0" },
        { "DESC_ITEM_IMMUNETODISARM", "It cannot be knocked away" },
        { "DESC_ITEM_IMMUNETOFIRE", "It protects from fire" },
        { "DESC_ITEM_IMMUNETOLIFEDRAIN", "It protects from draining" },
        { "DESC_ITEM_IMMUNETOSLOWING", "It protects from slowing" },
        { "DESC_ITEM_POISONIMMUNITY", "It protects from poison" },
        { "DESC_LIGHTSOURCE", "It gives light" },
        { "DESC_LOWQUALITY", "@0 is of low quality" },
        { "DESC_MAGICBOOST", "It improves magic" },
        { "DESC_MAGICRESISTANCE", "It resists magic" },
        { "DESC_NORMALQUALITY", "@0 is of normal quality" },
        { "DESC_SPEEDBOOST", "It improves speed" },
        { "DESC_TWOHANDED", "It needs both hands" },
        { "DESC_UNENCHANTABLE", "It cannot be enchanted" },
        { "DESC_UNUSABLE", "You cannot use it" },
        { "DESC_USEONLYFULLYCHARGED", "It can only be used when fully charged" },
        { "DROP_FLOORFULL", "There is no room here." },
        { "DROP_ITEM_LOST", "@0 is lost in the @1." },
        { "DROP_OK_MANY", "You drop @0 @1." },
        { "DROP_OK_SINGLE", "You drop @0." },
        // Names of the effects creatures cast and NPCs sell as spells (beside EFFECT_<id>_DESC).
        { "EFFECT_CUREPOISON_NAME", "cure poison" },
        { "EFFECT_FIREBOLT_NAME", "firebolt" },
        { "EFFECT_HEAL_NAME", "heal" },
        { "EFFECT_MAPPING_NAME", "mapping" },
        { "EFFECT_SLEEP_NAME", "sleep" },
        { "EFFECT_IDLE_NOTICE_OBSERVER", "@0 notices you." },
        { "EFFECT_MELEE_MISS_ATTACKER", "You miss @0." },
        { "EFFECT_MELEE_MISS_TARGET", "@0 misses you." },
        { "EFFECT_MUTATE_BAD_ATTACK", "You feel weaker." },
        { "EFFECT_MUTATE_BAD_DEFENSE", "You feel exposed." },
        { "EFFECT_MUTATE_BAD_ENERGY", "You feel drained." },
        { "EFFECT_MUTATE_BAD_MAGIC", "You feel dull." },
        { "EFFECT_MUTATE_BAD_SPEED", "You feel slow." },
        { "EFFECT_MUTATE_GOOD_ATTACK", "You feel stronger." },
        { "EFFECT_MUTATE_GOOD_DEFENSE", "You feel tougher." },
        { "EFFECT_MUTATE_GOOD_ENERGY", "You feel full of energy." },
        { "EFFECT_MUTATE_GOOD_HP", "You feel healthier (+@0)." },
        { "EFFECT_MUTATE_GOOD_MAGIC", "You feel wiser." },
        { "EFFECT_MUTATE_GOOD_SPEED", "You feel quicker (+@0)." },
        { "EFFECT_SILENCE_SILENCED", "You cannot speak!" },
        { "EFFECT_SILENCE_UNSILENCED", "You can speak again." },
        { "EFFECT_SLEEP_FALLASLEEP", "You fall asleep." },
        { "EFFECT_SLEEP_WAKEUP", "You wake up." },
        { "EFFECT_SLEEP_WAKEUP_OBSERVER", "@0 wakes up." },
        { "ENERGY_INCREASED", "Your energy rises to @0." },
        { "EQUIPPED", "Equipped" },
        { "GAME OVER", "GAME OVER" },
        { "GAMEOVER_CHEATER", "You cheated." },
        { "GAME_LOADED", "Game loaded." },
        { "GAME_SAVED", "Game saved." },
        { "GOLD", "Gold" },
        { "GOLD_SHORT", "g" },
        { "HITPOINTS", "Hit points" },
        { "HP_INCREASED", "Your hit points rise to @0." },
        { "INCREASE_ATTACK", "Attack @0" },
        { "INCREASE_DEFENSE", "Defense @0" },
        { "INCREASE_ENERGY", "Energy @0" },
        { "INCREASE_HITPOINTS", "Hit points @0" },
        { "INCREASE_MAGIC", "Magic @0" },
        { "INCREASE_SPEED", "Speed @0" },
        { "INQUICKSLOT", "In quick slot" },
        { "INVENTORY_FULL", "Your pack is full." },
        { "KEY_LOCKED", "It is locked." },
        { "LEVEL", "Level" },
        { "MAGIC", "Magic" },
        { "MAGICRESISTANCE", "Magic resistance" },
        { "MAGIC_INCREASED", "Your magic rises to @0." },
        { "MANA", "Energy" },
        { "MAP_MOVEDOWN", "You go down to level @0 of @1." },
        { "MAP_MOVEDOWN_PRAY", "You pray, and feel refreshed." },
        { "MAP_MOVEDOWN_TOOWEAKTOPRAY", "You are too weak to pray." },
        { "MAP_MOVEUP", "You climb up to level @0 of @1." },
        { "MAP_TELEPORTDOWN", "You are pulled down. The deepest level is @0." },
        { "MAP_TELEPORTUP", "You are pulled up to the first level." },
        { "MAXRANGE", "Range" },
        { "MESSAGE_QUICKSLOTS", "Quick slots" },
        { "MOREPROMPT", "(more)" },
        { "MOVEMENTCOST", "movement cost @0" },
        { "PICKLOCK_FAILED", "You fail to pick the lock." },
        { "PICKLOCK_NOSKILL", "You do not know how to pick locks." },
        { "PICKLOCK_SUCCESS", "You pick the lock." },
        { "PLAYER_ABILITY_USEON", "You use @0 on @1." },
        { "PLAYER_ALLY_KILL", "@0 kills @1." },
        { "PLAYER_FIRSTKILL", "You kill @0, the first of its kind." },
        { "PLAYER_KILL", "You kill @0." },
        { "PLAYER_LEVELUP", "You reach experience level @0!" },
        { "PLAYER_LOWHITPOINTS", "Your health is low!" },
        { "PLAYER_NEWENCOUNTER", "You meet a new creature: @0 (@1)." },
        { "PLAYER_STANDINGON", "You stand on @0." },
        { "PLAYER_STANDINGON_ARTIFACT", "You see @0 here." },
        { "PLAYER_STANDINGON_MANYITEMS", "You see @0 @1 here." },
        { "PLAYER_STANDINGON_SINGLEITEM", "You see @0 here." },
        { "POPUP_MAPHELP", "Move with the arrow keys or the d-pad. Bump into monsters to attack them." },
        { "POPUP_MAPHELPTOUCH", "Tap where you want to go. Tap a monster to attack it." },
        { "POPUP_TARGETHELP", "Use @0 to cycle targets, then select to act." },
        { "POPUP_TARGETHELPTOUCH", "Tap a target, then tap it again to act." },
        { "POPUP_VERSIONNOTOK", "Games saved by other versions cannot be continued." },
        { "POPUP_WELCOMEDONATE", "If you enjoy the game, please consider a donation." },
        { "POPUP_WELCOMEHELPNAVIGATE", "Use @0 and @1 to move through menus." },
        { "POPUP_WELCOMEHELPREDEFINE", "You can change the keys in the settings." },
        { "POPUP_WELCOMEHELPSELECT", "Press @0 to select." },
        { "POPUP_WELCOMEHELPTOUCH", "Tap a menu item to select it." },
        { "POPUP_WELCOMEVERSION", "Welcome to version @0!" },
        { "QUEST_ABANDON", "You abandon the quest: @0" },
        { "QUEST_ACCEPTED", "Quest accepted: @0" },
        { "QUEST_COMPLETED", "Quest completed: @0. You gain @1 experience and receive @2." },
        { "QUEST_COMPLETED_NOREWARD", "Quest completed: @0. You gain @1 experience." },
        { "QUEST_COMPLETED_NOXP", "Quest completed: @0. You receive @1." },
        { "QUEST_COMPLETED_NOXP_NOREWARD", "Quest completed: @0." },
        { "QUEST_DESCRIPTION", "Description" },
        { "QUEST_GAME_WON", "You have won the game!" },
        { "QUEST_INFO_DELIVER", "Deliver @0 to @1." },
        { "QUEST_INFO_KILL", "Kill @0." },
        { "QUEST_INFO_LOOT", "Find @0." },
        { "QUEST_OBJECTIVES", "Objectives" },
        { "QUEST_REWARD", "Reward" },
        { "QUEST_REWARDS", "Rewards" },
        { "SCT_MISS", "miss" },
        { "SCT_UNHARMED", "unharmed" },
        { "SPEED", "Speed" },
        { "SPEED_INCREASED", "Your speed rises to @0." },
        { "STATUS_BURNING", "burning" },
        { "STATUS_POISONED", "poisoned" },
        { "STATUS_SLOWED", "slowed" },
        { "STAT_ATTACK", "Attack" },
        { "STAT_DEFENSE", "Defense" },
        { "STAT_HP", "Hit points" },
        { "STAT_ENERGY", "Energy" },
        { "STAT_MAGIC", "Magic" },
        { "STAT_SPEED", "Speed" },
        { "TARGET_CREATURE_ACTION", "@0 (@1): @2" },
        { "TARGET_ITISYOU", "It is you." },
        { "TARGET_LOOKAROUND", "Look around." },
        { "TARGET_NOVISIBLETARGET", "You see no target." },
        { "TARGET_SELECT", "Choose a target for @0." },
        { "TARGET_SELECTANY", "Choose where to use @0." },
        { "TARGET_SELECT_AMMONORANGED", "You have no ranged weapon or ammunition." },
        { "TARGET_UNABLETOTARGET", "You cannot target @0." },
        { "WEIGHT", "Weight" },
        { "YOU_DIED", "You died." },
    };

    /** A few translated keys per language; the rest falls back to English. */
    private static final Object[][] OTHER = {
        { "sv", new String[][] {
            { "MENU_NEWGAME", "Nytt spel" }, { "MENU_SETTINGS", "Inst\u00e4llningar" },
            { "MENU_YES", "Ja" }, { "MENU_NO", "Nej" }, { "INIT_PRESSANYKEY", "Tryck p\u00e5 valfri tangent" },
            { "MENU_QUITGAME", "Avsluta" }, { "TITLE_INVENTORY", "Packning" }, { "MENU_LANGUAGE", "Spr\u00e5k" } } },
        { "es", new String[][] {
            { "MENU_NEWGAME", "Nueva partida" }, { "MENU_SETTINGS", "Opciones" },
            { "MENU_YES", "S\u00ed" }, { "MENU_NO", "No" }, { "INIT_PRESSANYKEY", "Pulsa cualquier tecla" },
            { "MENU_QUITGAME", "Salir" }, { "TITLE_INVENTORY", "Inventario" }, { "MENU_LANGUAGE", "Idioma" } } },
        { "ru", new String[][] {
            { "MENU_NEWGAME", "\u041d\u043e\u0432\u0430\u044f \u0438\u0433\u0440\u0430" },
            { "MENU_SETTINGS", "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438" },
            { "MENU_YES", "\u0414\u0430" }, { "MENU_NO", "\u041d\u0435\u0442" },
            { "INIT_PRESSANYKEY", "\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u043b\u044e\u0431\u0443\u044e \u043a\u043b\u0430\u0432\u0438\u0448\u0443" },
            { "MENU_QUITGAME", "\u0412\u044b\u0445\u043e\u0434" },
            { "TITLE_INVENTORY", "\u0418\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u044c" },
            { "MENU_LANGUAGE", "\u042f\u0437\u044b\u043a" } } },
        { "fr", new String[][] {
            { "MENU_NEWGAME", "Nouvelle partie" }, { "MENU_SETTINGS", "Options" },
            { "MENU_YES", "Oui" }, { "MENU_NO", "Non" }, { "INIT_PRESSANYKEY", "Appuyez sur une touche" },
            { "MENU_QUITGAME", "Quitter" }, { "TITLE_INVENTORY", "Inventaire" }, { "MENU_LANGUAGE", "Langue" } } },
        { "pl", new String[][] {
            { "MENU_NEWGAME", "Nowa gra" }, { "MENU_SETTINGS", "Ustawienia" },
            { "MENU_YES", "Tak" }, { "MENU_NO", "Nie" }, { "INIT_PRESSANYKEY", "Naci\u015bnij dowolny klawisz" },
            { "MENU_QUITGAME", "Wyj\u015bcie" }, { "TITLE_INVENTORY", "Ekwipunek" }, { "MENU_LANGUAGE", "J\u0119zyk" } } },
        { "cz", new String[][] {
            { "MENU_NEWGAME", "Nov\u00e1 hra" }, { "MENU_SETTINGS", "Nastaven\u00ed" },
            { "MENU_YES", "Ano" }, { "MENU_NO", "Ne" }, { "INIT_PRESSANYKEY", "Stiskni libovolnou kl\u00e1vesu" },
            { "MENU_QUITGAME", "Konec" }, { "TITLE_INVENTORY", "Invent\u00e1\u0159" }, { "MENU_LANGUAGE", "Jazyk" } } },
        { "vi", new String[][] {
            { "MENU_NEWGAME", "Tr\u00f2 ch\u01a1i m\u1edbi" }, { "MENU_SETTINGS", "C\u00e0i \u0111\u1eb7t" },
            { "MENU_YES", "C\u00f3" }, { "MENU_NO", "Kh\u00f4ng" }, { "INIT_PRESSANYKEY", "Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3" },
            { "MENU_QUITGAME", "Tho\u00e1t" }, { "TITLE_INVENTORY", "H\u00e0nh trang" }, { "MENU_LANGUAGE", "Ng\u00f4n ng\u1eef" } } },
    };

    /**
     * Writes en.bin from everything text collected, then one small file per other language.
     */
    private static void writeLanguages() throws IOException {
        // ENGLISH goes through text like the data does, so a key that a data writer already
        // recorded keeps the data's text. These entries only add keys that have not been seen yet.
        for (int i = 0; i < ENGLISH.length; i++) {
            text(ENGLISH[i][0], ENGLISH[i][1]);
        }
        // en.bin is a short key count, then UTF key and UTF text pairs in englishKeys order.
        DataOutputStream o = open("languages/en.bin");
        o.writeShort(englishKeys.size());
        for (int i = 0; i < englishKeys.size(); i++) {
            String key = (String) englishKeys.elementAt(i);
            o.writeUTF(key);
            o.writeUTF((String) english.get(key));
        }
        o.close();

        // Each other language file holds only its own pairs, eight per language here. Its keys are
        // not checked against the English keys.
        for (int l = 0; l < OTHER.length; l++) {
            String[][] strings = (String[][]) OTHER[l][1];
            // The file name comes from the first column: sv gives languages/sv.bin.
            o = open("languages/" + OTHER[l][0] + ".bin");
            o.writeShort(strings.length);
            for (int i = 0; i < strings.length; i++) {
                o.writeUTF(strings[i][0]);
                o.writeUTF(strings[i][1]);
            }
            o.close();
        }
    }

    // ---------------------------------------------------------------------------------------
    // helpers
    // ---------------------------------------------------------------------------------------

    private static DataOutputStream open(String name) throws IOException {
        // Relative to root, and any existing file of that name is overwritten. The stream is not
        // buffered, so each write goes straight to the file.
        return new DataOutputStream(new FileOutputStream(new File(root, name)));
    }

    /** BitField: unsigned byte word count, then the words as big-endian ints. */
    private static void bits(DataOutputStream o, int[] set) throws IOException {
        // The word count is the highest bit number divided by 32, plus one. Arrows' { 31, 42 }
        // give max(1, 2) = 2 words. An empty set gives 0 words and writes a single zero byte.
        int words = 0;
        for (int i = 0; i < set.length; i++) {
            words = Math.max(words, (set[i] >> 5) + 1);
        }
        int[] word = new int[words];
        for (int i = 0; i < set.length; i++) {
            // Bit 31 lands in the sign bit: arrows' word 0 is 0x80000000, which writeInt writes
            // unchanged. Bit 42 becomes bit 10 of word 1.
            word[set[i] >> 5] |= 1 << (set[i] & 31);
        }
        // The count byte comes first, then each word as a big-endian int.
        o.writeByte(words);
        for (int i = 0; i < words; i++) {
            o.writeInt(word[i]);
        }
    }

    /** A signed byte count followed by that many UTF strings. */
    private static void strings(DataOutputStream o, String[] list) throws IOException {
        // The lists written here hold at most five entries, well inside a byte count.
        o.writeByte(list.length);
        for (int i = 0; i < list.length; i++) {
            o.writeUTF(list[i]);
        }
    }

    /**
     * A linear search; the position in CODES is the code. MELEE gives 23 and HEAL gives 4.
     */
    private static int code(String name) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(name)) {
                return i;
            }
        }
        // An unknown name throws IllegalArgumentException directly rather than going through
        // check.
        throw new IllegalArgumentException("unknown effect code " + name);
    }

    /**
     * This is a position in effectNames, so the result is only meaningful after writeEffects has
     * filled the list.
     */
    private static int effectIndex(String name) {
        int index = effectNames.indexOf(name);
        check(index >= 0, "unknown effect " + name);
        return index;
    }

    /**
     * Sums the lengths of the arrays in the given column: column 2 for item groups and column 1
     * for creature groups.
     */
    private static int count(Object[][] groups, int column) {
        int n = 0;
        for (int g = 0; g < groups.length; g++) {
            n += ((Object[]) groups[g][column]).length;
        }
        return n;
    }

    /** Records an English text; a key given twice keeps its first text. */
    private static void text(String key, String value) {
        // The first text for a key wins. A later call with the same key changes neither the text
        // nor the key's place in englishKeys.
        if (!english.containsKey(key)) {
            englishKeys.addElement(key);
            english.put(key, value);
        }
    }

    /** Records the text and returns its key, or "" when there is no text. */
    private static String textOrEmpty(String key, String value) {
        // An empty text records nothing, and the written key becomes an empty string.
        if (value.length() == 0) {
            return "";
        }
        text(key, value);
        return key;
    }

    /** Splits on a character; an empty string gives no parts. */
    private static String[] split(String s, char c) {
        // Unlike String.split, this keeps empty parts, trailing ones included: "a,,b" gives three
        // parts and "a," gives "a" and "". "HEAL,CUREPOISON" gives two.
        Vector parts = new Vector();
        int start = 0;
        // The empty string gives zero parts rather than one empty part. Effect counts for actions
        // such as OPEN therefore come out as 0.
        if (s.length() == 0) {
            return new String[0];
        }
        // The loop runs one step past the last character, so the final part is added when i
        // reaches the length.
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == c) {
                parts.addElement(s.substring(start, i));
                start = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Stops the whole run with the given message. Files already finished stay written, and the one
     * being written stays cut off.
     */
    private static void check(boolean ok, String message) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }
}
