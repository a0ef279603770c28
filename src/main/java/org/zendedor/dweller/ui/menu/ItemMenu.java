/*
 * Builds a modal popup for one inventory item: a header entry with the item's image markup, name,
 * effects and stats, followed by command entries tagged with Command values. When an entry is
 * picked, MiniMenu closes the popup and calls handleSelectedItem, which here acts directly on the
 * player instead of forwarding the command to the active view.
 */
package org.zendedor.dweller.ui.menu;

import com.zendarix.ui.component.list.ListItem;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui2.EntityInfoUI;
import org.zendedor.dweller.util.Localiser;

public final class ItemMenu extends MiniMenu {
	private static String useLabel;
	private static String sellLabel;
	private static String dropLabel;
	private static String putInBackpackLabel;

	private Item item;

	private Player player;

	/**
	 * Reassigns the shared static labels on every construction, so all instances see the most
	 * recent translation.
	 */
	private ItemMenu(Item item, Player player) {
		this.item = item;
		this.player = player;
		useLabel = Localiser.translate("MENU_USE");
		sellLabel = Localiser.translate("MENU_SELL");
		dropLabel = Localiser.translate("MENU_DROP");
		putInBackpackLabel = Localiser.translate("MENU_PUTINBACKPACK");

		// header entry: item image markup, name and description
		addItem(new StringBuffer().append("{i:")
			.append(item.getTileId())
			.append("}")
			.append(item.getName(false))
			.append("\n")
			.append(EntityInfoUI.describeItemEffects(item, null))
			.append("\n\n")
			.append(EntityInfoUI.describeItemStats(item, null))
			.toString());

		if (player.canEquip(item)) {
			addItem(useLabel, Command.CMD_USE);
		}
		addItem(putInBackpackLabel, Command.MENU_PUTINBACKPACK);
		addItem(dropLabel, Command.CMD_DROPONE);
		// The sell entry shows the price from getPrice with a null creature, the same call the
		// sell branch uses, so the shown and charged price per item agree.
		addItem(new StringBuffer()
			.append(sellLabel)
			.append(" - ")
			.append(item.getPrice((Creature) null))
			.append(" ")
			.append(Localiser.translate("GOLD"))
			.toString(), Command.MENU_SELL);

		// Selects index 1, the first command after the header entry (use if the item can be
		// equipped, otherwise put-in-backpack), assuming zero-based list indices.
		list.select(1);
	}

	public static ItemMenu create(Item item, Player player) {
		return new ItemMenu(item, player);
	}

	@Override
	protected final void handleSelectedItem(ListItem listItem) {
		GameHandler game = GameHandler.getInstance();
		Command command = (Command) listItem.getTag();
		// Tags not matched below, such as the header's null, do nothing here, because this
		// override never calls the base handler.
		if (command == Command.CMD_USE) {
			// Uses (equips) the item; it leaves the inventory only when that took time and used it up.
			if (player.useItem(game, item) > 0 && item.isDepleted()) {
				player.getInventory().removeItem(item);
			}
		} else if (command == Command.CMD_DROPONE) {
			player.dropItem(game.getWorldMap(), item, 1);
		} else if (command == Command.MENU_SELL) {
			int price = item.getPrice((Creature) null);
			int count = item.getQuantity();
			if (player.hasItem(item)) {
				count--;
			}
			player.buyItem(item, null, price, count);
		}
	}
}
