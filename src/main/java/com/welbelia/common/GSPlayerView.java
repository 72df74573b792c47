/*
 * An OpenGL surface view that sets up its EGL configuration, records whether the device's natural
 * orientation is portrait, and passes accelerometer readings and touch events on to the game. The
 * constructor stores the view in the static Instance, picks ES 2 when a probe finds a matching
 * config, and starts listening to the sensor at once. Sensor callbacks scale readings to units of
 * gravity and queue them to the GL thread, where they are turned into the game's axes. onPause and
 * onResume use _paused so that each sensor release and GL pause pairs with one resume, and
 * repeated calls do nothing.
 */
package com.welbelia.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Surface;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GSPlayerView extends GLSurfaceView {

    public static GSPlayerView Instance;
    /**
     * Value from the constructor, passed unchanged to every GameState.Accelerated call.
     */
    long _S = 0;
    private Sensor _accelerometer;
    /**
     * Starts false, so an onResume before any onPause is ignored.
     */
    private boolean _paused = false;

    public GSPlayerView(Context context, long S) {
        super(context);

        _S = S;
        GSPlayerView.Instance = this;

        // ES 2 is requested only on Froyo or later and when the probe finds a config; otherwise
        // the GLSurfaceView default client version stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (supportsGl2(context)) {
                GameState.shouldUseGlEs2 = true;
                GLES2Wrapper.setEGLContextClientVersion(this);
            }
        }

        // 8 bits each for red, green and blue, with no alpha, depth or stencil bits.
        setEGLConfigChooser(8, 8, 8, 0, 0, 0);

        int orientation = context.getResources().getConfiguration().orientation;
        int rotation = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();

        // Current orientation and rotation disagreeing means the unrotated display is landscape.
        // Example: a tablet in landscape at rotation 0 gives isNativeOrientationPortrait = false,
        // and a phone in portrait at rotation 0 gives true.
        if((orientation == Configuration.ORIENTATION_PORTRAIT && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)) || (orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))) {
            GameState.isNativeOrientationPortrait = false;
        }
        else {
            GameState.isNativeOrientationPortrait = true;
        }

        // Must be set before startListening(), which reads it.
        _sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        startListening();
    }

    private boolean supportsGl2(Context ctx) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // Opens the default display and asks for up to 10 configs with at least 4 bits per colour
        // and the ES 2 renderable bit, then closes it; any match counts as support.
        egl.eglInitialize(display, new int[2]);
        int[] attr = {EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[10];
        int[] num_config = new int[1];
        egl.eglChooseConfig(display, attr, configs, 10, num_config);
        egl.eglTerminate(display);
        return num_config[0] > 0;
    }

    private final SensorManager _sensorManager;

    private final SensorEventListener _accelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings are dropped unless the game is playing.
            if(GameState.isPlaying.get()) {
                // Negated and divided by standard gravity: a device lying flat that reports about
                // 9.81 on z gives z = -1.
                final float x = -event.values[0] / SensorManager.GRAVITY_EARTH;
                final float y = -event.values[1] / SensorManager.GRAVITY_EARTH;
                final float z = -event.values[2] / SensorManager.GRAVITY_EARTH;
                // Values are captured as final locals and applied on the GL thread via queueEvent,
                // not on the sensor callback's thread.
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from the native call is swallowed, so one failed reading
                        // does not end the queued task with an error.
                        try {
                            if(GameState.isNativeOrientationPortrait) {
                                GameState.Accelerated(_S, x, y, z);
                            }
                            else {
                                // On landscape-native devices the reading is turned a quarter
                                // turn: x takes y and y takes the negated x.
                                GameState.Accelerated(_S, y, -x, z);
                            }
                        } catch(Exception e) {

                        }
                    }
                });
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private void startListening() {
        // The sensor is looked up once and cached; on a device without one, registration is
        // skipped.
        if(_accelerometer == null) {
            /** get a reference to a sensor hardware unit */
            List<Sensor> sensors = _sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensors.size() > 0) {
                _accelerometer = sensors.get(0);
            }
        }
        if(_accelerometer != null) {
            _sensorManager.registerListener(_accelerometerListener, _accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void stopListening() {
        if(_accelerometer != null) {
            _sensorManager.unregisterListener(_accelerometerListener, _accelerometer);
        }
    }

    @Override
    public void onPause() {
        if(!_paused) {
            _paused = true;
            // The sensor is released before the GL thread pauses; onResume reverses the order, so
            // readings resume only after the GL thread does.
            stopListening();
            super.onPause();
        }
    }

    @Override
    public void onResume() {
        if(_paused) {
            _paused = false;
            super.onResume();
            startListening();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Devices before Eclair lack the multi-touch MotionEvent API, so they get the single-touch
        // handler; every event is reported as consumed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) SingleTouchHandler.HandleEvent(this, event);
        else MultiTouchHandler.HandleEvent(this, event);
        return true;
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        // The renderer must be a GameRenderer or the cast throws; portrait is passed as 2 and
        // every other orientation as 0.
        if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((GameRenderer)renderer).onOrientationChanged(2);
        }
        else {
            ((GameRenderer)renderer).onOrientationChanged(0);
        }
    }

}
