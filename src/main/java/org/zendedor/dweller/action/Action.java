/*
 * Defines a fixed set of named game actions, each with a label and a cost, built as singletons in
 * the VALUES array initializer. The static fields give direct access to the shared instances, and
 * fromLabel maps a label string back to the same instance by scanning VALUES, so == comparison
 * works between a field and a looked-up action. Every instance is created with cost 100.
 */
package org.zendedor.dweller.action;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

public final class Action {

    private static final LogInstance log =
        Logger.createLogger("Action");

    private static Action NONE;
    public static Action MOVE;
    public static Action MELEE;
    public static Action MISSILE;
    public static Action SPELL;
    public static Action OPEN;
    public static Action CLOSE;
    public static Action DISARM;
    public static Action PICKUP;
    public static Action DROP;
    public static Action EQUIP;
    public static Action REMOVE;
    public static Action EAT;
    public static Action USE;
    public static Action SEARCH;
    public static Action UNLOCK;
    public static Action PICKLOCK;
    public static Action TRIGGER;
    private static Action ACTIVATE;
    public static Action BLOCK;
    public static Action ONKILL;
    public static Action ONUSE;
    public static Action ONACTION;
    private static Action ONMOVEFROM;
    /** Fired once per turn on the effects of a creature and its items. */
    public static Action TURN;
    /** Fired on the cells around the player as they move, for random encounters. */
    public static Action ENCOUNTER;

    /**
     * Each field is assigned inside this initializer, so it stays null until class initialization
     * reaches here. The fields above have no initializer of their own, which is why they are not
     * reset afterwards. Array order is also the search order in fromLabel.
     */
    private static final Action VALUES[] = {
            NONE =
                new Action("NONE", 100), MOVE = new Action("MOVE", 100),
            MELEE = new Action("MELEE", 100),
            MISSILE = new Action("MISSILE", 100),
            SPELL = new Action("SPELL", 100), OPEN = new Action("OPEN", 100),
            CLOSE = new Action("CLOSE", 100),
            DISARM = new Action("DISARM", 100),
            PICKUP = new Action("PICKUP", 100),
            DROP = new Action("DROP", 100), EQUIP = new Action("EQUIP", 100),
            REMOVE = new Action("REMOVE", 100), EAT = new Action("EAT", 100),
            USE = new Action("USE", 100),
            SEARCH = new Action("SEARCH", 100),
            PICKLOCK = new Action("PICKLOCK", 100),
            UNLOCK = new Action("UNLOCK", 100),
            TRIGGER = new Action("TRIGGER", 100),
            ACTIVATE = new Action("ACTIVATE", 100),
            BLOCK = new Action("BLOCK", 100),
            ONKILL = new Action("ONKILL", 100),
            ONUSE = new Action("ONUSE", 100),
            ONACTION = new Action("ONACTION", 100),
            ONMOVEFROM = new Action("ONMOVEFROM", 100),
            TURN = new Action("TURN", 100),
            ENCOUNTER = new Action("ENCOUNTER", 100)
    };

    /**
     * Matches case-sensitively against each label in array order and returns null for an unknown
     * or null label, so callers must handle null; for example "MOVE" returns MOVE while "move"
     * returns null.
     */
    public static final Action fromLabel(String action) {
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].label.equals(action)) {
                return VALUES[i];
            }
        }

        return null;
    }

    private String label;
    private int cost;

    private Action(String label, int cost) {
        this.label = label;
        this.cost = cost;
    }

    public final int getCost() {
        return cost;
    }

    public final String getLabel() {
        return label;
    }

    public final String toString() {
        return label;
    }
}
