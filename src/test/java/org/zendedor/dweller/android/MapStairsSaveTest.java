package org.zendedor.dweller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Monster;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.data.QuestDataHandler;
import org.zendedor.dweller.entity.MonsterFactory;
import org.zendedor.dweller.quests.Quest;
import org.zendedor.dweller.ui2.BirthUI;
import org.zendedor.dweller.ui2.GameOverUI;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.Localiser;

/** Stairs between levels kept per world, saving on leaving and resuming, and death. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { Host.ScreenSurfaceView.class })
public class MapStairsSaveTest extends MapPlay {

	/**
	 * Enter on the stairs, then waits for the world of this name with the hero placed in it. An
	 * item the level put on the stairs is taken away first: Enter would pick it up instead.
	 */
	private void takeStairsTo(final String name) throws Exception {
		synchronized (game) {
			Item lying = game.getWorldMap().getItemAt(hero.getX(), hero.getY());
			if (lying != null) {
				game.getWorldMap().removeItem(lying);
			}
		}
		host.play("key ENTER");
		for (int i = 0; i < 50 && !(game.getWorldMap().getWorld().getName().equals(name)
				&& game.getWorldMap().getCreature(hero.getX(), hero.getY()) == hero); i++) {
			host.run(100);
		}
		assertEquals(name, game.getWorldMap().getWorld().getName());
	}

	@Test
	public void stairsLeadDownAndBackToTheKeptLevel() throws Exception {
		start(true, 14, 12);
		lay(item("ruby", 1), 14, 12);
		GridPoint down = level.getStairs()[0];
		put(down.getX(), down.getY());
		assertEquals("staircase down", level.getTileName(down.getX(), down.getY()));

		// The next world, built from its own map piece, with the way back up under the hero.
		takeStairsTo("L2");
		assertEquals("staircase up", game.getWorldMap().getTileName(hero.getX(), hero.getY()));
		assertTrue(said(), said().contains("You go down to level 2 of 3."));

		// Back up: the first level is as it was left, with no monster and the ruby in its place.
		takeStairsTo("L1");
		level = game.getWorldMap();
		assertEquals(down.getX() + "," + down.getY(), at(hero));
		assertTrue(said(), said().contains("You climb up to level 1 of 3."));
		assertEquals("ruby", level.getItemAt(14, 12).getData().id);
		for (Enumeration e = level.getEntities(); e.hasMoreElements();) {
			assertFalse(e.nextElement() instanceof Monster);
		}

		// Down to the third level: the quest to get there ends the game, won.
		takeStairsTo("L2");
		GridPoint deeper = game.getWorldMap().getStairs()[0];
		put(deeper.getX(), deeper.getY());
		takeStairsTo("L3");
		for (int i = 0; i < 60 && !(game.getActiveView() instanceof GameOverUI); i++) {
			host.run(100);
		}
		assertTrue(said(), game.getActiveView() instanceof GameOverUI);
		assertTrue(said(), said().contains("Into the depths"));
		host.play("key ENTER");
		host.tap(Localiser.translate("MENU_NEWGAME"));
	}

	/** What the save keeps: world, cell, hit points, the character sheet, quick slots, a door and the floor. */
	private String kept() throws Exception {
		java.lang.reflect.Method sheet = GameHandler.class.getDeclaredMethod("buildCharacterSheet");
		sheet.setAccessible(true);
		synchronized (game) {
			level = game.getWorldMap();
			String quests = "";
			for (Enumeration e = game.getGame().getQuestEnumeration(); e.hasMoreElements();) {
				Quest quest = (Quest) e.nextElement();
				quests += quest.getTarget().getName() + " " + quest.getProgress() + ";";
			}
			return quests + level.getWorld().getName() + " " + at(game.getGame()) + " " + game.getGame().getHealth().getValue() + " "
					+ game.getGame().getExperience() + " " + game.getGame().getQuickSlots() + "\n" + sheet.invoke(game)
					+ level.getTileName(24, 9) + ", " + level.getItemAt(16, 12).getName();
		}
	}

	/**
	 * The game handler as a new process has it (fields as built), so that the next launch runs
	 * init() in full with this test's storage and reads what the files hold.
	 */
	private void newProcess() throws Exception {
		java.lang.reflect.Constructor fresh = GameHandler.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		Object started = fresh.newInstance();
		synchronized (game) {
			for (java.lang.reflect.Field f : GameHandler.class.getDeclaredFields()) {
				if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(game, f.get(started));
				}
			}
		}
	}

	@Test
	public void savesOnLeavingResumesAndEndsInDeath() throws Exception {
		newProcess();
		start(false, 14, 12);
		// A game with some of everything: a potion picked up and put in a quick slot, a ruby
		// dropped, gold, experience, a kill, a wound, a quest accepted, a door opened.
		lay(item("potion_heal", 2), 15, 12);
		host.play("key DPAD_RIGHT");
		host.play("key ENTER");
		synchronized (game) {
			hero.addShortcut(hero.getInventory().findByType(EntityDataHandler.findEntity("potion_heal")));
			hero.addGold(25);
			hero.addExperience(12);
			hero.getKillLog().addKill(MonsterFactory.createMonster(EntityDataHandler.findMonster("rat"), true, false));
			hero.getHealth().setCurrent(hero.getHealth().getValue() - 2);
			hero.acceptQuest(new Quest(hero, QuestDataHandler.findQuest("Q_RATS")));
		}
		lay(item("ruby", 1), 16, 12);
		put(23, 9);
		host.play("key DPAD_RIGHT");
		String kept = kept();
		assertTrue(kept, kept.contains("open door, ruby") && kept.contains("giant rat: 1") && kept.startsWith("Q_DEPTHS 0;Q_RATS 0;"));

		// Leaving the app saves the game. The next start, in a new process, reads it back from the
		// files: the same game goes on, the one in memory is forgotten.
		host.close();
		assertTrue(game.getStorage().exists("save"));
		assertTrue(said(), said().contains("Game saved."));
		newProcess();
		host.launch();
		// Each Enter waits for its screen to go, so that none reaches the map (it would pick up an
		// item lying under the hero).
		for (int i = 0; i < 50 && !(game.getActiveView() == game.getMainView() && game.isGameRunning()); i++) {
			Object view = game.getActiveView();
			host.play("key ENTER");
			for (int j = 0; j < 20 && game.getActiveView() == view; j++) {
				host.run(100);
			}
		}
		assertNotSame(hero, game.getGame());
		hero = game.getGame();
		assertTrue(said(), said().contains("Game loaded."));
		assertEquals(kept, kept());

		// Play goes on: a step, a fight that counts for the quest, stairs down and back.
		host.play("key DPAD_RIGHT");
		assertEquals("24,9", at(hero));
		Monster rat = place("rat", 25, 9);
		for (int i = 0; i < 20 && !rat.isDead(); i++) {
			host.play("key DPAD_RIGHT");
		}
		assertTrue(kept(), kept().startsWith("Q_DEPTHS 0;Q_RATS 1;") && kept().contains("giant rats: 2"));
		GridPoint down = level.getStairs()[0];
		put(down.getX(), down.getY());
		takeStairsTo("L2");
		takeStairsTo("L1");
		// The ruby is where it was dropped; the door may have closed by itself meanwhile (WorldFactory).
		assertTrue(kept(), kept().endsWith(" door, ruby"));

		// The spikes at (5,15) kill the hero at 1 hit point: the save is gone, the game-over
		// screen comes, then its menu, whose New game leads to the choice of hero.
		synchronized (game) {
			hero.getHealth().setCurrent(1);
		}
		for (int i = 0; i < 10 && !hero.isDead(); i++) {
			put(6, 15);
			host.play("key DPAD_LEFT");
		}
		for (int i = 0; i < 60 && !(game.getActiveView() instanceof GameOverUI); i++) {
			host.run(100);
		}
		assertTrue(game.getActiveView() instanceof GameOverUI);
		assertFalse(game.getStorage().exists("save"));
		host.play("key ENTER");
		String menu = host.texts();
		for (String key : new String[] { "MENU_NEWGAME", "MENU_SHOWCHARDUMP", "MENU_QUITGAME" }) {
			assertTrue(menu, menu.contains(Localiser.translate(key)));
		}
		host.tap(Localiser.translate("MENU_NEWGAME"));
		for (int i = 0; i < 30 && !(game.getActiveView() instanceof BirthUI); i++) {
			host.run(100);
		}
		assertTrue(String.valueOf(game.getActiveView()), game.getActiveView() instanceof BirthUI);
	}
}
