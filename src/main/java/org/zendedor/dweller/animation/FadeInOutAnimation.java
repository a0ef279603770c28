/*
 * Fades a UI component's alpha from one value to another over the duration by setting it on every
 * update. render is left empty, so all of the visible effect goes through setAlpha.
 */
package org.zendedor.dweller.animation;

import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;

public final class FadeInOutAnimation extends Animation {

	static {
		Logger.createLogger("FadeInOutAnimation");
	}

	private UIComponent component;
	private int fromAlpha;
	private int toAlpha;

	public FadeInOutAnimation(UIComponent component, int fromAlpha, int toAlpha,
			long duration) {
		super(duration);

		this.component = component;
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
	}

	@Override
	public final void render(ZendarixCanvas view, ZendarixGraphics g, int z,
			int fpScale) {
	}

	@Override
	public final boolean update() {
		// Elapsed time is clamped to the duration. For example, fading from 0 to 255 over 400 ms
		// gives 64 at 100 ms (63.75 rounded) and holds the end value once time runs out.
		int alpha = interpolate(fromAlpha, toAlpha);
		component.setAlpha(alpha);

		return true;
	}

}
