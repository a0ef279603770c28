package org.zendedor.dweller.ai;

import org.zendedor.dweller.action.GameHandler;

/**
 * Turn controller base: MonsterAI drives a Monster and PlayerBot drives a Player.
 */
public abstract class AiBase {

    public AiBase() {
    }

    /**
     * Runs one turn of this AI and returns the resulting cost.
     */
    public abstract int act(GameHandler handler);

}
