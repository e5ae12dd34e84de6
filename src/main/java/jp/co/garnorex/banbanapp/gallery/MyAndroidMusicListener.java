/*
 * Callback that MyAndroidMusic calls after its player reports that playback has completed.
 */
package jp.co.garnorex.banbanapp.gallery;

public interface MyAndroidMusicListener {
    public void onCompletion();
}
