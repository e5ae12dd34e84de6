/*
 * Plays the ending on a fixed timeline measured by mTotalTime. A white flash over the still image
 * fades in over 0.4 s and out by 2 s, and a black overlay fades to half alpha between 3 s and 4 s.
 * After 4 s the credits image scrolls up from the bottom at SCROLL_PER_SEC and the music starts.
 * update advances the clocks, present draws from them, and the music listener's onCompletion ends
 * the activity.
 */
package jp.co.garnorex.banbanapp.gallery;

import android.app.Activity;

import com.badlogic.androidgames.framework.Color;
import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGraphics;

import java.io.IOException;

public class EndingScreen extends Screen implements MyAndroidMusicListener {

	public static final int SCROLL_PENDING_SECOND = 4;
	public static int SCROLL_PER_SEC = 60;
	private Pixmap mEndroll;
	private Pixmap mStill24;

	private float mTotalTime;
	private float mTotalScrollTime;
	private boolean mIsScrollStart = false;
	private boolean mIsMusicStart = false;

	private MyAndroidMusic mEd;

	public EndingScreen(Game game) {
		super(game);
	}

	@Override
	public void update(float deltaTime) {
		// 入力は使わないので、イベントを取得して捨てるだけ
		game.getInput().getTouchEvents();
		game.getInput().getKeyEvents();

		// mTotalScrollTime only grows after the 4 second pause, so the credits start scrolling
		// from offset zero.
		mTotalTime += deltaTime;
		if (mTotalTime > SCROLL_PENDING_SECOND) {
			mIsScrollStart = true;
			mTotalScrollTime += deltaTime;
		}
	}

	@Override
	public void present(float deltaTime) {
		Graphics g = game.getGraphics();
		((AndroidGraphics) g).clearFrameBuffer();

		// 背景
		g.drawPixmap(mStill24, 0, 0);
		// フラッシュ
		g.drawRect(0, 0, g.getWidth() + 1, g.getHeight() + 1, Color.convert(
				255, 255, 255, flashAlpha()));
		// オーバーレイ
		g.drawRect(0, 0, g.getWidth() + 1, g.getHeight() + 1, Color.convert(0,
				0, 0, overlayAlpha()));

		if (mIsScrollStart) {
			// The credits image's top starts at the bottom edge and rises 60 px per second; with a
			// height of 882 and 2 s of scrolling, it sits at 762.
			g.drawPixmap(mEndroll, 0, -(int) (SCROLL_PER_SEC * mTotalScrollTime)
					+ g.getHeight());
			// Records that the music has begun, so resume can restart it after a pause.
			mIsMusicStart = true;
			if (!mEd.isPlaying()) {
				mEd.play();
			}
		}
	}

	@Override
	public void pause() {
		mEd.pause();
	}

	@Override
	public void resume() {
		Graphics g = game.getGraphics();
		// Both images are reloaded on every resume, while the music player is created only once.
		mEndroll = g.newPixmap("img/endroll.png", Graphics.PixmapFormat.ARGB8888);
		mStill24 = g.newPixmap("img/still24.png", Graphics.PixmapFormat.ARGB8888);
		try {
			if (mEd == null) {
				mEd = new MyAndroidMusic(((Activity) game).getAssets()
						.openFd("sound/ed.mp3"), this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (mIsMusicStart && !mEd.isPlaying()) {
			mEd.play();
		}
	}

	@Override
	public void dispose() {
		mEndroll.dispose();
		mStill24.dispose();
		mEndroll = null;
		mStill24 = null;

		mEd.dispose();
		mEd = null;
	}

	private int flashAlpha() {
		int alpha = 0;
		// For example, at 0.2 s the alpha is 127; at 1.2 s the fade-out fraction is 0.5, giving
		// 128; from 2 s onward it stays 0.
		if (mTotalTime < 0.4f) {
			// フェードイン中
			float persent = mTotalTime / 0.4f;
			alpha = (int) (255f * persent);
			alpha = Math.min(alpha, 255);
		} else if (mTotalTime < 2.0f) {
			// フェードアウト中
			float t = mTotalTime - 0.4f;
			float persent = t / 1.6f;
			alpha = 255 - (int) (255f * persent);
			alpha = Math.min(alpha, 255);
			alpha = Math.max(alpha, 0);
		}
		return alpha;
	}

	private int overlayAlpha() {
		int alpha = 128;
		// At 3.5 s the overlay alpha is 64, and from 4 s on it holds at 128.
		if (mTotalTime < 3.0f) {
			// 3秒まではオーバーレイなし
			return 0;
		} else if (mTotalTime < 4.0f) {
			// フェードイン中
			float t = mTotalTime - 3.0f;
			float persent = t / 1.0f;
			alpha = (int) (128f * persent);
			alpha = Math.min(alpha, 128);
		}
		return alpha;
	}

	@Override
	public void onCompletion() {
		// 音楽が終わったら、ホーム画面に戻る
		((EndingActivity) game).finishEndroll();
	}

}
