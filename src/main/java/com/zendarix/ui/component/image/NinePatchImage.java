/*
 * Presents a nine-part frame as an image by rendering the parts, supplied by subclasses through
 * the draw hooks, into an offscreen image created by the canvas. setSize replaces that cache
 * whenever the size changes and fills it at once, while refresh redraws into the existing cache.
 * Pixel, fill, mutability and graphics requests go to the cache, but width and height come from
 * the stored size.
 */
package com.zendarix.ui.component.image;

import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

/**
 * A ZendarixImage whose pixels live in an offscreen cache. The nine parts are rendered into it
 * when the size changes or refresh() is called.
 */
public abstract class NinePatchImage implements ZendarixImage {
    private final static LogInstance logger = Logger.createLogger("NinePatchImage");

    private ZendarixImage cache;
    /**
     * Both start at -1 so the first setSize never matches the stored size and always takes the
     * resize path.
     */
    private int width = -1;
    private int height = -1;
    private ZendarixCanvas canvas;

    public NinePatchImage(final int width, final int height, final ZendarixCanvas canvas) {
        this.canvas = canvas;
        setSize(width, height);
    }

    public NinePatchImage(final ZendarixCanvas canvas) {
        this(1, 1, canvas);
    }

    private void drawCache() {
        if (cache == null) {
            logger.debug("drawCache() IMAGE IS NULL!!!!");
        } else {
            ZendarixGraphics cg = cache.getGraphics();
            if (cg != null) {
                // The cache is clipped to its whole area and drawn at the origin with depth 0, so
                // parts that spill past the frame are cut at its edges.
                cg.setClip(0, 0, getWidth(), getHeight());
                draw(cg, 0, 0, 0);
            }
        }
    }

    public void draw(final ZendarixGraphics graphics, final int x, final int y, final int depth) {
        // Order matters: the left column goes first and the right column last, so each later
        // column is drawn over any tiles that spill in from the one before.
        drawLeft(graphics, x, y, depth);
        drawTopLeftCorner(graphics, x, y, depth);
        drawBottomLeftCorner(graphics, x, y, depth);

        drawTop(graphics, x, y, depth);
        drawMiddle(graphics, x, y, depth);
        drawBottom(graphics, x, y, depth);

        drawRight(graphics, x, y, depth);
        drawTopRightCorner(graphics, x, y, depth);
        drawBottomRightCorner(graphics, x, y, depth);
    }

    protected abstract void drawBottom(ZendarixGraphics graphics, int x, int y, int depth);

    protected abstract void drawBottomLeftCorner(ZendarixGraphics graphics, int x, int y, int depth);

    protected abstract void drawBottomRightCorner(ZendarixGraphics graphics, int x, int y, int depth);

    protected abstract void drawLeft(ZendarixGraphics graphics, int x, int y, int depth);

    protected abstract void drawMiddle(ZendarixGraphics graphics, int x, int y, int depth);

    protected abstract void drawRight(ZendarixGraphics graphics, int x, int y, int depth);

    protected abstract void drawTop(ZendarixGraphics graphics, int x, int y, int depth);

    protected abstract void drawTopLeftCorner(ZendarixGraphics graphics, int x, int y, int depth);

    protected abstract void drawTopRightCorner(ZendarixGraphics graphics, int x, int y, int depth);

    public void fill(final int color) {
        cache.fill(color);
    }

    public abstract int getFixedHeight();

    public abstract int getFixedWidth();

    public ZendarixGraphics getGraphics() {
        return cache != null ? cache.getGraphics() : null;
    }

    public int getHeight() {
        return height;
    }

    public ZendarixImage getImage() {
        return cache;
    }

    public int getPixel(final int x, final int y) {
        return cache.getPixel(x, y);
    }

    public int getWidth() {
        return width;
    }

    public boolean isMutable() {
        return cache.isMutable();
    }

    public void recycle() {
        if (cache != null) {
            // Clearing the reference makes getImage and getGraphics return null afterwards, and
            // NinePatchImageComponent then draws the parts directly.
            cache.recycle();
            cache = null;
        }
    }

    public void refresh() {
        drawCache();
    }

    public void setSize(final int w, final int h) {
        if ((width == w) && (height == h)) {
            logger.debug("setSize() same size");
        } else {
            width = w;
            height = h;
            // A zero width or height stores the size but creates no cache, so any earlier cache is
            // kept.
            if ((width == 0) || (height == 0)) {
                logger.debug("setSize() empty");
            } else {
                if (cache != null) {
                    // The old cache is recycled before a new one of the exact size is created and
                    // drawn into.
                    cache.recycle();
                    cache = null;
                }
                cache = canvas.createZendarixImage(w, h);
                drawCache();
            }
        }
    }
}
