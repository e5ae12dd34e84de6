/*
 * Abstract 2D drawing surface: it loads pixmaps from files in a chosen pixel format and draws
 * pixels, lines, rectangles, sized text and pixmaps onto an area whose size getWidth and getHeight
 * report.
 */
package com.badlogic.androidgames.framework;

public interface Graphics {

    enum PixmapFormat {
        ARGB8888,
        ARGB4444,
        RGB565
    }

    Pixmap newPixmap(String fileName, PixmapFormat format);

    void clear(int color);

    void drawPixel(int x, int y, int color);

    void drawLine(int x, int y, int x2, int y2, int color);

    void drawRect(int x, int y, int width, int height, int color);

    /**
     * Copies only the srcWidth by srcHeight region of the pixmap that starts at srcX, srcY, and
     * places it at x, y.
     */
    void drawPixmap(Pixmap pixmap, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight);

    void drawPixmap(Pixmap pixmap, int x, int y);

    void drawPixmap(Pixmap pixmap, int x, int y, float angle);

    void drawPixmap(Pixmap pixmap, int x, int y, float angle, int alpha);

    void drawStretchPixmap(Pixmap pixmap, int x, int y, int desWidth, int desHeight, int alpha);

    /**
     * テキストの出力 文字の大きさは pixelで指定する.
     */
    void drawText(String text, int x, int y, float textSize, int color);

    int getWidth();

    int getHeight();
}
