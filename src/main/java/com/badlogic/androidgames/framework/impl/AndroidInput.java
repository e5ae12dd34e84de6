package com.badlogic.androidgames.framework.impl;

import android.view.View;

import com.badlogic.androidgames.framework.Input;

import java.util.List;

/**
 * Input from the touches and keys of a view.
 */
public class AndroidInput implements Input {
    private final TouchHandler touchHandler;
    private final KeyboardHandler keyboardHandler;

    public AndroidInput(View view) {
        touchHandler = new SingleTouchHandler(view);
        keyboardHandler = new KeyboardHandler(view);
    }

    /**
     * Sets the factors that turn view pixels into frame-buffer pixels.
     */
    public void setScale(float scaleX, float scaleY) {
        touchHandler.setScale(scaleX, scaleY);
    }

    @Override
    public List<TouchEvent> getTouchEvents() {
        return touchHandler.getTouchEvents();
    }

    @Override
    public List<KeyEvent> getKeyEvents() {
        return keyboardHandler.getKeyEvents();
    }
}
