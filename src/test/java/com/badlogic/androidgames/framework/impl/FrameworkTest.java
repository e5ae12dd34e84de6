/*
 * Robolectric tests of the framework: touch scaling through AndroidInput, music completion and
 * seeking in seconds, and sound after the game activity is paused and resumed. The last test runs
 * the real render thread and reads private fields by reflection, so it depends on the names
 * soundPool and playedSounds.
 */
package com.badlogic.androidgames.framework.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.androidgames.framework.Input.TouchEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import jp.co.garnorex.banbanapp.R;
import jp.co.garnorex.banbanapp.gallery.MyAndroidMusic;
import jp.co.garnorex.banbanapp.game.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void touchesReachTheScreenInFrameBufferPixels() {
        View view = new View(app);
        AndroidInput input = new AndroidInput(view);
        // Scale 2 and 0.5: down at (10, 40) must arrive as (20, 20) and up at (12, 44) as (24,
        // 22).
        input.setScale(2f, 0.5f);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 44, 0));

        List<TouchEvent> events = input.getTouchEvents();
        assertEquals(2, events.size());
        assertEquals(List.of(TouchEvent.TOUCH_DOWN, 20, 20), List.of(events.get(0).type, events.get(0).x, events.get(0).y));
        assertEquals(List.of(TouchEvent.TOUCH_UP, 24, 22), List.of(events.get(1).type, events.get(1).x, events.get(1).y));
        // The first call took the list, so a second call with no new touches is empty.
        assertTrue(input.getTouchEvents().isEmpty());
    }

    @Test
    public void musicEndReachesTheListenerAndSeekTakesSeconds() throws Exception {
        boolean[] ended = {false};
        MyAndroidMusic music = new MyAndroidMusic(app.getAssets().openFd("sound/ed.mp3"), () -> ended[0] = true);
        music.play();
        // Seek 1 moves to 1000 ms; the asserts expect the end to come after 500 ms and within 1100
        // ms of idled looper time.
        music.seekTo(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(ended[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ended[0]);
        // Reaching the end, without a stop call, must leave the music stopped.
        assertTrue(music.isStopped());
    }

    @Test
    public void gameSoundsStillPlayAfterPauseAndResume() throws Exception {
        Intent intent = new Intent(app, GameActivity.class)
                .putExtra("extra_story", "story_1").putExtra("extra_difficulty", "lite");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        AndroidGame game = controller.get();
        // The pool before pausing; the loop accepts only a different pool, so the sound must come
        // from one made after resume.
        SoundPool released = ReflectionHelpers.getField(game.getAudio(), "soundPool");
        controller.pause().resume();

        // Child 2 of the game frame is taken as the view that receives touches, which depends on
        // the layout's child order.
        View view = ((ViewGroup) game.findViewById(R.id.activity_game_frame)).getChildAt(2);
        long deadline = System.currentTimeMillis() + 10000;
        SoundPool pool;
        do {
            assertTrue("no sound", System.currentTimeMillis() < deadline);
            // The render thread runs in real time, so the test taps at (245, 745) every 20 ms
            // until the new pool records a played sound, failing after 10 seconds.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 245, 745, 0));
            Thread.sleep(20);
            pool = ReflectionHelpers.getField(game.getAudio(), "soundPool");
        } while (pool == released || ((List<?>) ReflectionHelpers.getField(shadowOf(pool), "playedSounds")).isEmpty());
        // Stops the render thread before the test ends.
        controller.pause();
    }
}
