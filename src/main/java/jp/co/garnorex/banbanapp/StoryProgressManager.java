/*
 * Works out which stage each difficulty (lite, pair or pro) is on and builds the Intent that opens
 * it. The stage comes from UserData and is stepped back by one when that difficulty's midoku flag
 * is set. getIntent picks StoryActivity or GameActivity by the game-start flag, attaches the
 * story, difficulty and story point, and clears the midoku flag, so the same call can return a
 * different Intent next time.
 */
package jp.co.garnorex.banbanapp;

import android.content.Context;
import android.content.Intent;

import jp.co.garnorex.banbanapp.game.GameActivity;
import jp.co.garnorex.banbanapp.story.StoryActivity;

public class StoryProgressManager {

    private Context mContext;
    private UserData mData;

    public StoryProgressManager(Context context) {
        mContext = context;
        mData = new UserData(context);
    }

    public int getCurrentLiteStageNo() {
        return calcStageNo("lite");
    }

    public int getCurrentPairStageNo() {
        return calcStageNo("pair");
    }

    public int getCurrentProStageNo() {
        return calcStageNo("pro");
    }

    /**
     * An unknown difficulty string keeps the default stage 1.
     */
    private int calcStageNo(String difficulty) {
        int stageNo = 1;
        switch (difficulty) {
            case "lite":
                stageNo = mData.currentLiteStageNo();
                break;
            case "pair":
                stageNo = mData.currentPairStageNo();
                break;
            case "pro":
                stageNo = mData.currentProStageNo();
                break;
        }

        if (mData.getMidokuFlg(difficulty)) {
            stageNo--;
            // Stages wrap at 8: with the flag set, stage 3 gives 2 and stage 1 gives 8.
            if (stageNo == 0) {
                stageNo = 8;
            }
        }
        return stageNo;
    }

    public Intent getLiteStoryIntent() {
        return getIntent("lite");
    }

    public Intent getPairStoryIntent() {
        return getIntent("pair");
    }

    public Intent getProStoryIntent() {
        return getIntent("pro");
    }

    private Intent getIntent(String difficulty) {
        // ストーリー画面へ遷移するかゲーム画面へ遷移するかの分岐
        Intent intent = new Intent(mContext, StoryActivity.class);
        if (mData.getGameStartFlg(difficulty)) {
            intent = new Intent(mContext, GameActivity.class);
        }

        switch (difficulty) {
            case "lite":
                // The stage is computed here, before the flag is cleared below, so a "latter"
                // intent carries the stepped-back stage.
                intent.putExtra("extra_story", Util.getNoToStory(getCurrentLiteStageNo()));
                break;
            case "pair":
                intent.putExtra("extra_story", Util.getNoToStory(getCurrentPairStageNo()));
                break;
            case "pro":
                intent.putExtra("extra_story", Util.getNoToStory(getCurrentProStageNo()));
                break;
        }
        // 難易度の設定
        intent.putExtra("extra_difficulty", difficulty);

        // ストーリーのフラグだけ管理する
        if (mData.getMidokuFlg(difficulty)) {
            intent.putExtra("extra_story_point", "extra_story_point_latter");
            // Clearing the flag means the next call for this difficulty gets
            // extra_story_point_first and the stage without the step back.
            mData.setMidokuFlg(difficulty, false);
        } else {
            intent.putExtra("extra_story_point", "extra_story_point_first");
        }
        return intent;
    }
}
