/*
 * Stand-in for the FreeStick game-controller library, which no package registry serves. It keeps
 * the connected controllers and takes the events that come from them; only the members that the
 * player calls are here.
 */
package org.freestick;

import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FreestickDeviceManager implements InputManager.InputDeviceListener {

    private final Set<Integer> _controllers = ConcurrentHashMap.newKeySet();

    private static boolean isController(InputDevice device) {
        return device != null
            && (device.supportsSource(InputDevice.SOURCE_GAMEPAD) || device.supportsSource(InputDevice.SOURCE_JOYSTICK));
    }

    public void checkForNewJoysticks(InputManager inputManager) {
        for (int id : inputManager.getInputDeviceIds()) {
            if (isController(inputManager.getInputDevice(id))) {
                _controllers.add(id);
            }
        }
    }

    /**
     * Forgets the controllers that are gone.
     */
    public void updateJoystickConnectedStatus() {
        _controllers.removeIf(id -> InputDevice.getDevice(id) == null);
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        if (isController(InputDevice.getDevice(deviceId))) {
            _controllers.add(deviceId);
        }
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        _controllers.remove(deviceId);
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        onInputDeviceRemoved(deviceId);
        onInputDeviceAdded(deviceId);
    }

    /**
     * Returns true when the event comes from a controller and is taken here.
     */
    public boolean handelMotionEvent(MotionEvent event) {
        return _controllers.contains(event.getDeviceId());
    }

    public boolean handelButtonEvent(KeyEvent event) {
        return _controllers.contains(event.getDeviceId());
    }
}
