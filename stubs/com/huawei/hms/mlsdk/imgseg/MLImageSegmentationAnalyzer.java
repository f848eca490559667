// Stand-in for Huawei ML Kit's image segmentation analyzer (see README, Stand-ins). The real kit
// runs a neural model through Huawei's services; this one separates the subject from a plain
// background: the background colour is the median of the border pixels, and the background is
// every pixel close to it that is joined to the border. What is left is the foreground.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;

public class MLImageSegmentationAnalyzer {
    /** Colour distance (RGB, Euclidean) under which a pixel counts as background-like. */
    private static final int THRESHOLD = 48;

    /**
     * The segmentation runs at once on the calling thread, so the task is already finished when
     * returned and its listeners run as they are added, unlike the library's asynchronous task.
     */
    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        Bitmap bitmap = frame == null ? null : frame.readBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return Task.forException(new IllegalArgumentException("no image"));
        }
        Bitmap foreground = segment(bitmap);
        if (foreground == null) {
            return Task.forException(new IllegalStateException("no subject found"));
        }
        return Task.forResult(new MLImageSegmentation(foreground));
    }

    /**
     * Does nothing in this stub, while the library's stop releases the analyzer.
     */
    public void stop() throws IOException {
    }

    private static Bitmap segment(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int[][] histograms = new int[3][256];
        int borderCount = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w;
            int y = i / w;
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                int c = pixels[i];
                histograms[0][(c >> 16) & 0xff]++;
                histograms[1][(c >> 8) & 0xff]++;
                histograms[2][c & 0xff]++;
                borderCount++;
            }
        }
        int[] background = new int[3];
        for (int ch = 0; ch < 3; ch++) {
            int seen = 0;
            for (int v = 0; v < 256; v++) {
                seen += histograms[ch][v];
                if (seen * 2 >= borderCount) {
                    background[ch] = v;
                    break;
                }
            }
        }

        // Flood fill from the border through background-like pixels.
        boolean[] isBackground = new boolean[pixels.length];
        int[] queue = new int[pixels.length];
        int head = 0;
        int tail = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w;
            int y = i / w;
            if ((x == 0 || y == 0 || x == w - 1 || y == h - 1) && near(pixels[i], background)) {
                isBackground[i] = true;
                queue[tail++] = i;
            }
        }
        while (head < tail) {
            int i = queue[head++];
            int x = i % w;
            int y = i / w;
            int[] next = { x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1 };
            for (int n : next) {
                if (n >= 0 && !isBackground[n] && near(pixels[n], background)) {
                    isBackground[n] = true;
                    queue[tail++] = n;
                }
            }
        }

        int kept = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (isBackground[i]) {
                pixels[i] = 0;
            } else {
                kept++;
            }
        }
        if (kept == 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static boolean near(int color, int[] background) {
        int dr = ((color >> 16) & 0xff) - background[0];
        int dg = ((color >> 8) & 0xff) - background[1];
        int db = (color & 0xff) - background[2];
        return dr * dr + dg * dg + db * db <= THRESHOLD * THRESHOLD;
    }
}
