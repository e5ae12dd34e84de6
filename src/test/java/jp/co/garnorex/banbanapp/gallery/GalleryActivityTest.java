/*
 * Robolectric tests that start GalleryActivity from an intent and check what it shows and where it
 * leads. They cover which still the main image shows for a story and difficulty, the overlay
 * animation, the kira sound and the back button. They also check that a tap on the image is
 * ignored until about 1.5 seconds have passed and then closes the screen, either alone or with a
 * jump to HomeActivity. Native graphics mode gives decoded bitmaps real pixels, so shows() can
 * compare image content.
 */
package jp.co.garnorex.banbanapp.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.badlogic.androidgames.framework.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import jp.co.garnorex.banbanapp.HomeActivity;
import jp.co.garnorex.banbanapp.R;
import jp.co.garnorex.banbanapp.UserData;
import jp.co.garnorex.banbanapp.Util;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    /**
     * The shared Robolectric application, used both to address intents and to decode the expected
     * drawables.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns an unstarted controller so each test can pick create() or the full setup(). The
     * story and difficulty keys are literal strings here, not constants. The interstitial-ad flag
     * is always set, so the first test can check that it is passed on to HomeActivity.
     */
    private ActivityController<GalleryActivity> build(String story, String difficulty,
            boolean lunchHome, boolean backBtn) {
        return Robolectric.buildActivity(GalleryActivity.class, new Intent(context, GalleryActivity.class)
                .putExtra("extra_story", story).putExtra("extra_difficulty", difficulty)
                .putExtra(GalleryActivity.EXTRA_LUNCH_HOME_ACTIVITY, lunchHome)
                .putExtra(GalleryActivity.EXTRA_BACK_BTN_VISIBLE, backBtn)
                .putExtra(HomeActivity.EXTRA_SHOW_INTERSTITIAL_AD, true));
    }

    /**
     * Compares the pixels of the main ImageView's bitmap with a fresh decode of the resource. It
     * throws ClassCastException if the view holds anything but a BitmapDrawable.
     */
    private boolean shows(GalleryActivity activity, int resId) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.gallery_main_image))
                .getDrawable()).getBitmap().sameAs(Util.decodeResource(context, resId));
    }

    /**
     * With story_3 on pair, the main image is expected to show still11.
     */
    @Test
    public void storyGalleryShowsStillFadesWithKiraAndBackGoesHomeWithAdFlag() {
        GalleryActivity activity = build("story_3", "pair", true, true).setup().get();
        assertTrue(shows(activity, R.drawable.still11));
        // Samples the overlay's animation at the current animation clock and expects it to be
        // fully transparent at that moment.
        Transformation overlay = new Transformation();
        activity.findViewById(R.id.gallery_overlay).getAnimation()
                .getTransformation(AnimationUtils.currentAnimationTimeMillis(), overlay);
        assertEquals(0f, overlay.getAlpha(), 0f);
        // mKira is read by its private field name, so renaming that field breaks this line.
        assertTrue(((Music) ReflectionHelpers.getField(activity, "mKira")).isPlaying());
        View back = activity.findViewById(R.id.gallery_back_btn);
        assertEquals(View.VISIBLE, back.getVisibility());

        // No time has passed since setup, so this tap comes inside the 1.5 s lock and must start
        // nothing.
        activity.findViewById(R.id.gallery_main_image).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The back button goes home at once, carries the interstitial flag over and finishes the
        // gallery.
        back.performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(HomeActivity.EXTRA_SHOW_INTERSTITIAL_AD, false));
        assertTrue(activity.isFinishing());
    }

    /**
     * Only create() is run, so the still must already be set in onCreate: story_special on lite
     * maps to special, and story_8 on pro maps to still24.
     */
    @Test
    public void stillIsChosenByStoryAndDifficulty() {
        assertTrue(shows(build("story_special", "lite", false, false).create().get(), R.drawable.special));
        assertTrue(shows(build("story_8", "pro", false, false).create().get(), R.drawable.still24));
    }

    @Test
    public void tapClosesOnlyAfterOneAndAHalfSecondsAndGoesHomeWhenAsked() {
        // Pauses the choreographer so that frames and delayed posts follow only the looper clock
        // that idleFor advances.
        ShadowChoreographer.setPaused(true);
        GalleryActivity closing = build("story_1", "lite", false, false).setup().get();
        // Trace: a tap at 1400 ms is ignored, and one at 1400 + 200 = 1600 ms closes the screen.
        // With the home flag false, nothing is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        closing.findViewById(R.id.gallery_main_image).performClick();
        assertFalse(closing.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        closing.findViewById(R.id.gallery_main_image).performClick();
        assertTrue(closing.isFinishing());
        assertNull(shadowOf(closing).getNextStartedActivity());

        // Same timing with the home flag true: a tap at 1600 ms starts HomeActivity as well as
        // finishing.
        GalleryActivity goingHome = build("story_1", "lite", true, false).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        goingHome.findViewById(R.id.gallery_main_image).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(goingHome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(goingHome.isFinishing());
    }

    @Test
    public void kiraStaysSilentWhenSeIsOff() {
        // The SE setting is stored before setup, so the activity reads it at start and leaves
        // mKira silent.
        new UserData(context).setSEOff();
        GalleryActivity activity = build("story_1", "lite", false, false).setup().get();
        assertFalse(((Music) ReflectionHelpers.getField(activity, "mKira")).isPlaying());
    }
}
