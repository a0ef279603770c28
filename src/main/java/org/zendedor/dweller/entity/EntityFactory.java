/*
 * Chooses entity templates by a weighted random draw and keeps a static list of templates already
 * used, which the draw skips. pickTemplate filters an array of templates by theme, a flag, the
 * used list and a level range around the given depth, then draws among the templates that remain
 * in one pass. markUsed and isUsed share that list. clear empties it, and save and load write and
 * read it as a count followed by template ids, so a restored game also restores what the draw must
 * skip.
 */
package org.zendedor.dweller.entity;

import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.data.Theme;
import org.zendedor.dweller.data.WorldDataHandler;
import org.zendedor.dweller.util.Rng;

public abstract class EntityFactory
    extends Object
{
    /**
     * Shared by every caller and every subclass, and kept until clear or load resets it, so a
     * template added here stays out of every later draw.
     */
    private static Vector usedTemplates;

    //-----------------------------------------------------------------------------------------------------------------
    public static final EntityData pickTemplate(EntityData[] templates, int depth, Theme theme, int frequency,
                                                boolean rare, boolean vary)
    //-----------------------------------------------------------------------------------------------------------------
    {
        // Integer.MAX_VALUE as the cap means no template is dropped for its rarity value.
        return pickTemplate(templates, depth, theme, frequency, rare, vary, Integer.MAX_VALUE);
    }

    //-----------------------------------------------------------------------------------------------------------------
    public static final EntityData pickTemplate(EntityData[] templates, int depth, Theme theme, int frequency,
                                                boolean rare, boolean vary, int maxFrequency)
    //-----------------------------------------------------------------------------------------------------------------
    {
        int card;
        int rarity;
        int total;
        EntityData etmplt;

        etmplt = null;

        // Depths above the world's maximum chain length are capped, so a large depth such as 127
        // matches templates whose level range reaches that maximum.
        depth  = Math.min(depth, WorldDataHandler.getMaxChainLength());
        // A frequency of 0 or below is raised to 1, so every weight is at least the template's own
        // rarity.
        rarity = Math.max(1, frequency);
        total  = 0;

        // weighted random pick: each fitting template replaces the choice with probability weight / total
        for (int i = 0; i < templates.length; i++) {
            EntityData tmplt;
            int        weight;

            tmplt = templates[i];
            // Weight grows with the template's rarity value: rarity 3 at frequency 20 weighs 60,
            // against 20 for rarity 1.
            weight = tmplt.rarity * rarity;

            if ((theme == null) || tmplt.isTagged(theme)) {
                if (tmplt.rarity > 0) {
                    // Templates with flag 16 are admitted only when rare is true.
                    if ((!tmplt.hasFlag(16)) || rare) {
                        // Templates recorded through markUsed or load are skipped.
                        if (!usedTemplates.contains(tmplt)) {
                            int min;
                            int max;

                            min = tmplt.minLevel;
                            max = tmplt.maxLevel;

                            // With vary set and a range wider than one level, a successful
                            // Rng.chance(10) lowers the minimum level by Rng.randomBell(1, 2), but
                            // not below 2, so the template can appear a little shallower than its
                            // range.
                            if (vary && (min != max) && Rng.chance(10)) {
                                min -= Rng.randomBell(1, 2);
                                min  = Math.max(2, min);
                            }

                            if (depth >= min && depth <= max) {
                                if (weight > 0) {
                                    if (tmplt.rarity <= maxFrequency) {

                                        total += weight;

                                        // Trace with weights 3 then 1: the first template sets
                                        // total to 3, and card 0..2 is always below 3, so it is
                                        // chosen; the second makes total 4 and wins only on card
                                        // 0, so the two end up chosen 3/4 and 1/4 of the time.
                                        card = Rng.randomUpTo(total - 1);

                                        if (card < weight) {
                                            etmplt = tmplt;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Null when the array is empty or no template passes every test.
        return etmplt;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public static void clear()
    //-----------------------------------------------------------------------------------------------------------------
    {
        EntityFactory.usedTemplates.removeAllElements();
    }

    //-----------------------------------------------------------------------------------------------------------------
    public static void load(DataInputStream data)
        throws IOException
    //-----------------------------------------------------------------------------------------------------------------
    {
        int count;

        // Cleared first, so loading replaces the list rather than extending it.
        EntityFactory.usedTemplates.removeAllElements();

        count = data.readShort();

        for (int i = 0; i < count; i++) {
            EntityData tmplt;

            // Ids that findItem cannot resolve are dropped silently, so the restored list may be
            // shorter than the count read.
            tmplt = EntityDataHandler.findItem(data.readUTF());

            if (tmplt != null) {
                EntityFactory.usedTemplates.addElement(tmplt);
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public static void save(DataOutputStream data)
        throws IOException
    //-----------------------------------------------------------------------------------------------------------------
    {
        // The layout here, a short count then one UTF id per template in list order, must match
        // what load reads.
        data.writeShort(EntityFactory.usedTemplates.size());

        Enumeration eachTemplate = EntityFactory.usedTemplates.elements();

        while (eachTemplate.hasMoreElements()) {
            EntityData tmplt;

            tmplt = (EntityData) eachTemplate.nextElement();

            data.writeUTF(tmplt.id);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public static void markUsed(EntityData template)
    //-----------------------------------------------------------------------------------------------------------------
    {
        // There is no duplicate check: marking the same template twice stores it twice, and save
        // writes both copies.
        EntityFactory.usedTemplates.addElement(template);
    }

    //-----------------------------------------------------------------------------------------------------------------
    public static boolean isUsed(EntityData template)
    //-----------------------------------------------------------------------------------------------------------------
    {
        return EntityFactory.usedTemplates.contains(template);
    }

    static {
        Logger.createLogger("EntityFactory");
        EntityFactory.usedTemplates = new Vector();
    }
}
