package org.zendedor.dweller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zendarix.ui.component.UIComponent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Monster;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.entity.ItemFactory;
import org.zendedor.dweller.entity.MonsterFactory;
import org.zendedor.dweller.ui.buttons.SlotButton;
import org.zendedor.dweller.ui.buttons.SlotStyleButton;
import org.zendedor.dweller.ui2.EquipmentUI;
import org.zendedor.dweller.ui2.InventoryGridUI;
import org.zendedor.dweller.ui2.ItemMenu;

/**
 * The warrior's kit through the inventory grid, the item menu, the pick-up pop-up, the equipment
 * screen and the quick slots, all by taps and keys as a user gives them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { Host.ScreenSurfaceView.class })
public class ItemsTest {

	private final Host host = new Host();
	private final GameHandler game = GameHandler.getInstance();

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	private static Item item(final Player hero, final String id) {
		return hero.getInventory().findByType(EntityDataHandler.findEntity(id));
	}

	/** The item cells of the inventory grid shown. */
	private java.util.Vector cells() throws Exception {
		return (java.util.Vector) Host.field(Host.field(game.getActiveView(), "itemGrid"), "items");
	}

	/** Grid with marks and an empty category, a slot of the equipment screen, remove, equip, pick-up. */
	@Test
	public void gridEquipmentScreenRemoveAndEquip() throws Exception {
		host.launch();
		host.newGame();
		Player hero = game.getGame();
		Item sword = item(hero, "sword");
		int attack = hero.getAttack().getValue();

		host.play("key I");
		assertTrue(game.getActiveView() instanceof InventoryGridUI);
		java.util.Vector cells = cells();
		assertEquals(hero.getInventory().size(), cells.size());
		for (int i = 0; i < cells.size(); i++) {
			SlotStyleButton cell = (SlotStyleButton) cells.elementAt(i);
			boolean worn = hero.hasItem(cell.getItem());
			assertEquals(worn, cell.getBackground() == Host.field(cell, "equippedStates"));
		}
		// Item info: one full stop after each added sentence; bread acts on one target, not an area.
		host.tap("bread");
		assertTrue(host.texts(), host.texts().startsWith("A day-old loaf. Eating it restores a little health. It helps with a strength of 10. It cannot be enchanted.\n"));
		host.play("key ESCAPE");
		UIComponent[] slots = (UIComponent[]) Host.field(game.getActiveView(), "slots");
		host.tapOn(slots[5]);
		assertEquals(0, cells().size());
		host.play("key DPAD_RIGHT DPAD_DOWN");
		assertTrue(game.getActiveView() instanceof InventoryGridUI);

		// The equipment screen: the weapon slot opens the items that fit it.
		host.play("key E");
		EquipmentUI equipment = (EquipmentUI) game.getActiveView();
		UIComponent[] buttons = (UIComponent[]) Host.field(equipment, "slotButtons");
		int slot = hero.getEquipment().findSlot(sword);
		host.tapOn(buttons[slot]);
		assertTrue(game.getActiveView() instanceof InventoryGridUI);
		assertEquals(1, cells().size());
		assertSame(sword, ((SlotButton) cells().elementAt(0)).getItem());

		host.tap("sword");
		assertTrue(game.getActiveView() instanceof ItemMenu);
		assertFalse(host.texts(), host.texts().contains("ACTIONSPEED_"));
		assertTrue(host.texts(), host.texts().contains("Equipped"));
		host.button("secondaryButton");
		assertFalse(hero.hasItem(sword));
		assertTrue(hero.getAttack().getValue() < attack);
		host.play("key I");
		host.tap("sword");
		host.button("secondaryButton");
		assertTrue(hero.hasItem(sword));
		assertEquals(attack, hero.getAttack().getValue());

		// Dropped and picked up again, an equippable item offers the pop-up; Use wields it.
		host.play("key I");
		host.tap("sword");
		host.button("primaryButton");
		assertNull(item(hero, "sword"));
		assertSame(sword, game.getWorldMap().getItemAt(hero.getX(), hero.getY()));
		host.play("key ENTER");
		assertTrue(host.texts(), host.texts().endsWith("Use\nPut in backpack\nDrop\nSell - 40 Gold\n"));
		host.tap("Use");
		assertTrue(hero.hasItem(item(hero, "sword")));

		// A stack is picked up only when the whole of it fits the hero's load.
		Item loaves = new Item(EntityDataHandler.findEntity("bread"), true);
		int breads = Host.count(hero, "bread");
		synchronized (game) {
			loaves.setQuantity(hero.getCarryCapacity() / loaves.getUnitWeight() + 1);
			game.getWorldMap().placeEntity(loaves, hero.getX(), hero.getY());
		}
		host.play("key ENTER");
		assertSame(loaves, game.getWorldMap().getItemAt(hero.getX(), hero.getY()));
		assertEquals(breads, Host.count(hero, "bread"));
	}

	/** Quick slot: add, use by key and by the HUD slot, remove; use all; use until full; drop all. */
	@Test
	public void consumablesAndQuickSlots() throws Exception {
		host.launch();
		host.newGame();
		Player hero = game.getGame();
		Item potion = item(hero, "potion_heal");
		Item bread = item(hero, "bread");
		SlotButton[] hud = (SlotButton[]) Host.field(Host.field(game.getMainView(), "actionBar"), "quickslotViews");

		host.play("key I");
		host.tap("potion_heal");
		assertTrue(host.texts(), host.texts().contains("Use all\nAdd to quick slot\nDrop all\n"));
		host.tap("Add to quick slot");
		assertTrue(hero.hasShortcut(potion));
		assertSame(potion, hud[0].getItem());
		synchronized (game) {
			hero.getHealth().setCurrent(3);
		}
		host.play("key 8"); // KEYCODE_1: quick slot 1
		assertEquals(1, Host.count(hero, "potion_heal"));
		assertTrue(hero.getHealth().getValue() > 3);
		host.play("key I");
		host.tap("potion_heal");
		host.tap("Use all");
		assertEquals(0, Host.count(hero, "potion_heal"));
		assertNull(hud[0].getItem());

		host.play("key I");
		host.tap("bread");
		host.tap("Add to quick slot");
		host.tapOn(hud[0]);
		assertEquals(1, Host.count(hero, "bread"));
		host.play("key I");
		host.tap("bread");
		host.tap("Remove from quick slot");
		assertFalse(hero.hasShortcut(bread));
		// The empty HUD slot's picker takes the worn sword; a tap on that slot wields it again.
		Item sword = item(hero, "sword");
		host.tapOn(hud[0]);
		host.tap("sword");
		host.button("secondaryButton");
		assertSame(sword, hud[0].getItem());
		host.tapOn(hud[0]);
		assertTrue(host.texts(), hero.hasItem(sword));
		synchronized (game) {
			hero.getHealth().setCurrent(1);
		}
		host.play("key I");
		host.tap("bread");
		host.tap("Use until full health");
		assertEquals(0, Host.count(hero, "bread"));
		assertTrue(hero.getHealth().getValue() > 1);

		host.play("key I");
		host.tap("gold");
		host.tap("Drop all");
		assertEquals(0, Host.count(hero, "gold"));
		assertEquals("gold", game.getWorldMap().getItemAt(hero.getX(), hero.getY()).getData().id);

		// A wand fired at a creature, as targeting mode fires it, spends one charge.
		Monster rat = MonsterFactory.createMonster(EntityDataHandler.findMonster("rat"), true, false);
		synchronized (game) {
			game.getWorldMap().placeEntity(hero, 14, 12);
			game.getWorldMap().placeEntity(rat, 16, 12);
			Item wand = hero.getInventory().addItem(ItemFactory.createItemFromTemplate(EntityDataHandler.findItem("wand_fire"), 1, false, true));
			hero.useItem(game, wand, rat);
			assertEquals(wand.getMaxCharges() - 1, wand.getCharges());
		}
	}
}
