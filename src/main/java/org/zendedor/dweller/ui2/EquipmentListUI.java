/*
 * List screen with one text row for each equipment index whose getEquipped entry is non-null. Each
 * row shows the category name and either the item for that slot's type or "none". Each row's tag
 * holds the slot type, so selecting a row opens the range menu for that type. Left and right
 * navigation are swallowed.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.logger.Logger;
import com.zendarix.ui.component.list.ListItem;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Equipment;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.ui.inventory.EquipmentListItem;
import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.data.ItemCategory;

public final class EquipmentListUI extends ListMenu {

	static {
		Logger.createLogger("EquipmentListUI");
	}

	private Equipment inventory;

	public EquipmentListUI(GameHandler game) {
		super(Localiser.translate("TITLE_EQUIPMENT"), game, false);
		this.inventory = game.getGame().getEquipment();
		ListItem itemDescriptionText;
		for (int index = 0; index < inventory.size(); index++) {
			if (inventory.getEquipped(index) != null) {

				int itemCategory = inventory.getSlotType(index);
				// The item is fetched by slot type rather than by index, so it can be null even
				// when getEquipped(index) was not, which leads to the "none" text.
				Item item = inventory.getBySlotType(itemCategory);
				String categoryName = ItemCategory.getName(itemCategory);
				String itemDescription;
				if (item != null) {
					itemDescription = "" + Localiser.translate("ITEMCATEGORY_" + categoryName) + ": ";
					// The {i:...} token carries the item's tile id ahead of its name.
					itemDescription += "{i:" + item.getTileId() + "} " + item.getName(false);
					if (item.hasCharges()) {
						itemDescription += " - " + item.getCharges() + " " + Localiser.translate("CHARGES").toLowerCase();
					}
				}
				else {
					itemDescription = "" + Localiser.translate("ITEMCATEGORY_" + categoryName) + ": " + Localiser.translate("TEXT_NONE");
				}
				itemDescriptionText = addTextItem(itemDescription);
				// handleSelectedCommand casts this tag back to Integer, so every row added here
				// must carry one.
				itemDescriptionText.setTag(new Integer(inventory.getSlotType(index)));
			}
		}
	}

	@Override
	public int handleCommand(Command command) {
		int result = 0;
		// NAV_LEFT and NAV_RIGHT return 0 without reaching ListMenu.
		if ((command == Command.NAV_LEFT) || (command == Command.NAV_RIGHT)) {
			result = 0;
		} else {
			result = super.handleCommand(command);
		}
		return result;
	}

	@Override
	protected ListItem createItem(String text, Object state) {
		// Every row is built as an EquipmentListItem, and the state argument is ignored.
		return new EquipmentListItem(text);
	}

	@Override
	protected int handleSelectedCommand() {
		Object tag;
		int slotType;
		tag = getSelectedTag();
		// Relies on the Integer tag set in the constructor; a row without a tag would fail on this
		// cast.
		slotType = ((Integer) tag).intValue();
		game.showRangeMenu(slotType);
		return 0;
	}

}
