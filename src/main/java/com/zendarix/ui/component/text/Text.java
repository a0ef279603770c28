/*
 * Lays out styled text as wrapped lines. addText() splits the input into measured Segments,
 * measure() rebuilds Lines from them against the parent's width, and draw() walks the lines,
 * applying alignment and inline color commands. Line and Segment objects come from and return to
 * object pools, so laying out again reuses them. The cached width and height mirror the built
 * lines and are -1 between recycling and rebuilding, when the inherited size is used instead.
 * Rebuilding reads the parent's width, so it only runs once the component is attached.
 */
package com.zendarix.ui.component.text;

import com.zendarix.ObjectPool;
import com.zendarix.Point;
import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.text.Lexer;
import com.zendarix.ui.Color;
import com.zendarix.ui.component.UIComponent;

import java.util.Enumeration;
import java.util.Vector;

public class Text extends UIComponent
{
	public static final int ALIGN_LEFT = 0;

	public static final int ALIGN_RIGHT = 1;

	public static final int ALIGN_MIDDLE = 2;

	private static final int SCROLLBARPADDING = 4;

	private static final int SCROLLBARWIDTH = 8;

	private static LogInstance logger = Logger.createLogger( "Text" );

	private int textAlign = ALIGN_LEFT;

	private Vector lines = new Vector();

	private Vector segments = new Vector();

	private final Lexer segmentLexer = new Lexer( Segment.DELIMITERS );

	private int lineSpacing = 1;

	private boolean singleLine = false;

	/** Default color */
	private Color defaultColor = Color.WHITE;

	/**
	 * Color set by the latest color command while drawing; it overrides segment colors until a
	 * reset command and is cleared at the start of each draw.
	 */
	private Color commandColor = null;

	/**
	 * A negative value means the lines were recycled and not yet rebuilt.
	 */
	private int cachedHeight = 0;

	private int cachedWidth = 0;

	protected final ZendarixFont font;

	private ObjectPool linePool;

	private ObjectPool segmentPool;

	public Text(int x, int y, int w, ZendarixFont f)
	{
		// WRAPCONTENT = size follows the content
		super( x, y, w, WRAPCONTENT );
		font = f;
		try
		{
			// getLineClass() and getSegmentClass() run here, during construction, so an override
			// must not rely on subclass fields; if the pools cannot be made, the error is only
			// logged.
			linePool = new ObjectPool( getLineClass(), 20 );
			segmentPool = new ObjectPool( getSegmentClass(), 20 );
		}
		catch (Exception e)
		{
			logger.error( e.getMessage() );
		}
		catch (Error e)
		{
			logger.error( e.getMessage() );
		}
		color = 0xFFFFFFFF;
	}

	public Text(int w, ZendarixFont f)
	{
		this( 0, 0, w, f );
	}

	/**
	 * Add pieces of text to be measured and line broken with the text.
	 * 
	 * @param txt
	 * @param color
	 */
	private synchronized final void addSegments(String txt, Color color)
	{

		segmentLexer.reset( txt );
		while (segmentLexer.hasNext())
		{
			String word = segmentLexer.nextToken();
			// The character that ended this word decides whether it is a plain word, a
			// space-separated word, a line break or a command.
			char delim = segmentLexer.getDelimiterAtToken();
			Segment s = getOrCreateSegment( word,
					font.stringWidth( word ),
					font.getCharacterHeight(),
					color,
					delim );

			segments.addElement( s );
		}
	}

	/**
	 * Returns the line at given index, or null if there is none.
	 */
	private synchronized final Line getLine(int i)
	{
		// Indexes past the end give null.
		if (i > lines.size() - 1)
		{
			return null;
		}
		return (Line) lines.elementAt( i );
	}

	/**
	 * Return first available line
	 */
	private synchronized final Line getOrCreateLine()
	{
		Line line = (Line) linePool.get();
		if (line == null)
		{
			line = new Line();
		}

		// A pooled line may still hold old data, so every line is reset before use.
		line.reset();
		return line;
	}

	private synchronized final Segment getOrCreateSegment(String text,
			int width, int height, Color c, char delimiter)
	{
		Segment s = (Segment) segmentPool.get();
		if (s == null)
		{
			s = new Segment();
		}

		s.init( text, width, height, c, delimiter );

		return s;
	}

	/**
	 * Break the segments into lines that fit the available width.
	 */
	private synchronized final void rebuildLines()
	{
		recycleLines();

		// The wrap width is the parent's width minus the parent's and this component's horizontal
		// padding, each taken twice for left and right. Example: parent width 240 with padding 4,
		// own padding 2 gives 240 - 8 - 4 = 228.
		final int wrapWidth = parent.getWidth()
				- parent.getHorizontalPadding() - parent.getHorizontalPadding()
				- getHorizontalPadding() - getHorizontalPadding();

		Line line = getOrCreateLine();
		lines.addElement( line );

		Enumeration enumeration = segments.elements();
		font.stringWidth( " " );
		while (enumeration.hasMoreElements())
		{
			Segment s = (Segment) enumeration.nextElement();

			// A segment starts a new line only if the current line already has content, so a word
			// wider than wrapWidth gets a line of its own. In single-line mode the first overflow
			// ends layout and the remaining segments are not shown.
			if (line.width != 0 && line.width + s.getWidth() > wrapWidth)
			{
				if (singleLine)
				{
					break;
				}
				else
				{
					line = getOrCreateLine();
					lines.addElement( line );
					line.addSegment( s, font, canvas );
				}
			}
			else
			{
				line.addSegment( s, font, canvas );
			}

			// A newline delimiter closes the line after its segment, so "a\nb" makes two lines;
			// single-line mode ignores it.
			if (s.isDelimiterLinebreak() && !singleLine)
			{
				line = getOrCreateLine();
				lines.addElement( line );
			}
		}
		updateCachedSize();
	}

	/**
	 * Recycle all single lines;
	 */
	private synchronized final void recycleLines()
	{
		Enumeration e = lines.elements();
		while (e.hasMoreElements())
		{
			Line line = (Line) e.nextElement();
			linePool.put( line );
			line.reset();
		}
		lines.removeAllElements();
		// -1 makes getHeight() and getWidth() fall back to the inherited size until
		// updateCachedSize() runs.
		cachedHeight = -1;
		cachedWidth = -1;
	}

	private synchronized void updateCachedSize()
	{
		cachedHeight = 0;
		cachedWidth = 0;
		int size = lineCount();
		Enumeration e = lines.elements();
		while (e.hasMoreElements())
		{
			Line line = (Line) e.nextElement();
			cachedHeight += line.height;
			// Spacing is added after every line, the last included, once there are two or more
			// lines. Example: three lines of height 12 with spacing 1 give 39, while a single line
			// gives 12.
			if (size >= 2)
			{
				cachedHeight += lineSpacing;
			}
			cachedWidth = Math.max( cachedWidth, line.width );
		}
	}

	public final void addText(String txt)
	{
		addText( txt, defaultColor );
	}

	public final synchronized void addText(String txt, Color color)
	{
		addSegments( txt, color );
		// New text changes the size, so the whole tree's layout is invalidated; the new segments
		// only become lines at the next measure().
		UIComponent.root.invalidateLayout();
		setDirty();
	}

	public final synchronized void clear()
	{
		recycleLines();
		// Segments go back to the pool only here, once no line shows them.
		segmentPool.put( segments );
		segments.removeAllElements();
		lines.removeAllElements();
		setDirty();
	}

	public synchronized void draw(ZendarixGraphics g)
	{
		if (!isVisible() || lineCount() == 0)
		{
			return;
		}

		final int alpha = getAlpha();

		if (alpha == 0)
		{
			return;
		}

		getWidth();
		getHeight();
		final int depth = getDepth();

		// Color commands carry over from line to line within one draw, but not from one draw to
		// the next.
		commandColor = null;
		int lineCount = lines.size();

		int startX = positionX;
		int startY = y;

		font.getCharacterHeight();

		int spaceWidth = font.stringWidth( " " );

		for (int i = 0; i < lineCount; i++)
		{
			Line line = getLine( i );

			int lineWidth = line.width;
			int offset = 0;

			if (textAlign == ALIGN_MIDDLE)
			{
				// Example: component width 100 and line width 60 give an offset of 20; ALIGN_RIGHT
				// would give 40.
				offset = (getWidth() - lineWidth) / 2;
			}
			else if (textAlign == ALIGN_RIGHT)
			{
				offset = getWidth() - lineWidth;
			}

			startX += offset;

			int size = line.segments.size();

			for (int k = 0; k < size; k++)
			{
				Segment s = (Segment) line.segments.elementAt( k );
				// A command segment advances by whatever handleCommand() returns instead of by its
				// width plus a space.
				if (s.isCommand())
				{
					// Handle command
					int commandOffset = handleCommand( g, s, line, startX, startY );
					startX += commandOffset;
				}
				else
				{
					// Draw the string with the color specified for this
					// segment.
					Color color = (commandColor != null) ? commandColor : s.getColor();
					drawString( g,
							s.getText(),
							startX,
							startY,
							depth,
							color,
							alpha,
							line );
					// Every drawn segment is followed by one space width, whatever its delimiter
					// was.
					startX += s.getWidth() + spaceWidth;
				}
			}
			// Each line restarts at the left edge and moves down by its height plus lineSpacing.
			startX = positionX;
			startY += line.height + lineSpacing;
		}
	}

	/**
	 * Draws the text of a single segment.
	 */
	protected void drawString(ZendarixGraphics g, String text, int x, int y,
			int z, Color c, int alpha, Line line)
	{
		g.drawString( text, c.argb, x, y, z, font, alpha );
	}

	public int getAlignment()
	{
		return textAlign;
	}

	public String getComponentType()
	{
		return "Text";
	}

	public ZendarixFont getFont()
	{
		return font;
	}

	public int getHeight()
	{
		return (cachedHeight >= 0) ? cachedHeight : super.getHeight();
	}

	/**
	 * Class of the pooled line objects.
	 */
	protected Class getLineClass() throws ClassNotFoundException
	{
		// Overridable so a subclass can pool its own Line subclass; the line pool is created with
		// the class returned here.
		return Class.forName( "com.zendarix.ui.component.text.Line" );
	}

	/**
	 * Class of the pooled segment objects.
	 */
	protected Class getSegmentClass() throws ClassNotFoundException
	{
		return Class.forName( "com.zendarix.ui.component.text.Segment" );
	}

	public int getWidth()
	{
		// Only a wrap-content width uses the cached width; any other width keeps the inherited
		// value.
		return (layoutWidth == WRAPCONTENT && cachedWidth >= 0)
				? cachedWidth
				: super.getWidth();
	}

	/**
	 * Handle commands. Return how much the line should offset after the
	 * commands drawing.
	 * 
	 * @param commandSegment
	 *            Current command segment
	 * @param commandLine
	 *            Line containing the command
	 */
	protected int handleCommand(ZendarixGraphics g, Segment commandSegment,
			Line commandLine, int x, int y)
	{
		// Returns 0 because color changes take no horizontal room; a subclass can return a width
		// for commands it draws.
		if (commandSegment.isColorCommand())
		{
			commandColor = commandSegment.getColor();
		}
		else if (commandSegment.isColorResetCommand())
		{
			commandColor = null;
		}
		return 0;
	}

	public final void handlePointerDragged(Point gpt)
	{

	}

	public final synchronized int lineCount()
	{
		return lines.size();
	}

	public void measure(int widthSpec, int heightSpec)
	{
		// Lines are rebuilt first so cachedWidth and cachedHeight describe the current text before
		// they replace the measured size.
		rebuildLines();
		super.measure( widthSpec, heightSpec );

		if (layoutWidth == WRAPCONTENT)
		{
			measuredWidth = cachedWidth;
		}

		if (layoutHeight == WRAPCONTENT)
		{
			measuredHeight = cachedHeight;
		}
	}

	public void setAsMultiLine()
	{
		singleLine = false;
		// rebuildLines() reads the parent's width, so it runs only when attached; otherwise the
		// next measure() applies the mode.
		if (parent != null)
		{
			rebuildLines();
		}
	}

	public void setAsSingleLine()
	{
		singleLine = true;
		if (parent != null)
		{
			rebuildLines();
		}
	}

	public void setDefaultColor(Color defaultColor)
	{
		this.defaultColor = defaultColor;
	}

	public void setLinespacing(int ls)
	{
		lineSpacing = ls;
		// Only the cached size is recomputed; the lines are not wrapped again.
		updateCachedSize();
	}

	public final void setRightAligned()
	{
		textAlign = ALIGN_RIGHT;
	}

	public final void setTextAlignment(int align)
	{
		textAlign = align;
	}

	public void setTextColor(Color c)
	{
		// Recolors only the segments already added; later text uses defaultColor or the color
		// passed to addText().
		Enumeration e = segments.elements();
		while (e.hasMoreElements())
		{
			Segment s = (Segment) e.nextElement();
			s.setColor( c );
		}

	}

}
