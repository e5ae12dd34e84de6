package com.badlogic.androidgames.framework;

/**
 * One screen of a game. The game's render loop calls update and then present on every frame.
 */
public abstract class Screen {
    protected final Game game;

    public Screen(Game game) {
        this.game = game;
    }

    /**
     * @param deltaTime seconds since the last frame
     */
    public abstract void update(float deltaTime);

    public abstract void present(float deltaTime);

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();
}
