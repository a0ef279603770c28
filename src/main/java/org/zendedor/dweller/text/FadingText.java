/*
 * Text component that draws inline command segments as map tiles or item sprites at the alpha
 * taken when drawing starts, handing other commands to the base Text.
 */
package org.zendedor.dweller.text;

import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.ui.component.text.Line;
import com.zendarix.ui.component.text.Segment;
import com.zendarix.ui.component.text.Text;

import fpmath.FPMath;

import org.zendedor.dweller.ui.DwellerGraphics;

public final class FadingText extends Text {

	private int alpha;

	public FadingText(int id, ZendarixFont initialFont) {
		super(Integer.MAX_VALUE, initialFont);
	}

	@Override
	public final synchronized void draw(ZendarixGraphics g) {
		// Captured once per draw so every segment of the pass uses the same alpha.
		alpha = getAlpha();
		super.draw(g);
	}

	@Override
	protected final Class getSegmentClass() throws ClassNotFoundException {
		// The name must match class a in this package or ClassNotFoundException is thrown.
		return Class.forName("org.zendedor.dweller.text.a");
	}

	@Override
	protected final int handleCommand(ZendarixGraphics g, Segment segment, Line line, int x, int y) {
		int w = 0;
		a marker = (a) segment;

		if (marker.hasMap()) {
			DwellerGraphics graphics = (DwellerGraphics)g;
			graphics.fillTile(marker.getMapIndex(),
				x + 1, y, getDepth(), FPMath.ONEPOINTZERO, alpha);
			// Width is the marker width plus one, covering the one-pixel offset at which the tile
			// is drawn.
			w = marker.getWidth() + 1;
		} else if (marker.hasItem()) {
			DwellerGraphics graphics = (DwellerGraphics)g;
			graphics.drawSprite(marker.getItemIndex(),
				x + 1, y, getDepth(), FPMath.ONEPOINTZERO, alpha);
			w = marker.getWidth() + 1;
		} else {
			w = super.handleCommand(g, segment, line, x, y);
		}

		return w;
	}
}
