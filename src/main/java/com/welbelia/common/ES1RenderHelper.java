/*
 * Maps the three surface events to ES 1 calls. Creation sets up the engine state S, a size change
 * applies the game's viewport, and each new texture gets linear filtering with edge clamping.
 */
package com.welbelia.common;

import android.opengl.GLES10;

/**
 * RenderHelper for an OpenGL ES 1 context.
 */
class ES1RenderHelper implements RenderHelper {

    protected final long _S;

    ES1RenderHelper(long S) {
        _S = S;
    }

    @Override
    public void onSurfaceCreated() {
        try {
            // Any exception from the engine setup is caught and dropped, so surface creation
            // carries on either way.
            GameState.SetUpGL(_S);
        } catch (Exception e) {
        }
    }

    /**
     * The viewport is the game's view rectangle, which GameRenderer sets before this runs.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        GLES10.glViewport(GameState.viewX, GameState.viewY, GameState.viewWidth, GameState.viewHeight);
    }

    @Override
    public void onNewTexture() {
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
    }
}
