/*
 * Holds one token of Text's input with its pixel size, its color and the delimiter that ended it.
 * A token ended by '}' is a command, parsed once in init() so drawing can test it cheaply.
 * Instances are reused by calling init() rather than building new ones.
 */
package com.zendarix.ui.component.text;

import com.zendarix.text.Lexer;
import com.zendarix.ui.Color;

public class Segment
{

	/**
	 * The lexer splits on these characters, and the one found after a token becomes that token's
	 * delimiter.
	 */
	public static final String DELIMITERS = "\n{} ";

	private static final char COMMANDEND = '}';

	private static final char COMMANDSTART = '{';

	private static final String COLORCOMMAND = "c";

	private static final char LINEBREAK = '\n';

	private static final char SPACE = ' ';

	/**
	 * Shared by every Segment, so init() calls must not run at the same time on different threads.
	 */
	protected static final Lexer dataLexer = new Lexer(":");

	private String text;

	private String command;

	protected int width;

	protected int height;

	private char delimiter;

	private Color color;

	public Segment()
	{

	}

	public Segment(String t, int w, int h, Color c, char delim)
	{
		init( t, w, h, c, delim );
	}

	public Color getColor()
	{
		return color;
	}

	public char getDelimiter()
	{
		return delimiter;
	}

	public int getHeight()
	{
		return height;
	}

	public String getText()
	{
		return text;
	}

	public int getWidth()
	{
		return width;
	}

	public void init(String t, int w, int h, Color c, char delim)
	{
		text = t;
		width = w;
		height = h;
		delimiter = delim;
		color = c;
		command = null;

		// Example: text "c:00FF00" gives command "c" and value "00FF00", which gets "FF" prefixed
		// to make eight characters before the Color is built; a color command's width is set to 0
		// so it takes no room in a line.
		if (isCommand())
		{
			dataLexer.reset( text );

			command = dataLexer.nextToken();
			if (command.equals( COLORCOMMAND ))
			{
				width = 0;
				if (dataLexer.hasNext())
				{
					String value = dataLexer.nextToken();
					if (value.length() == 6)
					{
						value = "FF" + value;
					}
					color = new Color( value );
				}
			}
		}
	}

	public boolean isColorCommand()
	{
		// "c", a colon and six characters make length 8, the shortest text counted as a color
		// command; a bare "c" is the reset command.
		return isCommand() && text.length() >= 8 && text.charAt( 0 ) == 'c';
	}

	public boolean isColorResetCommand()
	{
		return isCommand() && text.length() == 1 && text.charAt( 0 ) == 'c';
	}

	public boolean isCommand()
	{
		return delimiter == COMMANDEND;
	}

	public boolean isDelimiterLinebreak()
	{
		return delimiter == LINEBREAK;
	}

	public boolean isDelimiterSpace()
	{
		return delimiter == SPACE;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public String toString(){
		return "Segment = " + text + " w = " + width;
	}
}
