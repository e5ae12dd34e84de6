/*
 * Draws the credits on a transparent SurfaceView kept above other windows, using a dedicated
 * render thread. resume loads the image and starts the thread; pause stops the loop, joins the
 * thread and only then recycles the bitmap, so the thread never draws a freed image. After
 * START_SCROLL_TIME seconds, each frame picks a source window of the image with the surface's
 * aspect ratio, slides it down by SCROLL_PER_SEC pixels per second, and stretches it over the
 * whole canvas.
 */
package jp.co.garnorex.banbanapp.gallery;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;

public class EndrollView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	public static int SCROLL_PER_SEC = 60;
	public static int START_SCROLL_TIME = 4;

	private Context mContext;
	private Bitmap mEndroll;
	private float mTotalTime;
	private float mTotalScrollTime;

	private Thread mRenderThread;
	/**
	 * Volatile, so the render thread sees the write made by pause and leaves its loop.
	 */
	private volatile boolean mRunning;

	private SurfaceHolder mHolder;
	private Rect mSrc;
	private Rect mRect;
	private Rect mDrawEndrollRect = new Rect();
	private Paint mPaint = new Paint();

	/**
	 * Stays zero until surfaceChanged runs; until then the measured window has no width.
	 */
	private float mAspectRatio = 0.0f;

	public EndrollView(Context context) {
		super(context);

		mRenderThread = null;
		mRunning = false;

		mContext = context;
		mSrc = new Rect();
		mRect = new Rect();

		mHolder = this.getHolder();
		mHolder.addCallback(this);
		mHolder.setFormat(PixelFormat.TRANSPARENT);
		setZOrderOnTop(true);
	}

	public void resume() {
		// The time fields are not reset here, so a resumed view continues where it paused; the new
		// thread's clock starts at its own launch, so the paused span is not counted.
		mEndroll = newBitmap(mContext.getAssets(), "img/endroll.png");
		mRunning = true;
		mRenderThread = new Thread(this);
		mRenderThread.start();
	}

	public void pause() {
		mRunning = false;
		while (true) {
			try {
				// An interrupted join is retried, and the bitmap is recycled only after the thread
				// has ended.
				mRenderThread.join();
			} catch (InterruptedException e) {
				// retry
				e.printStackTrace();
				continue;
			}

			if (mEndroll != null) {
				mEndroll.recycle();
				mEndroll = null;
			}

			break;
		}
	}

	@Override
	public void run() {

		long startTime = System.nanoTime();
		mesureEndroll();
		while (mRunning) {
			// startTime is not moved while the surface is invalid, so the skipped time is added to
			// the next deltaTime.
			if (!mHolder.getSurface().isValid()) {
				continue;
			}

			float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
			startTime = System.nanoTime();

			update(deltaTime);
			present(deltaTime);
		}
	}

	private void update(float deltaTime) {
		mTotalTime += deltaTime;
		if (mTotalTime < START_SCROLL_TIME) {
			return;
		}

		// Measured again every frame, so a ratio set by a later surfaceChanged is picked up.
		mesureEndroll();
		int scrollY = (int) (SCROLL_PER_SEC * mTotalScrollTime);
		// The window starts one window height above the image's top, so at scrollY 0 it lies
		// wholly outside the image; with a window 1280 high, scrollY 640 covers rows -640 to 640.
		int startY = -mDrawEndrollRect.bottom;
		mSrc.set(0, startY + scrollY, mDrawEndrollRect.right,
				startY + mDrawEndrollRect.bottom + scrollY);
		mTotalScrollTime += deltaTime;
	}

	private void present(float deltaTime) {
		if (mTotalTime < START_SCROLL_TIME) {
			return;
		}

		Canvas canvas = mHolder.lockCanvas();
		canvas.getClipBounds(mRect);
		// Clearing to transparent each frame keeps the views behind visible wherever the image has
		// no pixels.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(mEndroll, mSrc, mRect, mPaint);
		mHolder.unlockCanvasAndPost(canvas);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// For example, a 1080x1920 surface gives 0.5625.
		mAspectRatio = width / (float) height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Canvas canvas = holder.lockCanvas();
		// Clears the new surface so nothing covers the views behind it before scrolling begins.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		mHolder.unlockCanvasAndPost(canvas);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	private Bitmap newBitmap(AssetManager assets, String fileName) {
		// ARGB_4444 uses two bytes per pixel, half of ARGB_8888, at the cost of colour depth.
		Bitmap.Config config = Bitmap.Config.ARGB_4444;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;

		InputStream in = null;
		Bitmap bitmap = null;
		try {
			in = assets.open(fileName);
			bitmap = BitmapFactory.decodeStream(in, null, options);

			if (bitmap == null) {
				throw new RuntimeException("Couldn't load bitmap from asset '"
						+ fileName + "'");
			}
			return bitmap;

		} catch (IOException e) {
			throw new RuntimeException("Couldn't load bitmap from asset '"
					+ fileName + "'");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void mesureEndroll() {
		// Steps a box of the surface's aspect ratio one pixel of height at a time until it reaches
		// either image edge, then clamps it; a 720x5000 image with ratio 0.5625 gives about
		// 720x1280.
		float newWidth = 0.0f;
		float newHeight = 0.0f;
		while (newWidth < mEndroll.getWidth()
				&& newHeight < mEndroll.getHeight()) {
			newWidth += mAspectRatio;
			newHeight += 1.0f;
		}
		mDrawEndrollRect.set(0, 0,
				Math.min(mEndroll.getWidth(), (int) newWidth),
				Math.min(mEndroll.getHeight(), (int) newHeight));
	}

}
