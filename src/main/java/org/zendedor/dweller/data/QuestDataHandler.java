/*
 * Reads every quest from the stream into a static array, then links each quest as parent of the
 * quest it names as next. findQuest and enumerateQuests read that array, so load must run first.
 */
package org.zendedor.dweller.data;

import com.zendarix.array.ArrayEnumerator;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
* This class creates and maintains instances of QuestData instances which are
* read from the game data file.
*/

public final class QuestDataHandler {
    private static LogInstance log;
    private static QuestData[] quests;

    static {
        log = Logger.createLogger("QuestDataHandler");
    }

    public static Enumeration enumerateQuests() {
        return new ArrayEnumerator(quests);
    }

    public static QuestData findQuest(String name) {
        for (int index = 0; index < quests.length; ++index) {
            if (quests[index].getName().equals(name)) {
                return quests[index];
            }
        }

        return null;
    }

    public static final void load(DataInputStream stream) throws IOException {
        log.debug("initialize()");
        // The count is read as a full int, unlike the byte and short counts of the other tables.
        int count = stream.readInt();
        quests = new QuestData[count];

        int index;
        QuestData quest;
        for (index = 0; index < count; ++index) {
            quest = quests[index] = new QuestData(stream);
            log.debug(quest.getBriefing());
        }

        // Linking needs a second pass because getNextQuest searches the whole array, so every
        // quest must exist first. If several quests name the same next quest, the last in array
        // order becomes its parent, and self-links are skipped.
        for (index = 0; index < count; ++index) {
            quest = quests[index];
            QuestData next = quest.getNextQuest();
            if (next != null && quest != next) {
                next.setParent(quest);
            }
        }

    }
}
