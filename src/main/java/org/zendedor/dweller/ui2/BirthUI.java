/*
 * Runs new-game setup as a list menu: show() loads the localised labels, then picks one of three
 * screens. While a game is running it asks whether to abandon it, with no/yes buttons. With no
 * hero chosen yet it lists every terrain entity as a character choice. Otherwise it offers random
 * or persistent levels. handleSelectedCommand tells the rows apart by text prefix against the same
 * static labels. Picking a character starts a game at once through GameHandler.newGame and records
 * the choice.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.logger.Logger;
import com.zendarix.ui.component.list.ListItem;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.util.Localiser;

public final class BirthUI
    extends ListMenu {
    static {
        Logger.createLogger("BirthUI");
    }

    /**
     * Shared by all instances and empty until show() fills them; handleSelectedCommand matches
     * rows against these, so show() has to run first.
     */
    private static String persistentLevelsLabel = "";
    private static String randomLevelsLabel = "";

    private static String abandonQuestionLabel = "";
    private static String yesLabel = "";
    private static String noLabel = "";
    
    public BirthUI(GameHandler game) {
        super("", game, false);
    }

    /**
     * Stays null until a character row is chosen; show() offers the game-mode screen only while
     * this is set and no game is running.
     */
    private Player selectedHero = null;

    /**
     * Rebuilds the list with one row per terrain entity, from index 0 to getTerrainCount() - 1,
     * and hides the buttons so a row must be selected.
     */
    private void showNextModal() {
        this.clearItems();

        this.setTitle(Localiser.translate("TITLE_SELECTCHARACTER"));

        ListItem item;
        for (int i = 0; i < EntityDataHandler.getTerrainCount(); ++i) {
            EntityData entity = EntityDataHandler.getTerrain(i);

            // The row text starts with an icon markup token, then the first name part and, on a
            // new line, the description; the yes/no/mode labels are not expected to prefix it, so
            // selection falls through to the character branch.
            item = this.addTextItem("{m:" + entity.icon + "} " +
                                    entity.getNamePart(0) +
                                    "\n" +
                                    entity.getLocalisedDescription());
            // The entity is kept as the row tag; handleSelectedCommand casts it back to build the
            // Player.
            item.setTag(entity);
        }

        this.hideButtons();
    }

    @Override
    public final int handleCommand(Command command) {
        if (command == Command.CMD_OK) {
            this.showNextModal();
        }
        else {
            return super.handleCommand(command);
        }

        return 0;
    }

    @Override
    protected final int handleSelectedCommand() {
        // Branches are tested in order and the first matching prefix wins, so if one label began
        // with another, the earlier branch would take both.
        String selected = this.getSelectedText();

        if (selected.startsWith(yesLabel)) {
            this.showNextModal(); // Select any hero
        }
        else if (selected.startsWith(noLabel) ||
                 selected.startsWith(abandonQuestionLabel)) {
            this.game.showGameMenu();
        }
        else if (selected.startsWith(randomLevelsLabel)) {
            this.game.newGame(this.selectedHero, false);
        }
        else if (selected.startsWith(persistentLevelsLabel)) {
            this.game.newGame(this.selectedHero, true);
        }
        else {
            // Select the hero and start with persistent levels
            EntityData entity = (EntityData) this.getSelectedTag();
            // The new hero is remembered, so a later show() with no game running offers the
            // game-mode list for this same Player.
            this.selectedHero = new Player(entity);
            this.game.newGame(this.selectedHero, true);

            // Stores the chosen entity's id under the "MENUUI"/"select" record, with 0L as the
            // value.
            this.game.getApplication().saveRecord("MENUUI", "select", entity.id, 0L);
        }

        return 0;
    }

    @Override
    public final void show() {
        super.show();

        // Translated on every show(), so the labels follow the current language when the menu
        // opens.
        persistentLevelsLabel = Localiser.translate("GAMEMODE_PERSISTENTLEVELS");
        randomLevelsLabel = Localiser.translate("GAMEMODE_RANDOMLEVELS");

        abandonQuestionLabel = Localiser.translate("MENU_ABANDONGAMEQUESTION");
        yesLabel = Localiser.translate("MENU_YES");
        noLabel = Localiser.translate("MENU_NO");

        // A running game takes priority over any remembered hero, so the abandon question always
        // comes first.
        if (this.game.isGameRunning()) {
            this.clearItems();

            this.setTitle(Localiser.translate("TITLE_SELECTCHARACTER"));

            this.addTextItem(abandonQuestionLabel);

            // The no button sends CANCEL, which ListMenu handles; the yes button sends CMD_OK to
            // handleCommand above.
            this.addCommandButton(noLabel, Command.CANCEL, this.primaryButton);
            this.addCommandButton(yesLabel, Command.CMD_OK,
                                  this.secondaryButton);

            this.showButtons();
        }
        else if (this.selectedHero == null) {
            this.showNextModal();
        }
        else {
            // Mode rows carry no tag; handleSelectedCommand starts the game with selectedHero and
            // the persistent flag chosen by which label matched.
            this.clearItems();

            this.setTitle(Localiser.translate("TITLE_SELECTGAMEMODE"));

            this.addTextItem(randomLevelsLabel);
            this.addTextItem(persistentLevelsLabel);
        }
    }
}
