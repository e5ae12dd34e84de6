/*
 * Plays and pauses three looping MP3 assets on request. Callers use the static start and stop
 * helpers, which send an Intent whose action picks the track and whose extra says on or off.
 * onHandleIntent runs these one at a time on the IntentService worker thread and passes each to a
 * handler for its track, which creates the track's AndroidMusic on first use and then starts or
 * pauses it. The players live in static fields, so they outlive each service instance and keep
 * their state between requests. A stop-all action pauses whichever of them are playing.
 */
package jp.co.garnorex.banbanapp;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;

import com.badlogic.androidgames.framework.impl.AndroidMusic;

import java.io.IOException;

/**
 * An {@link IntentService} subclass that plays and pauses the looping
 * background sounds on a separate handler thread.
 */
public class MusicService extends IntentService {
    private static final String ACTION_NAISEN = "jp.co.garnorex.banbanapp.action.NAISEN";

    private static final String ACTION_BGM_1 = "jp.co.garnorex.banbanapp.action.BGM_1";
    private static final String ACTION_BGM_2 = "jp.co.garnorex.banbanapp.action.BGM_2";

    public static final String PARAM_ON = "on";
    public static final String PARAM_OFF = "off";

    private static final String EXTRA_PARAM_ON_OFF = "jp.co.garnorex.banbanapp.extra.on_off";

    private static final String ACTION_STOP_ALL_BGM = "jp.co.garnorex.banbanapp.action.STOP_ALL_BGM";

    /**
     * Null until the first request for that track opens its asset. After that the same player is
     * reused, and stop requests only pause it; nothing here disposes or clears it.
     */
    private static volatile AndroidMusic NAISEN;
    private static volatile AndroidMusic BGM_1;
    private static volatile AndroidMusic BGM_2;

    /**
     * Applied on every start in startOrStop, just before play.
     */
    private static float MUSIC_VOLUME = 0.1f;

    /**
     * Starts this service to play the naisen sound. If the service is
     * already performing a task this request will be queued.
     *
     * @see IntentService
     */
    public static void startNaisen(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(ACTION_NAISEN);
        intent.putExtra(EXTRA_PARAM_ON_OFF, PARAM_ON);
        context.startService(intent);
    }

    /**
     * Sends the same action as startNaisen but with PARAM_OFF, which pauses the player instead of
     * releasing it.
     */
    public static void stopNaisen(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(ACTION_NAISEN);
        intent.putExtra(EXTRA_PARAM_ON_OFF, PARAM_OFF);
        context.startService(intent);
    }

    public static void startBGM_1(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(ACTION_BGM_1);
        intent.putExtra(EXTRA_PARAM_ON_OFF, PARAM_ON);
        context.startService(intent);
    }

    public static void stopBGM_1(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(ACTION_BGM_1);
        intent.putExtra(EXTRA_PARAM_ON_OFF, PARAM_OFF);
        context.startService(intent);
    }

    public static void startBGM_2(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(ACTION_BGM_2);
        intent.putExtra(EXTRA_PARAM_ON_OFF, PARAM_ON);
        context.startService(intent);
    }

    public static void stopBGM_2(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(ACTION_BGM_2);
        intent.putExtra(EXTRA_PARAM_ON_OFF, PARAM_OFF);
        context.startService(intent);
    }

    /**
     * Carries no on/off extra; the handler pauses every track that has been created and is
     * playing.
     */
    public static void stopAllBGM(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(ACTION_STOP_ALL_BGM);
        context.startService(intent);
    }

    public MusicService() {
        // The name is given to the worker thread that IntentService uses for onHandleIntent.
        super("MusicService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unrecognised action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_NAISEN.equals(action)) {
                final String param = intent.getStringExtra(EXTRA_PARAM_ON_OFF);
                handleActionNaisen(param);
            } else if (ACTION_BGM_1.equals(action)) {
                final String param = intent.getStringExtra(EXTRA_PARAM_ON_OFF);
                handleActionBGM_1(param);
            } else if (ACTION_BGM_2.equals(action)) {
                final String param = intent.getStringExtra(EXTRA_PARAM_ON_OFF);
                handleActionBGM_2(param);
            } else if (ACTION_STOP_ALL_BGM.equals(action)) {
                stopAllBGM();
            }
        }
    }

    private void handleActionNaisen(String param) {
        // The asset is opened only when no player exists yet. On IOException the field stays null,
        // the request is dropped, and creation is tried again on the next request.
        if (NAISEN == null) {
            try {
                AssetFileDescriptor afd = getAssets().openFd("sound/naisen.mp3");
                NAISEN = new AndroidMusic(afd);
                NAISEN.setLooping(true);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        startOrStop(NAISEN, param);
    }

    private void handleActionBGM_1(String param) {
        // Same lazy creation as handleActionNaisen, using sound/bgm1.mp3 and the BGM_1 field.
        if (BGM_1 == null) {
            try {
                AssetFileDescriptor afd = getAssets().openFd("sound/bgm1.mp3");
                BGM_1 = new AndroidMusic(afd);
                BGM_1.setLooping(true);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        startOrStop(BGM_1, param);
    }

    private void handleActionBGM_2(String param) {
        // Same lazy creation, with sound/bgm2.mp3 and BGM_2.
        if (BGM_2 == null) {
            try {
                AssetFileDescriptor afd = getAssets().openFd("sound/bgm2.mp3");
                BGM_2 = new AndroidMusic(afd);
                BGM_2.setLooping(true);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        startOrStop(BGM_2, param);
    }

    /**
     * param must not be null, because a switch on a null String throws NullPointerException. Any
     * value other than PARAM_ON and PARAM_OFF is ignored.
     */
    private void startOrStop(AndroidMusic music, String param) {
        switch (param) {
            case PARAM_ON:
                // A second start while the track is playing changes nothing. Otherwise playback
                // restarts from position 0, so a paused track does not resume partway through.
                if (!music.isPlaying()) {
                    music.seekTo(0);
                    music.setVolume(MUSIC_VOLUME);
                    music.play();
                }
                break;
            case PARAM_OFF:
                // Pausing keeps the player and its asset open, so the next PARAM_ON can reuse
                // them.
                music.pause();
                break;
        }
    }

    /**
     * The null checks skip tracks that were never requested, and the isPlaying checks skip tracks
     * already paused.
     */
    private void stopAllBGM() {
        if (NAISEN != null && NAISEN.isPlaying()) {
            NAISEN.pause();
        }
        if (BGM_1 != null && BGM_1.isPlaying()) {
            BGM_1.pause();
        }
        if (BGM_2 != null && BGM_2.isPlaying()) {
            BGM_2.pause();
        }
    }
}
