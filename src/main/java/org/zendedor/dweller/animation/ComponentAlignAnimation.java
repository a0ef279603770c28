package org.zendedor.dweller.animation;

import com.zendarix.ui.component.UIComponent;

/**
 * Applies one alignment to a component each time it is stepped. Its duration is zero, so its timed
 * run ends as soon as one millisecond has passed since it started.
 */
public final class ComponentAlignAnimation extends Animation {

	private UIComponent component;
	private int alignment;
	private int offset = 0;
	
	public ComponentAlignAnimation(UIComponent component, int alignment) {
		super(0);
		this.component = component;
		this.alignment = alignment;
	}

	public ComponentAlignAnimation(UIComponent component, int alignment, int offset) {
		super(0);
		this.component = component;
		// always aligns to the parent's bottom edge
		this.alignment = 3;
		this.offset = offset;
	}
	
	@Override
	public final boolean update() {
		// Codes 0 to 6 select the calls below, and any other value does nothing. The offset is
		// only used by the parent-edge cases 3 to 6.
		switch(alignment) {
			case 0: // center
				component.center();
				break;
				
			case 1: // center horizontally
				component.centerHorizontally();
				break;
			case 2: // center vertically
				component.centerVertically();
				break;
			case 3: // align parent bottom
				component.alignParentBottom(offset);
				break;
			case 4: // align parent top
				component.alignParentTop(offset);
				break;
			case 5: // align parent left
				component.alignParentLeft(offset);
				break;
			case 6: // align parent right
				component.alignParentRight(offset);
				break;
		}
		return true;
	}

}
