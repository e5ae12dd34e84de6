package com.badlogic.androidgames.framework;

/**
 * Loads music and sounds from asset files.
 */
public interface Audio {

    Music newMusic(String fileName);

    Sound newSound(String fileName);
}
