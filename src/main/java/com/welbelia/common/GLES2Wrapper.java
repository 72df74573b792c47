/*
 * Must run before the view gets its renderer, since the view rejects a version change after that.
 */
package com.welbelia.common;

import android.opengl.GLSurfaceView;

/**
 * Asks a GL view for an OpenGL ES 2 context.
 */
public class GLES2Wrapper {

    public static void setEGLContextClientVersion(GLSurfaceView view) {
        view.setEGLContextClientVersion(2);
    }
}
