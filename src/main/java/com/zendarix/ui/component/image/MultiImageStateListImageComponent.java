package com.zendarix.ui.component.image;

import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.ui.component.UIComponent;

/**
 * A list of Images that can be swapped according to its assigned state.
 * 
 */
public class MultiImageStateListImageComponent extends StateListImageComponent {
    /**
     * The images.
     */
    private ZendarixImage[] images;

    /**
     * Constructs a StateListImageComponent with <code>images</code> images and
     * <code>states</code> states.
     * 
     * @param images The preallocated array of images.
     * @param states The preallocated array of states.
     */
    public MultiImageStateListImageComponent(final ZendarixImage[] images, final int[] states) {
        super(states);
        this.images = images;
        // The component takes the first image's size. Other images are drawn at the same place
        // without resizing. images must hold at least one entry.
        setSize(images[0].getWidth(), images[0].getHeight());
    }

    /**
     * Constructs a StateListImageComponent with <code>images</code> images and
     * <code>states</code> states.
     * 
     * @param images The preallocated array of images.
     * @param states The preallocated array of states.
     * @param sibling The sibling to layout next to.
     */
    public MultiImageStateListImageComponent(final ZendarixImage[] images, final int[] states,
            final UIComponent sibling) {
        super(states, sibling);
        this.images = images;
        // Sized from the first image, as in the other constructor.
        setSize(images[0].getWidth(), images[0].getHeight());
    }

    /**
     * Draws the image for the given state.
     * 
     * @param graphics the Graphics to draw the image to
     * @param state the index of the image to draw
     */
    @Override
    protected void drawImageState(final ZendarixGraphics graphics, final int state) {
        // state indexes images directly, so it must lie between 0 and images.length - 1. The image
        // is drawn with the component's position, depth, scale and alpha.
        graphics.drawImage(images[state], getX(), getY(), getDepth(), getScale(), getAlpha());
    }
}
