/*
 * Triangle of three MPoint vertices with helpers for its integer bounding Rect, the centre of that
 * box, and a vertex chosen by largest y. The points are stored by reference, so changing an MPoint
 * changes the triangle.
 */
package com.miritix.camera.android.edit.mosaic.bean;

import android.graphics.Rect;

public class MosaicTriangle {
    private MPoint vertex1;
    private MPoint vertex2;
    private MPoint vertex3;

    /**
     * 构造函数
     * @param vertex1
     * @param vertex2
     * @param vertex3
     */
    public MosaicTriangle(MPoint vertex1, MPoint vertex2, MPoint vertex3) {
        this.vertex1 = vertex1;
        this.vertex2 = vertex2;
        this.vertex3 = vertex3;
    }

    /**
     * 返回最上方的顶点
     * @return
     */
    public MPoint getUppermostVertex() {
        // Picks the vertex with the largest y, breaking a tie in y by the smaller x and a full tie
        // by the later vertex; e.g. (0,5), (3,5), (1,2) returns (0,5).
        MPoint uppermost = vertex1;
        if (!(vertex1.y > vertex2.y) && (vertex1.y < vertex2.y || !(vertex1.x < vertex2.x))) {
            uppermost = vertex2;
        }
        if (uppermost.y < vertex3.y || uppermost.y == vertex3.y && !(uppermost.x < vertex3.x)) {
            uppermost =  vertex3;
        }
        return uppermost;
    }

    /**
     * 返回边界内的中心点
     * @return
     */
    public MPoint getCenter() {
        Rect rect = getBounds();
        // Integer arithmetic: bounds (1, 2, 6, 9) give (1 + 5/2, 2 + 7/2) = (3, 5).
        return new MPoint(rect.left + (rect.right - rect.left ) / 2, rect.top + (rect.bottom - rect.top) / 2);
    }

    public MPoint getVertex1() {
        return vertex1;
    }

    public MPoint getVertex2() {
        return vertex2;
    }

    public MPoint getVertex3() {
        return vertex3;
    }

    public void setBrushSize(int brushSize) {

    }

    public Rect getBounds() {
        // Float coordinates are cast to int, truncating toward zero, so 2.9 becomes 2.
        int left = (int) Math.min(Math.min(vertex1.x, vertex2.x), vertex3.x);
        int top = (int) Math.min(Math.min(vertex1.y, vertex2.y), vertex3.y);
        int right = (int) Math.max(Math.max(vertex1.x, vertex2.x), vertex3.x);
        int bottom = (int) Math.max(Math.max(vertex1.y, vertex2.y), vertex3.y);
        return new Rect(left, top, right, bottom);
    }
}
