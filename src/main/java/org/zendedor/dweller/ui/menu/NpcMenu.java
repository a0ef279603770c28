/*
 * Builds the interaction popup for an NPC, listing quest hand-ins the player can offer, quests the
 * NPC offers that the player can pick up, trade entries, spells for sale when the NPC is blessed,
 * and a farewell entry, in that order. Quest and spell entries carry the Quest or Effect as their
 * tag, while trade and farewell entries have a null tag. Selection is dispatched by comparing the
 * entry text with the static labels set in the constructor, so the label texts decide which branch
 * runs.
 */
package org.zendedor.dweller.ui.menu;

import com.zendarix.logger.Logger;
import com.zendarix.ui.component.list.ListItem;

import java.util.Enumeration;

import org.zendedor.dweller.action.Action;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.quests.Quest;
import org.zendedor.dweller.quests.QuestHandler;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.util.StringUtils;

public final class NpcMenu extends MiniMenu {
	private static String buyFromLabel;
	private static String sellToLabel;
	private static String byeLabel;
	private static String buyLabel;
	private static String questPickupLabel;
	private static String questHandinLabel;

	private Creature npc;

	static {
		Logger.createLogger("NpcInteractionMenu");
	}

	private NpcMenu(Creature npc) {
		this.npc = npc;

		Localiser.translate("MENU_RUMOURS");
		buyFromLabel = Localiser.translate("MENU_BUYFROM");
		sellToLabel = Localiser.translate("MENU_SELLTO");
		byeLabel = Localiser.translate("MENU_BYE");
		buyLabel = Localiser.translate("MENU_BUY");
		questPickupLabel = Localiser.translate("MENU_QUESTPICKUP");
		questHandinLabel = Localiser.translate("MENU_QUESTHANDIN");

		Player player = GameHandler.getInstance().getGame();
		if (player.hasQuestsFor(npc)) {
			Enumeration questEnumeration = player.getQuestEnumeration();
			while (questEnumeration.hasMoreElements()) {
				Quest quest = (Quest) questEnumeration.nextElement();
				if (player.canOfferQuest(quest, npc)) {
					addItem(new StringBuffer().append(questHandinLabel)
						.append(": ")
						.append(quest.getDescription())
						.toString())
						.setTag(quest);
				}
			}
		}

		if (npc.hasQuests()) {
			Enumeration questEnumeration = npc.getQuestEnumeration();
			while (questEnumeration.hasMoreElements()) {
				Quest quest = (Quest) questEnumeration.nextElement();
				if (player.canPickUpQuest(quest)) {
					addItem(new StringBuffer().append(questPickupLabel)
						.append(": ")
						.append(quest.getDescription())
						.toString())
						.setTag(quest);
				}
			}
		}

		if (npc.getInventory().isEmpty() == false) {
			addItem(buyFromLabel);
		}

		if (npc.isMerchant()) {
			addItem(sellToLabel);
		}

		if (npc.isBlessed()) {
			Enumeration items = npc.getEffects(Action.SPELL);
			while (items.hasMoreElements()) {
				Effect spell = (Effect) items.nextElement();
				addItem(new StringBuffer().append(buyLabel)
					.append(" ")
					.append(StringUtils.capitalise(spell.getLabel()))
					.append(" - ")
					.append(spell.getDescription())
					.append(" - ")
					.append(priceOf(spell))
					.append(Localiser.translate("GOLD_SHORT"))
					.toString())
					.setTag(spell);
			}
		}

		addItem(byeLabel);
	}

	/**
	 * Both the shown and the charged spell price come from here: a cost of 3 gives 3 * 10 + 2 = 32
	 * gold.
	 */
	private static int priceOf(Effect spell) {
		return (spell.getCost() * 10) + 2;
	}

	public static MiniMenu create(Creature sourceNpc) {
		return new NpcMenu(sourceNpc);
	}

	@Override
	protected final void handleSelectedItem(ListItem listItem) {
		GameHandler game = GameHandler.getInstance();
		Player player = game.getGame();

		String label = listItem.getText();

		// Exact label matches are tested before the prefix tests, so a buy-from label that begins
		// with the buy label text still opens trade rather than a spell purchase. Sell-to passes
		// the same pair in swapped order.
		if (label.equals(buyFromLabel)) {
			game.showPointPair(npc, player);
		} else if (label.equals(sellToLabel)) {
			game.showPointPair(player, npc);
		} else if (label.indexOf(buyLabel) == 0) {
			Effect spell = (Effect) listItem.getTag();
			int price = priceOf(spell);

			// Buying is allowed when gold equals the price, e.g. price 32 with 32 gold leaves 0;
			// the gold moves to the NPC before the spell is cast on the player.
			if (price > player.getGold()) {
				player.addMessage(Localiser.format(
					"ACTION_BUY_NOTENOUGHMONEY", spell.getLabel()));
			} else {
				npc.addGold(price);
				player.addGold(-price);

				npc.castSpell(game.getWorldMap(), player, spell, 0, true,
					true);
			}
		} else if (label.startsWith(questPickupLabel)) {
			Quest quest = (Quest) listItem.getTag();
			close();
			// The offered quest is not handed on directly; a new Quest for the player with the
			// same target is shown for acceptance.
			game.getActiveView()
				.showModal(
					QuestMenu.create(new Quest(player, quest.getTarget())));
		} else if (label.startsWith(questHandinLabel)) {
			Quest quest = (Quest) listItem.getTag();

			close();
			// Levels below 2 give QuestRewardMenu at most the single slot 0, so the quest is
			// completed with reward 0 without asking.
			if (quest.getLevel() < 2) {
				QuestHandler.completeQuest(quest, 0);
			} else {
				game.getActiveView().showModal(QuestRewardMenu.create(quest));
			}
		} else {
			// The farewell entry ends here, forwarding its null tag through MiniMenu's handler.
			super.handleSelectedItem(listItem);
		}
	}
}
