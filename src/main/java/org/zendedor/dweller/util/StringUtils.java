/*
 * Text helpers for the UI and localisation: placeholder substitution, truncation by pixel width in
 * a display font, capitalisation, splitting on one character, and an in-place sort of a Vector by
 * each element's toString.
 */
package org.zendedor.dweller.util;

import com.zendarix.application.ZendarixFont;
import com.zendarix.logger.Logger;

import java.util.Vector;

public final class StringUtils {
	
	static
	{
		Logger.createLogger("DwellerUtils");
	}

	public StringUtils()
	{
		
	}
	/**
	 * Returns the index of the first ')' at or after start, or -1 when none follows; nested
	 * parentheses are not counted.
	 */
	public static final int indexOfCloseParen(StringBuffer stringBuffer, char base, int start)
	{
		int len = stringBuffer.length();
		for (int i = start; i < len; i++)
		{
			if (stringBuffer.charAt(i) == ')') return i;
		}
		return -1;
	}
	/**
	 * Only a lowercase first character is changed, e.g. "orc" becomes "Orc"; an empty string is
	 * returned as it is.
	 */
	public final static String capitalise(String name) {
	       if(name.length() != 0)
	       {
	           char firstChar = name.charAt(0);
	           if(Character.isLowerCase(firstChar))
	           {
	               name = Character.toUpperCase(firstChar) + name.substring(1);
	           }
	       }
	       return name;
	   }

	/**
	 * When base is wider than i pixels, characters are dropped from its end until it fits within i
	 * minus the filler's width, keeping at least one, and then the filler is appended. For
	 * example, a 100-pixel limit with a 12-pixel filler trims base to at most 88 pixels.
	 */
	public final static String truncate(String base, String fillerWord, int i, ZendarixFont zendarixFont) {
		if (zendarixFont.stringWidth(base) > i)
		{
			int maxWidth = i - zendarixFont.stringWidth(fillerWord);
			
			while (zendarixFont.stringWidth(base) > maxWidth && base.length() > 1)
			{
				base = base.substring(0, base.length() - 1);
			}
			
			base = base + fillerWord;
		}
		
		return base;
	
	}
	
	public static String substitute(String base, String targetItem, String replacement0)
    {
        String string3 = replacement0 != null ? replacement0 : "";
        String s3 = targetItem + "0";
        String s4 = replaceFirst(base, s3, string3);
        return s4;
    }

    public static String substitute(String base, String targetItem, String replacement0, String replacement1)
    {
        String string3 = replacement1 != null ? replacement1 : "";
        String s3 = substitute(base, targetItem, replacement0);
        String s4 = targetItem + "1";
        String s5 = replaceFirst(s3, s4, string3);
        return s5;
    }

    public static String substitute(String base, String targetItem, String replacement0, String replacement1, String replacement2)
    {
        String string3 = replacement2 != null ? replacement2 : "";
        String s3 = substitute(base, targetItem, replacement0, replacement1);
        String s4 = targetItem + "2";
        String s5 = replaceFirst(s3, s4, string3);
        return s5;
    }

    public static String substitute(String base, String targetItem, String replacement0, String replacement1, String replacement2, String replacement3)
    {
        String string3 = replacement3 != null ? replacement3 : "";
        String s3 = substitute(base, targetItem, replacement0, replacement1, replacement2);
        String s4 = targetItem + "3";
        String s5 = replaceFirst(s3, s4, string3);
        return s5;
    }
	private static String replaceFirst(String base, String targetItem, String replacement)
    {
        int length = targetItem.length();
        // An empty target would match at index 0, so base is returned unchanged instead.
        if(length == 0)
        {
            return base;
        }
        int i = base.indexOf(targetItem);
        if(i == -1)
        {
            return base;
        }
        StringBuffer stringbuffer = new StringBuffer(base);
        stringbuffer.delete(i, i + length);
        stringbuffer.insert(i, replacement);
        return stringbuffer.toString();
    }

	/**
	 * Gnome sort by toString in ascending order: when a pair is out of order it is swapped and i
	 * steps back to recheck it, so [b, a] becomes [a, b] after one swap. The guard i != 0 means
	 * the wrapped value of before is never compared.
	 */
	public static void sortByString(Vector actions) {
		final int end = actions.size();

		int i = 0;
		while (i < end)
		{
			int before = i -1;
			if (before < 0) before = end -1;
			Object beforeObj = actions.elementAt(before);
			Object b = actions.elementAt(i);
			
			if (i != 0 && beforeObj.toString().compareTo(b.toString()) > 0)
			{
				actions.setElementAt(b, before);
				actions.setElementAt(beforeObj, i);
				i--;
				continue;
			}
			i++;
		}
		
	}
	
	public static final String[] split(String s, char c)
	{
    int j = 0;
    for(int i = s.length() - 1; i >= 0; i--)
    {
        if(s.charAt(i) == c)
        {
            j++;
        }
    }

    // The array has one more slot than there are separators; any slot the lexer doesn't fill stays
    // null.
    String[] as = new String[j + 1];
    j = 0;
    com.zendarix.text.Lexer lexer = new com.zendarix.text.Lexer(s, "" + c);
    while (lexer.hasNext())
    {
    String s1 = lexer.nextToken();
    if(s1 == null)
    {
        s1 = "";
    }

    as[j++] = s1;

    }
    return as;
	}
	
}
