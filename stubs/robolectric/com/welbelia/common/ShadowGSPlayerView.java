/*
 * Stand-in for the device's EGL, which Robolectric does not have: the view's GL probe answers that
 * the device supports OpenGL ES 2, as the devices the player runs on do.
 */
package com.welbelia.common;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(value = GSPlayerView.class, isInAndroidSdk = false)
public class ShadowGSPlayerView extends ShadowGLSurfaceView {

    @Implementation
    protected boolean supportsGl2(Context ctx) {
        return true;
    }
}
