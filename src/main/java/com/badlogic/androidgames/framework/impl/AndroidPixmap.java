/*
 * Wraps a decoded bitmap for AndroidGraphics to draw; dispose recycles it, so the pixmap must not
 * be drawn afterwards.
 */
package com.badlogic.androidgames.framework.impl;

import android.graphics.Bitmap;

import com.badlogic.androidgames.framework.Pixmap;

public class AndroidPixmap implements Pixmap {
    public final Bitmap bitmap;

    public AndroidPixmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void dispose() {
        bitmap.recycle();
    }
}
