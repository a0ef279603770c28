/*
 * Waits for its duration, then pushes the given view onto the game handler. update always returns
 * false, so it adds nothing to a group's keep-going result.
 */
package org.zendedor.dweller.animation;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.ui2.GameUI;

/**
 * Animation for switching views once its duration has passed.
 *
 */
public final class SwitchViewAnimation extends Animation {

	private static LogInstance log = Logger.createLogger("SwitchViewAnimation");
	private GameUI view;

	public SwitchViewAnimation(GameUI view, long animationDuration) {
		super(animationDuration);
		this.view = view;
	}

	public final boolean update() {
		// The push happens on the first update after the duration has passed. A sequential group
		// removes the animation in that same tick, so the view is pushed once.
		if (isFinished()) {
			log.debug("switching view");
			GameHandler.getInstance().pushComponent(view);
		}
		return false;
	}

}
