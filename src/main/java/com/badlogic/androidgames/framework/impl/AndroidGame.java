/*
 * Activity that builds the framework's parts in onCreate and ties them to its lifecycle. One frame
 * buffer bitmap is shared: AndroidGraphics draws into it and the render view scales it onto the
 * surface. onResume resumes the screen before the render thread starts, and onPause stops and
 * joins that thread before pausing the screen, so lifecycle calls never run during a frame's
 * update or present.
 */
package com.badlogic.androidgames.framework.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.badlogic.androidgames.framework.Audio;
import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Screen;

/**
 * Activity that runs a game. The game draws on a 496 x 882 frame buffer, which the render view
 * scales onto its surface. Subclasses add renderView to their layout and give the input its
 * scale.
 */
public abstract class AndroidGame extends Activity implements Game {
    private static final int FRAME_BUFFER_WIDTH = 496;
    private static final int FRAME_BUFFER_HEIGHT = 882;

    protected AndroidRenderView renderView;
    protected AndroidInput input;
    private AndroidGraphics graphics;
    private AndroidAudio audio;
    private Screen screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap frameBuffer = Bitmap.createBitmap(FRAME_BUFFER_WIDTH, FRAME_BUFFER_HEIGHT,
                Bitmap.Config.ARGB_8888);
        renderView = new AndroidRenderView(this, frameBuffer);
        graphics = new AndroidGraphics(getAssets(), frameBuffer);
        audio = new AndroidAudio(this);
        input = new AndroidInput(renderView);
        // Runs last, so a start screen may already use graphics, audio and input in its
        // constructor.
        screen = getStartScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        screen.resume();
        renderView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        renderView.pause();
        screen.pause();
        // The screen is disposed only when the activity is going away, not on every pause.
        if (isFinishing()) {
            screen.dispose();
        }
    }

    @Override
    public Input getInput() {
        return input;
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    @Override
    public Screen getCurrentScreen() {
        return screen;
    }
}
