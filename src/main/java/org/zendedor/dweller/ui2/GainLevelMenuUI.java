/*
 * Level-up screen with one row for each stat the player may raise, as decided by shouldRollStat on
 * the matching range in the player's data. Choosing a row raises that stat (+1 for attack,
 * defense, magic or speed, +3 for hit points or energy) and posts a message. It then clears the
 * pending level-up and returns to the map. Rows are matched back to stats by comparing the
 * selected text with the static labels.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.logger.Logger;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.data.EntityData;

public final class GainLevelMenuUI extends ListMenu {

	static {
		Logger.createLogger("GainLevelMenuUI");
	}

	/**
	 * The labels are static and rewritten by every constructor, and handleSelectedCommand depends
	 * on them matching the rows built by that constructor.
	 */
	private static String attackLabel = "";
	private static String defenseLabel = "";
	private static String magicLabel = "";
	private static String speedLabel = "";
	private static String hitpointsLabel = "";
	private static String energyLabel = "";

	public GainLevelMenuUI(GameHandler game) {
		super(Localiser.translate("TITLE_SELECTSTAT"), game, false);
		Player player = game.getGame();

		attackLabel = Localiser.format("INCREASE_ATTACK", "+1");
		defenseLabel = Localiser.format("INCREASE_DEFENSE", "+1");
		magicLabel = Localiser.format("INCREASE_MAGIC", "+1");
		speedLabel = Localiser.format("INCREASE_SPEED", "+1");
		hitpointsLabel = Localiser.format("INCREASE_HITPOINTS", "+3");
		energyLabel = Localiser.format("INCREASE_ENERGY", "+3");

		EntityData data = player.getData();
		if (player.shouldRollStat(data.statERange)) {
			addTextItem(attackLabel);
		}
		if (player.shouldRollStat(data.statFRange)) {
			addTextItem(defenseLabel);
		}
		if (player.shouldRollStat(data.statHRange)) {
			addTextItem(magicLabel);
		}
		if (player.shouldRollStat(data.statIRange)) {
			addTextItem(speedLabel);
		}
		if (player.shouldRollStat(data.statGRange)) {
			addTextItem(hitpointsLabel);
		}
		if (player.shouldRollStat(data.statJRange)) {
			addTextItem(energyLabel);
		}
		// Both soft buttons are hidden, so the list is the way forward.
		primaryButton.hide();
		secondaryButton.hide();
	}

	@Override
	public int handleCommand(Command command) {
		int result = 0;
		// Left and right are swallowed with result 0.
		if ((command == Command.NAV_LEFT) || (command == Command.NAV_RIGHT)) {
			result = 0;
		} else {
			result = super.handleCommand(command);
		}
		return result;
	}

	@Override
	protected int handleSelectedCommand() {
		Player player = game.getGame();
		String item;
		item = getSelectedText();
		// Checks run in this order, so the first label that prefixes the selected text wins. If
		// none matches, no stat changes, but the level-up is still cleared and the map shown.
		if (item.startsWith(attackLabel)) {
			player.getAttack().increase(1);
			player.addMessage(Localiser.format("ATTACK_INCREASED", player.getAttack().getValue()));
		} else if (item.startsWith(defenseLabel)) {
			player.getDefense().increase(1);
			player.addMessage(Localiser.format("DEFENSE_INCREASED", player.getDefense().getValue()));
		} else if (item.startsWith(magicLabel)) {
			player.getMagic().increase(1);
			player.addMessage(Localiser.format("MAGIC_INCREASED", player.getMagic().getValue()));
		} else if (item.startsWith(speedLabel)) {
			player.getSpeed().increase(1);
			player.addMessage(Localiser.format("SPEED_INCREASED", player.getSpeed().getValue()));
		} else if (item.startsWith(hitpointsLabel)) {
			player.getHealth().increase(3);
			player.addMessage(Localiser.format("HP_INCREASED", player.getHealth().getValue()));
		} else if (item.startsWith(energyLabel)) {
			player.getEnergy().increase(3);
			player.addMessage(Localiser.format("ENERGY_INCREASED", player.getEnergy().getValue()));
		}
		// Runs for every selection, so one choice always finishes the level-up.
		player.clearLevelUpPending();
		game.showMap();
		return 0;
	}

	@Override
	protected String getSubtitle() {
		// The subtitle describes the player as a Creature.
		return GameUI.describeObject((Creature) game.getGame());
	}
}
