package org.zendedor.dweller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.zendedor.dweller.action.Monster;
import org.zendedor.dweller.ui2.EntityInfoUI;
import org.zendedor.dweller.util.GridPoint;

/** Monsters' turns, and look and targeting mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { Host.ScreenSurfaceView.class })
public class MapMonstersLookTest extends MapPlay {

	private String cursor() {
		return game.getMainView().getCursorPosition().toString();
	}

	/** A monster held in place (paralysed), so that it stays where the cursor is sent. */
	private Monster held(final String id, final int x, final int y) {
		Monster monster = place(id, x, y);
		monster.addFlag(20);
		return monster;
	}

	/** Takes a monster off the level as dead, so that targeting no longer follows it. */
	private void vanish(final Monster monster) {
		synchronized (game) {
			monster.getHealth().setCurrent(0);
			level.removeCreature(monster);
		}
	}

	/** Tab: aim what is equipped; the first time, its help popup is closed. */
	private void aim() throws Exception {
		host.play("key TAB");
		if (game.getActiveView().isModalVisible()) {
			host.play("key ENTER");
		}
	}

	@Test
	public void monstersTakeTheirTurns() throws Exception {
		start(true, 14, 12);
		Monster merchant = place("merchant", 22, 6);
		Monster elder = place("elder", 12, 20);
		Monster goblin = place("goblin", 18, 12);
		// The goblin comes over and attacks; badly hurt, it flees.
		int hp = hero.getHealth().getValue();
		for (int i = 0; i < 40 && hero.getHealth().getValue() == hp && !said().contains("misses you"); i++) {
			host.play("key NUMPAD_5");
		}
		assertTrue(GridPoint.isAdjacent(goblin, hero));
		assertTrue(said(), hero.getHealth().getValue() < hp || said().contains("Goblin misses you."));
		synchronized (game) {
			goblin.getHealth().setCurrent(1);
		}
		host.play("key NUMPAD_5 NUMPAD_5");
		assertFalse(GridPoint.isAdjacent(goblin, hero));
		// A cave bat casts its sleep spell at the hero.
		place("bat", 16, 12);
		for (int i = 0; i < 25 && !hero.isSleeping(); i++) {
			host.play("key NUMPAD_5");
		}
		assertTrue(said(), hero.isSleeping());
		assertTrue(said(), said().contains("Cave bat casts a spell at you."));
		// The merchant and the quest giver have stayed put.
		assertEquals("22,6 12,20", at(merchant) + " " + at(elder));
	}

	@Test
	public void looksAndShoots() throws Exception {
		start(true, 14, 12);
		hero.getEquipment().unequipSlotType(11);
		hero.equip(hero.getInventory().addItem(item("short_bow", 1)));
		hero.equip(hero.getInventory().addItem(item("arrows", 10)));
		Monster rat = place("rat", 19, 12);
		held("goblin", 14, 8);

		// Tab aims the bow at the nearest hostile, again at the next; Enter shoots.
		aim();
		assertEquals("(14,8)", cursor());
		host.play("key TAB");
		assertEquals("(19,12)", cursor());
		host.play("key ENTER");
		assertEquals(9, Host.count(hero, "arrows"));
		assertTrue(said(), rat.getHealth().getValue() < rat.getHealth().getMax() || said().contains("You miss giant rat."));
		host.play("key ESCAPE");
		vanish(rat);

		// Next to the hero a target is too close for the bow; out of its range, too far.
		Monster near = held("rat", 15, 12);
		aim();
		assertEquals("(15,12)", cursor());
		host.play("key ENTER");
		assertTrue(said(), said().contains("Giant rat is too close to shoot."));
		host.play("key ESCAPE");
		vanish(near);
		held("rat", 22, 12);
		aim();
		host.play("key NUMPAD_3 NUMPAD_3 NUMPAD_3 NUMPAD_3 DPAD_RIGHT DPAD_RIGHT DPAD_RIGHT DPAD_RIGHT");
		assertEquals("(22,12)", cursor());
		host.play("key ENTER");
		assertTrue(said(), said().contains("Giant rat is out of range."));
		assertEquals(9, Host.count(hero, "arrows"));
		host.play("key ESCAPE");

		// Look: the cursor goes to the goblin, Enter tells what it is, Escape goes back.
		host.play("key L DPAD_UP DPAD_UP DPAD_UP DPAD_UP");
		assertEquals("(14,8)", cursor());
		host.play("key ENTER");
		assertTrue(game.getActiveView() instanceof EntityInfoUI);
		host.play("key ESCAPE");
		assertEquals(game.getMainView(), game.getActiveView());
		// Tab in look mode goes from creature to creature.
		host.play("key L TAB");
		String first = cursor();
		host.play("key TAB");
		assertEquals("(14,8) (22,12)", first.compareTo(cursor()) < 0 ? first + " " + cursor() : cursor() + " " + first);
	}
}
