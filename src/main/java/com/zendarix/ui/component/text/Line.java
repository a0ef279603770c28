/*
 * Collects the segments of one wrapped line of Text and keeps its running width, height and text,
 * so Text can wrap, size and draw it without measuring again; reset() empties it for reuse from
 * the pool.
 */
package com.zendarix.ui.component.text;

import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixFont;

import java.util.Enumeration;
import java.util.Vector;

public class Line
{
	Vector segments = new Vector();

	int width = 0;

	int height = 0;

	String text = "";

	public Line()
	{

	}

	public final void addSegment(Segment segment, ZendarixFont font,
			ZendarixCanvas se)
	{
		// A segment that ended in a space adds one space's width before the next segment, so a
		// trailing space at the end of a line is not counted.
		if (!segments.isEmpty()
				&& ((Segment) segments.lastElement()).isDelimiterSpace())
		{
			width += font.stringWidth(" ");
		}
		segments.addElement(segment);
		// The height is the tallest of the font height and every segment's height.
		height = Math.max(height, Math.max(font.getCharacterHeight(), segment
				.getHeight()));
		width += segment.getWidth();
		text += (segment.getText() + segment.getDelimiter());
	}

	public final int getHeight()
	{
		return height;
	}

	public final Enumeration getSegments()
	{
		return segments.elements();
	}

	public final int getWidth()
	{
		return width;
	}

	public void reset()
	{
		segments.removeAllElements();
		width = 0;
		height = 0;
		text = "";
	}

	public String toString()
	{
		return text;
	}
}
