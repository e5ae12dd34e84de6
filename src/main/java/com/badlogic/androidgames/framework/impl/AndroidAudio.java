package com.badlogic.androidgames.framework.impl;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;

import com.badlogic.androidgames.framework.Audio;
import com.badlogic.androidgames.framework.Music;
import com.badlogic.androidgames.framework.Sound;

import java.io.IOException;

/**
 * Loads music and sounds from the assets of the given context. Sounds share one SoundPool, which
 * release frees; the next newSound makes a new one.
 */
public class AndroidAudio implements Audio {
    private final AssetManager assets;
    private SoundPool soundPool;

    public AndroidAudio(Context context) {
        assets = context.getAssets();
    }

    @Override
    public Music newMusic(String fileName) {
        try (AssetFileDescriptor afd = assets.openFd(fileName)) {
            return new AndroidMusic(afd);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load music '" + fileName + "'", e);
        }
    }

    @Override
    public Sound newSound(String fileName) {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(20).build();
        }
        try (AssetFileDescriptor afd = assets.openFd(fileName)) {
            return new AndroidSound(soundPool, soundPool.load(afd, 1));
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
        }
    }

    /**
     * Frees the SoundPool of the sounds made so far.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
