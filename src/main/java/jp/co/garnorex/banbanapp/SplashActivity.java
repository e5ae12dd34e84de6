/*
 * Start screen. onCreate loads the splash image and a sound, shows the banner ad and copies image
 * assets to storage. Each onResume schedules the sound for 1.5 s and a logo fade-out starting at 2
 * s, and sets the evening alarm while the pro clear count is 0. A logo click moves on to
 * HomeActivity and finishes this screen, and onDestroy cancels pending callbacks before releasing
 * the sound, audio, image and ads.
 */
package jp.co.garnorex.banbanapp;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.badlogic.androidgames.framework.Sound;
import com.badlogic.androidgames.framework.impl.AndroidAudio;
import com.squareup.leakcanary.LeakCanary;

public class SplashActivity extends AppCompatActivity {

    private ImageView mNaisenLogo;
    private AndroidAudio mAudio;
    private Sound mBanbandazo;
    private ImageView mMainImage;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // mAudio created the loaded sound, so onDestroy disposes mBanbandazo before it releases
        // mAudio.
        mAudio = new AndroidAudio(this);
        mBanbandazo = mAudio.newSound("sound/banbandazo.mp3");

        mNaisenLogo = ((ImageView) findViewById(R.id.naisen_logo));
        mMainImage = (ImageView) findViewById(R.id.main_image);
        mMainImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.back_start));

        ImobileUtil.registBannerAd(this, (ViewGroup) findViewById(R.id.adLayout));

        saveAssetsImgs();
        mHandler = new Handler();
        LeakCanary.install(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posted on every resume, so coming back to this screen plays the sound and runs the fade
        // again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBanbandazo.play(1.0f);
            }
          }, 1500);
        // Example: the fade starts 2000 ms after resume and lasts 2000 ms, so the logo is gone
        // about 4000 ms after resume.
        mHandler.postDelayed(showMainViewTask, 2000);

        UserData data = new UserData(this);
        if (data.getProClearCount() == 0) {
            // Alarm.setAlarm2 replaces its earlier PendingIntent, so repeated resumes leave a
            // single pending 18:00 alarm.
            Alarm.setAlarm2(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all posted callbacks first stops the delayed tasks from using the sound or logo
        // after they are released.
        mHandler.removeCallbacksAndMessages(null);
        mBanbandazo.dispose();
        mBanbandazo = null;
        mAudio.release();

        if (mMainImage != null) {
            mMainImage.setImageBitmap(null);
            mMainImage.setImageDrawable(null);
            mMainImage = null;
        }
        ImobileUtil.destroy();
    }

    /**
     * Returns true without inflating anything, so no menu items are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private Runnable showMainViewTask = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(2000);
            anim.setAnimationListener(new AlphaAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // An AlphaAnimation without fill-after restores the view when it ends, so
                    // hiding the logo here keeps it from reappearing.
                    mNaisenLogo.setVisibility(View.GONE);
                }
            });
            mNaisenLogo.startAnimation(anim);
        }
    };

    public void onLogoClicked(View v) {
        Util.log("onLogoClicked");
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // finish removes the splash screen from the back stack, so pressing Back on the home
        // screen does not return here.
        finish();
    }

    private void saveAssetsImgs() {
        String[] imgFileNames = new String[]{"tweet.png",
                "tweet1.png", "tweet2.png", "tweet3.png",
                "tweet4.png", "tweet5.png", "tweet6.png",
                "tweet7.png", "tweet8.png"};

        // Runs on the main thread during onCreate, once for each of the nine listed files.
        for (String fileName : imgFileNames) {
            Util.saveAssetsImgToStorageIfNotExists(this, fileName);
        }
    }
}
