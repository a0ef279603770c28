/*
 * Carries out each DwellerGraphics draw call by drawing one tile from a texture region held by
 * DwellerAndroidGLCanvas. Each method passes that sheet's tile size of 24, 16 or 12 pixels to
 * drawImageTile. Method names do not say which sheet is used, so the call body is the reference.
 * Regions are read at call time, so drawing before loadAssets has set them passes null regions.
 */
package org.zendedor.dweller.android;

import android.graphics.Paint;

import com.zendarix.android.application.ZendarixAndroidGLGraphics;
import com.zendarix.application.ZendarixFont;
import com.zendarix.ui.Color;

import org.zendedor.dweller.ui.DwellerGraphics;

public final class DwellerAndroidGLGraphics extends ZendarixAndroidGLGraphics implements DwellerGraphics {

    /**
     * Source of the texture regions that each draw call reads.
     */
    private DwellerAndroidGLCanvas canvas;
    private Paint paint = new Paint();
    
    public DwellerAndroidGLGraphics(DwellerAndroidGLCanvas canvas) {
        super(canvas);
        this.canvas = canvas;
        paint.setColor(Color.BLACK.argb);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void drawDot(int x, int y, int scale) {
        canvas.getDisplayScale();
    }

    @Override
    public final void drawBox(int x, int y, int z, int scale, int alpha) {
        // A box always draws tile 0 of the mask region.
        drawImageTile(canvas.maskAlphaRegion, 0, x, y, z, 24, 24, 1, scale, alpha);
    }

    @Override
    public final void drawShadedBox(int tile, int x, int y, int z, int scale, int alpha) {
        // The tile index selects a 24-pixel cell of the cursors region.
        drawImageTile(canvas.cursorRegion, tile, x, y, z, 24, 24, 1, scale, alpha);
    }

    @Override
    public final void drawText(String text, int color, int x, int y, int z, ZendarixFont font, int alpha) {
        drawString(text, color, x, y, z, font, alpha);
    }

    @Override
    public final void drawFrame(int tile, int x, int y, int z, int scale, int alpha) {
        drawImageTile(canvas.bitmaskRegion, tile, x, y, z, 24, 24, 1, scale, alpha);
    }

    @Override
    public final void fillRect2(int tile, int x, int y, int z, int scale, int alpha) {
        drawImageTile(canvas.worldRegion, tile, x, y, z, 24, 24, 1, scale, alpha);
    }

    @Override
    public final void fillCircle(int tile, int x, int y, int z, int alpha, int scale) {
        // Parameters arrive alpha before scale but are passed to drawImageTile as scale then
        // alpha, as in the other methods; drawTile and drawOutline do the same.
        drawImageTile(canvas.iconRegion, tile, x, y, z, 24, 24, 1, scale, alpha);
    }

    @Override
    public final void drawTile(int tile, int x, int y, int z, int alpha, int scale) {
        // Status icons are 12-pixel tiles, matching getStatusIconSize.
        drawImageTile(canvas.statusIconRegion, tile, x, y, z, 12, 12, 1, scale, alpha);
    }

    @Override
    public final void fillTile(int tile, int x, int y, int z, int scale, int alpha) {
        drawImageTile(canvas.monsterRegion, tile, x, y, z, 24, 24, 1, scale, alpha);
    }

    @Override
    public final void drawSprite(int tile, int x, int y, int z, int scale, int alpha) {
        // Items use 16-pixel tiles, matching getItemWidth and getItemHeight.
        drawImageTile(canvas.itemRegion, tile, x, y, z, 16, 16, 1, scale, alpha);
    }

    @Override
    public final void drawOutline(int tile, int x, int y, int z, int alpha, int scale) {
        drawImageTile(canvas.effectRegion, tile, x, y, z, 24, 24, 1, scale, alpha);
    }
}
