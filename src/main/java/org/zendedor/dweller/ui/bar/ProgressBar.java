/*
 * Draws a horizontal bar inside a Box outline. The part proportional to value/maximum is filled in
 * fillColor2 and the remainder in the box's fillColor, with an optional centred label that
 * subclasses extend through getLabel. The box's own fill is switched off in the constructor, so
 * only these two fills cover the interior. Every setter marks the component dirty so the next
 * frame redraws it.
 */
package org.zendedor.dweller.ui.bar;

import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;

import fpmath.FPMath;

import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.ui.dialog.Box;

public class ProgressBar extends Box
{
	static
	{
		Logger.createLogger("Bar");
	}

	/**
	 * maximum starts at 1 so a fresh bar can be drawn; draw returns early when maximum is 0,
	 * before any division.
	 */
	protected int maximum = 1;
	protected int value = 0;

	private boolean showLabel = false;
	private int fillColor2 = 0xff9c0eb3;

	public ProgressBar(int x, int y, int w, int h)
	{
		super(x, y, w, h);

		setFilled(false);
	}

	public final void showLabel()
	{
		showLabel = true;
	}

	public final void hideLabel()
	{
		showLabel = false;
	}

	public final void setValue(int value)
	{
		this.value = value;
		setDirty();
	}

	protected String getLabel()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.value);
		sb.append("/");
		sb.append(this.maximum);
		return sb.toString();
	}

	public final void setMaximum(int maximum)
	{
		this.maximum = maximum;
		setDirty();
	}

	public final void setFillColor2(int fillColor2)
	{
		this.fillColor2 = fillColor2;
		setDirty();
	}

	@Override
    public void draw(ZendarixGraphics canvas)
	{
		int alpha = getAlpha();

		if (alpha == 0 || !isVisible())
		{
			return;
		}

		if (this.maximum == 0)
		{
			return;
		}

		super.draw(canvas);

		// The value is clamped to the maximum and the ratio is computed in fixed point. For
		// example, value 90, maximum 60 and width 104 give min 60, ratio 1.0 and 100 pixels
		// filled, so an overflowing value stops at the border.
		int filled = FPMath.toInt(FPMath.mul(
		        FPMath.div(FPMath.min(FPMath.toFP(this.maximum),
		                FPMath.toFP(this.value)), FPMath.toFP(this.maximum)),
		        FPMath.toFP(getWidth() - 4)));
		int fillHeight = getHeight() - 4;
		int depth = getDepth();

		canvas.fillRect(Color.applyAlpha(alpha, this.fillColor2), positionX + 2, y + 2, depth, filled, fillHeight);

		// The 2 + 2 are the border pixels on each side; the empty part is drawn only when some
		// width remains after the filled part.
		int emptyWidth = getWidth() - 2 - 2 - filled;
		if (emptyWidth > 0)
		{
			canvas.fillRect(Color.applyAlpha(alpha, this.fillColor), positionX + 2 + filled,
			        y + 2, depth, emptyWidth, fillHeight);
		}

		if (this.showLabel)
		{
			// The label is centred both horizontally and vertically using the small font's
			// measured size.
			String text = getLabel();
			int textHeight = Fonts.smallFont.getCharacterHeight();
			int textWidth = Fonts.smallFont.stringWidth(text);
			((DwellerGraphics) canvas).drawText(text, -1, positionX + (getWidth() - textWidth) / 2, y
			        + (getHeight() - textHeight) / 2, depth, Fonts.smallFont, alpha);
		}
	}
}
