package com.miritix.camera.android.edit.mosaic.helper;

/**
 * Plane geometry in float input, with results in double.
 */
public class GeometryHelper {
    /**
     * Distances at or below this tolerance count as zero.
     */
    private static final double MIN_DISTANCE = 0.000001; //误差为0.000001

    /**
     * 计算点到线段的最短距离
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param x
     * @param y
     * @return
     */
    public static double pointToLineDistance(float x1, float y1, float x2, float y2, float x, float y) {
        // ds2 is the segment length, ds1 is point to (x1,y1), and ds is point to (x2,y2).
        double ds2 = distance(x1, y1, x2, y2);
        double ds1 = distance(x1, y1, x, y);
        double ds = distance(x2, y2, x, y);
        if (ds <= MIN_DISTANCE || ds1 <= MIN_DISTANCE) { //判断是不是在线段的端点上
            return  0;
        }
        // A zero-length segment degenerates to a point-to-point distance.
        if (ds2 <= MIN_DISTANCE) {
            return ds1;
        }
        // If the angle at an endpoint is right or obtuse, that endpoint is the nearest point.
        if((ds*ds) >= (ds2*ds2+ds1*ds1)){ //判断是不是落在线段外
            return ds1;
        }
        if ((ds1*ds1) >= (ds2*ds2+ds*ds)) { //判断是不是落在线段外
            return ds;
        }
        // Heron's formula gives the area, and height = 2·area/base. For example, segment
        // (0,0)-(4,0) and point (2,3): area is 6, so the distance is 12/4 = 3.
        double p = (ds2+ds1+ds)/2;
        double s = Math.sqrt(p*(p - ds2)*(p - ds1)*(p - ds));
        return s*2/ds2;
    }

    /**
     * 求两点之间的距离
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    public static double distance(float x1, float y1, float x2, float y2) {
        // The squares are computed in float before sqrt widens them to double.
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }
}
