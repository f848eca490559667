/*
 * Holds five slider values for a sticker and turns them into one Paint whose
 * ColorMatrixColorFilter and alpha reflect them. The paint exists only after prepare or getPaint.
 * Every setter rebuilds the filter when the paint exists, and prepare applies values set before
 * it. reset restores the defaults and drops the paint, so isPaintEnabled stays false until the
 * next prepare, even if values change in between.
 */
package com.miritix.camera.android.edit.sticker.function;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Alpha, saturation, brightness, contrast and hue of a sticker, as one Paint. Progress ranges:
 * alpha 0..100 (default 100), saturation, brightness and contrast 0..100 (default 50 = unchanged),
 * hue -180..180 degrees (default 0).
 */
public class AdjustHelper {
    public static final int DEFAULT_ALPHA = 100;
    public static final int DEFAULT_LEVEL = 50;
    public static final int DEFAULT_HUE = 0;

    private int alpha = DEFAULT_ALPHA;
    private int saturation = DEFAULT_LEVEL;
    private int brightness = DEFAULT_LEVEL;
    private int contrast = DEFAULT_LEVEL;
    private int hue = DEFAULT_HUE;
    private Paint paint;

    /**
     * Creates the paint; until then isPaintEnabled is false.
     */
    public void prepare() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            updatePaint();
        }
    }

    public void reset() {
        alpha = DEFAULT_ALPHA;
        saturation = DEFAULT_LEVEL;
        brightness = DEFAULT_LEVEL;
        contrast = DEFAULT_LEVEL;
        hue = DEFAULT_HUE;
        paint = null;
    }

    public boolean isAltered() {
        return alpha != DEFAULT_ALPHA || saturation != DEFAULT_LEVEL || brightness != DEFAULT_LEVEL
                || contrast != DEFAULT_LEVEL || hue != DEFAULT_HUE;
    }

    public boolean isPaintEnabled() {
        // False at the defaults even when a paint exists, so drawing can skip the filter when
        // nothing was changed.
        return paint != null && isAltered();
    }

    public Paint getPaint() {
        prepare();
        return paint;
    }

    public void setAlpha(int progress) {
        alpha = progress;
        updatePaint();
    }

    public void setSaturation(int progress) {
        saturation = progress;
        updatePaint();
    }

    public void setBrightness(int progress) {
        brightness = progress;
        updatePaint();
    }

    public void setContrast(int progress) {
        contrast = progress;
        updatePaint();
    }

    public void setHue(int progress) {
        hue = progress;
        updatePaint();
    }

    public int getAlphaProgress() {
        return alpha;
    }

    public int getSaturationProgress() {
        return saturation;
    }

    public int getBrightnessProgress() {
        return brightness;
    }

    public int getContrastProgress() {
        return contrast;
    }

    public int getHueProgress() {
        return hue;
    }

    /**
     * Saturation 0 is grey and 100 doubles it; brightness adds -127..127 to each channel;
     * contrast scales each channel by 0..2 about 128; hue rotates colours about the grey axis.
     */
    public ColorMatrix getColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 50 gives factor 1 (unchanged), 0 gives 0 (grey) and 100 gives 2.
        matrix.setSaturation(saturation / 50f);
        float scale = contrast / 50f;
        // Worked: contrast 100 gives scale 2 and offset -128, so a channel c becomes 2c - 128;
        // brightness 100 at contrast 50 gives scale 1 and offset 127.5; both at default give scale
        // 1 and offset 0.
        float offset = 128f * (1 - scale) + (brightness - DEFAULT_LEVEL) * 255f / 100f;
        // postConcat applies this after the saturation step, and the hue step runs after this one.
        matrix.postConcat(new ColorMatrix(new float[] {
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0 }));
        // Skipped at 0 degrees, where the hue matrix is the identity anyway: each diagonal entry
        // is l + (1 - l) = 1 and each off-diagonal one is l - l = 0.
        if (hue != DEFAULT_HUE) {
            matrix.postConcat(hueMatrix(hue));
        }
        return matrix;
    }

    private static ColorMatrix hueMatrix(float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float lr = 0.213f;
        float lg = 0.715f;
        float lb = 0.072f;
        return new ColorMatrix(new float[] {
                lr + cos * (1 - lr) + sin * -lr, lg + cos * -lg + sin * -lg, lb + cos * -lb + sin * (1 - lb), 0, 0,
                lr + cos * -lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb + cos * -lb + sin * -0.283f, 0, 0,
                lr + cos * -lr + sin * -(1 - lr), lg + cos * -lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0 });
    }

    private void updatePaint() {
        if (paint != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(getColorMatrix()));
            // Progress 0..100 maps to 0..255: 100 gives 255 and 50 gives round(127.5) = 128.
            paint.setAlpha(Math.round(alpha * 255 / 100f));
        }
    }
}
