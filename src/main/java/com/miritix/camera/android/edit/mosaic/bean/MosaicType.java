package com.miritix.camera.android.edit.mosaic.bean;

/**
 * 马赛克格式类型的枚举类
 */

public enum MosaicType {
    /**
     * 橡皮擦
     */
    ERASER(0),

    /**
     * 正方形
     */
    SQUARE(1),

    /**
     * 圆形
     */
    CIRCLE(2),

    /**
     * 六边形
     */
    HEXAGON(3),

    /**
     * 三角形
     */
    TRIANGLE(4),

    /**
     * 梅花
     */
    FIGURE(5),

    /**
     * 斜条形
     */
    DIAGONAL(7),

    /**
     * 菱形
     */
    RHOMBUS(8),

    /**
     * 细笔刷
     */
    SMALL_BRUSH(106),

    /**
     * 粗笔刷
     */
    BIG_BRUSH(107);

    /**
     * The numeric codes are not contiguous: 6 is skipped and the brushes use 106 and 107. For
     * example, DIAGONAL has ordinal 6 but code 7.
     */
    MosaicType(int value) {
    }
}
