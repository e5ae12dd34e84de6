/*
 * Turns a view's MotionEvents into TouchEvents in frame-buffer pixels, queued on the UI thread and
 * taken by getTouchEvents on the render thread. Every method is synchronized on the handler, so
 * the queue, scale and touch state change together. It keeps one touch state: isTouched and the
 * coordinates of whichever pointer acted last.
 */
package com.badlogic.androidgames.framework.impl;

import android.view.MotionEvent;
import android.view.View;

import com.badlogic.androidgames.framework.Input.TouchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch handler that keeps the state of one touch, pointer 0. Every finger that goes down or up
 * still gives a touch event. Touches come on the UI thread and are read on the render thread.
 */
public class SingleTouchHandler implements TouchHandler {
    private boolean isTouched;
    private int touchX;
    private int touchY;
    private float scaleX = 1;
    private float scaleY = 1;
    private List<TouchEvent> touchEvents = new ArrayList<>();

    public SingleTouchHandler(View view) {
        view.setOnTouchListener(this);
    }

    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        TouchEvent touchEvent = new TouchEvent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                touchEvent.type = TouchEvent.TOUCH_DOWN;
                isTouched = true;
                break;
            case MotionEvent.ACTION_MOVE:
                touchEvent.type = TouchEvent.TOUCH_DRAGGED;
                break;
            // A second finger lifting reports TOUCH_UP but leaves isTouched set; only ACTION_UP or
            // ACTION_CANCEL means no finger is down.
            case MotionEvent.ACTION_POINTER_UP:
                touchEvent.type = TouchEvent.TOUCH_UP;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchEvent.type = TouchEvent.TOUCH_UP;
                isTouched = false;
                break;
            // Other actions add no event but are still consumed; returning true keeps the
            // gesture's later events coming here.
            default:
                return true;
        }
        // For ACTION_MOVE the index is 0, so drags report only the first pointer. With scale 2 and
        // 0.5, a touch at (10, 40) becomes (20, 20).
        int index = event.getActionIndex();
        touchEvent.x = touchX = (int) (event.getX(index) * scaleX);
        touchEvent.y = touchY = (int) (event.getY(index) * scaleY);
        touchEvents.add(touchEvent);
        return true;
    }

    @Override
    public synchronized void setScale(float scaleWidth, float scaleHeight) {
        scaleX = scaleWidth;
        scaleY = scaleHeight;
    }

    @Override
    public synchronized boolean isTouchDown(int pointer) {
        return pointer == 0 && isTouched;
    }

    @Override
    public synchronized int getTouchX(int pointer) {
        // Ignores pointer and returns the last recorded position, even after the touch is up.
        return touchX;
    }

    @Override
    public synchronized int getTouchY(int pointer) {
        return touchY;
    }

    @Override
    public synchronized List<TouchEvent> getTouchEvents() {
        // Swaps in a new list instead of clearing, so the caller keeps the returned events while
        // new ones go to the new list.
        List<TouchEvent> events = touchEvents;
        touchEvents = new ArrayList<>();
        return events;
    }
}
