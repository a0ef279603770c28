package org.zendedor.dweller.entity;

import com.zendarix.Point;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.util.Enumeration;

import org.zendedor.dweller.data.CellData;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.util.DwellerRandom;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.Rng;

/**
 * This class is responsible for generating levels.
 */
public abstract class WorldFactory {

	// -----------------------------------------------------------------------
	// INSTANCE VARIABLES
	// -----------------------------------------------------------------------

	private static LogInstance log = Logger.createLogger("WorldFactory");
	private static TiledMapFactory mapBuilder = new TiledMapFactory();

	// -----------------------------------------------------------------------
	// UTILITIES
	// -----------------------------------------------------------------------

	/**
	 * Scales a stat value down by a factor of 1225/65536 and then by 1/100.
	 */
	private static final int scaleByStat(final int aValue) {
		// Worked example: 65536 gives (65536*1225)>>16 = 1225, then /100 = 12. Any value below
		// 5350 gives 0. The product stays within an int only for values up to 1,753,047.
		return ((aValue * 1225) >> 16) / 100;
	}

	/**
	 * Occasionally spawns monsters around the spawn point and the trap points
	 * of the level.
	 */
	public static final void evolveLevel(final Level level) {

		// The spawn point can trigger at any depth.
		GridPoint spawn = level.getSpawnPoint();

		if (spawn != null && Rng.chance(150)) {
			spreadAround(level, spawn);
		}

		// Now see what else can produce events...
		GridPoint[] traps = level.getTrapPoints();
		if (traps != null) {
			for (int i = 0; i < traps.length; i++) {
				// Trap points only spawn below depth 1. Rng.chance comes first in the &&, so it is
				// still called for every trap at depth 1.
				if (Rng.chance(150) && level.getDepth() > 1) {
					spreadAround(level, traps[i]);
				}
			}
		}

	}

	/**
	 * Allow the level to evolve with the time passed count
	 */
	public static final void evolve(final Level level, final long time) {

		log.debug("evolve() " + time);
		Enumeration<Entity> t = level.getEntities();
		// A non-positive time returns before any creature moves or any tile changes.
		if (time <= 0) {
			return;
		}

		int monsterCount = 0;
		int itemCount = 0;

		while (t.hasMoreElements()) {
			Entity entity = t.nextElement();
			if (entity.isCreature()) {
				Creature monster = (Creature) entity;
				MonsterFactory.evolveTrader(monster, time);

				if (!monster.isStationary() && !monster.isPinned()) {
					// Moves to new locations but in a random neighbourhood of
					// its old
					int x = monster.getX();
					int y = monster.getY();
					// The move radius grows by one cell per 100 time units and is capped at 35.
					// For example, time 1500 gives shift 15, a 31x31 box around the old position.
					int shift = (int) Math.min(time / 100, 35);
					Point r = level.findFreeCell(x - shift, y - shift, x + shift, y
							+ shift);
					if (r != null) {
						level.placeEntity(monster, r.getX(), r.getY());
					}
				}
				monsterCount++;
			} else {
				// Every non-creature entity counts as an item for the respawn deficit below.
				itemCount++;
			}
		}

		// Some tiles "evolve" over time
		for (int x = 0; x < 35; x++) {
			for (int y = 0; y < 35; y++) {
				// The chance argument is 10 for time under 1000 and falls to 1 from time 9000 on.
				// Both tests run for each cell, so a cell evolved here is also tested for
				// reverting in the same pass.
				if (level.canEvolveTile(x, y) && Rng.chance(10 - Math.min((int) (time / 1000), 9))) {
					level.evolveTile(x, y);
				}
				if (level.canRevertTile(x, y) && Rng.chance(10 - Math.min((int) (time / 1000), 9))) {
					level.revertTile(x, y);
				}
			}
		}

		// The deficit is the monster target minus creatures currently present, traders included.
		int waterCount = countWater(level) - monsterCount;
		if (waterCount > 0) {
			// Respawn monsters where required
			MonsterFactory.createMonsterPacks((int) Math.min(time / 1000, waterCount),
					level, 0, 0, 35, 35);
		}

		int grassCount = countGrass(level) - itemCount;
		if (grassCount > 0) {
			// Respawn all items where required
			ItemFactory.createItems((int) Math.min(time / 1000, grassCount), 0, level, 0, 0, 35, 35);
		}

	}

	private static final void spreadAround(final Level level, final GridPoint spawn) {

		if (!level.getWorld().hasNoStairsSpawn()) {
			int sx = spawn.getX();
			int sy = spawn.getY();

			// Spawns within the 3x3 box centred on the point, unless the level stats disable
			// spawning.
			MonsterFactory.spawnMonster(level, sx - 1, sy - 1, sx + 1, sy + 1, -1, true, true);
		}
	}

	/**
	 * Returns the tile type of the level.
	 */
	public static final CellData getTileType(final Level level) {

		return level.getWorld().getEntryFeature();
	}

	// -----------------------------------------------------------------------

	/**
	 * Generates the map of the given level, seeded from the depth of the level
	 * and the given time.
	 */
	public static final void createMap(final Level level, final long time) {

		log.debug("createMap()");
		long t = System.currentTimeMillis();
		// The same depth and time give the same seed, which is stored on the level.
		long seed = level.getDepth() + time;
		DwellerRandom rand = new DwellerRandom(seed);
		level.setSeed(seed);

		// The level is cleared before generation so nothing from a previous map survives.
		level.clear();

		mapBuilder.generateMap(level, rand);

		// Set the surrounding areas as WALL tiles
		CellData wall = level.getWallCell();
		level.fillRect(0, 0, 34, 0, wall);
		level.fillRect(0, 34, 34, 34, wall);
		level.fillRect(0, 0, 0, 34, wall);
		level.fillRect(34, 0, 34, 34, wall);

		// Calculate the number of monster groups to create
		int waterCount = countWater(level);

		// Calculate the number of item groups to create
		int grassCount = countGrass(level);

		// Calculate the number of additional wall cells to place
		int altarCount = scaleByStat(level.getWorld().getMinDepth());

		// Calculate the number of additional floor cells to place
		int treasureCount = scaleByStat(level.getWorld().getMaxDepth());

		// Monsters and items are placed before the extra cells, so those cells only go to
		// locations still free afterwards.
		MonsterFactory.createMonsterPacks(waterCount, level, 0, 0, 34, 34);
		ItemFactory.createItems(grassCount, 0, level, 0, 0, 34, 34);

		// Place the additional wall cells at random locations
		for (int i = 0; i < altarCount; i++) {
			Point r = level.getRandomFreeCell();
			if (r == null) {
				break;
			}
			int x = r.getX();
			int y = r.getY();
			CellData cell = level.getWorld().getExitFeature();
			if (cell != null) {
				level.setObject(x, y, cell);
				log.debug(cell.id);
			}
		}

		// Place the additional floor cells at random locations
		for (int i = 0; i < treasureCount; i++) {
			Point r = level.getRandomFreeCell();
			if (r == null) {
				break;
			}
			int x = r.getX();
			int y = r.getY();
			CellData cell = level.getWorld().getDecoration();
			if (cell != null) {
				level.setObject(x, y, cell);
			}

		}

		// Post-processing runs last so it sees the extra wall and floor cells.
		if (level.getWorld().isPermaLight()) {
			level.postProcess();
		}

		log.debug(level + "\n" + (System.currentTimeMillis() - t));
	}

	// -----------------------------------------------------------------------

	/**
	 * Returns the floor type of the level.
	 */
	public static final CellData getFloorType(final Level level) {

		return level.getWorld().getDecoration();
	}

	// -----------------------------------------------------------------------

	/**
	 * Returns the wall type of the level.
	 */
	public static final CellData getWallType(final Level level) {

		return level.getWorld().getExitFeature();
	}

	// -----------------------------------------------------------------------

	private static final int countWater(final Level level) {

		return scaleByStat(level.getWorld().getRarity());
	}

	// -----------------------------------------------------------------------

	private static final int countGrass(final Level level) {

		return scaleByStat(level.getWorld().getMaxLevels());
	}
}
