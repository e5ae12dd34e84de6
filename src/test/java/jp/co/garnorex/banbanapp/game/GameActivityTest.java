/*
 * End-to-end Robolectric tests of GameActivity that run its real render loop on a SurfaceView.
 * start() launches story_1 on lite and digs out the render view and the World, and the tests seed
 * game state through UserData before they call it. tap() converts frame-buffer coordinates into
 * view pixels. Because the render loop runs off the main thread, waitUntil() polls against
 * wall-clock time while it drains the main looper. Ads are seen through the static
 * ImobileSdkAd.shownSpots list, which is cleared before each test. The render view is paused after
 * each test.
 */
package jp.co.garnorex.banbanapp.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.badlogic.androidgames.framework.impl.AndroidRenderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import jp.co.garnorex.banbanapp.HomeActivity;
import jp.co.garnorex.banbanapp.R;
import jp.co.garnorex.banbanapp.UserData;
import jp.co.garnorex.banbanapp.story.StoryActivity;
import jp.co.imobile.sdkads.android.ImobileSdkAd;

/**
 * The default screen is 248x441 dp at mdpi. That is half of the 496:882 frame-buffer box, so it
 * keeps the same aspect ratio.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w248dp-h441dp-mdpi")
public class GameActivityTest {
    /**
     * Spot ids that the game is expected to pass to ImobileSdkAd.showAd. They are matched against
     * shownSpots.
     */
    private static final String INTERSTITIAL = "YOUR_IMOBILE_INTERSTITIAL_SPOT_ID";
    private static final String TEXT_POPUP = "YOUR_IMOBILE_TEXTPOPUP_SPOT_ID";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same application as the activity, so values set here before start() are what the
     * game reads.
     */
    private final UserData data = new UserData(app);
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private ShadowActivity shadow;
    private AndroidRenderView view;
    private World world;

    /**
     * shownSpots is static and would otherwise carry entries from earlier tests into the counts.
     */
    @Before
    public void clearAds() {
        ImobileSdkAd.shownSpots.clear();
    }

    /**
     * Every test calls start(), so view is set by now. Pausing stops the render loop from running
     * on after the test ends.
     */
    @After
    public void stopRenderLoop() {
        view.pause();
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xhdpi")
    public void deskTapsMakeTelusFlinchAndHitsClearTheStage() throws Exception {
        // A saved score of 19 means a single hit reaches the 20 that clears the stage, as asserted
        // below.
        data.setInterruptionScoreLite(19);
        start();
        Telu[] flinching = new Telu[1];
        // Keeps tapping the desk at (245, 785) until some Telu below y = 50 is flinching. The
        // one-element array lets the lambda hand that Telu out.
        waitUntil(() -> tap(245, 785), () -> {
            world.mTelus.stream().filter(t -> t.isStateHirumi() && t.y > 50).findFirst().ifPresent(t -> flinching[0] = t);
            return flinching[0] != null;
        });
        // Taps at a fixed offset from the flinching Telu's x and y, while it can still be hit.
        tap((int) flinching[0].x + 60, (int) flinching[0].y + 53);
        // The interstitial is shown once the clear has been processed, so waiting for it also
        // waits for the saved clear data checked next.
        waitUntil(() -> {}, () -> ImobileSdkAd.shownSpots.contains(INTERSTITIAL));
        assertEquals(20, world.getCount());
        assertEquals(1, data.getClearCount("story_1_lite"));
        assertFalse(data.getGameStartFlg("lite"));
        assertEquals(2, data.currentLiteStageNo());

        // Tapping (130, 500) on the clear screen is expected to open the latter half of story_1.
        tap(130, 500);
        waitUntil(() -> {}, game::isFinishing);
        Intent story = shadow.getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("story_1", story.getStringExtra("extra_story"));
        assertEquals("extra_story_point_latter", story.getStringExtra("extra_story_point"));
    }

    @Test
    public void clearScreenSharesAndReadsLater() throws Exception {
        // A saved score of 20 is already the clear score, so the stage clears without any tap.
        data.setInterruptionScoreLite(20);
        start();
        waitUntil(() -> {}, () -> data.getClearCount("story_1_lite") == 1);

        // (260, 685) is the share button on the clear screen. It starts an ACTION_SEND intent
        // whose text names the lite stage and episode 1.
        tap(260, 685);
        waitUntil(() -> {}, () -> shadow.peekNextStartedActivity() != null);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("ライトステージ 第1話をクリア"));

        // (355, 495) leaves for home, and the lite unread flag is expected to be set.
        tap(355, 495);
        waitUntil(() -> {}, game::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(data.getMidokuFlg("lite"));
    }

    @Test
    public void shareAndBackIcons() throws Exception {
        start();
        // (450, 40) and (45, 43) are the share and back icons in the top bar during play.
        tap(450, 40);
        waitUntil(() -> {}, () -> shadow.peekNextStartedActivity() != null);
        assertTrue(shadow.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("プレイなう"));

        tap(45, 43);
        waitUntil(() -> {}, game::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void candyRevivesTheTelus() throws Exception {
        // A saved alive count of 0, with a finish time of now, restores the game with no living
        // Telus.
        data.setInterruptionTeluNumLite(0);
        data.setLastGameFinishTimeLite(System.currentTimeMillis());
        start();
        assertEquals(0, world.getTeluAliveCount());
        world.mCandy.start();
        // Starts the candy and waits until its moving bounds cover (340, 60). Tapping there is
        // expected to revive all 20 Telus.
        waitUntil(() -> {}, () -> world.mCandy.contains(340, 60));
        tap(340, 60);
        waitUntil(() -> {}, () -> world.getTeluAliveCount() == 20);
    }

    @Test
    public void leavingAndComingBackKeepsTheGame() throws Exception {
        data.setInterruptionScoreLite(7);
        data.setInterruptionTeluNumLite(5);
        data.setLastGameFinishTimeLite(System.currentTimeMillis());
        start();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Reads private fields down to the flash sound's MediaPlayer, so it can check that leaving
        // the game releases it (state END).
        Assets assets = ReflectionHelpers.getField(game.getCurrentScreen(), "mAssets");
        MediaPlayer flash = ReflectionHelpers.getField(assets.flash, "mediaPlayer");

        // Leaving schedules exactly one alarm, and the game is expected to cancel it on return.
        controller.userLeaving();
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(flash).getState());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // Milliseconds until the alarm, rounded to minutes. For example, 1,799,950 ms / 60000 =
        // 29.999, which rounds to 30.
        long untilAlarm = shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs() - System.currentTimeMillis();
        assertEquals(30, Math.round(untilAlarm / 60000.0));

        // Moves the saved finish time 65 s into the past before restarting. The score must stay 7
        // and the alive count must read 7.
        data.setLastGameFinishTimeLite(System.currentTimeMillis() - Duration.ofSeconds(65).toMillis());
        controller.restart().start().resume();
        assertEquals(7, world.getCount());
        assertEquals(7, world.getTeluAliveCount());
        assertEquals(Collections.emptyList(), shadowOf(alarms).getScheduledAlarms());
    }

    @Test
    public void textPopupAdEveryMinuteWhilePlaying() {
        start();
        // 121 s of play covers two one-minute marks, so two text-popup ads are expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(2, Collections.frequency(ImobileSdkAd.shownSpots, TEXT_POPUP));

        // While paused for another 121 s, no further popups may be shown, so the count stays at 2.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        controller.resume();
        assertEquals(2, Collections.frequency(ImobileSdkAd.shownSpots, TEXT_POPUP));
    }

    private void start() {
        Intent intent = new Intent(app, GameActivity.class)
                .putExtra("extra_story", "story_1").putExtra("extra_difficulty", "lite");
        // setup() runs create, start, resume and visible. Window focus is then given as a device
        // would give it after resume.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        game = controller.get();
        shadow = shadowOf(game);
        // The render view is taken as the third child of the game frame, so changing the child
        // order breaks this cast.
        view = (AndroidRenderView) ((ViewGroup) game.findViewById(R.id.activity_game_frame)).getChildAt(2);
        world = ReflectionHelpers.getField(game.getCurrentScreen(), "mWorld");
    }

    /** Taps at frame-buffer pixels, in the 496:882 box that the frame buffer is drawn into. */
    private void tap(int x, int y) {
        // Scale from frame-buffer pixels to view pixels. For example, a layout width of 248 gives
        // 0.5, so tap(130, 500) lands at (65, 250).
        float scale = view.getLayoutParams().width / 496f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down then up at the same point with down time, event time and meta state all 0. This
            // is enough for the view to see a tap.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * scale, y * scale, 0));
        }
    }

    /**
     * Checks done first, so step may never run. Otherwise it runs step, drains the main looper and
     * sleeps 20 ms so the render thread can progress. It fails with "timed out" after 10 s of
     * wall-clock time.
     */
    private void waitUntil(Runnable step, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            step.run();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
