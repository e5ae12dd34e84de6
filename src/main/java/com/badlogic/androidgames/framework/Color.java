package com.badlogic.androidgames.framework;

public class Color {

    /**
     * Returns the ARGB int that Graphics takes. Each component is from 0 to 255.
     */
    public static int convert(int r, int g, int b, int a) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
