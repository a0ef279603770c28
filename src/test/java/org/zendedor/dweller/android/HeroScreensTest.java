package org.zendedor.dweller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.menu.MiniMenu;
import org.zendedor.dweller.ui2.CharacterUI;
import org.zendedor.dweller.ui2.EntityInfoUI;
import org.zendedor.dweller.ui2.EquipmentUI;
import org.zendedor.dweller.ui2.GainLevelMenuUI;
import org.zendedor.dweller.ui2.InventoryGridUI;
import org.zendedor.dweller.ui2.MapUI;

/** The hero's screens: player info, character sheet, a creature's info, and the level-up choice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { Host.ScreenSurfaceView.class })
public class HeroScreensTest {

	private final Host host = new Host();

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	@Test
	public void heroScreensAndLevelUp() throws Exception {
		host.launch();
		host.newGame();
		GameHandler game = GameHandler.getInstance();
		Player hero = game.getGame();
		// Back opens the main menu on the map and closes it again.
		host.play("key BACK");
		assertTrue(MenuServicesTest.modal() instanceof MiniMenu);
		host.play("key BACK");
		assertNull(MenuServicesTest.modal());

		// Look mode on the hero's own cell: Enter names it, a second Enter shows its info screen.
		host.play("key L");
		host.play("key ENTER");
		assertTrue(host.showsText("Look around.\nIt is you.\n"));
		host.play("key ENTER");
		assertTrue(host.shows(EntityInfoUI.class));
		assertTrue(host.texts(), host.texts().startsWith("A sturdy fighter, at home with sword and shield.\n\n{i:59} "
				+ hero.getAttack().getValue() + " {i:98} " + hero.getDefense().getValue()));
		host.play("key BACK");
		assertTrue(host.shows(MapUI.class));

		// Level 2 raises nothing for a warrior; level 3 offers attack (growth 3) and hit points.
		int attack = hero.getAttack().getValue();
		synchronized (game) {
			hero.addExperience(10);
		}
		host.run(300);
		assertEquals(2, hero.getExperienceLevel());
		assertTrue(host.shows(MapUI.class));
		synchronized (game) {
			hero.addExperience(32);
		}
		assertTrue(host.shows(GainLevelMenuUI.class));
		assertEquals("Attack +1\nHit points +3\n", host.texts());
		host.tap("Attack");
		assertEquals(attack + 1, hero.getAttack().getValue());
		assertTrue(host.shows(MapUI.class));

		// The player's page (C): level, gold, kills.
		host.play("key C");
		assertTrue(host.shows(EntityInfoUI.class));
		String info = host.texts();
		assertTrue(info, info.contains("\nLevel: 3 (0/54xp)\nGold: " + hero.getGold() + "\nDepth: 1\n"));
		assertTrue(info, info.contains("\nKills\nNone\n"));
		host.play("key BACK");
		assertTrue(host.shows(MapUI.class));

		// The character sheet, as the key inventory's character command shows it, and its buttons.
		synchronized (game) {
			game.queueTarget2(hero);
		}
		host.run(500);
		assertTrue(host.shows(CharacterUI.class));
		host.button("secondaryButton");
		assertTrue(host.shows(InventoryGridUI.class));
		synchronized (game) {
			game.queueTarget2(hero);
		}
		host.run(500);
		host.button("primaryButton");
		assertTrue(host.shows(EquipmentUI.class));
	}
}
