package com.badlogic.androidgames.framework;

/**
 * A game: its input, graphics and audio, and the screen that is shown.
 */
public interface Game {

    Input getInput();

    Graphics getGraphics();

    Audio getAudio();

    Screen getCurrentScreen();

    /**
     * Makes the screen shown when the game starts.
     */
    Screen getStartScreen();
}
