/*
 * Robolectric tests of the home activity: the character image and voice timing, the NAISEN service
 * requests, the interstitial ad, the config, help, share and info panels, and settings kept across
 * a restart. Time moves only by idling the main looper for fixed spans, so each assertion checks
 * what has happened after an exact amount of simulated time. Voice plays are counted from the
 * played list of the activity's SoundPool, read by reflection.
 */
package jp.co.garnorex.banbanapp;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Settings written through data before start are the ones each test expects the activity to
     * act on.
     */
    private final UserData data = new UserData(app);
    private HomeActivity home;

    @Before
    public void setUp() {
        // shownSpots is static and outlives a test, so it is emptied before each one.
        ImobileSdkAd.shownSpots.clear();
        // A running choreographer moves the clock on while the TELUs animate; paused, timers keep time.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The flag becomes EXTRA_SHOW_INTERSTITIAL_AD; setup takes the activity through create, start
     * and resume.
     */
    private ActivityController<HomeActivity> start(boolean interstitial) {
        Intent intent = new Intent(app, HomeActivity.class).putExtra(HomeActivity.EXTRA_SHOW_INTERSTITIAL_AD, interstitial);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = controller.get();
        return controller;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int voicePlays() {
        // Reads the soundPool inside the activity's mAudio field; the field names must match for
        // the count to be found.
        Object pool = ReflectionHelpers.getField(ReflectionHelpers.getField(home, "mAudio"), "soundPool");
        return ReflectionHelpers.<List<?>>getField(shadowOf((SoundPool) pool), "playedSounds").size();
    }

    private String nextNaisen() {
        // Each call consumes one started service request, checks its action, and returns the
        // on_off extra, so requests are checked in the order sent.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("jp.co.garnorex.banbanapp.action.NAISEN", request.getAction());
        return request.getStringExtra("jp.co.garnorex.banbanapp.extra.on_off");
    }

    private void tap(int text) {
        ArrayList<View> found = new ArrayList<>();
        // Fails unless exactly one view shows the label.
        home.getWindow().getDecorView().findViewsWithText(found, home.getString(text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    @Test
    public void homeShowsCharacterVoiceBgmAndInterstitial() {
        // Last cleared stage story_8_pro must pick banban_smile, checked by the resource the
        // bitmap was created from.
        data.setLastClearStage("story_8_pro");
        ActivityController<HomeActivity> controller = start(true);
        assertEquals(R.drawable.banban_smile, shadowOf(((BitmapDrawable) ((ImageView) home.findViewById(R.id.banban)).getDrawable()).getBitmap()).getCreatedFromResId());
        assertEquals(GONE, home.findViewById(R.id.home_telu).getVisibility());
        assertEquals(MusicService.PARAM_ON, nextNaisen());

        // The first voice must start between 1900 and 2100 ms after start.
        idle(1900);
        assertEquals(0, voicePlays());
        idle(200);
        assertEquals(1, voicePlays());
        // The interstitial must come after the voice, between 2100 and 3100 ms.
        assertFalse(ImobileSdkAd.shownSpots.contains(ImobileUtil.IMOBILE_INTERSTITIAL_SID));
        idle(1000);
        assertTrue(ImobileSdkAd.shownSpots.contains(ImobileUtil.IMOBILE_INTERSTITIAL_SID));

        // A tap soon after the voice plays nothing new; after 3000 ms more, a tap plays a voice
        // between 400 and 600 ms later.
        home.findViewById(R.id.banban).performClick();
        idle(1000);
        assertEquals(1, voicePlays());
        idle(3000);
        home.findViewById(R.id.banban).performClick();
        idle(400);
        assertEquals(1, voicePlays());
        idle(200);
        assertEquals(2, voicePlays());

        // This broadcast is what the system sends when dialogs close, as on the home key; idle(0)
        // runs what it queued.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle(0);
        assertEquals(MusicService.PARAM_OFF, nextNaisen());

        idle(6000);
        // After a full stop and restart the music is asked for again, and the played list read
        // here starts over at one voice.
        controller.pause().stop().restart().start().resume();
        assertEquals(MusicService.PARAM_ON, nextNaisen());
        idle(2100);
        assertEquals(1, voicePlays());

        controller.pause().resume();
        assertEquals(MusicService.PARAM_ON, nextNaisen());
        controller.pause().stop();
        // No wake lock may be held once stopped.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.destroy();
        assertEquals(MusicService.PARAM_OFF, nextNaisen());
    }

    @Test
    public void soundsOffAndNoAdExtraKeepHomeQuiet() {
        // With SE and BGM off and no ad extra, a tap and 8 seconds give no voice, no service
        // request and no interstitial.
        data.setSEOff();
        data.setBGMOff();
        start(false);
        home.findViewById(R.id.banban).performClick();
        idle(8000);
        assertEquals(0, voicePlays());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(ImobileSdkAd.shownSpots.contains(ImobileUtil.IMOBILE_INTERSTITIAL_SID));
    }

    @Test
    public void epilogueShowsTelusAndUnknownStageGetsDefaultCharaAndVoice() {
        data.stageAllClear();
        // All stages cleared, the pro flag false and an empty last stage must show both TELUs and
        // the default image.
        data.setMidokuFlg("pro", false);
        data.setLastClearStage("");
        start(false);
        assertEquals(VISIBLE, home.findViewById(R.id.home_telu).getVisibility());
        assertEquals(VISIBLE, home.findViewById(R.id.home_stage_telu).getVisibility());
        assertEquals(R.drawable.banban_def, shadowOf(((BitmapDrawable) ((ImageView) home.findViewById(R.id.banban)).getDrawable()).getBitmap()).getCreatedFromResId());
        assertEquals("sound/voice1.mp3", Util.getVoiceFileName(""));
        assertEquals("sound/voice25.mp3", Util.getVoiceFileName("story_8_pro"));
    }

    @Test
    public void configSavesSettingsSharesAndLinksOut() {
        ActivityController<HomeActivity> controller = start(false);
        // Drops the startup requests so nextNaisen sees only the toggle's.
        shadowOf(app).clearStartedServices();
        tap(R.string.config);
        idle(100);
        // Each BGM toggle saves the setting and sends the matching request at once.
        home.findViewById(R.id.home_config_bgm_btn).performClick();
        assertFalse(data.isBGMOn());
        assertEquals(MusicService.PARAM_OFF, nextNaisen());
        home.findViewById(R.id.home_config_bgm_btn).performClick();
        assertTrue(data.isBGMOn());
        assertEquals(MusicService.PARAM_ON, nextNaisen());
        home.findViewById(R.id.home_config_se_btn).performClick();
        home.findViewById(R.id.home_config_voice_btn).performClick();
        assertFalse(data.isSEOn());
        assertFalse(data.isVoiceOn());

        SeekBar bar = (SeekBar) home.findViewById(R.id.text_speed_seek_bar);
        // Dragging from the middle to 80% moves progress past 60, but the saved speed stays 50
        // until ACTION_UP saves the dragged value.
        float x = bar.getWidth() * 0.8f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, y, 0));
        int dragged = bar.getProgress();
        assertTrue(dragged > 60);
        assertEquals(50, data.getTextSpeed());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(dragged, data.getTextSpeed());

        tap(R.string.help);
        assertEquals(VISIBLE, home.findViewById(R.id.home_help).getVisibility());
        tap(R.string.back);
        assertEquals(VISIBLE, home.findViewById(R.id.home_config).getVisibility());

        tap(R.string.share);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("ファイナルツインテールフラッシュ!!!"));
        assertEquals(Uri.fromFile(new File(Util.getImageSaveDir(), "tweet.png")), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        tap(R.string.close);
        assertEquals(GONE, home.findViewById(R.id.home_config).getVisibility());

        tap(R.string.info);
        assertEquals(VISIBLE, home.findViewById(R.id.home_info).getVisibility());
        // Each info link must open ACTION_VIEW with its own URI; text9 closes the panel.
        int[] links = {R.id.home_info_text3, R.id.home_info_text5, R.id.home_info_text7};
        String[] urls = {"https://twitter.com/example_user", "http://app.example/page", "https://twitter.com/example_user"};
        for (int i = 0; i < 3; i++) {
            home.findViewById(links[i]).performClick();
            Intent link = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(Uri.parse(urls[i]), link.getData());
        }
        home.findViewById(R.id.home_info_text9).performClick();
        assertEquals(GONE, home.findViewById(R.id.home_info).getVisibility());

        controller.pause().stop().destroy();
        // A fresh activity must show the saved text speed and an unchecked SE button.
        start(false);
        assertEquals(dragged, ((SeekBar) home.findViewById(R.id.text_speed_seek_bar)).getProgress());
        assertFalse(((CompoundButton) home.findViewById(R.id.home_config_se_btn)).isChecked());
    }
}
