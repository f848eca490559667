/*
 * Resource kinds, each with a stable integer code from 1 to 11, plus a lookup from a code back to
 * its constant.
 */
package com.miritix.camera.android.edit.base;

/**
 * 资源类型
 */
public enum ResourceType {
    /**
     * 其他
     */
    NORMAL_STICKER(1),

    /**
     * A&R
     */
    AR_STICKER(2),

    /**
     * 滤镜
     */
    FILTER(3),

    /**
     * 胸肌
     */
    CHEST_STICKER(4),

    /**
     * 男腹肌
     */
    MALE_ABS_STICKER(5),

    /**
     * 女腹肌
     */
    FEMALE_ABS_STICKER(6),

    /**
     * 实时滤镜
     */
    LIVEFILTER(7),

    /**
     * 文字模板
     */
    TEXT_TEMPLET(8),

    /**
     * 文字字体
     */
    TEXT_TYPEFACE(9),

    /**
     * 抠图模板
     */
    CUTOUT_TEMPLATE(10),

    STORE_HOT(11),

    ;

    /**
     * The code carried in intents and read through IntentExtras.getResType, and the only thing
     * fromValue compares.
     */
    public int value;

    ResourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan over all constants; a code with no match, such as 0 or 12, returns null rather
     * than throwing.
     */
    public static ResourceType fromValue(int value) {
        for (ResourceType one : values()) {
            if (one.getValue() == value) {
                return one;
            }
        }
        return null;
    }
}
