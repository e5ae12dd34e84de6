/*
 * Persists the game's settings and progress in one private SharedPreferences file, behind a typed
 * getter and setter for each value. The file holds sound toggles, text speed, per-stage clear
 * counts and the current stage for each difficulty. It also holds unread and game-start flags, the
 * last cleared stage, the review flag, and an interruption score, remaining count and finish time
 * for each of lite, pair and pro. Stage keys such as story_1_lite share one namespace with the
 * fixed key constants. Every setter commits before returning and every getter supplies a default
 * for a missing key, while stageAllClear and initializeClearData combine these single-value
 * methods to move progress into a fully cleared or a fresh state, and log dumps the progress part
 * to Logcat.
 */
package jp.co.garnorex.banbanapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * ユーザーデータを管理するクラス
 */
public class UserData {
    /**
     * Name of the preferences file every instance opens; changing it would leave all previously
     * saved values behind in the file of the old name.
     */
    private static final String PREF_NAME = "banbanapp_pref";
    private static final String KEY_BGM_ON = "key_bgm_on";
    private static final String KEY_SE_ON = "key_se_on";
    private static final String KEY_VOICE_ON = "key_voice_on";
    private static final String KEY_TEXT_SPEED = "key_text_speed";

    /**
     * Current stage number per difficulty, read with a default of 1; the increment methods keep
     * lite and pair within 1 to 8 and pro within 1 to 9.
     */
    private static final String KEY_STORY_LITE_CURRENT_POS = "key_story_lite_current_pos";
    private static final String KEY_STORY_PAIR_CURRENT_POS = "key_story_pair_current_pos";
    private static final String KEY_STORY_PRO_CURRENT_POS = "key_story_pro_current_pos";
    private static final String KEY_MIDOKU_LITE = "key_midoku_lite";
    private static final String KEY_MIDOKU_PAIR = "key_midoku_pair";
    private static final String KEY_MIDOKU_PRO = "key_midoku_pro";
    private static final String KEY_GAME_START_LITE = "key_game_start_lite";
    private static final String KEY_GAME_START_PAIR = "key_game_start_pair";
    private static final String KEY_GAME_START_PRO = "key_game_start_pro";
    /**
     * Holds a combined stage and difficulty string, or the empty string after initializeClearData,
     * which is also what the getter returns when nothing was saved.
     */
    private static final String KEY_LAST_CLEAR_STAGE = "key_last_clear_stage";
    private static final String KEY_REVIEW_WRITED = "key_review_writed";

    /**
     * Saved score per difficulty for the interruption menu; initializeClearData resets all three
     * to 0.
     */
    private static final String KEY_INTERRUPTION_SCORE_LITE = "key_interruption_score_lite";
    private static final String KEY_INTERRUPTION_SCORE_PAIR = "key_interruption_score_pair";
    private static final String KEY_INTERRUPTION_SCORE_PRO = "key_interruption_score_pro";

    /**
     * Remaining count per difficulty for the interruption menu; unlike the scores,
     * initializeClearData leaves these untouched.
     */
    private static final String KEY_INTERRUPTION_TELU_NUM_LITE = "key_interruption_telu_num_lite";
    private static final String KEY_INTERRUPTION_TELU_NUM_PAIR = "key_interruption_telu_num_pair";
    private static final String KEY_INTERRUPTION_TELU_NUM_PRO = "key_interruption_telu_num_pro";

    /**
     * Finish time per difficulty, stored as a long and read back as 0 when never saved.
     */
    private static final String KEY_LAST_GAME_FINISH_TIME_LITE = "key_last_game_finish_time_lite";
    private static final String KEY_LAST_GAME_FINISH_TIME_PAIR = "key_last_game_finish_time_pair";
    private static final String KEY_LAST_GAME_FINISH_TIME_PRO = "key_last_game_finish_time_pro";

    /**
     * Default returned by the three interruption remaining-count getters until a value has been
     * stored.
     */
    private static final int START_TELU_NUM = 20;

    /**
     * Single handle to the preferences file, opened once in the constructor and used by every read
     * and write below.
     */
    private SharedPreferences mPref;

    /**
     * コンストラクタ
     * @param context
     */
    public UserData(Context context) {
        // MODE_PRIVATE keeps the file to this app, and because the name is fixed, separate
        // UserData instances all read and write the same stored values.
        this.mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * BGM のオンオフ設定
     */
    public void setBGMOn() {
        // Every setter in this class follows this edit, put, commit pattern; commit writes
        // synchronously, so a read right after the call returns the new value.
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY_BGM_ON, true);
        editor.commit();
    }

    public void setBGMOff() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY_BGM_ON, false);
        editor.commit();
    }

    public boolean isBGMOn() {
        // Defaults to true, so BGM counts as on until setBGMOff stores false; SE and voice use the
        // same default.
        return mPref.getBoolean(KEY_BGM_ON, true);
    }

    /**
     * SEのオンオフ設定
     */
    public void setSEOn() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY_SE_ON, true);
        editor.commit();
    }

    public void setSEOff() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY_SE_ON, false);
        editor.commit();
    }

    public boolean isSEOn() {
        return mPref.getBoolean(KEY_SE_ON, true);
    }

    /**
     * Voiceのオンオフ設定
     */
    public void setVoiceOn() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY_VOICE_ON, true);
        editor.commit();
    }

    public void setVoiceOff() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY_VOICE_ON, false);
        editor.commit();
    }

    public boolean isVoiceOn() {
        return mPref.getBoolean(KEY_VOICE_ON, true);
    }

    /**
     * ゲーム内テキスト表示速度
     * @param speed
     */
    public void setTextSpeed(int speed) {
        SharedPreferences.Editor editor = mPref.edit();
        // Any int is stored as given with no range check, and a never-set speed reads back as 50.
        editor.putInt(KEY_TEXT_SPEED, speed);
        editor.commit();
    }

    public int getTextSpeed() {
        return mPref.getInt(KEY_TEXT_SPEED, 50);
    }

    // 指定ステージが一回でもクリアされてればtrue
    public boolean isStageClear(String storyNum) {
        // True once the count is 1 or more; a stage that was never cleared has no key and reads as
        // 0.
        return getClearCount(storyNum) > 0;
    }

    // ステージのクリアカウントを取得
    public int getClearCount(String storyNum) {
        // The stage identifier itself is the preferences key, e.g. story_3_pair, so an unknown
        // identifier is not an error and simply reads as 0.
        return mPref.getInt(storyNum, 0);
    }

    // ステージが一回クリアされるごとにカウントアップ
    public void stageClear(String storyNum) {
        // Reads and then writes the count in two steps: a stage at 0 becomes 1, one at 2 becomes
        // 3.
        int count = getClearCount(storyNum);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(storyNum, count + 1);
        editor.commit();
    }

    /**
     * すべてのステージを一回クリアしている状態にする
     */
    public void stageAllClear() {
        // Lite
        this.stageClear("story_1_lite");
        // Each stageClear adds one to the stored count rather than setting it, so a stage already
        // cleared twice ends at 3, and every call commits on its own.
        this.stageClear("story_2_lite");
        this.stageClear("story_3_lite");
        this.stageClear("story_4_lite");
        this.stageClear("story_5_lite");
        this.stageClear("story_6_lite");
        this.stageClear("story_7_lite");
        this.stageClear("story_8_lite");
        // Pair
        this.stageClear("story_1_pair");
        this.stageClear("story_2_pair");
        this.stageClear("story_3_pair");
        this.stageClear("story_4_pair");
        this.stageClear("story_5_pair");
        this.stageClear("story_6_pair");
        this.stageClear("story_7_pair");
        this.stageClear("story_8_pair");
        // Pro
        this.stageClear("story_1_pro");
        this.stageClear("story_2_pro");
        this.stageClear("story_3_pro");
        this.stageClear("story_4_pro");
        this.stageClear("story_5_pro");
        this.stageClear("story_6_pro");
        this.stageClear("story_7_pro");
        this.stageClear("story_8_pro");


        // Lite、Pairの現在ステージは初期 Proはエンディング分岐ステージ
        setMidokuFlg("lite", false);
        setMidokuFlg("pair", false);
        // Pro is left marked unread, which keeps isEpilogueEnable false even though the pro
        // position is set to 9 below.
        setMidokuFlg("pro", true);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(KEY_STORY_LITE_CURRENT_POS, 1);
        editor.putInt(KEY_STORY_PAIR_CURRENT_POS, 1);
        // 9 is the last pro position before incrementProStage wraps to 1, while lite and pair go
        // back to their first stage.
        editor.putInt(KEY_STORY_PRO_CURRENT_POS, 9);
        editor.commit();

        // 最終クリアポジションはstory_7のProとする
        setLastClearStage("story_7_pro");
    }

    public void initializeClearData() {
        // All the resets below go into one editor and are committed once; the unread flags and
        // last clear stage follow as separate commits.
        SharedPreferences.Editor editor = mPref.edit();
        // Lite
        editor.putInt("story_1_lite", 0);
        editor.putInt("story_2_lite", 0);
        editor.putInt("story_3_lite", 0);
        editor.putInt("story_4_lite", 0);
        editor.putInt("story_5_lite", 0);
        editor.putInt("story_6_lite", 0);
        editor.putInt("story_7_lite", 0);
        editor.putInt("story_8_lite", 0);
        // Pair
        editor.putInt("story_1_pair", 0);
        editor.putInt("story_2_pair", 0);
        editor.putInt("story_3_pair", 0);
        editor.putInt("story_4_pair", 0);
        editor.putInt("story_5_pair", 0);
        editor.putInt("story_6_pair", 0);
        editor.putInt("story_7_pair", 0);
        editor.putInt("story_8_pair", 0);
        // Pro
        editor.putInt("story_1_pro", 0);
        editor.putInt("story_2_pro", 0);
        editor.putInt("story_3_pro", 0);
        editor.putInt("story_4_pro", 0);
        editor.putInt("story_5_pro", 0);
        editor.putInt("story_6_pro", 0);
        editor.putInt("story_7_pro", 0);
        editor.putInt("story_8_pro", 0);
        // Pro has a ninth stage, which this reset zeroes and which getProClearCount reads.
        editor.putInt("story_9_pro", 0);
        // 現在ステージ
        editor.putInt(KEY_STORY_LITE_CURRENT_POS, 1);
        editor.putInt(KEY_STORY_PAIR_CURRENT_POS, 1);
        editor.putInt(KEY_STORY_PRO_CURRENT_POS, 1);
        // 中断メニュー記録
        editor.putInt(KEY_INTERRUPTION_SCORE_LITE, 0);
        editor.putInt(KEY_INTERRUPTION_SCORE_PAIR, 0);
        editor.putInt(KEY_INTERRUPTION_SCORE_PRO, 0);

        // Only the keys above are reset; interruption remaining counts, finish times, game-start
        // flags, the review flag and the sound and text settings keep their values.
        editor.commit();

        setMidokuFlg("lite", false);
        setMidokuFlg("pair", false);
        setMidokuFlg("pro", false);
        setLastClearStage("");
    }

    // 各難易度の現在のステージ番号を取得
    public int currentLiteStageNo() {
        return mPref.getInt(KEY_STORY_LITE_CURRENT_POS, 1);
    }

    public int currentPairStageNo() {
        return mPref.getInt(KEY_STORY_PAIR_CURRENT_POS, 1);
    }

    public int currentProStageNo() {
        return mPref.getInt(KEY_STORY_PRO_CURRENT_POS, 1);
    }

    // 各難易度の現在位置を進める（最後の次は1に戻る）
    public void incrementLiteStage() {
        // Lite wraps after its eighth stage: 8 becomes 9, which the next line replaces with 1,
        // while 3 simply becomes 4.
        int stage = currentLiteStageNo() + 1;
        if (stage == 9) stage = 1;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(KEY_STORY_LITE_CURRENT_POS, stage);
        editor.commit();
    }

    public void incrementPairStage() {
        // Same wrap rule as lite, so 8 advances to 1.
        int stage = currentPairStageNo() + 1;
        if (stage == 9) stage = 1;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(KEY_STORY_PAIR_CURRENT_POS, stage);
        editor.commit();
    }

    public void incrementProStage() {
        // Pro has one more stage, so it wraps at 10 instead: 9 advances to 1.
        int stage = currentProStageNo() + 1;
        if (stage == 10) stage = 1;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(KEY_STORY_PRO_CURRENT_POS, stage);
        editor.commit();
    }

    // 難易度ごとの未読フラグを設定
    public void setMidokuFlg(String difficulty, boolean flg) {
        // difficulty is mapped through getMidokuKey, so only lite, pair or pro in lower case
        // select a stored flag.
        String key = getMidokuKey(difficulty);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(key, flg);
        editor.commit();
    }

    public boolean getMidokuFlg(String difficulty) {
        // A missing flag reads as false, so a fresh install reports every difficulty as not
        // unread.
        return mPref.getBoolean(getMidokuKey(difficulty), false);
    }

    /**
     * Any string other than the three lower-case names leaves key null, and a null difficulty
     * throws NullPointerException because a switch on a String dereferences it.
     */
    private String getMidokuKey(String difficulty) {
        String key = null;
        switch (difficulty) {
            case "lite":
                key = KEY_MIDOKU_LITE;
                break;
            case "pair":
                key = KEY_MIDOKU_PAIR;
                break;
            case "pro":
                key = KEY_MIDOKU_PRO;
                break;
        }
        return key;
    }

    // 難易度ごとのゲームスタートフラグを設定
    public void setGameStartFlg(String difficulty, boolean flg) {
        String key = getGameStartKey(difficulty);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(key, flg);
        editor.commit();
    }

    public boolean getGameStartFlg(String difficulty) {
        // Reads false until setGameStartFlg stores true; initializeClearData does not clear these
        // flags.
        return mPref.getBoolean(getGameStartKey(difficulty), false);
    }

    /**
     * Same mapping as getMidokuKey but onto the game-start keys, with the same null result for an
     * unrecognized name.
     */
    private String getGameStartKey(String difficulty) {
        String key = null;
        switch (difficulty) {
            case "lite":
                key = KEY_GAME_START_LITE;
                break;
            case "pair":
                key = KEY_GAME_START_PAIR;
                break;
            case "pro":
                key = KEY_GAME_START_PRO;
                break;
        }
        return key;
    }

    // 各難易度のクリアカウントを取得
    public int getLiteClearCount() {
        // A difficulty's clear count is the count of its final stage, story_8 for lite and pair.
        return getClearCount("story_8_lite");
    }

    public int getPairClearCount() {
        return getClearCount("story_8_pair");
    }

    public int getProClearCount() {
        // Pro's final stage is its ninth, so stageAllClear, which stops at story_8_pro, does not
        // raise this count.
        return getClearCount("story_9_pro");
    }

    // エピローグモードが有効かどうか
    public boolean isEpilogueEnable() {
        // Proの現在位置がエンディング分岐ステージで、かつ未読でない場合
        return currentProStageNo() == 9 && getMidokuFlg("pro") == false;
    }

    // 最終クリア時のStage情報を保持 ex) story_7_pro
    public void setLastClearStage(String story_num_difficulty) {
        SharedPreferences.Editor editor = mPref.edit();
        // The string is stored as given with no check of its form.
        editor.putString(KEY_LAST_CLEAR_STAGE, story_num_difficulty);
        editor.commit();
    }

    public String getLastClearStage() {
        return mPref.getString(KEY_LAST_CLEAR_STAGE, "");
    }

    // レビューを一度でも書き込んだか
    public void setReviewWrited() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY_REVIEW_WRITED, true);
        editor.commit();
    }

    public boolean isReviewWrited() {
        // No method here stores false, so once setReviewWrited runs this stays true, including
        // across initializeClearData.
        return mPref.getBoolean(KEY_REVIEW_WRITED, false);
    }

    // 中断メニュー用
    public int getInterruptionScoreLite() {
        // A difficulty with no saved interruption score reads as 0.
        return mPref.getInt(KEY_INTERRUPTION_SCORE_LITE, 0);
    }

    public int getInterruptionScorePair() {
        return mPref.getInt(KEY_INTERRUPTION_SCORE_PAIR, 0);
    }

    public int getInterruptionScorePro() {
        return mPref.getInt(KEY_INTERRUPTION_SCORE_PRO, 0);
    }

    public void setInterruptionScoreLite(int score) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(KEY_INTERRUPTION_SCORE_LITE, score);
        editor.commit();
    }

    public void setInterruptionScorePair(int score) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(KEY_INTERRUPTION_SCORE_PAIR, score);
        editor.commit();
    }

    public void setInterruptionScorePro(int score) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(KEY_INTERRUPTION_SCORE_PRO, score);
        editor.commit();
    }

    // 中断メニュー　テルの残り数
    public int getInterruptionTeluNumLite() {
        // Falls back to START_TELU_NUM, 20, when nothing has been stored for lite; pair and pro do
        // the same.
        return mPref.getInt(KEY_INTERRUPTION_TELU_NUM_LITE, START_TELU_NUM);
    }

    public int getInterruptionTeluNumPair() {
        return mPref.getInt(KEY_INTERRUPTION_TELU_NUM_PAIR, START_TELU_NUM);
    }

    public int getInterruptionTeluNumPro() {
        return mPref.getInt(KEY_INTERRUPTION_TELU_NUM_PRO, START_TELU_NUM);
    }

    /**
     * The parameter is named score but is stored as the lite remaining count; the pair and pro
     * setters do the same for their keys.
     */
    public void setInterruptionTeluNumLite(int score) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(KEY_INTERRUPTION_TELU_NUM_LITE, score);
        editor.commit();
    }

    public void setInterruptionTeluNumPair(int score) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(KEY_INTERRUPTION_TELU_NUM_PAIR, score);
        editor.commit();
    }

    public void setInterruptionTeluNumPro(int score) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(KEY_INTERRUPTION_TELU_NUM_PRO, score);
        editor.commit();
    }

    // 最後にゲームを終了した時間の保存・取得
    public void setLastGameFinishTimeLite(long time) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putLong(KEY_LAST_GAME_FINISH_TIME_LITE, time);
        editor.commit();
    }

    public long gettLastGameFinishTimeLite() {
        // Reads 0 when no finish time has been saved for lite.
        return mPref.getLong(KEY_LAST_GAME_FINISH_TIME_LITE, 0);
    }

    public void setLastGameFinishTimePair(long time) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putLong(KEY_LAST_GAME_FINISH_TIME_PAIR, time);
        editor.commit();
    }

    public long gettLastGameFinishTimePair() {
        return mPref.getLong(KEY_LAST_GAME_FINISH_TIME_PAIR, 0);
    }

    public void setLastGameFinishTimePro(long time) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putLong(KEY_LAST_GAME_FINISH_TIME_PRO, time);
        editor.commit();
    }

    public long gettLastGameFinishTimePro() {
        return mPref.getLong(KEY_LAST_GAME_FINISH_TIME_PRO, 0);
    }

    // DebugLog
    public void log() {
        // Lite
        String liteStage1 = "stage1 => " + getClearCount("story_1_lite") + "\n";
        // Every count comes through getClearCount, so stages never cleared print as 0.
        String liteStage2 = "stage2 => " + getClearCount("story_2_lite") + "\n";
        String liteStage3 = "stage3 => " + getClearCount("story_3_lite") + "\n";
        String liteStage4 = "stage4 => " + getClearCount("story_4_lite") + "\n";
        String liteStage5 = "stage5 => " + getClearCount("story_5_lite") + "\n";
        String liteStage6 = "stage6 => " + getClearCount("story_6_lite") + "\n";
        String liteStage7 = "stage7 => " + getClearCount("story_7_lite") + "\n";
        String liteStage8 = "stage8 => " + getClearCount("story_8_lite") + "\n";
        // Pair
        String pairStage1 = "stage1 => " + getClearCount("story_1_pair") + "\n";
        String pairStage2 = "stage2 => " + getClearCount("story_2_pair") + "\n";
        String pairStage3 = "stage3 => " + getClearCount("story_3_pair") + "\n";
        String pairStage4 = "stage4 => " + getClearCount("story_4_pair") + "\n";
        String pairStage5 = "stage5 => " + getClearCount("story_5_pair") + "\n";
        String pairStage6 = "stage6 => " + getClearCount("story_6_pair") + "\n";
        String pairStage7 = "stage7 => " + getClearCount("story_7_pair") + "\n";
        String pairStage8 = "stage8 => " + getClearCount("story_8_pair") + "\n";
        // Pro
        String proStage1 = "stage1 => " + getClearCount("story_1_pro") + "\n";
        String proStage2 = "stage2 => " + getClearCount("story_2_pro") + "\n";
        String proStage3 = "stage3 => " + getClearCount("story_3_pro") + "\n";
        String proStage4 = "stage4 => " + getClearCount("story_4_pro") + "\n";
        String proStage5 = "stage5 => " + getClearCount("story_5_pro") + "\n";
        String proStage6 = "stage6 => " + getClearCount("story_6_pro") + "\n";
        String proStage7 = "stage7 => " + getClearCount("story_7_pro") + "\n";
        String proStage8 = "stage8 => " + getClearCount("story_8_pro") + "\n";
        String proStage9 = "stage9 => " + getClearCount("story_9_pro") + "\n";

        // 現在位置
        String litePos = "Lite => " + currentLiteStageNo() + "\n";
        String pairPos = "Pair => " + currentPairStageNo() + "\n";
        String proPos = "Pro => " + currentProStageNo() + "\n";
        String lastClear = "Last Clear stage => " + getLastClearStage() + "\n";
        // 未読
        String liteMidoku = "Lite => " + getMidokuFlg("lite") + "\n";
        String pairMidoku = "Pair => " + getMidokuFlg("pair") + "\n";
        String proMidoku = "Pro => " + getMidokuFlg("pro") + "\n";

        // Joins the sections in a fixed order: lite, pair and pro clear counts, then the three
        // current positions and the last clear stage, then the three unread flags.
        String result = "----- Lite -----\n" + liteStage1 + liteStage2 + liteStage3 + liteStage4 + liteStage5 + liteStage6 + liteStage7 + liteStage8 +
                "----- Pair -----\n" + pairStage1 + pairStage2 + pairStage3 + pairStage4 + pairStage5 + pairStage6 + pairStage7 + pairStage8 +
                "----- Pro -----\n" + proStage1 + proStage2 + proStage3 + proStage4 + proStage5 +
                proStage6 + proStage7 + proStage8 + proStage9 +
                "----- Position ------\n" + litePos + pairPos + proPos + lastClear + "----- Midoku -----\n" + liteMidoku + pairMidoku + proMidoku;

        // The whole dump goes out as one multi-line message at info level under the tag BanbanApp.
        Log.i("BanbanApp", result);
    }
}
