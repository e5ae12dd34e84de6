/*
 * Launches SplashActivity as the launcher would and checks the banner ad, the saved share images
 * and the reminder alarm. It also checks the timing of the jingle and the logo fade, and that a
 * tap opens HomeActivity. ImobileSdkAd.shownSpots is a static list, so it is cleared before each
 * test so earlier launches don't count. Timing is driven by idling the main looper by exact
 * amounts, so each check depends on the sum of the delays idled before it.
 */
package jp.co.garnorex.banbanapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void clearAds() {
        ImobileSdkAd.shownSpots.clear();
    }

    private static ActivityController<SplashActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /**
     * Counts the sounds played on the SoundPool inside the activity's mAudio field, using the
     * shadow's playedSounds list.
     */
    private static int jinglePlays(SplashActivity splash) {
        Object pool = ReflectionHelpers.getField(ReflectionHelpers.getField(splash, "mAudio"), "soundPool");
        return ReflectionHelpers.<List<?>>getField(shadowOf((SoundPool) pool), "playedSounds").size();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void splashPlaysJingleFadesLogoAndOpensHomeOnTap() throws Exception {
        // A tweet1.png written beforehand with known bytes must survive the launch unchanged. The
        // three listed images must exist with content afterwards.
        File kept = new File(Util.getImageSaveDir(), "tweet1.png");
        Files.write(kept.toPath(), new byte[]{1, 2, 3});

        long before = System.currentTimeMillis();
        SplashActivity splash = launch().get();
        View logo = splash.findViewById(R.id.naisen_logo);

        assertEquals(List.of(ImobileUtil.IMOBILE_BANNER_SID), ImobileSdkAd.shownSpots);
        for (String name : new String[]{"tweet.png", "tweet2.png", "tweet8.png"}) {
            assertTrue(name, new File(Util.getImageSaveDir(), name).length() > 0);
        }
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(kept.toPath()));

        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        Intent reminder = shadowOf(alarms.get(0).operation).getSavedIntent();
        // Extra value 2 selects the second alarm type. It must fire at 18:00:00 local time, later
        // than the launch but no more than 25 hours after it.
        assertEquals(2, reminder.getIntExtra(Alarm.EXTRA_ALARM_TYPE, 0));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        assertEquals("18:00:00", String.format("%tT", at));
        long ahead = at.getTimeInMillis() - before;
        assertTrue(ahead > 0 && ahead <= Duration.ofHours(25).toMillis());

        // Cumulative timeline: no jingle at 1400 ms, one play by 1600 ms, logo still visible at
        // 1900 ms and gone by 4400 ms.
        idle(1400);
        assertEquals(0, jinglePlays(splash));
        idle(200);
        assertEquals(1, jinglePlays(splash));
        idle(300);
        assertEquals(View.VISIBLE, logo.getVisibility());
        idle(2500);
        assertEquals(View.GONE, logo.getVisibility());

        // The tap must start HomeActivity and finish the splash. The started intent is then used
        // to build Home and check that its main view is shown.
        logo.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_main).getVisibility());
    }

    @Test
    public void noReminderOnceProIsCleared() {
        // Clearing story_9_pro before launch means no reminder alarm is scheduled at all.
        new UserData(app).stageClear("story_9_pro");
        launch();
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void tapBeforeTheJingleThenDestroyDoesNotCrash() {
        // A tap at 1000 ms, before the jingle is due, is followed by a full teardown. Idling past
        // the jingle and fade afterwards must not throw.
        ActivityController<SplashActivity> splash = launch();
        idle(1000);
        splash.get().findViewById(R.id.naisen_logo).performClick();
        splash.pause().stop().destroy();
        idle(3000);
    }
}
