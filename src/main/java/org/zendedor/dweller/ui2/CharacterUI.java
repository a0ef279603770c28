/*
 * Builds a read-only character sheet for the current player. The constructor loads a class
 * background image for the crown, cuts six stat icons from one image strip, and fills name and
 * value texts for attack, defense, magic, speed, HP and energy. It also adds a description text
 * and a double-height experience bar. The primary and secondary buttons are mapped to the quick
 * menu and the inventory. layoutChildren then stacks the stat rows under the description and pins
 * the bar to the bottom.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.application.ZendarixImage;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.image.ImageComponent;
import com.zendarix.ui.component.layout.Layout;
import com.zendarix.ui.component.text.Text;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.ui.bar.ExperienceBar;
import org.zendedor.dweller.util.ImageCache;
import org.zendedor.dweller.util.Localiser;

public final class CharacterUI
    extends MenuUI {
    static {
        Logger.createLogger("CharacterUI");
    }

    /**
     * The five arrays are indexed in parallel in one stat order: 0 attack, 1 defense, 2 magic, 3
     * speed, 4 HP, 5 energy. The length of statIcons also sets how many slices the strip image is
     * cut into.
     */
    private ImageComponent[] statIcons = new ImageComponent[6];
    private Text[] statRanges = new Text[6];
    private Text[] statNames = new Text[6];
    private Text[] statLowValues = new Text[6];
    private Text[] statHighValues = new Text[6];
    private Text descriptionText;
    private ExperienceBar detailsPanel;
    
    public CharacterUI(GameHandler game) {
        super(Localiser.translate("TITLE_CHARACTER"), game, false);

        Player player = game.getGame();

        game.getApplication().refreshDisplay();

        // The file name comes from the player's index in EntityDataHandler; for example, index 2
        // loads "bgclass2.png".
        this.crown.setImage(ImageCache.get("bgclass" + EntityDataHandler
                                           .indexOf(player) + ".png"));

        ZendarixImage img = ImageCache.get("stats.png");
        // The strip is split into equal slices by integer division. A 240-pixel-wide strip gives
        // 40-pixel icons, and icon i is cropped from x = i * 40; any leftover pixels at the right
        // are never shown.
        int width = img.getWidth() / this.statIcons.length;
        int height = img.getHeight();
        for (int i = 0; i < this.statIcons.length; ++i) {
            ImageComponent ic = new ImageComponent(img);
            ic.crop(i * width, 0, width, height);
            this.statIcons[i] = ic;

            this.statRanges[i] = new Text(WRAPCONTENT, Fonts.hugeFont);
            this.statNames[i] = new Text(WRAPCONTENT, Fonts.mediumFont);
            this.statLowValues[i] = new Text(WRAPCONTENT, Fonts.hugeFont);
            this.statHighValues[i] = new Text(WRAPCONTENT, Fonts.hugeFont);

            // Only the icon, name and range of each stat are attached to background, and these are
            // what layoutChildren positions.
            this.background.addChild(this.statIcons[i]);
            this.background.addChild(this.statNames[i]);
            this.background.addChild(this.statRanges[i]);
        }

        // Get all the stats
        Entity.HeroStat attack = player.getAttack();
        Entity.HeroStat defense = player.getDefense();
        Entity.HeroStat magic = player.getMagic();
        Entity.HeroStat speed = player.getSpeed();
        Entity.HeroStat hp = player.getHealth();
        Entity.HeroStat energy = player.getEnergy();

        this.statNames[0].addText(Localiser.translate("STAT_ATTACK"));
        this.statNames[1].addText(Localiser.translate("STAT_DEFENSE"));
        this.statNames[2].addText(Localiser.translate("STAT_MAGIC"));
        this.statNames[3].addText(Localiser.translate("STAT_SPEED"));
        this.statNames[4].addText(Localiser.translate("STAT_HP"));
        this.statNames[5].addText(Localiser.translate("STAT_ENERGY"));

        // The first four stats read as "max > value", while HP and energy read as "value / max",
        // for example "30 / 45".
        this.statRanges[0].addText(attack.getMax() + " > " +
                                   attack.getValue());
        this.statRanges[1].addText(defense.getMax() + " > " +
                                   defense.getValue());
        this.statRanges[2].addText(magic.getMax() + " > " +
                                   magic.getValue());
        this.statRanges[3].addText(speed.getMax() + " > " +
                                   speed.getValue());
        this.statRanges[4].addText(hp.getValue() + " / " +
                                   hp.getMax());
        this.statRanges[5].addText(energy.getValue() + " / " +
                                   energy.getMax());

        this.statLowValues[0].addText("" + attack.getMax());
        this.statLowValues[1].addText("" + defense.getMax());
        this.statLowValues[2].addText("" + magic.getMax());
        this.statLowValues[3].addText("" + speed.getMax());
        this.statLowValues[4].addText("" + hp.getMax());
        this.statLowValues[5].addText("" + energy.getMax());

        this.statHighValues[0].addText("" + attack.getValue());
        this.statHighValues[1].addText("" + defense.getValue());
        this.statHighValues[2].addText("" + magic.getValue());
        this.statHighValues[3].addText("" + speed.getValue());
        this.statHighValues[4].addText("" + hp.getValue());
        this.statHighValues[5].addText("" + energy.getValue());

        this.descriptionText = new Text(Integer.MAX_VALUE, Fonts.largeFont);
        this.descriptionText.addText(player.getDescription());
        this.background.addChild(this.descriptionText);

        this.detailsPanel = new ExperienceBar(0, 0, Integer.MAX_VALUE, true);
        // The left shift doubles the bar's default height; for example, 12 becomes 24.
        this.detailsPanel.setHeight(this.detailsPanel.getHeight() << 1);
        this.detailsPanel.setPlayer(player);
        this.background.addChild(this.detailsPanel);

        // These commands are handled in handleCommand below.
        this.setButtonCommand(this.primaryButton, Command.QUICK_MENU);
        this.setButtonCommand(this.secondaryButton, Command.CMD_INVENTORY);
    }

    @Override
    public final int handleCommand(Command command) {
        // Stays 0 for the two commands this screen handles itself; any other command returns
        // whatever MenuUI reports.
        int processed = 0;

        if (command == Command.CMD_INVENTORY) {
            this.game.showInventory();
        }
        else if (command == Command.QUICK_MENU) {
            this.game.queueQuickMenu();
        }
        else {
            processed = super.handleCommand(command);
        }

        return processed;
    }

    @Override
    protected final void layoutChildren() {
        // The parent layout runs first so that the alignments below work against settled parent
        // bounds.
        super.layoutChildren();

        // Layout the description and the stats
        this.descriptionText.alignParentLeft();
        this.descriptionText.alignParentTop();

        // The loop below sets every icon's position again explicitly, one row per stat, starting
        // just under the description.
        Layout.arrangeVertically(this.statIcons,
                                 this.descriptionText.getHeight() + 10);

        for (int i = 0; i < this.statIcons.length; ++i) {
            this.statIcons[i].alignParentLeft(0);
            // Row i sits i * (icon height + 10) + 5 below the description. With 32-pixel icons
            // that gives 5, 47 and 89 for the first three rows.
            this.statIcons[i].positionBelow(this.descriptionText,
                                            i *
                                            (this.statIcons[i]
                                             .getHeight() + 10) + 5);

            // The name lines up with the icon's top, 10 pixels to its right, and the range sits 3
            // pixels under the name at the same x.
            this.statNames[i].positionRightOf(this.statIcons[i], 10);
            this.statNames[i].alignTop(this.statIcons[i]);

            this.statRanges[i].positionRightOf(this.statIcons[i], 10);
            this.statRanges[i].positionBelow(this.statNames[i], 3);
        }

        // The experience bar is placed after the stat rows and does not depend on them.
        this.detailsPanel.alignParentBottom();
    }
}
