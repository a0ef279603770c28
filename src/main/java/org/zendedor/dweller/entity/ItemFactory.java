/*
 * Builds items from entity templates and places them on levels, drawing templates through
 * EntityFactory.pickTemplate. The create methods first pick a template, then
 * createItemFromTemplate makes the item. It marks unique templates as used in the shared list so
 * later draws skip them, scales stack sizes by depth and may pass the item to randomizeStats.
 * randomizeStats adds random effects from the template and nudges health, defense, magic, attack
 * and weight. Each of these changes is gated by a limit and by how far that stat has already moved
 * from its base.
 */
package org.zendedor.dweller.entity;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.data.Theme;
import org.zendedor.dweller.data.ThemeHandler;
import org.zendedor.dweller.action.Action;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.Rng;

public final class ItemFactory
    extends EntityFactory
{
    /**
     * Creates a random item; the given depth is not used and rare templates are never selected.
     * @param depth <int> Not used.
     * @param theme <Theme> The theme the item template must be tagged with, or null for any theme.
     * @param frequency <int> The weight multiplier used when selecting a template.
     * @param rare <boolean> Not used.
     * @return <Item> the new item, or null if no template fits.
     */
    //-----------------------------------------------------------------------------------------------------------------
    public static final Item createRandomItem(int depth, Theme theme, int frequency, boolean rare)
    //-----------------------------------------------------------------------------------------------------------------
    {
        EntityData itemType;

        // The fixed 127 goes to pickTemplate as the depth, where it is capped at the world's
        // maximum chain length, so templates whose range reaches that cap qualify.
        itemType = ItemFactory.findTemplate(127, theme, frequency, false);

        // The same 127 reaches createItemFromTemplate, so a template with flag 37 has its quantity
        // multiplied by 254.
        return (itemType == null) ? null : ItemFactory.createItemFromTemplate(itemType, 127, false, false);
    }

    //-----------------------------------------------------------------------------------------------------------------
    public static final Item createItemFromTypes(int depth, String[] types, int maxWeight)
    //-----------------------------------------------------------------------------------------------------------------
    {
        int        count;
        EntityData itemType;
        Item       item;

        count    = 0;
        item     = null;
        itemType = null;

        for (int i = 0; i < types.length; i++) {
            count++;

            // The roll passes with chance 1/count, so each type is picked with equal chance; the
            // pick replaces any earlier one, even with null if nothing fits the type.
            if (Rng.randomUpTo(count - 1) == 0) {
                Theme type;

                type = ThemeHandler.findTheme(types[i]);

                // Each chosen type is drawn with frequency 20, rare templates allowed and no level
                // variation; if findTheme yields null, templates of any theme match.
                itemType = EntityFactory.pickTemplate(EntityDataHandler.getItems(), depth, type, 20, true, false);
            }
        }

        // An empty types array, or a final pick that found nothing, yields null.
        if (itemType != null) {
            item = ItemFactory.createItemFromTemplate(itemType, depth, false, false);
        }

        return item;
    }

    private static LogInstance logger;

    //-----------------------------------------------------------------------------------------------------------------
    public static final Item createItemAt(Level level, int x, int y, int width, int height, int maxWeight)
    //-----------------------------------------------------------------------------------------------------------------
    {
        Item        item;
        EntityData  itemType;
        GridPoint pos;

        ItemFactory.logger.debug("createItem()");

        item     = null;
        // maxWeight serves as the frequency multiplier and rare templates are allowed; the level
        // supplies the depth and the theme.
        itemType = ItemFactory.findTemplate(level.getDepth(), level.getTheme(), maxWeight, true);

        ItemFactory.logger.debug("createItem() tmplt = " + itemType);

        if (itemType != null) {
            // The item is created only after a free cell is found, because creating it marks a
            // unique template as used; with no cell, null is returned and the template stays
            // available.
            pos = level.findFreeCell(x, y, width, height);

            ItemFactory.logger.debug("createItem() pos = " + pos);

            if (pos != null) {
                item = ItemFactory.createItemFromTemplate(itemType, level.getDepth(), false, false);

                ItemFactory.logger.debug("createItem() item = " + item);

                level.placeEntity(item, pos.getX(), pos.getY());
            }
        }

        return item;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public static final Item createItemFromTemplate(EntityData template, int depth, boolean generic, boolean starting)
    //-----------------------------------------------------------------------------------------------------------------
    {
        Item item;

        item = new Item(template, starting);

        if (item.isUnique()) {
            // Recording the template here keeps pickTemplate from choosing the same unique
            // template again until EntityFactory.clear or load resets the list.
            ItemFactory.markUsed(template);
        }

        if (item.hasFlag(37)) {
            // Stack size scales with twice the depth: quantity 5 at depth 3 becomes 30, and depth
            // 0 makes it 0.
            item.setQuantity(item.getQuantity() * (depth + depth));
        }

        if (item.isRandomizable()) {
            boolean magical;
            boolean randomize;

            // Both rolls are taken from the template's rarity value: rarity 10 gives Rng.chance(4)
            // for magical and Rng.chance(10) for randomize.
            magical   = Rng.chance(((template.rarity / 5) + 2));
            randomize = Rng.chance((template.rarity / 2) + 5);

            // The rolls are made even for generic items, so generic only suppresses the change; a
            // magical roll also lets randomizeStats add effects.
            if (!generic && (randomize || magical)) {
                // Base -1 and deviation 2 are the bell parameters for every stat change made here.
                ItemFactory.randomizeStats(item, -1, 2, magical);
            }
        }

        return item;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public static final EntityData selectTemplateFor(int kind, int depth, Theme type, int maxWeight, boolean rare,
                                                     boolean vary, int maxFrequency)
    //-----------------------------------------------------------------------------------------------------------------
    {
        // kind -1 draws from all items and any other value from the entities of that kind; rare
        // templates are always admitted here.
        return EntityFactory.pickTemplate((kind == -1)
                                          ? EntityDataHandler.getItems()
                                          : EntityDataHandler.getEntitiesByKind(kind),
                                          depth, type, maxWeight, true, vary, maxFrequency);
    }

    //-----------------------------------------------------------------------------------------------------------------
    public static final void createItems(int maxItems, int maxWeight, Level level, int x, int y, int width, int height)
    //-----------------------------------------------------------------------------------------------------------------
    {
        // Each attempt can fail on its own, either with no fitting template or with no free cell,
        // so fewer than maxItems may appear and nothing reports how many did.
        for (int i = 0; i < maxItems; i++) {
            ItemFactory.createItemAt(level, x, y, width, height, maxWeight);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public static final boolean randomizeStats(Item item, int statBase, int statDev, boolean allowPowers)
    //-----------------------------------------------------------------------------------------------------------------
    {
        boolean result;

        // Items that are not randomizable are left untouched and report false.
        if (item.isRandomizable()) {
            int    bonus;
            EntityData template;

            result   = false;
            template = item.getData();
            bonus    = 0;

            int    available;
            Action action;

            // available is the number of effects the template offers; a template with none skips
            // the effect loop.
            available = template.effects.length;
            action    = item.getDefaultAction();

            // keep adding random powers while the chance roll succeeds
            while (allowPowers && available > 0) {
                Effect power;

                // A draw may land on an effect the item already has for its default action; it is
                // then not added, but the loop still rolls to continue.
                power = template.effects[Rng.randomUpTo(available - 1)];

                if (!item.getEffectTable().hasEffect(power, action)) {
                    item.getEffectTable().addEffect(action, power);
                    result = true;
                }

                // The continue roll's argument rises by 5 per effect already on the action; for
                // example, two effects give Rng.chance(20).
                allowPowers = Rng.chance(10 + (5 * item.getEffectTable().countEffects(action)));
                // Once any effect has been tried, every stat change below is raised by 1.
                bonus = 1;
            }

            int  available_1;
            int  available_2;
            int  available_3;
            int  available_4;
            int  available_5;
            boolean allowConstitution;
            boolean allowDexterity;
            boolean allowIntelligence;
            boolean allowStrength;

            allowConstitution = item.favorsConstitution();
            allowDexterity    = item.favorsDexterity();
            allowIntelligence = item.favorsIntelligence();
            allowStrength     = item.favorsStrength();

            // Favoured stats get double the deviation, 4 instead of 2 with the defaults from
            // createItemFromTemplate.
            available_1 = bonus + Rng.randomBell(statBase, (allowConstitution ? statDev << 1 : statDev));
            available_2 = bonus + Rng.randomBell(statBase, (allowDexterity ? statDev << 1 : statDev));
            available_3 = bonus + Rng.randomBell(statBase, (allowIntelligence ? statDev << 1 : statDev));
            available_4 = bonus + Rng.randomBell(statBase, (allowStrength ? statDev << 1 : statDev));
            // Weight changes only for templates with a non-zero mass.
            available_5 = (template.mass != 0)
                         ? bonus + Rng.randomBell(statBase, statDev)
                         : 0;

            Entity.HeroStat bestConstitution;
            Entity.HeroStat bestDexterity;
            Entity.HeroStat bestIntelligence;
            Entity.HeroStat bestStrength;
            int  bestWeight;

            bestConstitution  = item.getHealth();
            bestDexterity     = item.getDefense();
            bestIntelligence  = item.getMagic();
            bestStrength      = item.getAttack();
            bestWeight        = item.getWeight();

            int  dif_1;
            int  dif_2;
            int  dif_3;
            int  dif_4;
            int  dif_5;

            // Each dif is how far the stat already sits from its base, so earlier changes feed
            // into the next gate.
            dif_1 = Math.abs(bestConstitution.getValue() - bestConstitution.base);
            dif_2 = Math.abs(bestDexterity.getValue() - bestDexterity.base);
            dif_3 = Math.abs(bestIntelligence.getValue() - bestIntelligence.base);
            dif_4 = Math.abs(bestStrength.getValue() - bestStrength.base);
            dif_5 = Math.abs(bestWeight - template.mass);

            int denominator;

            // The gate argument is the square of that distance, halved for a favoured stat and at
            // least 1: a distance of 3 gives 9, or 4 when favoured.
            denominator = Math.max(1, ((dif_1 * dif_1) / (allowConstitution ? 2 : 1)));

            // A change is applied only if it is non-zero and below half the matching template
            // value, with a floor of 2: statG 10 allows changes up to 4, and negative changes
            // always pass this cap.
            if ((available_1 < Math.max(2, template.statG / 2)) && (available_1 != 0)) {
                if (Rng.chance(denominator)) {
                    bestConstitution.modify(available_1);
                    result = true;
                }
            }

            denominator = Math.max(1, ((dif_2 * dif_2) / (allowDexterity ? 2 : 1)));

            // Defense pairs with statF here, and below magic pairs with statH and attack with
            // statE, each going through the same two tests.
            if ((available_2 < Math.max(2, template.statF / 2)) && (available_2 != 0)) {
                if (Rng.chance(denominator)) {
                    bestDexterity.modify(available_2);
                    result = true;
                }
            }

            denominator = Math.max(1, ((dif_3 * dif_3) / (allowIntelligence ? 2 : 1)));

            if ((available_3 < Math.max(2, template.statH / 2)) && (available_3 != 0)) {
                if (Rng.chance(denominator)) {
                    bestIntelligence.modify(available_3);
                    result = true;
                }
            }

            denominator = Math.max(1, ((dif_4 * dif_4) / (allowStrength ? 2 : 1)));

            if ((available_4 < Math.max(2, template.statE / 2)) && (available_4 != 0)) {
                if (Rng.chance(denominator)) {
                    bestStrength.modify(available_4);
                    result = true;
                }
            }

            // Weight has no favoured case, so its distance is squared without halving.
            denominator = Math.max(1, (dif_5 * dif_5));

            if ((available_5 < Math.max(2, template.mass / 2)) && (available_5 != 0)) {
                if (Rng.chance(denominator)) {
                    item.addWeight(available_5);
                    result = true;
                }
            }
        } else {
            result = false;
        }

        // True when any effect was added or any stat or the weight was changed.
        return result;
    }

    //-----------------------------------------------------------------------------------------------------------------
    private static final EntityData findTemplate(int kind, Theme type, int maxWeight, boolean rare)
    //-----------------------------------------------------------------------------------------------------------------
    {
        // The first argument is handed to pickTemplate as the depth, with vary off and no rarity
        // cap.
        return EntityFactory.pickTemplate(EntityDataHandler.getItems(), kind, type, maxWeight, rare, false);
    }

    static {
        ItemFactory.logger = Logger.createLogger("ItemFactory");
    }
}
