/*
 * Runs one play session as a state machine that moves from RUNNING to CUT_IN once the World
 * reports clear, then to GAME_OVER after the cut-in time has passed. Each frame, update routes the
 * touch-down events to the handler for the current state, and present clears the frame buffer and
 * draws that state. World owns the enemies, the counter and the per-frame tap flags, and
 * presentRunning reads those flags to play sounds. Assets are created in resume and disposed and
 * nulled in pause, so drawing and sound calls depend on resume having run first. Pause stores the
 * counter and the alive enemy count through the activity, and resume writes them back into the
 * World.
 */
package jp.co.garnorex.banbanapp.game;

import android.graphics.Rect;
import android.graphics.Typeface;

import com.badlogic.androidgames.framework.Color;
import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGraphics;

import java.util.List;

public class GameScreen extends Screen {

	// XXX リリース時にfalseすること
	private static boolean DEBUG = false;

	enum GameState {
		READY, RUNNING, CUT_IN, GAME_OVER
	}

	private int mTouchX = 0, mTouchY = 0;
	private String mStory, mDifficulty;
	private GameState mState = GameState.RUNNING;
	private Assets mAssets;
	private CutinAnimation mCutinAnim = new CutinAnimation();
	private Rect mBackBtnBounds = new Rect(5, 20, 85, 67); // 戻るボタンの当たり判定領域
	private Rect mShareIconBtnBounds = new Rect(410, 20, 490, 60); // シェア[アイコン]ボタンの当たり判定領域
	private Rect mImaBtnBounds = new Rect(45, 420, 230, 570); // いま読むボタンの当たり判定領域
	private Rect mAtodeBtnBounds = new Rect(260, 420, 450, 570); // あとで読むボタンの当たり判定領域
	private Rect mShareBtnBounds = new Rect(90, 650, 430, 720); // シェア（文字）ボタンの当たり判定領域
	private Rect mSkipBtnBounds = new Rect(390, 70, 490, 160); // クリアするボタンの当たり判定領域
	/**
	 * Seconds the cut-in runs before the clear screen; mCutinTime adds up frame deltas toward it.
	 */
	private float TOTAL_CUTIN_TIME = 4.0f, mCutinTime = 0;
	private boolean mIsBGM_ON = false, mIsSE_ON = false;
	private boolean mIsAdShowed = false;
	/**
	 * Seconds counted down on the clear screen before the ad is requested; mIsAdShowed keeps it to
	 * one request.
	 */
	private float mAdShowLimit = 2.0f;

	private World mWorld = new World();

	/**
	 * The game passed in must be a GameActivity whose graphics are AndroidGraphics, because both
	 * are cast here; the bundled font is set once for all text drawn later.
	 */
	public GameScreen(Game game) {
		super(game);
		Typeface type = Typeface.createFromAsset(
				((GameActivity) game).getAssets(), "DF-CRAFTYU-W7_0.TTC");
		((AndroidGraphics) game.getGraphics()).setTypeface(type);
	}

	public void setBGM_ON(boolean isBGM_ON) {
		mIsBGM_ON = isBGM_ON;
	}

	public void setSE_ON(boolean isSE_ON) {
		mIsSE_ON = isSE_ON;
	}

	@Override
	public void update(float deltaTime) {

		List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		game.getInput().getKeyEvents();

		switch (mState) {
		case READY:
			updateReady(deltaTime, touchEvents);
			break;
		case RUNNING:
			updateRunning(deltaTime, touchEvents);
			break;
		case CUT_IN:
			updateCutin(deltaTime, touchEvents);
			break;
		case GAME_OVER:
			updateGameOver(deltaTime, touchEvents);
			break;
		}
	}

	public void updateReady(float deltaTime, List<Input.TouchEvent> touchEvents) {
	}

	public void updateRunning(float deltaTime, List<Input.TouchEvent> touchEvents) {

		for (Input.TouchEvent t : touchEvents) {

			// Only touch-down events act here; all others are skipped.
			if (t.type != Input.TouchEvent.TOUCH_DOWN)
				continue;

			mTouchX = t.x;
			mTouchY = t.y;

			// 戻るボタン押下
			if (mBackBtnBounds.contains(t.x, t.y)) {
				((GameActivity) game).finishGame();
				// Returning here ends this frame's handling, so later touches in the list and
				// World.update are skipped.
				return;
			}

			//「クリア」ボタン押下 ※デバッグ用
			if(mSkipBtnBounds.contains(t.x, t.y)) {
				if(DEBUG) {
					// Sets the count two below the limit, so two more hits clear the stage.
					mWorld.skipCount();
				}
			}

			// シェアアイコンボタン押下
			if (mShareIconBtnBounds.contains(t.x, t.y)) {
				((GameActivity) game).lauhchShareTweet();
			}
		}

		// The full touch list, including touches already handled as buttons above, goes on to
		// World, which does its own hit tests on the Telus, the tukue area and the candy.
		mWorld.update(deltaTime, touchEvents);

		// ゲームクリア判定
		if (mWorld.isGameClear()) {
			// Leaving RUNNING here means the clear check and the final flash sound run only once;
			// the following frames go to updateCutin.
			mState = GameState.CUT_IN;
			soundFinalFlash();
		}
	}

	public void updateCutin(float deltaTime, List<Input.TouchEvent> touchEvents) {

		mCutinAnim.update(deltaTime);
		mCutinTime += deltaTime;

		if (mCutinTime > TOTAL_CUTIN_TIME) {
			// The state change makes this block run once, so gameClear, the clear sound and
			// stopping the BGM each happen a single time.
			mState = GameState.GAME_OVER;
			((GameActivity) game).gameClear();
			soundClear();
			stopBGM();
		}
	}

	public void updateGameOver(float deltaTime, List<Input.TouchEvent> touchEvents) {

		// 数秒後広告表示
		mAdShowLimit -= deltaTime;
		// With the 2.0 second start, the ad is requested on the first frame after two seconds on
		// the clear screen.
		if (mAdShowLimit < 0 && !mIsAdShowed) {
			((GameActivity) game).showAd();
			mIsAdShowed = true;
		}

		for (Input.TouchEvent t : touchEvents) {

			if (t.type != Input.TouchEvent.TOUCH_DOWN)
				continue;

			mTouchX = t.x;
			mTouchY = t.y;

			// いま読むボタン押下
			if (mImaBtnBounds.contains(t.x, t.y)) {
				onImaBtnClicked();
				// Breaking after a button keeps the remaining touches of this frame from firing a
				// second action.
				break;
			}
			// あとで読むボタン押下
			if (mAtodeBtnBounds.contains(t.x, t.y)) {
				onAtodeBtnClicked();
				break;
			}
			// つぶやくボタン押下
			if (mShareBtnBounds.contains(t.x, t.y)) {
				onShareBtnClicked();
				break;
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		Graphics g = game.getGraphics();

		((AndroidGraphics) g).clearFrameBuffer();

		switch (mState) {
		case READY:
			presentReady(deltaTime, g);
			break;
		case RUNNING:
			presentRunning(deltaTime, g);
			break;
		case CUT_IN:
			presentCutin(deltaTime, g);
			break;
		case GAME_OVER:
			presentGameOver(deltaTime, g);
			break;
		}
	}

	private void presentReady(float deltaTime, Graphics g) {
	}

	private void presentRunning(float deltaTime, Graphics g) {

		// バンバン描画
		mWorld.mBanBan.draw(g, mAssets);

		// トイレーっ描画
		g.drawPixmap(mAssets.tukue, 80, 700, 0.7f);

		// テルウ描画
		for (Telu t : mWorld.mTelus) {
			t.draw((AndroidGraphics) g, mAssets);
		}

		// 戻るボタン
		g.drawPixmap(mAssets.back_btn, 10, 20);

		// カウンター枠
		g.drawStretchPixmap(mAssets.count_back, 70, 10, 381, 70, 255);

		// シェアアイコンボタン
		g.drawPixmap(mAssets.share2, 410, 20);

		// ※デバッグ用「クリア」ボタン
		if(DEBUG) {
			g.drawText("Skip", 450, 100, 30f, Color.convert(0, 0, 0, 255));
		}

		// カウンター数テキスト
		g.drawText(mWorld.getCountStr(), 360, 55, 34f,
				Color.convert(0, 0, 0, 255));

		// 音：トイレーっをタップ
		if (mWorld.isTukueTapped()) {
			// These flags come from the latest World.update, which clears them before handling
			// touches, so each sound follows the taps of that update.
			soundBan();
		}

		// 音：テルウをタップ
		if (mWorld.isBeamLaunched()) {
			soundFlash();
			soundBeam();
		}

		// キャンディ描画
		mWorld.mCandy.draw((AndroidGraphics) g, mAssets);

		// 音：キャンディをタップ
		if (mWorld.isHoihoiTouched()) {
			soundHoihoi();
		}
	}

	private void presentCutin(float deltaTime, Graphics g) {

		// 戻るボタン
		g.drawPixmap(mAssets.back_btn, 10, 20);

		// カウンター枠
		g.drawStretchPixmap(mAssets.count_back, 70, 10, 381, 70, 255);

		// シェアアイコンボタン
		g.drawPixmap(mAssets.share2, 410, 20);

		// カウンター数テキスト
		g.drawText(mWorld.getCountStr(), 360, 55, 34f,
				Color.convert(0, 0, 0, 255));

		// バンバン描画
		mWorld.mBanBan.draw(g, mAssets);

		// トイレーっ描画
		g.drawPixmap(mAssets.tukue, 80, 700, 0.7f);

		// テルウ描画
		for (Telu t : mWorld.mTelus) {
			// Telus keep their live image until the cut-in animation reports its end; after that,
			// every visible one uses the damage image.
			if (mCutinAnim.isCutinEnd()) {
				t.drawCutin((AndroidGraphics) g, mAssets);
			} else {
				t.draw((AndroidGraphics) g, mAssets);
			}
		}

		// カットイン
		g.drawPixmap(mAssets.cutin, mCutinAnim.getLeftPosition(g.getWidth()),
				300);
	}

	private void presentGameOver(float deltaTime, Graphics g) {

		// ステージクリアテキスト
		g.drawStretchPixmap(mAssets.stage_clear, 60, 20, 400, 129, 255);

		// バンバンクリア
		g.drawStretchPixmap(mAssets.banban_clear, 75, 170, 360, 115, 255);

		// テキスト枠
		g.drawPixmap(mAssets.back_clear, 20, 270);

		// いま読むボタン
		g.drawPixmap(mAssets.ima, 45, 420);

		// あとで読むボタン
		g.drawPixmap(mAssets.atode, 260, 420);

		// 文字シェアボタン
		g.drawPixmap(mAssets.share, 90, 650);
	}

	private void onImaBtnClicked() {
		// ストーリー画面へ遷移(今すぐ読む)
		((GameActivity) game).launchStoryActivity();
	}

	private void onAtodeBtnClicked() {
		// 未読フラグ処理
		((GameActivity) game).setMidokuFlg();

		// メイン画面へ遷移(あとで読む)
		((GameActivity) game).finishGame();
	}

	private void onShareBtnClicked() {
		((GameActivity) game).launchTweet();
	}

	@Override
	public void pause() {
		// After clear, the saved values are ENEMY_NUM alive and a zero count, so a later resume
		// starts over; otherwise the current progress is kept.
		if (mState.equals(GameState.GAME_OVER)) {
			((GameActivity) game).saveInterruptionTeluNum(World.ENEMY_NUM);
			((GameActivity) game).saveInterruptionCount(0);
		} else {
			((GameActivity) game)
					.saveInterruptionTeluNum(mWorld.getTeluAliveCount());
			((GameActivity) game).saveInterruptionCount(mWorld.getCount());
		}

		stopBGM();

		// Assets are released on every pause and rebuilt in resume, so nothing may draw or play
		// sound between the two calls.
		mAssets.dispose();
		mAssets = null;
	}

	@Override
	public void resume() {
		// Story and difficulty are read before getCountLimit, which switches on both strings.
		mStory = ((GameActivity) game).getStory();
		mDifficulty = ((GameActivity) game).getDifficulty();
		mWorld.setCountLimit(getCountLimit());
		// 中断時カウント数セット
		mWorld.setCount(((GameActivity) game).getInterruptionCount());
		// 中断時生存テルウ数セット
		mWorld.setTeluAliveCount(((GameActivity) game)
				.getInterruptionTeluNum());

		// Assets for the current story are loaded fresh on each resume, matching the dispose in
		// pause.
		mAssets = new Assets();
		mAssets.load(game, mStory);

		// The BGM stopped at clear stays off on the clear screen.
		if (!mState.equals(GameState.GAME_OVER)) {
			playBGM();
		}
	}

	@Override
	public void dispose() {
	}

	/**
	 * The limit is a base per difficulty plus 10 for each story number above one. Example: "pair"
	 * with "story_3" gives 100 + 20 = 120. An unmatched difficulty keeps the base of 20, and an
	 * unmatched story leaves stageNum at -1, which adds nothing.
	 */
	private int getCountLimit() {
		int teluCount = 20;
		int stageNum = -1;

		switch (mDifficulty) {
		case "lite":
			teluCount = 20;
			break;
		case "pair":
			teluCount = 100;
			break;
		case "pro":
			teluCount = 180;
			break;
		}

		switch (mStory) {
		case "story_1":
			stageNum = 0;
			break;
		case "story_2":
			stageNum = 1;
			break;
		case "story_3":
			stageNum = 2;
			break;
		case "story_4":
			stageNum = 3;
			break;
		case "story_5":
			stageNum = 4;
			break;
		case "story_6":
			stageNum = 5;
			break;
		case "story_7":
			stageNum = 6;
			break;
		case "story_8":
			stageNum = 7;
			break;
		}

		switch (stageNum) {
		case 0:
			teluCount += 0;
			break;
		case 1:
			teluCount += 10;
			break;
		case 2:
			teluCount += 20;
			break;
		case 3:
			teluCount += 30;
			break;
		case 4:
			teluCount += 40;
			break;
		case 5:
			teluCount += 50;
			break;
		case 6:
			teluCount += 60;
			break;
		case 7:
			teluCount += 70;
			break;

		}

		return teluCount;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// / BGM
	// ////////////////////////////////////////////////////////////////////////////////

	private void playBGM() {
		if (mIsBGM_ON) {
			mAssets.naisen.play();
		}
	}

	private void stopBGM() {
		// Stopped without checking mIsBGM_ON, so the BGM halts even if that setting changed while
		// it was playing.
		mAssets.naisen.stop();
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// / SE
	// ////////////////////////////////////////////////////////////////////////////////

	private void soundBeam() {
		if (mIsSE_ON)
			mAssets.beam_mp3.play(0.5f);
	}

	private void soundBan() {
		if (mIsSE_ON)
			mAssets.ban.play(0.5f);
	}

	private void soundFlash() {
		if (mIsSE_ON) {
			// Rewinding a flash that is still playing restarts it, so rapid beams each get a flash
			// heard from the start.
			if (mAssets.flash.isPlaying())
				mAssets.flash.seekTo(0);

			mAssets.flash.play();
		}
	}

	private void soundFinalFlash() {
		if (mIsSE_ON) {
			mAssets.finalflash.play(1.0f);
		}
	}

	private void soundClear() {
		if (mIsSE_ON) {
			mAssets.clear.play();
		}
	}

	private void soundHoihoi() {
		if (mIsSE_ON) {
			mAssets.hoihoi_mp3.play();
		}
	}
}
