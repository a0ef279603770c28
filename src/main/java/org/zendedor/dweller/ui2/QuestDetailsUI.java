/*
 * Shows one quest as a single text item of a ListMenu: description and name, the objective with
 * progress, and any rewards, with an Exit button and, once the quest is started, an Abandon
 * button. onReady sets the title and caches the translated labels. setInitialised builds the text
 * and the buttons from those labels. handleSelectedCommand compares the selected row's text to the
 * Abandon label. Abandoning, whether by row or by button command, calls abandonQuest on the player
 * and then pops the view.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.quests.Quest;
import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.util.StringUtils;

public final class QuestDetailsUI extends ListMenu
{
    private static final LogInstance logger = Logger.createLogger("QuestDetailsUI");
    /**
     * Static, so shared by all instances and overwritten on each onReady; setInitialised and
     * handleSelectedCommand read them.
     */
    private static String abandonLabel;
    private static String exitLabel;
    private Quest quest;

    public QuestDetailsUI(GameHandler game, Quest quest)
    {
        super("", game, false);

        this.quest = quest;

        // Called here rather than from the superclass constructor because onReady reads quest,
        // which is only assigned on the line above.
        onReady();
    }

    @Override
    public final void onReady()
    {
        super.onReady();

        setTitle(quest.getDescription());

        abandonLabel = Localiser.translate("MENU_ABANDON");
        exitLabel = Localiser.translate("MENU_EXIT");
    }

    @Override
    protected final int handleSelectedCommand()
    {
        Player player = game.getGame();
        String itemLabel = getSelectedText();

        // Any other selection, such as Exit or the details text, just closes the screen.
        if (itemLabel.equals(abandonLabel))
        {
            player.abandonQuest(quest);
        }

        game.popView();
        return 0;
    }

    @Override
    public final int handleCommand(Command command)
    {
        // The touch Abandon button sends its command instead of selecting the row.
        if (command == Command.CMD_ABANDONQUEST)
        {
            game.getGame().abandonQuest(quest);
            game.popView();
            return 0;
        }
        return super.handleCommand(command);
    }

    @Override
    public final void setInitialised()
    {
        logger.debug("update()");

        // Built by string concatenation into one block shown as a single list item.
        String details = "";

        // description
        details += Localiser.translate("QUEST_DESCRIPTION");
        details += "\n" + quest.getName();

        // objectives
        details += "\n\n" + Localiser.translate("QUEST_OBJECTIVES");

        EntityData goal = quest.getGoal();
        // Countable quests read as kill goals, tagged {m:...}. Timed ones read as loot, and
        // scripted ones as deliveries to the hand-in entity, both tagged {i:...}. Example line: "5 <goal>
        // (2/5)".
        if (quest.isCountable())
        {
            String killDetails = quest.getRequired() + " ";
            killDetails += StringUtils.substitute(goal.getNamePart(0), "@", "", "");
            killDetails += " {m:" + goal.icon + "}";
            killDetails += " (" + quest.getProgress() + "/" + quest.getRequired() + ")";
            details += "\n - " + Localiser.format("QUEST_INFO_KILL", killDetails);
        }
        else if (quest.isTimed())
        {
            String lootDetails = quest.getRequired() + " ";
            lootDetails += StringUtils.substitute(goal.getNamePart(0), "@", "", "");
            lootDetails += " {i:" + goal.icon + "}";
            lootDetails += " (" + quest.getProgress() + "/" + quest.getRequired() + ")";
            details += "\n - " + Localiser.format("QUEST_INFO_LOOT", lootDetails);
        }
        else if (quest.isScripted())
        {
            // Scripted quests show no progress count; the reward entity of the quest target is
            // passed as the second format argument.
            String lootDetails = quest.getRequired() + " ";
            lootDetails += StringUtils.substitute(goal.getNamePart(0), "@", "", "");
            lootDetails += " {i:" + goal.icon + "}";
            EntityData target = quest.getTarget().getRewardEntity();
            details += "\n - " + Localiser.format("QUEST_INFO_DELIVER", lootDetails, target.getNamePart(0));
        }

        // rewards
        int rewardCount = quest.getLevel();

        if (rewardCount > 0)
        {
            if (rewardCount == 1)
            {
                details += "\n\n" + Localiser.translate("QUEST_REWARD");
            }
            else
            {
                details += "\n\n" + Localiser.translate("QUEST_REWARDS");
            }

            // Reward slots run from 0 to rewardCount - 1. A slot whose getItem is null is skipped,
            // so the header can appear with fewer lines than the count. For example, with 3 slots
            // and slot 1 null, only two reward lines follow.
            for (int i = 0; i < rewardCount; i++)
            {
                EntityData item = quest.getItem(i);

                if (item != null)
                {
                    // The value from getFlag(i) is written before the item name.
                    String rewardDetails = quest.getFlag(i) + " ";
                    rewardDetails += StringUtils.substitute(item.getNamePart(0), "@", "", "");
                    rewardDetails += " {i:" + item.icon + "}";
                    details += "\n - " + rewardDetails;
                }
            }
        }

        // use details for display in the quest details area
        clearItems();
        addTextItem(details);

        // buttons
        if (quest.isStarted())
        {
            // Uses the label cached in onReady, so handleSelectedCommand can match it by text.
            addCommandButton(abandonLabel, Command.CMD_ABANDONQUEST, secondaryButton);
        }

        addCommandButton(exitLabel, Command.CMD_EXIT, primaryButton);

        // Called last so the superclass sees the finished item list and buttons.
        super.setInitialised();
    }
}
