/*
 * Provides a modal list popup whose entries carry an optional Command tag, plus factories for the
 * message history, main menu and send menu. Keys are mapped to commands through
 * Command.getMatching under the GLOBAL scope. Select, OK, click and list selection all close the
 * popup first and then pass the chosen entry to handleSelectedItem, which subclasses override. The
 * base handler forwards the entry's tag as a command to the game's active view.
 */
package org.zendedor.dweller.ui.menu;

import com.zendarix.Point;
import com.zendarix.application.input.KeyEvent;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.list.ListItem;

import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.ui.dialog.ModalListBox;
import org.zendedor.dweller.ui.inventory.DwellerListItem;
import org.zendedor.dweller.util.Localiser;

public class MiniMenu extends ModalListBox {
	private static LogInstance logger = Logger.createLogger("MiniMenu");

	/**
	 * When true, back and cancel keys no longer close the menu; QuestRewardMenu sets it so that a
	 * reward must be picked.
	 */
	protected boolean backDisabled = false;

	public MiniMenu() {
		list.setLineSpacing(1);
	}

	/**
	 * Each history message becomes an entry with a null tag.
	 */
	public static MiniMenu fromStrings(GameHandler game) {
		MiniMenu miniMenu = new MiniMenu();
		Enumeration elements = game.getGame().getMessageHistory()
			.elements();
		while (elements.hasMoreElements()) {
			miniMenu.addItem((String) elements.nextElement(), null);
		}
		return miniMenu;
	}

	/**
	 * A locked menu calls lock and gets no close entry; the game-only entries (inventory,
	 * equipment, quests, history, minimap) appear only while a game is running.
	 */
	public static MiniMenu createMainMenu(GameHandler game, boolean locked) {
		MiniMenu menu = new MiniMenu();
		if (locked) {
			menu.lock();
		}

		Creature player = game.getGame();
		if (game.isGameRunning()) {
			menu.addItem(Localiser.translate("MENU_INVENTORY"), Command.CMD_INVENTORY);
			menu
				.addItem(Localiser.translate("MENU_EQUIPMENT"), Command.CMD_EQUIPMENT);
			if (player.hasQuests()) {
				menu.addItem(Localiser.translate("MENU_QUESTS"), Command.CMD_QUESTS);
			}
			menu.addItem(Localiser.translate("MENU_HISTORY"), Command.CMD_SHOWMESSAGES);
			if (!UIComponent.canvas.isTouchEnabled()) {
				menu.addItem(Localiser.translate("MENU_TOGGLEMINIMAP"),
					Command.CMD_MINIMAP);
			}
		}
		menu.addItem(Localiser.translate("MENU_NEWGAME"), Command.CMD_NEWGAME);
		menu.addItem(Localiser.translate("MENU_SETTINGS"), Command.CMD_SETTINGS);
		menu.addItem(Localiser.translate("MENU_DONATE"), Command.CMD_DONATE);
		menu.addItem(Localiser.translate("MENU_ABOUTANDCREDITS"), Command.CMD_ABOUT);
		if (!locked) {
			menu.addItem(Localiser.translate("MENU_CLOSE"), null);
		}
		menu.addItem(Localiser.translate("MENU_QUITGAME"), Command.CMD_QUIT);
		menu.addItem(Localiser.translate("MENU_SENDGAME"), Command.CMD_SHOWSENDGAMEMENU);
		if (game.getApplication().isDebuggable()) {
			menu.addItem(Localiser.translate("MENU_DEBUGTOOLS"), Command.CMD_DEBUG);
		}

		return menu;
	}

	public static MiniMenu createSendMenu() {
		MiniMenu menu = new MiniMenu();
		menu.addItem(Localiser.translate("MENU_SENDGAME"), Command.CMD_SENDGAME);
		menu.addItem(Localiser.translate("MENU_CLOSE"), Command.CLOSE);
		return menu;
	}

	public final ListItem addItem(String text) {
		return addItem(text, null);
	}

	public final ListItem addItem(String text, Command command) {
		DwellerListItem listItem = new DwellerListItem(UIComponent.canvas, text, true, false,
			false);
		listItem.setTag(command);
		// Copies the list's current alpha so new entries match the list's transparency.
		listItem.setAlpha(list.getAlpha());
		list.addItemLast(listItem);
		return listItem;
	}

	protected void handleSelectedItem(ListItem listItem) {
		if (listItem != null) {
			logger.debug("handleSelectedItem()");
			GameHandler game = GameHandler.getInstance();
			game.getActiveView().sendCommand((Command) listItem.getTag());
		}
	}

	/**
	 * Returns false when no matching command is handled, so the key can be processed elsewhere.
	 */
	@Override
	public boolean handleKey(KeyEvent keyEvent) {
		logger.debug(new StringBuffer().append("handleKey() ")
			.append(keyEvent.key)
			.toString());

		boolean handled = true;

		Vector commands = Command.getMatching(keyEvent.key, "GLOBAL");
		Enumeration elements = commands.elements();
		while (elements.hasMoreElements()) {
			Command command = (Command) elements.nextElement();

			logger.debug(new StringBuffer().append("handleKey() command ")
				.append(command.getText())
				.toString());

			// OK only confirms on non-touch devices and when an entry is selected; SELECT always
			// confirms, even with no selection, in which case the menu just closes.
			if (command == Command.SELECT || (command == Command.CMD_OK
				&& !UIComponent.canvas.isTouchEnabled() && list.hasSelection())) {
				commands.removeAllElements();
				ListItem selected = list.getSelected();
				// Closing before handling lets handlers that open another modal, such as NpcMenu's
				// quest menus, do so once this popup is gone.
				close();
				if (selected != null) {
					handleSelectedItem(selected);
				}
				return handled;
			}

			if ((command == Command.CMD_BACK || command == Command.CANCEL)
				&& !backDisabled) {
				close();
				return handled;
			}
		}

		return false;
	}

	@Override
	protected boolean onClick(Point point) {
		ListItem itemAtPoint = list.getItemAtPoint(point);
		if (itemAtPoint != null) {
			close();
			handleSelectedItem(itemAtPoint);
		}
		return true;
	}

	@Override
	public void onItemSelected(ListItem listItem) {
		close();
		handleSelectedItem(listItem);
	}
}
