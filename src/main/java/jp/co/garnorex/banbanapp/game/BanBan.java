/*
 * Runs the character sprite's state machine and draws it. beam() enters FLASH for 1.0 s, and
 * tapped() enters TAP_UNDER for 0.4 s. TAP_UNDER switches to TAP_TOP once the remaining time drops
 * below 0.32 s, which is just over 0.08 s after the tap. update counts mStateDuration down, and
 * when it goes below zero the sprite returns to NORMAL. draw picks the Assets image that matches
 * the current state and draws it at (300, 450).
 */
package jp.co.garnorex.banbanapp.game;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;

public class BanBan {
    enum STATE {
        NORMAL, FLASH, TAP_TOP, TAP_UNDER
    }
    private STATE mState = STATE.NORMAL;
    /**
     * Seconds left in FLASH or a tap state; zero in NORMAL.
     */
    public float mStateDuration;
    public static final float STATE_FLASH_DURATION = 1.0f;
    public static final float STATE_TAP_DURATION = 0.4f;

    public void update(float deltaTime){
        switch (mState){
            case NORMAL:
                updateNormal(deltaTime);
                break;
            case FLASH:
                updateFlash(deltaTime);
                break;
            case TAP_UNDER :
                updateTap(deltaTime);
                break;
            case TAP_TOP :
                updateTap(deltaTime);
                break;
        }

    }

    private void updateNormal(float deltaTime){

    }

    private void updateFlash(float deltaTime){
        mStateDuration -= deltaTime;
        if(mStateDuration < 0){
            changeStateNormal();
        }
    }

    private void updateTap(float deltaTime){
        // For example, starting from 0.4, a 0.1 s frame leaves 0.3, which is below 0.32, so the
        // top image is shown from then on.
        mStateDuration -= deltaTime;
        // タップ直後の一定時間が過ぎたら下から上の画像へ切り替える
        if((mStateDuration < 0.32f)
                && (mState == STATE.TAP_UNDER)){
            mState = STATE.TAP_TOP;
        }
        // Because the test is strictly below zero, a duration that reaches exactly 0 lasts one
        // more update.
        if(mStateDuration < 0){
            changeStateNormal();
        }
    }

    public void tapped(){
        changeStateTap();
    }

    public void beam(){
        changeStateFlash();
    }

    public void draw(Graphics graphics, Assets assets){
        // FLASH's image is the starting value, but every state sets its own image below.
        Pixmap pixmap = assets.banbanchan_flash;
        switch (mState){
            case NORMAL:
                pixmap = assets.banbanchan_taiki;
                break;
            case FLASH:
                pixmap = assets.banbanchan_flash;
                break;
            case TAP_UNDER:
                pixmap = assets.banbanchan_under;
                break;
            case TAP_TOP :
                pixmap = assets.banbanchan_top;
                break;
        }
        graphics.drawPixmap(pixmap, 300, 450, 0.7f);
    }

    private void changeStateNormal(){
        mState = STATE.NORMAL;
        mStateDuration = 0;
    }

    private void changeStateFlash(){
        mState = STATE.FLASH;
        mStateDuration = STATE_FLASH_DURATION;
    }

    private void changeStateTap(){
        // A repeated tap during TAP_UNDER does not restart the timer. A tap during TAP_TOP or
        // FLASH restarts it at 0.4 s in TAP_UNDER.
        if(!mState.equals(STATE.TAP_UNDER)){
            mState = STATE.TAP_UNDER;
            mStateDuration = STATE_TAP_DURATION;
        }
    }
}
