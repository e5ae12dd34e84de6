package com.badlogic.androidgames.framework;

/**
 * An image loaded through Graphics.newPixmap.
 */
public interface Pixmap {

    void dispose();
}
