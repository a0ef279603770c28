package org.zendedor.dweller.ui.menu;

import com.zendarix.logger.Logger;
import com.zendarix.ui.component.list.ListItem;

import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.quests.Quest;
import org.zendedor.dweller.quests.QuestHandler;
import org.zendedor.dweller.util.StringUtils;

public final class QuestRewardMenu extends MiniMenu {
	private Quest quest;

	static {
		Logger.createLogger("QuestRewardMenu");
	}

	private QuestRewardMenu(Quest quest) {
		this.quest = quest;
		// BACK and CANCEL are ignored, so the player must pick a reward.
		backDisabled = true;

		int level = quest.getLevel();
		// Lists one entry per reward slot below the quest level and skips empty slots.
		for (int i = 0; i < level; i++) {
			EntityData entityData = quest.getItem(i);
			if (entityData != null) {
				addItem(new StringBuffer().append(quest.getFlag(i))
					.append(" ")
					.append(StringUtils.substitute(entityData.getNamePart(0),
						"@", "", ""))
					.append(" {i:")
					.append(entityData.imageId)
					.append("}")
					.toString());
			}
		}
	}

	public static QuestRewardMenu create(Quest quest) {
		return new QuestRewardMenu(quest);
	}

	@Override
	protected final void handleSelectedItem(ListItem listItem) {
		// Passes the entry's position in the list. This equals slot i only when no earlier slot
		// was empty.
		int selectedIndex = list.getIndexOf(listItem);
		QuestHandler.completeQuest(quest, selectedIndex);
		close();
	}
}
