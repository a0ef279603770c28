/*
 * Changes screens in two steps: pushScreen, replaceScreen and goBack only record a pending screen
 * and a transition mode, and commitTransition later makes that screen the root's only child. The
 * screen being left enters the history stack only on a normal push and only if it isn't marked
 * hidden, and goBack pops from that stack.
 */
package org.zendedor.dweller.view;

import com.zendarix.logger.Logger;
import com.zendarix.ui.component.Root;

import java.util.Vector;

public final class ViewManager {

	
	
	private DwellerScreen current;
	private DwellerScreen pending;
	private Vector history = new Vector();
	private Root root;

	static
	{
		Logger.createLogger("ViewHandler");
	}
	
	
	private int transitionMode;
	private static final int TRANSITION_MODE_NORMAL = 0;
	private static final int TRANSITION_MODE_BACK = 1; 
	private static final int TRANSITION_MODE_REPLACE = 2;
	
	public ViewManager(Root root)
	{
		this.root=root;
	}
	public final void goBack() {

		final int size = history.size();
        // With empty history, any pending screen is left as it is.
        if (size == 0)
        {
            return;
        }

        pending = (DwellerScreen) history.elementAt(size - 1);
        history.removeElementAt(size - 1);
        transitionMode = TRANSITION_MODE_BACK;
		
	}
	
	public final void pushScreen(DwellerScreen viewToShow)
	{
		// Asking for the screen already shown does nothing.
		if (current == viewToShow) return;
		
		// A later request made before commitTransition overwrites this pending screen and its
		// mode.
		pending = viewToShow;
		this.transitionMode = TRANSITION_MODE_NORMAL;
	}
	
	public final void commitTransition() {
		if (pending != null)
		{
			root.clearFocus();

			if (current != null)
			{
				current.hide();
				if (transitionMode == TRANSITION_MODE_NORMAL && !current.isHidden())
					history.addElement(current);
			}
			
			current = pending;
			pending = null;
			
			if (!current.isInitialised()) current.setInitialised();
			
			//add the screen
			root.removeAllChildren();
			root.addChild(current);
			current.show();
		}
	}
	
	public final void replaceScreen(DwellerScreen viewToShow)
	{
	
		if (current == viewToShow) return;
		pending = viewToShow;
		this.transitionMode = TRANSITION_MODE_REPLACE;
	}

	/**
	 * @return the current
	 */
	public final DwellerScreen getCurrent() {
		return current;
	}
	/**
	 * @return the pending
	 */
	public final DwellerScreen getPending() {
		return pending;
	}

	public final boolean hasPending()
	{
		return pending != null;
		
	}
}
