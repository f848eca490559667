/*
 * Watches the accelerometer for two things. Every OrientationListener gets a coarse rotation on
 * each accelerometer event. Each StillCallback gets onStill once the device has stayed steady for
 * over half a second after moving. startListening resets the motion state and registers the
 * listener, and stopListening unregisters it. suspend and resume pause still detection and move a
 * shared counter that isFocusLocked reads together with the listening flag.
 */
package com.miritix.camera.android.shoot.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.miritix.camera.android.log.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FocusLockController implements SensorEventListener {
    public Calendar calendar;

    public int lastX;
    public int lastY;
    public int lastZ;

    public long stableSince = 0;
    public boolean suspended = false;

    public SensorManager sensorManager;
    public Sensor accelerometer;

    public boolean pendingStill = false;
    public boolean listening = false;

    /**
     * 0 means no baseline sample yet, 1 means the last sample was steady, and 2 means the last
     * sample showed motion.
     */
    public int motionState = 0;

    public static FocusLockController instance;
    public List<StillCallback> stillCallbacks = new ArrayList<>();

    /**
     * Starts at 1. Each suspend subtracts one and each resume adds one, so a single unmatched
     * suspend brings it to 0 and makes isFocusLocked true while listening.
     */
    public int lockCount = 1;
    public Context context;

    public List<OrientationListener> orientationListeners = new ArrayList<>();

    public FocusLockController(Context context) {
        this.context = context.getApplicationContext();
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * The first caller's application context builds the shared instance; contexts passed on later
     * calls are ignored.
     */
    public static FocusLockController getInstance(Context context) {
        if (instance == null) {
            instance = new FocusLockController(context);
        }
        return instance;
    }

    public void removeStillCallback(StillCallback callback) {
        if (stillCallbacks.size() > 0) {
            stillCallbacks.remove(callback);
        }
    }

    public void startListening() {
        // Clearing the state first makes the next event after registration only set a new
        // baseline, rather than compare against readings from before.
        resetState();
        listening = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopListening() {
        sensorManager.unregisterListener(this, accelerometer);
        listening = false;
    }

    public void resetLock() {
        lockCount = 1;
    }

    public final void resetState() {
        motionState = 0;
        pendingStill = false;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    public void resume() {
        suspended = false;
        lockCount++;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor == null) {
            return;
        }

        // Orientation is sent before the suspended check, so listeners keep getting updates while
        // still detection is paused.
        dispatchOrientation(sensorEvent);
        if (suspended) {
            resetState();
            return;
        }
        if (sensorEvent.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        float[] v = sensorEvent.values;
        int x = (int) v[0];
        int y = (int) v[1];
        int z = (int) v[2];
        calendar = Calendar.getInstance();
        long timestamp = calendar.getTimeInMillis();
        int second = calendar.get(Calendar.SECOND);

        if (motionState != 0) {
            int dx = Math.abs(lastX - x);
            int dy = Math.abs(lastY - y);
            int dz = Math.abs(lastZ - z);

            // Readings were truncated to ints. One axis changing by 1 gives 1.0 and counts as
            // steady, while two axes each changing by 1 give about 1.414 and count as motion.
            double diff = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (diff > 1.4) {
                motionState = 2;
            } else {
                // The first steady sample after motion starts the settle timer. Its elapsed time
                // is then 0, so onStill can only fire on a later steady sample.
                if (motionState == 2) {
                    stableSince = timestamp;
                    pendingStill = true;
                }

                if (pendingStill && (timestamp - stableSince) > 500 && !suspended) {
                    pendingStill = false;
                    for (StillCallback callback : stillCallbacks) {
                        callback.onStill();
                    }
                }
                motionState = 1;
            }
        } else {
            stableSince = timestamp;
            motionState = 1;
        }

        lastX = x;
        lastY = y;
        lastZ = z;
    }

    public void suspend() {
        suspended = true;
        lockCount--;
    }

    public void addStillCallback(StillCallback callback) {
        stillCallbacks.add(callback);
    }

    public boolean isFocusLocked() {
        AppLogger.logInfo("TAF", "----------------------手动聚焦---isFocusLocked:" + lockCount);
        return listening && lockCount <= 0;
    }

    public final void dispatchOrientation(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float[] values = event.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];
        int orientation = 0;
        final float OFFSET = 3;
        // When both x and y are within 3, as when the device lies flat, the orientation stays 0.
        // Otherwise the larger axis decides: for example, x = -8 and y = 2 give 180.
        if (Math.abs(x) > OFFSET || Math.abs(y) > OFFSET) {
            if (Math.abs(x) > Math.abs(y)) {
                orientation = x > 0 ? 0 : 180;
            } else {
                orientation = y > 0 ? 90 : 270;
            }
        }
        for (OrientationListener listener : orientationListeners) {
            listener.onOrientationChanged(orientation);
        }
    }

    public interface StillCallback {
        void onStill();
    }
}
