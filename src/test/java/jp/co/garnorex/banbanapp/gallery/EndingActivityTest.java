/*
 * Runs EndingActivity and its EndingScreen with native graphics so the frame buffer holds real
 * pixels. The first test polls in real time until the ending music plays and checks it took at
 * least four seconds. It then checks that HomeActivity opens 2.1 looper seconds later and that the
 * wake lock is released after pause and stop. The second test drives the screen by hand and
 * samples the red channel at (10,10), over the still image, after each step.
 */
package jp.co.garnorex.banbanapp.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.badlogic.androidgames.framework.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import jp.co.garnorex.banbanapp.HomeActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EndingActivityTest {

    @Test
    public void rollScrollsFromFourSecondsWithMusicThenGoesHome() throws Exception {
        ActivityController<EndingActivity> controller = Robolectric.buildActivity(EndingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EndingActivity.class)).create().start();
        long start = System.nanoTime();
        controller.resume().visible().windowFocusChanged(true);
        EndingActivity activity = controller.get();
        Music ed = null;
        // Polls for up to 10 s of wall time, idling the looper and sleeping 20 ms per pass, until
        // the screen's mEd music exists and plays.
        while ((ed == null || !ed.isPlaying()) && System.nanoTime() - start < 10_000_000_000L) {
            shadowOf(Looper.getMainLooper()).idle();
            ed = ReflectionHelpers.getField(activity.getCurrentScreen(), "mEd");
            Thread.sleep(20);
        }
        assertTrue(ed.isPlaying());
        assertTrue(System.nanoTime() - start >= 4_000_000_000L);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 2100 ms more of looper time must start HomeActivity and finish the ending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // After a pause, resume, pause and stop cycle, the latest wake lock must no longer be
        // held.
        controller.pause().resume().pause().stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.destroy();
    }

    @Test
    public void flashFadesInAndOutThenOverlayDarkensTheStillUnderTheRisingRoll() throws Exception {
        EndingActivity activity = Robolectric.buildActivity(EndingActivity.class).create().get();
        EndingScreen screen = (EndingScreen) activity.getCurrentScreen();
        Bitmap frame = ReflectionHelpers.getField(activity.getGraphics(), "frameBuffer");
        // The still's red value at (10,10) is the baseline for every blend check.
        int still = Color.red(BitmapFactory.decodeStream(activity.getAssets().open("img/still24.png"))
                .getPixel(10, 10));
        screen.resume();
        // The same screen gets five updates in a row, with deltas 0.3, 1.3, 0.9, 1.4 and 1.0, each
        // checked within 2. White at alpha a gives still + (255 - still) * a / 255, so a still red
        // of 100 at alpha 191 gives 100 + 155 * 191 / 255 = 216. Black at alpha 115 gives 100 *
        // 140 / 255 = 54.
        assertEquals(still + (255 - still) * 191 / 255, redAfter(screen, frame, 0.3f), 2);
        assertEquals(still + (255 - still) * 64 / 255, redAfter(screen, frame, 1.3f), 2);
        assertEquals(still, redAfter(screen, frame, 0.9f), 2);
        assertEquals(still * (255 - 115) / 255, redAfter(screen, frame, 1.4f), 2);
        assertEquals(still * (255 - 128) / 255, redAfter(screen, frame, 1.0f), 2);
        Bitmap roll = BitmapFactory.decodeStream(activity.getAssets().open("img/endroll.png"));
        // The roll's top row must appear at y 882 - 60 = 822, and the row just above must match
        // the sampled still pixel.
        assertEquals(roll.getPixel(100, 0), frame.getPixel(100, 882 - 60));
        assertEquals(frame.getPixel(10, 10), frame.getPixel(100, 882 - 61));
        screen.dispose();
    }

    /**
     * Advances the screen by the given seconds, draws one frame and returns the red channel at
     * (10,10).
     */
    private static int redAfter(EndingScreen screen, Bitmap frame, float seconds) {
        screen.update(seconds);
        screen.present(seconds);
        return Color.red(frame.getPixel(10, 10));
    }
}
