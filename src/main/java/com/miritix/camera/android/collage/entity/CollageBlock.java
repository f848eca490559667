/*
 * Models one cell of a collage as a polygon in unit coordinates, 0 to 1 on each axis, and computes
 * where each vertex lies once scaled to a view and pulled inward by a gap. The constructor stores
 * the vertices and their bounding rectangle. getOffsetPoint scales a vertex by the view size,
 * shifts it off any edge of the unit square that its neighbouring sides lie on, then moves it
 * along its corner's bisector by a distance that keeps half the gap from each side. A Region built
 * from the scaled path, cached in fields and refreshed on each call, tests which direction of that
 * move stays inside the polygon.
 */
package com.miritix.camera.android.collage.entity;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.miritix.camera.android.collage.utils.CollageUtils;
import com.miritix.camera.android.util.Line;
import com.miritix.camera.android.util.MathUtil;

public class CollageBlock {
    /**
     * Fixed at construction; the vertex array is kept by reference, so later edits to the passed
     * PointFs change the block but not bounds.
     */
    public final int pointCount;
    public final PointF[] points;
    public final RectF bounds;
    public Path path;
    public Region region;
    public Region clipRegion;
    public RectF pathBounds;


    public CollageBlock(PointF... pointfs) {
        points = pointfs;
        pointCount = points.length;
        // Fewer than three vertices cannot form a polygon, so construction fails with a
        // RuntimeException.
        if (pointCount < 3) {
            throw new RuntimeException("Block points number must >= 3");
        }

        //计算顶点的包围矩形
        bounds = new RectF();
        PointF pointF = getPoint(0);
        float left = pointF.x;
        float top = pointF.y;
        float right = left;
        float bottom = top;

        for (int i = 1; i < pointCount; i++) {
            pointF = getPoint(i);
            if (left > pointF.x) {
                left = pointF.x;
            }
            if (top > pointF.y) {
                top = pointF.y;
            }
            if (right < pointF.x) {
                right = pointF.x;
            }
            if (bottom < pointF.y) {
                bottom = pointF.y;
            }
        }
        bounds.set(left, top, right, bottom);
    }

    public PointF getPoint(int i) {
        return points[i];
    }

    public int getPointCount() {
        return pointCount;
    }

    public RectF getBounds() {
        return bounds;
    }


    /**
     * vertexIndex must be within 0..pointCount-1; vw and vh scale unit coordinates to pixels, and
     * offset is a percentage of CollageUtils.maxPadding.
     */
    public PointF getOffsetPoint(int vertexIndex, float vw, float vh, float offset) {
        //无间距时直接返回缩放后的顶点
        if (offset == 0) {
            PointF point = getPoint(vertexIndex);
            return new PointF(point.x * vw, point.y * vh);
        }
        PointF left;
        PointF current;
        PointF right;
        // For example, offset 50 with a maxPadding of 20 gives padding 10, so each side of the gap
        // gets 5.
        float padding = offset / 100 * CollageUtils.maxPadding;
        float dx = 0f;
        float dy = 0f;

        // Neighbours wrap around, so vertex 0 pairs with the last vertex and the last vertex pairs
        // with vertex 0.
        if (vertexIndex == 0) {
            left = getPoint(pointCount - 1);
            current = getPoint(vertexIndex);
            right = getPoint(vertexIndex + 1);
        } else if (vertexIndex == pointCount - 1) {
            left = getPoint(vertexIndex - 1);
            current = getPoint(vertexIndex);
            right = getPoint(0);
        } else {
            left = getPoint(vertexIndex - 1);
            current = getPoint(vertexIndex);
            right = getPoint(vertexIndex + 1);
        }


        PointF currentPoint = new PointF(current.x * vw, current.y * vh);
        Line leftLine = new Line(left.x * vw, left.y * vh, currentPoint.x, currentPoint.y);
        Line rightLine = new Line(currentPoint.x, currentPoint.y, right.x * vw, right.y * vh);
        // Builds or refreshes the cached path and region at this view size before they are used
        // for the inside tests below.
        Region region = updateRegion(vw, vh);


        // A side lying along the top or bottom border of the unit square (neighbour y exactly 0 or
        // 1) pushes the vertex half the padding inward, and left or right borders do the same on
        // x; the exact float compares mean only vertices placed exactly on a border count.
        if (leftLine.isHrizontal()) {
            if (left.y == 0f) {
                dy = padding / 2;
            } else if (left.y == 1f) {
                dy = -padding / 2;
            }
        } else if (leftLine.isVertical()) {
            if (left.x == 0f) {
                dx = padding / 2;
            } else if (left.x == 1f) {
                dx = -padding / 2;
            }
        }

        // This adds to the shift from the left side, so at a corner where both sides lie on
        // borders, such as top and left, dx and dy are each half the padding.
        if (rightLine.isHrizontal()) {
            if (right.y == 0f) {
                dy += padding / 2;
            } else if (right.y == 1f) {
                dy += -padding / 2;
            }
        } else if (rightLine.isVertical()) {
            if (right.x == 0f) {
                dx += padding / 2;
            } else if (right.x == 1f) {
                dx += -padding / 2;
            }
        }
        //定位点的分配
        if (dx != 0f && dy != 0f) {
            currentPoint.offset(dx, dy);
        } else if (dx != 0f) {
            float x = currentPoint.x + dx;
            float y = currentPoint.y;
            if (leftLine.isVertical()) {
                if (rightLine.isVertical()) {
                    y = currentPoint.y;
                } else {
                    y = rightLine.getY(x);
                }
            } else {
                if (leftLine.isVertical()) {
                    y = currentPoint.y;
                } else {
                    y = leftLine.getY(x);
                }
            }
            currentPoint.set(x, y);
        } else if (dy != 0) {
            float y = currentPoint.y + dy;
            float x = currentPoint.x;
            if (leftLine.isHrizontal()) {
                if (rightLine.isHrizontal()) {
                    x = currentPoint.x;
                } else {
                    x = rightLine.getX(y);
                }
            } else {
                if (leftLine.isHrizontal()) {
                    x = currentPoint.x;
                } else {
                    x = leftLine.getX(y);
                }
            }
            currentPoint.set(x, y);
        }

        //用于判断偏移方向的测试点
        PointF testPoint = new PointF(currentPoint.x, currentPoint.y);

        // Neighbour directions use the unscaled unit coordinates, while the lines passed to
        // getDegreeFromX are scaled.
        PointF vectorLeft = new PointF(left.x - current.x, left.y - current.y);
        PointF vectorRight = new PointF(right.x - current.x, right.y - current.y);

        int plocationLeft = MathUtil.getLocation(vectorLeft.x, vectorLeft.y);
        int plocationRight = MathUtil.getLocation(vectorRight.x, vectorRight.y);

        double degreeLeft = MathUtil.getDegreeFromX(leftLine, plocationLeft);
        double degreeRight = MathUtil.getDegreeFromX(rightLine, plocationRight);

        double abs = Math.abs(degreeRight - degreeLeft);
        // h is the distance along the bisector that leaves half the padding to each side: for a
        // right angle, sin 45° gives h = padding/2 / 0.707, about 0.71 of the padding; for a
        // straight 180° corner, sin 90° gives h = padding/2.
        double h = padding / 2 / (Math.sin(Math.toRadians(Math.min(abs, 360 - abs) / 2)));


        // The mean of the two side angles is used as the direction of the corner's bisector.
        double alphaLinear = (degreeLeft + degreeRight) / 2;

        float finalDx = 0f;
        float finalDy = 0f;
        //根据分割线的角度，确定偏移量
        if (alphaLinear == 90 || alphaLinear == 270) {
            finalDx = 0;
            finalDy = (float) h;
            testPoint.offset(finalDx, finalDy);
            boolean contains = region.contains((int) testPoint.x, (int) testPoint.y);
            if (!contains) {
                finalDy = -finalDy;
            }
        } else if (alphaLinear == 180) {
            finalDx = (float) h;
            testPoint.offset(finalDx, 0);
            boolean contains = region.contains((int) testPoint.x, (int) testPoint.y);
            if (!contains) {
                finalDx = -finalDx;
            }
        } else {
            // The sign of k tells which diagonal the bisector follows; alphaCurrent folds its
            // angle into 0..90 degrees so that cos and sin give non-negative parts of h.
            double k = Math.tan(Math.toRadians(alphaLinear));
            double alphaCurrent = Math.abs(Math.toDegrees(Math.atan(k)));

            finalDx = (float) (Math.cos(Math.toRadians(alphaCurrent)) * h);
            finalDy = (float) (Math.sin(Math.toRadians(alphaCurrent)) * h);

            // If the vertex was shifted off two borders, the offset takes the signs of that shift,
            // so it points inward from the corner.
            if (dx != 0f && dy != 0f) {
                if (dx < 0) {
                    finalDx = -finalDx;
                }
                if (dy < 0) {
                    finalDy = -finalDy;
                }
            } else if (dx != 0) {
                if (dx < 0) {
                    finalDx = -finalDx;
                }
                if (k > 0) {
                    if (finalDx > 0) {
                        finalDy = -finalDy;
                    }
                } else {
                    if (finalDx < 0) {
                        finalDy = -finalDy;
                    }
                }

            } else if (dy != 0) {
                if (dy < 0) {
                    finalDy = -finalDy;
                }
                if (k > 0) {
                    if (finalDy > 0) {
                        finalDx = -finalDx;
                    }
                } else {
                    if (finalDy < 0) {
                        finalDx = -finalDx;
                    }
                }
            } else {
                if (!(k > 0)) {
                    finalDx = -finalDx;
                    finalDy = -finalDy;
                    testPoint.offset(finalDx, finalDy);
                    boolean contains = region.contains((int) testPoint.x, (int) testPoint.y);
                    if (contains) {
                    } else {
                        finalDx = -finalDx;
                        finalDy = -finalDy;
                    }
                } else {
                    finalDx = -finalDx;
                    testPoint.offset(finalDx, finalDy);
                    boolean contains = region.contains((int) testPoint.x, (int) testPoint.y);
                    if (contains) {

                    } else {
                        finalDy = -finalDy;
                        finalDx = -finalDx;
                    }
                }
            }
        }
        // The bisector offset is added on top of any border shift, and the new point is returned;
        // the stored vertices are untouched.
        currentPoint.offset(finalDx, finalDy);

        return currentPoint;
    }

    /**
     * The path, its bounds and both regions are created on the first call and the same objects are
     * reused afterwards; the clip rectangle is the path bounds truncated to ints, and setPath
     * keeps only the part of the path inside it.
     */
    public final Region updateRegion(float vw, float vh) {
        if (path == null) {
            path = CollageUtils.createPath(this, vw, vh, 0, 0);
            pathBounds = new RectF();
            region = new Region();
            clipRegion = new Region();
        } else {
            CollageUtils.updatePath(this.path, this, vw, vh, 0, 0);
        }
        path.computeBounds(pathBounds, false);
        clipRegion.set((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom);
        region.setPath(path, clipRegion);
        return region;

    }


}
