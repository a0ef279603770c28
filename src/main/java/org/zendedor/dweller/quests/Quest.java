/*
 * Tracks one creature's progress on one quest definition and decides when it is complete. Kill and
 * depth goals keep their own counter, while loot and deliver goals count the goal items in the
 * creature's inventory each time they are asked. The match methods are called on game events and
 * update that state. The stream constructor reads back exactly what save writes.
 */
package org.zendedor.dweller.quests;

import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.data.QuestData;
import org.zendedor.dweller.data.QuestDataHandler;

public final class Quest {
   public Quest(final Creature c, final QuestData q) {
      creature = c;
      quest = q;
   }

   /**
    * Reads fields in the order save writes them: the progress int, then the quest name, which is
    * looked up through QuestDataHandler.findQuest.
    */
   public Quest(final Creature c, final DataInputStream dis)
      throws IOException {
      creature = c;
      progress = dis.readInt();
      quest = QuestDataHandler.findQuest(dis.readUTF());
   }

   /**
    * The progress is written before the name; the stream constructor depends on this order.
    */
   public final void save(final DataOutputStream dos) throws IOException {
      dos.writeInt(progress);
      dos.writeUTF(quest.getName());
   }

   /**
    * Only an unfinished kill goal advances, and the goal is matched by identity of the entity
    * data. For example, with depth 3 and progress 2, a matching kill sets progress to 3 and
    * returns true; later kills return false because isComplete now holds.
    */
   public final boolean matchesKill(final Creature killed) {
      boolean match = false;
      if (
         quest.isKillGoal() && !isComplete() &&
         getGoal() == killed.getData()) {
         progress++;
         match = true;
      }
      return match;
   }

   /**
    * Progress is not changed here, because loot and deliver goals read the inventory. With depth
    * 5, a collected count of 4 and an item quantity of 2, 4 - 2 = 2 is below 5, so it matches.
    * With a count of 9, 9 - 2 = 7 does not.
    */
   public final boolean matchesItem(final Item item) {
      boolean match = false;

      if (quest.isLootGoal() || quest.isDeliverGoal()) {
         if (getGoal() == item.getData()) {
            final int itemCount = item.getQuantity();
            final int oldCount = getCollectedCount();
            if (oldCount - itemCount < quest.getDepth()) {
               match = true;
            }
         }
      }
      return match;
   }

   /**
    * For depth goals, entering the goal world meets the requirement; any other world resets the
    * progress to 0.
    */
   public final boolean matchesMessage(final String title) {
      boolean match = false;
      if (quest.isDepthGoal()) {
         match = quest.getHint().equals(title);
         // Setting progress to the full depth on a match makes isComplete true at once.
         progress = match ? quest.getDepth() : 0;
      }
      return match;
   }

   /**
    * For loot and deliver goals, takes exactly the required count of goal items, not the whole
    * stack. If the quest has a terrain effect, it is then applied to the world map with this
    * creature.
    */
   public final void complete() {
      if (quest.isLootGoal() || quest.isDeliverGoal()) {
         final EntityData entity = getGoal();
         final Item item = creature.getInventory().findByType(entity);

         creature.getInventory().removeAmount(item, quest.getDepth());
      }

      final Effect area = quest.getTerrainType();
      if (area != null) {
         final Level map = GameHandler.getInstance().getWorldMap();
         area.apply(map, creature, 0, false);
      }
   }

   public final EntityData getItem(final int index) {
      return quest.getStepEntity(index);
   }

   public final int getFlag(final int index) {
      return quest.getStepCount(index);
   }

   @Override
   public String toString() {
      // Uses the stored counter, not getProgress, so loot and deliver quests show the stored value
      // rather than the inventory count.
      return quest.getBriefing() + " " + progress;
   }

   public final boolean isCountable() { return quest.isKillGoal(); }
   public final boolean isTimed() { return quest.isLootGoal(); }
   public final boolean isScripted() { return quest.isDeliverGoal(); }
   /**
    * With depth 0 every quest is complete at once. Otherwise, for example, a kill quest of depth 3
    * needs progress 3.
    */
   public final boolean isComplete() {
      boolean complete = true;

      if (quest.isLootGoal() || quest.isDeliverGoal()) {
         if (getCollectedCount() < quest.getDepth())
            complete = false;
      } else {
         if (progress < quest.getDepth())
            complete = false;
      }
      return complete;
   }

   public final boolean isStarted() { return quest.canAbandon(); }
   public final boolean hasNextQuest() { return quest.getRewardEntity() != null; }
   public final boolean isRepeatable() { return quest.isSelfLinked(); }

   public final String getName() { return quest.getSummary(); }
   public final String getDescription() { return quest.getBriefing(); }
   public final int getCount() { return quest.getKind(); }

   /** Get the number of items obtained or killed. */
   public final int getProgress() {
      int profress = 0;
      if (quest.isLootGoal() || quest.isDeliverGoal())
         profress = Math.min(getCollectedCount(), quest.getDepth());
      else
         profress = progress;
      return profress;
   }

   public final int getRequired() { return quest.getDepth(); }

   public final int getLevel() { return quest.getStepTotal(); }
   public final QuestData getTarget() { return quest; }
   /**
    * Looked up from the hint string on every call; callers compare the result by identity.
    */
   public final EntityData getGoal() {
      return EntityDataHandler.findEntity(quest.getHint());
   }

   public final Item getReward(final int index) {
      return quest.getRewardItem(index);
   }

   /**
    * Returns 0 for other goal kinds, and when the inventory holds no item of the goal type.
    */
   private int getCollectedCount() {
      int collected = 0;
      if (quest.isLootGoal() || quest.isDeliverGoal()) {
         final Item item = creature.getInventory().findByType(getGoal());

         if (item != null) {
            collected = item.getQuantity();
         }
      }
      return collected;
   }

   /**
    * Package-private so QuestHandler and QuestTracker read the definition directly.
    */
   final QuestData quest;
   private Creature creature;
   /**
    * Changed only by matchesKill and matchesMessage, and persisted by save.
    */
   private int progress = 0;

   static {
      Logger.createLogger("Quest");
   }

}
