/*
 * Builds a read-only screen with one text row: the kill-tracker title, then whatever
 * KillLog.appendTo writes, then a translated "none" line when the log's count is zero. The only
 * action is a back button on the primary button; the secondary button is reset.
 */
package org.zendedor.dweller.ui2;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.KillLog;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.util.Localiser;

public final class KillTrackerMenu extends ListMenu
{
    public KillTrackerMenu(final GameHandler gameHandler)
    {
        super(Localiser.translate("TITLE_KILLTRACKER"), gameHandler, false);
        
        Player player = gameHandler.getGame();
        
        StringBuffer builder = new StringBuffer();
        
        builder.append(Localiser.translate("TITLE_KILLTRACKER") + '\n');
        KillLog killLog = player.getKillLog();
        killLog.appendTo(builder);
        if (killLog.getCount() == 0)
        {
            builder.append(Localiser.translate("TEXT_NONE") + '\n');
        }
        this.prependItem(builder.toString());

        this.addCommandButton(Localiser.translate("CMD_BACK"), Command.CMD_BACK, this.primaryButton);
        MenuUI.resetButton(this.secondaryButton);
    }
}
