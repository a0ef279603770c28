package org.zendedor.dweller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Monster;
import org.zendedor.dweller.data.CellDataHandler;

/** Moving, waiting, blocked steps, bump attacks, doors, locks, traps and picking up, by keys. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { Host.ScreenSurfaceView.class })
public class MapMoveFightTest extends MapPlay {

	/** Taps the screen on the map cell (x, y). */
	private void tapOn(final int x, final int y) throws Exception {
		org.zendedor.dweller.layer.TileLayer tiles = (org.zendedor.dweller.layer.TileLayer) Host.field(game.getMainView(), "mapView");
		for (int py = 4; py < 400; py += 8) {
			for (int px = 4; px < 320; px += 8) {
				if (tiles.tileAt(new com.zendarix.Point(px, py)).toString().equals("(" + x + "," + y + ")")) {
					host.play("tap " + px + " " + py);
					return;
				}
			}
		}
	}

	@Test
	public void movesWaitsAndFights() throws Exception {
		start(true, 14, 12);
		host.play("key DPAD_RIGHT");
		assertEquals("15,12", at(hero));
		host.play("key NUMPAD_7");
		assertEquals("14,11", at(hero));
		long turn = game.getGameTurn();
		host.play("key NUMPAD_5");
		assertEquals("14,11", at(hero));
		assertTrue("waiting passes time", game.getGameTurn() > turn);
		assertEquals("the cursor follows", "(14,11)", game.getMainView().getCursorPosition().toString());

		// A tap three cells away: one step towards it, or with tap-to-move on, the whole way.
		tapOn(17, 11);
		assertEquals("15,11", at(hero));
		game.getSettings().enableTapToMove();
		tapOn(17, 11);
		for (int i = 0; i < 30 && hero.getX() != 17; i++) {
			host.run(100);
		}
		assertEquals("17,11", at(hero));
		int scrollX = game.getMainView().getScrollX();
		host.play("drag 200 300 100 300");
		assertTrue(game.getMainView().getScrollX() != scrollX);

		// A wall: the step is refused, no time passes, and the hero is told why.
		put(11, 12);
		turn = game.getGameTurn();
		host.play("key DPAD_LEFT");
		assertEquals("11,12", at(hero));
		assertEquals(turn, game.getGameTurn());
		assertTrue(said(), said().contains("Stone wall is in the way."));

		// A boulder moves when pushed straight, not diagonally.
		synchronized (game) {
			level.setObject(13, 14, CellDataHandler.getCell("BOULDER"));
		}
		put(12, 14);
		host.play("key DPAD_RIGHT");
		assertEquals("13,14 boulder", at(hero) + " " + level.getTileName(14, 14));
		put(13, 13);
		host.play("key NUMPAD_3");
		assertTrue(said(), said().contains("You cannot push boulder diagonally."));
		put(11, 12);

		// Bumping a rat attacks it until it dies: it leaves the map, the hero gains its
		// experience twice (the first of its kind) and is told.
		Monster rat = place("rat", 12, 12);
		synchronized (game) {
			rat.getHealth().setCurrent(1);
		}
		for (int i = 0; i < 20 && !rat.isDead(); i++) {
			host.play("key DPAD_RIGHT");
		}
		assertTrue(rat.isDead());
		assertEquals("11,12", at(hero));
		assertNull(level.getCreature(12, 12));
		assertEquals(2 * rat.getExperience(), hero.getExperience());
		assertTrue(said(), said().contains("You kill a giant rat, the first of its kind."));
	}

	@Test
	public void doorsLocksTrapsAndPickingUp() throws Exception {
		// The closed door at (10,15) opens when bumped, and closes from look mode.
		start(true, 11, 15);
		host.play("key DPAD_LEFT");
		assertEquals("open door", level.getTileName(10, 15));
		assertEquals("11,15", at(hero));
		host.play("key L");
		if (game.getActiveView().isModalVisible()) {
			host.play("key ENTER");
		}
		host.play("key DPAD_LEFT ENTER");
		assertEquals("closed door", level.getTileName(10, 15));

		// The trap at (5,15) fires on the step onto it (if the hero's roll avoids it, again).
		int hp = hero.getHealth().getValue();
		for (int i = 0; i < 10 && hero.getHealth().getValue() == hp; i++) {
			put(6, 15);
			host.play("key DPAD_LEFT");
		}
		assertTrue(said(), said().contains("Spikes shoot up from the floor!"));

		// The locked door at (29,11) opens with a key, which is used up; without one, the hero
		// is told what it needs, and one who can pick locks picks it.
		put(29, 10);
		hero.getInventory().addItem(item("iron_key", 1));
		host.play("key DPAD_DOWN");
		assertEquals("open door", level.getTileName(29, 11));
		assertEquals(0, Host.count(hero, "iron_key"));
		synchronized (game) {
			level.setObject(29, 11, CellDataHandler.getCell("DOOR_LOCKED"));
		}
		host.play("key DPAD_DOWN");
		assertTrue(said(), said().contains("You need an iron key to open it."));
		hero.addFlag(36);
		for (int i = 0; i < 12 && level.getTileName(29, 11).equals("locked door"); i++) {
			host.play("key DPAD_DOWN");
		}
		assertEquals("closed door", level.getTileName(29, 11));

		// Enter picks up what lies underfoot: a stack joins the one carried, gold the purse;
		// what is too heavy stays.
		int bread = Host.count(hero, "bread");
		int kinds = hero.getInventory().size();
		lay(item("bread", 3), 29, 10);
		host.play("key ENTER");
		assertEquals(bread + 3, Host.count(hero, "bread"));
		assertEquals(kinds, hero.getInventory().size());
		assertNull(level.getItemAt(29, 10));
		int gold = hero.getGold();
		lay(item("gold", 7), 29, 10);
		host.play("key ENTER");
		assertEquals(gold + 7, hero.getGold());
		while (hero.getInventory().getTotalWeight() + 3 <= hero.getCarryCapacity()) {
			hero.getInventory().addItem(item("axe", 1));
		}
		Item axe = item("axe", 1);
		lay(axe, 29, 10);
		host.play("key ENTER");
		assertTrue(said(), said().contains("Your pack is full."));
		assertEquals(axe, level.getItemAt(29, 10));
		assertFalse(hero.getInventory().contains(axe));
	}
}
