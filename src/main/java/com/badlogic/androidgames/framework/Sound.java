package com.badlogic.androidgames.framework;

/**
 * A short sound effect.
 */
public interface Sound {

    /**
     * @param volume from 0 to 1
     */
    void play(float volume);

    void dispose();
}
