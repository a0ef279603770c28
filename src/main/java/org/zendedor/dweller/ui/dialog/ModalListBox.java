/*
 * Full-screen modal that shows a List inside a centred Box, above a backdrop that catches clicks.
 * The constructor sizes the dialog from the title font; when added to a parent, the modal moves to
 * the front, centres the dialog, focuses the list and selects the first item if nothing is
 * selected. A backdrop click closes the modal unless it is locked. Choosing an item forwards
 * Command.SELECT to the active view. Closing goes through the active view's hideModal and happens
 * only while the modal has a parent.
 */
package org.zendedor.dweller.ui.dialog;

import com.zendarix.application.ZendarixGraphics;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.list.List;
import com.zendarix.ui.component.list.ListItem;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.ui.CanvasUtil;

public class ModalListBox extends UIComponent implements
		UIComponent.OnClickListener, List.OnItemSelectedListener
{
	private static LogInstance logger = Logger
			.createLogger("ModalListBox");
	/**
	 * Once lock() sets this, nothing shown here clears it, so close() and backdrop clicks become
	 * no-ops.
	 */
	private boolean locked = false;
	private boolean closeOnClick = true;
	private UIComponent backdrop;

	private Box dialogBox;
	protected List list;

	public ModalListBox()
	{
		super(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);

		this.backdrop = new UIComponent(0, 0, Integer.MAX_VALUE,
				Integer.MAX_VALUE);
		this.backdrop.setOnClickListener(this);
		addChild(this.backdrop);

		// The desired size is 20 "M" widths by 25 title lines. On a small screen, or when the root
		// is smaller than that, the dialog takes the root size minus 4 instead.
		int desiredWidth = CanvasUtil.getTitleFont().stringWidth("M") * 20;
		int finalWidth = (!CanvasUtil.isSmallScreen())
				&& ((UIComponent.root.getWidth() >= desiredWidth)) ? desiredWidth
				: UIComponent.root.getWidth() - 4;
		int desiredHeight = CanvasUtil.getTitleFont().getCharacterHeight() * 25;
		int finalHeight = (!CanvasUtil.isSmallScreen())
				&& ((UIComponent.root.getHeight() >= desiredHeight)) ? desiredHeight
				: UIComponent.root.getHeight() - 4;
		this.dialogBox = new Box(0, 0, finalWidth, finalHeight);
		this.dialogBox.setPadding(5, 5);
		addChild(this.dialogBox);

		this.list = new List(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
		this.list.setOnItemSelectedListener(this);
		this.dialogBox.addChild(this.list);

		this.color = 0xffff0000;
	}

	public final void lock()
	{
		this.locked = true;
	}

	public void addedToParent()
	{
		super.addedToParent();

		logger.debug("addedToParent()");

		sendToFront();
		this.dialogBox.center();

		this.list.focus();
		if (!this.list.hasSelection())
		{
			this.list.selectFirst();
		}
	}

	public final void close()
	{
		logger.debug("close()");
		if ((!this.locked) && (this.parent != null))
		{
			GameHandler.getInstance().getActiveView().hideModal();
		}
	}

	public void draw(ZendarixGraphics canvas)
	{
		if (isVisible())
		{
			super.draw(canvas);

			if (UIComponent.canvas.hasAlphaBlendingSupport())
			{
				// This translucent fill is painted after the children, and only on canvases that
				// report alpha blending support.
				canvas.fillRect(-1728053248, 0, 0, getDepth(),
						getWidth(), getHeight());
			}
		}
	}

	public UIComponent focus()
	{
		logger.debug("focus()");

		// Focus is redirected to the list, so key input reaches the list rather than the
		// container.
		return this.list.focus();
	}

	public int getDepth()
	{
		return 2147383647;
	}

	protected void layoutChildren()
	{
		super.layoutChildren();

		this.dialogBox.center();
	}

	public void measure(int widthSpec, int heightSpec)
	{
		super.measure(widthSpec, heightSpec);
		
		// Vertical padding is added twice, once for the top and once for the bottom. When the list
		// plus padding is shorter than the dialog's content area, the dialog shrinks to fit the
		// items.
		int minimumHeight = this.list.getTotalHeight()
		+ this.dialogBox.getVerticalPadding()
		+ this.dialogBox.getVerticalPadding();

		if (minimumHeight < this.dialogBox.getContentHeight())
		{
			this.dialogBox.setHeight(minimumHeight);
		}
	}

	public void onComponentClicked(UIComponent component)
	{
		if (this.closeOnClick)
		{
			if (!this.locked)
			{
				close();
			}
		}
	}

	public void onItemSelected(ListItem item)
	{
		// The selection itself is not acted on here; the active view receives SELECT and reads the
		// list's selection.
		GameHandler.getInstance().getActiveView().sendCommand(Command.SELECT);
	}
}
