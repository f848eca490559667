/*
 * Lists two push keys, each bound to the fixed string that getValue returns.
 */
package com.miritix.camera.android.push;

public enum PushType {
    ACTION("push_action"),
    PARAM("push_param");
    
    public String value;

    private PushType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
