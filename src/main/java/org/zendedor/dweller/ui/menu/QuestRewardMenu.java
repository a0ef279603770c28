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
		// Lists one entry per reward slot below the quest level and skips empty slots. Each entry
		// is tagged with its slot index.
		for (int i = 0; i < level; i++) {
			EntityData entityData = quest.getItem(i);
			if (entityData != null) {
				addItem(new StringBuffer().append(quest.getFlag(i))
					.append(" ")
					.append(StringUtils.substitute(entityData.getNamePart(0),
						"@", "", ""))
					.append(" {i:")
					.append(entityData.icon)
					.append("}")
					.toString()).setTag(new Integer(i));
			}
		}
	}

	public static QuestRewardMenu create(Quest quest) {
		return new QuestRewardMenu(quest);
	}

	@Override
	protected final void handleSelectedItem(ListItem listItem) {
		// Passes the reward slot the entry was tagged with, so empty slots before it do not shift
		// the choice.
		int selectedIndex = ((Integer) listItem.getTag()).intValue();
		QuestHandler.completeQuest(quest, selectedIndex);
		close();
	}
}
