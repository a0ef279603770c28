/*
 * Static entry points that react to game events: a new game, a new map, an item picked up, a move
 * to another world, and a kill. Each event method walks the player's quests, lets each Quest
 * update itself through its match method, and shows a progress line when it matched. A quest that
 * reports complete and names no reward entity is finished at once through completeQuest.
 * completeQuest hands the quest to the player, grants experience and the chosen reward, may start
 * a follow-up quest, and can end the game.
 */
package org.zendedor.dweller.quests;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.util.Enumeration;

import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.animation.AnimationGroup;
import org.zendedor.dweller.animation.DelayAnimation;
import org.zendedor.dweller.animation.EntityTextAnimation;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.entity.ItemFactory;
import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.QuestData;
import org.zendedor.dweller.data.QuestDataHandler;
import org.zendedor.dweller.data.WorldData;

/**
 * The main gateway for the quest handling subsystem.
 *
 */
public final class QuestHandler {
   /**
    * Gives the player every quest definition flagged to start with a new game.
    */
   public static void startNewGame() {
      log.debug("newGame()");

      final Creature player = GameHandler.getInstance().getGame();
      for (
         final Enumeration e = QuestDataHandler.enumerateQuests();
         e.hasMoreElements();) {

         final QuestData quest = (QuestData) e.nextElement();

         if (quest.isFromStart()) {
            final Quest q = new Quest(player, quest);

            log.debug("newGame() from start = " + q);
            player.acceptQuest(q);
         }
      }
   }

   /**
    * For each quest the player neither knows nor holds, gives it to the first creature on the map
    * whose data is the quest's target entity and that does not yet know it. The cast assumes any
    * entity with that data is a Creature.
    */
   public static void startNewMap() {
      log.debug("newMap()");

      final Creature player = GameHandler.getInstance().getGame();
      final Level map = GameHandler.getInstance().getWorldMap();

      for (
         final Enumeration e = QuestDataHandler.enumerateQuests();
         e.hasMoreElements();) {

         final QuestData quest = (QuestData) e.nextElement();

         if (!player.knowsOrHas(quest)) {
            for (
               final Enumeration en = map.getEntities();
               en.hasMoreElements();) {

               final Entity entity = (Entity) en.nextElement();

               if (entity.getData() == quest.getTargetEntity()) {
                  final Creature c = (Creature) entity;

                  if (!c.knowsSkill(quest)) {
                     log.debug("newMap() accepted quest");

                     final Quest q = new Quest(c, quest);

                     c.acceptQuest(q);
                     // Loot and deliver goals whose goal data has flag 16 get up to getRequired
                     // copies of the goal item scattered on random free cells, created from the
                     // goal template at the map's depth.
                     if (q.isTimed() || q.isScripted()) {
                        final EntityData gold = q.getGoal();

                        if (gold.isFlag16()) {
                           for (int t=0; t < q.getRequired(); t++) {
                              final GridPoint findcell =
                                 map.getRandomFreeCell();

                              // Stops early on a full map, so fewer items than required may be
                              // placed.
                              if (findcell == null) {
                                 break;
                              }

                              map.placeEntity(
                                 ItemFactory.createItemFromTemplate(
                                    gold,
                                    map.getDepth(),
                                    true,
                                    false),
                                    findcell.getX(), findcell.getY());
                           }
                        }
                     }
                     // Only the first eligible creature on the map receives the quest; one that
                     // already knows it is skipped and the search goes on.
                     break;
                  }
               }
            }
         }
      }
   }

   /**
    * The progress line is the briefing, then getProgress and the depth. For example, briefing
    * "Rats" with 2 of 5 gives "Rats 2/5". It is shown as floating text after a 500 delay and is
    * also added to the player's messages.
    */
   public static void onItemAcquired(final Item item) {
      final Player player = GameHandler.getInstance().getGame();
      for (
         final Enumeration e = player.getQuestEnumeration();
         e.hasMoreElements();) {

         final Quest q = (Quest) e.nextElement();
         final QuestData quest = q.getTarget();

         if (q.matchesItem(item)) {
            final String message =
               quest.getBriefing() +
               " " +
               q.getProgress() +
               "/" +
               quest.getDepth();

            final AnimationGroup group = new AnimationGroup(true);

            group.add(new DelayAnimation(500));
            group.add(new EntityTextAnimation(message, player));
            GameHandler.getInstance().getMainView().addAnimation(group);
            player.addMessage(message);
         }
         // Checked even when the item did not match. Quests that name a reward entity are left
         // active here.
         if (q.isComplete() && !q.hasNextQuest()) {
            completeQuest(q, 0);
         }
      }
   }

   /**
    * Quests are checked by world name, so depth goals are set here and completed if they are now
    * met.
    */
   public static void moveToWorld(final WorldData world) {
      log.debug("moveToWorld()");
      final Player player = GameHandler.getInstance().getGame();
      for (
         final Enumeration e = player.getQuestEnumeration();
         e.hasMoreElements();) {

         final Quest q = (Quest) e.nextElement();

         // The result is not used. The call sets the progress of depth goals.
         q.matchesMessage(world.getName());
         if (q.isComplete() && !q.hasNextQuest()) {
            completeQuest(q, 0);
         }
      }
   }

   /**
    * The argument is matched against each quest's goal as the creature that was killed.
    */
   public static void onKill(final Creature killer) {
      final Player player = GameHandler.getInstance().getGame();
      for (
         final Enumeration e = player.getQuestEnumeration();
         e.hasMoreElements();) {
         final Quest q = (Quest) e.nextElement();
         final QuestData quest = q.getTarget();

         if (q.matchesKill(killer)) {
            final String message =
               quest.getBriefing() +
               " " +
               q.getProgress() +
               "/" +
               quest.getDepth();

            final AnimationGroup group = new AnimationGroup(true);

            group.add(new DelayAnimation(500));
            group.add(new EntityTextAnimation(message, player));
            GameHandler.getInstance().getMainView().addAnimation(group);
            player.addMessage(message);
         }
         if (q.isComplete() && !q.hasNextQuest()) {
            completeQuest(q, 0);
         }
      }
   }

   /**
    * selected picks which reward item is granted; 0 takes the first index.
    */
   public static void completeQuest(
      final Quest quest,
      final int selected) {
      final GameHandler game = GameHandler.getInstance();
      final Player player = game.getGame();
      final Level map = game.getWorldMap();

      // Stops before granting anything when the player could not complete the quest, so nothing is
      // awarded for a quest that is no longer active.
      if (!player.complete(quest)) {
         player.addMessage(
            "Unable to complete quest. " +
            "Please send save game using " +
            "the 'Send save game' option");
         return;
      }

      // The experience comes from the quest's target depth, and the ends-game flag is passed along
      // with it.
      final int experience = quest.quest.getTargetDepth();
      player.addExperience(experience, quest.quest.isEndsGame());

      final Item reward = quest.getReward(selected);
      String rewardText = "";

      if (reward != null) {
         // A stack shows as count plus plural name, such as "3" followed by the plural, and a
         // single item shows its display name.
         if (reward.getQuantity() > 1) {
            rewardText = reward.getQuantity() + " " + reward.getPluralName(false);
         } else {
            rewardText = reward.getDisplayName(false);
         }
      }

      final String description = quest.getDescription();
      final String message;

      // Picks one of four templates by whether the experience is nonzero and whether a reward
      // exists. For example, 0 experience with a reward uses QUEST_COMPLETED_NOXP.
      if (experience != 0) {
         if (reward != null) {
            message = Localiser.format(
               "QUEST_COMPLETED", description, experience, rewardText);
         } else {
            message = Localiser.format(
               "QUEST_COMPLETED_NOREWARD", description, experience);
         }
      } else {
         if (reward != null) {
            message = Localiser.format(
               "QUEST_COMPLETED_NOXP", description, rewardText);
         } else {
            message = Localiser.format(
               "QUEST_COMPLETED_NOXP_NOREWARD", description);
         }
      }

      player.addMessage(message);

      if (quest.quest.isNextMissing()) {
         final QuestData next = quest.quest.getNextQuest();
         final Quest q = new Quest(player, next);

         player.acceptQuest(q);
      }
      // The reward is given after the message and the follow-up quest.
      if (reward != null) {
         player.pickUpStack(reward, true);
      }

      // The game-over screen reuses the completion message.
      if (quest.quest.isEndsGame()) {
         game.showGameOver(
            Localiser.translate("QUEST_GAME_WON"),
            message);
      }
   }

   private static LogInstance log =
      Logger.createLogger("QuestHandler");
}
