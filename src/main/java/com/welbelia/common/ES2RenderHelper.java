/*
 * Keeps the parent's engine setup on surface creation and redoes only the viewport and the texture
 * parameters with ES 2 calls.
 */
package com.welbelia.common;

import android.opengl.GLES20;

/**
 * RenderHelper for an OpenGL ES 2 context.
 */
class ES2RenderHelper extends ES1RenderHelper {

    ES2RenderHelper(long S) {
        super(S);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // As in ES 1, the viewport comes from GameState, not from width and height, so it can be
        // smaller than the surface or lie partly off it.
        GLES20.glViewport(GameState.viewX, GameState.viewY, GameState.viewWidth, GameState.viewHeight);
    }

    @Override
    public void onNewTexture() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
