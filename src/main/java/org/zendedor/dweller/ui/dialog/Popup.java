/*
 * ModalListBox variant that closes on any key, click, release outside the component or item
 * selection. Drags and pointer repeats are consumed without any action, so they do not pass
 * through. Every exit goes through close(), so a locked popup stays open.
 */
package org.zendedor.dweller.ui.dialog;

import com.zendarix.Direction;
import com.zendarix.Point;
import com.zendarix.application.input.KeyEvent;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.list.ListItem;

import org.zendedor.dweller.ui.inventory.DwellerListItem;

public final class Popup extends ModalListBox
{
	private static LogInstance logger2 = Logger.createLogger("Popup");
	
	public final void addItem(String item)
	{
		// Each string becomes a DwellerListItem appended after the existing entries.
		DwellerListItem listItem = new DwellerListItem(UIComponent.canvas, item, true, true, false);
		
		this.list.addItemLast(listItem);
	}
	
	public final boolean handleKey(KeyEvent e)
	{
		close();
		
		return true;
	}

	public final boolean handlePointerDragged(Direction direction, Point pressedCoord, Point currentCoord, int lengthDragged, int speed)
	{
		return true;
	}

	public final boolean handlePointerRepeat(Point coord, long timeRepeated, boolean continued)
	{
		return true;
	}

	protected final boolean onClick(Point coord)
	{
		close();
		
		return true;
	}
	public final void onItemSelected(ListItem item)
	{
		// Selecting an item closes the popup instead of sending SELECT as the base class does.
		close();
	}
	protected final boolean onReleasedOutside()
	{
		logger2.debug("onReleasedOutside()");
		
		close();
		
		return true;
	}
}
