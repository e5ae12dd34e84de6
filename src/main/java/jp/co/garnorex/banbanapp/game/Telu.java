/*
 * Models one enemy with its own state machine. NORMAL moves back and forth; enough tukue taps
 * switch it to HIRUMI; a touch during HIRUMI switches it to DAMAGE; and DAMAGE becomes HIDDEN
 * after one second. HIRUMI falls back to NORMAL after three seconds, and only changeHiddenToNormal
 * brings a HIDDEN one back. World calls update each frame, tukueTapped after tukue taps and
 * touched on hits, and isAlive treats NORMAL and HIRUMI as alive.
 */
package jp.co.garnorex.banbanapp.game;

import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.impl.AndroidGraphics;
import com.badlogic.androidgames.framework.impl.AndroidPixmap;

public class Telu {

	public static final int WIDTH = 120;
	public static final int HEIGHT = 107;
	public static final float TOGGLE_HIRUMI_TIME = 0.1f;
	public static final float STATE_HIRUMI_DURATION = 3.0f;
	public static final float STATE_DAMAGE_DURATION = 1.0f;
	private boolean isReverseMoving = false;
	private boolean toggleHirumiImage = false;
	private float mToggleHirumiTime = 0f;

	enum STATE {
		NORMAL, HIRUMI, DAMAGE, HIDDEN
	}

	private STATE mState = STATE.NORMAL;
	public float x, y;
	private float dx, dy;
	private int mHirumiCount;
	private float mMovingTime;
	private float mStateDuration;

	public Telu(float x, float y, float dx, float dy, float movingTime,
			int hirumiCount) {
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.mMovingTimeLimit = movingTime;
		this.mHirumiCountLimit = hirumiCount;
	}

	private float mMovingTimeLimit;
	private int mHirumiCountLimit;

	public void update(float deltaTime) {
		switch (mState) {
		case NORMAL:
			updateNormal(deltaTime);
			break;
		case HIDDEN:
			updateHidden(deltaTime);
			break;
		case HIRUMI:
			updateHirumi(deltaTime);
			break;
		case DAMAGE:
			updateDamage(deltaTime);
			break;
		}
	}

	private void updateNormal(float deltaTime) {
		float rDX = isReverseMoving ? -1f : 1f;

		// The Telu moves at (dx, dy) pixels per second and reverses each time mMovingTime passes
		// the limit. Example: dx 20 with a limit of 2 carries it about 40 pixels out and then back
		// along the same line.
		x += dx * deltaTime * rDX;
		y += dy * deltaTime * rDX;
		mMovingTime += deltaTime;
		if (mMovingTime > mMovingTimeLimit) {
			mMovingTime = 0;
			isReverseMoving = !isReverseMoving;
		}
	}

	private void updateHidden(float deltaTime) {

	}

	private void updateHirumi(float deltaTime) {
		mStateDuration -= deltaTime;
		mToggleHirumiTime -= deltaTime;
		if (mStateDuration < 0) {
			changeStateNormal();
		} else if (mToggleHirumiTime < 0) {
			// Flipping every 0.1 seconds makes draw shift the image one pixel left or right, which
			// gives a shake.
			toggleHirumiImage = !toggleHirumiImage;
			mToggleHirumiTime = TOGGLE_HIRUMI_TIME;
		}
	}

	private void updateDamage(float deltaTime) {
		mStateDuration -= deltaTime;
		if (mStateDuration < 0) {
			changeStateHidden();
		}
	}

	public void tukueTapped() {
		if (mState.equals(STATE.NORMAL)) {
			mHirumiCount++;
			// The count must exceed the limit, so a limit of 20 switches on the 21st tap; taps in
			// other states are ignored.
			if (mHirumiCount > mHirumiCountLimit) {
				changeStateHirumi();
			}
		}
	}

	private void changeStateNormal() {
		mState = STATE.NORMAL;
		mHirumiCount = 0;
		mStateDuration = 0;
	}

	private void changeStateHirumi() {
		mState = STATE.HIRUMI;
		mHirumiCount = 0;
		mStateDuration = STATE_HIRUMI_DURATION;
		mToggleHirumiTime = TOGGLE_HIRUMI_TIME;
	}

	public void changeStateHidden() {
		mState = STATE.HIDDEN;
		mHirumiCount = 0;
	}

	private void changeStateDamage() {
		mState = STATE.DAMAGE;
		mHirumiCount = 0;
		mStateDuration = STATE_DAMAGE_DURATION;
	}
	
	public void draw(AndroidGraphics g, Assets assets) {
		Pixmap p = assets.telu;
		int deltaX = 0;
		switch (mState) {
		case NORMAL:
			p = assets.telu;
			break;
		case HIRUMI:
			p = assets.telu_hirumi;
			deltaX = toggleHirumiImage ? 1 : -1;
			break;
		case DAMAGE:
			p = assets.telu_damage;
			break;
		}

		if(mState != STATE.HIDDEN){
			if(mState == STATE.DAMAGE) {
				// The beam runs from about the sprite's center (60, 53 inside the 120 by 107
				// image) to a fixed point, and it is drawn before the sprite so the sprite sits on
				// top.
				GraphicUtil.drawBeam(g.getMyCanvas(),((AndroidPixmap)assets.beam).bitmap, (int)x + 60, (int)y + 53,380, 490);
			}
			g.drawStretchPixmap(p, (int) x + deltaX, (int) y, WIDTH, HEIGHT,
					255);
		}
	}

	public void drawCutin(AndroidGraphics g, Assets assets) {
		if(mState != STATE.HIDDEN){
			g.drawStretchPixmap(assets.telu_damage, (int) x, (int) y, WIDTH,
					HEIGHT, 255);
		}
	}

	public boolean touched() {
		// Only HIRUMI turns into DAMAGE and returns true, which World uses to count a hit.
		if (isStateHirumi()) {
			changeStateDamage();
			return true;
		}
		return false;
	}

	public boolean contains(int x, int y) {
		// The strict comparisons leave the edges of the box outside the hit area.
		return (this.x < x && this.x + WIDTH > x && this.y < y
				&& this.y + HEIGHT > y);
	}

	public boolean isStateHirumi() {
		return mState.equals(STATE.HIRUMI);
	}

	public void changeHiddenToNormal() {
		if (mState.equals(STATE.HIDDEN)) {
			changeStateNormal();
		}
	}

	public boolean isAlive() {
		return mState.equals(STATE.NORMAL) || mState.equals(STATE.HIRUMI);
	}
}
