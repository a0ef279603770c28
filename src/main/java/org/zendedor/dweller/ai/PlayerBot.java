/*
 * Plays the hero automatically, making one decision per call and returning its cost, or 0 when it
 * only changed level or set a travel destination. Low health is restored and play continues. Each
 * call then picks up and equips an item underfoot, or attacks a neighbouring hostile or coward, or
 * opens, disarms, picks or bashes a neighbouring cell, or steps through an orthogonal doorway.
 * Failing that, it takes stairs or a non-root portal underfoot. Otherwise it sets travel to the
 * reachable cell with the fewest steps next to a point of interest, falling back to stairs leading
 * to an unvisited level, random stairs, or the entry point.
 */
package org.zendedor.dweller.ai;

import com.zendarix.Direction;
import com.zendarix.Point;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.action.Action;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.PathFinder;
import org.zendedor.dweller.util.Rng;
import org.zendedor.dweller.data.CellData;
import org.zendedor.dweller.data.CellDataHandler;
import org.zendedor.dweller.data.WorldData;

/**
 * Automatic player.
 */
public final class PlayerBot extends AiBase {
    private static LogInstance log = Logger.createLogger("PlayerBot");

    /**
     * The hero this bot controls; all moves and actions are issued on it.
     */
    private final Player player;

    public PlayerBot(Player player) {
        super();
        this.player = player;
    }

    @Override
    public final int act(GameHandler handler) {
        Level worldMap = handler.getWorldMap();

        // rest.
        if (player.getHealth().getValue() < 25) {
            player.getHealth().modifyCurrent(100);
        }

        int nT, x, y;
        x = player.getX();
        y = player.getY();

        Direction dir;

        CellData cell;

        Item item;

        // pick up stuff
        if ((item = worldMap.getItemAt(x, y)) != null) {
            nT =
                player.pickUpItem(worldMap, true);
            // The inventory's matching item is used, when found, for the equip check and the use
            // call.
            Item match = player.getInventory().findIdentical(item);
            if (match != null) {
                item = match;
            }

            // Equipping replaces the pickup cost as the returned cost, and the turn ends here
            // either way.
            if (player.canEquip(item) && !item.isEquipped()) {
                nT =
                    player.useItem(handler, item);
            }
            return nT;
        }

        // attack, open and unlock neighbors
        for (int xT = x - 1; xT <= x + 1; xT++) {
            for (int yT = y - 1; yT <= y + 1; yT++) {
                // Neighbours only: the hero's own cell holds the hero.
                if (xT == x && yT == y) {
                    continue;
                }

                Creature target = worldMap.getCreature(xT, yT);
                // Hostile or cowardly neighbours are attacked before any cell action, and the
                // attack ends the turn.
                if (target != null
                    && (target.isHostile() || target.isCoward())) {
                    nT =
                        player.meleeAttack(target, worldMap);
                    return nT;
                }

                cell =
                    worldMap.getCell(xT, yT);

                dir = Direction.direction(x, y, xT, yT);

                // open doors
                if (cell.hasActionFor(Action.OPEN)) {
                    // A door is opened only if the cell it turns into is passable.
                    CellData cellT =
                        CellDataHandler.getCell(cell.getActionFor(Action.OPEN).targetId);

                    if (cellT.isPassable()) {
                        nT =
                            player.openDoor(worldMap, xT, yT);
                        // A zero cost means the action failed, so the scan goes on to the next
                        // action or neighbour.
                        if (nT > 0) {
                            return nT;
                        }
                    }
                }

                if (cell.hasActionFor(Action.DISARM)) {
                    nT =
                        player.disarmTrap(worldMap, xT, yT);
                    if (nT > 0) {
                        return nT;
                    }
                }

                if (cell.hasActionFor(Action.PICKLOCK)) {
                    nT =
                        player.pickLock(worldMap, xT, yT);
                    if (nT > 0) {
                        return nT;
                    }
                }

                if (cell.hasActionFor(Action.MELEE)) {
                    nT =
                        player.bashDoor(worldMap, xT, yT);
                    if (nT > 0) {
                        return nT;
                    }
                }

                // Doorways are entered only orthogonally, never diagonally.
                if (cell.isDoorway() && !dir.isDiagonal()) {
                    nT =
                        player.moveTo(worldMap, dir);
                    if (nT > 0) {
                        return nT;
                    }
                }
            }
        }

        // Standing on stairs changes level at no cost.
        if (worldMap.getCell(x, y).isStairs()) {

            WorldData level = worldMap.getLinkedLevelAt(x, y);

            handler.moveToLevel(level, false);
            return 0;
        } else if (worldMap.getCell(x, y).isPortal()) {
            WorldData dungeonLink = worldMap.getLinkedLevelAt(x, y);

            // A portal is used only when its linked level is not the root. The hero then tries to
            // step into a free cell in the 3x3 square around its position.
            if (!dungeonLink.isRoot()) {
                handler.moveToLevel(dungeonLink, false);

                Point point = worldMap.findFreeCell(player.getX() - 1, player.getY() - 1, player.getX() + 1,
                    player.getY() + 1);

                if (point != null) {
                    player.attemptMove(worldMap, point.getX(), point.getY());
                }

                return 0;
            }
        }

        // otherwise find the nearest tile to travel to
        GridPoint pathId = null;
        // Step count to the best candidate found so far; it starts at the maximum so that any
        // reachable cell beats it.
        int nPathId = Integer.MAX_VALUE;
        Action[] actions = { Action.DISARM, Action.OPEN, Action.PICKLOCK, Action.MELEE };
        boolean enemies = false;

        // Scans 1..33 on both axes for points of interest: cells whose action yields a passable
        // cell, known hostiles or cowards, unexplored features and doorways.
        for (x = 1; x < 34; x++) {
            for (y = 1; y < 34; y++) {

                CellData cellT =
                    worldMap.getCell(x, y);
                boolean foundAction = false;
                for (int n = 0; n < actions.length; n++) {
                    Action action = actions[n];

                    if (cellT.hasActionFor(action)) {
                        CellData resultCell =
                            CellDataHandler.getCell(cellT.getActionFor(action).targetId);

                        // A cell counts as actionable when any listed action turns it into a
                        // passable cell.
                        if (!foundAction && (resultCell != null && resultCell.isPassable())) {
                            foundAction = true;
                        }
                    }
                }

                Creature enemy = worldMap.getCreature(x, y);

                // note enemies that are known to us
                boolean visibleEnemy = enemy != null
                    && (enemy.isCoward() || enemy.isHostile()) && worldMap.isExplored(x, y);
                if (visibleEnemy) {
                    enemies = true;
                }

                if (worldMap.isExplored(x, y) && !enemies) {
                    worldMap.isExplored(x, y);
                }

                // Features and doorways draw the bot while unexplored: those it has seen stay
                // features, and heading back to them forever kept it from the stairs.
                if (foundAction || visibleEnemy
                    || ((worldMap.hasFeature(x, y) || cellT.isDoorway()) && !worldMap.isExplored(x, y))) {

                    // find an adjacent pathable node
                    for (int xT = x - 1; xT <= x + 1; xT++) {
                        for (int yT = y - 1; yT <= y + 1; yT++) {

                            // Doorways are approached only from an orthogonal neighbour, and only
                            // when the cell on the far side of the doorway is passable.
                            Direction dirT = Direction.direction(xT, yT, x, y);
                            if (cellT.isDoorway()
                                && (dirT.isDiagonal() || !worldMap
                                    .getCell(Level.clampX(x + dirT.x), Level.clampY(y + dirT.y)).isPassable())) {
                                continue;
                            } else if ((worldMap.isVisible(xT, yT) || worldMap.isExplored(xT, yT))
                                && worldMap.isPassable(xT, yT) && PathFinder.canReach(worldMap, player, xT, yT)) {
                                // The reachable neighbour with the fewest path steps wins; on a
                                // tie the first one found is kept.
                                int nPathIdT = PathFinder.countStepsTo(worldMap, player, xT, yT);
                                if (pathId == null) {
                                    pathId = new GridPoint(xT, yT);
                                    nPathId = nPathIdT;
                                } else if (nPathId > nPathIdT) {
                                    pathId = new GridPoint(xT, yT);
                                    nPathId = nPathIdT;
                                }
                            }
                        }
                    }
                }
            }
        }

        log.debug("autoPlay() closest travel destination " + pathId);
        if (pathId != null) {
            log.debug("autoPlay() closest travel destination is " + worldMap.getTileName(pathId.getX(), pathId.getY()));
            player.setTravelDestination(pathId);
        }

        // No travel started: prefer the last stairs whose linked level has not been visited, else
        // random stairs or the exit point.
        if (!player.isTravelling()) {
            // go to stairs
            log.debug("autoPlay() travel to stairs");
            GridPoint[] stairs = worldMap.getStairs();
            GridPoint gridPoint = null;

            if (stairs != null) {
                // The loop keeps the last stairs in the array whose linked level has not been
                // visited.
                for (int n = 0; n < stairs.length; n++) {
                    WorldData levelT = worldMap.getLinkedLevelAt(stairs[n].getX(), stairs[n].getY());
                    if (!player.hasVisited(levelT)) {
                        gridPoint = stairs[n];
                    }
                }
            }

            if (gridPoint == null) {
                // With stairs known, a coin flip chooses random stairs. If the level has no entry
                // point, random stairs are always chosen.
                if (stairs != null && Rng.chance(2) || worldMap.getEntryPoint() == null) {
                    gridPoint = (GridPoint) Rng.randomObject(stairs);
                } else {
                    Point exit = worldMap.getEntryPoint();
                    WorldData levelT =
                        worldMap.getLinkedLevelAt(exit.getX(), exit.getY());
                    // The entry point is used only when it links to a non-root level; otherwise
                    // gridPoint stays null when set as the destination.
                    if (!levelT.isRoot()) {
                        gridPoint = worldMap.getEntryPoint();
                    }
                }
            }
            player.setTravelDestination(gridPoint);
        }
        // Choosing a travel destination costs no time; the travel itself happens on later turns.
        return 0;
    }
}
