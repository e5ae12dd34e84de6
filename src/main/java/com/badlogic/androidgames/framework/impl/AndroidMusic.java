package com.badlogic.androidgames.framework.impl;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.badlogic.androidgames.framework.Music;

import java.io.IOException;

/**
 * Music played by a MediaPlayer, prepared in the constructor. stop rewinds to the start, so the
 * music can be played again.
 */
public class AndroidMusic implements Music, MediaPlayer.OnCompletionListener {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean stopped;

    public AndroidMusic(AssetFileDescriptor assetDescriptor) {
        try {
            mediaPlayer.setDataSource(assetDescriptor.getFileDescriptor(),
                    assetDescriptor.getStartOffset(), assetDescriptor.getLength());
            mediaPlayer.prepare();
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load music", e);
        }
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public void play() {
        mediaPlayer.start();
        stopped = false;
    }

    @Override
    public void stop() {
        pause();
        mediaPlayer.seekTo(0);
        stopped = true;
    }

    @Override
    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int sec) {
        mediaPlayer.seekTo(sec * 1000);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * True after stop, or once the music has played to its end, until the next play.
     */
    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void dispose() {
        mediaPlayer.release();
    }

    /**
     * Called when the music has played to its end (never while looping).
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        stopped = true;
    }
}
