/*
 * Holds one quest, read field by field from a binary stream in the exact order of the constructor.
 * The target, reward, step item and next quest are kept as names and resolved on each call through
 * EntityDataHandler or QuestDataHandler, so those must be loaded before the getters run. The
 * effect is looked up once, at construction. The parent link is set afterwards by
 * QuestDataHandler.load.
 */
package org.zendedor.dweller.data;

import com.zendarix.logger.Logger;

import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.shape.Effect;
import org.zendedor.dweller.entity.ItemFactory;
import org.zendedor.dweller.util.Localiser;

import java.io.DataInputStream;
import java.io.IOException;

/**
* Instances of this class are created when quest data is read from the game
* data file.
*/

public final class QuestData {
    private final String name;
    private final String briefing;
    private final String summary;
    private final byte kind;
    private final String targetEntityName;
    private final String rewardEntityName;
    private final String goal;
    private final String hint;
    private final short depth;
    /**
     * Parallel with stepCounts: stepCounts[i] is the quantity for the item named stepNames[i].
     */
    private final String[] stepNames;
    private final short[] stepCounts;
    private final Effect item;
    private final short targetDepth;
    private final String nextQuestName;
    /**
     * Bit 1 ends the game, bit 2 forbids abandoning and bit 4 makes the quest available from the
     * start; flags = 5 makes isEndsGame and isFromStart true and leaves canAbandon true.
     */
    private final byte flags;
    private QuestData parent;
    private static final String[] flagNames = new String[] { "NONE", "ENDSGAME", "NOABANDON", "FROMSTART"};
    private static final String[] goalKinds = new String[] { "KILL", "LOOT", "GOTODEPTH", "DELIVER", "NONE"};

    static {
        Logger.createLogger("QuestData");
    }

    /**
     * Reads name, briefing, summary, kind byte, target and reward names, goal, hint and depth
     * short. Then it reads a byte count of step name and count pairs, followed by the effect name,
     * target depth, next quest name and flags byte. A negative step count makes array creation
     * throw.
     */
    public QuestData(DataInputStream stream) throws IOException {
        this.name = stream.readUTF();
        this.briefing = stream.readUTF();
        this.summary = stream.readUTF();
        this.kind = stream.readByte();
        this.targetEntityName = stream.readUTF();
        this.rewardEntityName = stream.readUTF();
        this.goal = stream.readUTF();
        this.hint = stream.readUTF();
        this.depth = stream.readShort();
        byte stepCount = stream.readByte();
        this.stepNames = new String[stepCount];
        this.stepCounts = new short[stepCount];

        for (int index = 0; index < stepCount; ++index) {
            this.stepNames[index] = stream.readUTF();
            this.stepCounts[index] = stream.readShort();
        }

        // Resolved now rather than lazily, so effect data must be loaded before quests.
        this.item = EffectDataHandler.getByName(stream.readUTF());
        this.targetDepth = stream.readShort();
        this.nextQuestName = stream.readUTF();
        this.flags = stream.readByte();
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Returns null when the quest has no steps, whatever the index. Otherwise it builds an item
     * from the template found by step name and overrides its quantity with that step's count; a
     * count of 3 gives a stack of 3.
     */
    public final Item getRewardItem(int index) {
        Item reward;
        if (this.stepNames.length == 0) {
            reward = null;
        } else {
            reward = ItemFactory.createItemFromTemplate(EntityDataHandler.findItem(this.stepNames[index]), 1, true, true);
            reward.setQuantity(this.stepCounts[index]);
        }

        return reward;
    }

    public final void setParent(QuestData parent) {
        this.parent = parent;
    }

    public final int getStepCount(int index) {
        return this.stepCounts[index];
    }

    /**
     * Briefing and summary are translated on each call, while the hint is returned as stored.
     */
    public final String getBriefing() {
        return Localiser.translate(this.briefing);
    }

    public final String getSummary() {
        return Localiser.translate(this.summary);
    }

    public final EntityData getStepEntity(int index) {
        return EntityDataHandler.findItem(this.stepNames[index]);
    }

    public final byte getKind() {
        return this.kind;
    }

    public final EntityData getTargetEntity() {
        return EntityDataHandler.findEntity(this.targetEntityName);
    }

    public final EntityData getRewardEntity() {
        return EntityDataHandler.findEntity(this.rewardEntityName);
    }

    public final int getStepTotal() {
        return this.stepNames.length;
    }

    public final String getHint() {
        return this.hint;
    }

    public final int getDepth() {
        return this.depth;
    }

    public final int getTargetDepth() {
        return this.targetDepth;
    }

    /**
     * QuestDataHandler.load checks for this case so that a quest is never made its own parent.
     */
    public final boolean isSelfLinked() {
        return this.name.equals(this.nextQuestName);
    }

    public final QuestData getNextQuest() {
        return QuestDataHandler.findQuest(this.nextQuestName);
    }

    /**
     * Goal tests compare the raw string, so any goal outside these four words makes all of them
     * false.
     */
    public final boolean isKillGoal() {
        return this.goal.equals("KILL");
    }

    public final boolean isDeliverGoal() {
        return this.goal.equals("DELIVER");
    }

    public final boolean isDepthGoal() {
        return this.goal.equals("GOTODEPTH");
    }

    public final boolean isLootGoal() {
        return this.goal.equals("LOOT");
    }

    public final boolean isFromStart() {
        return (this.flags & 4) != 0 ? true : false;
    }

    public final boolean isEndsGame() {
        return (this.flags & 1) != 0 ? true : false;
    }

    public final boolean canAbandon() {
        return (this.flags & 2) == 0 ? true : false;
    }

    /**
     * True only when a next quest is named and its target name resolves to no entity. An empty
     * name short-circuits to false, and the named quest must exist because the result of findQuest
     * is dereferenced.
     */
    public final boolean isNextMissing() {
        return this.nextQuestName.length() > 0 && EntityDataHandler.findEntity(QuestDataHandler.findQuest(this.nextQuestName).targetEntityName) == null ? true : false;
    }

    @Override
    public final String toString() {
        return this.name;
    }

    public final QuestData getParent() {
        return this.parent;
    }

    public final boolean hasParent() {
        return this.parent != null;
    }

    public final Effect getTerrainType() {
        return this.item;
    }
}
