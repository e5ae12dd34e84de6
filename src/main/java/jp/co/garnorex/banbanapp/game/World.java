/*
 * Holds the play field: ENEMY_NUM Telus, BanBan, the candy and a hit count toward a limit. update
 * handles each touch-down as a tukue tap, a hit on one Telu or a candy tap. It then advances every
 * object and revives one non-alive Telu every ten seconds. The tukue, beam and hoihoi flags are
 * cleared at the start of each update and describe only that call.
 */
package jp.co.garnorex.banbanapp.game;

import android.graphics.Rect;

import com.badlogic.androidgames.framework.Input;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class World {

	public static final int INITIAL_ENAMY_EXISTENCE_RANGE_X = 300;
	public static final int INITIAL_ENAMY_EXISTENCE_RANGE_Y = 500;
	public static final int ENEMY_NUM = 20;
	private static final Rect TUKUE_BOUNDS = new Rect(60, 700, 430, 790);
	private static final float TELU_RECOVERY_DURATION = 10.0f;
	public List<Telu> mTelus = new ArrayList<Telu>();
	public BanBan mBanBan = new BanBan();
	public Candy mCandy = new Candy();

	private int mCount;
	private int mCountLimit;
	private float mTeluRecoveryTime = TELU_RECOVERY_DURATION;

	private boolean mIsTukueTapped;
	private boolean mIsBeamLaunched;
	private boolean mIsHoihoiTouched;

	private Random mRandom = new Random(System.currentTimeMillis());

	public World() {
		for (int i = 0; i < ENEMY_NUM; i++) {
			// Start values: x in [30, 330), y in [30, 530), each speed component in [-50, 50), a
			// reversal time of 1 to 4 seconds, and a tap limit of 20 to 49.
			float x = (mRandom.nextFloat() * INITIAL_ENAMY_EXISTENCE_RANGE_X) + 30;
			float y = (mRandom.nextFloat() * INITIAL_ENAMY_EXISTENCE_RANGE_Y) + 30;
			float dx = (mRandom.nextFloat() * 100) - 50;
			float dy = (mRandom.nextFloat() * 100) - 50;
			float movingTime = (mRandom.nextFloat() * 3) + 1;
			int hirumiCount = mRandom.nextInt(30) + 20;
			mTelus.add(new Telu(x, y, dx, dy, movingTime, hirumiCount));
		}
	}

	public void update(float deltaTime, List<Input.TouchEvent> touchEvents) {
		// 生き残っているテルウ数を数える
		int telAliveCount = 0;
		// The alive count is taken before the touches are handled, so the candy check below uses
		// the count from the start of the frame.
		for (Telu telu : mTelus) {
			if (telu.isAlive()) {
				telAliveCount++;
			}
		}
		mIsTukueTapped = false;
		mIsBeamLaunched = false;
		mIsHoihoiTouched = false;
		for (Input.TouchEvent t : touchEvents) {
			if (t.type != Input.TouchEvent.TOUCH_DOWN)
				continue;

			// テルウ反応させるためのトイレーっ接触判定
			if (TUKUE_BOUNDS.contains(t.x, t.y)) {
				mBanBan.tapped();
				mIsTukueTapped = true;
			}

			// テルウへのタップ判定
			for (Telu telu : mTelus) {
				if (!telu.contains(t.x, t.y))
					continue;

				// テルウとの接触判定・カウント処理
				boolean damaged = telu.touched();
				if (damaged) {
					if (mCount < mCountLimit) {
						mCount++;
					}
					mBanBan.beam();
					mIsBeamLaunched = true;
					// キャンディ出現
					if (telAliveCount < 5 && !mCandy.isFalling()
							&& isCandyGenerate()) {
						mCandy.start();
					}

					// Stopping at the first damaged Telu gives one hit per touch even where Telus
					// overlap; Telus under the touch that are not damaged are passed over.
					break;
				}
			}

			// キャンディのタップ
			if (mCandy.contains(t.x, t.y) && mCandy.isFalling()
					&& !mCandy.isTouched()) {
				mCandy.touched();
				mIsHoihoiTouched = true;
				// テルウを復活
				for (Telu telu : mTelus) {
					// Only HIDDEN Telus come back; those still in DAMAGE stay as they are.
					telu.changeHiddenToNormal();
				}
			}
		}

		for (Telu t : mTelus) {
			t.update(deltaTime);
			// The tukue flag is a boolean, so several tukue taps in one frame count as one tap for
			// each Telu, while BanBan gets one tapped call per tap.
			if (mIsTukueTapped) {
				t.tukueTapped();
			}
		}

		// 倒されたテルウを復活させる
		mTeluRecoveryTime -= deltaTime;
		if (mTeluRecoveryTime < 0) {
			mTeluRecoveryTime = TELU_RECOVERY_DURATION;
			for (Telu t : mTelus) {
				// Only the first non-alive Telu in list order is tried; if it is still in DAMAGE,
				// nothing comes back until the next ten-second cycle.
				if (!t.isAlive()) {
					t.changeHiddenToNormal();
					break;
				}
			}
		}

		mBanBan.update(deltaTime);
		mCandy.update(deltaTime);
	}

	public void setCount(int count) {
		mCount = count;
	}

	public int getCount() {
		return mCount;
	}

	public String getCountStr() {
		return "" + mCount + "/" + mCountLimit;
	}

	public boolean isGameClear() {
		if (mCount >= mCountLimit) {
			return true;
		} else {
			return false;
		}
	}

	public void setCountLimit(int limit) {
		mCountLimit = limit;
	}

	public void skipCount() {
		// Leaves two hits to go before isGameClear returns true.
		mCount = mCountLimit - 2;
	}

	public boolean isTukueTapped() {
		return mIsTukueTapped;
	}

	public boolean isBeamLaunched() {
		return mIsBeamLaunched;
	}

	public boolean isHoihoiTouched() {
		return mIsHoihoiTouched;
	}

	public boolean isCandyGenerate() {
		return mRandom.nextInt(100) < 10;
	}

	public int getTeluAliveCount() {
		int num = 0;
		for (Telu t : mTelus) {
			if (t.isAlive()) {
				num++;
			}
		}

		return num;
	}

	/**
	 * Brings the alive count to num. For example, with 15 alive, num 18 revives the first 3
	 * not-alive Telus and num 10 hides the first 5 alive ones. DAMAGE Telus go in the hidden list
	 * but are not revived.
	 */
	public void setTeluAliveCount(int num) {
		List<Telu> alive = new ArrayList<Telu>();
		List<Telu> hidden = new ArrayList<Telu>();

		for (Telu t : mTelus) {
			if (t.isAlive()) {
				alive.add(t);
			} else {
				hidden.add(t);
			}
		}

		int f = num - alive.size();
		if (f != 0) {
			boolean isAddenum = false;
			if (f > 0) {
				isAddenum = true;
			}

			if (isAddenum) {
				for (Telu t : hidden) {
					if (f > 0) {
						t.changeHiddenToNormal();
					}
					f--;
				}
			} else {
				f = -f;
				for (Telu t : alive) {
					if (f > 0) {
						t.changeStateHidden();
					}
					f--;
				}
			}
		}
	}
}
