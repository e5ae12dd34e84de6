// Stand-in for the media info that a device reads from a sound file: Robolectric's MediaPlayer
// prepares only a data source whose duration it has been told. This application, which
// robolectric.properties names for the start and the tests, tells it one for every source.
package jp.co.garnorex.banbanapp.host;

import android.app.Application;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class HostApplication extends Application {
    /** How long every sound plays, in milliseconds. */
    public static final int MEDIA_DURATION_MS = 2000;

    @Override
    public void onCreate() {
        super.onCreate();
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
    }
}
