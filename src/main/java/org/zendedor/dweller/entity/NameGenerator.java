/*
 * Builds names for entities from grammar templates kept in a static table keyed by entity symbol.
 * loadNameData fills the table from a stream, and generateName returns null for any symbol it has
 * not loaded. Each template is split on '|': every clause but the last is a comma-separated word
 * list, and the last is a pattern whose parenthesized groups are replaced by words from those
 * lists. The shared random is reseeded from the entity's seed on each call, so a given seed always
 * yields the same name.
 */
package org.zendedor.dweller.entity;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.util.DwellerRandom;
import org.zendedor.dweller.util.StringUtils;

public final class NameGenerator
{
    private static LogInstance log = Logger.createLogger("NameGenerator");

    private static DwellerRandom random = new DwellerRandom();

    /**
     * Hash map containing string keys, and string values of grammar templates.
     */
    private static Hashtable templates = new Hashtable();

    /**
     * @param entity The <code>Entity</code> to generate a name for.
     * @return A generated name, or <code>null</code> if there is no template for the entity's symbol.
     */
    public static String generateName(Entity entity)
    {
        String result = null;
        EntityData data = entity.getData();
        String template = (String)templates.get(data.symbol);

        if (template != null && template.length() > 0)
        {
            long seed = entity.getSeed();
            random.setSeed(seed);

            String[] clauses = StringUtils.split(template, '|');
            // The last clause is the pattern, so "ka,ro|li,mu|(0)(1)" gives two word lists and the
            // pattern "(0)(1)".
            String[][] arrays = new String[clauses.length - 1][];

            for (int i = 0; i < arrays.length; ++i)
            {
                arrays[i] = StringUtils.split(clauses[i], ',');
            }

            String word = clauses[clauses.length - 1];
            StringBuffer result2 = new StringBuffer(word.substring(0, word.length()));

            for (int index = 0; index < result2.length();)
            {
                if (result2.charAt(index) == '(')
                {
                    int closeParen = StringUtils.indexOfCloseParen(result2, ')', index);
                    String[] dictionary;
                    // Picks one random character strictly between the parentheses, so "(01)" draws
                    // from list 0 or list 1.
                    int selector = result2.charAt(random.randomInRange(index + 1, closeParen - 1));

                    // A space inserts nothing, '?' picks a random list, a digit names a list, and
                    // any other character uses list 0.
                    switch (selector)
                    {
                        case ' ':
                        {
                            dictionary = null;
                            break;
                        }

                        case '.':
                        {
                            // Drops the text starting three characters past the '(' so the pattern
                            // ends there.
                            result2.delete(index + 3, result2.length());
                            dictionary = null;
                            break;
                        }

                        case '?':
                        {
                            selector = random.randomInRange(0, arrays.length - 1);
                            dictionary = arrays[selector];
                            break;
                        }

                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                        {
                            selector -= '0';
                            dictionary = arrays[selector];
                            break;
                        }

                        default:
                        {
                            dictionary = arrays[0];
                        }
                    }

                    String append = (dictionary != null) ? dictionary[random.randomInRange(0, dictionary.length - 1)] : "";
                    // The index is not advanced after the swap, so the inserted word is scanned
                    // again and any '(' it contains is expanded too.
                    result2.delete(index, closeParen + 1);
                    result2.insert(index, append);
                }
                else
                {
                    ++index;
                }
            }

            // Only the first character is uppercased; the rest keep the case they had in the word
            // lists.
            char firstLetter = String.valueOf(result2.charAt(0)).toUpperCase().charAt(0);
            result2.setCharAt(0, firstLetter);
            result = result2.toString();
        }

        return result;
    }

    /**
     * Load symbol to name template associations from the given stream.
     */
    public static final void loadNameData(DataInputStream data) throws IOException
    {
        log.debug("Loading name/language data");

        // The count is a signed byte, so the loop runs that many times and loads nothing for
        // values above 127. A repeated symbol replaces the earlier template. The stream is closed
        // once the loop ends.
        for (byte i = data.readByte(); --i >= 0;)
        {
            String symbol = data.readUTF();
            String miniClauses = data.readUTF();

            log.debug(symbol);

            templates.put(symbol, miniClauses);
        }

        data.close();
    }
}
