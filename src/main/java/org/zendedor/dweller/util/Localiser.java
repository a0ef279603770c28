/*
 * Holds the active translation table and the list of supported languages. load fills the table
 * from a binary stream and translate looks keys up in it. The format overloads translate a key and
 * then insert their arguments into its @0 to @3 placeholders through StringUtils.substitute.
 */
package org.zendedor.dweller.util;

import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class Localiser {
	
	static
	{
		Logger.createLogger("Localiser");
	}

	/**
	 * Each row is a code, a resource path and a native display name; getCode and getLanguageNames
	 * index into this column order.
	 */
	private static String languages[][] = {
		{ "en", "languages/en.bin", "English"},
        { "sv", "languages/sv.bin", "Svenska"},
        { "es", "languages/es.bin", "Espa\u00f1ol"},
        { "ru", "languages/ru.bin", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a"},
        { "fr", "languages/fr.bin", "Fran\u00e7ais"},
        { "pl", "languages/pl.bin", "J\u0119zyk polski"},
        { "cz", "languages/cz.bin", "\u010ce\u0161tina"},
        { "vi", "languages/vi.bin", "Ti\u1ebfng Vi\u1ec7t" }
    };
	
	private static Hashtable strings = new Hashtable();
	
	public static final String getCode(int index) {
		return languages[index][0];

	}

	public static final String getFileForCode(String code) {

		// The code is lowercased so that "EN" matches "en"; an unknown code falls back to the
		// English file.
		code = code.toLowerCase();

		for (int i = 0; i < languages.length; i++)
		{
			if (languages[i][0].equals(code))
				return (languages[i][1]);

		}

		return "languages/en.bin";
	}

	public static final String format(String key, int p1) {
		return format(key, Integer.toString(p1));
	}
	public static final String format(String key, int p1, int p2) {
		return format(key, Integer.toString(p1), Integer.toString(p2));
	}

	public static final String format(String key, int p1, String p2) {
		return format(key, Integer.toString(p1), p2);
	}
	public static final String format(String key, String p1) {
		String message = translate(key);
		return StringUtils.substitute(message, "@", p1);

	}

	public static final String format(String key, String p1, int p2)
	{
		return format(key, p1, Integer.toString(p2));
	}
	public static final String format(String key, String p1, int p2, String p3)
	{
		return format(key, p1, Integer.toString(p2), p3);
	}
	
	
	public static final String format(String key, String p1, String p2)
	{
		String message = translate(key);
		return StringUtils.substitute(message, "@", p1, p2);
	}
	
	public static final String format(String key, String p1, String p2, String p3) {
		String message = translate(key);
		return StringUtils.substitute(message, "@", p1, p2, p3);

	}

	public static final String format(String key, String p1, String p2,
			String p3, String p4) {
        
		String message = translate(key);
		
		return StringUtils.substitute(message, "@", p1, p2, p3, p4);

	}
	
	/**
	 * The stream holds a short entry count followed by key and value UTF pairs. Entries with an
	 * empty value are skipped, so translate falls back to the key for them. Keys already present
	 * are overwritten, but other keys stay until clearStrings is called, and the stream is closed
	 * after the last pair.
	 */
	public static final void load(DataInputStream dis) throws IOException {
		int numEntries = dis.readShort();
		
		while (--numEntries >= 0)
		{
			String key = dis.readUTF();
			String value = dis.readUTF();
			if (value.length() > 0)
			{
				strings.put(key, value);
			}
		}
		
		dis.close();

	}
	

	public static final String[] getLanguageNames() {

		String names[] = new String[languages.length];
		
		for (int i = 0; i < languages.length; i++)
			names[i] = languages[i][2];
		
		return names;
	}
	
	/**
     * Returns a localised version of this string. For unknown keys, the key itself is returned.
     */
	public static final String translate(String key)
	{
		String string2;
		
		// A null key translates to the empty string.
		if (key == null)
		{
			key = "";
		}
	
		else
		{
			string2 = (String) strings.get(key);
			if (string2 != null)
			{
				key = string2;
			}
		}
		
	return key;
	}

	public static void clearStrings() {
		strings.clear();
	}
}
