/*
 * Names the story identifiers and difficulty values that the story screen joins with an underscore
 * to pick script assets and to key stage-clear records.
 */
package jp.co.garnorex.banbanapp.story;

public class Const {
    /**
     * Difficulty values: StoryActivity compares its difficulty extra against exactly these
     * strings, so any other spelling shows no round label, and the value goes into the asset file
     * name as it stands.
     */
    public static final String LITE = "lite";
    public static final String PAIR = "pair";
    public static final String PRO = "pro";

    public static final String STORY_1 = "story_1";
    /**
     * Combined keys follow story + "_" + difficulty, the same form StoryActivity builds, e.g.
     * "story_1" and "lite" give "story_1_lite", whose scripts are "story_1_lite_before.txt" and
     * "story_1_lite_after.txt".
     */
    public static final String STORY_1_LITE = STORY_1 + "_" + LITE;
    public static final String STORY_1_PAIR = STORY_1+ "_" + PAIR;
    public static final String STORY_1_PRO = STORY_1 + "_" + PRO;

    public static final String STORY_2 = "story_2";
    public static final String STORY_2_LITE = STORY_2 + "_" + LITE;
    public static final String STORY_2_PAIR = STORY_2 + "_" + PAIR;
    public static final String STORY_2_PRO = STORY_2 + "_" + PRO;

    public static final String STORY_3 = "story_3";
    public static final String STORY_3_LITE = STORY_3 + "_" + LITE;
    public static final String STORY_3_PAIR = STORY_3 + "_" + PAIR;
    public static final String STORY_3_PRO = STORY_3 + "_" + PRO;

    public static final String STORY_4 = "story_4";
    public static final String STORY_4_LITE = STORY_4 + "_" + LITE;
    public static final String STORY_4_PAIR = STORY_4 + "_" + PAIR;
    public static final String STORY_4_PRO = STORY_4 + "_" + PRO;

    public static final String STORY_5 = "story_5";
    public static final String STORY_5_LITE = STORY_5 + "_" + LITE;
    public static final String STORY_5_PAIR = STORY_5 + "_" + PAIR;
    public static final String STORY_5_PRO = STORY_5 + "_" + PRO;

    public static final String STORY_6 = "story_6";
    public static final String STORY_6_LITE = STORY_6 + "_" + LITE;
    public static final String STORY_6_PAIR = STORY_6 + "_" + PAIR;
    public static final String STORY_6_PRO = STORY_6 + "_" + PRO;

    public static final String STORY_7 = "story_7";
    public static final String STORY_7_LITE = STORY_7 + "_" + LITE;
    public static final String STORY_7_PAIR = STORY_7 + "_" + PAIR;
    public static final String STORY_7_PRO = STORY_7 + "_" + PRO;

    public static final String STORY_8 = "story_8";
    public static final String STORY_8_LITE = STORY_8 + "_" + LITE;
    public static final String STORY_8_PAIR = STORY_8 + "_" + PAIR;
    public static final String STORY_8_PRO = STORY_8 + "_" + PRO;

    /**
     * Story 9 has only a pro variant; StoryActivity treats story_9 with pro as the epilogue, and
     * STORY_9_PRO is the key recorded as cleared when its button is tapped.
     */
    public static final String STORY_9 = "story_9";
    public static final String STORY_9_PRO = STORY_9 + "_" + PRO;

    public static final String STORY_SPECIAL = "story_special";
}
