/*
 * Reveals a message a few characters per tick, rescheduling itself every 60 ms and reporting each
 * prefix, then the full text, to the listener.
 */
package jp.co.garnorex.banbanapp.story;

import android.os.Handler;
import android.os.Message;

public class ReadHandler extends Handler {
    public static int TIMEOUT_MESSAGE = 1;
    public static int MAX_TEXT_STEP = 20;
    private String mText = "";
    private int mStep;
    private int mCount;
    private ReadHanderListener mListener;
    public ReadHandler(ReadHanderListener listener, int textSpeed) {
        mListener = listener;
        calcStep(textSpeed);
    }

    private void calcStep(int textSpeed) {
        // textSpeed is a percentage of 20 characters per tick, at least 2: speed 50 gives 10,
        // speed 5 gives 1, raised to 2.
        mStep = (int)(MAX_TEXT_STEP * ((float)textSpeed / 100));
        mStep = Math.max(2, mStep);
    }

    public void setText(String text) {
        mText = text;
        mCount = 0;
    }
    @Override
    public void dispatchMessage(Message msg) {
        if (msg.what != TIMEOUT_MESSAGE) {
            super.dispatchMessage(msg);
        }
        // Length 25 with step 10 shows 0, 10 and 20 characters, then completes on the fourth tick.
        if (mText.length() > mCount) {
            mListener.onRead(mText.substring(0, mCount));
            mCount += mStep;
            sendEmptyMessageDelayed(TIMEOUT_MESSAGE, 60);
        } else {
            mListener.onReadComplete(mText);
        }
    }
}
