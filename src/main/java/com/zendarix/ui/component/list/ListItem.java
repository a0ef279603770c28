package com.zendarix.ui.component.list;

/**
 * Implementations must also extend UIComponent, because List casts every item to it when adding
 * and removing.
 */
public interface ListItem
{
	/**
	 * Returns the height of the item
	 */
	public int getHeight();

	/**
	 * Returns the user defined object tag of this item.
	 */
	public Object getTag();

	/**
	 * Returns the text for this item (if item has a text to show)
	 */
	public String getText();

	/**
	 * Call when this item is pressed.
	 */
	public void pressed();

	/**
	 * Call when this item is released.
	 */
	public void released();

	/**
	 * Set the tag of this list item.
	 */
	public void setTag(Object o);

	/**
	 * Set the text for this item if it has one.
	 */
	public void setText(String t);

	/**
	 * Update (repaint) this item. The item can look different if selected or
	 * not.
	 */
	public void update(boolean selected);
}
