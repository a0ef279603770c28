package org.zendedor.dweller.ui.dialog;

import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;

import org.zendedor.dweller.text.FadingText;

public final class Textbox extends Box
{
	/**
	 * Reset hook; does nothing.
	 */
	public static void reset()
	{
	}
	
	private FadingText text;

	static
	{
		Logger.createLogger("Textbox");
	}
	
	public Textbox(int x, int y, int w, ZendarixFont font)
	{
		super(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE - 1);
		
		this.text = new FadingText(Integer.MAX_VALUE, font);
		
		addChild(this.text);
		
		setFilled(true);
		
		this.color = 0xffff00ff;
	}
	
	public final void alignRight2()
	{
		this.text.setRightAligned();
	}
	
	/**
	 * Sets how the text lines are aligned in the box.
	 * 
	 * @param gravity	one of Text.ALIGN_LEFT, ALIGN_RIGHT or ALIGN_MIDDLE
	 */
	public final void setGravity(int gravity)
	{
		this.text.setTextAlignment(gravity);
	}
	
	public final void setLineSpacing(int spacing)
	{
		this.text.setLinespacing(spacing);
	}
	
	public final void setTextColor(Color c)
	{
		this.text.setTextColor(c);
	}
	
	public final void addText(String text, Color color)
	{
		this.text.addText(text, color);
	}

	public final void clear()
	{
		this.text.clear();
	}
	
	public final void draw(ZendarixGraphics canvas)
	{
		if (isVisible())
		{
			super.draw(canvas);
		}
	}
	
	/**
	 * Returns an immutable component type identifier.
	 * 
	 * @return		String, the component's type, always "Textbox".
	 */
	public final String getComponentType()
	{
		return "Textbox";
	}
	
	public final void measure(int widthSpec, int heightSpec)
	{
		super.measure(widthSpec, heightSpec);
	}
	
	public final String toString()
	{
		return super.toString() + " " + this.text.toString();
	}
}
