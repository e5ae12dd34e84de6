/*
 * Manages a falling item that the player can catch. start places it at (300, -100) and makes it
 * fall at 100 units per second until y passes 1200. Once touched, it stops falling and draw cycles
 * four frames until 3 seconds have passed. The constructor calls start and then clears mFalling,
 * so a new Candy stays inactive until start is called again. draw, not update, ends the touched
 * animation, so the 3-second limit takes effect only when draw is called.
 */
package jp.co.garnorex.banbanapp.game;

import com.badlogic.androidgames.framework.impl.AndroidGraphics;

public class Candy {
    private float x,y;
    /**
     * WIDTH and HEIGHT set the box that contains tests; TOTAL_HOIHOI_TIME is in seconds.
     */
    private static int WIDTH = 85, HEIGHT = 100, SPEED_PER_SEC  = 100, TOTAL_HOIHOI_TIME = 3;
    private boolean mIsTouched, mFalling;
    private float mHoiHoiTime;

    public Candy(){
        start();
        mFalling = false;
    }

    public void start(){
        x = 300;
        y = -100;
        mIsTouched = false;
        mHoiHoiTime = 0f;
        mFalling = true;
    }

    public void update(float deltaTime){
        if(!mFalling){
            return ;
        }
        if(mIsTouched){
            mHoiHoiTime += deltaTime;
        }else{
            // An untouched candy falls from y = -100 to past 1200, which takes just over 13
            // seconds at this speed.
            y += SPEED_PER_SEC * deltaTime;
            if(y > 1200){
                mFalling = false;
            }
        }

    }

    public void draw(AndroidGraphics graphics, Assets assets){
        if(!mFalling){
            return;
        }
        if(mHoiHoiTime > TOTAL_HOIHOI_TIME){
            mFalling = false;
            return ;
        }

        if(mIsTouched){
            // Each frame lasts 0.25 s and the cycle repeats every second. For example, 0.6 s gives
            // 2, which shows hoihoi3.
            int i = (int) (mHoiHoiTime / 0.25f) % 4;
            switch (i){
                case 0 :
                    graphics.drawPixmap(assets.hoihoi1, (int)x, (int)y);
                    break;
                case 1 :
                    graphics.drawPixmap(assets.hoihoi2, (int)x, (int)y);
                    break;
                case 2 :
                    graphics.drawPixmap(assets.hoihoi3, (int)x, (int)y);
                    break;
                case 3 :
                    graphics.drawPixmap(assets.hoihoi4, (int)x, (int)y);
                    break;
            }
        }else{
            graphics.drawPixmap(assets.hoihoi, (int)x, (int)y);
        }
    }

    public void touched(){
        mIsTouched = true;
    }

    public boolean isTouched(){
        return mIsTouched;
    }

    /**
     * All bounds are strict, so a point on an edge is outside. With the left edge at x = 300, a
     * point at x = 300 misses and one at 301 hits.
     */
    public boolean contains(int x, int y){
        return ((this.x < x)
                && ((this.x + WIDTH) > x)
                && (this.y < y)
                && ((this.y + HEIGHT) > y));
    }

    public boolean isFalling(){
        return mFalling;
    }
}
