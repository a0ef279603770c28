package com.zendarix.ui.component.image;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;

/**
 * A {@link StateListComponent} allows to have different states.<br/>
 * Every time one of the states if activated the function {@link #stateChanged(int)} is called.
 * <br/>
 * The states of this class are the same of {@link UIComponent}.
 *
 */
public abstract class StateListComponent extends UIComponent { 

	/**
	 * StateListImageComponent declares a field of the same name, which hides this one in that
	 * class.
	 */
	protected LogInstance logger = Logger.createLogger("StateListImageComponent");
	
	/** for regular components */
	public static final int NORMAL = 0;
	
	/** for components with focus (i.e. tabbed ...)*/
	public static final int FOCUSED = 1;
	
	/** for components that are out of service, disabled or inactive */
	public static final int DISABLED = 3;
	
	/** the area near a component or the component itself is pressed */
	public static final int PRESSED = 2;

	/** the current state that actually is activated. */
	private int currentStateIndex = -1;
	
	/** an array to a list of states */
	private int[] states;
	
	/** the source of the states */
	private UIComponent stateSource;

	public StateListComponent(int width, int height, int[] states) {
		super(0, 0, width, height);
		this.states = states;
		// update() reads stateSource, so it is set first. update() may call the overridable
		// stateChanged() here, before any subclass field is assigned, so overrides must not depend
		// on those fields.
		this.stateSource = this;
		update();
	}

	public StateListComponent(int width, int height, int[] states, UIComponent stateSource) {
		super(0, 0, width, height);
		this.states = states;
		this.stateSource = (stateSource==null?this:stateSource);
		update();
	}

	public StateListComponent(int[] states) {
		this(Integer.MAX_VALUE, Integer.MAX_VALUE, states);
	}

	public StateListComponent(int[] states, UIComponent stateSource) {
		this(Integer.MAX_VALUE, Integer.MAX_VALUE, states, stateSource);
	}

	/**
	 * Returns the position of the state id, or -1. With duplicate ids the first match wins.
	 */
	private int indexOfState(int request) {
		for(int i = 0; i<states.length; i++) {
			if(states[i] == request) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	protected void animate(long timeMillis) {
		super.animate(timeMillis);
		// Called on every animation tick, so changes in stateSource are picked up.
		update();
	}

	/**
	 * Returns an index to the current state that actually is activated.
	 */
	public int getCurrentStateIndex() {
		return currentStateIndex;
	}

	/**
	 * Get the number of the states of this component. 
	 */
	public int getStatesCount() {
		return states.length;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		update();
	}

	/**
	 * Callback that notify the new state. This function is called by {@link #update()}
	 * when the active state changes.
	 * @param index the index of the new state.
	 * @see #update()
	 */
	protected abstract void stateChanged(int index);

	/**
	 * Sets the component whose state is followed; <code>null</code> means this component.
	 * @param stateSource the source of the states
	 */
	public void setStateSource(UIComponent stateSource) {
		this.stateSource = (stateSource==null?this:stateSource);
	}
	
	/**
	 * Update the state of the component.<br/>
	 * If the state is actually changed, the function {@link #stateChanged(int)} is called.
	 * This function is called from the constructors, {@link #animate(long)} and {@link #layoutChildren()}.
	 * It should be called every time the component state changes.
	 * @see #animate(long)
	 * @see #getCurrentStateIndex()
	 */
	protected void update() {
		boolean isEnabled = stateSource.isEnabled();
		boolean hasFocus = stateSource.hasFocus();
		boolean isPressed = stateSource.isPressed();
		
		// get the index of all the states
		int normalStateIndex = indexOfState(StateListComponent.NORMAL);
		int focusStateIndex = indexOfState(StateListComponent.FOCUSED);
		int pressedStateIndex = indexOfState(StateListComponent.PRESSED);
		int disabledStateIndex = indexOfState(StateListComponent.DISABLED);
		
		int stateToActivate = -1;
		// Priority is pressed, then focused, then disabled, then normal. Focus wins over disabled.
		if(isPressed == true && pressedStateIndex != -1) {
			// we are pressing the component and there is a pressed state
			stateToActivate = pressedStateIndex;
		} else {
			// the state is not presed, so we check the focus or the enable state.
			if(hasFocus == true && focusStateIndex != -1) {
				// we have focus and there is a focus state
				stateToActivate = focusStateIndex;
			} else if(isEnabled == false && disabledStateIndex != -1) {
				// the component is disabled and there is a disabled state.
				stateToActivate = disabledStateIndex;
			} else if(normalStateIndex != -1) {
				stateToActivate = normalStateIndex;
			} else {
				// With no NORMAL id in the list this falls back to position 0, not to the id
				// NORMAL. This means the index is never -1 after the first update.
				stateToActivate = NORMAL;
			}
		}
		
		// stateChanged is called only on a real change; repeated calls with the same state do
		// nothing.
		if(stateToActivate != -1 && stateToActivate != currentStateIndex) {
			// the state is defined and it's different from the previous one.
			// The state is changed and update the component data.
			currentStateIndex = stateToActivate;
			stateChanged(stateToActivate);
		}
	}
	
	
	
}
