package org.zendedor.dweller.android;

import android.graphics.Paint;

import com.zendarix.android.application.ZendarixAndroidGLGraphics;
import com.zendarix.application.ZendarixFont;
import com.zendarix.ui.Color;

import org.zendedor.dweller.ui.DwellerGraphics;

/**
 * Maps DwellerGraphics calls onto tiles of the named map-atlas regions, where the tile number
 * selects a cell within the region. Cells are 24x24, except items at 16 and status icons at 12,
 * which match the canvas size getters.
 */
public final class DwellerAndroidGLGraphics extends ZendarixAndroidGLGraphics implements DwellerGraphics {

    private DwellerAndroidGLCanvas canvas;
    private Paint paint = new Paint();
    
    public DwellerAndroidGLGraphics(DwellerAndroidGLCanvas canvas) {
        super(canvas);
        this.canvas = canvas;
        // The shared paint starts as a solid black fill.
        paint.setColor(Color.BLACK.argb);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void drawDot(int x, int y, int color) {
        canvas.getDisplayScale();
    }

    @Override
    public final void drawBox(int x, int y, int anchor, int colour, int layer) {
        // A box always draws tile 0 of the mask region, tinted by the colour.
        drawImageTile(canvas.maskAlphaRegion, 0, x, y, anchor, 24, 24, 1, colour, layer);
    }

    @Override
    public final void drawShadedBox(int tile, int x, int y, int anchor, int colour, int layer) {
        drawImageTile(canvas.cursorRegion, tile, x, y, anchor, 24, 24, 1, colour, layer);
    }

    @Override
    public final void drawText(String msg, int x, int y, int width, int anchor, ZendarixFont font, int colour) {
        drawString(msg, x, y, width, anchor, font, colour);
    }

    @Override
    public final void drawFrame(int tile, int x, int y, int anchor, int colour, int layer) {
        drawImageTile(canvas.bitmaskRegion, tile, x, y, anchor, 24, 24, 1, colour, layer);
    }

    @Override
    public final void fillRect2(int tile, int x, int y, int anchor, int colour, int layer) {
        drawImageTile(canvas.worldRegion, tile, x, y, anchor, 24, 24, 1, colour, layer);
    }

    @Override
    public final void fillCircle(int tile, int x, int y, int anchor, int colour, int layer) {
        drawImageTile(canvas.iconRegion, tile, x, y, anchor, 24, 24, 1, layer, colour);
    }

    @Override
    public final void drawTile(int tile, int x, int y, int anchor, int colour, int layer) {
        // Status icon cells are 12x12, matching getStatusIconSize.
        drawImageTile(canvas.statusIconRegion, tile, x, y, anchor, 12, 12, 1, layer, colour);
    }

    @Override
    public final void fillTile(int tile, int x, int y, int anchor, int colour, int layer) {
        drawImageTile(canvas.monsterRegion, tile, x, y, anchor, 24, 24, 1, colour, layer);
    }

    @Override
    public final void drawSprite(int tile, int x, int y, int anchor, int colour, int layer) {
        // Item cells are 16x16, so tile indices here count in 16-pixel steps.
        drawImageTile(canvas.itemRegion, tile, x, y, anchor, 16, 16, 1, colour, layer);
    }

    @Override
    public final void drawOutline(int tile, int x, int y, int anchor, int colour, int layer) {
        drawImageTile(canvas.effectRegion, tile, x, y, anchor, 24, 24, 1, layer, colour);
    }
}
