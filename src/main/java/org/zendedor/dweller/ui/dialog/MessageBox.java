package org.zendedor.dweller.ui.dialog;

import com.zendarix.Observable;
import com.zendarix.Point;
import com.zendarix.application.ZendarixFont;
import com.zendarix.application.input.KeyEvent;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.list.List;

import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.CanvasUtil;
import org.zendedor.dweller.ui.inventory.DwellerListItem;
import org.zendedor.dweller.util.Localiser;

public final class MessageBox extends Box implements Observable.Observer
{
	/**
	 * Calculate the maximum allowed height of the component.
	 * 
	 * @return		Integer, maximum allowed height.
	 */
	private final int getMaxHeight()
	{
		final int maxHeight = this.parent.getHeight() / 4;
		
		return maxHeight;
	}
	
	/**
	 * Gray out all messages.
	 * To indicate that they are probably old news.
	 */
	private final void grayOutMessages()
	{
		final Enumeration messages = this.messageList.getItems();
		while (messages.hasMoreElements())
		{
			final DwellerListItem message = (DwellerListItem) messages.nextElement();
			message.setTextColor(Color.LIGHTGREY);
		}
	}
	
	/**
	 * Get the component's font.
	 * 
	 * @return		ZendarixFont. MessageBox's font.
	 */
	public final static ZendarixFont getMessageFont()
	{
		return CanvasUtil.getDefaultFont();
	}
	
	/**
	 * Returns an immutable component type identifier.
	 * 
	 * @return		String, the component's type, always "MessageBox".
	 */
	public final String getComponentType()
	{
		return "MessageBox";
	}
	
	private List messageList;
	private Player player;
	private UIComponent previousFocus;
	
	private boolean waitingForUser = false;
	
	private long lastMessageTime = 0;
	private long lastRemoveTime = 0;
	
	private static LogInstance logger = Logger.createLogger("MessageBox");
	
	/**
	 * Public constructor.
	 * The position and size arguments are ignored; the component starts at zero size.
	 * 
	 * @param x				Unused.
	 * @param y				Unused.
	 * @param w				Unused.
	 * @param h				Unused.
	 */
	public MessageBox(int x, int y, int w, int h)
	{
		super(0, 0, 0, 0);
		
		// Initialize appearance.
		setFillColor(Color.TRANSPARENT.argb);
		setLineColor(Color.TRANSPARENT.argb);
		setFrameColor(Color.TRANSPARENT.argb);
		
		// Give the component some padding.
		setPadding(1, 1);
		
		// Create the list object.
		
		this.messageList = new List(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
		this.messageList.disable();
		
		// Add it as a child of the component.
		addChild(this.messageList);
		
		setFilled(false);
	}
	
	/**
	 * Add a message to the list and show the component.
	 * 
	 * @param message		String, the message text.
	 */
	private void addMessage(String message)
	{
		logger.debug("addMessage() " + message);
		
		// Create a list item and add it to the list of messages.
		
		DwellerListItem messageItem = new DwellerListItem(getMessageFont(),
		        UIComponent.canvas, message, 0, true, true, true);
		
		messageItem.clearContent();
		
		// Add the message as the last item in the list. One that starts an empty list is kept its
		// full time before the oldest is removed.
		
		if (this.messageList.isEmpty()) this.lastRemoveTime = System.currentTimeMillis();
		this.messageList.addItemLast(messageItem);
		
		this.lastMessageTime = System.currentTimeMillis();
		
		show();
	}
	
	/**
	 * Animate the component.
	 * 
	 * @param timeDelta		Long. The number of milliseconds passed since last call to this method.
	 */
	protected final void animate(long timeDelta)
	{
		// Perform animation as defined in the parent method.
		
		super.animate(timeDelta);
		
		// If the component is linked to a player, then
		
		if (this.player != null && !this.waitingForUser)
		{
			// Determine if the maximum height of the component has been reached.
			// If it has then remove the oldest message.
			
			int totalHeight = this.messageList.getTotalHeight();
			
			if (totalHeight > getMaxHeight())
			{
				this.messageList.removeFirst();
			}
			
			// Show any queued messages.
			showNextMessage();
			
			if ((System.currentTimeMillis() - this.lastRemoveTime) > 5000)
			{
				if (!this.waitingForUser && !this.messageList.isEmpty())
				{
					this.messageList.removeFirst();
					this.lastRemoveTime = System.currentTimeMillis();
				}
			}
			
			// Determine whether or not the message box should be visible.
			
			long timeSinceMessage = System.currentTimeMillis() - this.lastMessageTime;
			
			boolean showMessages = GameHandler.getInstance().getSettings().isMessageLogShown();
			setVisibility(showMessages
			        && (!this.messageList.isEmpty() && timeSinceMessage < 3500 || this.waitingForUser));
		}
	}
	
	/**
	 * Request focus for the component.
	 * Remembers the previously focused component so it can be given focus back later.
	 * 
	 * @return 		UIComponent, the component returned by the parent method.
	 */
	public final UIComponent focus()
	{
		// Attempt to request it using the parent's method.
		
		UIComponent focusedComponent = super.focus();
		
		if (focusedComponent != this)
		{
			this.previousFocus = focusedComponent;
		}
		
		return focusedComponent;
	}
	
	/**
	 * Send a key event to the component.
	 * 
	 * @param e		KeyEvent. The event generated.
	 * @return 		Boolean, always true.
	 */
	public final boolean handleKey(KeyEvent e)
	{
		if (this.player != null && !this.player.getMessages().isEmpty())
		{
			// Check if the select command was received.
			
			if (Command.getMatching(e.key, "GLOBAL").contains(Command.SELECT))
			{
				dismiss();
			}
		}
		
		return true;
	}
	
	/**
	 * Measure the component.
	 * 
	 * @param widthSpec		Integer. Width specification.
	 * @param heightSpec	Integer. Height specification.
	 */
	public final void measure(int widthSpec, int heightSpec)
	{
		// Allow the parent component to calculate its ideal size first.
		
		super.measure(widthSpec, heightSpec);
		
		// If the height of the text box is determined by it's contents, then
		
		if (this.layoutHeight == 0x7ffffffe)
		{
			// Determine the height of the last message currently in the list.
			
			UIComponent lastItem = (DwellerListItem) this.messageList.getLastItem();
			
			if (lastItem != null && this.messageList.size() != 0)
			{
				int maxHeight = getMaxHeight();
				this.measuredHeight = Math.min(lastItem.getHeight(), maxHeight);
			}
		}
	}

	public final void setPlayer(Player player)
	{
		if (this.player != null)
		{
			Player.onNewLevel.removeObserver(this);
		}
		
		this.player = player;
		
		if (this.player != null)
		{
			Player.onNewLevel.addObserver(this);
		}
	}
	
	/**
	 * Handle a click on the component.
	 * Dismisses the current messages.
	 * 
	 * @param coord			Coordinate, the coordinate of the cursor when the event occurred.
	 * @return 		Boolean, the result of the parent method.
	 */
	protected final boolean onClick(Point coord)
	{
		// The user is telling us that they want to dismiss the message.
		
		dismiss();
		
		return super.onClick(coord);
	}
	
	/**
	 * Update the message box.
	 * This occurs when a new message is added to the message queue.
	 * 
	 * @param observable		Observable. The data that is being observed.
	 * @param arg		Object. A value indicating the event that occured.
	 */
	public final void update(Observable observable, Object arg)
	{
		logger
		        .debug("update() message received."
		                + " waiting for user = " + this.waitingForUser);
		
		if (this.waitingForUser)
		{
			focus();
		}
		else
		{
			showNextMessage();
		}
	}
	
	private void dismiss()
	{
		// If waiting for the user, remove all previous items from the list.
		
		if (this.waitingForUser)
		{
			this.messageList.removeAll();
		}
		
		// Show the next message in the queue.
		
		showNextMessage();
	}
	
	private final void showNextMessage()
	{
		// If waiting for the user to acknowledge multiple messages then
		
		if (this.waitingForUser)
		{
			// Mark the current queue of messages as "old news".
			
			grayOutMessages();
		}
		
		// Fetch the message queue from the player.
		
		Vector messages = this.player.getMessages();
		
		// If there are any messages left in the queue then
		
		if (!messages.isEmpty())
		{
			this.waitingForUser = false;
			
			GameHandler game = GameHandler.getInstance();
			int maxAllowedHeight = getMaxHeight();
			
			logger.debug("showNextMessage() maxAllowedHeight = " + maxAllowedHeight);
			
			if (game.getSettings().isMorePromptsEnabled())
			{
				// Remove the oldest messages from the message box.
				
				if (this.messageList.getTotalHeight() > maxAllowedHeight)
				{
					long now = System.currentTimeMillis();
					if ((now - this.lastMessageTime) > 500)
					{
						this.messageList.removeFirst();
					}
				}
				
				// While there is still room in the message box then (its lines laid out first)
				
				root.update();
				while (this.messageList.getTotalHeight() < maxAllowedHeight && !messages.isEmpty())
				{
					// Take the last message from the queue.
					
					String message = (String) messages.lastElement();
					messages.removeElementAt(messages.size() - 1);
					
					Color color = Color.WHITE;
					
					addMessage(message);
					root.update();
					
					// A message that leaves no line for the prompt waits for the next page.
					
					if (!messages.isEmpty() && this.messageList.size() > 1
					        && this.messageList.getTotalHeight() + getMessageFont().getCharacterHeight() > maxAllowedHeight)
					{
						this.messageList.removeLast();
						messages.addElement(message);
						break;
					}
				}
				
				if (!messages.isEmpty())
				{
					grayOutMessages();
					String message = Localiser.translate("MOREPROMPT");
					Color color = Color.WHITE;
					addMessage(message);
					this.waitingForUser = true;
					focus();
					
					// The prompt takes the place of the oldest lines when the box is full; the newest
					// message before it stays, even when the two are taller than the box.
					
					root.update();
					while (this.messageList.getTotalHeight() > maxAllowedHeight && this.messageList.size() > 2)
					{
						this.messageList.removeFirst();
						root.update();
					}
				}
				
				if (this.waitingForUser && UIComponent.focus != this)
				{
					logger.debug("showNextMessage() more messages and no focus");
					
					// More messages and no focus.
					
					focus();
				}
				else if (!this.waitingForUser && UIComponent.focus == this)
				{
					// No more messages and still got focus.
					
					logger.debug("showNextMessage() no more messages. give back focus");
					
					this.previousFocus.focus();
				}
			}
			else
			{
				while (!messages.isEmpty())
				{
					// Take the last message from the queue.
					
					String message = (String) messages.lastElement();
					messages.removeElementAt(messages.size() - 1);
					
					Color color = Color.WHITE;
					
					addMessage(message);
				}
				
				logger.debug("showNextMessage() list size = " + this.messageList.size());
			}
			
			show();
		}
	}
}
