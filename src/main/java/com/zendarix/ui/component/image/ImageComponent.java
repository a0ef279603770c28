package com.zendarix.ui.component.image;

import com.zendarix.Rectangle;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;

/**
 * Display an image.
 * 
 */
public class ImageComponent extends UIComponent {
    private final static LogInstance logger = Logger.createLogger("ImageComponent");

    /**
     * The cropped area of the image.
     */
    private Rectangle cropRect = new Rectangle();

    /**
     * The image to draw.
     */
    private ZendarixImage image;

    public ImageComponent() {
        // With no image, draw() paints nothing and the image sizes read 0.
        this.image = null;
    }

    /**
     * Create an image component using the entire image as crop.
     * 
     * @param image The image.
     */
    public ImageComponent(final ZendarixImage image) {
        // image must not be null here, because its width and height are read before the other
        // constructor's null check.
        this(image, 0, 0, image.getWidth(), image.getHeight());
    }

    /**
     * Create an image component using the specified crop.
     * 
     * @param image The image.
     * @param cropX The crop upper x.
     * @param cropY The crop upper y.
     * @param cropWidth The width of the area to crop to.
     * @param cropHeight The height of the area to crop to.
     */
    public ImageComponent(final ZendarixImage image, final int cropX, final int cropY, final int cropWidth,
            final int cropHeight) {
        this.image = image;
        if (image != null) {
            // Without an image no crop is applied and the component keeps its default size.
            crop(cropX, cropY, cropWidth, cropHeight);
        }
    }

    /**
     * Sets the image component crop area. Crop is bounded by the size of the
     * image.
     * 
     * @param x The crop upper x.
     * @param y The crop upper y.
     * @param width The width of the area to crop to.
     * @param height The height of the area to crop to.
     */
    public void crop(final int x, final int y, final int width, final int height) {
        cropRect.set(x, y, width, height);
        if (image != null) {
            // The source rectangle is bounded by the image, but the size below uses the requested
            // width and height. Example: a 100x50 image cropped at (80, 0, 40, 40) gives a 40x40
            // component whose source area is at most 20 pixels wide.
            cropRect.intersect(0, 0, image.getWidth(), image.getHeight());
        }
        setSize(width, height);
        setDirty();
    }

    /**
     * Draw the image.
     */
    public void draw(final ZendarixGraphics graphics) {
        int alphaInternal = getAlpha();
        // Skips the call entirely when there is no image or alpha is 0.
        if ((image != null) && (alphaInternal != 0)) {
            graphics.drawImageRect(image, positionX, y, getDepth(), cropRect.x, cropRect.y, cropRect.width,
                    cropRect.height, getScale(), alphaInternal);
        }
    }

    /**
     * Get the height of the Image.
     * 
     * @return The height, or 0 if there is no image.
     */
    public int getImageHeight() {
        return image != null ? image.getHeight() : 0;
    }

    /**
     * Get the width of the Image.
     * 
     * @return The width, or 0 if there is no image.
     */
    public int getImageWidth() {
        return image != null ? image.getWidth() : 0;
    }

    /**
     * Resets the image component to show the entire Image.
     */
    public void reset() {
        if (image != null) {
            crop(0, 0, image.getWidth(), image.getHeight());
        }
    }

    /**
     * Sets the image to display.
     * 
     * @param image The image.
     */
    public void setImage(final ZendarixImage image) {
        this.image = image;
        // A null image leaves the previous crop and size as they were.
        reset();
    }

}
