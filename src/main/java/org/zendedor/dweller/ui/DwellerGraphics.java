package org.zendedor.dweller.ui;

import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixGraphics;

/**
 * Argument order differs between methods. fillCircle, drawTile and drawOutline take alpha before
 * scale; the other tile methods take scale before alpha.
 */
public interface DwellerGraphics extends ZendarixGraphics {

    void drawBox(int x, int y, int z, int scale, int alpha);

    void drawDot(int x, int y, int scale);

    void drawFrame(int tile, int x, int y, int z, int scale, int alpha);

    void drawSprite(int tile, int x, int y, int z, int scale, int alpha);

    void drawText(String text, int color, int x, int y, int z, ZendarixFont font, int alpha);

    void drawTile(int tile, int x, int y, int z, int alpha, int scale);

    void fillCircle(int tile, int x, int y, int z, int alpha, int scale);

    void fillRect2(int tile, int x, int y, int z, int scale, int alpha);

    void fillTile(int tile, int x, int y, int z, int scale, int alpha);

    void drawOutline(int tile, int x, int y, int z, int alpha, int scale);

    void drawShadedBox(int tile, int x, int y, int z, int scale, int alpha);
}
