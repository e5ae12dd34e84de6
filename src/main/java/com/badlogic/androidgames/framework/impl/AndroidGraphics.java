/*
 * Draws through one Canvas onto the frame buffer bitmap it is given, and loads pixmaps from assets
 * as AndroidPixmap. One Paint and two Rects are reused by every call, so alpha and typeface set on
 * the paint by one call remain for the next. The draw methods cast the Pixmap to AndroidPixmap, so
 * a Pixmap of any other class throws ClassCastException.
 */
package com.badlogic.androidgames.framework.impl;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * Graphics that draws on the frame buffer bitmap. Pixmaps are loaded from the assets.
 */
public class AndroidGraphics implements Graphics {
    private final AssetManager assets;
    private final Bitmap frameBuffer;
    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();

    public AndroidGraphics(AssetManager assets, Bitmap frameBuffer) {
        this.assets = assets;
        this.frameBuffer = frameBuffer;
        canvas = new Canvas(frameBuffer);
    }

    @Override
    public Pixmap newPixmap(String fileName, PixmapFormat format) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The chosen config is only a preference passed to BitmapFactory, which may decode to
        // another config.
        options.inPreferredConfig = switch (format) {
            case RGB565 -> Bitmap.Config.RGB_565;
            case ARGB4444 -> Bitmap.Config.ARGB_4444;
            case ARGB8888 -> Bitmap.Config.ARGB_8888;
        };
        try (InputStream in = assets.open(fileName)) {
            return new AndroidPixmap(BitmapFactory.decodeStream(in, null, options));
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load pixmap '" + fileName + "'", e);
        }
    }

    @Override
    public void clear(int color) {
        // eraseColor overwrites every pixel with the colour, alpha included, rather than blending
        // over what is there.
        frameBuffer.eraseColor(color);
    }

    /**
     * Makes the whole frame buffer transparent.
     */
    public void clearFrameBuffer() {
        // 0 has all four ARGB components zero, the same value as Color.convert(0, 0, 0, 0).
        frameBuffer.eraseColor(0);
    }

    @Override
    public void drawPixel(int x, int y, int color) {
        paint.setColor(color);
        canvas.drawPoint(x, y, paint);
    }

    @Override
    public void drawLine(int x, int y, int x2, int y2, int color) {
        paint.setColor(color);
        canvas.drawLine(x, y, x2, y2, paint);
    }

    @Override
    public void drawRect(int x, int y, int width, int height, int color) {
        paint.setColor(color);
        // Width and height become the right and bottom edges: x 10 with width 5 spans 10 to 15.
        // The paint keeps its default fill style, so the rectangle is filled.
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    @Override
    public void drawPixmap(Pixmap pixmap, int x, int y, int srcX, int srcY, int srcWidth,
            int srcHeight) {
        srcRect.set(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
        // The destination has the source's size, so the region is copied unscaled: srcX 32 with
        // srcWidth 16 copies columns 32 to 48 to x through x + 16.
        dstRect.set(x, y, x + srcWidth, y + srcHeight);
        canvas.drawBitmap(((AndroidPixmap) pixmap).bitmap, srcRect, dstRect, null);
    }

    @Override
    public void drawPixmap(Pixmap pixmap, int x, int y) {
        canvas.drawBitmap(((AndroidPixmap) pixmap).bitmap, x, y, null);
    }

    /**
     * Draws the pixmap rotated by angle degrees around its centre.
     */
    @Override
    public void drawPixmap(Pixmap pixmap, int x, int y, float angle) {
        drawPixmap(pixmap, x, y, angle, 255);
    }

    /**
     * Draws the pixmap rotated by angle degrees around its centre, with alpha from 0 to 255.
     */
    @Override
    public void drawPixmap(Pixmap pixmap, int x, int y, float angle, int alpha) {
        Bitmap bitmap = ((AndroidPixmap) pixmap).bitmap;
        // The alpha stays on the shared paint; setColor in the other draw methods replaces it,
        // since the colour carries its own alpha.
        paint.setAlpha(alpha);
        canvas.save();
        // The pivot is the bitmap's centre in frame-buffer pixels: a 64 x 32 bitmap at (100, 50)
        // turns about (132, 66). Save and restore keep the rotation from affecting later draws.
        canvas.rotate(angle, x + bitmap.getWidth() / 2f, y + bitmap.getHeight() / 2f);
        canvas.drawBitmap(bitmap, x, y, paint);
        canvas.restore();
    }

    @Override
    public void drawStretchPixmap(Pixmap pixmap, int x, int y, int desWidth, int desHeight,
            int alpha) {
        // A null source rect takes the whole bitmap, scaled to fill desWidth by desHeight.
        dstRect.set(x, y, x + desWidth, y + desHeight);
        paint.setAlpha(alpha);
        canvas.drawBitmap(((AndroidPixmap) pixmap).bitmap, null, dstRect, paint);
    }

    /**
     * Draws text with its baseline at y, textSize pixels high, in the typeface set by
     * setTypeface.
     */
    @Override
    public void drawText(String text, int x, int y, float textSize, int color) {
        paint.setColor(color);
        paint.setTextSize(textSize);
        canvas.drawText(text, x, y, paint);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /**
     * Returns the canvas over the frame buffer, for drawing that Graphics does not offer.
     */
    public Canvas getMyCanvas() {
        // A caller that changes this canvas's matrix or clip without restoring it changes every
        // later draw.
        return canvas;
    }

    @Override
    public int getWidth() {
        // Frame-buffer size, not view size; in AndroidGame this is 496 x 882.
        return frameBuffer.getWidth();
    }

    @Override
    public int getHeight() {
        return frameBuffer.getHeight();
    }
}
