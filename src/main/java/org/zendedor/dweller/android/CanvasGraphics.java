/*
 * Draws the game's dots, tiles, images and text onto an Android Canvas for a DwellerAndroidCanvas.
 * Dots are filled rectangles drawn with a shared black fill paint, sized by the canvas display
 * scale and the caller's scale. Most other calls either cut a tile from one of the canvas's sprite
 * sheets through the inherited drawImageTile, or draw a whole bitmap picked by index from one of
 * its per-tile arrays through drawImage. Text gets a one-pixel shadow.
 */
package org.zendedor.dweller.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import com.zendarix.android.application.ZendarixAndroidFont;
import com.zendarix.android.application.ZendarixAndroidGraphics;
import com.zendarix.application.ZendarixFont;
import com.zendarix.ui.Color;

import fpmath.FPMath;

import org.zendedor.dweller.ui.DwellerGraphics;

public final class CanvasGraphics extends ZendarixAndroidGraphics implements DwellerGraphics {
    /**
     * Set to black fill in the constructor and used only by drawDot, so every dot is a solid black
     * square.
     */
    private Paint paint = new Paint();
    private DwellerAndroidCanvas source;

    public CanvasGraphics(DwellerAndroidCanvas canvas, Canvas drawingCanvas) {
        super(canvas, drawingCanvas);
        this.source = canvas;
        
        paint.setColor(Color.BLACK.argb);
        paint.setStyle(Paint.Style.FILL);
    }
    
    @Override
    public final void drawDot(int x, int y, int scale) {
        // getDisplayScale and scale are both fixed point, so each is divided by
        // FPMath.ONEPOINTZERO. For example, a display scale of 1.0 with scale 2.0 gives 2.0 and
        // a 48 pixel square.
        float dScale = (float) source.getDisplayScale() / FPMath.ONEPOINTZERO * scale
                / FPMath.ONEPOINTZERO;
        // square side is 24 pixels at a display scale of 1.0
        int size = (int) (dScale * 24.0F);
        // x and y are the top-left corner, so the right and bottom edges are the origin plus the
        // side length.
        int lx = x + size;
        int ly = size + y;
        drawingCanvas.drawRect(x, y, lx, ly, paint);
    }

    @Override
    public final void drawBox(int x, int y, int z, int scale, int alpha) {
        Bitmap maskAlphaBitmap = source.maskAlphaBitmap;
        // Always draws tile 0 of the mask sheet as a 24 by 24 tile, whatever the position and
        // scale.
        drawImageTile(maskAlphaBitmap, 0, x, y, z, 24, 24, 0, scale, alpha);
    }

    @Override
    public final void drawShadedBox(int tile, int x, int y, int z, int scale, int alpha) {
        Bitmap cursorsBitmap = source.cursorsBitmap;
        drawImageTile(cursorsBitmap, tile, x, y, z, 24, 24, 0, scale, alpha);
    }

    @Override
    public final void drawText(String text, int color, int x, int y, int z, ZendarixFont font, int alpha) {
        ZendarixAndroidFont bFont = (ZendarixAndroidFont)font;
        // The font's own TextPaint is reused, and its colour is changed below. After a call it
        // keeps the last colour set, which is the main text colour with alpha applied.
        TextPaint textPaint = bFont.getTextPaint();
        
        // Canvas.drawText takes the baseline as y, so the font's offset moves the caller's y down
        // to it.
        y += font.getBaselineOffset();
        
        // shaded text
        textPaint.setColor(Color.applyAlpha(alpha, 267386880));
        drawingCanvas.drawText(text, x + 1, y + 1, textPaint);

        textPaint.setColor(Color.applyAlpha(alpha, color));
        drawingCanvas.drawText(text, x, y, textPaint);
    }

    @Override
    public final void drawFrame(int tile, int x, int y, int z, int scale, int alpha) {
        // Picks a whole bitmap by tile index. An index outside the bitmaskTiles array throws
        // ArrayIndexOutOfBoundsException. The same holds for the world, monster and item arrays
        // below.
        drawImage(source.bitmaskTiles[tile], x, y, z, scale, alpha);
    }

    @Override
    public final void fillRect2(int tile, int x, int y, int z, int scale, int alpha) {
        drawImage(source.worldTiles[tile], x, y, z, scale, alpha);
    }

    @Override
    public final void fillCircle(int tile, int x, int y, int z, int alpha, int scale) {
        Bitmap iconsBitmap = source.iconsBitmap;
        drawImageTile(iconsBitmap, tile, x, y, z, 24, 24, 0, scale, alpha);
    }

    @Override
    public final void drawTile(int tile, int x, int y, int z, int alpha, int scale) {
        Bitmap statusIconsBitmap = source.statusIconsBitmap;
        // Status icons use 12 by 12 tiles, half the 24 by 24 size of the other sheets.
        drawImageTile(statusIconsBitmap, tile, x, y, z, 12, 12, 0, scale, alpha);
    }

    @Override
    public final void fillTile(int tile, int x, int y, int z, int scale, int alpha) {
        drawImage(source.monsterTiles[tile], x, y, z, scale, alpha);
    }

    @Override
    public final void drawSprite(int tile, int x, int y, int z, int scale, int alpha) {
        
        drawImage(source.itemTiles[tile], x, y, z, scale, alpha);
    }

    @Override
    public final void drawOutline(int tile, int x, int y, int z, int alpha, int scale) {
        Bitmap effectsBitmap = source.effectsBitmap;
        drawImageTile(effectsBitmap, tile, x, y, z, 24, 24, 0, scale, alpha);
    }

}
