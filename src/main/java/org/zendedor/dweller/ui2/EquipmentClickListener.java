/*
 * Click handler for one equipment slot button: when clicked, it looks up that slot's type in the
 * owning screen's equipment through EquipmentUI.getInventory and asks the game to open the range
 * menu for that type.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.ui.component.UIComponent;

import org.zendedor.dweller.action.GameHandler;

final class EquipmentClickListener implements UIComponent.OnClickListener {

	private final EquipmentUI owner;
	private final GameHandler game;
	/**
	 * This is an index into the equipment, not a slot type.
	 */
	private final int slotIndex;

	EquipmentClickListener(EquipmentUI owner, GameHandler game, int slotNumber) {
		this.owner = owner;
		this.game = game;
		this.slotIndex = slotNumber;
	}

	@Override
	public void onComponentClicked(UIComponent component) {
		game.showRangeMenu(EquipmentUI.getInventory(owner).getSlotType(slotIndex));
	}

}
