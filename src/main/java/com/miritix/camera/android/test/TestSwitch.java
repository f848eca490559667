/*
 * A persisted on/off test flag: each subclass supplies a key that names its boolean in the
 * multi-process "pref_test" preferences. The state is read once at construction and then changed
 * only through enable and disable, which under the lock update the field, write it with apply and
 * notify every listener with the key.
 */
package com.miritix.camera.android.test;

import android.content.Context;
import android.content.SharedPreferences;

import com.miritix.camera.android.application.CameraApp;

import java.util.ArrayList;
import java.util.List;

public abstract class TestSwitch {

    public Object lock = new Object();
    public List<TestSwitchListener> listeners = new ArrayList<>();
    public boolean enabled;

    /**
     * getKey runs here, inside the superclass constructor, so a subclass must return its key
     * without relying on its own fields; an absent entry reads as false.
     */
    public TestSwitch() {
        enabled = getPrefs().getBoolean(getKey(), false);
    }

    public static SharedPreferences getPrefs() {
        return CameraApp.getApplication().getSharedPreferences("pref_test", Context.MODE_MULTI_PROCESS);
    }

    public abstract String getKey();

    public void disable() {
        synchronized (lock) {
            enabled = false;
            getPrefs().edit().putBoolean(getKey(), enabled).apply();
            for (TestSwitchListener listener : listeners) {
                listener.onClose(getKey());
            }
        }

    }

    public boolean isEnabled() {
        synchronized (lock) {
            return enabled;
        }
    }

    public void enable() {
        synchronized (lock) {
            enabled = true;
            getPrefs().edit().putBoolean(getKey(), enabled).apply();
            for (TestSwitchListener listener : listeners) {
                listener.onOpen(getKey());
            }
        }

    }

}
