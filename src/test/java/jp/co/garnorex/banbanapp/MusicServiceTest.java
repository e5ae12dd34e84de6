/*
 * Drives MusicService through its static start and stop helpers under Robolectric and checks the
 * media players held in its static NAISEN, BGM_1 and BGM_2 fields. Each helper only queues a
 * started-service intent on the shadow application, so every test calls runStartedServices
 * afterwards to deliver the queued intents to a newly created service. Without that call nothing
 * plays. The players are read back by reflection. They sit in static fields, so they persist
 * beyond the service instance that handled the intent. That is why the After method stops all
 * music, so a test never ends with players still running.
 */
package jp.co.garnorex.banbanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void runStartedServices() {
        runStartedServices(MusicService.class);
    }

    /**
     * Drains the started-service queue one intent at a time, handing each to a new instance of the
     * given class. Passing a subclass lets a test swap in a service with different assets. The
     * loop runs until getNextStartedService returns null, so an intent queued while another is
     * being handled is delivered in the same drain.
     */
    private void runStartedServices(Class<? extends MusicService> service) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(service, i).create().handleIntent();
        }
    }

    /**
     * Reads the mediaPlayer field of the object stored in the named static field of MusicService.
     * The name must be one of its static fields, such as NAISEN.
     */
    private static MediaPlayer player(String name) {
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(MusicService.class, name), "mediaPlayer");
    }

    @After
    public void stopWhatPlays() {
        MusicService.stopAllBGM(app);
        runStartedServices();
    }

    @Test
    public void startsLoopingAtLowVolumeAndStopAllPausesThem() {
        MusicService.startNaisen(app);
        MusicService.startBGM_1(app);
        MusicService.startBGM_2(app);
        runStartedServices();
        // All three players must be both playing and looping, with a left volume of exactly 0.1,
        // since the delta is zero.
        for (String name : new String[] {"NAISEN", "BGM_1", "BGM_2"}) {
            assertTrue(player(name).isPlaying() && player(name).isLooping());
            assertEquals(0.1f, shadowOf(player(name)).getLeftVolume(), 0f);
        }
        MusicService.stopAllBGM(app);
        runStartedServices();
        for (String name : new String[] {"NAISEN", "BGM_1", "BGM_2"}) {
            assertFalse(player(name).isPlaying());
        }
    }

    /** The service as built without its sound files: opening one throws. */
    public static class WithoutSounds extends MusicService {
        /**
         * Swapping in the framework's system AssetManager means the app's own sound files are not
         * among the assets the service can open.
         */
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void aSoundThatCannotBeOpenedIsSkippedAndTriedAgainNextTime() {
        // Clearing the static fields forces the next start to build each player anew. The first
        // round then goes through WithoutSounds and fails to open every sound.
        for (String name : new String[] {"NAISEN", "BGM_1", "BGM_2"}) {
            ReflectionHelpers.setStaticField(MusicService.class, name, null);
        }
        MusicService.startNaisen(app);
        MusicService.startBGM_1(app);
        MusicService.startBGM_2(app);
        runStartedServices(WithoutSounds.class);
        // A second start, handled by the plain service, must get NAISEN playing, so an open that
        // failed before is retried rather than remembered.
        MusicService.startNaisen(app);
        runStartedServices();
        assertTrue(player("NAISEN").isPlaying());
    }

    @Test
    public void stopPausesAndStartPlaysFromTheStartButLeavesPlayingAlone() {
        MusicService.startBGM_1(app);
        runStartedServices();
        // Advancing the main looper by 1000 ms moves the player's position to 1000. A second start
        // while it is playing must leave it there instead of restarting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        MusicService.startBGM_1(app);
        runStartedServices();
        assertEquals(1000, player("BGM_1").getCurrentPosition());
        // After a stop, a start plays again from position 0. So stop pauses the player and start
        // seeks back to the beginning.
        MusicService.stopBGM_1(app);
        runStartedServices();
        assertFalse(player("BGM_1").isPlaying());
        MusicService.startBGM_1(app);
        runStartedServices();
        assertTrue(player("BGM_1").isPlaying());
        assertEquals(0, player("BGM_1").getCurrentPosition());
    }
}
