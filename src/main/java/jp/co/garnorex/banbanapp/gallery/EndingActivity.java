/*
 * Hosts the ending credits on the game framework. onCreate centres the framework's renderView in
 * the layout, and onWindowFocusChanged first maps touches into a 496x882 coordinate space, then
 * shrinks the view to that aspect ratio. getStartScreen supplies EndingScreen, which calls
 * finishEndroll when the ending music completes; that opens HomeActivity and closes this activity.
 * A screen wake lock is acquired on each resume and released on stop.
 */
package jp.co.garnorex.banbanapp.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGame;

import jp.co.garnorex.banbanapp.HomeActivity;
import jp.co.garnorex.banbanapp.R;
import jp.co.garnorex.banbanapp.Util;

public class EndingActivity extends AndroidGame {

	PowerManager.WakeLock mWakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ending);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.ending_layout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 画面のど真ん中に張り付け
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rl.addView(renderView, params);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// This runs on every focus change, so after the first resize, later calls take the scale
		// from the already resized view.
		int renderWidth = renderView.getWidth();
		int renderHeight = renderView.getHeight();
		Util.log("renderView Size => width=" + renderWidth + " : height="
				+ renderHeight);
		// タッチ座標は、画面サイズにかかわらず496x882の座標系で扱います。
		float widScale = 496f / renderWidth;
		float heiScale = 882f / renderHeight;
		Util.log("view Scale => scaleX:" + widScale + " ScaleY:" + heiScale);
		input.setScale(widScale, heiScale);

		// アスペクト比を考慮しないと、縦横比が画面にあわないので調整します。
		calcRenderViewSize();
	}

	/**
	 * RenderViewに合った縦横比のサイズに調整します。
	 */
	private void calcRenderViewSize() {
		// Grows a box of ratio 496:882 one pixel of height at a time until it reaches either
		// parent edge, then clamps it. For a 1080x1800 view the height reaches 1800 first, giving
		// 1012x1800; for 1080x1920 the loop ends at height 1920 with a width of about 1079.
		final float ASPECT_RATIO = 496f / 882f;
		int parentWidth = renderView.getWidth();
		int parentHeight = renderView.getHeight();
		float newWidth = 0f;
		float newHeight = 0f;
		while (newWidth < parentWidth && newHeight < parentHeight) {
			newWidth += ASPECT_RATIO;
			newHeight += 1f;
		}
		newWidth = Math.min(newWidth, parentWidth);
		newHeight = Math.min(newHeight, parentHeight);
		Util.log("Calced RenderView Size => width:" + newWidth + " height:"
				+ newHeight);
		ViewGroup.LayoutParams lps = renderView.getLayoutParams();
		lps.width = (int) newWidth;
		lps.height = (int) newHeight;
		renderView.setLayoutParams(lps);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without taking any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Screen getStartScreen() {
		return new EndingScreen(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 途中でスクリーンがオフにならないようにします。
		startWakeLock();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopWakeLock();
	}

	private void startWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "my tag");
			// Not reference counted, so the one release in stopWakeLock frees the lock however
			// many resumes acquired it.
			mWakeLock.setReferenceCounted(false);
		}
		mWakeLock.acquire();
	}

	private void stopWakeLock() {
		// This is only reached after onResume has created and acquired the lock.
		mWakeLock.release();
	}

	public void finishEndroll() {
		// EndingScreen calls this from onCompletion once the ending music has finished.
		Intent data = new Intent(this, HomeActivity.class);
		startActivity(data);
		finish();
	}
}
