package com.zendarix.ui.component.layout;

import com.zendarix.array.ArrayEnumerator;
import com.zendarix.ui.component.UIComponent;

import java.util.Enumeration;

/*
 * 	The Layout class provides several static functions to help with aligning and arranging 
 * 	components.
 */
public class Layout {

	private int padding = 0;

	/**
	 * Places the component directly below the anchor component, keeping its x position.
	 * 
	 * @param component
	 * @param anchor
	 */
	public static void alignBelow(UIComponent component, UIComponent anchor) {
		// Places the component at the anchor's bottom edge with no gap; the anchor's x is ignored.
		component.setPosition(component.getX(), anchor.getY() + anchor.getHeight());
	}

	/**
	 * Aligns the component to the bottom of its parent, if it has one.
	 * 
	 * @param component
	 */
	public static void alignToBottom(UIComponent component) {
		UIComponent parent = component.getParent();
		if (parent != null) {
			// A component taller than its parent gets a negative y. Without a parent the position
			// is left unchanged.
			int newY = parent.getHeight() - component.getHeight();
			component.setPosition(component.getX(), newY);
		}
	}

	/**
	 * Aligns the component to the top of its parent.
	 * 
	 * @param component
	 */
	public static void alignToTop(UIComponent component) {
		component.setPosition(component.getX(), 0);
	}

	/**
	 * Stacks the visible components from top to bottom; invisible components are skipped.
	 * 
	 * @param components
	 */
	public static void alignTopToBottom(UIComponent[] components) {
		int newY = 0;
		for (int i = 0; i < components.length; i++) {
			UIComponent component = components[i];
			// Invisible components keep their old position and take no vertical space.
			if (component.isVisible()) {
				component.setPosition(component.getX(), newY);
				newY += component.getHeight();
			}
		}
	}

	/**
	 * Arranges the components as a grid, one array per row.
	 * 
	 * @param components
	 * @param spacing
	 */
	public final static void arrangeComponents(UIComponent[][] components, int spacing) {
		int y = 0;
		int component_height = 0;

		for (int i = 0; i < components.length; i++) {

			int x = 0;
			component_height = 0;

			for (int j = 0; j < components[i].length; j++) {
				UIComponent component = components[i][j];
				// Each row advances by its tallest component; an empty row still adds spacing.
				component_height = Math.max(component_height, component.getHeight());
				component.setPosition(x, y);
				x += component.getWidth() + spacing;
			}

			y += component_height + spacing;
		}
	}

	/**
	 * Arranges the children of the component from left to right, wrapping to a new
	 * line when the content width is exceeded.
	 * 
	 * @param component
	 * @param margin
	 */
	public final static void arrangeHorizontally(UIComponent component, int margin) {
		// first line
		int x = 0;
		int y = 0;
		int maxX = component.getContentWidth();
		int row_height = 0;

		Enumeration iterator = component.getChildren();
		while (iterator.hasMoreElements()) {
			UIComponent components = (UIComponent) iterator.nextElement();

			int item_width = components.getWidth();
			// The x != 0 test keeps a component wider than the content width on the current line
			// instead of opening an empty one. The new line is lowered by the tallest component
			// of the line before.
			if (x != 0 && item_width + x > maxX) {
				x = 0;
				y += row_height + margin;
				row_height = 0;
			}

			components.setPosition(x, y);
			row_height = Math.max(row_height, components.getHeight());
			x += components.getWidth() + margin;
		}
	}

	/**
	 * 
	 * @param iterator
	 * @param margin
	 */
	public final static void arrangeHorizontally(Enumeration iterator, int margin) {
		int x = 0;
		while (iterator.hasMoreElements()) {

			UIComponent component = (UIComponent) iterator.nextElement();

			int item_width = component.getWidth();
			// All components sit on y = 0, with no wrapping.
			component.setPosition(x, 0);

			x += item_width + margin;
		}
	}

	/**
	 * Arranges the components in rows of the given number of columns.
	 * 
	 * @param iterator
	 * @param spacing
	 * @param columns
	 */
	public final static void arrangeHorizontally(Enumeration iterator, int spacing, int columns) {
		int x = 0;
		int y = 0;
		int row_height = 0;
		int nComponent = 0;

		while (iterator.hasMoreElements()) {
			// next line
			if (nComponent % columns == 0) {
				x = 0;
				y += row_height + spacing;
				row_height = 0;
			}

			UIComponent component = (UIComponent) iterator.nextElement();

			int item_width = component.getWidth();
			row_height = Math.max(row_height, component.getHeight());
			component.setPosition(x, y);

			x += item_width + spacing;
			++nComponent;
		}
	}

	/**
	 * 
	 * @param components
	 * @param spacing
	 */
	public final static void arrangeHorizontally(UIComponent[] components, int spacing) {
		arrangeHorizontally(new ArrayEnumerator(components), spacing);
	}

	/**
	 * 
	 * @param components
	 * @param spacing
	 * @param columns
	 */
	public final static void arrangeHorizontally(UIComponent[] components, int spacing, int columns) {
		arrangeHorizontally(new ArrayEnumerator(components), spacing, columns);
	}

	/**
	 * 
	 * @param iterator
	 * @param margin
	 */
	public final static void arrangeVertically(Enumeration iterator, int margin) {
		int y = 0;
		while (iterator.hasMoreElements()) {

			UIComponent component = (UIComponent) iterator.nextElement();

			int item_height = component.getHeight();
			// Every component is placed at x = 0, unlike the array version.
			component.setPosition(0, y);

			y += item_height + margin;
		}
	}

	/**
	 * 
	 * @param components
	 * @param margin
	 */
	public final static void arrangeVertically(UIComponent[] components, int margin) {
		// Integer.MAX_VALUE rows keeps everything in one column, which still starts at x =
		// spacing.
		arrangeVertically(components, margin, Integer.MAX_VALUE);
	}

	/**
	 * Arranges the components in columns of the given number of rows.
	 * 
	 * @param components
	 * @param spacing
	 * @param rows
	 */
	public final static void arrangeVertically(UIComponent[] components, int spacing, int rows) {

		int max_width = 0;
		int x = 0;
		int y = 0;

		for (int i = 0; i < components.length; i++) {

			// rows must be positive. Each new column, the first included, moves right by the
			// previous column's widest component plus spacing. With spacing 4 and widths 30 and
			// 50, column one is at x = 4 and column two at 4 + 50 + 4 = 58.
			if ((i % rows) == 0) {

				x += max_width + spacing;
				max_width = 0;
				y = 0;

			}

			UIComponent component = components[i];

			int component_width = component.getWidth();
			int component_height = component.getHeight();
			max_width = Math.max(max_width, component_width);

			component.setPosition(x, y);
			y += component_height + spacing;

		}
	}

	/**
	 * Moves all children of the component by the given offset.
	 * 
	 * @param component
	 * @param deltaX
	 * @param deltaY
	 */

	public final static void moveChildren(UIComponent component, int deltaX, int deltaY) {
		Enumeration enumeration = component.getChildren();
		while (enumeration.hasMoreElements()) {
			UIComponent components = (UIComponent) enumeration.nextElement();
			// Only direct children are enumerated.
			components.move(deltaX, deltaY);
		}
	}

	public void applyLayout() {

	}
}
