package com.zendarix.ui.component.image;

import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;

/**
 * A {@link StateListImageComponent} allows to have different states.<br/>
 * Every time one of the states if activated the function {@link #stateChanged(int)} is called.
 * <br/>
 * The states of this class are the same of {@link UIComponent}.
 *
 */
public abstract class StateListImageComponent extends StateListComponent {

	/**
	 * Hides the logger of StateListComponent; code in that class still uses its own field.
	 */
	protected LogInstance logger = Logger.createLogger("StateListImageComponent");

	public StateListImageComponent(int[] states) {
		super(states);
	}

	public StateListImageComponent(int[] states, UIComponent stateSource) {
		super(states, stateSource);
	}

	/**
	 * Draw the state of the current index.<br/>
	 * By default this function is called by {@link #draw(ZendarixGraphics)}.
	 * <br/> Overrie it to customize your drawing.
	 * @param g the graphics
	 * @param index the index of the state.
	 */
	protected abstract void drawImageState(ZendarixGraphics g, int index);


	/**
	 * @see com.zendarix.ui.component.UIComponent#draw(com.zendarix.application.ZendarixGraphics)
	 */
	@Override
	public void draw(ZendarixGraphics g) {
		super.draw(g);
		
		// Never -1 once the constructor has run update(), which always picks at least index 0.
		int index = getCurrentStateIndex();
		
		drawImageState(g, index);
	}

	/**
	 * @see com.zendarix.ui.component.image.StateListComponent#stateChanged(int)
	 */
	@Override
	protected void stateChanged(int index) {
		// Only marks the component for redraw; draw() reads the current index itself.
		setDirty();
	}
}
