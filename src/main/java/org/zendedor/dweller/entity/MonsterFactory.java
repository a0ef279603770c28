package org.zendedor.dweller.entity;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Inventory;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.action.Monster;
import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.data.Theme;
import org.zendedor.dweller.data.WorldData;
import org.zendedor.dweller.data.WorldDataHandler;
import org.zendedor.dweller.util.DwellerRandom;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.Rng;

/**
 * Static helpers that build monsters from templates, roll their stats and stock, and place them on
 * a level.
 */
public final class MonsterFactory extends EntityFactory
{
    private static LogInstance log = Logger.createLogger("MonsterFactory");

    /**
     * Returns null and creates nothing when no template suits depth + levelBonus or no free point
     * lies in the rectangle. Depth 3 with levelBonus 2 picks as if at depth 5.
     */
    public static final Monster spawnMonster(Level level, int minX, int minY, int maxX, int maxY, int levelBonus, boolean fullHp, boolean firstLevel)
    {
        Monster monster = null;
        EntityData data = createMonsterTemplate(level.getDepth() + levelBonus, level.getTheme());

        if (data != null)
        {
            GridPoint spawnPoint = level.findFreeCell(minX, minY, maxX, maxY);

            if (spawnPoint != null)
            {
                // The monster is built only after a free point is found, so a unique template is
                // never marked used for a monster that has no place.
                monster = createMonster(data, fullHp, firstLevel);
                level.placeEntity(monster, spawnPoint.getX(), spawnPoint.getY());
            }
        }

        return monster;
    }

    /**
     * Create a specific <code>Monster</code> type. If the template is for a
     * unique <code>Monster</code> type, the template is marked as used.
     */
    public static final Monster createMonster(EntityData data, boolean fullHp, boolean firstLevel)
    {
        Monster monster = new Monster(data);

        if (monster.isUnique())
        {
            markUsed(data);
        }

        // Stats are rerolled only when fullHp is false and the percent roll falls within
        // danger (the reroll chance). Each stat rolls from half its base (integer division, so base 7 gives 3) up
        // to the base, and then 2 is added.
        if (fullHp == false && Rng.randomPercent(1, 100) <= data.danger)
        {
            EntityData base = monster.getData();

            monster.getAttack().setValue(Rng.randomInRange(base.statE / 2, base.statE) + 2);
            monster.getDefense().setValue(Rng.randomInRange(base.statF / 2, base.statF) + 2);
            monster.getHealth().setValue(Rng.randomInRange(base.statG / 2, base.statG) + 2);
            monster.getMagic().setValue(Rng.randomInRange(base.statH / 2, base.statH) + 2);
            monster.getSpeed().setValue(Rng.randomInRange(base.statI / 2, base.statI) + 2);
            monster.getEnergy().setValue(Rng.randomInRange(base.statJ / 2, base.statJ) + 2);
            // HP is set after the stats so it starts at whatever getBaseHp reports for the
            // rerolled monster.
            monster.setHp(monster.getBaseHp());

            // Only monsters that can act get gold and a starting item.
            if (monster.canAct())
            {
                monster.addGold(monster.getSpaceLeft());
                monster.storeItem(ItemFactory.createItemFromTypes(monster.getData().minLevel, monster.getData().tags, 20));
            }

            // Bonuses go on last, after stats, HP and inventory are settled.
            monster.applyBonuses();
        }

        // give the monster a chance to start sleeping if not regenerating
        if (firstLevel == false && monster.isRegenerating() == false && Rng.chance(10) == true)
        {
            monster.fallAsleep();
        }
        else if (monster.isIntangible() == false)
        {
            // Reached on depth-one spawns, by regenerating monsters, or when the sleep roll fails.
            // Intangible monsters end up neither asleep nor idle.
            monster.markIdle();
        }

        if (monster.isMerchant())
        {
            // 50000 turns is the point where evolveTrader reaches its cap of 10 new items (50000 /
            // 5000).
            MonsterFactory.evolveTrader(monster, 50000L);
        }

        return monster;
    }

    /**
     * Picks a monster template for the given level and theme.
     */
    public static final EntityData createMonsterTemplate(int level, Theme theme)
    {
        // The level may exceed the real depth when a caller adds a bonus.
        return pickTemplate(EntityDataHandler.getMonsters(), level, theme, 0, true, true);
    }

    /**
     * Create a new pack of monsters, using the <code>amount</code> variable
     * as, a loose, limit and the <code>amount</code> of each monster to add
     * for each template. <code>amount</code> is reduced by the amount of each
     * monster added.
     */
    public static final void createMonsterPacks(int amount, Level level, int minX, int minY, int maxX, int maxY)
    {
        log.debug("createMonsterPacks() amount = " + amount);

        // Ends when the budget is used up or spawnMonster returns null because it finds no
        // template or no free point.
        while (amount > 0)
        {
            // The leader spawned here does not reduce amount; only pack members do. Monsters start
            // asleep only below depth 1.
            Entity template = spawnMonster(level, minX, minY, maxX, maxY, 0, false, level.getDepth() == 1);
            if (template == null)
            {
                break;
            }

            // Pack members reuse the leader's template, so a pack is always one monster type.
            EntityData data = template.getData();
            int centerX = template.getX();
            int centerY = template.getY();

            // decrement amount by the pack size, and add in a pack
            for (short packSize = data.stackSize; --packSize >= 0; --amount)
            {
                Monster monster;

                // The for-update has already decremented amount, so a pack stops partway once the
                // budget runs out. With packSize 3 and amount 2, two members are placed. A
                // packSize of 0 places none.
                if (amount <= 0)
                {
                    break;
                }

                monster = createMonster(data, false, level.getDepth() == 1);
                // Members are searched for within packSize of the leader on each axis. With
                // packSize 2 around (10, 10), that is 8..12.
                int addX = centerX - data.stackSize;
                int addY = centerY - data.stackSize;
                int gotX = centerX + data.stackSize;
                int gotY = centerY + data.stackSize;
                GridPoint addAt = level.findFreeCell(addX, addY, gotX, gotY);
                if (addAt == null)
                {
                    // The failed member still counts against the budget, and the rest of this pack
                    // is dropped.
                    --amount;
                    break;
                }

                level.placeEntity(monster, addAt.getX(), addAt.getY());
            }
        }
    }

    /**
     * Generates items for a "Trader" creature.
     */
    public static void evolveTrader(Creature creature, long turnsPassed)
    {
        // Stock refresh applies only to merchants. The variant top-up below runs for
        // every creature.
        if (creature.isMerchant())
        {
            log.debug("evolveTrader() " + turnsPassed);

            // Seeded from the creature's seed plus the current turn, so the same creature on the
            // same turn gets the same new items.
            DwellerRandom random = new DwellerRandom(creature.getSeed() + GameHandler.getInstance().getGameTurn());
            // No world is known yet while the first map of a new game is made: depth 0 then.
            WorldData highest = GameHandler.getInstance().getGame().getDeepestWorld();
            int depth = highest == null ? 0 : WorldDataHandler.getChainDepth(highest);
            Inventory inventory = creature.getInventory();

            // Random items are removed until 6 remain. The shared generator picks them, so which
            // items go does not follow from the seed above.
            while (inventory.size() > 6)
            {
                inventory.removeItem(inventory.getItem(DwellerRandom.shared.randomInRange(0, inventory.size() - 1)));
            }

            // One item per 5000 turns, capped at 10: 12000 turns gives 2, and 50000 or more gives
            // 10.
            for (long i = Math.min(turnsPassed / 5000L, 10L); --i >= 0;)
            {
                // Item level ranges from 0 to 10 above the game's max enemy level.
                creature.storeItem(ItemFactory.createRandomItem(127, Theme.EMPTY, random.randomInRange(0, depth + 10), false));
            }
        }

        Inventory inventory = creature.getInventory();
        EntityData data = creature.getData();

        // variantIds must be at least as long as variants. The target per variant is stackSize ×
        // variantIds[i], so stackSize 5 with variantIds 2 gives 10.
        for (int i = 0; i < data.variants.length; ++i)
        {
            Item item;
            EntityData variant = data.variants[i];
            int variantCount;
            int totalCount;

            item = inventory.findByType(variant);

            if (item == null)
            {
                // A missing variant is added with amount 1 before counting, so the count below
                // includes it.
                item = ItemFactory.createItemFromTemplate(variant, 1, true, true);
                inventory.addItem(item);
            }

            variantCount = inventory.getCountOfType(variant);
            totalCount = variant.stackSize * data.variantIds[i];

            // Tops up by a random amount that never exceeds the target. Stock already above the
            // target is left alone.
            if (variantCount < totalCount)
            {
                item.addQuantity(Rng.randomInRange(1, totalCount - variantCount));
            }
        }
    }

    /**
     * Place the first unique monster matching the theme and depth of the level.
     */
    public static final void placeFirstMatchingMonster(Level level, int x, int y)
    {
        Theme theme = level.getTheme();
        int depth = level.getDepth();
        int count = EntityDataHandler.getMonsterCount();

        // Scans in handler order. Only the first template that passes all three checks is placed,
        // and nothing is placed if none pass.
        for (int i = 0; i < count; ++i)
        {
            EntityData data = EntityDataHandler.getMonster(i);
            boolean tagged = data.isTagged(theme);
            // Flag 16 is the unique flag; SimpleMap tests the same value.
            boolean unique = data.hasFlag(16);
            boolean deepEnough = (data.minLevel <= depth && data.maxLevel >= depth);

            if (tagged && unique && deepEnough)
            {
                // x and y are narrowed to byte, so they must stay within 0..127.
                level.placeEntity(createMonster(data, false, false), (byte)x, (byte)y);
                break;
            }
        }
    }
}
