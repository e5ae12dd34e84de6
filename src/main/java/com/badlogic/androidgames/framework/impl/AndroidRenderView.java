package com.badlogic.androidgames.framework.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.badlogic.androidgames.framework.Screen;

/**
 * Surface on which a thread runs the game: each frame it updates and presents the current screen,
 * then draws the frame buffer scaled to the whole surface. The surface is transparent and above
 * the window, so the views behind it show where the frame buffer is transparent.
 */
public class AndroidRenderView extends SurfaceView implements Runnable {
    private final AndroidGame game;
    private final Bitmap frameBuffer;
    private final SurfaceHolder holder;
    private Thread renderThread;
    private volatile boolean running;

    public AndroidRenderView(AndroidGame game, Bitmap frameBuffer) {
        super(game);
        this.game = game;
        this.frameBuffer = frameBuffer;
        holder = getHolder();
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
    }

    /**
     * Starts the render thread.
     */
    public void resume() {
        running = true;
        renderThread = new Thread(this);
        renderThread.start();
    }

    /**
     * Stops the render thread and waits for it to end.
     */
    public void pause() {
        running = false;
        try {
            renderThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        Rect dstRect = new Rect();
        long lastTime = System.nanoTime();
        while (running) {
            if (!holder.getSurface().isValid()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            long now = System.nanoTime();
            float deltaTime = (now - lastTime) / 1000000000f;
            lastTime = now;

            Screen screen = game.getCurrentScreen();
            screen.update(deltaTime);
            screen.present(deltaTime);

            Canvas canvas = holder.lockCanvas();
            canvas.getClipBounds(dstRect);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(frameBuffer, null, dstRect, null);
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
