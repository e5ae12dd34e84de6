package com.badlogic.androidgames.framework;

import java.util.List;

public interface Input {

    class KeyEvent {
        public static final int KEY_DOWN = 0;
        public static final int KEY_UP = 1;

        public int type;
        public int keyCode;
        public char keyChar;
    }

    /**
     * A touch, with x and y in frame-buffer pixels.
     */
    class TouchEvent {
        public static final int TOUCH_DOWN = 0;
        public static final int TOUCH_UP = 1;
        public static final int TOUCH_DRAGGED = 2;

        public int type;
        public int x, y;
    }

    /**
     * Returns the touch events received since the last call.
     */
    List<TouchEvent> getTouchEvents();

    /**
     * Returns the key events received since the last call.
     */
    List<KeyEvent> getKeyEvents();
}
