/*
 * Draws a nine-part frame from nine separate images indexed by the constants below: corners are
 * drawn once, while the edges and the middle are tiled across the stretched span. setSize derives
 * that span from the corner sizes before the base class rebuilds its cache. Each draw hook offsets
 * its part from the frame origin by the sizes of neighbouring images plus the span. The images
 * array must hold all nine entries.
 */
package com.zendarix.ui.component.image;

import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;

import fpmath.FPMath;

public class MultiImageNinePatch extends NinePatchImage {
    /**
     * These are indices into the images array; each draw hook reads its own part and its
     * neighbours' sizes from these slots.
     */
    public final static int TOPLEFTCORNER = 0;
    public final static int TOPRIGHTCORNER = 1;
    public final static int BOTTOMRIGHTCORNER = 2;
    public final static int BOTTOMLEFTCORNER = 3;
    public final static int TOP = 4;
    public final static int RIGHT = 5;
    public final static int BOTTOM = 6;
    public final static int LEFT = 7;
    public final static int MIDDLE = 8;

    /**
     * Width and height left for the tiled edges and middle once the corners are taken out, never
     * below 1.
     */
    private int stretchedwidth;
    private int stretchedheight;
    private ZendarixImage[] images;

    public MultiImageNinePatch(final int width, final int height, final ZendarixImage[] images, final ZendarixCanvas canvas) {
        super(width, height, canvas);
        this.images = images;
        setSize(width, height);
    }

    public MultiImageNinePatch(final ZendarixImage[] images, final ZendarixCanvas canvas) {
        this(1, 1, images, canvas);
    }

    private void drawRepeated(final ZendarixGraphics graphics, final ZendarixImage image, final int x, final int y, final int depth, final int width, final int height) {
        if (image != null) {
            int imgW = image.getWidth();
            int imgH = image.getHeight();
            // Tile counts round up. A width of 10 with 4-pixel tiles gives 10 / 4 = 2, plus 1 for
            // the remainder, so three tiles cover 12 pixels and the last one spills past the span.
            // Each image needs a nonzero width and height, since they are divisors.
            int hCount = width / imgW;
            if ((width % imgW) != 0) {
                hCount++;
            }
            int vCount = height / imgH;
            if ((height % imgH) != 0) {
                vCount++;
            }
            for (int i = 0; i < hCount; i++) {
                for (int j = 0; j < vCount; j++) {
                    // Tiles, like the corners, are drawn with FPMath.ONEPOINTZERO and alpha 255
                    // rather than any scale or alpha supplied by the caller.
                    graphics.drawImage(image, x + (i * imgW), y + (j * imgH), depth, FPMath.ONEPOINTZERO, 255);
                }
            }
        }
    }

    @Override
    protected void drawBottom(final ZendarixGraphics graphics, final int x, final int y, final int depth) {
        // Starts below the top row and the stretched height, to the right of the bottom-left
        // corner.
        drawRepeated(graphics, images[MultiImageNinePatch.BOTTOM], x + images[MultiImageNinePatch.BOTTOMLEFTCORNER].getWidth(), y + images[MultiImageNinePatch.TOP].getHeight() + stretchedheight, depth, stretchedwidth, images[MultiImageNinePatch.BOTTOM].getHeight());
    }

    @Override
    protected void drawBottomLeftCorner(final ZendarixGraphics graphics, final int x, final int y, final int depth) {
        graphics.drawImage(images[MultiImageNinePatch.BOTTOMLEFTCORNER], x, y + images[MultiImageNinePatch.TOP].getHeight() + stretchedheight, depth, FPMath.ONEPOINTZERO, 255);
    }

    @Override
    protected void drawBottomRightCorner(final ZendarixGraphics graphics, final int x, final int y, final int depth) {
        graphics.drawImage(images[MultiImageNinePatch.BOTTOMRIGHTCORNER], x + images[MultiImageNinePatch.LEFT].getWidth() + stretchedwidth, y + images[MultiImageNinePatch.TOP].getHeight() + stretchedheight, depth, FPMath.ONEPOINTZERO, 255);
    }

    @Override
    protected void drawLeft(final ZendarixGraphics graphics, final int x, final int y, final int depth) {
        drawRepeated(graphics, images[MultiImageNinePatch.LEFT], x, y + images[MultiImageNinePatch.TOP].getHeight(), depth, images[MultiImageNinePatch.LEFT].getWidth(), stretchedheight);
    }

    @Override
    protected void drawMiddle(final ZendarixGraphics graphics, final int x, final int y, final int depth) {
        // Starts past the left column and the top row. Any spill from its last tiles is drawn over
        // later, because NinePatchImage.draw draws the bottom row and the right column after the
        // middle.
        drawRepeated(graphics, images[MultiImageNinePatch.MIDDLE], x + images[MultiImageNinePatch.LEFT].getWidth(), y + images[MultiImageNinePatch.TOP].getHeight(), depth, stretchedwidth, stretchedheight);
    }

    @Override
    protected void drawRight(final ZendarixGraphics graphics, final int x, final int y, final int depth) {
        drawRepeated(graphics, images[MultiImageNinePatch.RIGHT], x + images[MultiImageNinePatch.LEFT].getWidth() + stretchedwidth, y + images[MultiImageNinePatch.TOPRIGHTCORNER].getHeight(), depth, images[MultiImageNinePatch.RIGHT].getWidth(), stretchedheight);
    }

    @Override
    protected void drawTop(final ZendarixGraphics graphics, final int x, final int y, final int depth) {
        drawRepeated(graphics, images[MultiImageNinePatch.TOP], x + images[MultiImageNinePatch.TOPLEFTCORNER].getWidth(), y, depth, stretchedwidth, images[MultiImageNinePatch.TOP].getHeight());
    }

    @Override
    protected void drawTopLeftCorner(final ZendarixGraphics graphics, final int x, final int y, final int depth) {
        graphics.drawImage(images[MultiImageNinePatch.TOPLEFTCORNER], x, y, depth, FPMath.ONEPOINTZERO, 255);
    }

    @Override
    protected void drawTopRightCorner(final ZendarixGraphics graphics, final int x, final int y, final int depth) {
        graphics.drawImage(images[MultiImageNinePatch.TOPRIGHTCORNER], x + images[MultiImageNinePatch.LEFT].getWidth() + stretchedwidth, y, depth, FPMath.ONEPOINTZERO, 255);
    }

    /**
     * The top image height and the left image width serve as the fixed border, which
     * NinePatchImageComponent adds to its padding.
     */
    @Override
    public int getFixedHeight() {
        return images[MultiImageNinePatch.TOP].getHeight();
    }

    @Override
    public int getFixedWidth() {
        return images[MultiImageNinePatch.LEFT].getWidth();
    }

    @Override
    public void setSize(final int width, final int height) {
        // The null check matters because the NinePatchImage constructor calls this override before
        // images is assigned. That call is skipped, and this class's constructor repeats it once
        // the array is set.
        if (images != null) {
            // Example: a width of 100 with 8-pixel left and right corners gives 100 - 8 - 8 = 84,
            // while a width of 10 gives -6, which is clamped to 1.
            stretchedwidth = Math.max(1, (width - images[MultiImageNinePatch.TOPLEFTCORNER].getWidth()) - images[MultiImageNinePatch.TOPRIGHTCORNER].getWidth());
            stretchedheight = Math.max(1, (height - images[MultiImageNinePatch.TOPLEFTCORNER].getHeight()) - images[MultiImageNinePatch.BOTTOMLEFTCORNER].getHeight());
            // This runs after the spans are set, because the base call may redraw the cache at
            // once using them.
            super.setSize(width, height);
        }
    }

}
