package org.zendedor.dweller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Monster;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.entity.ItemFactory;
import org.zendedor.dweller.entity.MonsterFactory;
import org.zendedor.dweller.ui2.InventoryGridUI;
import org.zendedor.dweller.ui2.KillTrackerMenu;
import org.zendedor.dweller.ui2.MapUI;
import org.zendedor.dweller.ui2.QuestDetailsUI;
import org.zendedor.dweller.ui2.QuestListUI;
import org.zendedor.dweller.quests.Quest;

/** Quests from the village elder on level 1, and the kill tracker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { Host.ScreenSurfaceView.class })
public class QuestTest {

	private final Host host = new Host();

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	private static String quests(final Player hero) {
		StringBuilder text = new StringBuilder();
		for (Enumeration e = hero.getQuestEnumeration(); e.hasMoreElements();) {
			Quest quest = (Quest) e.nextElement();
			text.append(quest.getTarget().getName()).append(' ').append(quest.getProgress()).append(';');
		}
		return text.toString();
	}

	/** Opens the kill tracker (inventory, then its left button) and returns its text. */
	private String killTracker() throws Exception {
		host.play("key I");
		assertTrue(host.shows(InventoryGridUI.class));
		host.button("primaryButton");
		assertTrue(host.shows(KillTrackerMenu.class));
		String text = host.texts();
		host.play("key ESCAPE ESCAPE");
		return text;
	}

	@Test
	public void questsFromTheElder() throws Exception {
		host.launch();
		host.newGame();
		GameHandler game = GameHandler.getInstance();
		Player hero = game.getGame();
		// No roaming monster: a cave bat's sleep would keep the hero from talking to anyone.
		synchronized (game) {
			for (Enumeration e = game.getWorldMap().getEntities(); e.hasMoreElements();) {
				Object o = e.nextElement();
				if (o instanceof Monster && "rat bat goblin skeleton".contains(((Monster) o).getData().id)) {
					game.getWorldMap().removeCreature((Monster) o);
				}
			}
		}
		assertEquals("Kills\nNone\n\n", killTracker());
		assertTrue(host.shows(MapUI.class));
		assertEquals("Q_DEPTHS 0;", quests(hero));
		host.bump("elder");
		assertEquals("Quest: Rat trouble\nQuest: The lost locket\nQuest: A parcel for the merchant\nBye\n", host.texts());
		host.tap("Quest: The lost locket");
		assertTrue(host.showsText("Accept"));
		assertTrue(host.texts().startsWith("The lost locket\nI lost my old locket"));
		host.tap("Decline");
		assertEquals("Q_DEPTHS 0;", quests(hero));
		host.bump("elder");
		host.tap("Quest: The lost locket");
		host.tap("Accept");
		host.bump("elder");
		host.tap("Quest: Rat trouble");
		host.tap("Accept");
		assertEquals("Q_DEPTHS 0;Q_LOCKET 0;Q_RATS 0;", quests(hero));

		// A rat next to the hero, bumped until dead: the kill counts for the quest and the tracker.
		Creature rat = MonsterFactory.createMonster(EntityDataHandler.findEntity("rat"), true, false);
		synchronized (game) {
			game.getWorldMap().placeEntity(rat, hero.getX() + 1, hero.getY());
		}
		for (int i = 0; i < 20 && !rat.isDead(); i++) {
			host.play("key DPAD_RIGHT");
		}
		assertEquals("Q_DEPTHS 0;Q_LOCKET 0;Q_RATS 1;", quests(hero));
		assertEquals("Kills\ngiant rat: 1\n\n", killTracker());

		// The locket on the floor: the hero steps onto it and picks it up (Enter).
		Item locket = ItemFactory.createItemFromTemplate(EntityDataHandler.findEntity("locket"), 1, true, false);
		synchronized (game) {
			game.getWorldMap().placeEntity(locket, hero.getX() + 1, hero.getY());
		}
		host.play("key DPAD_RIGHT");
		host.play("key ENTER");
		assertEquals("Q_DEPTHS 0;Q_LOCKET 1;Q_RATS 1;", quests(hero));

		// The quest list, the rat quest's details, and abandoning it.
		host.play("key C");
		host.play("drag 160 400 160 60");
		host.tap("Quests");
		assertTrue(host.shows(QuestListUI.class));
		assertEquals("Into the depths\n{i:9} The lost locket (1/1)\n{m:2} Rat trouble (1/3)\n", host.texts());
		host.tap("{m:");
		assertTrue(host.shows(QuestDetailsUI.class));
		assertTrue(host.texts(), host.texts().matches("(?s)Description\nGiant rats .*\n\nObjectives\n - Kill 3 giant rat \\{m:2\\} \\(1/3\\)\\.\n\nReward\n - 2 healing potion .*"));
		host.button("secondaryButton");
		assertEquals("Q_DEPTHS 0;Q_LOCKET 1;", quests(hero));
		// Abandon goes back to the list, which no longer has the quest.
		assertTrue(host.shows(QuestListUI.class));
		assertEquals("Into the depths\n{i:9} The lost locket (1/1)\n", host.texts());
		host.play("key ESCAPE ESCAPE ESCAPE");
		assertTrue(host.shows(MapUI.class));

		// The parcel from the elder: its details name the merchant it goes to. The list's right-hand
		// button shows the completed quests (none yet), and the list again.
		host.bump("elder");
		host.tap("Quest: A parcel");
		host.tap("Accept");
		host.play("key C");
		host.play("drag 160 400 160 60");
		host.tap("Quests");
		host.tap("{i:10}");
		assertTrue(host.texts(), host.showsText("\n - Deliver 1 sealed parcel {i:10} to merchant.\n"));
		host.play("key ESCAPE");
		assertTrue(host.shows(QuestListUI.class));
		assertEquals("COMPLETED QUESTS", Host.field(Host.field(game.getActiveView(), "secondaryButton"), "label"));
		host.button("secondaryButton");
		for (int i = 0; i < 50 && !host.texts().isEmpty(); i++) {
			host.run(100);
		}
		assertEquals("", host.texts());
		host.button("secondaryButton");
		assertTrue(host.showsText("{i:10} A parcel for the merchant (0/1)"));
		for (int i = 0; i < 6 && !(game.getActiveView() instanceof MapUI); i++) {
			host.play("key ESCAPE");
		}
		assertTrue(host.shows(MapUI.class));

		// Hand-in at the elder with a choice of two rewards: the ring, and 30 experience.
		int xp = hero.getExperience();
		host.bump("elder");
		host.tap("Hand in quest: The lost locket");
		assertTrue(host.showsText("30 gold coin {i:"));
		assertTrue(host.texts(), host.texts().startsWith("30 gold coin {i:"));
		host.tap("1 ring of protection");
		host.tap("Put in backpack");
		assertEquals("Q_DEPTHS 0;Q_PARCEL 0;", quests(hero));
		assertEquals(1, Host.count(hero, "ring_protection"));
		assertEquals(0, Host.count(hero, "locket"));
		assertEquals(xp + 30, hero.getExperience());
	}
}
