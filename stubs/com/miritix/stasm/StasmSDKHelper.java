package com.miritix.stasm;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

/**
 * Stand-in for the native Stasm face landmark library (not part of this project). Landmarks are
 * computed from the image handed in: the faces are found first (the Android face detector, or,
 * where it finds none, the largest skin-coloured region), then a mean face shape of 81 points is
 * fitted to each face's box. deformMesh moves mesh points with the landmarks (affine moving least
 * squares).
 */
public class StasmSDKHelper {

    public static final int POINTS = 81;

    /**
     * 166 floats a face: its box (left, top, right, bottom), then 81 x,y points. rgb holds 3 bytes
     * a pixel, as StasmImageConverter writes them. Null when no face is found.
     */
    public static float[] findFaceLandmarks(int width, int height, byte[] rgb) {
        float[][] boxes = findFaces(width, height, rgb);
        if (boxes.length == 0) {
            return null;
        }
        float[] result = new float[boxes.length * (4 + 2 * POINTS)];
        float[] shape = meanShape();
        for (int f = 0; f < boxes.length; f++) {
            float[] box = boxes[f];
            int base = f * (4 + 2 * POINTS);
            System.arraycopy(box, 0, result, base, 4);
            for (int i = 0; i < POINTS; i++) {
                result[base + 4 + 2 * i] = box[0] + shape[2 * i] * (box[2] - box[0]);
                result[base + 5 + 2 * i] = box[1] + shape[2 * i + 1] * (box[3] - box[1]);
            }
        }
        return result;
    }

    /**
     * Each mesh point x,y moved as the landmarks move from src to dst: the affine map that best
     * carries the landmarks, each weighted by 1 / squared distance to the point. With rigid, the
     * map is a rotation and uniform scale only.
     */
    public static float[] deformMesh(float[] mesh, float[] src, float[] dst, boolean rigid) {
        int n = Math.min(src.length, dst.length) / 2;
        float[] out = new float[mesh.length];
        for (int v = 0; v + 1 < mesh.length; v += 2) {
            double vx = mesh[v], vy = mesh[v + 1];
            double sw = 0, px = 0, py = 0, qx = 0, qy = 0;
            double[] w = new double[n];
            int exact = -1;
            for (int i = 0; i < n; i++) {
                double dx = src[2 * i] - vx, dy = src[2 * i + 1] - vy;
                double d2 = dx * dx + dy * dy;
                if (d2 < 1e-8) {
                    exact = i;
                    break;
                }
                w[i] = 1 / d2;
                sw += w[i];
                px += w[i] * src[2 * i];
                py += w[i] * src[2 * i + 1];
                qx += w[i] * dst[2 * i];
                qy += w[i] * dst[2 * i + 1];
            }
            if (exact >= 0) {
                out[v] = dst[2 * exact];
                out[v + 1] = dst[2 * exact + 1];
                continue;
            }
            px /= sw;
            py /= sw;
            qx /= sw;
            qy /= sw;
            // a, b, c, d: the 2x2 map taking (v - p*) to (f(v) - q*), row vector times matrix
            double a, b, c, d;
            double s11 = 0, s12 = 0, s22 = 0, t11 = 0, t12 = 0, t21 = 0, t22 = 0;
            for (int i = 0; i < n; i++) {
                double hx = src[2 * i] - px, hy = src[2 * i + 1] - py;
                double gx = dst[2 * i] - qx, gy = dst[2 * i + 1] - qy;
                s11 += w[i] * hx * hx;
                s12 += w[i] * hx * hy;
                s22 += w[i] * hy * hy;
                t11 += w[i] * hx * gx;
                t12 += w[i] * hx * gy;
                t21 += w[i] * hy * gx;
                t22 += w[i] * hy * gy;
            }
            double det = s11 * s22 - s12 * s12;
            if (rigid || Math.abs(det) < 1e-9) {
                double mu = s11 + s22;
                double cos = mu == 0 ? 1 : (t11 + t22) / mu;
                double sin = mu == 0 ? 0 : (t12 - t21) / mu;
                a = cos;
                b = sin;
                c = -sin;
                d = cos;
            } else {
                a = (s22 * t11 - s12 * t21) / det;
                b = (s22 * t12 - s12 * t22) / det;
                c = (s11 * t21 - s12 * t11) / det;
                d = (s11 * t22 - s12 * t12) / det;
            }
            double hx = vx - px, hy = vy - py;
            out[v] = (float) (hx * a + hy * c + qx);
            out[v + 1] = (float) (hx * b + hy * d + qy);
        }
        return out;
    }

    /** Face boxes {left, top, right, bottom} in pixels. */
    static float[][] findFaces(int width, int height, byte[] rgb) {
        int even = width & ~1;
        if (even < 2 || height < 1) {
            return new float[0][];
        }
        int[] pixels = new int[even * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < even; x++) {
                int i = 3 * (y * width + x);
                pixels[y * even + x] = 0xff000000 | (rgb[i] & 0xff) << 16 | (rgb[i + 1] & 0xff) << 8 | (rgb[i + 2] & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, even, height, Bitmap.Config.RGB_565);
        FaceDetector.Face[] faces = new FaceDetector.Face[4];
        int count = 0;
        try {
            count = new FaceDetector(even, height, faces.length).findFaces(bitmap, faces);
        } catch (RuntimeException e) {
            count = 0;
        }
        if (count > 0) {
            float[][] boxes = new float[count][];
            PointF mid = new PointF();
            for (int i = 0; i < count; i++) {
                faces[i].getMidPoint(mid);
                float eyes = faces[i].eyesDistance();
                boxes[i] = new float[]{Math.max(0, mid.x - eyes), Math.max(0, mid.y - eyes * 1.2f),
                        Math.min(width - 1, mid.x + eyes), Math.min(height - 1, mid.y + eyes * 1.6f)};
            }
            return boxes;
        }
        float[] skin = findSkinRegion(width, height, rgb);
        return skin == null ? new float[0][] : new float[][]{skin};
    }

    /**
     * The box of the largest 4-connected skin-coloured region on a grid of cells (about 64 across),
     * when it covers at least 1% of the image and is no wider than 2.5 times its height.
     */
    public static float[] findSkinRegion(int width, int height, byte[] rgb) {
        int cell = Math.max(1, Math.max(width, height) / 64);
        int cols = width / cell, rows = height / cell;
        if (cols == 0 || rows == 0) {
            return null;
        }
        boolean[] skin = new boolean[cols * rows];
        for (int cy = 0; cy < rows; cy++) {
            for (int cx = 0; cx < cols; cx++) {
                int i = 3 * ((cy * cell + cell / 2) * width + cx * cell + cell / 2);
                skin[cy * cols + cx] = isSkin(rgb[i] & 0xff, rgb[i + 1] & 0xff, rgb[i + 2] & 0xff);
            }
        }
        int[] label = new int[skin.length];
        int[] stack = new int[skin.length];
        int bestSize = 0;
        int[] best = null;
        int next = 0;
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || label[start] != 0) {
                continue;
            }
            next++;
            int size = 0, top = 0;
            int minX = cols, minY = rows, maxX = -1, maxY = -1;
            stack[top++] = start;
            label[start] = next;
            while (top > 0) {
                int c = stack[--top];
                size++;
                int x = c % cols, y = c / cols;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                int[] around = {x > 0 ? c - 1 : -1, x < cols - 1 ? c + 1 : -1, y > 0 ? c - cols : -1, y < rows - 1 ? c + cols : -1};
                for (int o : around) {
                    if (o >= 0 && skin[o] && label[o] == 0) {
                        label[o] = next;
                        stack[top++] = o;
                    }
                }
            }
            if (size > bestSize) {
                bestSize = size;
                best = new int[]{minX, minY, maxX, maxY};
            }
        }
        if (best == null || bestSize * 100 < skin.length) {
            return null;
        }
        float boxW = (best[2] - best[0] + 1) * cell, boxH = (best[3] - best[1] + 1) * cell;
        if (boxW > boxH * 2.5f) {
            return null;
        }
        return new float[]{best[0] * cell, best[1] * cell, Math.min(width - 1, best[0] * cell + boxW), Math.min(height - 1, best[1] * cell + boxH)};
    }

    /** Whether a colour reads as skin (bright, reddish, not grey). */
    public static boolean isSkin(int r, int g, int b) {
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && r - g > 15 && r > b;
    }

    /**
     * The 81 points in a unit face box, x,y: 0-12 jaw from the left temple (0) past the chin (6)
     * to the right temple (12); 13-19 forehead, its top at 16; 20-25 and 26-31 brows; 32-39 left
     * eye with its pupil at 40; 41-48 right eye, pupil 49; 50-61 nose; 62-80 mouth.
     */
    static float[] meanShape() {
        float[] s = new float[2 * POINTS];
        int p = 0;
        for (int i = 0; i <= 12; i++, p++) {
            double a = i * Math.PI / 12;
            s[2 * p] = (float) (0.5 - 0.5 * Math.cos(a));
            s[2 * p + 1] = (float) (0.5 + 0.5 * Math.sin(a));
        }
        for (int j = 1; j <= 7; j++, p++) {
            double a = j * Math.PI / 8;
            s[2 * p] = (float) (0.5 + 0.5 * Math.cos(a));
            s[2 * p + 1] = (float) (0.5 - 0.5 * Math.sin(a));
        }
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 6; i++, p++) {
                s[2 * p] = (side == 0 ? 0.15f : 0.57f) + i * 0.056f;
                s[2 * p + 1] = 0.33f - (float) (0.04 * Math.sin(i * Math.PI / 5));
            }
        }
        for (int side = 0; side < 2; side++) {
            float cx = side == 0 ? 0.31f : 0.69f;
            for (int i = 0; i < 8; i++, p++) {
                double a = i * Math.PI / 4;
                s[2 * p] = (float) (cx - 0.1 * Math.cos(a));
                s[2 * p + 1] = (float) (0.42 - 0.04 * Math.sin(a));
            }
            s[2 * p] = cx;
            s[2 * p + 1] = 0.42f;
            p++;
        }
        for (int i = 0; i < 12; i++, p++) {
            if (i < 6) {
                s[2 * p] = 0.5f;
                s[2 * p + 1] = 0.45f + i * 0.04f;
            } else {
                s[2 * p] = 0.38f + (i - 6) * 0.048f;
                s[2 * p + 1] = 0.68f + (float) (0.02 * Math.sin((i - 6) * Math.PI / 5));
            }
        }
        for (int i = 0; i < 19; i++, p++) {
            double a = i * 2 * Math.PI / 19;
            s[2 * p] = (float) (0.5 - 0.17 * Math.cos(a));
            s[2 * p + 1] = (float) (0.8 + 0.06 * Math.sin(a));
        }
        return s;
    }
}
