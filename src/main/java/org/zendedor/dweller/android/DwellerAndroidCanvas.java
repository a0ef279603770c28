/*
 * Software renderer that draws the game on an Android Canvas surface. The constructor replaces the
 * four shared Fonts slots and loads sprite sheets through the application. It cuts the monster,
 * item, world and bitmask sheets into per-tile bitmaps with splitBitmap and keeps the other five
 * sheets whole. Every size getter multiplies a base pixel size by the fixed-point display scale,
 * and createGraphics wraps each Canvas in a CanvasGraphics bound to this object. Surface creation
 * reports readiness to the application, and surface loss returns it to the menu.
 */
package org.zendedor.dweller.android;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.zendarix.android.application.ZendarixAndroidCanvas;
import com.zendarix.android.application.ZendarixAndroidFont;
import com.zendarix.android.application.ZendarixAndroidGraphics;

import fpmath.FPMath;

import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.ui.GameCanvas;

public final class DwellerAndroidCanvas extends ZendarixAndroidCanvas implements GameCanvas {

    /**
     * Kept so surface lifecycle events can be forwarded to the application; the constructor also
     * uses it to load every sheet.
     */
    private DwellerAndroidApplication application;

    /**
     * Tile arrays are row-major: a 96-pixel-wide sheet of 24-pixel tiles has 4 columns, so the
     * tile in row 1, column 2 is index 1*4+2 = 6.
     */
    Bitmap[] monsterTiles;
    Bitmap[] itemTiles;
    Bitmap[] worldTiles;
    Bitmap[] bitmaskTiles;

    /**
     * Whole sheets, not split into tiles.
     */
    Bitmap maskAlphaBitmap;
    Bitmap cursorsBitmap;
    Bitmap iconsBitmap;
    Bitmap statusIconsBitmap;
    Bitmap effectsBitmap;

    public DwellerAndroidCanvas(DwellerAndroidApplication application, AssetManager assetManager) {
        super(application, assetManager);
        this.application = application;
        application.log("DwellerAndroidCanvas()");

        // These assignments overwrite the process-wide Fonts slots, so whichever code assigns them
        // last decides the fonts every renderer uses.
        Fonts.smallFont = new ZendarixAndroidFont(12);
        Fonts.mediumFont = new ZendarixAndroidFont(16);
        Fonts.largeFont = new ZendarixAndroidFont(20);
        Fonts.hugeFont = new ZendarixAndroidFont(24);

        // Tile sizes here match the base sizes the getters below scale: 24 for sprites, map tiles
        // and masks, and 16 for items.
        monsterTiles = splitBitmap(application.loadBitmap("monsters.png"), 24, 24);
        itemTiles = splitBitmap(application.loadBitmap("items.png"), 16, 16);
        worldTiles = splitBitmap(application.loadBitmap("world.png"), 24, 24);
        bitmaskTiles = splitBitmap(application.loadBitmap("bitmask.png"), 24, 24);

        maskAlphaBitmap = application.loadBitmap("maskalpha.png");
        cursorsBitmap = application.loadBitmap("cursors.png");
        iconsBitmap = application.loadBitmap("icons.png");
        statusIconsBitmap = application.loadBitmap("statusicons.png");
        effectsBitmap = application.loadBitmap("effects.png");
    }

    /**
     * Copies each whole tile of the sheet into its own bitmap, left to right and then top to
     * bottom. The counts use integer division, so a partial strip at the right or bottom edge is
     * dropped. For example, a 100-pixel-wide sheet gives 4 columns of 24 and ignores 4 pixels, and
     * a sheet smaller than one tile yields an empty array.
     */
    private Bitmap[] splitBitmap(Bitmap bitmap, int tileWidth, int tileHeight) {

        // Reused for every tile; only their coordinates change on each pass.
        Rect src = new Rect();
        Rect dst = new Rect();
        Paint blitPaint = new Paint();
        // Filtering is off so each tile's pixels are copied exactly, with no smoothing from
        // neighbouring pixels.
        blitPaint.setFilterBitmap(false);

        int xCount = bitmap.getWidth() / tileWidth;
        int yCount = bitmap.getHeight() / tileHeight;
        Bitmap[] bitmapArray = new Bitmap[xCount * yCount];
        for (int y = 0; y < yCount; y++) {
            for(int x = 0; x < xCount; x++) {

                Bitmap tile = Bitmap.createBitmap(tileWidth, tileHeight, bitmapConfig);
                Canvas c = new Canvas(tile);
                bitmapArray[(y * xCount) + x] = tile;

                // Draw the current tile to the canvas.
                int src_x = x * tileWidth;
                // The source rectangle steps across the sheet by whole tiles: column 2 of 24-pixel
                // tiles starts at x = 48.
                int src_y = y * tileHeight;
                src.left = src_x;
                src.top = src_y;
                src.right = src_x + tileWidth;
                src.bottom = src_y + tileHeight;

                // The destination always covers the whole new tile bitmap, so each copy is
                // one-to-one in size.
                dst.left = 0;
                dst.top = 0;
                dst.right = tileWidth;
                dst.bottom = tileHeight;

                c.drawBitmap(bitmap, src, dst, blitPaint);
            }
        }
        return bitmapArray;
    }

    // GameCanvas methods

    @Override
    public final int getMapTileWidth() {
        // The base of 24 pixels is multiplied by the fixed-point display scale, so a scale
        // representing 2 gives 48; the other getters follow the same pattern with their own base
        // sizes.
        return FPMath.mulFpInt(getDisplayScale(), 24);
    }
    
    @Override
    public final int getMapTileHeight() {
        return FPMath.mulFpInt(getDisplayScale(), 24);
    }
    
    @Override
    public final int getCursorSize() {
        return FPMath.mulFpInt(getDisplayScale(), 24);
    }
    
    @Override
    public final ZendarixAndroidGraphics createGraphics(Canvas canvas) {
        return new CanvasGraphics(this, canvas);
    }
    
    @Override
    public final int getSpriteSize() {
        return FPMath.mulFpInt(getDisplayScale(), 24);
    }
    
    @Override
    public final int getSmallIconSize() {
        return FPMath.mulFpInt(getDisplayScale(), 12);
    }
    
    @Override
    public final int getStatusIconSize() {
        return FPMath.mulFpInt(getDisplayScale(), 12);
    }
    
    @Override
    public final int getItemWidth() {
        return FPMath.mulFpInt(getDisplayScale(), 16);
    }
    
    @Override
    public final int getItemHeight() {
        return FPMath.mulFpInt(getDisplayScale(), 16);
    }
    
    @Override
    public final int getEffectSize() {
        return FPMath.mulFpInt(getDisplayScale(), 24);
    }
    
    @Override
    public final int getMaskSize() {
        return FPMath.mulFpInt(getDisplayScale(), 24);
    }
    
    @Override
    public final boolean supportsScaling() {
        return true;
    }

    /**
     * The drag threshold grows with the scale like the tile sizes: 30 pixels at scale 1 and 60 at
     * scale 2.
     */
    @Override
    public final int getDragThreshold() {
        return FPMath.mulFpInt(getDisplayScale(), 30);
    }
    
    @Override
    public final void reset() {
        
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // The superclass handles the new surface first, and only then is the application told the
        // canvas is ready.
        super.surfaceCreated(holder);
        application.onCanvasReady();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // Losing the surface sends the application back to its menu.
        application.showMenu();
    }

    @Override
    protected final void updateSize() {
        super.updateSize();
    }
}
