/*
 * Builds the text of an info menu for a creature, an item or the player, and shows it as a list
 * menu. Each constructor takes the menu title from the entity's name, stores the entity and adds
 * one text entry built by the static describe helpers. The player version also adds more lines,
 * two menu entries and two command buttons. Item text is put together by describeItem from
 * describeItemEffects, describeItemStats and a block of weight, charges, damage, speed and range
 * lines. Text uses inline {c:...} colour tags and {i:...} icon tags, and handleCommand answers the
 * two buttons before passing anything else to the parent menu.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.logger.Logger;

import fpmath.FPMath;

import java.util.Enumeration;

import org.zendedor.dweller.action.Action;
import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.Entity.HeroStat;
import org.zendedor.dweller.action.Equipment;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.KillLog;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.ui.CanvasUtil;
import org.zendedor.dweller.util.Localiser;

/**
 * A list menu whose text entry describes one entity; only the player version adds menu entries and
 * buttons below it.
 */
public final class EntityInfoUI extends ListMenu {

    static {
        // Registers a logger under this class's name once, when the class loads.
        Logger.createLogger("EntityInfoUI");
    }

    /**
     * The described entity, set by every constructor and read by getSubtitle.
     */
    private Entity entity;

    /**
     * Creates a new <code>EntityInfoUI</code> object describing a creature.
     *
     * @param game the game handler
     * @param creature the Creature object
     */
    public EntityInfoUI(GameHandler game, Creature creature) {
        // The title is the creature's name and the body is the shared creature text from
        // describeCreature.
        super(creature.getName(), game, false);
        this.entity = creature;
        this.addTextItem(describeCreature(creature));
    }

    /**
     * Creates a new <code>EntityInfoUI</code> object describing an item.
     *
     * @param game the game handler
     * @param item the Item object
     * @param other the Item object to compare with
     * @param equipped the Creature that would use the item
     */
    public EntityInfoUI(GameHandler game, final Item item, Item other, Creature equipped) {
        // The title comes from getName(false), and the body may show differences against other
        // unless other is the same item, since describeItemStats drops a comparison of an item
        // with itself.
        super(item.getName(false), game, false);
        this.entity = item;
        this.addTextItem(describeItem(item, other, equipped));
    }

    /**
     * Creates a new <code>EntityInfoUI</code> object describing the player.
     *
     * @param game the game handler
     * @param player the Player object
     */
    public EntityInfoUI(GameHandler game, final Player player) {
        super(player.getName(), game, false);
        this.entity = player;
        final StringBuffer text = new StringBuffer();
        text.append(describeCreature(player));
        text.append("\n");
        // Magic resistance is twenty percent per point of weight, capped at 80: weight 3 gives
        // 60%, and weight 5 would give 100 but shows 80%.
        text.append(Localiser.translate("MAGICRESISTANCE") + ": " + Math.min(player.getWeight() * 20, 80) + "%" + "\n");
        text.append("\n");
        text.append(Localiser.translate("CARRYING") + ": " + player.getInventory().size() + "/" + player.getCarryCapacity() + "\n");
        final int currentLevel = player.getExperienceLevel();
        // The level is followed by the values of getXpAboveLevel and getXpForLevel for that level,
        // written as a fraction such as (40/120xp).
        text.append(Localiser.translate("LEVEL") + ": " + currentLevel + " (" + player.getXpAboveLevel(currentLevel) + "/" + player.getXpForLevel(currentLevel) + "xp)\n");
        text.append(Localiser.translate("GOLD") + ": " + player.getGold() + "\n");
        text.append(Localiser.translate("DEPTH") + ": " + game.getWorldMap().getDepth() + "\n");
        // An extra note is shown only while the player is resting.
        if (player.isResting()) {
            text.append("\n");
            text.append(Localiser.translate("CHEATER") + "\n");
        }
        text.append("\n");
        text.append(Localiser.translate("TITLE_KILLTRACKER") + "\n");
        final KillLog kills = player.getKillLog();
        // The kill log writes its own lines into the buffer; when its count is zero, a localised
        // none line stands under the heading instead.
        kills.appendTo(text);
        if (kills.getCount() == 0) {
            text.append(Localiser.translate("TEXT_NONE") + "\n");
        }
        // All the player text goes into one text entry, added before the two menu entries.
        this.addTextItem(text.toString());
        this.addItem(Localiser.translate("MENU_SHARECHARDUMP"), Command.CMD_SENDCHARDUMP);
        this.addItem(Localiser.translate("MENU_QUESTS"), Command.CMD_QUESTS);
        // Both buttons send commands that handleCommand handles directly. The list entries above
        // are passed on to the parent menu.
        this.addCommandButton(Localiser.translate("MENU_INVENTORY"), Command.CMD_INVENTORY, primaryButton);
        this.addCommandButton(Localiser.translate("MENU_EQUIPMENT"), Command.CMD_EQUIPMENT, secondaryButton);
    }

    /**
     * Method <code>actionSpeedText</code> Returns a localised speed rating
     * comparing an action cost to the average cost.
     * 
     * @param actionCost the cost of the action
     * @param avgCost the average cost
     * @return the localised speed rating
     */
    private static String actionSpeedText(final int actionCost, final int avgCost) {
        // Each threshold is the average cost times a fixed-point factor, truncated to an int. The
        // slow checks run first, then the fast ones. With avgCost 100: 150 or more is very slow,
        // 105 to 149 is slow, 70 or less is very fast, 71 to 95 is fast, and 96 to 104 is average.
        final String key = actionCost >= FPMath.toInt(FPMath.mul(FPMath.ONEPOINTFIVE, FPMath.toFP(avgCost))) ? "ACTIONSPEED_VERYSLOW" : actionCost >= FPMath.toInt(FPMath.mul(FPMath.toFP("1.05"), FPMath.toFP(avgCost))) ? "ACTIONSPEED_SLOW" : actionCost <= FPMath.toInt(FPMath.mul(FPMath.toFP("0.7"), FPMath.toFP(avgCost))) ? "ACTIONSPEED_VERYFAST" : actionCost <= FPMath.toInt(FPMath.mul(FPMath.toFP("0.95"), FPMath.toFP(avgCost))) ? "ACTIONSPEED_FAST" : "ACTIONSPEED_AVERAGE";
        return Localiser.translate(key);
    }

    /**
     * Method <code>formatLine</code> Formats a highlighted label followed by
     * a value.
     * 
     * @param name the label
     * @param statVal the value
     * @return the formatted line
     */
    private static String formatLine(final String name, int statVal) {
        // Wraps the label in the {c:ffffff} and {c} colour tags and leaves the value plain; for
        // example, name Weight and value 4 give "{c:ffffff}Weight:{c} 4".
        return new StringBuffer("{c:ffffff}").append(name).append(":{c} ").append(statVal).toString();
    }

    /**
     * Method <code>formatLine</code> Formats a highlighted label followed by
     * a value.
     * 
     * @param name the label
     * @param value the value
     * @return the formatted line
     */
    private static String formatLine(final String name, final String value) {
        // Uses the same layout as the int overload, for values that are already text, such as a
        // speed rating.
        return new StringBuffer("{c:ffffff}").append(name).append(":{c} ").append(value).toString();
    }

    /**
     * Method <code>describeStat</code> Formats a stat, optionally with the
     * difference to another stat.
     * 
     * @param prefix the icon or label
     * @param newStat the stat to show
     * @param oldStat the stat to compare with, or null
     * @return the formatted stat
     */
    private static String describeStat(final String prefix, final HeroStat newStat, final HeroStat oldStat) {
        // Only the stat's current value is shown; its max plays no part here.
        final short statValue = newStat.getValue();
        String result = prefix + " " + statValue;

        if (oldStat != null) {
            // The difference is new minus old, so new 7 against old 5 gives a green "+2", new 3
            // against old 5 gives a red "-2", and equal values give a plain "(0)".
            final int diff = statValue - oldStat.getValue();
            if (diff > 0) {
                result += " ({c:00ff00}+" + diff + "{c})";
            } else if (diff < 0) {
                result += " ({c:ff0000}" + diff + "{c})";
            } else {
                result += " (" + "0" + ")";
            }
        }
        return result;
    }

    /**
     * Method <code>describeEffect</code> Describes the visible effects an
     * item has for an action.
     * 
     * @param item the item
     * @param action the action
     * @return the description
     */
    private static String describeEffect(final Item item, final Action action) {
        String description = "";
        // An item without this action gives an empty string. Otherwise each visible effect adds
        // one sentence with a leading space and the effect's strength. The wording is chosen by
        // checking beneficial first, then offensive, so an effect marked as both reads as
        // friendly.
        if (item.hasAction(action)) {
            for (final Enumeration<Effect> effects = item.getEffects(action); effects.hasMoreElements();) {
                final Effect effect = effects.nextElement();
                if (effect.isVisible()) {
                    if (effect.isBeneficial()) {
                        description += " " + Localiser.format("DESC_ITEMEFFECT_FRIENDLY", effect.getStrength()) + ".";
                    } else if (effect.isOffensive()) {
                        description += " " + Localiser.format("DESC_ITEMEFFECT_OFFENSIVE", effect.getStrength()) + ".";
                    } else {
                        description += " " + Localiser.format("DESC_ITEMEFFECT_NEUTRAL", effect.getStrength()) + ".";
                    }
                }
            }
        }
        return description;
    }

    /**
     * Method <code>describeItemEffects</code> Describes the properties and
     * effects of an item.
     * 
     * @param item the item
     * @param equipped the creature that would use the item, or null
     * @return the description
     */
    public static String describeItemEffects(final Item item, final Creature equipped) {
        final HeroStat attack = item.getAttack();
        final HeroStat defense = item.getDefense();
        final HeroStat magic = item.getMagic();
        final HeroStat speed = item.getSpeed();
        final HeroStat energy = item.getEnergy();
        final HeroStat health = item.getHealth();

        final short attackStat = attack.getValue();
        // Each bonus is how far the current value lies above its max; for example, value 6 with
        // max 4 gives bonus 2. A positive bonus together with a positive value later adds a boost
        // sentence.
        final int attackBonus = attackStat - attack.getMax();
        final short defenseStat = defense.getValue();
        final int defenseBonus = defenseStat - defense.getMax();
        final short magicStat = magic.getValue();
        final int magicBonus = magicStat - magic.getMax();
        final short speedStat = speed.getValue();
        final int speedBonus = speedStat - speed.getMax();
        final short energyStat = energy.getValue();
        final int energyBonus = energyStat - energy.getMax();
        final short healthStat = health.getValue();
        final int healthBonus = healthStat - health.getMax();

        // The item's own description starts the text and is also what gold returns unchanged.
        String description = item.getDescription();

        // Gold gets no extra sentences at all.
        if (!item.isGold()) {
            final StringBuffer text = new StringBuffer(description);
            if (Equipment.isEquippable(item)) {
                // A quality sentence is added only for equippable, enchantable items that have no
                // description of their own. An artifact wins first; a flagged item with non-zero
                // quality is then worded by its sign; everything else, including a flagged item of
                // quality 0, reads as normal quality.
                if (item.isEnchantable() && description.length() == 0) {
                    if (item.isArtifact()) {
                        text.append(new StringBuffer(" ").append(Localiser.format("DESC_ARTIFACT", item.getName(false))).append(".").toString());
                    } else if (Equipment.isFlagged(item) && item.getQuality() != 0) {
                        if (item.getQuality() > 0) {
                            text.append(new StringBuffer(" ").append(Localiser.format("DESC_HIGHQUALITY", item.getDisplayName(true))).append(".").toString());
                        } else if (item.getQuality() < 0) {
                            text.append(new StringBuffer(" ").append(Localiser.format("DESC_LOWQUALITY", item.getDisplayName(true))).append(".").toString());
                        }
                    } else {
                        text.append(new StringBuffer(" ").append(Localiser.format("DESC_NORMALQUALITY", item.getDisplayName(true))).append(".").toString());
                    }
                }
            }

            // Goes through every action in the item's effect table and appends that action's
            // visible effects.
            for (final Enumeration<Action> actions = item.getEffectTable().actions(); actions.hasMoreElements();) {
                text.append(describeEffect(item, actions.nextElement()));
            }

            // Each numbered flag check below appends one fixed localised sentence when the item
            // carries that flag.
            if (item.hasFlag(34)) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_ITEM_POISONIMMUNITY")).append(".").toString());
            }

            if (item.hasFlag(40)) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_ITEM_IMMUNETOLIFEDRAIN")).append(".").toString());
            }

            if (item.hasFlag(41)) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_ITEM_IMMUNETOSLOWING")).append(".").toString());
            }

            if (item.hasFlag(44)) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_ITEM_IMMUNETODISARM")).append(".").toString());
            }

            if (item.hasFlag(45)) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_ITEM_IMMUNETOFIRE")).append(".").toString());
            }

            if (item.isLightSource()) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_LIGHTSOURCE")).append(".").toString());
            }

            if (item.isTwoHanded()) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_TWOHANDED")).append(".").toString());
            }

            // The boost sentences follow in a fixed order: attack, defense, magic, speed, energy,
            // health.
            if (attackBonus > 0 && attackStat > 0) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_ATTACKBOOST")).append(".").toString());
            }

            if (defenseBonus > 0 && defenseStat > 0) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_DEFENSEBOOST")).append(".").toString());
            }

            if (magicBonus > 0 && magicStat > 0) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_MAGICBOOST")).append(".").toString());
            }

            if (speedBonus > 0 && speedStat > 0) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_SPEEDBOOST")).append(".").toString());
            }

            // An energy boost also needs the item to have charges before it is mentioned.
            if (energyBonus > 0 && energyStat > 0 && item.hasCharges()) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_ENERGYBOOST")).append(".").toString());
            }

            if (healthBonus > 0 && healthStat > 0) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_HPBOOST")).append(".").toString());
            }

            if (item.hasMagicResistance()) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_MAGICRESISTANCE")).append(".").toString());
            }

            if (item.isAreaOfEffect(item.getDefaultAction())) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_AREAOFEFFECT")).append(".").toString());
            }

            // Only items that are not enchantable get this sentence.
            if (!item.isEnchantable()) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_UNENCHANTABLE")).append(".").toString());
            }

            if (item.hasFlag(38)) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_USEONLYFULLYCHARGED")).append(".").toString());
            }

            // This is judged only when a wearer is given, and an item usable by all is never
            // marked unusable.
            if (equipped != null && !equipped.canEquip(item) && !item.isUsableByAll()) {
                text.append(new StringBuffer(" ").append(Localiser.translate("DESC_UNUSABLE")).append(".").toString());
            }

            description = text.toString();
        }
        return description;
    }

    /**
     * Method <code>describeItemStats</code> Lists the stats of an item,
     * optionally compared to another item.
     * 
     * @param item the item
     * @param other the item to compare with, or null
     * @return the stats text, empty if the item has no stats to show
     */
    public static String describeItemStats(final Item item, Item other) {
        String description;
        final HeroStat attack = item.getAttack();
        final HeroStat defense = item.getDefense();
        final HeroStat magic = item.getMagic();
        final HeroStat speed = item.getSpeed();
        final HeroStat health = item.getHealth();
        final HeroStat energy = item.getEnergy();
        // Comparing an item with itself would show only zero differences, so the comparison is
        // dropped.
        if (other == item) {
            other = null;
        }
        // The two-line layout is always used on small screens, and on medium screens only when
        // comparing, since differences make each stat longer; otherwise the stats share one line.
        final boolean multiline = CanvasUtil.isSmallScreen() || (CanvasUtil.isMediumScreen() && other != null);
        final String sep = multiline ? "\n" : " ";
        // Only items that are both equippable and flagged, missiles, or items with damage get
        // stats. Anything else returns an empty string, which describeItem skips.
        if ((!Equipment.isEquippable(item) || !Equipment.isFlagged(item)) && !item.isMissile() && !item.hasDamage()) {
            description = "";
        } else {
            // Attack and defense share the first line; sep decides whether magic and speed start a
            // new line.
            String line2 = describeStat("{i:59}", attack, other != null ? other.getAttack() : null);
            line2 = line2 + " " + describeStat("{i:98}", defense, other != null ? other.getDefense() : null);
            line2 = line2 + sep + describeStat("{i:112}", magic, other != null ? other.getMagic() : null);
            line2 = line2 + " " + describeStat("{i:102}", speed, other != null ? other.getSpeed() : null);
            // The leading space keeps the stats apart from any text placed before them.
            String stats = " " + line2;
            // Health and energy are appended only when their value is non-zero, each with its own
            // difference when comparing.
            if (health.getValue() != 0) {
                stats = stats + " " + describeStat("{i:116}", health, other != null ? other.getHealth() : null);
            }
            if (energy.getValue() != 0) {
                stats = stats + " " + describeStat("{i:71}", energy, other != null ? other.getEnergy() : null);
            }
            if (other != null) {
                // A final line after a blank line names the item being compared against.
                stats = stats + "\n\n" + Localiser.format("COMPAREDTO", other.getName());
            }
            description = stats;
        }
        return description;
    }

    /**
     * Method <code>describeItem</code> Builds the full description of an item.
     * 
     * @param item the item
     * @param other the item to compare with, or null
     * @param equipped the creature that would use the item, or null
     * @return the description
     */
    public static String describeItem(final Item item, final Item other, final Creature equipped) {
        final StringBuffer description = new StringBuffer();

        final String itemEffects = describeItemEffects(item, equipped);
        // Each section is followed by a blank line and is skipped entirely when it is empty.
        if (itemEffects.length() > 0) {
            description.append(itemEffects);
            description.append("\n\n");
        }

        final String stats = describeItemStats(item, other);
        if (stats.length() > 0) {
            description.append(stats);
            description.append("\n\n");
        }

        // add other details
        final StringBuffer miscs = new StringBuffer();
        // Equipped items begin the details with an icon and an equipped note.
        if (item.isEquipped()) {
            miscs.append("{i:46} ");
            miscs.append(Localiser.translate("EQUIPPED"));
            miscs.append("\n\n");
        }

        final Action action = item.getDefaultAction();
        // Gold shows no weight line.
        if (!item.isGold()) {
            miscs.append(formatLine(Localiser.translate("WEIGHT"), item.getWeight()));
        }

        // Charges are shown as the current charges over the energy stat's max.
        if (item.hasCharges()) {
            miscs.append("\n");
            miscs.append(Localiser.translate("CHARGES"));
            miscs.append(": ");
            miscs.append(item.getCharges());
            miscs.append("/");
            miscs.append(item.getEnergy().getMax());
        }

        final boolean melee = item.isMeleeWeapon();
        final boolean missile = item.isMissile();
        final boolean withDamage = item.hasDamage();
        // Damage is the current attack value, shown for melee weapons, missiles or any item with
        // damage.
        if (melee || missile || withDamage) {
            miscs.append("\n\n");
            miscs.append(formatLine(Localiser.translate("DAMAGE"), item.getAttack().getValue()));
        }
        // These branches exclude each other and are checked in this order. A melee weapon
        // therefore shows attack speed but never range or block chance, and a missile shows speed
        // and range but no cast cost.
        if (melee) {
            final int avgCost = Action.MELEE.getCost();
            final int actionCost = item.adjustTime(avgCost);
            miscs.append("\n\n");
            // show attack speed percent
            miscs.append(formatLine(Localiser.translate("ATTACKSPEED"), actionSpeedText(actionCost, avgCost)));
            miscs.append(" (");
            // Integer percent of the average cost, truncated: average 100 and cost 120 give 120%,
            // and average 80 and cost 100 give 125%.
            miscs.append(actionCost * 100 / avgCost);
            miscs.append("%)");
        } else if (missile) {
            final int avgCost = Action.MISSILE.getCost();
            final int actionCost = item.adjustTime(avgCost);
            miscs.append("\n\n");
            // show attack speed percent
            miscs.append(formatLine(Localiser.translate("ATTACKSPEED"), actionSpeedText(actionCost, avgCost)));
            miscs.append(" (");
            miscs.append(actionCost * 100 / avgCost);
            miscs.append("%)");
            // weapon range
            miscs.append("\n\n");
            // The range depends on the wearer, so equipped is passed through and may be null.
            miscs.append(formatLine(Localiser.translate("MAXRANGE"), item.getRange(equipped)));
        } else if (item.isSpell()) {
            miscs.append("\n\n");
            // The cast cost is the effect table's total cost for the default action.
            miscs.append(formatLine(Localiser.translate("CASTCOST"), item.getEffectTable().totalCostOf(item.getDefaultAction())));
            // A range line is added only when the range is above 1 and the default action is not
            // melee-only.
            if (item.getRange(equipped) > 1 && !item.isMeleeOnly(action)) {
                miscs.append("\n");
                miscs.append(formatLine(Localiser.translate("MAXRANGE"), item.getRange(equipped)));
            }
        } else if (item.isArmor() || item.isShield()) {
            if (item.getRange(equipped) > 1 && !item.isMeleeOnly(action)) {
                miscs.append("\n\n");
                miscs.append(formatLine(Localiser.translate("MAXRANGE"), item.getRange(equipped)));
            }
        } else if (item.hasBlockChance()) {
            miscs.append("\n\n");
            miscs.append(formatLine(Localiser.translate("BLOCKCHANCE"), item.getBlockChance()) + "%");
        }
        description.append(miscs);

        return description.toString();
    }

    /**
     * Method <code>describeCreature</code> Builds the description, stats and
     * status of a creature.
     * 
     * @param hero the creature
     * @return the description
     */
    private final String describeCreature(final Creature hero) {
        // A null description is treated as empty, so the length checks below hold.
        String description = hero.getDescription();

        if (description == null) {
            description = "";
        }

        if (hero.isConfused()) {
            description += (description.length() > 0 ? ". " : "") + Localiser.translate("DESC_FLYING");
        }

        hero.isImmuneToPoison();

        // A non-empty description is separated from the stats by a blank line; with none, the
        // stats come first.
        String preview = description.length() > 0 ? description + "\n\n" : "";

        // Magic and speed move to their own line on small screens.
        final String sep = CanvasUtil.isSmallScreen() ? "\n" : " ";
        final String att = describeStat("{i:59}", hero.getAttack(), null);
        final String def = describeStat("{i:98}", hero.getDefense(), null);
        final String str = describeStat("{i:112}", hero.getMagic(), null);
        final String spd = describeStat("{i:102}", hero.getSpeed(), null);
        // Health and energy show current value over max, such as 12/20, with no difference since
        // nothing is compared.
        final String hp = describeStat("{i:116}", hero.getHealth(), null) + "/" + hero.getHealth().getMax();
        final String mp = describeStat("{i:71}", hero.getEnergy(), null) + "/" + hero.getEnergy().getMax();
        preview += att + " " + def + sep + str + " " + spd + "\n" + hp + " " + mp;
        preview += "\n\n";

        String status = "";
        // Statuses are listed comma-separated in the order poisoned, slowed, burning, and the
        // status line is added only when at least one applies.
        if (hero.isPoisoned()) {
            status += Localiser.translate("STATUS_POISONED");
        }
        if (hero.isSlowed()) {
            status += (status.length() > 0 ? ", " : "") + Localiser.translate("STATUS_SLOWED");
        }
        if (hero.isBurning()) {
            status += (status.length() > 0 ? ", " : "") + Localiser.translate("STATUS_BURNING");
        }
        if (status.length() > 0) {
            preview += status + "\n";
        }
        return preview;
    }

    /**
     * Handle command.
     *
     * @param choice the given command
     *
     * @return int
     */
    @Override
    public final int handleCommand(Command choice) {
        // Commands handled here return 0; any other command goes to the parent menu, and its
        // result is returned instead.
        final int toReturn = 0;
        if (choice == Command.CMD_INVENTORY) {
            game.showInventory();
        } else if (choice == Command.CMD_EQUIPMENT) {
            // The equipment button queues a quick menu on the game handler rather than opening a
            // screen here.
            game.queueQuickMenu();
        } else {
            return super.handleCommand(choice);
        }
        return toReturn;
    }

    @Override
    protected final String getSubtitle() {
        return describeItem(this.entity);
    }
}
