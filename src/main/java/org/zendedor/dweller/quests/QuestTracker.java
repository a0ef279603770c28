/*
 * Holds a creature's quests in two vectors, active and completed, and answers questions about
 * them. These include whether a quest can be accepted, is ready to hand in to a creature, or
 * involves a creature. complete moves a quest from the active list to the completed list unless it
 * is repeatable. save writes each list as a byte count followed by each quest, and the stream
 * constructor reads the same layout back.
 */
package org.zendedor.dweller.quests;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.data.QuestData;

/**
 * Keeps a list of quests assigned to a creature.
 *
 */
public final class QuestTracker {
   /**
    * The argument is not used; both lists start empty.
    */
   public QuestTracker(final Creature player) {
   }

   public QuestTracker(final Creature creature, final DataInputStream dis)
      throws IOException {
      log.debug("QuestTracker() loading from stream");
      // The count is a signed byte, as save writes it. The loop body runs exactly that many times,
      // and not at all for zero or a negative value.
      for (byte b =dis.readByte(); b-->0;) {
         activeQuests.addElement(new Quest(creature, dis));
      }
      for (byte b= dis.readByte(); b-->0;) {
         completedQuests.addElement(new Quest(creature, dis));
      }
   }

   /**
    * Ready when the quest is complete and its reward entity is the same data object as this
    * creature's.
    */
   public static boolean isReadyFor(
      final Quest quest,
      final Creature player) {
      final boolean readyForReward =
         quest.isComplete() &&
         quest.quest.getRewardEntity() == player.getData();

      return readyForReward;
   }

   public final boolean hasQuestReadyFor(final Creature creature) {
      boolean ready = false;
      for (
         final Enumeration e = activeQuests.elements();
         e.hasMoreElements();) {

         if (isReadyFor((Quest) e.nextElement(), creature)) {
            ready = true;
            break;
         }
      }
      return ready;
   }

   /**
    * For example, a player at experience level 3 cannot take a quest whose getCount is 5. A
    * finished quest can be taken again only if it is repeatable, and a quest with a parent needs
    * that parent completed.
    */
   public final boolean canAccept(
      final Quest quest,
      final Creature player) {

      final boolean xpOK = player.getExperienceLevel() >= quest.getCount();
      final boolean finished = isCompleted(quest.quest);
      final boolean repeatOK = !finished || quest.isRepeatable();
      final boolean parentOK =
         !quest.quest.hasParent() ||
         isCompleted(quest.quest.getParent());
      final boolean active = isActive(quest.quest);
      final boolean canAccept =
         xpOK &&
         !active &&
         repeatOK &&
         parentOK;

      return canAccept;
   }

   /**
    * Completion is decided by the player, not by Quest.isComplete.
    */
   public final boolean hasReadyQuest(final Player player) {
      boolean ready = false;
      for (
         final Enumeration e = activeQuests.elements();
         e.hasMoreElements();) {

         final Quest quest = (Quest) e.nextElement();

         if (player.isQuestComplete(quest)) {
            ready = true;
            break;
         }
      }
      return ready;
   }

   /**
    * Compares definitions by identity; the first match ends the search.
    */
   public final boolean isCompleted(final QuestData target) {
      boolean completed = false;

      for (
         final Enumeration e = completedQuests.elements();
         e.hasMoreElements();) {

         final Quest quest = (Quest)e.nextElement();

         if (quest.quest == target) {
            completed = true;
            break;
         }
      }
      return completed;
   }

   public final boolean isActive(
      final QuestData q) {

      boolean active = false;

      for (
         final Enumeration e = activeQuests.elements();
         e.hasMoreElements();) {
         if (((Quest) e.nextElement()).quest == q) {
            active = true;
            break;
         }
      }
      return active;
   }

   /**
    * Enumerates a copy, so quests completed or abandoned while callers go through the list do not
    * make the enumeration skip the next quest.
    */
   public final Enumeration getActive() {
      return ((Vector) activeQuests.clone()).elements();
   }

   /**
    * Unlike getActive, this enumerates the live completed list.
    */
   public final Enumeration getCompleted() {
      return completedQuests.elements();
   }

   /**
    * quest.complete runs before the removal, so inventory and effect changes happen even when the
    * quest was not active and false is returned.
    */
   public final boolean complete(final Quest quest) {
      quest.complete();

      final boolean removed = activeQuests.removeElement(quest);

      // Repeatable quests are not recorded, so isCompleted stays false and canAccept allows them
      // again.
      if (!quest.isRepeatable() && removed) {
         completedQuests.addElement(quest);
      }
      return removed;
   }

   public final int getCompletedCount() {
      return completedQuests.size();
   }

   /**
    * Matches by quest definition, not by Quest instance, and removes only the first match.
    */
   public final boolean remove(final Quest quest) {
      boolean removed = false;

      for (
         final Enumeration e = activeQuests.elements();
         e.hasMoreElements();) {

         final Quest active = (Quest) e.nextElement();

         if (active.quest == quest.quest) {
            activeQuests.removeElement(active);
            removed = true;
            // Leaving right after the removal avoids going on through a vector that has just been
            // changed.
            break;
         }
      }
      return removed;
   }

   /**
    * True when an active quest names the creature's type as its goal or as the one it is handed
    * in to. For the player, any active quest involves them: it is theirs to take or hand in.
    */
   public final boolean involves(final Creature creature) {
      boolean involved = false;

      for (
         final Enumeration e = activeQuests.elements();
         e.hasMoreElements();) {

         final Quest quest = (Quest) e.nextElement();

         if (creature.isPlayer() || quest.getGoal() == creature.getData()
            || quest.quest.getRewardEntity() == creature.getData()) {
            involved = true;
            break;
         }
      }
      return involved;
   }

   /**
    * True when the quest is an active kill quest whose goal is the creature's type.
    */
   public final boolean isGoalTarget(final Quest quest, final Creature creature) {
      return activeQuests.contains(quest) && quest.isCountable() && quest.getGoal() == creature.getData();
   }

   /**
    * Does no duplicate check; canAccept is where an already active quest is refused.
    */
   public final void add(final Quest quest) {
      activeQuests.addElement(quest);
   }

   /**
    * Writes the same layout the stream constructor reads: active count and quests, then completed
    * count and quests.
    */
   public final void save(final DataOutputStream dos) throws IOException {
      dos.writeByte(activeQuests.size());
      for (
         final Enumeration e = activeQuests.elements();
         e.hasMoreElements();) {
         ((Quest)e.nextElement()).save(dos);
      }
      dos.writeByte(completedQuests.size());
      for (
         final Enumeration e = completedQuests.elements();
         e.hasMoreElements();) {
         ((Quest)e.nextElement()).save(dos);
      }
   }

   private Vector activeQuests = new Vector();
   private Vector completedQuests = new Vector();

   private static LogInstance log =
      Logger.createLogger("QuestTracker");
}
