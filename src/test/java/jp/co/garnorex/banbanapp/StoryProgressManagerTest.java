/*
 * Checks how StoryProgressManager picks the pair story when the unread-latter flag is set. With
 * pair at stage 1, the previous stage wraps to 8, so the first intent is the latter half of
 * story_8, and getting it clears the flag. The next call then gives the first half of story_1 in
 * StoryActivity.
 */
package jp.co.garnorex.banbanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.garnorex.banbanapp.story.StoryActivity;

@RunWith(RobolectricTestRunner.class)
public class StoryProgressManagerTest {

    @Test
    public void unreadLatterHalfOfStageOneWrapsToEightAndIsOfferedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        UserData data = new UserData(app);
        data.setMidokuFlg("pair", true);
        StoryProgressManager manager = new StoryProgressManager(app);
        assertEquals(8, manager.getCurrentPairStageNo());

        // getPairStoryIntent clears the unread flag as a side effect, so the order of the two
        // calls matters.
        Intent latter = manager.getPairStoryIntent();
        assertEquals("story_8", latter.getStringExtra("extra_story"));
        assertEquals("extra_story_point_latter", latter.getStringExtra("extra_story_point"));
        assertFalse(data.getMidokuFlg("pair"));

        Intent first = manager.getPairStoryIntent();
        assertEquals(StoryActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("story_1", first.getStringExtra("extra_story"));
        assertEquals("pair", first.getStringExtra("extra_difficulty"));
        assertEquals("extra_story_point_first", first.getStringExtra("extra_story_point"));
    }
}
