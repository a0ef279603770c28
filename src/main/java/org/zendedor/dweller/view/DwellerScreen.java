/*
 * Base for full-size screens: the component spans the maximum size, keeps a mode number that marks
 * it dirty whenever it changes, and records the initialised and hidden flags that ViewManager
 * reads during a transition.
 */
package org.zendedor.dweller.view;

import com.zendarix.BitField;

public abstract class DwellerScreen extends com.zendarix.ui.component.UIComponent {

	private int mode;
	private BitField flags;
	
	/**
	 * These are bit positions in flags, and no method here clears either one.
	 */
	private static final int FLAG_INITIALISED = 0;
	private static final int FLAG_HIDDEN = 1;
	
	public DwellerScreen() {
		
		super (0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
		flags = new BitField();
	}
	public final void setMode(int i)
    {
        mode = i;
        setDirty();
    }

    public void setInitialised()
    {
        flags.set(FLAG_INITIALISED);
    }

    public final boolean isInitialised()
    {
        return flags.isSet(FLAG_INITIALISED);
    }

    public final boolean isHidden()
    {
        return flags.isSet(FLAG_HIDDEN);
    }

    public final void setHidden()
    {
        flags.set(FLAG_HIDDEN);
    }

    public final int getMode()
    {
        return mode;
    }
	
}
