/*
 * Shows a quest's description and name with accept and decline entries, and makes the player
 * accept the quest when the accept entry is chosen.
 */
package org.zendedor.dweller.ui.menu;

import com.zendarix.logger.Logger;
import com.zendarix.ui.component.list.ListItem;

import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.quests.Quest;
import org.zendedor.dweller.util.Localiser;

public final class QuestMenu extends MiniMenu {
	private static String acceptLabel;
	private static String declineLabel;

	private Quest quest;

	static {
		Logger.createLogger("QuestMenu");

		acceptLabel = Localiser.translate("MENU_ACCEPT");
		declineLabel = Localiser.translate("MENU_DECLINE");
	}

	private QuestMenu(Quest quest) {
		this.quest = quest;

		addItem(new StringBuffer().append(quest.getDescription())
			.append("\n")
			.append(quest.getName())
			.toString());

		addItem(acceptLabel);
		addItem(declineLabel);
	}

	public static MiniMenu create(Quest quest) {
		return new QuestMenu(quest);
	}

	@Override
	protected final void handleSelectedItem(ListItem listItem) {
		Creature player = GameHandler.getInstance().getGame();

		String text = listItem.getText();
		// Decline and the header entry do nothing here beyond the close that MiniMenu has already
		// performed.
		if (text.equals(acceptLabel)) {
			player.acceptQuest(quest);
		}
	}
}
