/*
 * Shows a nine-part frame as a component, wrapping a plain image in SingleImageNinePatch when
 * needed. measure resizes the frame to the measured size. Padding is kept at the frame's fixed
 * border plus any additional padding, so children sit inside the border.
 */
package com.zendarix.ui.component.image;

import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;

import fpmath.FPMath;

/**
 * A NinePatch.
 * 
 */
public class NinePatchImageComponent extends UIComponent {
    private static final LogInstance logger = Logger.createLogger("NinePatchImageComponent");

    private int additionalHorizontalPadding = 0;
    private int additionalVerticalPadding = 0;
    private NinePatchImage np;

    public NinePatchImageComponent(final ZendarixImage np) {
        this(np, 0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public NinePatchImageComponent(final ZendarixImage np, final int x, final int y, final int width, final int height) {
        super(x, y, width, height);
        // The frame starts at 1 by 1, and measure later sets its real size.
        this.np = new SingleImageNinePatch(1, 1, np, UIComponent.canvas);
    }

    public NinePatchImageComponent(final NinePatchImage np) {
        this(np, 0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public NinePatchImageComponent(final NinePatchImage np, final int x, final int y, final int width, final int height) {
        super(x, y, width, height);
        this.np = np;
        // This redraws the given frame into its current cache, because no resize happens here.
        np.refresh();
    }

    public void draw(final ZendarixGraphics graphics) {
        if (np != null) {
            int alphaInternal = getAlpha();
            if (alphaInternal > 0) {
                ZendarixImage image = np.getImage();
                // The cached image is drawn with the component's alpha. Once the frame's cache has
                // been recycled, the parts are drawn straight to the graphics instead, clipped to
                // the component's bounds, with their own fixed alpha.
                if (image != null) {
                    graphics.drawImage(image, positionX, y, getDepth(), FPMath.ONEPOINTZERO, alphaInternal);
                } else {
                    graphics.setClip(positionX, y, getWidth(), getHeight());
                    np.draw(graphics, positionX, y, getDepth());
                }
            }
        }
    }

    public int getFixedHeight() {
        return np.getFixedHeight();
    }

    public int getFixedWidth() {
        return np.getFixedWidth();
    }

    public void measure(final int availableWidth, final int availableHeight) {
        super.measure(availableWidth, availableHeight);
        // Resizing only on a change avoids rebuilding the frame's cache on every measure. For
        // example, a measured size of 120 by 40 against a 1 by 1 frame triggers setSize(120, 40)
        // and resets the padding.
        if ((np.getWidth() != measuredWidth) || (np.getHeight() != measuredHeight)) {
            np.setSize(measuredWidth, measuredHeight);
            setPadding(additionalHorizontalPadding + np.getFixedWidth(), additionalVerticalPadding + np.getFixedHeight());
        }
    }

    public void setAdditionalPadding(final int horizontalPadding, final int verticalPadding) {
        additionalHorizontalPadding = horizontalPadding;
        additionalVerticalPadding = verticalPadding;
        // Example: additional padding of 4 with a fixed width of 8 gives horizontal padding of 12.
        setPadding(additionalHorizontalPadding + np.getFixedWidth(), additionalVerticalPadding + np.getFixedHeight());
    }

    public void setImage(final ZendarixImage np) {
        // The new frame is built at the current measured size rather than at 1 by 1.
        this.np = new SingleImageNinePatch(measuredWidth, measuredHeight, np, UIComponent.canvas);
        setPadding(additionalHorizontalPadding + this.np.getFixedWidth(), additionalVerticalPadding + this.np.getFixedHeight());
        setDirty();
    }

    public void setImage(final NinePatchImage np) {
        this.np = np;
        setPadding(additionalHorizontalPadding + np.getFixedWidth(), additionalVerticalPadding + np.getFixedHeight());
        setDirty();
    }
}
