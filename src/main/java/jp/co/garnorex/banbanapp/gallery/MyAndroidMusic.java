/*
 * Extends AndroidMusic so that, when playback completes, the base handling runs first and then the
 * listener given to the constructor is told.
 */
package jp.co.garnorex.banbanapp.gallery;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.badlogic.androidgames.framework.impl.AndroidMusic;

public class MyAndroidMusic extends AndroidMusic {

    private MyAndroidMusicListener mListener;

    public MyAndroidMusic(AssetFileDescriptor assetDescriptor, MyAndroidMusicListener listener) {
        super(assetDescriptor);
        mListener = listener;
    }

    public void onCompletion(MediaPlayer player) {
        super.onCompletion(player);
        // The listener is called with no null check, so the constructor must receive a non-null
        // one.
        mListener.onCompletion();
    }
}
