package org.zendedor.dweller.ui;

import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixGraphics;

/**
 * Argument order differs between methods. drawSprite, drawTile and fillTile take the tile before
 * the color, while the others take the color first.
 */
public interface DwellerGraphics extends ZendarixGraphics {

    void drawBox(int x, int y, int width, int height, int color);

    void drawDot(int x, int y, int color);

    void drawFrame(int x, int y, int width, int height, int color, int tile);

    void drawSprite(int x, int y, int width, int height, int tile, int color);

    void drawText(String value, int x, int y, int width, int height, ZendarixFont font, int align);

    void drawTile(int x, int y, int width, int height, int tile, int color);

    void fillCircle(int x, int y, int width, int height, int color, int tile);

    void fillRect2(int x, int y, int width, int height, int color, int alpha);

    void fillTile(int x, int y, int width, int height, int tile, int color);

    void drawOutline(int x, int y, int width, int height, int color, int tile);

    void drawShadedBox(int x, int y, int width, int height, int color, int tile);
}
