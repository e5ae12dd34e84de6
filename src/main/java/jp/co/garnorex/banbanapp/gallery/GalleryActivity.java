/*
 * Shows one illustration, chosen from the story and difficulty extras, and lets the user leave by
 * tapping the image or a back button. onCreate reads the intent flags, decodes the chosen image
 * and creates the sound player. onResume allows touch after a delay and starts a two-stage fade on
 * the overlay. The second stage plays a sound when sound effects are on, and at its end it shows
 * the back button if that flag is set. The image tap and the back button lead out by different
 * rules, and onDestroy releases the audio that onCreate made.
 */
package jp.co.garnorex.banbanapp.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.badlogic.androidgames.framework.Music;
import com.badlogic.androidgames.framework.impl.AndroidAudio;

import jp.co.garnorex.banbanapp.HomeActivity;
import jp.co.garnorex.banbanapp.MyExceptionHandler;
import jp.co.garnorex.banbanapp.R;
import jp.co.garnorex.banbanapp.UserData;
import jp.co.garnorex.banbanapp.Util;

public class GalleryActivity extends AppCompatActivity {

    // Bundle 用のキーワード
    public static String EXTRA_LUNCH_HOME_ACTIVITY = "extra_lunch_home_activity";
    /**
     * Key of a boolean extra; when true, the back button appears after the fade and taps on the
     * image are ignored.
     */
    public static String EXTRA_BACK_BTN_VISIBLE = "extra_back_btn_visible";

    // Intent の extra から取得するフラグ
    private boolean mLunchHomeActivity;
    private boolean mBackBtnVisible;
    /**
     * Copy of HomeActivity's interstitial-ad extra; only onBackBtnClicked reads it, to pass it on.
     */
    private boolean mHomeActivityShowInterstitialAd;
    private UserData mUserData;
    private Music mKira;
    private AndroidAudio mAudio;
    private ImageView mMainImage;
    private View mOverlay;
    private ImageView mBackBtn;
    /**
     * Starts false and is set true 1.5 seconds after onResume; nothing in this class sets it back
     * to false.
     */
    private boolean mTouchEnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply the image, overlay and back-button views looked up below, or the
        // casts and later calls fail.
        setContentView(R.layout.activity_gallery);

        // ユーザーデータをロードする
        mUserData = new UserData(this);

        // Views
        mMainImage = (ImageView) findViewById(R.id.gallery_main_image);
        mOverlay = findViewById(R.id.gallery_overlay);
        mBackBtn = (ImageView) findViewById(R.id.gallery_back_btn);

        Intent intent = getIntent();
        // Each missing extra defaults to false.
        mLunchHomeActivity = intent.getBooleanExtra(EXTRA_LUNCH_HOME_ACTIVITY, false);
        mBackBtnVisible = intent.getBooleanExtra(EXTRA_BACK_BTN_VISIBLE, false);
        mHomeActivityShowInterstitialAd = intent.getBooleanExtra(HomeActivity.EXTRA_SHOW_INTERSTITIAL_AD, false);

        // 選択されたステージに紐づくイラストを設定する
        setMainImage();

        // SE
        mAudio = new AndroidAudio(this);
        // Created here and disposed in onDestroy, together with the AndroidAudio that made it.
        mKira = mAudio.newMusic("sound/kira.mp3");

        // UnCaughtException をキャッチする
        MyExceptionHandler.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * アクティビティが表示されているときに呼ばれる
     */
    protected void onResume(){
        super.onResume();
        // 1.5 秒したら画面をタッチできるようにする
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            public void run(){
                mTouchEnable = true;
            }
        }, 1500);
        // The fade restarts on every resume, not only the first.
        startFadeInAnim(mOverlay);
    }

    protected void onDestroy(){
        super.onDestroy();
        // audio を release する
        mKira.dispose();
        mKira = null;
        mAudio.release();
        mAudio = null;
        System.gc();
    }

    private void setMainImage(){
        Intent intent = getIntent();
        // Both extras must be present: equals on a null difficulty or a switch on a null story
        // throws NullPointerException.
        String story = intent.getStringExtra("extra_story");
        String difficulty = intent.getStringExtra("extra_difficulty");

        // Default when the difficulty is none of the three values or the story is not matched
        // below.
        int resId = R.drawable.still1;
        // Lite maps story_1..story_8 to still1..still8 and story_special to special. For example,
        // story_3 gives i = 2 and then still3.
        if(difficulty.equals("lite")){
            // -1 matches no case in the second switch, so an unknown story keeps the still1
            // default.
            int i = -1;
            switch (story){
                case "story_1":
                    i = 0;break;
                case "story_2":
                    i = 1;break;
                case "story_3":
                    i = 2;break;
                case "story_4":
                    i = 3;break;
                case "story_5":
                    i = 4;break;
                case "story_6":
                    i = 5;break;
                case "story_7":
                    i = 6;break;
                case "story_8":
                    i = 7;break;
                case "story_special":
                    i = 8;break;
            }
            switch (i){
                case 0:
                    resId = R.drawable.still1;break;
                case 1:
                    resId = R.drawable.still2;break;
                case 2:
                    resId = R.drawable.still3;break;
                case 3:
                    resId = R.drawable.still4;break;
                case 4:
                    resId = R.drawable.still5;break;
                case 5:
                    resId = R.drawable.still6;break;
                case 6:
                    resId = R.drawable.still7;break;
                case 7:
                    resId = R.drawable.still8;break;
                case 8:
                    resId = R.drawable.special;break;
            }
        }else if(difficulty.equals("pair")){
            int i = -1;
            switch (story){
                case "story_1":
                    i = 0;break;
                case "story_2":
                    i = 1;break;
                case "story_3":
                    i = 2;break;
                case "story_4":
                    i = 3;break;
                case "story_5":
                    i = 4;break;
                case "story_6":
                    i = 5;break;
                case "story_7":
                    i = 6;break;
                case "story_8":
                    i = 7;break;
            }

            switch (i){
                case 0:
                    resId = R.drawable.still9;break;
                case 1:
                    resId = R.drawable.still10;break;
                case 2:
                    resId = R.drawable.still11;break;
                case 3:
                    resId = R.drawable.still12;break;
                case 4:
                    resId = R.drawable.still13;break;
                case 5:
                    resId = R.drawable.still14;break;
                case 6:
                    resId = R.drawable.still15;break;
                case 7:
                    resId = R.drawable.still16;break;
            }
        }else if(difficulty.equals("pro")){
            int i = -1;
            switch (story){
                case "story_1":
                    i = 0;break;
                case "story_2":
                    i = 1;break;
                case "story_3":
                    i = 2;break;
                case "story_4":
                    i = 3;break;
                case "story_5":
                    i = 4;break;
                case "story_6":
                    i = 5;break;
                case "story_7":
                    i = 6;break;
                case "story_8":
                    i = 7;break;
            }

            switch (i){
                case 0:
                    resId = R.drawable.still17;break;
                case 1:
                    resId = R.drawable.still18;break;
                case 2:
                    resId = R.drawable.still19;break;
                case 3:
                    resId = R.drawable.still20;break;
                case 4:
                    resId = R.drawable.still21;break;
                case 5:
                    resId = R.drawable.still22;break;
                case 6:
                    resId = R.drawable.still23;break;
                case 7:
                    resId = R.drawable.still24;break;
            }
        }

        Bitmap bmp = decodeResource(resId);
        mMainImage.setImageBitmap(bmp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumed here when the id matches; any other item goes to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 画像部分をタッチしたら呼ばれる
     */
    public void onMainImageClicked(View btn){
        // A tap closes the screen only when the back button is hidden and touch is enabled. A tap
        // within 1.5 seconds of resuming is ignored.
        if(!mBackBtnVisible && mTouchEnable) {
            // mLunchHomeActivity が false の場合はホーム画面を起動せず、
            // このアクティビティを閉じるだけにする
            if (mLunchHomeActivity) {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
            }
            // Finishes in both cases; with mLunchHomeActivity false, this only returns to whatever
            // was beneath.
            finish();
        }
    }

    /**
     * フェードインアニメーション
     */
    public void startFadeInAnim(final View view){
        // The first stage raises alpha from 0.2 to 1.0 over 500 ms. Its end starts a 1500 ms fade
        // from 1.0 to 0.0, so the whole sequence lasts about 2 seconds.
        AlphaAnimation alpha = new AlphaAnimation(0.2f, 1.0f);
        alpha.setDuration(500);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                alpha.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The back button becomes visible only after the overlay has faded out,
                        // and only when the flag was passed.
                        if(mBackBtnVisible) {
                            mBackBtn.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                alpha.setDuration(1500);
                // Keeps the view at alpha 0 after the fade ends; without it the view would return
                // to fully opaque.
                alpha.setFillAfter(true);

                view.startAnimation(alpha);

                // The sound starts with the second stage, not the first.
                if(mUserData.isSEOn()){
                    mKira.play();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(alpha);
    }

    private Bitmap decodeResource(int resId){
        // Decoding is delegated to Util with this activity as the context.
        return Util.decodeResource(this, resId);
    }

    public void onBackBtnClicked(View btn){
        Intent intent = new Intent(this, HomeActivity.class);
        // The ad flag is added only when it was true on arrival; otherwise the intent carries no
        // such extra.
        if(mHomeActivityShowInterstitialAd){
            intent.putExtra(HomeActivity.EXTRA_SHOW_INTERSTITIAL_AD, true);
        }
        startActivity(intent);
        // Finishes after starting HomeActivity, so this screen is not left under it.
        finish();
    }
}
