/*
 * An uncaught-exception hook that asks MusicService to pause all tracks, then hands the crash to
 * whichever handler was the default when this one was built. dispose puts that handler back.
 */
package jp.co.garnorex.banbanapp;

import android.content.Context;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private boolean mCrashed = false;

	public MyExceptionHandler(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			if (!mCrashed) {
				// The flag limits the pause request to the first uncaught exception this handler
				// sees.
				mCrashed = true;
				MusicService.stopAllBGM(mContext);
			}
		} finally {
			// This sits in finally so the previous handler always runs, even if startService
			// throws.
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

    public static MyExceptionHandler setDefaultUncaughtExceptionHandler(Context context) {
		MyExceptionHandler handler = new MyExceptionHandler(context);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		return handler;
	}

	public void dispose() {
		mContext = null;
		Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
	}
}
