/*
 * Checks stage counter wrap-around. Eight increments take lite and pair from 1 back to 1, while
 * pro reaches 9 and wraps to 1 only on the ninth. At pro stage 9 the epilogue is enabled, until
 * the pro unread flag is set.
 */
package jp.co.garnorex.banbanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    @Test
    public void stagesWrapAfterTheirLastAndTheEpilogueNeedsProNineRead() {
        UserData data = new UserData(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 8; i++) {
            data.incrementLiteStage();
            data.incrementPairStage();
            data.incrementProStage();
        }
        assertEquals(1, data.currentLiteStageNo());
        assertEquals(1, data.currentPairStageNo());
        assertEquals(9, data.currentProStageNo());
        assertTrue(data.isEpilogueEnable());
        data.setMidokuFlg("pro", true);
        assertFalse(data.isEpilogueEnable());
        data.incrementProStage();
        assertEquals(1, data.currentProStageNo());
    }
}
