/*
 * Maps a PolicyLevel to a DecodePolicy instance, built by reflection from the class that the enum
 * constant holds.
 */
package com.miritix.camera.android.image.decode.policy;

public class DecodePolicies {
    // 大Heap的阈值：512M
    public static final long DEFAULT_HEAP_MEM = 512 * 1024 * 1024L;

    public static DecodePolicy createPolicy(PolicyLevel level) {
        // Any failure, including a null level or a class without a public no-arg constructor,
        // prints the stack trace and falls back to AdaptiveDecodePolicy.
        try {
            // 反射Policy类并实例化
            return (DecodePolicy) level.getPolicyClass().newInstance();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return new AdaptiveDecodePolicy();
    }

    public enum PolicyLevel {
        HIGH(AdaptiveDecodePolicy.class),
        NORMAL(NormalMemoryDecodePolicy.class),
        LOW(LowMemoryDecodePolicy.class);

        public Class getPolicyClass() {
            return policyClass;
        }

        public Class policyClass;

        private PolicyLevel(Class cls) {
            policyClass = cls;
        }
    }
}
