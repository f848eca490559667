/*
 * A test switch with a fixed key that is both its preference name and its dialog title; enable and
 * disable run the TestSwitch behaviour unchanged.
 */
package com.miritix.camera.android.test.mode;

import com.miritix.camera.android.test.TestSwitch;

public class StoreTestSwitch extends TestSwitch {

    @Override
    public String getKey() {
        return "商店测试服开关";
    }

    @Override
    public void disable() {
        super.disable();
    }

    @Override
    public void enable() {
        super.enable();
    }
}
