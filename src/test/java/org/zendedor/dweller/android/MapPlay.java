package org.zendedor.dweller.android;

import java.util.Enumeration;

import org.junit.After;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.action.Monster;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.entity.ItemFactory;
import org.zendedor.dweller.entity.MonsterFactory;

/**
 * What the map tests share: a new game on the first level, whose map piece is fixed (its middle
 * room spans x 11..23, y 6..24), and set-ups made through the level's own methods.
 */
abstract class MapPlay {

	final Host host = new Host();
	final GameHandler game = GameHandler.getInstance();
	Player hero;
	Level level;

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/** A new game; with clear, no monster is left on the level. The hero goes to (x, y). */
	void start(final boolean clear, final int x, final int y) throws Exception {
		host.inputDelay = 300;
		host.launch();
		host.newGame();
		hero = game.getGame();
		level = game.getWorldMap();
		synchronized (game) {
			for (Enumeration e = level.getEntities(); clear && e.hasMoreElements();) {
				Object o = e.nextElement();
				if (o instanceof Monster) {
					level.removeCreature((Monster) o);
				}
			}
		}
		put(x, y);
	}

	void put(final int x, final int y) {
		synchronized (game) {
			game.getWorldMap().placeEntity(hero, x, y);
			game.getWorldMap().addPlayer(hero);
		}
	}

	/** An awake monster of this id at (x, y). */
	Monster place(final String id, final int x, final int y) {
		Monster monster = MonsterFactory.createMonster(EntityDataHandler.findMonster(id), true, false);
		synchronized (game) {
			level.placeEntity(monster, x, y);
			monster.refreshStatus();
			monster.clearIdle();
		}
		return monster;
	}

	/** Lays an item on the floor at (x, y). */
	void lay(final Item item, final int x, final int y) {
		synchronized (game) {
			level.placeEntity(item, x, y);
		}
	}

	static Item item(final String id, final int quantity) {
		Item item = ItemFactory.createItemFromTemplate(EntityDataHandler.findItem(id), 1, false, false);
		item.setQuantity(quantity);
		return item;
	}

	String said() {
		return hero.getMessageHistory().toString();
	}

	String at(final org.zendedor.dweller.action.Entity e) {
		return e.getX() + "," + e.getY();
	}
}
