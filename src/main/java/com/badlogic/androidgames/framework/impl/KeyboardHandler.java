package com.badlogic.androidgames.framework.impl;

import android.view.View;

import com.badlogic.androidgames.framework.Input;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the key events of a view, which it makes focusable. Keys come on the UI thread and are
 * read on the render thread.
 */
public class KeyboardHandler implements View.OnKeyListener {
    private List<Input.KeyEvent> keyEvents = new ArrayList<>();

    public KeyboardHandler(View view) {
        view.setOnKeyListener(this);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Records the key and returns false, so the activity still gets it (the back key finishes it).
     */
    @Override
    public synchronized boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
        Input.KeyEvent keyEvent = new Input.KeyEvent();
        keyEvent.type = event.getAction() == android.view.KeyEvent.ACTION_DOWN
                ? Input.KeyEvent.KEY_DOWN : Input.KeyEvent.KEY_UP;
        keyEvent.keyCode = keyCode;
        keyEvent.keyChar = (char) event.getUnicodeChar();
        keyEvents.add(keyEvent);
        return false;
    }

    public synchronized List<Input.KeyEvent> getKeyEvents() {
        List<Input.KeyEvent> events = keyEvents;
        keyEvents = new ArrayList<>();
        return events;
    }
}
