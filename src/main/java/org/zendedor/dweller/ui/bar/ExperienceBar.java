/*
 * Shows a player's experience within the current level as a progress bar split into ten segments,
 * with an optional label adding the level number. Each animation step, animate reads the level XP
 * and the level range from the player and passes them to setValue and setMaximum only when they
 * differ, so the bar is marked dirty only on change. getLabel reads the player directly, so
 * setPlayer must be called before a labelled bar is drawn.
 */
package org.zendedor.dweller.ui.bar;

import com.zendarix.application.ZendarixGraphics;
import com.zendarix.ui.Color;

import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.util.Localiser;

public final class ExperienceBar extends ProgressBar
{
	private Player player;

	public ExperienceBar(int x, int y, int w, boolean showLabel)
	{
		// A labelled bar is one small-font line tall so the text fits; an unlabelled bar is a
		// 6-pixel strip.
		super(x, y, w, showLabel ? Fonts.smallFont.getCharacterHeight() : 6);

		if (showLabel)
		{
			showLabel();
		}
		else
		{
			hideLabel();
		}
	}

	public final void setPlayer(Player player)
	{
		this.player = player;
	}

	@Override
    protected final void animate(long delta)
	{
		if (this.player != null)
		{
			int newValue = this.player.getLevelXp();
			int newMax = this.player.getLevelXpRange();

			if (newValue != this.value)
			{
				setValue(newValue);
			}
			if (newMax != this.maximum)
			{
				setMaximum(newMax);
			}
		}
	}

	@Override
    protected final String getLabel()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(super.getLabel());
		sb.append(" (");
		sb.append(Localiser.translate("LEVEL"));
		sb.append(" ");
		sb.append(this.player.getExperienceLevel());
		sb.append(")");
		return sb.toString();
	}

	@Override
    public final void draw(ZendarixGraphics canvas)
	{
		int alpha = getAlpha();
		if (alpha == 0) { return; }

		super.draw(canvas);

		int depth = getDepth();

		// Integer division: a width of 205 gives div 20, so dividers fall at offsets 20 through
		// 180 and the 5 leftover pixels widen the last segment.
		int div = getWidth() / 10;
		int height = getHeight() - 2;
		for (int i = 1; i < 10; ++i)
		{
			int x = this.positionX + i * div;
			canvas.drawLine(Color.applyAlpha(alpha, this.lineColor), x, y + 1, x, y + 1 + height, depth);
		}
	}
}
