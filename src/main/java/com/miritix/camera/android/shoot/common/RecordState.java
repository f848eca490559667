package com.miritix.camera.android.shoot.common;

/**
 * 录制状态
 */
public enum RecordState {
    /**
     * Declaration order fixes ordinal values; keep it if states are compared by ordinal.
     */
    UNSTART,
    RECORDING,
    STOP,
    END,
    COMPLETE,
}
