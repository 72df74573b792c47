/*
 * Each test starts the default game on a 720 x 480 surface, clears the recorded calls, drives
 * input through the view or activity, and compares the engine calls logged. Touch and tilt are
 * checked only after onGlThread has run an empty task. The expected strings show the mapping:
 * screen pixels scaled to game units, fingers numbered from 1, accelerometer readings in g with
 * signs flipped, and back sent as esc.
 */
package com.welbelia.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.welbelia.PlayerStart;
import com.welbelia.PlayerTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InputTest extends PlayerTestCase {

    @Before
    public void startPlayer() throws Exception {
        // On the 720 x 480 surface the 480 x 320 game fills the view: game = screen * 2 / 3.
        start(null);
        clearCalls();
    }

    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // The expected calls number these two fingers 1 and 2.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Meta and button state are 0, x and y precision 1, and device id, edge flags, source and
        // flags 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void twoFingersReachTheEngineInGameCoordinates() throws Exception {
        // Shifting 1 into the pointer-index bits makes POINTER_DOWN and POINTER_UP refer to the
        // second pointer, index 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        GSPlayerView.Instance.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 150));
        // Worked mapping: 600 x 2/3 = 400 and 300 x 2/3 = 200, giving the second finger's (400,
        // 200).
        GSPlayerView.Instance.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 300, 150, 600, 300));
        // One MOVE carries both pointers and yields one moved call per finger; 330, 180 gives 220,
        // 120.
        GSPlayerView.Instance.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 330, 180, 630, 330));
        GSPlayerView.Instance.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 330, 180, 630, 330));
        GSPlayerView.Instance.onTouchEvent(touch(MotionEvent.ACTION_UP, 330, 180));
        // An empty task on the GL thread ensures the queued touch work has run before the calls
        // are read.
        PlayerStart.onGlThread(() -> { });

        // The final number of each down and up follows the fingers still down: 1, 2, then 1, 0.
        assertEquals(java.util.Arrays.asList(
            "LuaTouchDown(" + S + ", 200.0, 100.0, 1, 1)",
            "LuaTouchDown(" + S + ", 400.0, 200.0, 2, 2)",
            "LuaTouchMoved(" + S + ", 220.0, 120.0, 1)",
            "LuaTouchMoved(" + S + ", 420.0, 220.0, 2)",
            "LuaTouchUp(" + S + ", 420.0, 220.0, 2, 1)",
            "LuaTouchUp(" + S + ", 220.0, 120.0, 1, 0)"), engineCalls());

        // A cancelled gesture lifts every finger still down.
        clearCalls();
        GSPlayerView.Instance.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 150));
        GSPlayerView.Instance.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 300, 150, 600, 300));
        // The cancel carries both pointers, and the expected ups come in finger order with counts
        // 1 then 0.
        GSPlayerView.Instance.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 300, 150, 600, 300));
        PlayerStart.onGlThread(() -> { });
        assertEquals(java.util.Arrays.asList(
            "LuaTouchDown(" + S + ", 200.0, 100.0, 1, 1)",
            "LuaTouchDown(" + S + ", 400.0, 200.0, 2, 2)",
            "LuaTouchUp(" + S + ", 200.0, 100.0, 1, 1)",
            "LuaTouchUp(" + S + ", 400.0, 200.0, 2, 0)"), engineCalls());
    }

    /** Tilts the device by (0.5, -2, -1) g, as Android reports it. */
    private void tilt() throws Exception {
        SensorManager sensors = (SensorManager) player.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The view looks for the accelerometer again when it resumes.
        controller.pause().resume();

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
            .setValues(new float[] { 4.903325f, -19.6133f, -9.80665f }).setTimestamp(1).build());
        PlayerStart.onGlThread(() -> { });
    }

    @Test
    public void tiltReachesTheEngineInG() throws Exception {
        tilt();
        // In natural orientation each axis is divided by 9.80665 and negated, so (0.5, -2, -1) g
        // becomes (-0.5, 2.0, 1.0).
        assertCalled("LuaAccelerated(" + S + ", -0.5, 2.0, 1.0)");
    }

    @Test
    public void tiltAxesAreTurnedOnALandscapeNativeDevice() throws Exception {
        // Held in portrait at 90 degrees, the device is landscape by nature.
        controller.destroy();
        // The rotation is set before start, so the restarted player sees it.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        start(null);
        tilt();
        // With the rotation, x takes -y and y takes x, while z is negated as before: (0.5, -2, -1)
        // g gives (2.0, 0.5, 1.0).
        assertCalled("LuaAccelerated(" + S + ", 2.0, 0.5, 1.0)");
    }

    @Test
    public void backGoesToTheGameAsEscOrElseQuits() {
        // Both back events return false, yet they reach the engine as esc down and up while the
        // activity stays open.
        assertFalse(player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(java.util.Arrays.asList("LuaKeyDown(" + S + ", esc)", "LuaKeyUp(" + S + ", esc)"), engineCalls());
        assertFalse(player.isFinishing());

        // With the game not handling back and the activity's _isAmazonDevice set false, back
        // finishes the activity instead of reaching the engine.
        GameState.shouldHandleBackButton = false;
        ReflectionHelpers.setField(player, "_isAmazonDevice", false);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        assertEquals(2, engineCalls().size());
    }

    @Test
    public void controllerEventsAreTakenByTheManager() {
        InputManager input = (InputManager) player.getSystemService(Context.INPUT_SERVICE);
        // A device with id 7 and gamepad and joystick sources, which the events below name by that
        // id.
        shadowOf(input).addInputDevice(new InputDevice.Builder().setId(7).setName("pad")
            .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());

        assertTrue(player.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0)));
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { new MotionEvent.PointerProperties() },
            new MotionEvent.PointerCoords[] { new MotionEvent.PointerCoords() }, 0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
        assertTrue(player.dispatchGenericMotionEvent(stick));
        // Back from the controller is the manager's; back from the keyboard is still the game's esc.
        player.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, 7, 0));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The keyboard back's esc is the only call; the button, the stick and the controller back
        // added none.
        assertEquals(java.util.Arrays.asList("LuaKeyDown(" + S + ", esc)"), engineCalls());
    }

    @Test
    public void orientationIsRequestedAndTheEngineToldOfChanges() throws Exception {
        // Only the first flag gives landscape, and only the fourth gives portrait; the second and
        // third together, or no flag, give sensor.
        player.SetSupportedOrientations(true, false, false, false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.SetSupportedOrientations(false, false, false, true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        player.SetSupportedOrientations(false, true, true, false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, player.getRequestedOrientation());
        player.SetSupportedOrientations(false, false, false, false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, player.getRequestedOrientation());

        Configuration landscape = new Configuration(player.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        player.onConfigurationChanged(landscape);
        // The change reaches the engine only on the next frame, so nothing is recorded yet.
        assertEquals(0, engineCalls().size());
        PlayerStart.drawFrame();
        // The text after = is the value the engine call returned, here 0, which then appears in
        // gameOrientation.
        assertCalled("LuaSetDeviceOrientation(" + S + ", 0, 1) = 0");
        assertEquals(0, GameState.gameOrientation);
    }
}
