/*
 * Base bordered panel. draw paints up to three layers: a one-pixel outline in lineColor with its
 * corner pixels left out, a rectangle one pixel inside it in frameColor, and, when filled is set,
 * an interior two pixels in, in fillColor. Each colour is first combined with the component alpha,
 * and a layer whose resulting colour is zero is skipped, so a transparent colour turns that layer
 * off. The colour setters do not mark the component dirty.
 */
package org.zendedor.dweller.ui.dialog;

import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;
import com.zendarix.ui.component.UIComponent;

public class Box extends UIComponent
{
	static
	{
		Logger.createLogger("Box");
	}

	protected int fillColor = 0xff333333;
	protected int lineColor = 0xff666666;
	private int frameColor = 0xff222222;

	protected boolean filled = true;

	public Box(int x, int y, int w, int h)
	{
		super(x, y, w, h);
	}

	public final void setColors(int fillColor, int lineColor, int frameColor)
	{
		this.fillColor = fillColor;
		this.lineColor = lineColor;
		this.frameColor = frameColor;
	}

	public final void setFilled(boolean filled)
	{
		this.filled = filled;
	}

	public final void setFillColor(int fillColor)
	{
		this.fillColor = fillColor;
	}

	@Override
    public void draw(ZendarixGraphics canvas)
	{
		int alpha = getAlpha();
		if (alpha == 0) { return; }

		int h = getHeight();
		int w = getWidth();
		int depth = getDepth();

		int lineColor = Color.applyAlpha(alpha, this.lineColor);
		int frameColor = Color.applyAlpha(alpha, this.frameColor);
		int fillColor = Color.applyAlpha(alpha, this.fillColor);

		if (lineColor != 0)
		{
			// Horizontal lines span positionX+1 to positionX+w-2 and vertical lines span y+1 to
			// y+h-2, which leaves the four corner pixels undrawn.
			canvas.drawLine(lineColor, positionX + 1, y, positionX + w - 2, y, depth);
			canvas.drawLine(lineColor, positionX, y + 1, positionX, y + 1 + h - 3, depth);
			canvas.drawLine(lineColor, positionX + 1, y + h - 1, positionX + w - 2, y + h - 1, depth);
			canvas.drawLine(lineColor, positionX + w - 1, y + 1, positionX + w - 1, y + 1 + h - 3, depth);
		}

		if (frameColor != 0)
		{
			canvas.drawRect(frameColor, positionX + 1, y + 1, depth, w - 2, h - 2);
		}

		// Subclasses that draw their own interior, such as ProgressBar, clear filled so this fill
		// does not cover theirs.
		if (this.filled && fillColor != 0)
		{
			canvas.fillRect(fillColor, positionX + 2, y + 2, depth, w - 4, h - 4);
		}
	}

	public final void setLineColor(int lineColor)
	{
		this.lineColor = lineColor;
	}

	public final void setFrameColor(int frameColor)
	{
		this.frameColor = frameColor;
	}

	@Override
    public String getComponentType()
	{
		return "Box";
	}
}
