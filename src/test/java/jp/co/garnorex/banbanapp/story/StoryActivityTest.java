/*
 * Robolectric tests of StoryActivity, driven by the main looper clock. A script line is revealed
 * character by character, with the step set by the text speed in UserData, and taps move to the
 * next line. When the script ends, the activity starts GameActivity, GalleryActivity or
 * EndingActivity depending on the story point and the story. Taps during a reveal, the round
 * label, BGM service intents and the pro-story button after story_9 are also checked. open()
 * builds an activity from story, difficulty and point. readToEnd() taps through a script, and
 * idle(), text() and label() read the clock and the views.
 */
package jp.co.garnorex.banbanapp.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import jp.co.garnorex.banbanapp.HomeActivity;
import jp.co.garnorex.banbanapp.R;
import jp.co.garnorex.banbanapp.StoryProgressManager;
import jp.co.garnorex.banbanapp.UserData;
import jp.co.garnorex.banbanapp.gallery.EndingActivity;
import jp.co.garnorex.banbanapp.gallery.GalleryActivity;
import jp.co.garnorex.banbanapp.game.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Backed by the same application as the activities, so settings written here are seen by
     * activities opened afterwards.
     */
    private final UserData data = new UserData(app);

    @Test
    public void storyRevealsScriptAndFirstHalfOpensGame() {
        // With no saved progress, the lite intent is expected to open story_1 lite at its first
        // half.
        StoryActivity story = Robolectric.buildActivity(StoryActivity.class,
                new StoryProgressManager(app).getLiteStoryIntent()).setup().get();
        TextView msg = story.findViewById(R.id.story_message_body);
        assertEquals("バンバン", ((TextView) story.findViewById(R.id.story_message_name)).getText().toString());
        assertNotNull(((ImageView) story.findViewById(R.id.story_background)).getDrawable());
        assertEquals(View.VISIBLE, story.findViewById(R.id.story_chara_img).getVisibility());

        // Default speed: after 160 ms only 10 characters ("story_1 li") are shown. After 220 ms
        // the whole first line is shown.
        idle(160);
        assertEquals("story_1 li", msg.getText().toString());
        idle(60);
        assertEquals("story_1 lite 前編 (1)", msg.getText().toString());
        // Clears earlier services, so the next one seen is the BGM start that comes about a second
        // later.
        shadowOf(app).clearStartedServices();
        idle(1000);
        Intent bgm = shadowOf(app).getNextStartedService();
        assertEquals("jp.co.garnorex.banbanapp.action.BGM_1", bgm.getAction());
        assertEquals("on", bgm.getStringExtra("jp.co.garnorex.banbanapp.extra.on_off"));

        ((View) msg.getParent()).performClick();
        // After the tap on the message box and a second of reveal, the second line is shown. A tap
        // on the background at the end of the first half opens the game for the same story and
        // difficulty.
        idle(1000);
        assertEquals("story_1 lite 前編 (2)", msg.getText().toString());
        story.findViewById(R.id.story_background).performClick();
        Intent next = shadowOf(story).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("story_1", next.getStringExtra(StoryActivity.EXTRA_STORY));
        assertEquals("lite", next.getStringExtra(StoryActivity.EXTRA_DIFFICULTY));
        assertTrue(story.isFinishing());
    }

    @Test
    public void textSpeedSetsRevealStepAndTapWaitsForReveal() {
        // Speed 100 shows the whole line within 160 ms. Speed 5 shows only 4 characters ("stor")
        // after 220 ms.
        data.setTextSpeed(100);
        StoryActivity fast = open("story_1", "lite", StoryActivity.EXTRA_STORY_POINT_FIRST);
        idle(160);
        assertEquals("story_1 lite 前編 (1)", text(fast));

        data.setTextSpeed(5);
        StoryActivity slow = open("story_1", "lite", StoryActivity.EXTRA_STORY_POINT_FIRST);
        idle(220);
        assertEquals("stor", text(slow));
        // A tap during the reveal does not skip ahead: a second later, the shown line is still
        // line (1), now complete.
        slow.findViewById(R.id.story_background).performClick();
        idle(1000);
        assertEquals("story_1 lite 前編 (1)", text(slow));
    }

    @Test
    public void endOfLatterOrWholeStoryOpensGalleryOrEnding() {
        // The end of a latter half opens the gallery with the home flag set and records the stage
        // as last cleared. A whole story, with a null point, opens the gallery without that flag.
        // story_8 on pro ends in EndingActivity instead.
        Intent latter = readToEnd(open("story_3", "pair", StoryActivity.EXTRA_STORY_POINT_LATTER));
        assertEquals(GalleryActivity.class.getName(), latter.getComponent().getClassName());
        assertTrue(latter.getBooleanExtra(GalleryActivity.EXTRA_LUNCH_HOME_ACTIVITY, false));
        assertEquals("story_3_pair", data.getLastClearStage());

        Intent all = readToEnd(open("story_2", "lite", null));
        assertEquals(GalleryActivity.class.getName(), all.getComponent().getClassName());
        assertFalse(all.getBooleanExtra(GalleryActivity.EXTRA_LUNCH_HOME_ACTIVITY, false));
        assertEquals("story_2_lite", data.getLastClearStage());

        Intent ending = readToEnd(open("story_8", "pro", StoryActivity.EXTRA_STORY_POINT_LATTER));
        assertEquals(EndingActivity.class.getName(), ending.getComponent().getClassName());
    }

    @Test
    public void story9ProShowsButtonThatOpensPageAndMovesProOn() {
        // Eight increments move pro from story 1 to story_9. Its end shows a button instead of
        // starting anything, so readToEnd returns null and the activity stays open.
        for (int i = 1; i < 9; i++) data.incrementProStage();
        StoryActivity story = Robolectric.buildActivity(StoryActivity.class,
                new StoryProgressManager(app).getProStoryIntent()).setup().get();
        assertNull(readToEnd(story));
        assertFalse(story.isFinishing());
        View button = story.findViewById(R.id.story_naisen_btn);
        assertEquals(View.VISIBLE, button.getVisibility());

        // The button opens a page with ACTION_VIEW and counts story_9_pro as cleared. The next pro
        // intent then starts story_1 pro on round 2.
        button.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(story).getNextStartedActivity().getAction());
        assertEquals(1, data.getClearCount("story_9_pro"));
        StoryActivity next = Robolectric.buildActivity(StoryActivity.class,
                new StoryProgressManager(app).getProStoryIntent()).setup().get();
        idle(1000);
        assertEquals("story_1 pro 前編 (1)", text(next));
        assertEquals("プロステージ 2週目", label(next));
    }

    @Test
    public void backButtonReturnsHome() {
        StoryActivity story = open("story_1", "lite", StoryActivity.EXTRA_STORY_POINT_FIRST);
        ArrayList<View> found = new ArrayList<>();
        // Finds the home button by its label text and clicks the first match.
        story.getWindow().getDecorView().findViewsWithText(found, story.getString(R.string.home),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(story).getNextStartedActivity().getComponent().getClassName());
        assertTrue(story.isFinishing());
    }

    @Test
    public void roundLabelShowsFromSecondRound() {
        // No label on the first round. Clearing story_8_lite marks round 2 for story_1 lite, but
        // story_8's latter half still shows none. An intent with extra_show_stage_clear_count
        // false hides the label even after story_8_pair is cleared.
        assertEquals("", label(open("story_1", "lite", StoryActivity.EXTRA_STORY_POINT_FIRST)));
        data.stageClear("story_8_lite");
        assertEquals("ライトステージ 2週目", label(open("story_1", "lite", StoryActivity.EXTRA_STORY_POINT_FIRST)));
        assertEquals("", label(open("story_8", "lite", StoryActivity.EXTRA_STORY_POINT_LATTER)));
        data.stageClear("story_8_pair");
        Intent fromList = new Intent(app, StoryActivity.class).putExtra("extra_story", "story_2")
                .putExtra("extra_difficulty", "pair").putExtra("extra_show_stage_clear_count", false);
        assertEquals("", label(Robolectric.buildActivity(StoryActivity.class, fromList).setup().get()));
    }

    @Test
    public void bgmOffStartsNoMusicAndMissingScriptFails() {
        // With BGM off, no started service may ask to turn music on. Opening story_9 on lite is
        // expected to throw a RuntimeException during setup.
        data.setBGMOff();
        open("story_1", "lite", StoryActivity.EXTRA_STORY_POINT_FIRST);
        idle(1000);
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse("on".equals(s.getStringExtra("jp.co.garnorex.banbanapp.extra.on_off")));
        }
        assertThrows(RuntimeException.class, () -> open("story_9", "lite", null));
    }

    /**
     * point may be null, which stores a null extra. This opens the whole story rather than one
     * half.
     */
    private StoryActivity open(String story, String difficulty, String point) {
        Intent i = new Intent(app, StoryActivity.class).putExtra(StoryActivity.EXTRA_STORY, story)
                .putExtra(StoryActivity.EXTRA_DIFFICULTY, difficulty).putExtra(StoryActivity.EXTRA_STORY_POINT, point);
        return Robolectric.buildActivity(StoryActivity.class, i).setup().get();
    }

    /**
     * Up to 10 rounds, each giving the line a second to reveal and then tapping the background. It
     * stops early once the activity finishes or the pro-story button is visible. It returns the
     * started activity, or null if none.
     */
    private Intent readToEnd(StoryActivity story) {
        for (int i = 0; i < 10 && !story.isFinishing()
                && story.findViewById(R.id.story_naisen_btn).getVisibility() != View.VISIBLE; i++) {
            idle(1000);
            story.findViewById(R.id.story_background).performClick();
        }
        return shadowOf(story).getNextStartedActivity();
    }

    /**
     * Advances the main looper clock by ms, running every task due within that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(StoryActivity story) {
        return ((TextView) story.findViewById(R.id.story_message_body)).getText().toString();
    }

    private static String label(StoryActivity story) {
        return ((TextView) story.findViewById(R.id.story_stage_count)).getText().toString();
    }
}
