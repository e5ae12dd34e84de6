/*
 * Plays one story scene from script assets, then moves on to the next screen. onCreate reads the
 * extras, parses one or both halves of the script into mCommands and runs commands up to the first
 * message; ReadHandler reveals each message, and a tap runs the next batch once the reveal has
 * finished. When the list runs out, finishCommand records progress and opens the game, gallery or
 * ending screen, or for the epilogue shows a button instead.
 */
package jp.co.garnorex.banbanapp.story;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.garnorex.banbanapp.Alarm;
import jp.co.garnorex.banbanapp.HomeActivity;
import jp.co.garnorex.banbanapp.ImobileUtil;
import jp.co.garnorex.banbanapp.MusicService;
import jp.co.garnorex.banbanapp.MyExceptionHandler;
import jp.co.garnorex.banbanapp.R;
import jp.co.garnorex.banbanapp.UserData;
import jp.co.garnorex.banbanapp.Util;
import jp.co.garnorex.banbanapp.gallery.EndingActivity;
import jp.co.garnorex.banbanapp.gallery.GalleryActivity;
import jp.co.garnorex.banbanapp.game.GameActivity;

public class StoryActivity extends AppCompatActivity implements ReadHanderListener {
    /**
     * Story and difficulty extras are compared with Const values such as "story_8" and "pro" and
     * are joined to name the script asset and the stage-clear key.
     */
    public final static String EXTRA_STORY = "extra_story";
    public final static String EXTRA_DIFFICULTY = "extra_difficulty";
    public final static String EXTRA_STORY_POINT = "extra_story_point";
    public final static String EXTRA_SHOW_STAGE_CLEAR_COUNT = "extra_show_stage_clear_count";

    /**
     * Story-point values: FIRST reads only the _before script and then opens the game, LATTER only
     * the _after script, ALL both in sequence; a missing extra means ALL.
     */
    public final static String EXTRA_STORY_POINT_FIRST = "extra_story_point_first";
    public final static String EXTRA_STORY_POINT_LATTER = "extra_story_point_latter";
    public final static String EXTRA_STORY_POINT_ALL = "extra_story_point_all";

    private String mStory;
    private String mDifficulty;
    private String mStoryPoint;
    private boolean mShowStageClearCount;

    private TextView mMsg;
    private TextView mName;
    private TextView mStageCount;
    private ImageView mBackImg;
    private ImageView mCharaImg;
    private ImageView mNaisenBtn;

    private UserData mUserData;

    private ReadHandler mReadHandler;

    /**
     * Filled once in onCreate; mCommandPos is the index of the next command to run and only moves
     * forward.
     */
    private ArrayList<Command> mCommands = new ArrayList<Command>();
    private int mCommandPos = 0;

    private ResourceMap mRMap = new ResourceMap();

    /**
     * False from the start of a message's reveal until ReadHandler completes it; taps are ignored
     * while false, so a half-shown message cannot be skipped.
     */
    private volatile boolean mReadComplete;
    private boolean mIsHomeActivityShowInterstitialAd = false;

    /**
     * Track name of the last recognised bgm command, kept so onResume can restart it after onStop
     * stopped all music.
     */
    private String mBGM;
    private final Handler mBGMHandler = new Handler();

    private MyExceptionHandler myExceptionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);

        mUserData = new UserData(this);
        mUserData.log();

        // The handler must exist before nextCommand below, which may start a message reveal.
        mReadHandler = new ReadHandler(this, mUserData.getTextSpeed());

        // Extras must be read first: stage text, script names and routing all use mStory,
        // mDifficulty and mStoryPoint.
        fetchExtraParams();
        findViews();
        setStageText();
        buildCommand();
        nextCommand(); // start command execution

        myExceptionHandler = MyExceptionHandler.setDefaultUncaughtExceptionHandler(this);

        // バナー広告表示
        ImobileUtil.registBannerAd(this, (ViewGroup) findViewById(R.id.adLayout));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch mBGM is already set by bgm commands run in onCreate, so the track is
        // started here and again by the one-second delayed post.
        startBGM();
        Alarm.calcelAlarm1(this);
    }

    private void startBGM() {
        if (mBGM == null || !mUserData.isBGMOn()) {
            return;
        }
        switch (mBGM) {
            case "bgm1.mp3":
                MusicService.startBGM_1(this);
                break;
            case "bgm2.mp3":
                MusicService.startBGM_2(this);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A bgm command's delayed start is dropped too; onResume starts mBGM again.
        mBGMHandler.removeCallbacksAndMessages(null);
        stopAllBGM();
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing both image views drops their references to the decoded bitmaps before the views
        // are released.
        mBackImg.setImageBitmap(null);
        mBackImg.setImageDrawable(null);
        mBackImg = null;
        mCharaImg.setImageBitmap(null);
        mCharaImg.setImageDrawable(null);
        mCharaImg = null;
        myExceptionHandler.dispose();
        ImobileUtil.destroy();
        System.gc();
    }

    private void fetchExtraParams() {
        Intent i = getIntent();
        mStory = i.getStringExtra(EXTRA_STORY);
        mDifficulty = i.getStringExtra(EXTRA_DIFFICULTY);
        mStoryPoint = i.getStringExtra(EXTRA_STORY_POINT);
        if (mStoryPoint == null) {
            // 指定しない場合は全てトラバース
            mStoryPoint = EXTRA_STORY_POINT_ALL;
        }
        // The round label defaults to shown; the interstitial flag from HomeActivity is only
        // passed on to the next screen in finishCommand.
        mShowStageClearCount = i.getBooleanExtra(EXTRA_SHOW_STAGE_CLEAR_COUNT, true);
        mIsHomeActivityShowInterstitialAd = i.getBooleanExtra(HomeActivity.EXTRA_SHOW_INTERSTITIAL_AD, false);
    }

    private void findViews() {
        mName = (TextView) findViewById(R.id.story_message_name);
        mName.setText("");
        mMsg = (TextView) findViewById(R.id.story_message_body);
        mMsg.setText("");
        mBackImg = (ImageView) findViewById(R.id.story_background);
        mCharaImg = (ImageView) findViewById(R.id.story_chara_img);
        mNaisenBtn = (ImageView) findViewById(R.id.story_naisen_btn);
        mNaisenBtn.setVisibility(View.GONE);
        mStageCount = (TextView) findViewById(R.id.story_stage_count);
        Typeface type = Typeface.createFromAsset(getAssets(), "DF-CRAFTYU-W7_0.TTC");
        mStageCount.setTypeface(type);
    }

    private void setStageText() {
        if (!mShowStageClearCount || isEpilogue()) {
            return;
        }
        // Story 8's latter half counts one clear fewer: with a pro clear count of 1 the offset
        // makes it 0, so no label; with 2 the label shows round 2.
        int offsetStage8ClearCount = 0;
        if (mStory.equals(Const.STORY_8)) {
            if (mStoryPoint.equals(EXTRA_STORY_POINT_LATTER)) {
                // stage8後半の場合
                offsetStage8ClearCount = -1;
            }
        }
        // A label is set only when the adjusted count is positive, showing count + 1; an unmatched
        // difficulty leaves the label as the layout defines it.
        switch (mDifficulty) {
            case Const.LITE:
                if (mUserData.getLiteClearCount() + offsetStage8ClearCount > 0) {
                    mStageCount.setText(String.format("ライトステージ %d週目", mUserData.getLiteClearCount() + 1 + offsetStage8ClearCount));
                }
                break;
            case Const.PAIR:
                if (mUserData.getPairClearCount() + offsetStage8ClearCount > 0) {
                    mStageCount.setText(String.format("ペアステージ %d週目", mUserData.getPairClearCount() + 1 + offsetStage8ClearCount));
                }
                break;
            case Const.PRO:
                if (mUserData.getProClearCount() + offsetStage8ClearCount > 0) {
                    mStageCount.setText(String.format("プロステージ %d週目", mUserData.getProClearCount() + 1 + offsetStage8ClearCount));
                }
                break;
        }
    }

    private void buildCommand() {
        // E.g. "story_3" and "pair" with ALL read story_3_pair_before.txt then
        // story_3_pair_after.txt into one list.
        String filename = mStory + "_" + mDifficulty;
        if (mStoryPoint.equals(EXTRA_STORY_POINT_FIRST)) {
            addCommand(filename + "_before.txt");
        } else if (mStoryPoint.equals(EXTRA_STORY_POINT_LATTER)) {
            addCommand(filename + "_after.txt");
        } else {
            addCommand(filename + "_before.txt");
            addCommand(filename + "_after.txt");
        }
    }

    private void addCommand(String filename) {
        Parser p = new Parser();
        try {
            // A missing or unreadable script becomes an unchecked exception, so onCreate fails
            // rather than showing an empty story.
            this.mCommands.addAll(p.parse(this, filename));
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Can't read story text");
        }
    }

    /**
     * Runs commands back to back, recursing past each name, image or bgm command and stopping
     * after a message so the reader must tap; once the list is exhausted it hands over to
     * finishCommand. Each run of consecutive non-message commands adds that many stack frames.
     */
    private void nextCommand() {
        Command c = fetchNextCommand();
        if (c != null) {
            executeCommand(c);
            if (c.getType() != Command.TYPE.MESSAGE) nextCommand();
        } else {
            finishCommand();
        }
    }

    private Command fetchNextCommand() {
        Command command;
        // Past the end this keeps returning null without moving mCommandPos.
        if (mCommandPos < mCommands.size()) {
            command = mCommands.get(mCommandPos);
            mCommandPos++;
        } else {
            command = null;
        }
        return command;
    }

    private void executeCommand(Command c) {
        switch (c.getType()) {
            case MESSAGE:
                showMessage(c);
                break;
            case NAME:
                showName(c);
                break;
            case BGM:
                startBGM(c);
                break;
            case CHARA_IMG:
                showCharaImg(c);
                break;
            case BACK_IMG:
                showBackground(c);
                break;
        }
    }

    private void finishCommand() {
        // The story_difficulty key is recorded as last cleared unless only the first half was
        // read.
        if (!mStoryPoint.equals(EXTRA_STORY_POINT_FIRST)) {
            mUserData.setLastClearStage(mStory + "_" + mDifficulty);
        }

        Intent i = null;

        // The epilogue stays on this screen: routing stops and only the button becomes visible.
        if (isEpilogue()) {
            mNaisenBtn.setVisibility(View.VISIBLE);
            return;
        }

        // Checked before the story-point switch, so story 8 pro with LATTER or ALL goes to the
        // ending screen and carries no extras.
        if (isEnding()) {
            i = new Intent(this, EndingActivity.class);
            startActivity(i);
            finish();

        } else {
            // FIRST continues to the game; LATTER and ALL go to the gallery with its back button
            // shown, and LATTER also sets its launch-home flag.
            switch (mStoryPoint) {
                case EXTRA_STORY_POINT_FIRST:
                    // 前のみ読み「ゲーム開始」
                    i = new Intent(this, GameActivity.class);
                    break;
                case EXTRA_STORY_POINT_LATTER:
                    // 後のみ読み
                    i = new Intent(this, GalleryActivity.class);
                    i.putExtra(GalleryActivity.EXTRA_LUNCH_HOME_ACTIVITY, true);
                    i.putExtra(GalleryActivity.EXTRA_BACK_BTN_VISIBLE, true);
                    break;
                case EXTRA_STORY_POINT_ALL:
                    // 両方連続読み
                    i = new Intent(this, GalleryActivity.class);
                    i.putExtra(GalleryActivity.EXTRA_BACK_BTN_VISIBLE, true);
                    break;
            }
            // Every route below passes on the story, the difficulty and the interstitial flag
            // received from HomeActivity.
            i.putExtra(EXTRA_STORY, mStory);
            i.putExtra(EXTRA_DIFFICULTY, mDifficulty);
            i.putExtra(HomeActivity.EXTRA_SHOW_INTERSTITIAL_AD, mIsHomeActivityShowInterstitialAd);
            startActivity(i);
            finish();
        }
    }

    /**
     * Story 8 pro once its latter half has been read, alone or after the first half.
     */
    private boolean isEnding() {
        return (mStoryPoint.equals(EXTRA_STORY_POINT_LATTER) || mStoryPoint.equals(EXTRA_STORY_POINT_ALL)) &&
                mStory.equals(Const.STORY_8) && mDifficulty.equals(Const.PRO);
    }

    /**
     * True for story 9 pro whatever the story point; setStageText also uses it to skip the round
     * label.
     */
    private boolean isEpilogue() {
        return mStory.equals(Const.STORY_9) && mDifficulty.equals(Const.PRO);
    }

    private void showName(Command c) {
        mName.setText(c.getContent());
    }

    private void showMessage(Command c) {
        // The first tick runs after 100 ms; later ticks follow every 60 ms from ReadHandler
        // itself.
        this.mReadComplete = false;
        this.mReadHandler.setText(c.getContent());
        this.mReadHandler.sendEmptyMessageDelayed(ReadHandler.TIMEOUT_MESSAGE, 100);
    }

    /** キャラ画像の表示 */
    private void showCharaImg(Command c) {
        // A name absent from ResourceMap hides the character and clears the view. The image is
        // fitted to the background's width, which is 0 before layout; onWindowFocusChanged fits it
        // again once sizes exist.
        Integer resId = mRMap.get(c.getContent());
        if (resId != null) {
            mCharaImg.setImageBitmap(decodeResource(resId));
            mCharaImg.setVisibility(View.VISIBLE);
            Util.fitXByMatrix(mCharaImg, mBackImg.getWidth());
        } else {
            mCharaImg.setVisibility(View.INVISIBLE);
            mCharaImg.setImageDrawable(null);
            mCharaImg.setImageBitmap(null);
        }
    }

    /** 背景画像の表示 */
    private void showBackground(Command c) {
        // A known name replaces the bitmap after clearing the old one; an unknown name leaves the
        // background empty.
        Integer resId = mRMap.get(c.getContent());
        if (resId != null) {
            mBackImg.setImageDrawable(null);
            mBackImg.setImageBitmap(null);
            mBackImg.setImageBitmap(decodeResource(resId));
        } else {
            mBackImg.setImageBitmap(null);
        }
    }

    /** 音楽の再生 */
    private void startBGM(Command c) {
        // With music off the command is ignored and mBGM is not updated. Otherwise both tracks
        // stop at once and the chosen one starts after a one-second delay; an unknown track name
        // leaves music stopped.
        if (!mUserData.isBGMOn()) {
            return;
        }
        stopAllBGM();
        switch (c.getContent()) {
            case "bgm1.mp3":
                mBGMHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicService.startBGM_1(StoryActivity.this);
                    }
                }, 1000L);
                mBGM = "bgm1.mp3";
                break;
            case "bgm2.mp3":
                mBGMHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicService.startBGM_2(StoryActivity.this);
                    }
                }, 1000L);
                mBGM = "bgm2.mp3";
                break;
        }
    }

    private void stopAllBGM() {
        MusicService.stopBGM_1(this);
        MusicService.stopBGM_2(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    /**
     * Taps during a reveal are dropped, not queued; after it, each tap runs the next batch of
     * commands.
     */
    public void onMessageFrameClicked(View btn) {
        if (mReadComplete) {
            nextCommand();
        }
    }

    public void onBackImageClicked(View btn) {
        if (mReadComplete) {
            nextCommand();
        }
    }

    /**
     * Leaves the story for the home screen; the position in the script is not kept.
     */
    public void onStoryBackBtnClicked(View btn) {
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    public void onNaisenBtnClicked(View btn) {
        // Each tap opens the browser, records story 9 pro as cleared and increments the pro stage
        // count again.
        Util.startBrowser(this, "http://partner.example/banban/keiyaku");

        UserData data = new UserData(this);
        data.stageClear(Const.STORY_9_PRO);
        data.incrementProStage();
    }

    /**
     * Called from ReadHandler on each tick with the prefix shown so far.
     */
    @Override
    public void onRead(String readText) {
        mMsg.setText(readText);
    }

    /**
     * Shows the whole message and unlocks taps for the next command.
     */
    @Override
    public void onReadComplete(String readText) {
        mMsg.setText(readText);
        mReadComplete = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Refits the character image once the window has laid out the background, when its width
        // is known.
        super.onWindowFocusChanged(hasFocus);
        Util.fitXByMatrix(mCharaImg, mBackImg.getWidth());
    }

    private Bitmap decodeResource(int resId) {
        return Util.decodeResource(this, resId);
    }
}
