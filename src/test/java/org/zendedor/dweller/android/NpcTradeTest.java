package org.zendedor.dweller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.entity.ItemFactory;
import org.zendedor.dweller.ui2.InventoryGridUI;

/** Talking to the merchant and the priest on level 1: trade both ways and a bought spell. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { Host.ScreenSurfaceView.class })
public class NpcTradeTest {

	private final Host host = new Host();

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	@Test
	public void tradeWithMerchantAndBuySpell() throws Exception {
		host.launch();
		host.newGame();
		GameHandler game = GameHandler.getInstance();
		Player hero = game.getGame();
		Creature merchant = host.bump("merchant");
		assertEquals("Buy\nSell\nBye\n", host.texts());
		host.tap("Buy");
		assertTrue(host.shows(InventoryGridUI.class));
		// Bread costs 4: all of the merchant's stock (2 or 3, by its random restock) or as many as
		// the hero's 8 gold buy.
		int gold = hero.getGold();
		int bread = Host.count(hero, "bread");
		int stock = Host.count(merchant, "bread");
		int n = Math.min(stock, gold / 4);
		host.tap("bread");
		assertTrue(host.showsText("Weight"));
		// The item's info heads its menu: description and weight, then the offers.
		assertTrue(host.texts(), host.texts().matches("(?s)A day-old loaf\\. .*\n\\{c:ffffff\\}Weight:\\{c\\} \\d+\n.*"));
		String offer = stock * 4 <= gold ? "Buy all - " : "Buy as many as you can (" + n + ") - ";
		assertTrue(host.showsText(offer + n * 4 + " Gold"));
		host.tap(offer.substring(0, 7));
		assertEquals(gold - 4 * n, hero.getGold());
		assertEquals(bread + n, Host.count(hero, "bread"));
		assertEquals(stock - n, Host.count(merchant, "bread"));
		// Short of money now: another item from the stock cannot be bought.
		host.tap("potion_heal");
		assertTrue(host.showsText("You cannot afford it."));
		host.button("primaryButton");
		host.button("primaryButton");

		// Selling: all the bread, one of the two healing potions, all but one of three equipped arrows.
		Item arrows;
		synchronized (game) {
			arrows = hero.getInventory().addItem(ItemFactory.createItemFromTemplate(EntityDataHandler.findItem("arrows"), 1, false, true));
			arrows.setQuantity(3);
			hero.useItem(game, arrows);
		}
		host.bump("merchant");
		host.tap("Sell");
		bread = Host.count(hero, "bread");
		host.tap("bread");
		assertTrue(host.showsText("Sell all - " + 4 * bread + " Gold"));
		host.tap("Sell all");
		assertEquals(0, Host.count(hero, "bread"));
		assertEquals(gold - 4 * n + 4 * bread, hero.getGold());
		gold = hero.getGold();
		host.tap("potion_heal");
		host.button("secondaryButton");
		assertEquals(1, Host.count(hero, "potion_heal"));
		assertEquals(gold + 20, hero.getGold());
		host.tap("arrows");
		assertTrue(host.showsText("Sell all but one - 2 Gold"));
		host.play("drag 160 400 160 100");
		host.tap("Sell all but one");
		assertEquals(1, arrows.getQuantity());
		assertEquals(gold + 22, hero.getGold());

		// A full pack: a potion from the merchant finds no room.
		synchronized (game) {
			Item potion = hero.getInventory().findByType(EntityDataHandler.findEntity("potion_heal"));
			while (hero.getInventory().canCarry(potion)) {
				hero.getInventory().addItem(ItemFactory.createItemFromTemplate(EntityDataHandler.findEntity("sword"), 1, true, false));
			}
		}
		host.button("primaryButton");
		host.bump("merchant");
		host.tap("Buy");
		host.tap("potion_heal");
		assertTrue(host.showsText("You have no room for"));
		host.button("primaryButton");
		host.button("primaryButton");

		// The priest takes 22 gold for HEAL and casts it on the hero; MAPPING costs more than is left.
		synchronized (game) {
			hero.getHealth().setCurrent(3);
		}
		gold = hero.getGold();
		host.bump("priest");
		assertTrue(host.texts().startsWith("Buy Heal - Heals wounds. - 22g\n"));
		host.tap("Buy Heal");
		assertEquals(gold - 22, hero.getGold());
		assertTrue(hero.getHealth().getValue() > 3);
		host.bump("priest");
		host.tap("Buy Mapping");
		assertEquals(gold - 22, hero.getGold());
		assertTrue(hero.getMessageHistory().toString().contains("You cannot afford mapping"));
	}
}
