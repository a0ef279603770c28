/*
 * Lists the player's quests as selectable rows, with mode choosing between active quests and the
 * other enumeration. Each row carries an icon tag, the quest description and, for countable, timed
 * and scripted quests, a progress count. The Quest object is stored as the row's tag, and
 * selecting a row passes it to game.showTarget. show rebuilds the rows each time the screen
 * appears.
 */
package org.zendedor.dweller.ui2;

import java.util.Enumeration;

import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.quests.Quest;
import org.zendedor.dweller.util.Localiser;

public final class QuestListUI extends ListMenu
{
    /**
     * 0 lists every active quest from getQuestEnumeration. Any other value lists the completed
     * quests (getAcceptedQuests returns the completed ones).
     */
    private int mode = 0;

    public QuestListUI(GameHandler game, int mode)
    {
        super("", game, false);

        this.mode = mode;

        // Called after mode is assigned because onReady reads it to choose the secondary button's
        // command.
        onReady();
    }

    @Override
    public final void onReady()
    {
        super.onReady();

        setTitle(Localiser.translate("TITLE_QUESTS"));

        setButtonCommand(primaryButton, Command.CMD_EXIT);
        if (mode == 0)
        {
            // The secondary button switches to the other list: from the active quests to the
            // completed ones, and back.
            setButtonCommand(secondaryButton, Command.CMD_COMPLETEDQUESTS);
        }
        else
        {
            setButtonCommand(secondaryButton, Command.CMD_QUESTS);
        }
    }

    @Override
    public final void setInitialised()
    {
        // add the quests from the game
        clearItems();
        Creature creature = game.getGame();
        Enumeration questEnum;
        if (mode == 0)
        {
            questEnum = creature.getQuestEnumeration();
        }
        else
        {
            questEnum = creature.getAcceptedQuests();
        }
        while (questEnum.hasMoreElements())
        {
            Quest quest = (Quest) questEnum.nextElement();
            StringBuffer questName = new StringBuffer();

            String tag;
            // Countable quests get an {m:...} icon tag and timed or scripted ones an {i:...} tag;
            // any other kind gets no tag.
            if (quest.isCountable())
            {
                EntityData target = quest.getGoal();
                tag = "{m:" + target.icon + "} ";
            }
            else if (quest.isTimed())
            {
                EntityData target = quest.getGoal();
                tag = "{i:" + target.icon + "} ";
            }
            else if (quest.isScripted())
            {
                EntityData target = quest.getGoal();
                tag = "{i:" + target.icon + "} ";
            }
            else
            {
                tag = "";
            }

            questName.append(tag).append(quest.getDescription());

            // Example: a countable quest at 3 of 10 reads "{m:icon} description (3/10)"; quests of
            // other kinds show only the tag and description.
            if (quest.isCountable() || quest.isTimed() || quest.isScripted())
            {
                questName.append(" (").append(quest.getProgress()).append("/").append(quest.getRequired()).append(")");
            }

            // The quest is stored as the row's tag and read back by getSelectedTag when the row is
            // chosen.
            addItem(questName.toString(), quest);
        }

        // Delegates only after the rows are in place.
        super.setInitialised();
    }

    @Override
    public final void show()
    {
        // Back from the details, the list is built again: an abandoned quest leaves it.
        setInitialised();
        super.show();
    }

    @Override
    protected final int handleSelectedCommand()
    {
        // The cast holds because setInitialised only adds rows tagged with a Quest.
        Quest quest = (Quest) getSelectedTag();
        game.showTarget(quest);

        return 0;
    }
}
