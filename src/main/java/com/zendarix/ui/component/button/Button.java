/*
 * A clickable component that consumes every click and can hold one background child, either an
 * image wrapped in an ImageComponent or any component. Setting a background replaces the previous
 * one, keeps it behind the other children and sizes the button to it, and each layout pass
 * recenters it.
 */
package com.zendarix.ui.component.button;

import com.zendarix.Point;
import com.zendarix.application.ZendarixImage;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.image.ImageComponent;

/**
 * A simple Button component.
 * 
 */
public class Button extends UIComponent {
    private static LogInstance logger = Logger.createLogger("Button"); //$NON-NLS-1$

    private UIComponent background;

    public Button() {}

    public Button(final int width, final int height) {
        super(width, height);
    }

    public Button(final int x, final int y, final int width, final int height) {
        super(x, y, width, height);
    }

    public UIComponent getBackground() {
        return background;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // The background is centered after the superclass has laid out the children, so it stays
        // in the middle of the button.
        if (background != null) {
            background.center();
        }
    }

    @Override
    protected boolean onClick(final Point point) {
        logger.debug("onClick()");
        return true;
    }

    public void setBackground(final ZendarixImage image) {
        if (image == null) {
            if (background != null) {
                removeChild(background);
            }
            background = null;
            // This gives the same result as setBackground with a null component.
            setSize(Integer.MAX_VALUE - 1, Integer.MAX_VALUE - 1);
        } else {
            setBackground(new ImageComponent(image));
        }
    }

    public void setBackground(final UIComponent component) {
        if (background != null) {
            removeChild(background);
        }
        background = component;
        // The background is sent to the back so other children are drawn over it, and the button
        // takes its width and height.
        if (background != null) {
            addChild(background);
            background.sendToBack();
            background.disable();
            setSize(background.getWidth(), background.getHeight());
        } else {
            setSize(Integer.MAX_VALUE - 1, Integer.MAX_VALUE - 1);
        }
    }
}
