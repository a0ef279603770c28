/*
 * A button with one foreground image child, held as a disabled ImageComponent, which layout
 * centers above any background.
 */
package com.zendarix.ui.component.button;

import com.zendarix.application.ZendarixImage;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.image.ImageComponent;

/**
 * A Button that shows an image on top of its background.
 * 
 */
public class ImageButton extends Button {
    private ImageComponent image;

    public ImageButton() {}

    public ImageButton(final ZendarixImage srcImage) {
        setImage(srcImage);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (image != null) {
            image.center();
        }
    }

    @Override
    public void setBackground(final UIComponent component) {
        // The base call sends the new background to the back, and bringing the image forward
        // afterwards keeps it on top whichever of the two was set first.
        super.setBackground(component);
        if (image != null) {
            image.sendToFront();
        }
    }

    public void setImage(final ZendarixImage image) {
        // The previous image child is removed first, so the button keeps only one image child.
        if (this.image != null) {
            removeChild(this.image);
        }
        this.image = new ImageComponent(image);
        this.image.disable();
        addChild(this.image);
    }

    public void setImage(final ImageComponent image) {
        if (this.image != null) {
            removeChild(this.image);
        }
        this.image = image;
        this.image.disable();
        addChild(this.image);
    }
}
