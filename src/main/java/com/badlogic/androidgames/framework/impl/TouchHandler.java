/*
 * A View touch listener that also reports touch state and position for each pointer and a list of
 * touch events, and takes width and height scale factors.
 */
package com.badlogic.androidgames.framework.impl;

import android.view.View;

import com.badlogic.androidgames.framework.Input;

import java.util.List;

public interface TouchHandler extends View.OnTouchListener {
    void setScale(float scaleWidth, float scaleHeight);

    boolean isTouchDown(int pointer);

    int getTouchX(int pointer);

    int getTouchY(int pointer);

    List<Input.TouchEvent> getTouchEvents();
}
