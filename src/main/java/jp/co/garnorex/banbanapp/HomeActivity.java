/*
 * This activity is the home screen: one layout holds several panels (main, config, help, info,
 * stage choice with its popup, story list, gallery and special popup), and each show method hides
 * every panel through hideAllView before revealing one. Settings and progress come from UserData
 * and StoryProgressManager. Config toggles are saved as soon as they change, and clear flags
 * decide which story entries and thumbnails are enabled and which stages are unlocked. Each
 * onResume acquires a wake lock, starts music if it is enabled, registers a broadcast receiver,
 * loads a voice and character image and may schedule an interstitial ad. onPause and onStop undo
 * the receiver, wake lock and audio, and confirming a stage in the popup launches its story and
 * finishes this activity.
 */
package jp.co.garnorex.banbanapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.badlogic.androidgames.framework.Sound;
import com.badlogic.androidgames.framework.impl.AndroidAudio;

import java.util.HashMap;

import jp.co.garnorex.banbanapp.gallery.GalleryActivity;
import jp.co.garnorex.banbanapp.story.StoryActivity;

public class HomeActivity extends AppCompatActivity {

	/**
	 * Name of a boolean intent extra that onCreate reads once. When it is absent, the value
	 * defaults to false and no interstitial ad is scheduled.
	 */
	public static String EXTRA_SHOW_INTERSTITIAL_AD = "extra_show_interstitial_ad";

	private MyExceptionHandler mExceptionHandler;
	private View mHomeMainView;
	private View mHomeConfigView;
	private View mHomeHelpView;
	private View mHomeInfoView;
	private View mHomeStageChoiceView;
	private View mHomeStageChoicePopupView;
	private View mHomeStoryListView;
	private View mHomeStoryGalleryView;
	private View mHomeSpecialPopupView;
	private View mStoryList;
	private View mGalleryList;
	private CompoundButton mConfigBGMBtn;
	private CompoundButton mConfigSEBtn;
	private CompoundButton mConfigVoiceBtn;
	private SeekBar mConfigTextSpeedBar;
	private TextView mStory1Text;
	private TextView mStory2Text;
	private TextView mStory3Text;
	private TextView mStory4Text;
	private TextView mStory5Text;
	private TextView mStory6Text;
	private TextView mStory7Text;
	private TextView mStory8Text;
	private ImageView mStory1Image;
	private ImageView mStory2Image;
	private ImageView mStory3Image;
	private ImageView mStory4Image;
	private ImageView mStory5Image;
	private ImageView mStory6Image;
	private ImageView mStory7Image;
	private ImageView mStory8Image;
	private TextView mHomeStageChoicePopupTitle;
	private TextView mHomeStageChoicePopupBody;
	private TextView mHomeStageChoicePopupMidoku;
	private TextView mStageLiteClearCount;
	private TextView mStagePairClearCount;
	private TextView mStageProClearCount;
	private ImageView mStageTelu;
	private ImageView mHomeTelu;
	private ImageView mBanban;
	private ImageView mPairLock;
	private ImageView mProLock;
	private ImageView mBackground;
	private UserData mUserData;
	private StoryProgressManager mStoryManager;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * mAudio and mVoice are rebuilt by prepareVoiceAndCharaImg on every resume and disposed and
	 * nulled in onStop. The delayed playback in playVoice checks mVoice for null so that it stays
	 * silent after onStop.
	 */
	private AndroidAudio mAudio;
	private Sound mVoice;
	/**
	 * Holds "lite", "pair" or "pro" as last set by showStageChoicePopup.
	 * onStageChoicePopupBtnClicked reads it to pick which story intent to launch.
	 */
	private String mSelectedDifficulty;
	/**
	 * This flag is true from the moment a voice is scheduled until 5000 ms after it plays. While
	 * it is set, further playVoice calls are ignored.
	 */
	private boolean mIsVoicePlaying = false;
	/**
	 * This flag is read from the launch intent only once, so every later onResume of the same
	 * instance schedules the ad again.
	 */
	private boolean mIsShowInterstitialAd = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// findViews must run first because every later step reads the view fields it fills.
		findViews();
		mUserData = new UserData(this);
		mStoryManager = new StoryProgressManager(this);
		// The initial checked states and progress are set before setListeners attaches the change
		// listeners. This keeps the initial values from being written back to UserData and from
		// starting or stopping the music.
		setConfigDataForView();
		showHomeView();
		setupTypeface();
		setListeners();
		initializeStoryViews();
		hideTeluIfNotEpilogue();
		ImobileUtil.registBannerAd(this, (FrameLayout)findViewById(R.id.adLayout));
		ImobileUtil.registInterstitialAd(this);

		mExceptionHandler = MyExceptionHandler.setDefaultUncaughtExceptionHandler(this);
		// The default is false, so a launch without the extra never shows the interstitial.
		mIsShowInterstitialAd = getIntent().getBooleanExtra(EXTRA_SHOW_INTERSTITIAL_AD, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAnimHomeTelu();
		// The lock is created lazily once and reused. It is not reference counted, so the release
		// in onStop frees it however many resumes came before.
		startWakeLock();
		if (mUserData.isBGMOn()) {
			MusicService.startNaisen(this);
		}

		//ホームボタンが押されたことの検出
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// This receiver is registered on every resume and unregistered in onPause. Keeping the two
		// calls paired matters, because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		registerReceiver(mHomeButtonReceiver, f);

		// The voice must be loaded before playVoice runs, because playVoice does nothing while
		// mVoice is null.
		prepareVoiceAndCharaImg();
		if (mUserData.isSEOn()) {
			// On resume the voice plays after 2000 ms, and only if the SE setting is on.
			playVoice(2000);
		}
		if (mIsShowInterstitialAd) {
			showAd();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mHomeButtonReceiver);
		System.gc();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopWakeLock();
		// Nulling mVoice here lets any pending delayed playback skip itself. It also tells
		// prepareVoiceAndCharaImg not to dispose of the voice a second time on the next resume.
		if (mVoice != null) {
			mVoice.dispose();
			mVoice = null;
			mAudio.release();
			mAudio = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MusicService.stopNaisen(this);
		// Both the bitmap and the drawable are cleared so that the views drop their references to
		// the decoded bitmaps before the fields are nulled.
		mBanban.setImageBitmap(null);
		mBanban.setImageDrawable(null);
		mBanban = null;
		mBackground.setImageBitmap(null);
		mBackground.setImageDrawable(null);
		mBackground = null;
		mExceptionHandler.dispose();
		ImobileUtil.destroy();
	}

	private void findViews() {
		mHomeMainView = findViewById(R.id.home_main);
		mHomeConfigView = findViewById(R.id.home_config);
		mHomeHelpView = findViewById(R.id.home_help);
		mHomeInfoView = findViewById(R.id.home_info);
		mHomeStageChoiceView = findViewById(R.id.home_stage_choice);
		mHomeStageChoicePopupView = findViewById(R.id.home_stage_choice_pupup);
		mHomeStoryListView = findViewById(R.id.home_story_list);
		mHomeStoryGalleryView = findViewById(R.id.home_story_gallery);
		mHomeSpecialPopupView = findViewById(R.id.home_special_popup);
		mStoryList = findViewById(R.id.home_story_list_list);
		mGalleryList = findViewById(R.id.home_story_gallery_list);
		mConfigBGMBtn = (CompoundButton)findViewById(R.id.home_config_bgm_btn);
		mConfigSEBtn = (CompoundButton)findViewById(R.id.home_config_se_btn);
		mConfigVoiceBtn = (CompoundButton)findViewById(R.id.home_config_voice_btn);
		mConfigTextSpeedBar = (SeekBar)findViewById(R.id.text_speed_seek_bar);
		mStory1Text = (TextView)findViewById(R.id.home_story_list_story1);
		mStory2Text = (TextView)findViewById(R.id.home_story_list_story2);
		mStory3Text = (TextView)findViewById(R.id.home_story_list_story3);
		mStory4Text = (TextView)findViewById(R.id.home_story_list_story4);
		mStory5Text = (TextView)findViewById(R.id.home_story_list_story5);
		mStory6Text = (TextView)findViewById(R.id.home_story_list_story6);
		mStory7Text = (TextView)findViewById(R.id.home_story_list_story7);
		mStory8Text = (TextView)findViewById(R.id.home_story_list_story8);
		mStory1Image = (ImageView)findViewById(R.id.home_story_gallery_image1);
		mStory2Image = (ImageView)findViewById(R.id.home_story_gallery_image2);
		mStory3Image = (ImageView)findViewById(R.id.home_story_gallery_image3);
		mStory4Image = (ImageView)findViewById(R.id.home_story_gallery_image4);
		mStory5Image = (ImageView)findViewById(R.id.home_story_gallery_image5);
		mStory6Image = (ImageView)findViewById(R.id.home_story_gallery_image6);
		mStory7Image = (ImageView)findViewById(R.id.home_story_gallery_image7);
		mStory8Image = (ImageView)findViewById(R.id.home_story_gallery_image8);
		mHomeStageChoicePopupTitle = (TextView)findViewById(R.id.home_stage_choice_popup_title);
		mHomeStageChoicePopupBody = (TextView)findViewById(R.id.home_stage_choice_popup_body);
		mHomeStageChoicePopupMidoku = (TextView)findViewById(R.id.home_stage_choice_popup_midoku);
		mStageLiteClearCount = (TextView)findViewById(R.id.home_stage_lite_clear_count);
		mStagePairClearCount = (TextView)findViewById(R.id.home_stage_pair_clear_count);
		mStageProClearCount = (TextView)findViewById(R.id.home_stage_pro_clear_count);
		mStageTelu = (ImageView)findViewById(R.id.home_stage_telu);
		mHomeTelu = (ImageView)findViewById(R.id.home_telu);
		// bringToFront reorders this button above its siblings, so it draws on top and receives
		// touches first.
		findViewById(R.id.banban_btn).bringToFront();
		mBanban = (ImageView)findViewById(R.id.banban);
		mBackground = (ImageView)findViewById(R.id.back_home);
		mPairLock = (ImageView)findViewById(R.id.home_stage_pair_lock);
		mProLock = (ImageView)findViewById(R.id.home_stage_pro_lock);
	}

	private void setupTypeface() {
		// TypeFace 渡す
		Typeface type = Typeface.createFromAsset(getAssets(), "DF-CRAFTYU-W7_0.TTC");

		TextView t = (TextView) findViewById(R.id.home_info_text1);
		t.setTypeface(type);
		TextView t1 = (TextView) findViewById(R.id.home_info_text2);
		t1.setTypeface(type);
		TextView t2 = (TextView) findViewById(R.id.home_info_text3);
		t2.setTypeface(type);
		TextView t3 = (TextView) findViewById(R.id.home_info_text4);
		t3.setTypeface(type);
		TextView t4 = (TextView) findViewById(R.id.home_info_text5);
		t4.setTypeface(type);
		TextView t5 = (TextView) findViewById(R.id.home_info_text6);
		t5.setTypeface(type);
		TextView t6 = (TextView) findViewById(R.id.home_info_text7);
		t6.setTypeface(type);
		TextView t7 = (TextView) findViewById(R.id.home_info_text8);
		t7.setTypeface(type);
		TextView t8 = (TextView) findViewById(R.id.home_info_text9);
		t8.setTypeface(type);
		TextView t9 = (TextView) findViewById(R.id.home_story_list_story1);
		t9.setTypeface(type);
		TextView t10 = (TextView) findViewById(R.id.home_story_list_story2);
		t10.setTypeface(type);
		TextView t11 = (TextView) findViewById(R.id.home_story_list_story3);
		t11.setTypeface(type);
		TextView t12 = (TextView) findViewById(R.id.home_story_list_story4);
		t12.setTypeface(type);
		TextView t13 = (TextView) findViewById(R.id.home_story_list_story5);
		t13.setTypeface(type);
		TextView t14 = (TextView) findViewById(R.id.home_story_list_story6);
		t14.setTypeface(type);
		TextView t15 = (TextView) findViewById(R.id.home_story_list_story7);
		t15.setTypeface(type);
		TextView t16 = (TextView) findViewById(R.id.home_story_list_story8);
		t16.setTypeface(type);
		mHomeStageChoicePopupTitle.setTypeface(type);
		mHomeStageChoicePopupBody.setTypeface(type);
		mHomeStageChoicePopupMidoku.setTypeface(type);
		mStageLiteClearCount.setTypeface(type);
		mStagePairClearCount.setTypeface(type);
		mStageProClearCount.setTypeface(type);

	}

	private void setConfigDataForView() {
		mConfigBGMBtn.setChecked(mUserData.isBGMOn());
		mConfigSEBtn.setChecked(mUserData.isSEOn());
		mConfigVoiceBtn.setChecked(mUserData.isVoiceOn());
		mConfigTextSpeedBar.setProgress(mUserData.getTextSpeed());
	}

	private void hideTeluIfNotEpilogue() {
		// Both TELU images stay hidden until the epilogue flag is set. Their animations still run
		// in onResume and showStageChoiceView, but nothing is drawn.
		if (!mUserData.isEpilogueEnable()) {
			mStageTelu.setVisibility(View.GONE);
			mHomeTelu.setVisibility(View.GONE);
		}
	}

	private void setListeners() {
		// Configは各ボタンを押すたびに随時保存
		mConfigBGMBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Besides saving the setting, this toggle starts or stops the music at once
				// instead of waiting for the next resume.
				if (isChecked) {
					mUserData.setBGMOn();
					MusicService.startNaisen(HomeActivity.this);
				} else {
					mUserData.setBGMOff();
					MusicService.stopNaisen(HomeActivity.this);
				}
			}
		});
		mConfigSEBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mUserData.setSEOn();
				} else {
					mUserData.setSEOff();
				}
			}
		});
		mConfigVoiceBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mUserData.setVoiceOn();
				} else {
					mUserData.setVoiceOff();
				}
			}
		});
		mConfigTextSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// The text speed is saved only when the finger lifts, so each drag writes to UserData
			// once rather than on every progress step.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mUserData.setTextSpeed(seekBar.getProgress());
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public void onBanbanBtnClicked(View btn) {
		Util.log("onBanbanBtnClicked");
		showStageChoiceView();
	}

	public void onConfigBtnClicked(View btn) {
		Util.log("onConfigBtnClicked");
		showConfigView();
	}

	public void onConfigEndBtnClicked(View btn) {
		Util.log("onConfigEndBtnClicked");
		showHomeView();
	}

	public void onConfigHelpBtnClicked(View btn) {
		Util.log("onConfigHelpBtnClicked");
		showHelpView();
	}

	public void onHelpEndBtnClicked(View btn) {
		Util.log("onHelpEndBtnClicked");
		showConfigView();
	}

	public void onInfoBtnClicked(View btn) {
		Util.log("onInfoBtnClicked");
		// The info panel is shown without hideAllView, so it appears over the main panel, which
		// stays visible beneath it.
		mHomeInfoView.setVisibility(View.VISIBLE);
	}

	public void onInfoEndBtnClicked(View btn) {
		Util.log("onInfoEndBtnClicked");
		mHomeInfoView.setVisibility(View.GONE);
	}

	public void onHomeStageBackBtnClicked(View btn) {
		Util.log("onHomeStageBackBtnClicked");
		// Back first closes an open stage popup and returns home only when no popup is showing, so
		// two presses are needed to leave from the popup.
		if (mHomeStageChoicePopupView.getVisibility() == View.VISIBLE) {
			mHomeStageChoicePopupView.setVisibility(View.GONE);
		} else {
			showHomeView();
		}
	}

	public void onStoryAndGalleryBtnClicked(View btn) {
		showStageListView();
	}

	public void onStoryListBackBtnClicked(View btn) {
		showStageChoiceView();
	}

	public void onStoryGalleryBtnClicked(View btn) {
		showStageGalleryView();
	}

	public void onStoryGalleryStoryBtnClicked(View btn) {
		showStageListView();
	}

	private void showHomeView() {
		hideAllView();
		mHomeMainView.setVisibility(View.VISIBLE);
	}

	private void showConfigView() {
		hideAllView();
		mHomeConfigView.setVisibility(View.VISIBLE);
	}

	private void showHelpView() {
		hideAllView();
		mHomeHelpView.setVisibility(View.VISIBLE);
	}

	private void showStageChoiceView() {
		hideAllView();
		mHomeStageChoiceView.setVisibility(View.VISIBLE);
		// The TELU animation is restarted each time the stage choice panel is shown.
		startAnimStoryTelu();
	}

	private void showStageListView() {
		hideAllView();
		mHomeStoryListView.setVisibility(View.VISIBLE);
	}

	private void showStageGalleryView() {
		hideAllView();
		mHomeStoryGalleryView.setVisibility(View.VISIBLE);
	}

	/**
	 * This hides every panel, including the stage popup and the special popup. Each show method
	 * therefore closes any open popup as a side effect.
	 */
	private void hideAllView() {
		mHomeMainView.setVisibility(View.GONE);
		mHomeConfigView.setVisibility(View.GONE);
		mHomeHelpView.setVisibility(View.GONE);
		mHomeInfoView.setVisibility(View.GONE);
		mHomeStageChoiceView.setVisibility(View.GONE);
		mHomeStageChoicePopupView.setVisibility(View.GONE);
		mHomeStoryListView.setVisibility(View.GONE);
		mHomeStoryGalleryView.setVisibility(View.GONE);
		mHomeSpecialPopupView.setVisibility(View.GONE);
	}

	public void onTwitterTextClicked(View btn) {
		Util.log("onTwitterTextClicked");
		Util.startBrowser(this, "https://twitter.com/example_user");
	}
	public void onNaisenURLTextClicked(View btn) {
		Util.log("onNaisenURLTextClicked");
		Util.startBrowser(this, "http://app.example/page");
	}
	public void onGekiokoBanbanTextClicked(View btn) {
		Util.log("onNaisenURLTextClicked");
		Util.startBrowser(this, "https://twitter.com/example_user");
	}

	public void onStageLiteClicked(View btn) {
		showStageChoicePopup("ライトステージ", Util.getStageTitle(mStoryManager.getCurrentLiteStageNo()), "lite");
	}
	public void onStagePairClicked(View btn) {
		// The lock image's visibility acts as the unlock gate. initializeStoryViews hides the pair
		// lock once lite has been cleared at least once.
		if (mPairLock.getVisibility() != View.VISIBLE) {
			showStageChoicePopup("ペアステージ", Util.getStageTitle(mStoryManager.getCurrentPairStageNo()), "pair");
		}
	}
	public void onStageProClicked(View btn) {
		// The pro stage likewise opens only after initializeStoryViews has hidden its lock, which
		// happens once pair has been cleared at least once.
		if (mProLock.getVisibility() != View.VISIBLE) {
			showStageChoicePopup("プロステージ", Util.getStageTitle(mStoryManager.getCurrentProStageNo()), "pro");
		}
	}

	private void showStageChoicePopup(String title, String stageTitle, String difficulty) {
		//追加ストーリーが未読なら文字列追加
		if (mUserData.getMidokuFlg(difficulty)) {
			mHomeStageChoicePopupMidoku.setVisibility(View.VISIBLE);
			mHomeStageChoicePopupMidoku.setText("後編が未読です\n再生しますか？");
		}
		//ゲーム開始済ならTELU撃破を促す
		else if (mUserData.getGameStartFlg(difficulty)) {
			mHomeStageChoicePopupMidoku.setVisibility(View.VISIBLE);
			mHomeStageChoicePopupMidoku.setText("TELUをやっつけよう!");
		} else {
			mHomeStageChoicePopupMidoku.setVisibility(View.GONE);
		}
		mHomeStageChoicePopupTitle.setText(title);
		mHomeStageChoicePopupBody.setText(stageTitle);
		mHomeStageChoicePopupView.setVisibility(View.VISIBLE);
		// The difficulty is stored so that the popup's confirm button knows which story to launch.
		mSelectedDifficulty = difficulty;
	}

	public void onStoryListLiteClicked(View btn) {
		mStoryList.setBackgroundResource(R.drawable.litebox);
		prepareStoryText("lite");
	}

	public void onStoryListPairClicked(View btn) {
		mStoryList.setBackgroundResource(R.drawable.pairbox);
		prepareStoryText("pair");
	}

	public void onStoryListProClicked(View btn) {
		mStoryList.setBackgroundResource(R.drawable.probox);
		prepareStoryText("pro");
	}

	public void onStoryGalleryLiteClicked(View btn) {
		mGalleryList.setBackgroundResource(R.drawable.litebox);
		prepareStoryImage("lite");
	}

	public void onStoryGalleryPairClicked(View btn) {
		mGalleryList.setBackgroundResource(R.drawable.pairbox);
		prepareStoryImage("pair");
	}

	public void onStoryGalleryProClicked(View btn) {
		mGalleryList.setBackgroundResource(R.drawable.probox);
		prepareStoryImage("pro");
	}

	public void onStoryListSpecialBtnClicked(View btn) {
		// Once the review flag is set, the special story opens in the gallery with difficulty
		// "lite" and its back button hidden. Otherwise the popup asking for a review is shown.
		if (mUserData.isReviewWrited()) {
			Intent i = new Intent(this, GalleryActivity.class);
			i.putExtra("extra_story", "story_special");
			i.putExtra("extra_difficulty", "lite");
			i.putExtra(GalleryActivity.EXTRA_BACK_BTN_VISIBLE, false);
			this.startActivity(i);
		} else {
			mHomeSpecialPopupView.setVisibility(View.VISIBLE);
		}
	}

	public void onSpecialPopupClicked(View btn) {
		Util.launchMarket(this);
		// The flag is set as soon as the store is launched, so the next press of the special
		// button opens the gallery directly.
		mUserData.setReviewWrited();
	}

	public void onConfigShareBtnClicked(View bth) {
		Util.launchTweet(this, "ファイナルツインテールフラッシュ!!!\n#そんなの機バンバンだぞ", "tweet.png");
	}

	private void prepareStoryText(String difficulty) {
		enableOrDisableText(mStory1Text, "story_1", difficulty);
		enableOrDisableText(mStory2Text, "story_2", difficulty);
		enableOrDisableText(mStory3Text, "story_3", difficulty);
		enableOrDisableText(mStory4Text, "story_4", difficulty);
		enableOrDisableText(mStory5Text, "story_5", difficulty);
		enableOrDisableText(mStory6Text, "story_6", difficulty);
		enableOrDisableText(mStory7Text, "story_7", difficulty);
		enableOrDisableText(mStory8Text, "story_8", difficulty);
	}

	private void enableOrDisableText(TextView t, final String story, final String difficulty) {
		// For example, story "story_3" with difficulty "pair" gives the key "story_3_pair", which
		// is checked against the clear flags.
		String key = story + "_" + difficulty;
		if (mUserData.isStageClear(key)) {
			t.setTextColor(Color.BLACK);
			t.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A cleared entry opens StoryActivity with the clear count suppressed, and
					// stops the home music because another screen takes over.
					Intent i = new Intent(HomeActivity.this, StoryActivity.class);
					i.putExtra("extra_story", story);
					i.putExtra("extra_difficulty", difficulty);
					i.putExtra("extra_show_stage_clear_count", false);
					HomeActivity.this.startActivity(i);
					MusicService.stopNaisen(HomeActivity.this);
				}
			});
		} else {
			t.setTextColor(Color.GRAY);
			// The same views are reused when another difficulty is chosen. A listener left over
			// from a cleared stage must be removed so that a locked entry does not open.
			t.setOnClickListener(null);
		}
	}

	private void prepareStoryImage(String difficulty) {
		enableOrDisableImage(mStory1Image, "story_1", difficulty);
		enableOrDisableImage(mStory2Image, "story_2", difficulty);
		enableOrDisableImage(mStory3Image, "story_3", difficulty);
		enableOrDisableImage(mStory4Image, "story_4", difficulty);
		enableOrDisableImage(mStory5Image, "story_5", difficulty);
		enableOrDisableImage(mStory6Image, "story_6", difficulty);
		enableOrDisableImage(mStory7Image, "story_7", difficulty);
		enableOrDisableImage(mStory8Image, "story_8", difficulty);
	}

	private void enableOrDisableImage(ImageView iv, final String story, final String difficulty) {
		String key = story + "_" + difficulty;
		// A new map is built on every call, which means 8 builds of 24 entries each time a
		// difficulty is chosen.
		final ThumbnailResourceMap map = new ThumbnailResourceMap();
		if (mUserData.isStageClear(key)) {
			// get returns an Integer that is unboxed here. Every story and difficulty pair passed
			// in by prepareStoryImage has an entry, so the value is not null.
			iv.setImageResource(map.get(story, difficulty));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(HomeActivity.this, GalleryActivity.class);
					i.putExtra("extra_story", story);
					i.putExtra("extra_difficulty", difficulty);
					i.putExtra(GalleryActivity.EXTRA_BACK_BTN_VISIBLE, false);
					HomeActivity.this.startActivity(i);
				}
			});
		} else {
			// A stage that has not been cleared shows the rock image and has no click action.
			iv.setImageResource(R.drawable.rock);
			iv.setOnClickListener(null);
		}
	}

	//３つのボタンをそれぞれlite～proに割り当て、各ストーリー
	//story_1_lite,story_1_pair... のような定数名とする
	private class ThumbnailResourceMap {
		/**
		 * There are 24 entries, 8 stories for each of the three difficulties. Lite uses still1 to
		 * still8, pair uses still9 to still16 and pro uses still17 to still24, so story_3_pair
		 * maps to still11_sum (3 + 8).
		 */
		private HashMap<String, Integer> mMap = new HashMap<String, Integer>();
		public ThumbnailResourceMap() {
			mMap.put("story_1_lite", R.drawable.still1_sum);
			mMap.put("story_2_lite", R.drawable.still2_sum);
			mMap.put("story_3_lite", R.drawable.still3_sum);
			mMap.put("story_4_lite", R.drawable.still4_sum);
			mMap.put("story_5_lite", R.drawable.still5_sum);
			mMap.put("story_6_lite", R.drawable.still6_sum);
			mMap.put("story_7_lite", R.drawable.still7_sum);
			mMap.put("story_8_lite", R.drawable.still8_sum);
			mMap.put("story_1_pair", R.drawable.still9_sum);
			mMap.put("story_2_pair", R.drawable.still10_sum);
			mMap.put("story_3_pair", R.drawable.still11_sum);
			mMap.put("story_4_pair", R.drawable.still12_sum);
			mMap.put("story_5_pair", R.drawable.still13_sum);
			mMap.put("story_6_pair", R.drawable.still14_sum);
			mMap.put("story_7_pair", R.drawable.still15_sum);
			mMap.put("story_8_pair", R.drawable.still16_sum);
			mMap.put("story_1_pro", R.drawable.still17_sum);
			mMap.put("story_2_pro", R.drawable.still18_sum);
			mMap.put("story_3_pro", R.drawable.still19_sum);
			mMap.put("story_4_pro", R.drawable.still20_sum);
			mMap.put("story_5_pro", R.drawable.still21_sum);
			mMap.put("story_6_pro", R.drawable.still22_sum);
			mMap.put("story_7_pro", R.drawable.still23_sum);
			mMap.put("story_8_pro", R.drawable.still24_sum);
		}

		/**
		 * This returns null for any story and difficulty pair not added in the constructor.
		 */
		public Integer get(String story, String difficulty) {
			return mMap.get(story + "_" + difficulty);
		}
	}

	private void initializeStoryViews() {
		// ボタン非表示とか処理入れる
		// defaultとしてLite選択後のテキストを表示しとく
		mStoryList.setBackgroundResource(R.drawable.litebox);
		mGalleryList.setBackgroundResource(R.drawable.litebox);
		prepareStoryText("lite");
		prepareStoryImage("lite");

		// The counter shows the next lap, not the number of clears. A lite clear count of 2 is
		// formatted as 3 padded to five digits, "00003", followed by the suffix.
		String formatStr = "%05d週目";
		// When a count is 0, the text is not set and the layout's own text remains.
		if (mUserData.getLiteClearCount() > 0) {
			mStageLiteClearCount.setText(String.format(formatStr, mUserData.getLiteClearCount() + 1));
			// Clearing lite unlocks pair, and clearing pair unlocks pro. Pro has no lock of its
			// own to remove.
			mPairLock.setVisibility(View.GONE);
		}
		if (mUserData.getPairClearCount() > 0) {
			mStagePairClearCount.setText(String.format(formatStr, mUserData.getPairClearCount() + 1));
			mProLock.setVisibility(View.GONE);
		}
		if (mUserData.getProClearCount() > 0) {
			mStageProClearCount.setText(String.format(formatStr, mUserData.getProClearCount() + 1));
		}
	}

	//選択した難易度のストーリー画面に遷移する
	public void onStageChoicePopupBtnClicked(View btn) {
		Intent i = null;
		// The switch matches only the three difficulty strings that showStageChoicePopup stores.
		switch (mSelectedDifficulty) {
			case "lite":
				i = mStoryManager.getLiteStoryIntent();
				break;
			case "pair":
				i = mStoryManager.getPairStoryIntent();
				break;
			case "pro":
				i = mStoryManager.getProStoryIntent();
				break;
		}
		// The music is stopped before the story starts, and this activity finishes, so returning
		// from the story does not land on this instance.
		MusicService.stopNaisen(this);
		startActivity(i);
		finish();
	}

	private Animation createAnimStoryTelu() {
		// The image moves 40 px left and 100 px up over 2500 ms after a 1000 ms wait. setFillAfter
		// keeps it at the end point once the move finishes.
		TranslateAnimation t = new TranslateAnimation(0, -40, 0, -100);
		t.setStartOffset(1000);
		t.setDuration(2500);
		t.setFillAfter(true);
		t.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				//向き変えて戻す
				TranslateAnimation t = new TranslateAnimation(-40, 0, -100, 0);
				t.setStartOffset(1000);
				t.setFillBefore(true);
				t.setDuration(2500);
				t.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Restarting the forward animation makes an endless loop. One round trip
						// takes 1000 + 2500 + 1000 + 2500 = 7000 ms.
						startAnimStoryTelu();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				mStageTelu.startAnimation(t);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		return t;
	}

	private void startAnimStoryTelu() {
		mStageTelu.startAnimation(createAnimStoryTelu());
	}

	private Animation createAnimHomeTelu() {
		// The home TELU moves only horizontally, 100 px right and back, with the same timing and
		// fill scheme as the stage TELU.
		TranslateAnimation t = new TranslateAnimation(0, 100, 0, 0);
		t.setStartOffset(1000);
		t.setDuration(2500);
		t.setFillAfter(true);
		t.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				//向き変えて戻す
				TranslateAnimation t = new TranslateAnimation(100, 0, 0, 0);
				t.setStartOffset(1000);
				t.setFillBefore(true);
				t.setDuration(2500);
				t.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						startAnimHomeTelu();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				mHomeTelu.startAnimation(t);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		return t;
	}

	private void startAnimHomeTelu() {
		mHomeTelu.startAnimation(createAnimHomeTelu());
	}

	private BroadcastReceiver mHomeButtonReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast, among other times, when the home button is
			// pressed. Stopping the music here means it does not keep playing over the launcher.
			MusicService.stopNaisen(context);
		}
	};

	private void startWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm =  (PowerManager)getSystemService(Context.POWER_SERVICE);
			// SCREEN_DIM_WAKE_LOCK keeps the screen on, though possibly dimmed, while this
			// activity is resumed.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "my tag");
			mWakeLock.setReferenceCounted(false);
		}
		mWakeLock.acquire();
	}

	private void stopWakeLock() {
		// This release matches the acquire made in onResume.
		mWakeLock.release();
	}

	private void prepareVoiceAndCharaImg() {
		// The last cleared stage selects both the voice file and the character image, so both
		// change after progress is made.
		String stage = mUserData.getLastClearStage();
		// A resume after a pause without onStop still holds the previous voice.
		if (mVoice != null) {
			mVoice.dispose();
			mAudio.release();
		}
		// A fresh audio object and sound are created on every resume and are owned by this
		// activity until onStop.
		mAudio = new AndroidAudio(this);
		mVoice = mAudio.newSound(Util.getVoiceFileName(stage));

		// バンバン
		mBanban.setImageBitmap(null);
		mBanban.setImageDrawable(null);
		mBanban.setImageBitmap(Util.decodeResource(this, Util.getCharaImageResId(stage)));

		// 背景
		mBackground.setImageBitmap(null);
		mBackground.setImageDrawable(null);
		mBackground.setImageBitmap(Util.decodeResource(this, R.drawable.back_home));
	}

	public void onBanBanImageClicked(View btn) {
		playVoice(500);
	}

	private void playVoice(int delayMillis) {
		// Playback needs a loaded voice, the SE setting on and no playback in progress. Otherwise
		// the tap is ignored.
		if (mVoice != null && mUserData.isSEOn() && !mIsVoicePlaying) {
			mIsVoicePlaying = true;
			// The Handler is created on the UI thread, so both delayed runnables run there and
			// touch mVoice and the flag without any locking.
			final Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					// onStopで破棄済みなら鳴らさない
					if (mVoice != null) {
						mVoice.play(1.0f);
					}
					//連続でタップしても連打で鳴ったりして煩いので連続でならないようにする
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							mIsVoicePlaying = false;
						}
					}, 5000); //丁度くらいの間隔
				}
			}, delayMillis);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The main panel's width is known only after layout, which is why the character image is
		// fitted here rather than in onCreate.
		Util.fitXByMatrix(mBanban, mHomeMainView.getWidth());
	}

	private void showAd() {
		final Handler h = new Handler();
		// The interstitial is requested 3000 ms after resume through the ad helper.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				ImobileUtil.startInterstitialAd(HomeActivity.this);
			}
		}, 3000);
	}
}
