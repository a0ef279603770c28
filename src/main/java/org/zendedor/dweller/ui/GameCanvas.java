package org.zendedor.dweller.ui;

import com.zendarix.application.ZendarixCanvas;

/**
 * The game's drawing surface: a ZendarixCanvas that also tells the pixel sizes of the game's tile
 * sheets for the current display scale. The software canvas scales its base sizes by
 * getDisplayScale(); the GL canvas returns the base sizes.
 */
public interface GameCanvas extends ZendarixCanvas {

    /**
     * @return the width of one map tile (base 24).
     */
    public int getMapTileWidth();

    /**
     * @return the height of one map tile (base 24).
     */
    public int getMapTileHeight();

    /**
     * @return the size of one cursor frame (base 24).
     */
    public int getCursorSize();

    /**
     * @return the size of one creature sprite (base 24).
     */
    public int getSpriteSize();

    /**
     * @return the size of a small icon (base 12).
     */
    public int getSmallIconSize();

    /**
     * @return the size of one status icon (base 12).
     */
    public int getStatusIconSize();

    /**
     * @return the width of one item sprite (base 16).
     */
    public int getItemWidth();

    /**
     * @return the height of one item sprite (base 16).
     */
    public int getItemHeight();

    /**
     * @return the size of one effect frame (base 24).
     */
    public int getEffectSize();

    /**
     * @return the size of one mask tile (base 24).
     */
    public int getMaskSize();

    /**
     * @return true when the canvas can draw its sheets scaled.
     */
    public boolean supportsScaling();

    /**
     * @return how far the pointer must move from where it went down before the map scrolls
     * (base 30, the input handler's drag distance).
     */
    public int getDragThreshold();

    /**
     * Drops what the canvas holds for the current tile size, so that the next frame uses the
     * current settings.
     */
    public void reset();
}
