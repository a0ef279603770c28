/*
 * Chooses and performs one turn for a single monster and returns that turn's cost, where zero
 * means nothing was done. act first screens out merchants, monsters more than six cells from the
 * player, sleepers and idlers; each of these may at most wake or notice the player, and then pays
 * its armor class as the cost. Active monsters branch on disposition: allies engage the player's
 * pick or a nearby visible hostile, hostiles run activateHostileAI, and cowards back away from the
 * player. Steps go through moveInDirection, which tries turned directions when blocked, and any
 * branch that still yields zero falls back to wander and then to the armor-class cost.
 */
package org.zendedor.dweller.ai;

import com.zendarix.Direction;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.util.Enumeration;

import org.zendedor.dweller.action.Action;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.action.Monster;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.shape.EffectTable;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.util.Rng;
import org.zendedor.dweller.util.TargetFinder;

public final class MonsterAI extends AiBase {

    /**
     * The monster this AI drives; every query, move and attack in this class acts on it.
     */
    private final Monster owner;

    private static LogInstance log = Logger.createLogger("MonsterAI");

    private Creature lastTarget = null;

    public MonsterAI(Monster owner) {
        super();
        this.owner = owner;
    }

    /**
     * Tries each entry of Direction.DIRECTIONS once, in ring order from a random start, and stops
     * at the first move that returns a nonzero cost. For example, with eight directions and tMax
     * 5, the indices tried are 5, 6, 7, 0, 1, 2, 3, 4. If every move returns zero, the turn costs
     * the owner's armor class instead.
     */
    private int wander(Level worldMap) {
        int tries = 0;
        // Random starting offset into the direction ring, so the first direction tried varies from
        // turn to turn.
        int tMax = Rng.randomUpTo(Direction.DIRECTIONS.length - 1);
        int nT1 = 0;

        int x = owner.getX();
        int y = owner.getY();
        for (; tries < Direction.DIRECTIONS.length && nT1 == 0; tries++) {

            int dirIndex =
                (tries + tMax) % Direction.DIRECTIONS.length;
            int xT = x + Direction.DIRECTIONS[dirIndex].x;
            int yT = y + Direction.DIRECTIONS[dirIndex].y;
            nT1 =
                owner.moveTo(worldMap, xT, yT);
        }
        // All directions were blocked, so the monster stands still and the turn is charged at its
        // armor-class cost.
        if (nT1 == 0) {
            nT1 =
                owner.getArmorClass();
        }
        return nT1;
    }

    /**
     * Tries dir first, then the two neighbours one turn away in random order, then the two
     * neighbours two turns away, moving on only while moveTo returns zero. A negative cost from
     * any try ends the search and is returned as it is. Example: heading north with a = 1 and
     * north blocked, it tries turn(1), then turn(-1), then turn(a) and turn(-a) for a random a of
     * 2 or -2.
     */
    private int moveInDirection(Level worldMap, Direction dir) {
        int nT;
        nT =
            owner.moveTo(worldMap, dir);

        if (nT <= 0) {
            // The random sign decides whether the left or the right neighbour is tried first.
            int a = Rng.randomElement(new int[] { -1, 1 });
            if (nT == 0) {
                nT =
                    owner.moveTo(worldMap, dir.turn(a));
            }
            if (nT == 0) {
                nT =
                    owner.moveTo(worldMap, dir.turn(-a));
            }
            if (nT <= 0) {
                a =
                    Rng.randomElement(new int[] { -2, 2 });
                if (nT == 0) {
                    nT =
                        owner.moveTo(worldMap, dir.turn(a));
                }
                if (nT == 0) {
                    nT =
                        owner.moveTo(worldMap, dir.turn(-a));
                }
            }
        }
        return nT;
    }

    /**
     * Returns 0 without moving when the target is null or already adjacent, which lets callers
     * fall through to melee or to other options.
     */
    private int moveToward(Level worldMap, Creature target) {
        int nT1 = 0;
        if (target != null && !GridPoint.isAdjacent(owner, target)) {
            Direction dir = Direction.direction(owner.getX(), owner.getY(), target.getX(), target.getY());
            nT1 =
                moveInDirection(worldMap, dir);
        }
        return nT1;
    }

    /**
     * Steps in the direction opposite to the one pointing at avoid. Unlike moveToward it does not
     * check adjacency, so it also runs when avoid is right next to the owner.
     */
    private int moveAwayFrom(Level worldMap, Creature avoid) {
        int nT1 = 0;
        if (avoid != null) {
            Direction dir = Direction.direction(owner.getX(), owner.getY(), avoid.getX(), avoid.getY()).opposite();
            nT1 =
                moveInDirection(worldMap, dir);
        }
        return nT1;
    }

    /**
     * True for an ally facing a hostile or a hostile facing an ally. Any other pairing, such as
     * two hostiles, returns false.
     */
    private boolean canAttackTarget(Creature target) {
        return (owner.isAlly() && target.isHostile()) || (owner.isHostile() && target.isAlly())
            || (owner.isHostile() && target.isAlly());
    }

    /**
     * Blessed owners first try a spell, with the player as the alternate target so heals and buffs
     * may land on the player. Only if no spell cost is returned does the owner close in or melee.
     * Melee happens only when adjacent and canAttackTarget agrees, so a null or non-attackable
     * target yields 0.
     */
    private int engage(Level worldMap, Player player, Creature target, boolean isVisible) {
        int actionCost = 0;

        if (owner.isBlessed()) {
            actionCost =
                castSpell(worldMap, player, target, player, isVisible);
        }

        if (actionCost == 0 && target != null) {
            if (!GridPoint.isAdjacent(owner, target)) {
                actionCost =
                    moveToward(worldMap, target);
            } else if (GridPoint.isAdjacent(owner, target) && canAttackTarget(target)) {
                // Health is taken before the blow so the damage dealt can be reported. For
                // example, 30 before and 22 after is shown as "(8hp)".
                short nHp = target.getHealth().getValue();
                actionCost =
                    owner.meleeAttack(target, worldMap);
                // An ally's hit is reported only if the attack cost something, the turn is visible
                // and the target survived.
                if (actionCost > 0 && owner.isAlly() && isVisible && !target.isDead()) {
                    nHp = (short) (nHp - target.getHealth().getValue());
                    player.addMessage(Localiser.format("ACTION_ALLY_ATTACK", owner.getName(), target.getName())
                        + " (" + nHp + "hp)");
                }

            }
        }
        return actionCost;
    }

    /**
     * Try to engage the target by casting spells.
     * 
     * @param worldMap the current level.
     * @param player the player, who receives the messages.
     * @param target Creature to focus on
     * @param altTarget an optional Creature to target as well
     * @param isVisible is my turn visible to the player?
     */
    private final int castSpell(Level worldMap, Player player, Creature target, Creature altTarget, boolean isVisible) {
        // Holds the cost returned by castSpell; it stays 0 when no spell qualifies or the target
        // checks fail.
        int nHp = 0;
        Effect effect = null;
        Creature effectTarget = null;
        Effect spell = null;
        // An absent target gets distance Integer.MAX_VALUE, so the range checks below always fail
        // for it. Each spell's cost is used as its range. Example: with cost 3, an ally at
        // distance 2 counts as a reachable alternate target.
        int nDistAlt = altTarget == null ? Integer.MAX_VALUE : GridPoint.distance(owner, altTarget);
        int nDistT = target == null ? Integer.MAX_VALUE : GridPoint.distance(owner, target);
        // The spell count feeds the random gate below: each spell is considered only when
        // Rng.chance(nSpells + 1) fails, so the odds depend on how many spells the owner knows.
        int nSpells = owner.getEffectTable().countEffects(Action.SPELL);
        boolean isAlly = owner.isAlly();

        for (Enumeration e = owner.getEffects(Action.SPELL); e.hasMoreElements();) {
            effect = (Effect) e.nextElement();
            // Allies never pick offensive spells here.
            if (!Rng.chance(nSpells + 1) && !(isAlly && effect.isOffensive())) {
                int nCost = effect.getCostFor(owner);
                boolean hasAltTarget = altTarget != null && nDistAlt <= nCost;
                boolean canAttack = target != null && nDistT <= nCost;
                // Healing priority: critical self, critical alternate, badly wounded self or
                // alternate (each on a coin flip), then hurt self or alternate. The first four
                // choices end the scan at once.
                if (effect.isHealing()) {
                    if (owner.isCritical()) {
                        spell = effect;
                        effectTarget = owner;
                        break;
                    } else if (hasAltTarget && altTarget.isCritical()) {
                        spell = effect;
                        effectTarget = altTarget;
                        break;
                    } else if (owner.isBadlyWounded() && Rng.chance(2)) {
                        spell = effect;
                        effectTarget = owner;
                        break;
                    } else if (hasAltTarget && altTarget.isBadlyWounded() && Rng.chance(2)) {
                        spell = effect;
                        effectTarget = altTarget;
                        break;
                    } else if (owner.isHurt() && Rng.chance(3)) {
                        spell = effect;
                        effectTarget = owner;
                    } else if (hasAltTarget && altTarget.isHurt() && Rng.chance(3)) {
                        spell = effect;
                        effectTarget = altTarget;
                    }
                } else {
                    // Buffs and utilities pass a coin flip, then go on the owner or, on a second
                    // flip, on a reachable alternate target.
                    if ((effect.isBuff() || effect.isUtility()) && Rng.chance(2)) {
                        effectTarget = owner;
                        // 50% chance they'll cast on ally
                        if (hasAltTarget && Rng.chance(2)) {
                            effectTarget = altTarget;
                        }
                        spell = effect;
                    } else if (effect.needsTarget() && canAttack) {
                        spell = effect;
                        effectTarget = target;
                    }
                }
            }
        }
        if (spell != null && effectTarget != null) {
            log.debug(new StringBuffer("cast() ").append(spell).toString());
            if (spell.needsTarget()) {
                // A targeted spell goes off only if the owner may attack the chosen creature, that
                // creature is within the player's stealth distance, and the owner can see it.
                // Otherwise nHp stays 0.
                if (canAttackTarget(effectTarget) && GridPoint.distance(owner, effectTarget) <= player.getStealth()
                    && worldMap.canSee(owner, effectTarget)) {
                    if (effectTarget == player && worldMap.canSee(player, owner)) {
                        player.addMessage(Localiser.format("ACTION_ALLY_CASTSPELL_YOU", owner.getDisplayName(false),
                            spell.getName(), effectTarget.getName()));
                    }
                    // This snapshot is compared after the cast, so the message shows the health
                    // the target lost.
                    short hpBefore = effectTarget.getHealth().getValue();
                    nHp =
                        owner.castSpell(worldMap, effectTarget, spell, 0, false, false);
                    if (nHp > 0 && isVisible && owner.isAlly()) {
                        player.addMessage(Localiser.format("ACTION_ALLY_CASTSPELL_TARGET",
                            owner.getDisplayName(false), spell.getName(), effectTarget.getName()) + " ("
                            + (hpBefore - effectTarget.getHealth().getValue()) + "hp)");
                    }
                }
            } else {
                // Spells that need no target are always cast on the owner itself.
                nHp =
                    owner.castSpell(worldMap, owner, spell, 0, false, false);

                if (nHp > 0 && (owner.isAlly() || worldMap.canSee(player, owner)) && isVisible) {
                    if (spell.isSelfCast()) {
                        player.addMessage(Localiser.format("ACTION_ALLY_CASTSPELL_SELF",
                            owner.getDisplayName(false), spell.getName()));
                    } else {
                        player.addMessage(Localiser.format("ACTION_ALLY_CASTSPELL_NOTARGET",
                            owner.getDisplayName(false), spell.getName()));
                    }
                }
            }
        }
        return nHp;
    }

    /**
     * Scans the square centred on (centerX, centerY), with sides of 2 * searchSize + 1 clamped to
     * the level, column by column. It keeps the nearest hostile the owner can see. Creatures whose
     * direction from the owner is similar to ignoreDir are skipped. Ties keep the creature found
     * first, because only a strictly smaller distance replaces it. Returns null if no creature
     * qualifies.
     */
    private Creature findTarget(Level worldMap, int centerX, int centerY, int searchSize, Direction ignoreDir) {
        Creature entity = null;
        int xT = Level.clampX(centerX - searchSize);
        int xTMax = Level.clampX(centerX + searchSize);
        int yT = Level.clampY(centerY - searchSize);
        int yTMax = Level.clampY(centerY + searchSize);
        for (; xT <= xTMax; xT++) {
            for (int yT2 = yT; yT2 <= yTMax; yT2++) {
                if (worldMap.hasCreature(xT, yT2)) {
                    Creature entity2 = worldMap.getCreature(xT, yT2);
                    Direction dir = Direction.direction(owner.getX(), owner.getY(), entity2.getX(), entity2.getY());
                    if (!Direction.isSimilarDirection(dir, ignoreDir)) {
                        if (entity2.isHostile() && worldMap.canSee(owner, entity2)) {
                            boolean closer = entity == null || GridPoint.distance(owner, entity) > GridPoint.distance(
                                owner, entity2);
                            if (closer) {
                                entity = entity2;
                            }
                        }
                    }
                }
            }
        }
        return entity;
    }

    /**
     * Active AI
     */
    @Override
    public final int act(GameHandler handler) {
        // Merchants, distant, sleeping and idle monsters only pass the turn, costing their armor
        // class.
        int nT = 0;

        if (owner.isMerchant()) {
            nT =
                owner.getArmorClass();
        } else {
            Player player = handler.getGame();
            Level worldMap = handler.getWorldMap();
            int playerDistance = GridPoint.distance(owner, player);

            // Monsters more than six cells from the player do nothing beyond paying their
            // armor-class cost.
            if (playerDistance > 6) {
                nT =
                    owner.getArmorClass();
            } else {

                boolean visibleToPlayer = worldMap.isVisible(owner.getX(), owner.getY());
                boolean canSeeSpecialActor = worldMap.canSee(owner, player);

                if (owner.isSleeping()) {
                    // The wake chance grows with the player's experience level: at level 6 the
                    // call is Rng.chance(5). The monster only wakes when it can see the player,
                    // and it still pays armor class this turn.
                    if (Rng.chance((player.getExperienceLevel() / 2) + 2) && canSeeSpecialActor) {
                        owner.refreshStatus();

                        if (visibleToPlayer) {
                            player.addMessage(Localiser.format("EFFECT_SLEEP_WAKEUP_OBSERVER", owner
                                .getDisplayName(false)));
                        }
                    }
                    nT =
                        owner.getArmorClass();
                } else if (owner.isIdle()) { // idle monster
                    // An idle monster that can see the player notices it by chance. The chance is
                    // based on the player's distance, or on the level gap clamped to at least 4.
                    // Noticing refreshes its status and costs the turn.
                    if (canSeeSpecialActor
                        && (Rng.chance(playerDistance) || Rng.chance(Math.max(4, player.getExperienceLevel()
                            - owner.getExperienceLevel())))) {
                        owner.refreshStatus();

                        if (visibleToPlayer) {
                            player.addMessage(Localiser.format("EFFECT_IDLE_NOTICE_OBSERVER", owner
                                .getDisplayName(false)));
                        }
                    }
                    nT =
                        owner.getArmorClass();
                } else {
                    log.debug("act() is active");

                    nT = 0;
                    // Ally targeting chain, each step tried only while the cost is still zero.
                    // First, the player's own pick, if it is hostile, vulnerable, and neither the
                    // player nor the owner. Next, the nearest hostile next to the player, then one
                    // next to the owner. Then one within six cells that does not lie in the
                    // direction facing away from the player. Last, follow the player.
                    if (owner.isAlly()) {
                        Entity pick = player.getTarget();
                        Creature target = pick != null && pick.isHostile() && !pick.isInvulnerable() && pick != player
                            && pick != owner ? (Creature) pick : null;
                        if (target == null) {
                            target = findTarget(worldMap, player.getX(), player.getY(), 1, Direction.NONE);
                        }
                        nT =
                            engage(worldMap, player, target, canSeeSpecialActor);

                        int xO = owner.getX();
                        int yO = owner.getY();
                        if (nT == 0) {
                            target = findTarget(worldMap, xO, yO, 1, Direction.NONE);
                            nT =
                                engage(worldMap, player, target, canSeeSpecialActor);
                        }

                        if (nT == 0) {
                            // Here ignoreDir is the direction away from the player, so hostiles
                            // lying behind the ally, relative to the player, are not chased.
                            target =
                                findTarget(worldMap, xO, yO, 6, Direction.direction(owner.getX(), owner.getY(), player.getX(), player.getY()).opposite());
                            if (target != null) {
                                GridPoint.distance(owner, target);
                            }
                            nT =
                                engage(worldMap, player, target, canSeeSpecialActor);
                        }

                        if (nT == 0) {
                            // moveToward returns 0 once the ally is adjacent to the player, which
                            // sends it on to wander.
                            nT =
                                moveToward(worldMap, player);
                        }
                    } else if (owner.isHostile()) {
                        nT =
                            activateHostileAI(handler, owner, worldMap, player, nT, canSeeSpecialActor);
                    } else if (owner.isStationary()) {
                        // Merchants and quest givers stay put: the turn passes, as for an idle monster.
                        nT =
                            owner.getArmorClass();
                    } else if (owner.isCoward()) {
                        // Cowards move directly away from the player.
                        nT =
                            moveAwayFrom(worldMap, player);
                    }
                    if (nT == 0) {
                        log.debug("act() ai not successful. wandering");
                        nT =
                            wander(worldMap);
                    }
                    // Wander can still give 0 when the armor class is 0, and this final assignment
                    // repeats the armor-class cost for that case.
                    if (nT == 0) {
                        nT =
                            owner.getArmorClass();
                    }
                }
            }
        }
        return nT;
    }

    /**
     * The incoming nT is overwritten before use. With no target found the result is 0, leaving act
     * to wander. Otherwise casters position and cast, critically hurt non-levitating monsters
     * flee, and the rest sidestep, melee or approach, each stage running only while the cost is
     * still zero.
     */
    private int activateHostileAI(GameHandler handler, Monster owner, Level worldMap, Player player, int nT,
        boolean canSeeSpecialActor) {
        Creature target;
        Creature target2;
        Direction targetDir;
        boolean isAdjacent;

        log.debug("activateHostileAI()");

        target = TargetFinder.findTargetTile(worldMap, owner, 6, 6);
        if (target == null) {
            nT = 0;
        } else {
            nT = 0;
            target2 = TargetFinder.findTargetTile(worldMap, owner, 6, -5);
            isAdjacent = GridPoint.isAdjacent(owner, target);
            int nDistT = GridPoint.distance(owner, target);
            targetDir = Direction.direction(owner.getX(), owner.getY(), target.getX(), target.getY());

            if (nT == 0 && owner.isBlessed()) {
                log.debug("activateHostileAI() caster");

                EffectTable effectTable = owner.getEffectTable();

                // The cheapest spell cost is capped at 4 and used as the range the caster wants to
                // keep. Example: a cheapest cost of 7 becomes 4, so the caster approaches until
                // within 4 cells and backs off when closer than a random 2 or 3.
                int effectMin = effectTable.minEffectCost(Action.SPELL, owner);

                effectMin = Math.min(effectMin, 4);

                if (effectMin > 0) {
                    log.debug("activateHostileAI() position");
                    // try to walk into casterRange first
                    if (nDistT > effectMin) {
                        nT =
                            moveToward(worldMap, target);
                    } else if (nDistT < Rng.randomInRange(2, 3)) {
                        nT =
                            moveAwayFrom(worldMap, target);
                    }
                }

                if (nT == 0) {
                    log.debug("activateHostileAI() cast spell");
                    nT =
                        castSpell(worldMap, player, target, target2, canSeeSpecialActor);
                }
            }
            // When target2 is known the monster moves toward it. Otherwise it moves away from the
            // target and is marked cornered for 15 if it cannot move.
            if (nT == 0 && owner.isCritical() && !owner.isLevitating()) {
                log.debug(new StringBuffer("activateHostileAI() flee? ").append(target2).toString());

                if (target2 != null) {
                    nT =
                        moveToward(worldMap, target2);
                } else {
                    nT =
                        moveAwayFrom(worldMap, target);
                    if (nT == 0 && !owner.isLevitating()) {
                        owner.setCornered(15);
                    }
                }
            }

            if (nT == 0) {

                if (isAdjacent) {
                    log.debug("activateHostileAI() adjacent");
                    int xO = owner.getX();
                    int yO = owner.getY();

                    // count creatures behind me and at my back diagonals
                    int neighbours = (worldMap.hasCreature(xO + targetDir.opposite().x, yO + targetDir.opposite().y) ? 1 : 0)
                        + (worldMap.hasCreature(xO + targetDir.turn(1).opposite().x, yO
                            + targetDir.turn(1).opposite().y) ? 1 : 0)
                        + (worldMap.hasCreature(xO + targetDir.turn(-1).opposite().x, yO
                            + targetDir.turn(-1).opposite().y) ? 1 : 0);
                    boolean flankAttack = neighbours > 1 && Rng.chance(3);

                    if (flankAttack) {
                        log.debug("activateHostileAI() swarming");
                        Direction side = targetDir.turn(Rng.chance(2) ? 1 : -1);
                        nT =
                            owner.moveTo(worldMap, side);
                    }
                    if (nT == 0) {
                        nT =
                            owner.meleeAttack(target, worldMap);
                    }
                } else {
                    log.debug("activateHostileAI() move towards");
                    // The target was found but is not adjacent, so the monster closes in.
                    nT =
                        moveToward(worldMap, target);
                }
            }
        }
        return nT;
    }
}
