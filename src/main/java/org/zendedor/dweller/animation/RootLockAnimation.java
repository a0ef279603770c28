/*
 * Locks or unlocks the shared root UI component, chosen by the LOCK or UNLOCK code; any other code
 * does nothing.
 */
package org.zendedor.dweller.animation;

import com.zendarix.ui.component.UIComponent;

public final class RootLockAnimation extends Animation {

	public static final int LOCK = 0;
	public static final int UNLOCK = 1;
	
	private int action;
	
	public RootLockAnimation(int action) {
		super(0);
		this.action = action;
	}

	@Override
	public final boolean update() {
		
		switch(action) {
			case LOCK:
				UIComponent.root.lock(); 
				break;
			case UNLOCK:
				UIComponent.root.unlock();
				break;
		}
		return false;
	}

}
