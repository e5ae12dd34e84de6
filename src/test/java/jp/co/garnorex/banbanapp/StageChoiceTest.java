/*
 * Opens HomeActivity and taps its banban button to reach the stage choice panel. Then checks how
 * saved UserData progress shapes that panel, its popup, the story list and the still gallery, and
 * which activity or music-service intent each tap starts. Each test writes progress through
 * UserData before calling openStageChoice, because the values are checked as soon as the screen is
 * set up. Buttons are found by their visible text within a given panel, so changing a layout
 * string breaks tap.
 */
package jp.co.garnorex.banbanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

import jp.co.garnorex.banbanapp.gallery.GalleryActivity;
import jp.co.garnorex.banbanapp.game.GameActivity;
import jp.co.garnorex.banbanapp.story.StoryActivity;

@RunWith(RobolectricTestRunner.class)
public class StageChoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same application context as the activity, so its writes are what the screens read.
     */
    private final UserData data = new UserData(app);
    private HomeActivity home;

    private void openStageChoice() {
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        home.findViewById(R.id.banban_btn).performClick();
        // Discards the service starts queued while opening, so later getNextStartedService calls
        // see only those sent by the test's own taps.
        shadowOf(app).clearStartedServices();
    }

    /**
     * Clicks the first view under the panel whose text matches. get(0) throws
     * IndexOutOfBoundsException when nothing matches.
     */
    private void tap(int panelId, String text) {
        ArrayList<View> found = new ArrayList<>();
        home.findViewById(panelId).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startingAStageWithAnUnreadLatterHalfOpensItAndStopsBgm() {
        // Lite starts at stage 1, so two increments put it at stage 3. With the unread flag set,
        // the popup and the StoryActivity opened both point at the previous stage, story 2, latter
        // half. The lite count reads 00003 and pair, never cleared, reads 00001. The pair lock is
        // hidden and the pro lock shown.
        data.stageClear("story_8_lite");
        data.stageClear("story_8_lite");
        data.incrementLiteStage();
        data.incrementLiteStage();
        data.setMidokuFlg("lite", true);
        openStageChoice();
        assertEquals("00003週目", text(home, R.id.home_stage_lite_clear_count));
        assertEquals("00001週目", text(home, R.id.home_stage_pair_clear_count));
        assertEquals(View.GONE, home.findViewById(R.id.home_stage_pair_lock).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_stage_pro_lock).getVisibility());

        tap(R.id.home_stage_choice, "ライト");
        assertEquals("ライトステージ", text(home, R.id.home_stage_choice_popup_title));
        assertEquals("第2話    「教室」", text(home, R.id.home_stage_choice_popup_body));
        assertEquals("後編が未読です\n再生しますか？", text(home, R.id.home_stage_choice_popup_midoku));
        tap(R.id.home_stage_choice_pupup, "はじめる");

        // Starting first sends the NAISEN action with on_off set to off, finishes home and opens
        // StoryActivity. Five seconds of idling let its first message appear.
        Intent bgm = shadowOf(app).getNextStartedService();
        assertEquals("jp.co.garnorex.banbanapp.action.NAISEN", bgm.getAction());
        assertEquals("off", bgm.getStringExtra("jp.co.garnorex.banbanapp.extra.on_off"));
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        Activity story = Robolectric.buildActivity(StoryActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("story_2 lite 後編 (1)", text(story, R.id.story_message_body));
    }

    @Test
    public void locksCountsAndPopupLinesFollowProgress() {
        // Pair and pro each cleared once show 00002. The lite game-start flag changes the lite
        // popup's bottom line. Eight pro increments put pro at stage 9, where UserDataTest shows
        // the epilogue becomes available. The popup then names it and hides the bottom line.
        data.stageClear("story_8_pair");
        data.stageClear("story_9_pro");
        data.setGameStartFlg("lite", true);
        for (int i = 1; i < 9; i++) data.incrementProStage();
        openStageChoice();
        assertEquals("00002週目", text(home, R.id.home_stage_pair_clear_count));
        assertEquals("00002週目", text(home, R.id.home_stage_pro_clear_count));
        tap(R.id.home_stage_choice, "ペア");
        // Tapping the pair panel here leaves the popup hidden.
        assertEquals(View.GONE, home.findViewById(R.id.home_stage_choice_pupup).getVisibility());
        tap(R.id.home_stage_choice, "ライト");
        assertEquals("TELUをやっつけよう!", text(home, R.id.home_stage_choice_popup_midoku));
        tap(R.id.home_stage_choice, "プロ");
        assertEquals("プロステージ", text(home, R.id.home_stage_choice_popup_title));
        assertEquals("エピローグ", text(home, R.id.home_stage_choice_popup_body));
        assertEquals(View.GONE, home.findViewById(R.id.home_stage_choice_popup_midoku).getVisibility());

        // With the lite game-start flag set, starting lite opens GameActivity for story_1 with
        // difficulty lite instead of a story.
        tap(R.id.home_stage_choice, "ライト");
        tap(R.id.home_stage_choice_pupup, "はじめる");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("story_1", next.getStringExtra("extra_story"));
        assertEquals("lite", next.getStringExtra("extra_difficulty"));
    }

    @Test
    public void clearedStoriesAndStillsOpenAndTheOthersDoNothing() {
        // Only story_1_lite and story_8_pair are cleared. In the pair list, story 1 is grey and
        // starts nothing, while story 8 opens StoryActivity with no story point extra. That story
        // shows its first half with an empty stage count, and the music is switched off.
        data.stageClear("story_1_lite");
        data.stageClear("story_8_pair");
        openStageChoice();
        tap(R.id.home_stage_choice, "ストーリー・ギャラリー");
        tap(R.id.home_story_list, "ペア");
        TextView first = home.findViewById(R.id.home_story_list_story1);
        assertEquals(Color.GRAY, first.getCurrentTextColor());
        first.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.home_story_list_story8).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNull(next.getStringExtra("extra_story_point"));
        assertEquals("off", shadowOf(app).getNextStartedService()
                .getStringExtra("jp.co.garnorex.banbanapp.extra.on_off"));
        Activity story = Robolectric.buildActivity(StoryActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("story_8 pair 前編 (1)", text(story, R.id.story_message_body));
        assertEquals("", text(story, R.id.story_stage_count));

        tap(R.id.home_story_list, "ギャラリー");
        tap(R.id.home_story_gallery, "ペア");
        // In the pair gallery an uncleared slot shows the rock drawable and ignores taps. The slot
        // for cleared story 8 shows its still and opens GalleryActivity for story_8 and pair.
        ImageView rock = home.findViewById(R.id.home_story_gallery_image1);
        assertEquals(R.drawable.rock, shadowOf(rock.getDrawable()).getCreatedFromResId());
        rock.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        ImageView still = home.findViewById(R.id.home_story_gallery_image8);
        assertEquals(R.drawable.still16_sum, shadowOf(still.getDrawable()).getCreatedFromResId());
        still.performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("story_8", next.getStringExtra("extra_story"));
        assertEquals("pair", next.getStringExtra("extra_difficulty"));
    }

    @Test
    public void specialStillOpensOnlyAfterTheReviewPopupSentTheUserToTheStore() {
        // With nothing cleared, the special entry first shows a popup instead of starting
        // anything. Tapping the popup sends an ACTION_VIEW intent. Only after that does the same
        // entry open GalleryActivity showing the special drawable.
        openStageChoice();
        tap(R.id.home_stage_choice, "ストーリー・ギャラリー");
        tap(R.id.home_story_list, "スペシャル");
        assertNull(shadowOf(home).getNextStartedActivity());
        View popup = home.findViewById(R.id.home_special_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        popup.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        tap(R.id.home_story_list, "スペシャル");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, next).setup().get();
        ImageView shown = gallery.findViewById(R.id.gallery_main_image);
        assertEquals(R.drawable.special,
                shadowOf(((BitmapDrawable) shown.getDrawable()).getBitmap()).getCreatedFromResId());
    }
}
