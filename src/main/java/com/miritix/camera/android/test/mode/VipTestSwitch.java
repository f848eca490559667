/*
 * A test switch with a fixed key used as preference name and dialog title; when nothing is stored
 * its state is false, and enable and disable defer to TestSwitch.
 */
package com.miritix.camera.android.test.mode;

import com.miritix.camera.android.test.TestSwitch;

public class VipTestSwitch extends TestSwitch {

    @Override
    public String getKey() {
        return "VIP开关(默认关闭)";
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
