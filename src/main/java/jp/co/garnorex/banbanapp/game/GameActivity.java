/*
 * Hosts one game session for a story and difficulty taken from the launching Intent, and connects
 * the shared game loop to the app's saved data, ads and screen changes. onCreate places renderView
 * in the layout, seeds the GameScreen with sound settings, and raises the per-difficulty start
 * flag. onWindowFocusChanged fits renderView to the 496x882 frame ratio and sets the touch scale.
 * The public methods let the game screen read and write per-difficulty progress in UserData, clear
 * the stage, share a message, or leave for the story or home screens. Timed text-popup ads run
 * from onResume until onPause.
 */
package jp.co.garnorex.banbanapp.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGame;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import jp.co.garnorex.banbanapp.Alarm;
import jp.co.garnorex.banbanapp.HomeActivity;
import jp.co.garnorex.banbanapp.ImobileUtil;
import jp.co.garnorex.banbanapp.MyExceptionHandler;
import jp.co.garnorex.banbanapp.R;
import jp.co.garnorex.banbanapp.UserData;
import jp.co.garnorex.banbanapp.Util;
import jp.co.garnorex.banbanapp.story.StoryActivity;

public class GameActivity extends AndroidGame {
    /**
     * Story key such as "story_1"…"story_8", read from "extra_story"; the switches on it throw
     * NullPointerException if the extra was absent.
     */
    private String mStory;
    /**
     * Difficulty key "lite", "pair" or "pro" from "extra_difficulty"; every per-difficulty
     * UserData call branches on it, and other values fall through with no effect.
     */
    private String mDifficulty;

    private UserData mUserData;
    private ImageView mBackground;

    /**
     * The only handler allowed to show popups; onPause nulls it so the one already queued becomes
     * inert.
     */
    private TextPopupHandler mTextPopupAdHandler;

    private MyExceptionHandler myExceptionHandler;

    // ===== Method For Activty =====
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // Must run before setBackgroundImg and setGameStartFlg below, which both read the fetched
        // keys.
        fetchExtraPrams();

        RelativeLayout gameFrame = (RelativeLayout) findViewById(R.id.activity_game_frame);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // renderView comes from AndroidGame; it is centred with wrap-content size here and resized
        // later in calcRenderViewSize.
        gameFrame.addView(renderView, lp);

        // The casts assume the current screen is the GameScreen built by getStartScreen.
        mUserData = new UserData(this);
        ((GameScreen)getCurrentScreen()).setBGM_ON(mUserData.isBGMOn());
        ((GameScreen)getCurrentScreen()).setSE_ON(mUserData.isSEOn());

        // ゲーム開始フラグを立てる
        mUserData.setGameStartFlg(mDifficulty, true);

        setBackgroundImg();

        // Imobile 広告
        ImobileUtil.registBannerAd(this, (ViewGroup)findViewById(R.id.adLayout));
        // The banner is attached to adLayout, while the interstitial and text popup are only
        // registered here and shown later through showAd and TextPopupHandler.
        ImobileUtil.registInterstitialAd(this);
        ImobileUtil.registTextPopupAd(this);

        // The returned handler is kept so onDestroy can dispose of it.
        myExceptionHandler = MyExceptionHandler.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // ゲーム再開時にはアラームを解除する
        Alarm.calcelAlarm1(this);

        // テキストポップアップ広告
        mTextPopupAdHandler = new TextPopupHandler();
        // A fresh handler replaces any earlier one, so a message left by a previous resume is
        // ignored by the identity check in handleMessage.
        mTextPopupAdHandler.sleep(60000);  // 1分後にテキストポップアップを表示する
    }

    @Override
    public void onPause() {
        super.onPause();
        // The stored time is what getInterruptionTeluNum later subtracts from the clock on the
        // next game.
        saveLastGameFinishTime();
        mTextPopupAdHandler = null;
    }

    // メッセージ受信の時間差経過を出すために保存
    private void saveLastGameFinishTime() {
        // Stores the current epoch milliseconds in the slot for the current difficulty; an unknown
        // difficulty stores nothing.
        UserData ud = new UserData(this);
        Date date = new Date(System.currentTimeMillis());
        switch (mDifficulty) {
            case "lite":
                ud.setLastGameFinishTimeLite(date.getTime());
                break;
            case "pair":
                ud.setLastGameFinishTimePair(date.getTime());
                break;
            case "pro":
                ud.setLastGameFinishTimePro(date.getTime());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made at the end of onCreate, then releases the ad utility.
        myExceptionHandler.dispose();
        ImobileUtil.destroy();
    }

    private void fetchExtraPrams() {
        Intent i = getIntent();
        mStory = i.getStringExtra("extra_story");
        mDifficulty = i.getStringExtra("extra_difficulty");
    }

    // ===== RenderView のサイズ調整 =====
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sizing runs on every focus change because view dimensions are not yet known during
        // onCreate.
        calcRenderViewSize();
        int w = renderView.getLayoutParams().width;
        int h = renderView.getLayoutParams().height;

        Util.log("renderView Size => width=" + w + " : height=" + h);

        // RenderView のスケール指定 (フレームバッファ 496 x 882)
        float scaleX = 496.0F / w;
        float scaleY = 882.0F / h;

        Util.log("view Scale => scaleX:" + scaleX + " ScaleY:" + scaleY);
        input.setScale(scaleX, scaleY);
    }

    private void calcRenderViewSize() {
        // Width per unit of height for the 496x882 frame.
        float frameAspect = 0.56235826F;  // 496 / 882

        int viewWidth = renderView.getWidth();
        int viewHeight = renderView.getHeight();

        float w = 0f;
        float h = 0f;
        // Grows a box in the frame ratio one height pixel at a time until either side reaches the
        // view; for a 1080x1920 view, h hits 1920 first with w ≈ 1079.7, so the result is
        // 1079x1920.
        while (true) {
            if (w >= viewWidth) {
                break;
            }
            if (h >= viewHeight) {
                break;
            }
            w += frameAspect;
            h += 1;
        }
        // The last step can overshoot the view width by up to one aspect step, so both sides are
        // clamped.
        w = Math.min(w, viewWidth);
        h = Math.min(h, viewHeight);

        Util.log("Calced RenderView Size => width:" + w + " height:" + h);
        ViewGroup.LayoutParams p = renderView.getLayoutParams();
        p.width = (int) w;
        p.height = (int) h;
        renderView.setLayoutParams(p);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Screen getStartScreen() {
        // Called by AndroidGame to obtain the first screen; it is the GameScreen the onCreate
        // casts expect.
        return new GameScreen(this);
    }

    // ===== [ 公開メソッド ] =====
    public void launchStoryActivity() {
        Intent i = new Intent(this, StoryActivity.class);
        i.putExtra("extra_story", mStory);
        i.putExtra("extra_difficulty", mDifficulty);
        // Tells StoryActivity to resume the story at its latter point, after this game.
        i.putExtra("extra_story_point", "extra_story_point_latter");
        i.putExtra(HomeActivity.EXTRA_SHOW_INTERSTITIAL_AD, true);
        startActivity(i);
        // Finishing removes this game from the back stack so Back does not return to it.
        finish();
    }

    public void launchTweet() {
        // Builds the clear message and picks the story's image, then passes both to
        // Util.launchTweet.
        Util.launchTweet(this, tweetMessage(), tweetFileName());
    }

    public void lauhchShareTweet() {
        Util.launchTweet(this, shareTweetMessage(), shareTweetFileName());
    }

    private String tweetMessage() {
        // Stays -1 for an unknown story, so the episode switch below leaves episode at "1".
        int storyIndex = -1;
        switch (mStory) {
            case "story_1":
                storyIndex = 0;
                break;
            case "story_2":
                storyIndex = 1;
                break;
            case "story_3":
                storyIndex = 2;
                break;
            case "story_4":
                storyIndex = 3;
                break;
            case "story_5":
                storyIndex = 4;
                break;
            case "story_6":
                storyIndex = 5;
                break;
            case "story_7":
                storyIndex = 6;
                break;
            case "story_8":
                storyIndex = 7;
                break;
        }

        // Unknown difficulties fall back to the lite label.
        String difficulty = "ライトステージ";
        switch (mDifficulty) {
            case "lite":
                difficulty = "ライトステージ";
                break;
            case "pair":
                difficulty = "ペアステージ";
                break;
            case "pro":
                difficulty = "プロステージ";
                break;
        }

        String episode = "1";
        switch (storyIndex) {
            case 0:
                episode = "1";
                break;
            case 1:
                episode = "2";
                break;
            case 2:
                episode = "3";
                break;
            case 3:
                episode = "4";
                break;
            case 4:
                episode = "5";
                break;
            case 5:
                episode = "6";
                break;
            case 6:
                episode = "7";
                break;
            case 7:
                episode = "8";
                break;
        }

        UserData ud = new UserData(this);
        // Reads the count under the same "story_difficulty" key that gameClear passes to
        // stageClear, for example "story_3_pro".
        int cnt = ud.getClearCount(mStory + "_" + mDifficulty);
        String weekNum = "";
        // The repeat-run suffix appears only from the second clear; a count of 3 appends "3週目".
        if (cnt >= 2) {
            weekNum = cnt + "週目";
        }

        // For story_2 on pair with one clear this yields "ペアステージ 第2話をクリア！…" followed by the
        // hashtag.
        StringBuilder tweetMsg = new StringBuilder();
        tweetMsg.append(difficulty)
                .append(" 第").append(episode).append("話").append(weekNum)
                .append("をクリア！バンバンちゃんが少しデレたよ ")
                .append("#そんなの機バンバンだぞ");
        return tweetMsg.toString();
    }

    private String shareTweetMessage() {
        // Same story and difficulty mapping as tweetMessage, but the message announces play in
        // progress and has no clear count.
        int storyIndex = -1;
        switch (mStory) {
            case "story_1":
                storyIndex = 0;
                break;
            case "story_2":
                storyIndex = 1;
                break;
            case "story_3":
                storyIndex = 2;
                break;
            case "story_4":
                storyIndex = 3;
                break;
            case "story_5":
                storyIndex = 4;
                break;
            case "story_6":
                storyIndex = 5;
                break;
            case "story_7":
                storyIndex = 6;
                break;
            case "story_8":
                storyIndex = 7;
                break;
        }

        String difficulty = "ライトステージ";
        switch (mDifficulty) {
            case "lite":
                difficulty = "ライトステージ";
                break;
            case "pair":
                difficulty = "ペアステージ";
                break;
            case "pro":
                difficulty = "プロステージ";
                break;
        }

        String episode = "1";
        switch (storyIndex) {
            case 0:
                episode = "1";
                break;
            case 1:
                episode = "2";
                break;
            case 2:
                episode = "3";
                break;
            case 3:
                episode = "4";
                break;
            case 4:
                episode = "5";
                break;
            case 5:
                episode = "6";
                break;
            case 6:
                episode = "7";
                break;
            case 7:
                episode = "8";
                break;
        }

        StringBuilder msg = new StringBuilder();
        msg.append(difficulty).append(" 第").append(episode).append("話を")
                .append("プレイなう！")
                .append("みんなで一緒に機バンバンしよう！")
                .append("\n")
                .append("#そんなの機バンバンだぞ").append("\n")
                .append("http://app-site.example/app");
        return msg.toString();
    }

    private String tweetFileName() {
        // Story N maps to tweetN.png, with tweet1.png for unknown stories.
        String fileName = "tweet1.png";
        switch (mStory) {
            case "story_1":
                fileName = "tweet1.png";
                break;
            case "story_2":
                fileName = "tweet2.png";
                break;
            case "story_3":
                fileName = "tweet3.png";
                break;
            case "story_4":
                fileName = "tweet4.png";
                break;
            case "story_5":
                fileName = "tweet5.png";
                break;
            case "story_6":
                fileName = "tweet6.png";
                break;
            case "story_7":
                fileName = "tweet7.png";
                break;
            case "story_8":
                fileName = "tweet8.png";
                break;
        }
        return fileName;
    }

    private String shareTweetFileName() {
        // Unlike tweetFileName, story_1 and story_2 both use tweet1.png and each later story N
        // uses tweet(N-1).png.
        String fileName = "tweet1.png";
        switch (mStory) {
            case "story_1":
                fileName = "tweet1.png";
                break;
            case "story_2":
                fileName = "tweet1.png";
                break;
            case "story_3":
                fileName = "tweet2.png";
                break;
            case "story_4":
                fileName = "tweet3.png";
                break;
            case "story_5":
                fileName = "tweet4.png";
                break;
            case "story_6":
                fileName = "tweet5.png";
                break;
            case "story_7":
                fileName = "tweet6.png";
                break;
            case "story_8":
                fileName = "tweet7.png";
                break;
        }
        return fileName;
    }

    public String getStory() {
        return mStory;
    }

    public String getDifficulty() {
        return mDifficulty;
    }

    public void finishGame() {
        // Returns to the home screen without recording a clear; gameClear is separate.
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        finish();
        // Only requests a garbage collection; the runtime may ignore it.
        System.gc();
    }

    public int getInterruptionCount() {
        UserData ud = new UserData(this);
        // Returns 0 when the difficulty matches none of the cases.
        int count = 0;
        switch (mDifficulty) {
            case "lite":
                count = ud.getInterruptionScoreLite();
                break;
            case "pair":
                count = ud.getInterruptionScorePair();
                break;
            case "pro":
                count = ud.getInterruptionScorePro();
                break;
        }
        return count;
    }

    // 前回終了時からの経過時間について、30秒ごとに1件として加算
    public int getInterruptionTeluNum() {
        UserData ud = new UserData(this);
        int interTel = 0;
        long lastFinishTime = 0;
        switch (mDifficulty) {
            case "lite":
                interTel = ud.getInterruptionTeluNumLite();
                lastFinishTime = ud.gettLastGameFinishTimeLite();
                break;
            case "pair":
                interTel = ud.getInterruptionTeluNumPair();
                lastFinishTime = ud.gettLastGameFinishTimePair();
                break;
            case "pro":
                interTel = ud.getInterruptionTeluNumPro();
                lastFinishTime = ud.gettLastGameFinishTimePro();
                break;
        }
        // Adds one message per full 30 seconds since the last onPause; 95,000 ms elapsed gives 95
        // / 30 = 3 added to the stored count.
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - lastFinishTime;
        int received = (int)(TimeUnit.MILLISECONDS.toSeconds(elapsedTime) / 30L);
        interTel += received;
        Log.i("GameActivity", "getInterrptionTeluNum:" + interTel);
        return interTel;
    }

    public void saveInterruptionCount(int count) {
        UserData ud = new UserData(this);
        // Writes only the slot for the current difficulty, mirroring getInterruptionCount.
        switch (mDifficulty) {
            case "lite":
                ud.setInterruptionScoreLite(count);
                break;
            case "pair":
                ud.setInterruptionScorePair(count);
                break;
            case "pro":
                ud.setInterruptionScorePro(count);
                break;
        }
    }

    public void saveInterruptionTeluNum(int num) {
        // Counterpart to getInterruptionTeluNum; the stored value is the base the next
        // elapsed-time estimate is added to.
        UserData ud = new UserData(this);
        switch (mDifficulty) {
            case "lite":
                ud.setInterruptionTeluNumLite(num);
                break;
            case "pair":
                ud.setInterruptionTeluNumPair(num);
                break;
            case "pro":
                ud.setInterruptionTeluNumPro(num);
                break;
        }
    }

    public void gameClear() {
        UserData ud = new UserData(this);
        // The clear is recorded before the start flag is lowered and the stage advanced.
        ud.stageClear(mStory + "_" + mDifficulty);
        ud.setGameStartFlg(mDifficulty, false); // ゲームクリア時にフラグをオフにする

        // ステージを進め、中断スコアをリセットする
        switch (mDifficulty) {
            // Each branch advances that difficulty's stage and zeroes its saved interruption
            // score.
            case "lite":
                ud.incrementLiteStage();
                ud.setInterruptionScoreLite(0);
                break;
            case "pair":
                ud.incrementPairStage();
                ud.setInterruptionScorePair(0);
                break;
            case "pro":
                ud.incrementProStage();
                ud.setInterruptionScorePro(0);
                break;
        }
    }

    public void setMidokuFlg() {
        UserData ud = new UserData(this);
        // Marks the current difficulty with the flag set to true; nothing in this class clears it.
        ud.setMidokuFlg(mDifficulty, true);
    }

    private void setBackgroundImg() {
        mBackground = (ImageView) findViewById(R.id.game_background);
        // Unknown stories keep the default background.
        int resId = R.drawable.back_tugakuro;
        switch (mStory) {
            case "story_1":
                resId = R.drawable.back_tugakuro;
                break;
            case "story_2":
                resId = R.drawable.back_classroom;
                break;
            case "story_3":
                resId = R.drawable.back_rouka;
                break;
            case "story_4":
                resId = R.drawable.back_classroom;
                break;
            case "story_5":
                resId = R.drawable.back_rouka_after;
                break;
            case "story_6":
                resId = R.drawable.back_tugakuro_yu;
                break;
            case "story_7":
                resId = R.drawable.back_zyuku;
                break;
            case "story_8":
                resId = R.drawable.back_dream;
                break;
        }
        mBackground.setImageDrawable(null);     // 解放
        mBackground.setImageBitmap(null);   // 解放
        mBackground.setImageBitmap(decodeResource(resId));
    }

    /**
     * Loads the bitmap through Util.decodeResource with this activity as context.
     */
    private Bitmap decodeResource(int resId) {
        return Util.decodeResource(this, resId);
    }

    // i-mobile のインタースティシャル広告を表示
    public void showAd() {
        // Posts to the UI thread so callers on other threads can trigger the interstitial.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImobileUtil.startInterstitialAd(GameActivity.this);
            }
        });
    }

    // Telu Alarm
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Paired with the Alarm.calcelAlarm1 call in onResume: the alarm is set when the user
        // leaves the app and cancelled on return.
        Alarm.setAlarm1(this);
    }

    // ===== [ テキストポップアップ広告を表示のための内部クラス ] =====
    private class TextPopupHandler extends Handler {
        /**
         * Delay reused for each repeat, set by sleep.
         */
        private long delayMills;

        @Override
        public void handleMessage(Message msg) {
            // 現在のハンドラでなければ (onPause 後に置き換えられた場合など) 何もしない
            if (mTextPopupAdHandler != this) {
                // 何もしない
            } else {
                // Shown only while this handler is still the current one, then rescheduled with
                // the same delay, so popups repeat every 60 seconds until onPause.
                ImobileUtil.startTextPopupAd(GameActivity.this);
                sleep(delayMills);
            }
        }

        /**
         * Schedules message 0 after the given delay on the looper this handler was created on.
         */
        public void sleep(long delayMills) {
            this.delayMills = delayMills;
            // Drops any pending message first so at most one popup is queued per handler.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMills);
        }
    }
}
