/*
 * Controls one music track: play, pause, stop, seek, looping, volume, state queries, and dispose
 * to release it.
 */
package com.badlogic.androidgames.framework;

public interface Music {

    void play();

    void stop();

    void pause();

    void seekTo(int sec);

    boolean isPlaying();

    boolean isStopped();

    boolean isLooping();

    void setLooping(boolean looping);

    void setVolume(float volume);

    void dispose();
}
