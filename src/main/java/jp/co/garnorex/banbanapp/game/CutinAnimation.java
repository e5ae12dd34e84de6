/*
 * Times a 0.6 s cut-in slide. getLeftPosition moves linearly from viewWidth to 0 and stays at 0
 * after the slide ends. For example, a width of 1000 at 0.3 s gives 500.
 */
package jp.co.garnorex.banbanapp.game;

public class CutinAnimation {
    public static final float TOTAL_TIME = 0.6f;
    private float mElapsedTime;

    public CutinAnimation(){
        mElapsedTime = 0;
    }

    public void update(float deltaTime){
        mElapsedTime += deltaTime;
    }

    public int getLeftPosition(int viewWidth){
        // 経過時間に比例して左へ移動させる
        float per = mElapsedTime / TOTAL_TIME;
        int diff = Math.min((int) (viewWidth * (per)), viewWidth);
        return viewWidth - diff;
    }

    public boolean isCutinEnd(){
        return (mElapsedTime >= TOTAL_TIME);
    }
}
