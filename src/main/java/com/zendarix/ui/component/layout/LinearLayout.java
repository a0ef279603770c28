package com.zendarix.ui.component.layout;

import com.zendarix.ui.component.UIComponent;

import java.util.Enumeration;

public class LinearLayout extends UIComponent {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int direction = HORIZONTAL;
	private int spacing = 0;

	public LinearLayout() {
		this(HORIZONTAL);
	}

	public LinearLayout(int direction) {
		// Integer.MAX_VALUE - 1 marks a wrapped size, which layoutChildren replaces with the
		// wrapped width or height. Integer.MAX_VALUE, checked in measure, marks a child that fills
		// the main axis.
		super(0, 0, Integer.MAX_VALUE - 1, Integer.MAX_VALUE - 1);
		this.direction = direction;
		color = 0xff0000ff;
	}

	/**
	 * This methods adds a UIComponent to the scene graph at index position 0. Any
	 * previous children are shifted up one index (if any).
	 * 
	 * @param component
	 */
	public void addChildFirst(UIComponent component) {
		addChildAt(component, 0);
	}

	/**
	 * This methods adds a UIComponent to the scene graph after all existing children.
	 * 
	 * @param component
	 */
	public void addChildLast(UIComponent component) {
		addChild(component);
	}

	protected void arrangeComponents() {
		if (direction == HORIZONTAL) {
			Layout.arrangeHorizontally(getChildren(), spacing);
		} else {
			Layout.arrangeVertically(getChildren(), spacing);
		}

		setDirty();
	}

	public void arrangeHorizontally() {
		direction = HORIZONTAL;
		// Only the direction is stored here; the children move on the next layout pass started
		// from the root.
		UIComponent.root.invalidateLayout();
	}

	public void arrangeVertically() {
		direction = VERTICAL;
		UIComponent.root.invalidateLayout();
	}

	@Override
	protected void layoutChildren() {
		arrangeComponents();

		// Only a wrapped size is overwritten, and only after the children have been arranged.
		if (layoutWidth == Integer.MAX_VALUE - 1) {
			measuredWidth = getWrappedWidth();
		}

		if (layoutHeight == Integer.MAX_VALUE - 1) {
			measuredHeight = getWrappedHeight();
		}

		super.layoutChildren();
	}

	/**
	 * Measures the layout along its direction. If the children do not fit, the
	 * remaining space is shared among the children that fill the main axis, or
	 * otherwise handed out to the children one after another.
	 */
	@Override
	public void measure(int widthMeasureSpec, int heightMeasureSpec) {
		super.measure(widthMeasureSpec, heightMeasureSpec);

		int num_children = countChildren();
		if (num_children != 0) {
			boolean isVertical = (direction == VERTICAL);
			// The measure specs are used as plain pixel sizes along each axis.
			int mainAxisSize = isVertical ? heightMeasureSpec : widthMeasureSpec;
			Enumeration children = getChildren();

			int totalGivenSpace = 0;
			int totalGivenFillSize = 0;
			int numFillItems = 0;

			while (children.hasMoreElements()) {

				UIComponent component = (UIComponent) children.nextElement();

				if (isVertical) {
					// Invisible children add no size, but they still count in num_children and so
					// still add spacing below.
					int itemHeight = (component.isVisible()) ? component.getHeight() : 0;
					totalGivenSpace += itemHeight;

					if (component.getLayoutHeight() == Integer.MAX_VALUE) {
						numFillItems++;
						totalGivenFillSize += itemHeight;
					}
				} else {
					int itemWidth = (component.isVisible()) ? component.getWidth() : 0;
					totalGivenSpace += itemWidth;

					if (component.getLayoutWidth() == Integer.MAX_VALUE) {
						numFillItems++;
						totalGivenFillSize += itemWidth;
					}
				}
			}

			// Widths 40, 50 and 60 with spacing 5 give 150 + 2 * 5 = 160.
			int totalSpace = totalGivenSpace + (num_children - 1) * spacing;
			if (totalSpace <= mainAxisSize) {
				if (isVertical) {
					measuredWidth = getWrappedWidth();
					measuredHeight = totalSpace;
				} else {
					measuredWidth = totalSpace;
					measuredHeight = getWrappedHeight();
				}
			} else {

				// Fill children share what the others leave. With 200 available, 120 taken and 2
				// fill children, each is measured at 40. Integer division drops the remainder, and
				// spacing is not deducted.
				if (totalGivenSpace - totalGivenFillSize <= mainAxisSize && numFillItems != 0) {
					int balance = mainAxisSize - (totalGivenSpace - totalGivenFillSize);
					int sizeToGive = balance / numFillItems;

					children = getChildren();
					while (children.hasMoreElements()) {
						UIComponent component = (UIComponent) children.nextElement();

						if (isVertical && component.getLayoutHeight() == Integer.MAX_VALUE) {
							component.measure(widthMeasureSpec, sizeToGive);
						} else if (!isVertical && component.getLayoutWidth() == Integer.MAX_VALUE) {
							component.measure(sizeToGive, heightMeasureSpec);
						}
					}
				} else {
					// Each child is offered what the children before it left over, so later
					// children are offered less.
					children = getChildren();
					while (children.hasMoreElements()) {

						UIComponent component = (UIComponent) children.nextElement();

						if (isVertical) {
							component.measure(widthMeasureSpec, mainAxisSize);
							mainAxisSize -= component.getHeight();
						} else {
							component.measure(mainAxisSize, heightMeasureSpec);
							mainAxisSize -= component.getWidth();
						}
					}
				}

				// When the children overflow, the layout takes the full specs.
				measuredWidth = widthMeasureSpec;
				measuredHeight = heightMeasureSpec;

			}

		}
	}

	/**
	 * This method set the spacing between UIComponents within the containing
	 * UIComponent.
	 */
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

}
